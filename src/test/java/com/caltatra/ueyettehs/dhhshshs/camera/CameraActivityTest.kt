/*
 * Checks CameraActivity and ComicCameraActivity with CameraX served by StandInCamera and
 * MediaStore served by StandInMediaStore. Both are installed before each test, with camera and
 * storage permissions granted. start opens a screen and waits until its private imageCapture is
 * bound to a camera. shoot presses the shutter and waits until the shot is shown or the screen
 * finishes. Tests then follow what a screen does with a shot: return it as imageUri, open
 * PreviewActivity, register it in MediaStore and broadcast it, or hand off to the picker. They
 * also check whether the saved file is mirrored.
 */
package com.caltatra.ueyettehs.dhhshshs.camera

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper.getMainLooper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.permission.service.locate.PermissionHelper
import com.caltatra.ueyettehs.dhhshshs.resjxnnsg.rwgxbxgs.ComicCameraActivity
import com.zj.camera.haiyu.R
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.camera.StandInCamera
import standin.media.StandInMediaStore
import java.io.File
import java.time.Duration

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraActivityTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Handle to the installed media store, used to read back the rows the screens inserted.
     */
    private lateinit var store: StandInMediaStore

    @Before
    fun setUp() {
        // Installed before any activity starts so CameraX binds to it; tearDown removes it after
        // each test.
        StandInCamera.install(app)
        store = StandInMediaStore.install()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, *PermissionHelper.storagePermissions())
    }

    @After
    fun tearDown() = StandInCamera.uninstall()

    /**
     * Reads the activity's private imageCapture field by reflection. The result is nullable, and
     * callers wait on it before using it.
     */
    private fun Activity.capture(): ImageCapture? =
        javaClass.getDeclaredField("imageCapture").apply { isAccessible = true }.get(this) as ImageCapture?

    private fun Activity.facing(): Int? = capture()?.camera?.cameraInfo?.lensFacing

    private fun <T : Activity> start(screen: Class<T>, intent: Intent = Intent()): T {
        val activity = Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get()
        // idleUntil returns false if the camera never binds, so the test fails here rather than at
        // the first click.
        assertTrue(StandInCamera.idleUntil { activity.facing() != null })
        return activity
    }

    /**
     * Each click needs the clock moved on first; otherwise a click soon after the previous one
     * would be dropped.
     */
    private fun Activity.click(id: Int) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the click guard
        findViewById<View>(id).performClick()
        shadowOf(getMainLooper()).idle()
    }

    private fun Activity.shoot() {
        click(R.id.iv_take_picture)
        // Either outcome counts. CameraActivity shows the shot for approval, while
        // ComicCameraActivity in take mode finishes at once.
        assertTrue(StandInCamera.idleUntil { isFinishing || findViewById<View>(R.id.iv_take_image_show).visibility == View.VISIBLE })
    }

    private fun Activity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** The stand-in shoots red on the left, blue on the right: mirrored files start blue. */
    private fun assertMirrored(path: String, mirrored: Boolean) {
        // Only the left edge is sampled, two pixels in at mid height. Each channel is rounded to 0
        // or 255, so a blue of 240 counts as 255 and compression noise does not matter.
        val bitmap = BitmapFactory.decodeFile(path)
        val left = bitmap.getPixel(2, bitmap.height / 2)
        assertEquals(if (mirrored) 255 else 0, Math.round(Color.blue(left) / 255f) * 255)
        assertEquals(if (mirrored) 0 else 255, Math.round(Color.red(left) / 255f) * 255)
    }

    @Test
    fun flashAndShutterShowTheShotAndUseReturnsTheMirroredFrontPicture() {
        val activity = start(CameraActivity::class.java)
        // The front lens is CameraActivity's default.
        assertEquals(CameraSelector.LENS_FACING_FRONT, activity.facing())
        activity.click(R.id.iv_light)
        assertEquals(ImageCapture.FLASH_MODE_ON, activity.capture()!!.flashMode)
        // The light button's icon must switch to ic_light_open along with the flash mode.
        assertEquals(R.mipmap.ic_light_open, shadowOf(activity.findViewById<ImageView>(R.id.iv_light).drawable).createdFromResId)

        activity.shoot()
        assertEquals(1, StandInCamera.captures)
        // After a shot, the result panel ll_take replaces the preview and the shutter row.
        assertTrue(activity.visible(R.id.ll_take) && !activity.visible(R.id.previewView) && !activity.visible(R.id.rl_take_picture))
        activity.click(R.id.tv_take_camera_use)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val path = shadowOf(activity).resultIntent.getStringExtra("imageUri")!!
        // Front-lens shots come back mirrored, so the left edge is blue.
        assertMirrored(path, true)
        assertTrue(activity.isFinishing)
        // Without isTake the picture only goes back to the caller; no other screen is opened.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun switchRetakeAndTakeModeRegisterTheBackShotAndOpenPreview() {
        // isTake sends the shot on to PreviewActivity, and type 5 must be passed along with it.
        val activity = start(CameraActivity::class.java, Intent().putExtra("isTake", true).putExtra("type", 5))
        activity.click(R.id.tv_switch_camera)
        assertTrue(StandInCamera.idleUntil { activity.facing() == CameraSelector.LENS_FACING_BACK })
        activity.shoot()
        // Retake brings back the preview and the controls and hides the shown shot.
        activity.click(R.id.tv_agein_take_camera)
        assertTrue(activity.visible(R.id.previewView) && activity.visible(R.id.rl_take_picture) && activity.visible(R.id.rl_setting_take_camera))
        assertTrue(!activity.visible(R.id.ll_take) && !activity.visible(R.id.iv_take_image_show))
        activity.shoot()
        // Two captures: the first shot and the retake.
        assertEquals(2, StandInCamera.captures)
        activity.click(R.id.tv_take_camera_use)

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PreviewActivity::class.java.name, next.component!!.className)
        assertEquals(5, next.getIntExtra("type", 0))
        val path = next.getStringExtra("imageUri")!!
        // Back-lens shots are saved unmirrored, so the left edge stays red.
        assertMirrored(path, false)
        assertEquals(path, store.rows().last().getAsString(MediaStore.Images.ImageColumns.DATA))
        assertEquals("file://$path", shadowOf(app).broadcastIntents.last().dataString)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun galleryThumbnailOpensThePickerAndCloseOrTheEventFinish() {
        val picture = File(app.getExternalFilesDir(null), "a.jpg")
        // An 8x8 JPEG registered in the store gives the gallery thumbnail something to load.
        picture.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        StandInMediaStore.addImage(app, picture.path)
        val activity = start(CameraActivity::class.java, Intent().putExtra("type", 13))
        assertTrue(StandInCamera.idleUntil { activity.findViewById<ImageView>(R.id.iv_gallery).drawable != null })
        activity.click(R.id.iv_gallery)
        val picker = shadowOf(activity).nextStartedActivity
        assertEquals(PhotoPickActivity::class.java.name, picker.component!!.className)
        // The picker receives the camera's type, 13, and a flag saying it was opened from the
        // camera.
        assertEquals(13, picker.getIntExtra("type", 0))
        assertTrue(picker.getBooleanExtra("isCameraToGallery", false))
        // The camera screen is expected to finish when "111" is posted on the default EventBus.
        EventBus.getDefault().post("111")
        shadowOf(getMainLooper()).idle()
        assertTrue(activity.isFinishing)

        // ComicCameraActivity's close button only has to finish the screen.
        val comic = start(ComicCameraActivity::class.java)
        comic.click(R.id.iv_close)
        assertTrue(comic.isFinishing)
    }

    @Test
    fun shutterBeforeTheCameraIsBoundTakesNothing() {
        val activity = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.iv_take_picture).performClick() // CameraX is still starting
        assertTrue(StandInCamera.idleUntil { activity.facing() != null })
        // The early press was ignored: no capture was taken, even after the camera bound.
        assertEquals(0, StandInCamera.captures)
        activity.shoot()
        // A later press still takes exactly one shot, so the early press did not block later ones.
        assertEquals(1, StandInCamera.captures)
    }

    @Test
    fun comicCameraReturnsTheMirroredShotAsImageUri() {
        // In take mode ComicCameraActivity finishes straight after the shot and returns RESULT_OK
        // with a mirrored imageUri.
        val activity = start(ComicCameraActivity::class.java, Intent().putExtra("isTake", true))
        activity.click(R.id.iv_light)
        assertEquals(ImageCapture.FLASH_MODE_ON, activity.capture()!!.flashMode)
        // Its flash-on icon differs from CameraActivity's.
        assertEquals(R.mipmap.icon_xingzhaofagn_camera2, shadowOf(activity.findViewById<ImageView>(R.id.iv_light).drawable).createdFromResId)
        activity.shoot()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val path = shadowOf(activity).resultIntent.getStringExtra("imageUri")!!
        assertMirrored(path, true)
        // The returned path must also be the newest MediaStore row.
        assertEquals(path, store.rows().last().getAsString(MediaStore.Images.ImageColumns.DATA))
    }
}
