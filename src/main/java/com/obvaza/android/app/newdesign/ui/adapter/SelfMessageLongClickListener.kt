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
        // Returning true consumes the long press so no click follows it on the view.
        return true
    }
}
