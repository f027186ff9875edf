package com.caltatra.ueyettehs.dhhshshs

import android.app.Activity
import android.view.View
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/** Clicks [view] and checks that [host] started [screen], with the int extra [extra] when given; returns the Intent. */
fun assertOpens(host: Activity, view: View, screen: Class<*>, extra: Pair<String, Int>? = null) = run {
    click(view)
    val intent = shadowOf(host).nextStartedActivity
    assertEquals(screen.name, intent?.component?.className)
    if (extra != null) assertEquals(extra.second, intent.getIntExtra(extra.first, -1))
    intent
}
