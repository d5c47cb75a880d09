/*
 * Provides orientation constants, a dip-to-pixel helper and a decoration that spaces home list
 * items: side padding for horizontal lists and a bottom gap for vertical ones.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

const val RECYCLER_VIEW_HORIZONTAL = 0
const val RECYCLER_VIEW_VERTICAL = 1

/**
 * Rounds to the nearest pixel and uses the system metrics for a null context. For example, 8 dip
 * at density 2.625 gives 21.
 */
fun convertDip2Pixels(context: Context?, dip: Int): Int =
    Math.round(dip * (context?.resources ?: Resources.getSystem()).displayMetrics.density)

/**
 * Home list spacing: HORIZONTAL puts padding left and right of each item, VERTICAL puts margin
 * below each item.
 */
class HomeSpacesItemDecoration(private val orientation: Int, private val margin: Int, private val padding: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Any orientation other than 0 is treated as vertical. margin and padding are applied as
        // pixel values, as passed.
        if (orientation == RECYCLER_VIEW_HORIZONTAL) {
            outRect.left = padding
            outRect.right = padding
        } else {
            outRect.bottom = margin
        }
    }
}
