package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.newdesign.model.MessageBean

internal class SelfVideoLongClickListener(
    private val holder: NewChatAdapter.SelfVideoViewHolder,
    private val bean: MessageBean
) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        // No new delete selection begins while a delete is already in progress.
        if (!holder.adapter.isDeleteOnGoing) {
            holder.adapter.initialSelectionForDelete(bean)
            // Returning true consumes the long press so no click follows it.
            return true
        }
        // Returning false leaves the long press unconsumed for the view's own handling.
        return false
    }
}
