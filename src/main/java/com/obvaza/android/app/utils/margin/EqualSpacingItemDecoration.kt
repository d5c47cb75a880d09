/*
 * Gives RecyclerView items equal gaps. Each item gets the spacing on its leading edges, and only
 * items at the far end also get it on the trailing edge, so gaps between neighbours are not
 * doubled. displayMode picks the rule; any value other than 0, 1 or 2 sets no offsets.
 */
package com.obvaza.android.app.utils.margin

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * The same spacing around and between items. displayMode: 0 horizontal list, 1 vertical list,
 * 2 grid (GridLayoutManager or StaggeredGridLayoutManager).
 */
class EqualSpacingItemDecoration(private val spacing: Int, private val displayMode: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val itemCount = state.itemCount
        // A view with no adapter position (-1) gets no offsets.
        if (position < 0) return
        when (displayMode) {
            HORIZONTAL -> {
                outRect.left = spacing
                // Only the last item closes the row with a right gap.
                outRect.right = if (position == itemCount - 1) spacing else 0
                outRect.top = spacing
                outRect.bottom = spacing
            }
            VERTICAL -> {
                outRect.left = spacing
                outRect.right = spacing
                outRect.top = spacing
                outRect.bottom = if (position == itemCount - 1) spacing else 0
            }
            GRID -> {
                val manager = parent.layoutManager
                // Any other layout manager is treated as a single column.
                val cols = (manager as? GridLayoutManager)?.spanCount ?: (manager as? StaggeredGridLayoutManager)?.spanCount ?: 1
                // In staggered grids items do not fill columns in position order, so the span
                // index gives the column. Otherwise the column is position modulo cols; for
                // example, position 7 with 3 columns is column 1.
                val column = (view.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.spanIndex ?: position % cols
                outRect.left = spacing
                outRect.right = if (column == cols - 1) spacing else 0
                outRect.top = spacing
                // Items in the last cols positions get a bottom gap. For example, with 9 items and
                // 3 columns, positions 6 to 8 get it.
                outRect.bottom = if (position >= itemCount - cols) spacing else 0
            }
        }
    }

    companion object {
        private const val HORIZONTAL = 0
        private const val VERTICAL = 1
        private const val GRID = 2
    }
}
