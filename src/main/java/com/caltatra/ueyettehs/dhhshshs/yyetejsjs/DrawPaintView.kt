/*
 * Draws freehand strokes over EditImageView's picture. Each touch-down starts a new stroke with
 * its own Paint, built from the current width, colour and eraser flag. Moves and lifts extend that
 * stroke's path. Strokes are replayed in list order on a separate layer, so an eraser stroke
 * clears the strokes drawn before it but not the picture underneath.
 */
package com.caltatra.ueyettehs.dhhshshs.yyetejsjs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * 画笔编辑：手指在图片上画线，可设置粗细和颜色；橡皮擦只擦掉画上去的线，不擦图片。
 */
class DrawPaintView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : EditImageView(context, attrs) {

    private val strokes = mutableListOf<Pair<Path, Paint>>()
    private var strokeWidth = 15f
    private var paintColor = Color.WHITE
    private var eraser = false

    /**
     * Width and colour changes only affect strokes started later, so these setters don't need to
     * redraw.
     */
    fun setStrokeWidth(width: Int) {
        strokeWidth = width.toFloat()
    }

    fun setPaintColor(color: String) {
        paintColor = Color.parseColor(color)
    }

    fun enterEraser() {
        eraser = true
    }

    fun exitEraser() {
        eraser = false
    }

    fun clearPaint() {
        strokes.clear()
        invalidate()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    style = Paint.Style.STROKE
                    strokeCap = Paint.Cap.ROUND
                    strokeJoin = Paint.Join.ROUND
                    strokeWidth = this@DrawPaintView.strokeWidth
                    color = paintColor
                    if (eraser) xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                }
                strokes.add(Path().apply { moveTo(event.x, event.y) } to paint)
            }
            // Coordinates are in view space, not image space; a move or up with no stroke yet is
            // ignored.
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> strokes.lastOrNull()?.first?.lineTo(event.x, event.y)
        }
        invalidate()
        // Returning true claims the gesture, so the view keeps receiving its move and up events.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 线条画在单独的图层上，橡皮擦（CLEAR）只清除这一层
        val layer = canvas.saveLayer(null, null)
        strokes.forEach { canvas.drawPath(it.first, it.second) }
        canvas.restoreToCount(layer)
    }
}
