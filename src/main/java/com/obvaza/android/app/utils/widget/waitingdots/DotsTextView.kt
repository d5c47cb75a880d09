/*
 * A posted Runnable advances a counter through 0..3 every 400 ms and redraws the three dots,
 * hiding the rest with a transparent span so the text width stays the same. playing prevents a
 * second loop from starting. Stopping or detaching removes the pending callback.
 */
package com.obvaza.android.app.utils.widget.waitingdots

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Animated "..." text: the dots appear one by one and start again while playing.
 */
class DotsTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var shown = 0
    private var playing = false
    private val tick = object : Runnable {
        override fun run() {
            // The count goes 1, 2, 3, 0 and round again.
            shown = (shown + 1) % 4
            showDots(shown)
            if (playing) postDelayed(this, 400)
        }
    }

    fun showAndPlay() {
        if (playing) return
        playing = true
        shown = 0
        showDots(0)
        postDelayed(tick, 400)
    }

    fun hideAndStop() {
        playing = false
        removeCallbacks(tick)
        showDots(0)
    }

    private fun showDots(count: Int) {
        val dots = SpannableString("...")
        // With count 1, characters 1..3 are transparent, so one dot shows; with 3 no span is set
        // and all three show.
        if (count < 3) dots.setSpan(ForegroundColorSpan(Color.TRANSPARENT), count, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        text = dots
    }

    override fun onDetachedFromWindow() {
        playing = false
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }
}
