package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.newdesign.model.MessageBean

internal class SelfMessageLongClickListener(
    private val holder: NewChatAdapter.SelfMessageViewHolder,
    private val bean: MessageBean
) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        // Selection is skipped entirely while a delete is in progress.
        if (!holder.adapter.isDeleteOnGoing) {
            holder.adapter.initialSelectionForDelete(bean)
        }
        // Returning false leaves the long press unconsumed for any further handling on the view.
        return false
    }
}
