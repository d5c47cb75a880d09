/*
 * Connects ItemTouchHelper to PortalVideoListAdapter rows. It allows vertical drags only, with
 * swipes and long-press starts turned off. Each drag step sends the from/to positions to the
 * contract. The start and end of a drag go to onRowSelected and onRowClear, but only for
 * PortalVideoListAdapter.MyViewHolder.
 */
package com.obvaza.android.app.utils

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.ui.adapter.PortalVideoListAdapter

/** Drag-to-reorder; drags start from StartDragListener.requestDrag, not from a long press. */
class ItemMoveCallback(private val contract: ItemTouchHelperContract) : ItemTouchHelper.Callback() {
    interface ItemTouchHelperContract {
        fun onRowMoved(fromPosition: Int, toPosition: Int)
        fun onRowSelected(myViewHolder: PortalVideoListAdapter.MyViewHolder?)
        fun onRowClear(myViewHolder: PortalVideoListAdapter.MyViewHolder?)
    }

    override fun isLongPressDragEnabled() = false

    override fun isItemViewSwipeEnabled() = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Returning true tells ItemTouchHelper that the swap has happened, so onRowMoved needs to
        // move the item in its list, for example from 2 to 3, and notify the adapter in the same
        // call.
        contract.onRowMoved(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    /**
     * Never reached, because swiping is disabled.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // When a drag ends, this is called with the idle state and a null holder, so only the
        // start of a drag reaches onRowSelected.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder is PortalVideoListAdapter.MyViewHolder) {
            contract.onRowSelected(viewHolder)
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // clearView runs once per drop, after super has reset the view, which makes it the place
        // where the contract learns that the drag has finished.
        if (viewHolder is PortalVideoListAdapter.MyViewHolder) contract.onRowClear(viewHolder)
    }
}
