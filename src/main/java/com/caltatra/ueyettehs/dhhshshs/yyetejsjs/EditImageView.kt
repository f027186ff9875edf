/*
 * Decodes one picture, fits it centred in the view and draws it; subclasses paint their edits on
 * top. imageRect is recomputed whenever the picture or the view size changes, and it stays empty
 * until both exist. getCropBitmap renders the whole view shifted so that only that rectangle lands
 * in the output.
 */
package com.caltatra.ueyettehs.dhhshshs.yyetejsjs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.RectF
import android.net.Uri
import android.util.AttributeSet
import android.view.View

/**
 * 编辑页的图片画板：按比例居中显示一张图片，子类在图片上绘制各自的编辑内容。
 */
abstract class EditImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    protected var image: Bitmap? = null

    /** 图片在控件中的显示区域 */
    protected val imageRect = RectF()

    /**
     * 加载图片，可以是文件路径，也可以是 content:// 或 file:// 地址。
     */
    open fun setImgUris(uri: String) {
        image = if (uri.startsWith("content:") || uri.startsWith("file:")) {
            // A null stream or an undecodable file leaves image null, which empties imageRect.
            context.contentResolver.openInputStream(Uri.parse(uri))?.use { BitmapFactory.decodeStream(it) }
        } else {
            BitmapFactory.decodeFile(uri)
        }
        updateImageRect()
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateImageRect()
    }

    private fun updateImageRect() {
        val bitmap = image
        if (bitmap == null || width == 0 || height == 0) {
            imageRect.setEmpty()
            return
        }
        // Example: a 1080x1920 view and a 2000x1000 picture give scale min(0.54, 1.92) = 0.54, so
        // the rect is 1080x540 and runs from (0, 690) to (1080, 1230).
        val scale = minOf(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        val w = bitmap.width * scale
        val h = bitmap.height * scale
        imageRect.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        image?.let { canvas.drawBitmap(it, null, imageRect, null) }
    }

    /**
     * 把控件当前显示的图片区域（含编辑内容）画成一张新位图；没有图片时返回 null。
     */
    open fun getCropBitmap(): Bitmap? {
        if (imageRect.width() < 1 || imageRect.height() < 1) return null
        // The sizes are truncated, so a rect 539.7 px wide gives a bitmap 539 px wide.
        val bitmap = Bitmap.createBitmap(imageRect.width().toInt(), imageRect.height().toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.translate(-imageRect.left, -imageRect.top)
        // draw also runs the subclass onDraw, so the edits are part of the result.
        draw(canvas)
        return bitmap
    }
}
