/*
 * Image editing helpers. addWatermark draws on a mutable ARGB_8888 copy and leaves the passed
 * bitmap unchanged.
 */
package app.helper.core.base

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

/**
 * 图片编辑的辅助方法。
 */
object ImageEditHelper {

    /**
     * 在图片左下角画上水印文字，返回新的位图；图片已回收时返回 null。
     */
    fun addWatermark(context: Context, bitmap: Bitmap, text: String): Bitmap? {
        if (bitmap.isRecycled) return null
        // copy returns null when the bitmap cannot be allocated, and this then returns null too.
        val result = bitmap.copy(Bitmap.Config.ARGB_8888, true) ?: return null
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            // Text size scales with width. A 1600 px wide image gets 100 px text and a 50 px
            // margin from the left and bottom edges.
            textSize = bitmap.width / 16f
            textAlign = Paint.Align.LEFT
            setShadowLayer(2f, 1f, 1f, Color.argb(120, 0, 0, 0))
        }
        val margin = paint.textSize / 2
        Canvas(result).drawText(text, margin, bitmap.height - margin, paint)
        return result
    }
}
