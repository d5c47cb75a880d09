package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.newdesign.model.MessageBean

internal class SelfVoiceLongClickListener(
    private val holder: NewChatAdapter.SelfVoiceViewHolder,
    private val bean: MessageBean
) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        // No new delete selection begins while a delete is already in progress.
        if (!holder.adapter.isDeleteOnGoing) {
            holder.adapter.initialSelectionForDelete(bean)
            // Returning true consumes the long press so no click follows on release.
            return true
        }
        // Returning false leaves the long press unconsumed for the view's own handling.
        return false
    }
}
