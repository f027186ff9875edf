/*
 * Draws a text or watermark overlay on EditImageView's picture. The text is positioned from
 * imageRect, so it scales with the displayed image, and through getCropBitmap it ends up in the
 * exported bitmap. Type 4 puts it bottom-right, and every other type centres it.
 */
package com.caltatra.ueyettehs.dhhshshs.yyetejsjs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

/**
 * 文字/水印编辑：在图片上叠加一行文字。编辑类型 1 把文字画在图片中间，4（水印）画在右下角。
 */
class CropView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : EditImageView(context, attrs) {

    private var editType = 1
    private var text = ""
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        setShadowLayer(2f, 1f, 1f, Color.argb(120, 0, 0, 0))
    }

    fun setEditType(type: Int) {
        editType = type
        invalidate()
    }

    /** 换图片时清掉叠加的文字（水印已画进新图片里） */
    override fun setImgUris(uri: String) {
        text = ""
        super.setImgUris(uri)
    }

    fun setText(content: String) {
        text = content
        invalidate()
    }

    fun clearText() {
        text = ""
        invalidate()
    }

    fun clearEdit() {
        clearText()
    }

    fun setTextColor(color: String) {
        // Color.parseColor accepts strings such as "#FF0000" or known colour names and throws
        // IllegalArgumentException for anything else.
        textPaint.color = Color.parseColor(color)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (text.isEmpty() || imageRect.isEmpty) return
        if (editType == 4) {
            // Example: for an image 1080 px wide, the size is 67.5 and the margin 33.75, so the
            // text's right end and baseline sit 33.75 px inside the bottom-right corner.
            textPaint.textSize = imageRect.width() / 16
            textPaint.textAlign = Paint.Align.RIGHT
            val margin = textPaint.textSize / 2
            canvas.drawText(text, imageRect.right - margin, imageRect.bottom - margin, textPaint)
        } else {
            textPaint.textSize = imageRect.width() / 10
            textPaint.textAlign = Paint.Align.CENTER
            // The same width gives size 108; the baseline drops by 36 so the glyphs sit roughly on
            // the image's middle.
            canvas.drawText(text, imageRect.centerX(), imageRect.centerY() + textPaint.textSize / 3, textPaint)
        }
    }

    /** 没有图片时画出整个控件 */
    override fun getCropBitmap(): Bitmap {
        return super.getCropBitmap()
            ?: Bitmap.createBitmap(maxOf(width, 1), maxOf(height, 1), Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }
    }
}
