/*
 * Draws a progress ring: a faint full track, a rounded arc sweeping clockwise from the top and,
 * optionally, the value as centred text. Setters write straight into the shared Paint objects or
 * fields and call invalidate, so onDraw rebuilds the geometry from the current size and padding
 * every time.
 */
package com.obvaza.android.app.customclass

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Ring that fills clockwise from the top with the download progress (0..100).
 */
class CircularProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var progress = 0
    private var showText = true
    private val oval = RectF()
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = 0x33000000 }
    private val arc = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND; color = Color.WHITE }
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER; color = Color.WHITE }

    init {
        // Default stroke is 4dp in pixels, e.g. 4 x density 2.75 rounds to 11 px.
        setProgressWidth(Math.round(4 * resources.displayMetrics.density))
    }

    fun setProgress(value: Int) {
        progress = value.coerceIn(0, 100)
        invalidate()
    }

    fun setProgressColor(color: Int) {
        arc.color = color
        text.color = color
        invalidate()
    }

    fun setProgressWidth(width: Int) {
        track.strokeWidth = width.toFloat()
        arc.strokeWidth = width.toFloat()
        invalidate()
    }

    fun showProgressText(show: Boolean) {
        showText = show
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = arc.strokeWidth / 2
        // Insetting by half the stroke keeps the whole stroke inside the padded area, because a
        // stroke is centred on its path.
        oval.set(paddingLeft + half, paddingTop + half, width - paddingRight - half, height - paddingBottom - half)
        canvas.drawArc(oval, 0f, 360f, false, track)
        // -90 degrees is the top and each percent is 3.6 degrees, so 25 sweeps 90 degrees to the
        // right-hand side.
        canvas.drawArc(oval, -90f, progress * 3.6f, false, arc)
        if (showText) {
            text.textSize = oval.height() / 4
            canvas.drawText("$progress%", oval.centerX(), oval.centerY() - (text.ascent() + text.descent()) / 2, text)
        }
    }
}
