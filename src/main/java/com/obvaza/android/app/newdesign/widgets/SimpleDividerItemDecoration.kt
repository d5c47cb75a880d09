/*
 * Reserves a gap under each item in getItemOffsets, then paints a line into that gap in
 * onDrawOver. Each line starts at the child's bottom plus its bottom margin and translationY, so
 * it moves with rows that are animating.
 */
package com.obvaza.android.app.newdesign.widgets

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Thin light-grey line under every row but the last, inset by the list's padding.
 */
class SimpleDividerItemDecoration(context: Context?) : RecyclerView.ItemDecoration() {
    /**
     * The line is half a dp but never under 1 px: density 3 gives 1.5 px, and density 1 gives 1
     * px.
     */
    private val height = Math.max(1f, (context?.resources ?: Resources.getSystem()).displayMetrics.density / 2)
    private val paint = Paint().apply { color = 0xFFE0E0E0.toInt() }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Rounded up so the reserved gap covers a fractional line: 1.5 becomes 2.
        outRect.set(0, 0, 0, Math.ceil(height.toDouble()).toInt())
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft.toFloat()
        val right = (parent.width - parent.paddingRight).toFloat()
        // Stops one short of childCount, so the last attached child gets no line. That child is
        // the last one on screen, not necessarily the last item.
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin + child.translationY
            c.drawRect(left, top, right, top + height, paint)
        }
    }
}
