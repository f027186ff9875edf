/*
 * Reads a picture's EXIF orientation as degrees and rotates bitmaps by a given angle.
 */
package toolkit.util.android.helper

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import java.io.IOException

object ImageRotateUtils {

    /** The rotation in degrees that the picture's EXIF orientation asks for; 0 if none or unreadable. */
    fun getRotation(path: String): Int {
        return try {
            // Mirrored or transposed orientations and a missing tag all map to 0, the same as an
            // IOException.
            when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: IOException) {
            0
        }
    }

    fun rotate(bitmap: Bitmap, degree: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())
        // A 400x300 bitmap rotated by 90 comes back 300x400; the final true filters pixels during
        // the transform.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
