/*
 * Unless the height is EXACTLY specified, each attached page is measured with unlimited height
 * before the normal measure. The largest measured height plus vertical padding then becomes an
 * exact height spec. Only attached pages count, not every page the adapter can supply.
 */
package com.obvaza.android.app.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager that, unless given an exact height, is as tall as its tallest page.
 */
class WrapContentHeightViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY) {
            var height = 0
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                height = Math.max(height, child.measuredHeight)
            }
            // Example: pages of 200 and 350 px with 8 px padding top and bottom give an exact 366
            // px. With no children, or when every child measures 0, the original spec is used
            // unchanged.
            if (height > 0) heightSpec = View.MeasureSpec.makeMeasureSpec(height + paddingTop + paddingBottom, View.MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
