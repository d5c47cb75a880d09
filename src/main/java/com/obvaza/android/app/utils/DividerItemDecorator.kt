/*
 * Works in two passes. getItemOffsets reserves space below each row except the last adapter item,
 * and onDraw paints the divider into that gap below the attached children.
 */
package com.obvaza.android.app.utils

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the given drawable as a divider under every row but the last.
 */
class DividerItemDecorator(private val divider: Drawable) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val last = parent.getChildAdapterPosition(view) == (parent.adapter?.itemCount ?: 0) - 1
        // At least 1 px is reserved even when the drawable reports an intrinsic height of 0 or -1,
        // so the gap always matches the height used in onDraw.
        outRect.set(0, 0, 0, if (last) 0 else divider.intrinsicHeight.coerceAtLeast(1))
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        // The loop covers attached children, not adapter items, and skips the last attached child,
        // which is the list's last row only when the end of the list is on screen.
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            divider.setBounds(left, top, right, top + divider.intrinsicHeight.coerceAtLeast(1))
            divider.draw(c)
        }
    }
}
