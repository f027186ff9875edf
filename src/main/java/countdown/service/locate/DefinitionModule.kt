/*
 * Main-thread countdown driven by a Handler. start resets the remaining time and runs the first
 * tick at once; each tick reports and then reposts itself after step ms. Example: total 3000 and
 * step 1000 give onTick 3000, 2000 and 1000, then onFinish.
 */
package countdown.service.locate

import android.os.Handler
import android.os.Looper

/**
 * 倒计时：从 total 毫秒起每 step 毫秒回调一次剩余时间，走完后回调 onFinish。
 */
class DefinitionModule(val total: Long, val step: Long) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: TypeRegistry? = null
    private var remaining = 0L
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            // A total of 0 finishes on the first tick without any onTick; a step of zero or less
            // never brings remaining down to zero.
            if (remaining <= 0) {
                running = false
                listener?.onFinish()
                return
            }
            listener?.onTick(remaining)
            remaining -= step
            handler.postDelayed(this, step)
        }
    }

    fun setOnCountDownListener(listener: TypeRegistry) {
        this.listener = listener
    }

    fun start() {
        handler.removeCallbacks(tick)
        remaining = total
        running = true
        tick.run()
    }

    fun cancel() {
        handler.removeCallbacks(tick)
        // onCancel only fires for a running countdown, so cancelling before start or after finish
        // does nothing.
        if (running) {
            running = false
            listener?.onCancel()
        }
    }
}
