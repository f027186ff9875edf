/*
 * Robolectric tests for the feedback screen, run against a local backend stub started before each
 * test. submit fills the content and phone fields and taps commit. Accepted feedback is read back
 * from the stub's feedback.json array, while refused input shows a toast and leaves the screen
 * open. Once the backend answers, with success or error, the screen finishes, and the tests wait
 * for that with idleUntil.
 */
package com.camera.app.ui.feedback

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.util.common.helper.AppInfo
import com.caltatra.ueyettehs.dhhshshs.idleUntil
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zj.camera.haiyu.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    @Before
    fun startBackend() {
        Backend.start()
    }

    private fun open(type: Int? = null): FeedbackActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), FeedbackActivity::class.java)
        if (type != null) intent.putExtra("feedbackType", type)
        return Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
    }

    private fun FeedbackActivity.submit(content: String, phone: String) {
        findViewById<EditText>(R.id.et_idea).setText(content)
        findViewById<EditText>(R.id.et_phone).setText(phone)
        findViewById<View>(R.id.tv_commit).performClick()
    }

    /**
     * Parses the stored file as a JSON array and takes the last element as the newest entry; it
     * fails if the array is empty.
     */
    private fun lastStored(): JsonObject = Gson().fromJson(Backend.read("feedback.json"), JsonArray::class.java).last().asJsonObject

    @Test
    fun validFeedbackReachesTheBackendAndItsAnswerClosesTheScreen() {
        val screen = open()
        // Selecting rb_qt makes the feedback go out as type 99.
        screen.findViewById<RadioButton>(R.id.rb_qt).performClick()
        screen.submit("  拍照很好用  ", "13812345678")
        idleUntil { screen.isFinishing }
        assertEquals("感谢您的反馈，我们会尽快处理", ShadowToast.getTextOfLatestToast())
        val stored = lastStored()
        // Leading and trailing spaces are trimmed from the content before sending.
        assertEquals("拍照很好用", stored.get("content").asString)
        assertEquals("13812345678", stored.get("contactInformation").asString)
        assertEquals(99, stored.get("feedbackType").asInt)
        assertEquals("hyxj", stored.get("appSource").asString)
        assertEquals(AppInfo.version(), stored.get("appVersion").asString)
        assertTrue(stored.has("deviceId"))
    }

    @Test
    fun badPhoneOrEmptyContentIsRefusedOnTheScreen() {
        val screen = open()
        // Three phone numbers are each refused: one with ten digits, one starting with 12, and one
        // with a trailing space.
        for (phone in listOf("1381234567", "12812345678", "13812345678 ")) {
            screen.submit("内容", phone)
            assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        }
        // Content made only of spaces trims to empty and is refused on the screen.
        screen.submit("   ", "13812345678")
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun anErrorAnswerIsToastedAndClosesTheScreen() {
        val screen = open()
        // passes the screen's trim but not the backend's blank check
        screen.submit("\u3000", "13812345678")
        idleUntil { screen.isFinishing }
        // The toast is matched with contains rather than equals, so only the backend message part
        // is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("反馈内容或联系方式不能为空"))
    }

    @Test
    fun complaintTypeOpensAsComplaintAndIsSentAsType2() {
        // Opening with feedbackType 2 sets the title and preselects rb_ts.
        val screen = open(2)
        assertEquals("投诉", screen.findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(screen.findViewById<RadioButton>(R.id.rb_ts).isChecked)
        screen.submit("有问题", "13812345678")
        idleUntil { screen.isFinishing }
        assertEquals(2, lastStored().get("feedbackType").asInt)
    }

    @Test
    fun contactDialogCopiesTheNumber() {
        val screen = open()
        screen.findViewById<View>(R.id.tv_lxkf).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.btn_condition).performClick()
        val clipboard = screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy button puts 123456789 on the clipboard.
        assertEquals("123456789", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<View>(R.id.btn_close).performClick()
        assertFalse(dialog.isShowing)
    }
}
