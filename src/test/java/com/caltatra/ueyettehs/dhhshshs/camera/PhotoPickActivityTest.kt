/*
 * Drives PhotoPickActivity under Robolectric against images written into an app folder and
 * registered in the installed media store. It checks the grid contents, single selection, the
 * screen each type opens on confirm, the camera round trip and the storage permission gate. Each
 * test builds files with image(), starts the picker through open(), selects with tap() and ends
 * with confirm(). All three helpers idle the main looper so posted work has run before the
 * asserts. setUp must run first so the store and the granted permissions exist before any image is
 * registered.
 */
package com.caltatra.ueyettehs.dhhshshs.camera

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Looper.getMainLooper
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.permission.service.locate.PermissionHelper
import com.app.photo.ui.crop.CropActivity
import com.caltatra.ueyettehs.dhhshshs.yyetejsjs.ImageEditActivity
import com.zj.camera.haiyu.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import standin.media.StandInMediaStore
import java.io.File
import java.time.Duration

@RunWith(AndroidJUnit4::class)
class PhotoPickActivityTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var store: StandInMediaStore
    private lateinit var dir: File

    @Before
    fun setUp() {
        // Installed before any image() call, since registration goes into this store and the
        // camera test reads its rows back.
        store = StandInMediaStore.install()
        shadowOf(app).grantPermissions(*PermissionHelper.storagePermissions())
        // mkdirs returns false when the folder already exists; the result is ignored so a second
        // test does not fail here.
        dir = File(app.getExternalFilesDir(null), "album").apply { mkdirs() }
    }

    /**
     * Writes an 8x8 PNG under the given name whatever its extension, so a .txt file still holds
     * image bytes and only the picker's own filtering can drop it. register = false leaves the
     * file on disk but out of the store.
     */
    private fun image(name: String, register: Boolean = true): String {
        val file = File(dir, name)
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        if (register) StandInMediaStore.addImage(app, file.path)
        return file.path
    }

    private fun open(type: Int): PhotoPickActivity {
        val intent = Intent(app, PhotoPickActivity::class.java).putExtra("type", type)
        // setup() drives the activity to resumed; the looper idle then lets posted loading reach
        // the adapter.
        val activity = Robolectric.buildActivity(PhotoPickActivity::class.java, intent).setup().get()
        shadowOf(getMainLooper()).idle()
        return activity
    }

    private fun PhotoPickActivity.tap(position: Int, id: Int = R.id.img_image) {
        val rv = findViewById<RecyclerView>(R.id.rv)
        // A RecyclerView binds no holders until it is measured and laid out. The fixed 320x470
        // size gives room for the few rows these tests use, so findViewHolderForAdapterPosition
        // returns a holder and the !! does not throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 320, 470)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()
        shadowOf(getMainLooper()).idle()
    }

    private fun PhotoPickActivity.confirm(): Intent? {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the click guard
        findViewById<View>(R.id.tv_sure).performClick()
        // Null when the click started nothing, as with an empty selection.
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun listsImagesNewestFirstAfterTheCameraTileAndOpensTheChosenOne() {
        val old = image("old.jpg")
        image("notes.txt")
        StandInMediaStore.addImage(app, File(dir, "gone.jpg").path)
        val new = image("new.PNG")
        val activity = open(1)
        val adapter = activity.adapter!!
        // Four registered paths give one camera tile (type 4) and two images. notes.txt is dropped
        // by its extension and gone.jpg because no file exists. new.PNG is kept, so the extension
        // check ignores case.
        assertEquals(listOf(4, 1, 1), adapter.data.map { it.itemType })
        // Newest first: new.PNG was registered last so it leads, and old.jpg follows.
        assertEquals(listOf(new, old), adapter.data.drop(1).map { it.url })
        val grid = activity.findViewById<RecyclerView>(R.id.rv).layoutManager as GridLayoutManager
        assertEquals(4, grid.spanCount)
        // A span of 1 on a 4-wide grid puts the camera tile in a normal cell rather than across a
        // full row.
        assertEquals(listOf(1, 1, 1), (0 until adapter.itemCount).map { grid.spanSizeLookup.getSpanSize(it) })

        // Position 2 is old.jpg: 0 is the camera tile and 1 is new.PNG.
        activity.tap(2)
        assertEquals(listOf(old), activity.selectedPaths)
        assertEquals(mapOf(2 to true), adapter.listCheckStates)
        val next = activity.confirm()!!
        assertEquals(PreviewActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("type", 0))
        assertEquals(old, next.getStringExtra("imageUri"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun confirmWithoutSelectionAndTappingTwiceOrAnother() {
        val a = image("a.jpg")
        val b = image("b.jpg")
        // Type 14 has no camera tile, so position 0 is the newest image b and position 1 is a.
        val activity = open(14)
        assertEquals(null, activity.confirm())
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        activity.tap(0)
        assertEquals(listOf(b), activity.selectedPaths)
        // A second tap on the same item clears both the path list and the check map.
        activity.tap(0)
        assertEquals(emptyList<String>(), activity.selectedPaths)
        assertTrue(activity.adapter!!.listCheckStates.isEmpty())
        activity.tap(0)
        // Tapping another item replaces the selection rather than adding to it, and the check map
        // moves to position 1.
        activity.tap(1)
        assertEquals(listOf(a), activity.selectedPaths)
        assertEquals(mapOf(1 to true), activity.adapter!!.listCheckStates)
    }

    @Test
    fun eachTypeOpensItsScreen() {
        val path = image("a.jpg")
        // Type to target: 11 and 12 crop with crop_type 1 and 9, 13 to 16 edit with edit_type 1 to
        // 4, and 20 previews with its own type. The image path travels as imageUri in each case.
        val routes = listOf(
            Triple(11, CropActivity::class.java, "crop_type" to 1),
            Triple(12, CropActivity::class.java, "crop_type" to 9),
            Triple(13, ImageEditActivity::class.java, "edit_type" to 1),
            Triple(14, ImageEditActivity::class.java, "edit_type" to 2),
            Triple(15, ImageEditActivity::class.java, "edit_type" to 3),
            Triple(16, ImageEditActivity::class.java, "edit_type" to 4),
            Triple(20, PreviewActivity::class.java, "type" to 20)
        )
        for ((type, screen, extra) in routes) {
            // A fresh picker per type; these types show no camera tile, so position 0 is the one
            // image.
            val activity = open(type)
            activity.tap(0)
            val next = activity.confirm()!!
            assertEquals("type $type", screen.name, next.component!!.className)
            assertEquals("type $type", extra.second, next.getIntExtra(extra.first, 0))
            assertEquals(path, next.getStringExtra("imageUri"))
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun cameraTileTakesAPhotoThatIsRegisteredAndListedAfterASecond() {
        val a = image("a.jpg")
        val activity = open(1)
        // Selects a first so the later asserts can show that the camera result clears the
        // selection.
        activity.tap(1)
        activity.tap(0, R.id.tvTakePhoto)
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CameraActivity::class.java.name, request.intent.component!!.className)
        assertTrue(request.intent.getBooleanExtra("isTake", false))

        // Left unregistered so the row found afterwards can only come from the picker's result
        // handling.
        val shot = image("shot.jpg", register = false)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("imageUri", shot))
        // The picker registers the returned path as the store's last row and broadcasts a scan for
        // its file URI.
        assertEquals(shot, store.rows().last().getAsString(MediaStore.Images.ImageColumns.DATA))
        val scan = shadowOf(app).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.action)
        assertEquals("file://$shot", scan.dataString)
        assertTrue(activity.selectedPaths.isEmpty() && activity.adapter!!.listCheckStates.isEmpty())
        // Still two items right after the result; the list is reloaded only after a delay, which
        // shows once the clock moves one second.
        assertEquals(2, activity.adapter!!.itemCount)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The new shot now leads as the newest entry.
        assertEquals(listOf(shot, a), activity.adapter!!.data.drop(1).map { it.url })
    }

    @Test
    fun listWaitsForTheStoragePermission() {
        // Revokes the grant from setUp, so the picker opens with an empty list.
        shadowOf(app).denyPermissions(*PermissionHelper.storagePermissions())
        image("a.jpg")
        val activity = open(11)
        assertEquals(0, activity.adapter!!.itemCount)
        // The positive button of the dialog shown on open triggers the runtime request that
        // lastRequestedPermission records.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()
        val asked = shadowOf(activity).lastRequestedPermission
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        // Robolectric does not deliver the result itself, so the test grants what was asked and
        // then calls the callback with a granted code for each permission.
        activity.onRequestPermissionsResult(
            asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        )
        shadowOf(getMainLooper()).idle()
        // One item, the image alone, since type 11 shows no camera tile.
        assertEquals(1, activity.adapter!!.itemCount)
    }
}
