/*
 * Exercises HomeCameraFragment inside HomeCameraActivity with CameraX running on StandInCamera. It
 * covers aspect ratios, lens switching, single shots, grid (jigsaw) shots, burst shots with a
 * countdown, refused permissions, and the action and task classes the fragment hands work to. open
 * builds the activity and waits until the fragment's private imageCapture has a camera. tap clicks
 * a fragment view past the repeat guard, and shoot presses the shutter and waits for one more
 * capture plus a screen condition. Expected sizes are derived from the 320 px screen width, and
 * pictures saved to the album are read back from MediaStore to check what was written.
 */
package com.caltatra.ueyettehs.dhhshshs.camera

import android.Manifest
import android.app.Application
import android.content.ContentUris
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper.getMainLooper
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.permission.service.locate.PermissionHelper
import com.caltatra.ueyettehs.dhhshshs.click
import com.caltatra.ueyettehs.dhhshshs.idleFor
import com.zj.camera.haiyu.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import standin.camera.StandInCamera
import java.io.File

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeCameraFragmentTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Kept so tearDown can end the activity's lifecycle; it stays null in a test that opens none.
     */
    private var controller: ActivityController<HomeCameraActivity>? = null

    // Robolectric's screen is 320 x 470: 3:4 is 320 x 426.
    private val w = 320
    /**
     * Integer height: 320 * 4 / 3 is 426.67, truncated to 426.
     */
    private val h = 426

    @Before
    fun setUp() = StandInCamera.install(app)

    @After
    fun tearDown() {
        // The ?. chain does nothing when no activity was opened; otherwise the activity is
        // destroyed before StandInCamera is removed.
        controller?.pause()?.stop()?.destroy()
        StandInCamera.uninstall()
    }

    /**
     * Tests call this before open. refusedPermissionsLeaveEveryControlAsItWas skips it so that its
     * taps reach the explanation dialog.
     */
    private fun grant() = shadowOf(app).grantPermissions(Manifest.permission.CAMERA, *PermissionHelper.storagePermissions())

    private fun open(): HomeCameraFragment {
        controller = Robolectric.buildActivity(HomeCameraActivity::class.java).setup()
        val fragment = controller!!.get().supportFragmentManager.findFragmentById(R.id.home_camera_container) as HomeCameraFragment
        // Waits for the bind; idleUntil returns false if no camera ever attaches.
        assertTrue(StandInCamera.idleUntil { fragment.capture()?.camera != null })
        return fragment
    }

    private fun HomeCameraFragment.capture(): ImageCapture? =
        javaClass.getDeclaredField("imageCapture").apply { isAccessible = true }.get(this) as ImageCapture?

    private fun HomeCameraFragment.facing(): Int? = capture()?.camera?.cameraInfo?.lensFacing
    private fun HomeCameraFragment.v(id: Int): View = requireView().findViewById(id)
    private fun HomeCameraFragment.tap(id: Int) = click(v(id))
    private fun HomeCameraFragment.shown(id: Int) = v(id).visibility == View.VISIBLE
    private fun HomeCameraFragment.text(id: Int) = (v(id) as TextView).text.toString()
    private fun HomeCameraFragment.preview() = v(R.id.home_camera_previewView).layoutParams as FrameLayout.LayoutParams
    /**
     * Cells are all ImageViews found at any depth under viewCache2, in child order. Tests rely on
     * that order being the order in which shots fill the grid.
     */
    private fun HomeCameraFragment.cells(): List<ImageView> = cellsOf(viewCache2 as ViewGroup)
    /**
     * Recurses into every child that is not an ImageView, flattening nested rows and columns into
     * one list.
     */
    private fun cellsOf(group: ViewGroup): List<ImageView> = (0 until group.childCount).flatMap {
        val child = group.getChildAt(it)
        if (child is ImageView) listOf(child) else cellsOf(child as ViewGroup)
    }

    private fun HomeCameraFragment.shoot(done: () -> Boolean) {
        // Counting from the current total makes the wait require a new capture, not one left over
        // from an earlier shot.
        val before = StandInCamera.captures
        tap(R.id.home_camera_image_take_picture)
        assertTrue(StandInCamera.idleUntil { StandInCamera.captures > before && done() })
    }

    /**
     * The state the fragment returns to after a return, a save or a finished burst: shutter, left
     * panel and switch shown, completion panel hidden.
     */
    private fun HomeCameraFragment.controlsBack() =
        shown(R.id.home_camera_image_take_picture) && shown(R.id.home_camera_left_all) &&
            shown(R.id.home_camera_image_switch) && !shown(R.id.home_camera_complete_all)

    /**
     * The top compound drawable (index 1 of left, top, right, bottom) carries the button's icon.
     */
    private fun iconOf(view: TextView) = shadowOf(view.compoundDrawables[1]).createdFromResId

    /** The newest picture in the album (MediaStore, served here by Robolectric's media provider) with its folder. */
    private fun albumPicture(): Pair<String, Bitmap> {
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val columns = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.RELATIVE_PATH)
        // Sorting by _ID descending puts the newest insert first, and only that row is read.
        app.contentResolver.query(images, columns, null, null, MediaStore.MediaColumns._ID + " DESC")!!.use {
            assertTrue("nothing in the album", it.moveToFirst())
            val item = ContentUris.withAppendedId(images, it.getLong(0))
            // Returns the row's RELATIVE_PATH folder together with the image decoded from its
            // content URI.
            return it.getString(1) to app.contentResolver.openInputStream(item)!!.use { input -> BitmapFactory.decodeStream(input) }
        }
    }

    private fun photo(): Uri {
        val file = File(app.externalCacheDir, "photo.jpg")
        // A solid green 40x30 JPEG in the external cache, used where a shot is needed without the
        // camera.
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }

    @Test
    fun ratioCyclesThroughFourSizesAndRebinds() {
        grant()
        val f = open()
        assertEquals("3:4", f.text(R.id.home_camera_image_proportion))
        assertEquals(h, f.preview().height)
        // Each tap moves to the next ratio. 1:1 gives height 320 (the width), 9:16 gives 320 * 16
        // / 9 = 568, full uses the 470 screen height, and 3:4 goes back to 426.
        for ((label, height) in listOf("1:1" to w, "9:16" to 568, "full" to 470, "3:4" to h)) {
            val old = f.capture()
            f.tap(R.id.home_camera_image_proportion)
            assertEquals(label, f.text(R.id.home_camera_image_proportion))
            assertEquals(height, f.preview().height)
            // The shown-image view follows the preview height, so a shot keeps the chosen ratio.
            assertEquals(height, f.v(R.id.home_camera_image_show).layoutParams.height)
            // A new ImageCapture with a camera proves that each ratio change rebinds CameraX.
            assertTrue(StandInCamera.idleUntil { f.capture() !== old && f.capture()?.camera != null })
        }
    }

    @Test
    fun switchFlipsFrontAndBackAndRebinds() {
        grant()
        val f = open()
        // The front lens is the fragment's default.
        assertEquals(CameraSelector.LENS_FACING_FRONT, f.facing())
        f.tap(R.id.home_camera_image_switch)
        assertTrue(StandInCamera.idleUntil { f.facing() == CameraSelector.LENS_FACING_BACK })
        f.tap(R.id.home_camera_image_switch)
        assertTrue(StandInCamera.idleUntil { f.facing() == CameraSelector.LENS_FACING_FRONT })
    }

    @Test
    fun singleShotShowsTheShotReturnRestoresAndSaveWritesItToTheAlbum() {
        grant()
        val f = open()
        val show = f.v(R.id.home_camera_image_show) as ImageView
        f.shoot { show.drawable != null }
        // The shot is written to the file behind photoUri before it is shown.
        assertTrue(File(f.photoUri!!.path!!).length() > 0)
        assertTrue(f.shown(R.id.home_camera_complete_all) && f.shown(R.id.home_camera_image_upload) && f.shown(R.id.home_camera_image_return))
        // While a shot is shown, the shutter, the preview and the left panel are hidden.
        assertFalse(f.shown(R.id.home_camera_image_take_picture) || f.shown(R.id.home_camera_previewView) || f.shown(R.id.home_camera_left_all))

        f.tap(R.id.home_camera_image_return)
        // Moves the clock 300 ms so any delayed restore posted by return runs before the checks.
        idleFor(300)
        assertTrue(f.controlsBack() && f.shown(R.id.home_camera_previewView))
        // Returning clears the shown shot.
        assertNull(show.drawable)

        f.shoot { show.drawable != null }
        f.tap(R.id.home_camera_image_upload)
        // Upload saves the shown shot and announces it with a toast.
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        val (folder, saved) = albumPicture()
        // The album folder must start with DCIM/ followed by the app label.
        assertTrue(folder.startsWith("DCIM/" + app.packageManager.getApplicationLabel(app.applicationInfo)))
        // The saved picture has the shown view's size, so the view's content is what gets saved.
        assertEquals(show.width, saved.width)
        assertEquals(show.height, saved.height)
        val pixel = saved.getPixel(saved.width / 2, saved.height / 4)
        assertTrue(Color.red(pixel) > 200 || Color.blue(pixel) > 200) // the stand-in's picture, not a blank view
        idleFor(300)
        // After saving, the controls come back without a return tap.
        assertTrue(f.controlsBack())
    }

    @Test
    fun gridToggleFillsCellsInTurnSavesTheWholeGridAndReturnClearsIt() {
        grant()
        val f = open()
        f.tap(R.id.home_camera_image_jigsaw)
        // The first jigsaw tap turns on mode 1: two stacked cells, each half the preview height,
        // 426 / 2 = 213.
        assertEquals(1, f.jigsawMode)
        // Burst mode is unavailable while a grid is active.
        assertFalse(f.shown(R.id.home_camera_image_continuous))
        assertTrue(f.shown(R.id.home_camera_image_palaces) && f.shown(R.id.home_camera_jigsaw_return))
        assertEquals(2, f.cells().size)
        assertEquals(h / 2, f.preview().height)
        // A second tap turns grid mode off, empties frame_show and restores the full 426 px
        // preview.
        f.tap(R.id.home_camera_image_jigsaw)
        assertEquals(0, f.jigsawMode)
        assertTrue(f.shown(R.id.home_camera_image_continuous) && !f.shown(R.id.home_camera_image_palaces))
        assertEquals(0, (f.v(R.id.home_camera_frame_show) as ViewGroup).childCount)
        assertEquals(h, f.preview().height)

        f.tap(R.id.home_camera_image_jigsaw)
        f.tap(R.id.home_camera_image_palaces)
        val popup = shadowOf(app).latestPopupWindow
        // The popup marks the current mode, 1, as selected.
        assertTrue(popup.isShowing && popup.contentView.findViewById<View>(R.id.jigsaw_popup_mode_1).isSelected)
        click(popup.contentView.findViewById(R.id.jigsaw_popup_mode_2))
        // Picking a mode closes the popup.
        assertFalse(popup.isShowing)
        assertEquals(2, f.jigsawMode)
        val cells = f.cells()
        // Each shot fills the next cell and moves the preview to the following one.
        val moves = listOf(Gravity.TOP or Gravity.END to 0, Gravity.START to h / 2, Gravity.END to h / 2)
        for ((i, move) in moves.withIndex()) {
            f.shoot { cells[i].drawable != null }
            assertEquals(i + 1, f.jigsawShotIndex)
            assertEquals(move, f.preview().gravity to f.preview().topMargin)
            // Until the last cell is filled, the shutter stays shown and upload stays hidden.
            assertTrue(f.shown(R.id.home_camera_image_take_picture) && !f.shown(R.id.home_camera_image_upload))
        }
        f.tap(R.id.home_camera_image_return)
        idleFor(300)
        // Return during a grid clears every cell, resets jigsawShotIndex to 0 and restores the
        // controls.
        assertTrue(cells.all { it.drawable == null } && f.jigsawShotIndex == 0 && f.controlsBack())

        for (cell in cells) f.shoot { cell.drawable != null }
        // After the fourth shot the grid is complete: upload replaces the shutter and the preview
        // is hidden.
        assertTrue(f.shown(R.id.home_camera_image_upload) && !f.shown(R.id.home_camera_image_take_picture))
        assertFalse(f.shown(R.id.home_camera_previewView))
        // viewCache2 is the grid container, and its size is what the saved picture must match.
        val grid = f.viewCache2!!
        f.tap(R.id.home_camera_image_upload)
        val saved = albumPicture().second
        assertEquals(grid.width to grid.height, saved.width to saved.height)
        // The grid spans the full 320 px width.
        assertEquals(w, saved.width)
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        // Saving also clears the cells for the next grid.
        assertTrue(cells.all { it.drawable == null })
    }

    @Test
    fun eachGridModeLaysOutItsCellsSetsItsIconAndFillsToTheLastCell() {
        grant()
        val f = open()
        f.tap(R.id.home_camera_image_jigsaw)
        val icons = listOf(R.mipmap.ic_jigsaw_mode_1, R.mipmap.ic_jigsaw_mode_2, R.mipmap.ic_jigsaw_mode_3,
            R.mipmap.ic_jigsaw_mode_4, R.mipmap.ic_jigsaw_mode_5, R.mipmap.ic_jigsaw_mode_6)
        val items = listOf(R.id.jigsaw_popup_mode_1, R.id.jigsaw_popup_mode_2, R.id.jigsaw_popup_mode_3,
            R.id.jigsaw_popup_mode_4, R.id.jigsaw_popup_mode_5, R.id.jigsaw_popup_mode_6)
        // Cell count and preview size per mode. For example, mode 4 has 3 cells of 320 x 142 (426
        // / 3), and mode 6 has 6 cells of 160 x 142.
        val layouts = listOf(2 to (w to h / 2), 4 to (w / 2 to h / 2), 2 to (w / 2 to h), 3 to (w to h / 3), 3 to (w to h / 2), 6 to (w / 2 to h / 3))
        for ((i, layout) in layouts.withIndex()) {
            val mode = i + 1
            f.tap(R.id.home_camera_image_palaces)
            click(shadowOf(app).latestPopupWindow.contentView.findViewById(items[i]))
            assertEquals(mode, f.jigsawMode)
            // The palaces button's icon must follow the chosen mode.
            assertEquals(icons[i], iconOf(f.v(R.id.home_camera_image_palaces) as TextView))
            val cells = f.cells()
            assertEquals("mode $mode", layout.first, cells.size)
            assertEquals("mode $mode", layout.second, f.preview().width to f.preview().height)
            // Filling every cell completes the grid.
            for (cell in cells) f.shoot { cell.drawable != null }
            assertTrue("mode $mode", f.shown(R.id.home_camera_image_upload) && !f.shown(R.id.home_camera_image_take_picture))
            // jigsawShotIndex wraps back to 0 once the last cell is filled.
            assertEquals(0, f.jigsawShotIndex)
            // Return clears the grid so the next mode starts empty.
            f.tap(R.id.home_camera_image_return)
            idleFor(300)
        }
    }

    @Test
    fun burstCountsDownFromFiveThenSavesThreeShotsToTheAlbumFolder() {
        grant()
        val f = open()
        f.tap(R.id.home_camera_image_continuous)
        assertTrue(f.shown(R.id.home_camera_tip_continuous))
        // Turning burst mode on starts at the 3-shot setting.
        assertEquals("3", f.text(R.id.home_camera_tip_continuous_model))

        f.tap(R.id.home_camera_image_take_picture)
        // During the countdown every control but cancel is hidden.
        for (id in listOf(R.id.home_camera_image_back, R.id.home_camera_image_proportion, R.id.home_camera_image_switch,
                R.id.home_camera_left_all, R.id.home_camera_image_take_picture, R.id.home_camera_tip_continuous)) {
            assertFalse(f.shown(id))
        }
        assertTrue(f.shown(R.id.home_camera_image_cancel))
        // The countdown shows 5 and drops by one per second of looper time.
        assertEquals("5", f.text(R.id.home_camera_chronometer))
        idleFor(1000)
        assertEquals("4", f.text(R.id.home_camera_chronometer))
        // Nothing is captured during the countdown.
        assertEquals(0, StandInCamera.captures)
        repeat(4) { idleFor(1000) } // one step each: the looper's clock runs a little past each end
        // The three shots are taken and saved after the countdown, off the main thread, so the
        // test waits for the toast.
        assertTrue(StandInCamera.idleUntil { "已保存到相册" == ShadowToast.getTextOfLatestToast() })
        assertEquals(3, StandInCamera.captures)
        // savePath must hold three non-empty PNGs, each announced by a media-scanner broadcast.
        assertEquals(3, File(f.savePath).listFiles()!!.count { it.name.endsWith(".png") && it.length() > 0 })
        assertEquals(3, shadowOf(app).broadcastIntents.count { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE })
        // After a burst the controls return and burst mode stays on, since its tip is still shown.
        assertTrue(f.controlsBack() && f.shown(R.id.home_camera_tip_continuous) && !f.shown(R.id.home_camera_image_cancel))
        // The last shot stays on screen while the countdown is hidden.
        assertTrue((f.v(R.id.home_camera_image_show) as ImageView).drawable != null)
        assertFalse(f.shown(R.id.home_camera_chronometer))
    }

    @Test
    fun shutterBeforeTheBindTakesNothing() {
        grant()
        controller = Robolectric.buildActivity(HomeCameraActivity::class.java).setup()
        val f = controller!!.get().supportFragmentManager.findFragmentById(R.id.home_camera_container) as HomeCameraFragment
        f.v(R.id.home_camera_image_take_picture).performClick() // CameraX is still starting
        assertTrue(StandInCamera.idleUntil { f.capture()?.camera != null })
        // The early press was ignored even though the camera bound afterwards.
        assertEquals(0, StandInCamera.captures)
        // A press after binding takes one shot and shows the completion panel.
        f.shoot { f.shown(R.id.home_camera_complete_all) }
    }

    @Test
    fun cancelDuringCountdownStopsItAndTipCloseReturnsToSingleShots() {
        grant()
        val f = open()
        f.tap(R.id.home_camera_image_continuous)
        f.tap(R.id.home_camera_image_take_picture)
        assertEquals("5", f.text(R.id.home_camera_chronometer))
        // Cancel during the countdown restores the controls and keeps burst mode's tip.
        f.tap(R.id.home_camera_image_cancel)
        assertTrue(f.controlsBack() && f.shown(R.id.home_camera_tip_continuous))
        assertFalse(f.shown(R.id.home_camera_image_cancel) || f.shown(R.id.home_camera_chronometer))
        // 8 s is well past the 5 s countdown, so a shot still pending would have been taken by
        // now.
        idleFor(8000)
        assertEquals(0, StandInCamera.captures)

        // Closing the tip leaves burst mode: the icon returns to ic_continuous_1 and the shutter
        // takes a single shot.
        f.tap(R.id.home_camera_tip_close)
        assertFalse(f.shown(R.id.home_camera_tip_continuous))
        assertEquals(R.mipmap.ic_continuous_1, iconOf(f.v(R.id.home_camera_image_continuous) as TextView))
        f.shoot { f.shown(R.id.home_camera_complete_all) }
        assertEquals(1, StandInCamera.captures)
    }

    @Test
    fun refusedPermissionsLeaveEveryControlAsItWas() {
        // Opened without grant(), so the fragment runs without camera or storage permission.
        val f = open()
        val facing = f.facing()
        // Changing the ratio asks for permission first: the label stays 3:4 and an explanation
        // dialog opens.
        f.tap(R.id.home_camera_image_proportion)
        assertEquals("3:4", f.text(R.id.home_camera_image_proportion))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        // Accepting the dialog triggers the system request, which is then answered by hand with
        // every permission denied.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        val request = shadowOf(f.requireActivity()).lastRequestedPermission
        f.requireActivity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        shadowOf(getMainLooper()).idle()

        // Each control is tried once, and none may change anything while permission is refused.
        f.tap(R.id.home_camera_image_switch)
        f.tap(R.id.home_camera_image_jigsaw)
        f.tap(R.id.home_camera_image_take_picture)
        f.tap(R.id.home_camera_image_continuous)
        // A condition that never holds just gives pending camera and looper work time to run
        // before the checks.
        StandInCamera.idleUntil(500) { false }
        assertEquals(facing, f.facing())
        assertEquals(0, f.jigsawMode)
        assertEquals(0, StandInCamera.captures)
        assertFalse(f.shown(R.id.home_camera_complete_all) || f.shown(R.id.home_camera_tip_continuous))
        assertEquals("3:4", f.text(R.id.home_camera_image_proportion))
    }

    @Test
    fun burstModeCountdownAndSaveActionsWork() {
        grant()
        val f = open()
        // ContinuousModeAction(f) is called directly; each call steps the burst count and updates
        // the tip and icon.
        val action = ContinuousModeAction(f)
        val tip = R.id.home_camera_tip_continuous_model
        // Three calls step the count to 5, then 10, then 1, where the tip text is empty and the
        // tip hidden.
        action()
        assertEquals(5 to "5张连拍模式", f.continuousCount to f.text(tip))
        assertEquals(R.mipmap.ic_continuous_5, iconOf(f.v(R.id.home_camera_image_continuous) as TextView))
        action()
        assertEquals(10 to "10张连拍模式", f.continuousCount to f.text(tip))
        assertEquals(R.mipmap.ic_continuous_10, iconOf(f.v(R.id.home_camera_image_continuous) as TextView))
        action()
        assertEquals(1 to "", f.continuousCount to f.text(tip))
        assertFalse(f.shown(R.id.home_camera_tip_continuous))

        // countDownPreview is a suspend function, so it is launched on the main dispatcher and
        // driven by the looper clock.
        CoroutineScope(Dispatchers.Main).launch { f.countDownPreview() }
        shadowOf(getMainLooper()).idle()
        // Each step moves the clock one second and expects the next number, from 5 down to 1.
        for (step in listOf("5", "4", "3", "2", "1")) {
            idleFor(1000)
            assertEquals(step, f.text(R.id.home_camera_chronometer))
        }

        // photoUri points at the green JPEG so ShowCapturedImageTask has a file to show.
        f.photoUri = photo()
        ShowCapturedImageTask(f).run()
        // While the shot shows, the preview is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, f.v(R.id.home_camera_previewView).visibility)
        val show = f.v(R.id.home_camera_image_show) as ImageView
        assertTrue(StandInCamera.idleUntil { show.drawable != null })

        CoroutineScope(Dispatchers.Main).launch { f.saveToAlbum() }
        shadowOf(getMainLooper()).idle()
        // saveToAlbum is expected to clear the shown image and bring the controls back within
        // about 800 ms.
        idleFor(800)
        assertNull(show.drawable)
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        assertTrue(f.controlsBack() && f.shown(R.id.home_camera_previewView))

        // Toasts are reset so the check below sees SavedToAlbumTask's own toast.
        ShadowToast.reset()
        SavedToAlbumTask(f).run()
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        assertTrue(f.controlsBack())

        // RequireActivityAction is expected to load an image into the shown view.
        RequireActivityAction(f)()
        assertTrue(StandInCamera.idleUntil { show.drawable != null })
        f.tap(R.id.home_camera_image_jigsaw)
        f.tap(R.id.home_camera_image_palaces)
        // Mode 4 has three stacked cells.
        click(shadowOf(app).latestPopupWindow.contentView.findViewById(R.id.jigsaw_popup_mode_4))
        // With jigsawShotIndex set to 1, ShowImageByIndexAction must fill only the middle cell.
        f.jigsawShotIndex = 1
        ShowImageByIndexAction(f)()
        val cells = f.cells()
        assertTrue(StandInCamera.idleUntil { cells[1].drawable != null })
        assertTrue(cells[0].drawable == null && cells[2].drawable == null)
    }
}
