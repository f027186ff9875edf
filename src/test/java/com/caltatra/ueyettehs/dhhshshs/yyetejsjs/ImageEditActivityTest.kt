/*
 * Robolectric tests for the image editor, run in native graphics mode so bitmaps hold real pixels,
 * in the four modes set by the edit_type extra. Each test writes a 300×200 PNG filled with one
 * colour and opens the editor on it. Edits are measured by counting pixels near a colour in the
 * bitmap the active view renders. Saving is checked through the files in the app-named folder
 * under PathUtils.getDirectory() and through the media scanner broadcast. Permission refusal is
 * driven through the alert dialog and onRequestPermissionsResult.
 */
package com.caltatra.ueyettehs.dhhshshs.yyetejsjs

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.common.core.base.ui.WatermarkDialog
import app.common.core.base.widget.dialog.SaveProgressDialog
import app.location.service.locate.DefinitionFactory
import app.permission.service.locate.PermissionHelper
import com.caltatra.ueyettehs.dhhshshs.click
import com.caltatra.ueyettehs.dhhshshs.idleFor
import com.zj.camera.haiyu.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import toolkit.util.android.helper.PathUtils
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageEditActivityTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Fill colour of the test picture; pixels near it count as untouched picture.
     */
    private val background = Color.rgb(20, 20, 90)

    /**
     * Grants storage permission unless granted is false. The picture is written to the external
     * files dir and its path is passed as imageUri. idleFor(10) then lets posted setup work run
     * before the test reads views.
     */
    private fun open(editType: Int, granted: Boolean = true): ImageEditActivity {
        if (granted) shadowOf(app).grantPermissions(*PermissionHelper.storagePermissions())
        val bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(background)
        val file = File(app.getExternalFilesDir(null), "picture.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val intent = Intent(app, ImageEditActivity::class.java).putExtra("edit_type", editType).putExtra("imageUri", file.path)
        return Robolectric.buildActivity(ImageEditActivity::class.java, intent).setup().get().also { idleFor(10) }
    }

    /** Pixels of [bitmap] within a small distance of [color]. */
    private fun count(bitmap: Bitmap, color: Int): Int {
        var n = 0
        for (x in 0 until bitmap.width) for (y in 0 until bitmap.height) {
            val p = bitmap.getPixel(x, y)
            // Distance is the sum of the absolute red, green and blue differences, ignoring alpha,
            // and anything under 30 counts. For example, (25,30,95) against the background
            // (20,20,90) gives 5+10+5=20, which is a match.
            if (Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color)) + Math.abs(Color.blue(p) - Color.blue(color)) < 30) n++
        }
        return n
    }

    /**
     * Rendered bitmap of the crop view, the view used for text in modes 1 and 4.
     */
    private fun crop(a: ImageEditActivity) = a.findViewById<CropView>(R.id.crop_view).getCropBitmap()

    private fun item(a: ImageEditActivity, list: Int, position: Int): View {
        val rv = a.findViewById<RecyclerView>(list)
        // Scrolls first so the holder for a far position, such as sticker 25, is bound before the
        // lookup.
        rv.scrollToPosition(position)
        idleFor(10)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Returns the positions among the first five whose selection mark is visible; comparing to a
     * one-element list asserts exactly one is marked.
     */
    private fun marked(a: ImageEditActivity, list: Int, mark: Int) = (0 until 5).filter {
        item(a, list, it).findViewById<View>(mark).visibility == View.VISIBLE
    }

    private fun type(a: ImageEditActivity, text: String, button: Int) {
        a.findViewById<EditText>(R.id.et_text_content).setText(text)
        click(a.findViewById(button))
    }

    /**
     * Returns an empty list while the folder does not exist, because listFiles returns null then.
     */
    private fun savedFiles() = File(PathUtils.getDirectory(), app.getString(R.string.app_name)).listFiles().orEmpty().toList()

    /**
     * Returns the left or right half; for the 300-wide picture each half is 150 pixels wide.
     */
    private fun half(b: Bitmap, right: Boolean) = Bitmap.createBitmap(b, if (right) b.width / 2 else 0, 0, b.width / 2, b.height)

    private fun swipe(view: View, y: Float) {
        val t = SystemClock.uptimeMillis()
        // Sends one horizontal stroke at height y, from x 20 through 160 to 300, with every event
        // carrying the same time.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 20f, MotionEvent.ACTION_MOVE to 160f, MotionEvent.ACTION_UP to 300f)) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
        }
    }

    @Test
    fun textIsTypedColouredAndCleared() {
        val a = open(1)
        assertEquals("文字", a.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.crop_view).visibility)
        // The plain picture has no near-white pixels, so any white found later comes from the
        // text.
        assertEquals(0, count(crop(a), Color.WHITE))
        type(a, "WWWW", R.id.iv_sure)
        val white = count(crop(a), Color.WHITE)
        assertTrue(white > 50)
        // empty input changes nothing
        type(a, "", R.id.iv_sure)
        assertEquals(white, count(crop(a), Color.WHITE))
        assertEquals(listOf(0), marked(a, R.id.recycler_view, R.id.iv_color1))
        // Tapping colour 2 moves the mark and recolours the existing text from white to #FF7C4A.
        click(item(a, R.id.recycler_view, 2))
        assertEquals(listOf(2), marked(a, R.id.recycler_view, R.id.iv_color1))
        assertEquals(0, count(crop(a), Color.WHITE))
        assertTrue(count(crop(a), Color.parseColor("#FF7C4A")) > 50)
        // iv_clear removes the text whatever the field holds.
        type(a, "x", R.id.iv_clear)
        assertEquals(0, count(crop(a), Color.parseColor("#FF7C4A")))
    }

    @Test
    fun stickersAreAddedUpToTenAndTheSpecialOnesAreFlagged() {
        val a = open(2)
        val view = a.findViewById<StickerView>(R.id.sticker_view)
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.crop_view).visibility)
        var before = view.getCropBitmap()!!
        // Each of ten taps on the first sticker must change the rendered bitmap; the eleventh tap
        // only shows the limit toast.
        for (i in 1..10) {
            click(item(a, R.id.recycler_view2, 0))
            val after = view.getCropBitmap()!!
            assertFalse(after.sameAs(before))
            before = after
        }
        assertNull(ShadowToast.getLatestToast())
        click(item(a, R.id.recycler_view2, 0))
        assertEquals("最多添加10张贴图", ShadowToast.getTextOfLatestToast())
        assertTrue(view.getCropBitmap()!!.sameAs(before))
        // stickers 7-10 record their flags
        for ((position, flag) in listOf(22 to "sticker_7", 23 to "sticker_8", 24 to "sticker_9", 25 to "sticker_10")) {
            assertFalse(DefinitionFactory.getBoolean(flag))
            click(item(a, R.id.recycler_view2, position))
            assertTrue(DefinitionFactory.getBoolean(flag))
        }
    }

    @Test
    fun brushDrawsWithWidthAndColourAndTheEraserToggles() {
        val a = open(3)
        val view = a.findViewById<DrawPaintView>(R.id.draw_paint_view)
        assertEquals(View.VISIBLE, view.visibility)
        val bar = a.findViewById<SeekBar>(R.id.seekbar)
        // The progress value acts as stroke width: the stroke at 20 must add more than three times
        // the white of the stroke at 4.
        bar.progress = 4
        swipe(view, 100f)
        val thin = count(view.getCropBitmap()!!, Color.WHITE)
        assertTrue(thin > 100)
        bar.progress = 20
        swipe(view, 200f)
        assertTrue(count(view.getCropBitmap()!!, Color.WHITE) - thin > 3 * thin)
        // Colour card 4 draws in #5FCAF9.
        click(item(a, R.id.recycler_view3, 4))
        assertEquals(listOf(4), marked(a, R.id.recycler_view3, R.id.iv_color_card_selected))
        swipe(view, 50f)
        assertTrue(count(view.getCropBitmap()!!, Color.parseColor("#5FCAF9")) > 100)
        // the eraser wipes the strokes, not the picture
        val eraser = a.findViewById<TextView>(R.id.tv_eraser)
        click(eraser)
        assertEquals("退出擦除", eraser.text)
        bar.progress = 60
        swipe(view, 50f)
        swipe(view, 100f)
        swipe(view, 200f)
        val erased = view.getCropBitmap()!!
        // At progress 60, the three erasing passes at heights 50, 100 and 200 remove every brush
        // pixel, and every pixel matches the background again.
        assertEquals(0, count(erased, Color.WHITE) + count(erased, Color.parseColor("#5FCAF9")))
        assertEquals(erased.width * erased.height, count(erased, background))
        // Leaving eraser mode restores drawing in the last chosen colour.
        click(eraser)
        assertEquals("擦除", eraser.text)
        swipe(view, 100f)
        assertTrue(count(view.getCropBitmap()!!, Color.parseColor("#5FCAF9")) > 100)
    }

    @Test
    fun watermarkTextIsDrawnSavedAndReloaded() {
        val a = open(4)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.rl_bottom_mark).visibility)
        type(a, "WWWW", R.id.iv_sure)
        // The typed watermark text appears only in the right half of the picture.
        assertTrue(count(half(crop(a), true), Color.WHITE) > 20)
        assertEquals(0, count(half(crop(a), false), Color.WHITE))
        click(a.findViewById(R.id.tv_wate_matermark))
        val dialog = ShadowDialog.getLatestDialog() as WatermarkDialog
        assertEquals("添加水印", dialog.findViewById<TextView>(R.id.tv_watermark_dialog_title).text)
        dialog.findViewById<EditText>(R.id.et_watermark_dialog_content).setText("MMMM")
        click(dialog.findViewById(R.id.tv_watermark_dialog_confirm))
        // Confirming the dialog must write exactly one file; single() fails if there are none or
        // several.
        val saved = BitmapFactory.decodeFile(savedFiles().single().path)
        // the saved picture holds both texts and is what the view now shows: clearing the typed text changes nothing
        val shown = crop(a)
        assertEquals(saved.width, shown.width)
        assertTrue(count(half(shown, false), Color.WHITE) > 20 && count(half(shown, true), Color.WHITE) > 20)
        type(a, "x", R.id.iv_clear)
        assertTrue(crop(a).sameAs(shown))
    }

    @Test
    fun saveWritesWhatEachEditorShowsThenClearsIt() {
        // All four modes run in one test, so files from earlier iterations stay in the folder; the
        // difference from the previous listing isolates the new file.
        for (mode in 1..4) {
            val a = open(mode)
            val edited: View = when (mode) {
                // Edits are applied to the views directly: a sticker by resource in mode 2, a
                // brush stroke in mode 3, and text on the crop view in modes 1 and 4.
                2 -> a.findViewById<StickerView>(R.id.sticker_view).also { it.addSticker(2131493091) }
                3 -> a.findViewById<DrawPaintView>(R.id.draw_paint_view).also { swipe(it, 100f) }
                else -> a.findViewById<CropView>(R.id.crop_view).also { it.setText("WWWW") }
            }
            // The cast works for all three views through the getCropBitmap they share.
            val shown = (edited as EditImageView).getCropBitmap()!!
            val files = savedFiles()
            click(a.findViewById(R.id.tv_save))
            val file = (savedFiles() - files.toSet()).single()
            // The saved file has the shown width and fewer background pixels than the full area,
            // so it holds the edit.
            assertTrue(BitmapFactory.decodeFile(file.path).let { it.width == shown.width && count(it, background) < shown.width * shown.height })
            assertTrue(shadowOf(app).broadcastIntents.any { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE && it.data!!.path == file.path })
            // After saving, the editor shows only the background again.
            assertEquals(shown.width * shown.height, count(edited.getCropBitmap()!!, background))
            assertTrue(ShadowDialog.getLatestDialog() is SaveProgressDialog && ShadowDialog.getLatestDialog().isShowing)
        }
    }

    @Test
    fun refusedPermissionSavesNothingAndAddsNoSticker() {
        // Without the permission, the sticker tap and the save tap each show an alert. Its
        // positive button leads to a permission request, which the test answers with every
        // permission denied.
        val a = open(2, granted = false)
        val view = a.findViewById<StickerView>(R.id.sticker_view)
        val before = view.getCropBitmap()!!
        for (button in listOf(item(a, R.id.recycler_view2, 0), a.findViewById(R.id.tv_save))) {
            click(button)
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idleFor(10)
            val request = shadowOf(a).lastRequestedPermission
            // Answers with the request code that was used and PERMISSION_DENIED for each requested
            // permission.
            a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
            idleFor(10)
        }
        assertTrue(view.getCropBitmap()!!.sameAs(before))
        assertTrue(savedFiles().isEmpty())
        assertFalse(ShadowDialog.getLatestDialog() is SaveProgressDialog)
    }
}
