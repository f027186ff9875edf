// Stand-in for the ad service: the app's ad slots (fl_a_container) are filled with a plain
// placeholder view instead of an ad.
package app.dialog.service.locate

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

object DialogHelper {

    /** Fills the ad container with the placeholder, then tells the listener if one is given. */
    fun attach(activity: Activity, container: ViewGroup, width: Int, type: Int, listener: (() -> Unit)?) {
        showPlaceholder(activity, container)
        listener?.invoke()
    }

    fun showPrivacyTip(activity: Activity, container: ViewGroup) {
        showPlaceholder(activity, container)
    }

    private fun showPlaceholder(activity: Activity, container: ViewGroup) {
        container.removeAllViews()
        val placeholder = TextView(activity)
        placeholder.text = "广告位"
        placeholder.gravity = Gravity.CENTER
        container.addView(
            placeholder,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
    }
}
