/*
 * Overlays stickers on EditImageView's picture, keeping at most MAX_STICKERS decoded bitmaps in
 * the order they were added. Each sticker is a square a quarter of the image width, placed along a
 * diagonal through the image centre. Later stickers are drawn over earlier ones.
 */
package com.caltatra.ueyettehs.dhhshshs.yyetejsjs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet

/**
 * 贴纸编辑：在图片上叠加贴纸，最多 10 张。贴纸从图片中间开始依次错开摆放。
 */
class StickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : EditImageView(context, attrs) {

    private val stickers = mutableListOf<Bitmap>()

    /**
     * 添加一张贴纸；已满 10 张时不添加并返回 false。
     */
    fun addSticker(resId: Int): Boolean {
        if (stickers.size >= MAX_STICKERS) return false
        // A resource that BitmapFactory cannot decode gives null and is rejected, just like when
        // the list is full.
        val bitmap = BitmapFactory.decodeResource(resources, resId) ?: return false
        stickers.add(bitmap)
        invalidate()
        return true
    }

    fun clearStickers() {
        stickers.clear()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (imageRect.isEmpty) return
        val size = imageRect.width() / 4
        val step = size / 4
        stickers.forEachIndexed { index, sticker ->
            val left = imageRect.centerX() - size / 2 + (index - MAX_STICKERS / 2) * step
            val top = imageRect.centerY() - size / 2 + (index - MAX_STICKERS / 2) * step
            canvas.drawBitmap(sticker, null, RectF(left, top, left + size, top + size), null)
        }
    }

    companion object {
        const val MAX_STICKERS = 10
    }
}
