/*
 * Converts dp to pixels by the app's display density, rounding half up.
 */
package app.location.service.locate

import com.faerqwr.rqwrwe.cxarerw.AppHolder

object DefinitionModule {

    object DpUtils {

        fun dpToPx(dp: Float): Int = (dp * AppHolder.appContext().resources.displayMetrics.density + 0.5f).toInt()
    }
}
