/*
 * Checks CropActivity's square crops, and PreviewActivity, against a known picture. picture writes
 * a 330x210 PNG whose centre 210x210 square is a 3x3 grid of nine colours on black. crop opens
 * CropActivity with crop_type and the path, and expects that many cells in gl_crop. It then
 * presses save and decodes each file announced by an ACTION_MEDIA_SCANNER_SCAN_FILE broadcast.
 * Native graphics mode is needed so that drawing and PNG encoding produce real pixels.
 */
package com.app.photo.ui.crop

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.GridLayout
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.caltatra.ueyettehs.dhhshshs.camera.PreviewActivity
import com.zj.camera.haiyu.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.camera.StandInCamera
import java.io.File

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropActivityTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Grid colours by cell index, row by row: index i sits in column i % 3 and row i / 3.
     */
    private val colors = intArrayOf(
        Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.WHITE, Color.GRAY, Color.DKGRAY
    )

    /** 330x210: black bands left and right of a 210x210 square painted as a 3x3 grid of [colors]. */
    private fun picture(): String {
        val bitmap = Bitmap.createBitmap(330, 210, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)
        val paint = Paint()
        for (i in 0 until 9) {
            paint.color = colors[i]
            // Example: i = 5 gives left = 60 + 2 * 70 = 200 and top = 1 * 70 = 70, so that cell
            // spans x 200..270 and y 70..140. The 60 px offset is (330 - 210) / 2.
            val left = 60f + i % 3 * 70f
            val top = i / 3 * 70f
            canvas.drawRect(left, top, left + 70f, top + 70f, paint)
        }
        // Written to the app's external files dir so CropActivity can read it by plain path.
        val file = File(app.getExternalFilesDir(null), "source.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    private fun crop(type: Int, path: String): List<Bitmap> {
        val intent = Intent(app, CropActivity::class.java).putExtra("crop_type", type).putExtra("imageUri", path)
        val activity = Robolectric.buildActivity(CropActivity::class.java, intent).setup().get()
        // The grid shows one cell per tile, so its child count must equal crop_type.
        assertEquals(type, activity.findViewById<GridLayout>(R.id.gl_crop).childCount)
        activity.findViewById<View>(R.id.tv_crop_save).performClick()
        shadowOf(getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        // Each saved tile is announced by one media-scanner broadcast whose data URI carries the
        // file path. The number of broadcasts must equal crop_type.
        val scans = shadowOf(app).broadcastIntents.filter { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }
        assertEquals(type, scans.size)
        return scans.map { BitmapFactory.decodeFile(it.data!!.path) }
    }

    /**
     * Compares red, green and blue separately and allows a difference below 24 per channel, so
     * small encoding shifts pass while a different grid colour fails. Alpha is ignored.
     */
    private fun assertColor(expected: Int, actual: Int) {
        for (shift in listOf(16, 8, 0)) {
            val difference = Math.abs((expected shr shift and 0xFF) - (actual shr shift and 0xFF))
            assertTrue("${Integer.toHexString(actual)} is not ${Integer.toHexString(expected)}", difference < 24)
        }
    }

    @Test
    fun cropOneSavesTheCentreSquare() {
        val saved = crop(1, picture()).single()
        assertEquals(210, saved.width)
        assertEquals(210, saved.height)
        // Pixel (5,5) lies in the top-left cell and (204,204) in the bottom-right one, so the 60
        // px black bands must have been cut off.
        assertColor(colors[0], saved.getPixel(5, 5))
        assertColor(colors[8], saved.getPixel(204, 204))
    }

    @Test
    fun cropNineCutsTheSquareIntoAThreeByThreeGrid() {
        val saved = crop(9, picture())
        for ((i, tile) in saved.withIndex()) {
            // Each tile is a third of the 210 px square: 70 px wide.
            assertEquals(70, tile.width)
            // Tiles are expected in grid order, row by row, so tile i's centre at (35,35) has
            // colour i.
            assertColor(colors[i], tile.getPixel(35, 35))
        }
    }

    @Test
    fun previewShowsThePicture() {
        val intent = Intent(app, PreviewActivity::class.java).putExtra("type", 3).putExtra("imageUri", picture())
        val activity = Robolectric.buildActivity(PreviewActivity::class.java, intent).setup().get()
        val image = activity.findViewById<ImageView>(R.id.iv_preview)
        // The image loads asynchronously; idleUntil returns false if no drawable arrives in time.
        assertTrue(StandInCamera.idleUntil { image.drawable != null })
        // Only the aspect ratio is compared, 330 / 210 ≈ 1.571 within 0.02, because the drawable
        // may be scaled.
        assertEquals(330f / 210f, image.drawable.intrinsicWidth.toFloat() / image.drawable.intrinsicHeight, 0.02f)
    }
}
