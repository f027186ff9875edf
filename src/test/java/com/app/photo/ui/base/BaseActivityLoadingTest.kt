/*
 * Checks BaseActivity's loading dialog through StyleSelectActivity. showLoading creates a
 * LoadingDialog fragment showing the given text. A second call while it shows reuses that fragment
 * and only changes its text. dismissLoading removes the fragment and clears loadingDialog, so the
 * next showLoading builds a new one.
 */
package com.app.photo.ui.base

import android.os.Looper
import android.widget.TextView
import com.camera.app.ui.activity.StyleSelectActivity
import com.caltatra.ueyettehs.dhhshshs.edit.LoadingDialog
import com.zj.camera.haiyu.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseActivityLoadingTest {
    @Test
    fun showLoadingShowsTheTextReusesOneDialogAndMakesANewOneAfterDismiss() {
        val a: BaseActivity = Robolectric.buildActivity(StyleSelectActivity::class.java).setup().get()
        // Reads the text from the dialog's own view; requireView throws if the fragment has no
        // view yet.
        fun text() = a.loadingDialog!!.requireView().findViewById<TextView>(R.id.tv_loading_text).text.toString()
        a.showLoading(R.string.app_name)
        val first = a.loadingDialog
        assertEquals(a.getString(R.string.app_name), text())
        a.showLoading(android.R.string.ok)
        // Idling lets pending fragment work from the second call finish before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(first, a.loadingDialog)
        assertEquals(a.getString(android.R.string.ok), text())
        // A single LoadingDialog in the fragment manager proves the second call added nothing.
        assertEquals(1, a.supportFragmentManager.fragments.count { it is LoadingDialog })
        a.dismissLoading()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(a.loadingDialog)
        // After dismissal the old fragment is no longer attached.
        assertFalse(first!!.isAdded)
        a.showLoading(R.string.app_name)
        assertNotSame(first, a.loadingDialog)
    }
}
