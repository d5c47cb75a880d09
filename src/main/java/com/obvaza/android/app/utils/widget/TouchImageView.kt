/*
 * The zoom is kept in a Matrix that onDraw applies to the canvas before the normal ImageView
 * drawing, so the view's own image scaling is left as it is. Touches go to the scale detector
 * first, and to the gesture detector only while no pinch is in progress. Both detectors change the
 * matrix and then call fit, which clamps the translation. scale tracks the matrix's zoom factor
 * and decides whether the parent may take the gesture.
 */
package com.obvaza.android.app.utils.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * ImageView with pinch zoom (1x to 4x), panning while zoomed and double tap to zoom in or out.
 * A single tap still reaches the click listener. A new image resets the zoom.
 */
class TouchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private val zoom = Matrix()
    private val values = FloatArray(9)
    private var scale = 1f
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The target is clamped to 1..MAX_SCALE and divided by the current scale to get the
            // step; at 4x a further spread of 1.2 gives 4/4 = 1, so nothing changes.
            val factor = Math.max(1f, Math.min(MAX_SCALE, scale * detector.scaleFactor)) / scale
            scale *= factor
            zoom.postScale(factor, factor, detector.focusX, detector.focusY)
            fit()
            return true
        }
    })
    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            zoom.postTranslate(-distanceX, -distanceY)
            fit()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (scale > 1f) {
                resetZoom()
            } else {
                scale = 2.5f
                // setScale replaces the whole matrix, so a double tap from 1x lands at exactly
                // 2.5x around the tapped point.
                zoom.setScale(scale, scale, e.x, e.y)
                fit()
            }
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = performClick()
    })

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        // scale is still 0 while the ImageView constructor sets its first drawable
        if (scale != 0f) resetZoom()
    }

    private fun resetZoom() {
        scale = 1f
        zoom.reset()
        invalidate()
    }

    /** Keeps the zoomed content covering the view. */
    private fun fit() {
        zoom.getValues(values)
        // The translation must lie between width·(1−scale) and 0. At scale 2 on a 400-pixel view,
        // x is clamped to −400..0, so no edge of the content moves inside the view border.
        values[Matrix.MTRANS_X] = Math.max(width - width * scale, Math.min(0f, values[Matrix.MTRANS_X]))
        values[Matrix.MTRANS_Y] = Math.max(height - height * scale, Math.min(0f, values[Matrix.MTRANS_Y]))
        zoom.setValues(values)
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        if (!scaleDetector.isInProgress) gestures.onTouchEvent(event)
        // Keeps the parent from taking the gesture while the view is zoomed in or while more than
        // one finger is down.
        if (scale > 1f || event.pointerCount > 1) parent?.requestDisallowInterceptTouchEvent(true)
        return true
    }

    override fun canScrollHorizontally(direction: Int): Boolean {
        zoom.getValues(values)
        val x = values[Matrix.MTRANS_X]
        // Reports scrolling as possible only toward an edge not yet reached, so the parent can
        // take over once the content is panned to its limit.
        return scale > 1f && if (direction < 0) x < 0f else x > width - width * scale
    }

    override fun canScrollVertically(direction: Int): Boolean {
        zoom.getValues(values)
        val y = values[Matrix.MTRANS_Y]
        return scale > 1f && if (direction < 0) y < 0f else y > height - height * scale
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.concat(zoom)
        super.onDraw(canvas)
        canvas.restore()
    }

    companion object {
        private const val MAX_SCALE = 4f
    }
}
