/*
 * Shows StartPromptDialog in a Robolectric FragmentActivity, clicks one of three views and records
 * each listener call with whether the dialog was still showing at that moment. The expected list
 * therefore pins which callback each view fires and whether it fires before or after dismissal. It
 * also checks that the window is 300 dp wide.
 */
package com.obvator.nvbvhsgd.uyetejshss

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.zj.camera.haiyu.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartPromptDialogTest {
    private val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val told = mutableListOf<String>()

    private fun show(): StartPromptDialog {
        val dialog = StartPromptDialog()
        dialog.listener = object : StartPromptDialog.ActionListener {
            override fun onSkip() { told += "skip, showing=${dialog.dialog?.isShowing == true}" }
            override fun onClose() { told += "close, showing=${dialog.dialog?.isShowing == true}" }
        }
        dialog.show(host.supportFragmentManager, "prompt")
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    @Test
    fun startTellsBeforeDismissingSkipAndCloseDismissFirstAndTheWindowIs300dp() {
        val start = show()
        val density = host.resources.displayMetrics.density
        // 300 dp converted to pixels and rounded: at density 1.5, 300 * 1.5 + 0.5 = 450.5, which
        // gives 450 px.
        assertEquals((300 * density + 0.5f).toInt(), start.dialog!!.window!!.attributes.width)
        start.requireView().findViewById<View>(R.id.tv_start).performClick()
        // Each show() makes a new dialog with its own listener.
        show().requireView().findViewById<View>(R.id.tv_not_sett).performClick()
        show().requireView().findViewById<View>(R.id.ivClose).performClick()
        assertEquals(listOf("close, showing=true", "skip, showing=false", "skip, showing=false"), told)
    }
}
