package com.caltatra.ueyettehs.dhhshshs

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zj.camera.haiyu.R
import org.robolectric.Robolectric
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

/**
 * Opens the home tab [tab] and checks that its fragment [type] fills the slot `fl_a_container` once per
 * `prepareLoad` (not again on a resume after it was emptied); returns the activity and the fragment's view.
 */
fun openTabFillingItsSlotOncePerLoad(tab: Int, type: Class<out Fragment>): Pair<HomeActivity, View> {
    val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
    val a = controller.get()
    click(a.findViewById(tab))
    val v = a.supportFragmentManager.fragments.single { type.isInstance(it) }.requireView()
    val slot = v.findViewById<ViewGroup>(R.id.fl_a_container)
    assertEquals(1, slot.childCount)
    slot.removeAllViews()
    controller.pause().resume()
    assertEquals(0, slot.childCount)
    return a to v
}
