package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.newdesign.model.MessageBean

internal class SelfGiphyLongClickListener(
    private val holder: NewChatAdapter.SelfGiphyViewHolder,
    private val bean: MessageBean
) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        // No new delete selection begins while a delete is already in progress.
        if (!holder.adapter.isDeleteOnGoing) {
            holder.adapter.initialSelectionForDelete(bean)
            // The long press is consumed so the click on release does not toggle the new selection.
            return true
        }
        // Returning false leaves the long press unconsumed, so the view's own long-click handling
        // still runs while a delete is in progress.
        return false
    }
}
