package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.newdesign.model.MessageBean

internal class SelfShopLongClickListener(
    private val holder: NewChatAdapter.SelfShopViewHolder,
    private val bean: MessageBean
) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        // No new delete selection begins while a delete is already in progress.
        if (!holder.adapter.isDeleteOnGoing) {
            holder.adapter.initialSelectionForDelete(bean)
            // Consuming the long press keeps the release click from toggling the new selection.
            return true
        }
        // Returning false leaves the long press unconsumed for the view's own handling.
        return false
    }
}
