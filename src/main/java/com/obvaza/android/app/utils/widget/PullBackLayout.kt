/*
 * A ViewDragHelper moves the child only vertically and never above its starting top, and reports
 * start, progress, cancel and completion to the single Callback. Touch events go to the helper,
 * and IllegalArgumentExceptions from it are swallowed. On release the child either fires
 * onPullComplete and stays where it is, or animates back to the top, with computeScroll driving
 * that animation.
 */
package com.obvaza.android.app.utils.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

/**
 * Layout whose content can be dragged down; released far or fast enough it reports a completed
 * pull (the screen closes), else it springs back.
 */
class PullBackLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface Callback {
        fun onPullStart()
        fun onPull(progress: Float)
        fun onPullCancel()
        fun onPullComplete()
    }

    private var callback: Callback? = null
    /**
     * A release faster than 1000 dp per second completes the pull, whatever the distance.
     */
    private val minFling = 1000 * resources.displayMetrics.density
    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1f / 8f, object : ViewDragHelper.Callback() {
        // The child is captured only when its content is already scrolled to the top, so inner
        // scrolling content scrolls first.
        override fun tryCaptureView(child: View, pointerId: Int): Boolean = !child.canScrollVertically(-1)

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int = 0

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int = Math.max(0, top)

        override fun getViewVerticalDragRange(child: View): Int = height

        override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
            callback?.onPullStart()
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            // Progress is the drag distance over the layout height, capped at 1. The height is
            // taken as at least 1 to avoid dividing by zero.
            callback?.onPull(Math.min(1f, top.toFloat() / Math.max(1, height)))
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            // The pull completes past a quarter of the height; on an 800 px layout that is a drop
            // of 201 px or more.
            if (releasedChild.top > height / 4 || yvel > minFling) {
                callback?.onPullComplete()
            } else {
                callback?.onPullCancel()
                // settleCapturedViewAt starts the return animation, and invalidate leads to
                // computeScroll, which advances it.
                dragHelper.settleCapturedViewAt(0, 0)
                invalidate()
            }
        }
    })

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            dragHelper.shouldInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        try {
            dragHelper.processTouchEvent(event)
        } catch (e: IllegalArgumentException) {
        }
        // Always consumes the event so the helper keeps receiving the rest of the gesture.
        return true
    }

    override fun computeScroll() {
        // Keeps requesting frames until the settle animation finishes.
        if (dragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this)
    }
}
