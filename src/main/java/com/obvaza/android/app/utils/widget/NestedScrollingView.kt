/*
 * Vertical scroll container that remembers where each gesture started. It declines to intercept
 * moves that are more horizontal than vertical, so horizontally scrolling children keep those
 * gestures.
 */
package com.obvaza.android.app.utils.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

/**
 * Vertical scroller for the day timeline; it lets a horizontally dragging child keep the gesture.
 */
class NestedScrollingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NestedScrollView(context, attrs) {
    private var downX = 0f
    private var downY = 0f

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
            }
            // The move is compared with the down point, not the previous move: a drag of 30 px
            // across and 10 px down is left to the child.
            MotionEvent.ACTION_MOVE -> if (Math.abs(ev.x - downX) > Math.abs(ev.y - downY)) return false
        }
        return super.onInterceptTouchEvent(ev)
    }
}
