/*
 * Letter avatar as a Drawable: each draw fills the current bounds with the shape paint, then
 * writes the text in white on top. The Builder only chooses between the oval and the rectangle.
 * setAlpha and setColorFilter change both paints, so the shape and the text fade and tint
 * together.
 */
package com.obvaza.android.app.utils.widget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable

/**
 * Letter avatar: the text centred in white on a filled circle or rectangle of the given colour.
 */
class TextDrawable private constructor(private val text: String, color: Int, private val round: Boolean) : Drawable() {
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.WHITE
        textAlign = Paint.Align.CENTER
        typeface = Typeface.DEFAULT_BOLD
    }
    private val rect = RectF()

    override fun draw(canvas: Canvas) {
        rect.set(bounds)
        if (round) canvas.drawOval(rect, fill) else canvas.drawRect(rect, fill)
        // The text size follows the shorter side, so bounds of 96×64 give 32-pixel text.
        textPaint.textSize = Math.min(rect.width(), rect.height()) / 2
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the glyphs sit centred on the vertical middle.
        canvas.drawText(text, rect.centerX(), rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        fill.alpha = alpha
        textPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        fill.colorFilter = colorFilter
        textPaint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    class Builder {
        fun buildRound(text: String, color: Int) = TextDrawable(text, color, true)
        fun buildRect(text: String, color: Int) = TextDrawable(text, color, false)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
