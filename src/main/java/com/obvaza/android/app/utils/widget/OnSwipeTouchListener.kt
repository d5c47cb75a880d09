/*
 * Feeds each touch event into a GestureDetector and turns a fling into one of four callbacks that
 * subclasses override. The direction comes from whichever is larger, the horizontal or the
 * vertical travel, between the fling's first and last events.
 */
package com.obvaza.android.app.utils.widget

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/**
 * Touch listener that reports flings as swipes in one of four directions.
 */
open class OnSwipeTouchListener(context: Context) : View.OnTouchListener {
    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true for the down is needed; without it the detector never reports the fling
        // that follows.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Without a start event no direction can be worked out, so the fling is ignored.
            if (e1 == null) return false
            val dx = e2.x - e1.x
            val dy = e2.y - e1.y
            if (Math.abs(dx) > Math.abs(dy)) {
                // Both the distance and the speed must reach 100. A fast 150 px drag counts as a
                // swipe; an 80 px one does not.
                if (Math.abs(dx) < SWIPE_THRESHOLD || Math.abs(velocityX) < SWIPE_VELOCITY) return false
                if (dx > 0) onSwipeRight() else onSwipeLeft()
            } else {
                if (Math.abs(dy) < SWIPE_THRESHOLD || Math.abs(velocityY) < SWIPE_VELOCITY) return false
                if (dy > 0) onSwipeBottom() else onSwipeTop()
            }
            return true
        }
    })

    override fun onTouch(v: View, event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event)

    open fun onSwipeRight() {}

    open fun onSwipeLeft() {}

    open fun onSwipeTop() {}

    open fun onSwipeBottom() {}

    companion object {
        private const val SWIPE_THRESHOLD = 100
        private const val SWIPE_VELOCITY = 100
    }
}
