/*
 * ViewPager with a flag that, when off, makes it ignore touches and report that it cannot scroll
 * horizontally. Users then cannot swipe between pages, while pages can still be changed from code.
 */
package com.obvaza.android.app.utils.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager whose swiping between pages can be switched off; pages still change in code.
 */
class NonSwipeViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    private var pagingEnabled = true

    fun setPagingEnabled(enabled: Boolean) {
        pagingEnabled = enabled
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = pagingEnabled && super.onInterceptTouchEvent(ev)

    override fun onTouchEvent(ev: MotionEvent): Boolean = pagingEnabled && super.onTouchEvent(ev)

    /**
     * Reporting no horizontal scroll also lets parents or nested views take horizontal drags while
     * paging is off.
     */
    override fun canScrollHorizontally(direction: Int): Boolean = pagingEnabled && super.canScrollHorizontally(direction)
}
