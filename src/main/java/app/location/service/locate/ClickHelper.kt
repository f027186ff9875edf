/*
 * Wraps a view's click listener so that clicks arriving sooner than the interval after the last
 * accepted click are dropped.
 */
package app.location.service.locate

import android.os.SystemClock
import android.view.View

/**
 * Click listeners that ignore repeated clicks on the same view within an interval.
 */
object ClickHelper {

    private const val DEFAULT_INTERVAL = 500L

    fun interface OnClickListener {
        fun onClick()
    }

    fun setOnClick(view: View, listener: OnClickListener) {
        setOnClickWithInterval(view, DEFAULT_INTERVAL, listener)
    }

    fun setOnClickWithInterval(view: View, interval: Long, listener: OnClickListener) {
        // Each call captures its own lastClick, so throttling is per listener that is set. null
        // lets the first click through.
        var lastClick: Long? = null
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            val last = lastClick
            // With 500 ms, clicks at 0, 300 and 600 ms run at 0 and 600 only.
            if (last == null || now - last >= interval) {
                lastClick = now
                listener.onClick()
            }
        }
    }
}
