/*
 * Reads the installed versionName from the package manager and returns an empty string when it is
 * null.
 */
package app.util.common.helper

import com.faerqwr.rqwrwe.cxarerw.AppHolder

object AppInfo {

    /** The installed version name. */
    fun version(): String {
        val context = AppHolder.appContext()
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
