package com.obvaza.android.app.video_call.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Shifts every item but the first by the given (negative) offset, so a row of avatars overlaps.
 */
class OverlapItemDecorator(private val horizontalOverlap: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only position 0 keeps zero offsets. A view whose adapter position is NO_POSITION (-1)
        // also gets none.
        if (parent.getChildAdapterPosition(view) > 0) outRect.set(horizontalOverlap, 0, 0, 0)
    }
}
