/*
 * Declares a single callback that lets a RecyclerView item ask its owner to start dragging that
 * view holder.
 */
package com.obvaza.android.app.utils

import androidx.recyclerview.widget.RecyclerView

interface StartDragListener {
    fun requestDrag(viewHolder: RecyclerView.ViewHolder)
}
