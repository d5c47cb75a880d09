package com.obvaza.android.app.ui

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * Custom viewPager class to disable the swipe.
 */
class NonSwipeableViewPager : ViewPager {
    /**
     * A null context throws right away through the non-null assertion.
     */
    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(
        context!!, attrs
    )

    /**
     * Consuming no touch events means swipes never reach the pager's drag handling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Never allow swiping to switch between pages
        return false
    }

    /**
     * Reporting no horizontal scroll keeps parent views from treating the pager as scrollable.
     */
    override fun canScrollHorizontally(direction: Int): Boolean {
        // Never allow swiping to switch between pages
        return false
    }
}
