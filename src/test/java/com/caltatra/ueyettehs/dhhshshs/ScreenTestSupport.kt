package com.caltatra.ueyettehs.dhhshshs

import android.os.Looper
import android.view.View
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper until [done] holds (work on other threads is waited for), failing after about 10 s. */
fun idleUntil(done: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("condition not reached")
}

/** Lets the looper's clock run on by [ms] milliseconds, running what falls due. */
fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Clicks past ClickHelper's repeat guard (the clock is moved on first), then runs what the click posted. */
fun click(view: View) {
    idleFor(1000)
    view.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}
