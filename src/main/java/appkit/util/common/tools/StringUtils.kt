/*
 * True for null or zero-length text; text of only spaces is not empty.
 */
package appkit.util.common.tools

object StringUtils {

    fun isEmpty(text: CharSequence?): Boolean = text == null || text.isEmpty()
}
