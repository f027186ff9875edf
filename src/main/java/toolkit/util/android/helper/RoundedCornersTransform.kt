/*
 * Glide transformation that centre-crops to the target size and redraws the result with rounded
 * corners, optionally setting some corners back to square. All drawing uses one shader over the
 * cropped source, so every shape copies the source pixels at the same position. The cache key,
 * equality and hash all come from the radius and the four corner flags, so Glide treats instances
 * set up differently as different transformations.
 */
package toolkit.util.android.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Center-crops the picture and rounds its corners by radius (px). setCorners(true) for a corner
 * leaves that corner square.
 */
class RoundedCornersTransform(context: Context, private val radius: Float) : BitmapTransformation() {

    private var squareTopLeft = false
    private var squareTopRight = false
    private var squareBottomLeft = false
    private var squareBottomRight = false

    fun setCorners(topLeft: Boolean, topRight: Boolean, bottomLeft: Boolean, bottomRight: Boolean) {
        squareTopLeft = topLeft
        squareTopRight = topRight
        squareBottomLeft = bottomLeft
        squareBottomRight = bottomRight
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        val width = source.width.toFloat()
        val height = source.height.toFloat()
        val result = pool.get(source.width, source.height, Bitmap.Config.ARGB_8888)
        // Pixels outside the rounded shape stay transparent, so the output must keep alpha.
        result.setHasAlpha(true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val canvas = Canvas(result)
        canvas.drawRoundRect(RectF(0f, 0f, width, height), radius, radius, paint)
        // Each flagged corner gets a radius-sized square of source pixels over the cut-out; with a
        // 200x200 crop and radius 20, the top-right square spans (180, 0) to (200, 20).
        if (squareTopLeft) canvas.drawRect(0f, 0f, radius, radius, paint)
        if (squareTopRight) canvas.drawRect(width - radius, 0f, width, radius, paint)
        if (squareBottomLeft) canvas.drawRect(0f, height - radius, radius, height, paint)
        if (squareBottomRight) canvas.drawRect(width - radius, height - radius, width, height, paint)
        return result
    }

    /**
     * The key is built on each call, so it reflects the flags current at that moment.
     */
    private fun key(): String =
        "toolkit.util.android.helper.RoundedCornersTransform:$radius:$squareTopLeft:$squareTopRight:$squareBottomLeft:$squareBottomRight"

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key().toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean = other is RoundedCornersTransform && other.key() == key()

    override fun hashCode(): Int = key().hashCode()
}
