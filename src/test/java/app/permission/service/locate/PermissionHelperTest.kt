/*
 * Checks that PhotoPickActivity explains its need for storage before asking Android for it.
 * openPicker denies PermissionHelper.storagePermissions() and opens the picker with type 11, which
 * makes it show an AlertDialog first. The positive button must lead to a system request for
 * exactly those permissions. The negative button must lead to no request at all.
 */
package app.permission.service.locate

import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.caltatra.ueyettehs.dhhshshs.camera.PhotoPickActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class PermissionHelperTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun openPicker(): PhotoPickActivity {
        // Denying first makes the permission check fail, and that failure is what brings up the
        // explanation dialog.
        shadowOf(app).denyPermissions(*PermissionHelper.storagePermissions())
        val intent = Intent(app, PhotoPickActivity::class.java).putExtra("type", 11)
        return Robolectric.buildActivity(PhotoPickActivity::class.java, intent).setup().get()
    }

    @Test
    fun explainDialogComesBeforeTheSystemRequest() {
        val picker = openPicker()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("读取和保存图片需要存储权限，请允许后继续", shadowOf(dialog).message.toString())
        // No request yet: the system prompt waits on the dialog.
        assertNull(shadowOf(picker).lastRequestedPermission)

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling runs what the button click posted, including the permission request.
        shadowOf(Looper.getMainLooper()).idle()
        assertArrayEquals(PermissionHelper.storagePermissions(), shadowOf(picker).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun cancellingTheExplainDialogAsksNothing() {
        val picker = openPicker()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Cancelling leaves the activity without any recorded permission request.
        assertNull(shadowOf(picker).lastRequestedPermission)
    }
}
