package app.location.service.locate

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

object StatusBarHelper {

    /** Moves the view's content below the status bar by the bar's height (once per view). */
    fun setStatusBarPadding(activity: Activity, view: View) {
        ImmersionBar.setTitleBar(activity, view)
    }

    /** A light status bar has dark icons and text. */
    fun setLightStatusBar(activity: Activity, light: Boolean = true) {
        ImmersionBar.with(activity).statusBarDarkFont(light).init()
    }
}
