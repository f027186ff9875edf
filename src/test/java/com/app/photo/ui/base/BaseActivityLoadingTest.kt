package com.app.photo.ui.base

import android.os.Looper
import android.widget.TextView
import com.caltatra.ueyettehs.dhhshshs.edit.LoadingDialog
import com.camera.app.ui.feedback.AboutActivity
import com.zj.camera.haiyu.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseActivityLoadingTest {

    @Test
    fun oneLoadingDialogIsReusedAndANewOneFollowsDismiss() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        fun text(d: LoadingDialog) = d.requireView().findViewById<TextView>(R.id.tv_loading_text).text.toString()
        fun shown() = activity.supportFragmentManager.fragments.filterIsInstance<LoadingDialog>()

        activity.showLoading(R.string.edit_saved)
        val first = activity.loadingDialog!!
        assertEquals("正在保存到相册…", text(first))

        activity.showLoading(R.string.edit_save)
        assertSame(first, activity.loadingDialog)
        assertEquals(listOf(first), shown())
        assertEquals("保存", text(first))

        activity.dismissLoading()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.loadingDialog)
        assertFalse(first.isAdded)

        activity.showLoading(R.string.edit_saved)
        val second = activity.loadingDialog!!
        assertNotSame(first, second)
        assertTrue(second.isAdded)
        assertEquals(listOf(second), shown())
    }
}
