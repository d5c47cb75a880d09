package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.newdesign.model.MessageBean

class SelfGifLongClickListener(private val holder: NewChatAdapter.SelfGIFViewHolder,
                               private val bean: MessageBean
) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        // A long press starts delete selection unless a delete is already running.
        if (!holder.adapter.isDeleteOnGoing) {
            holder.adapter.initialSelectionForDelete(bean)
            // The long press is consumed so the click on release does not toggle the new selection.
            return true
        }
        // Returning false leaves the long press unconsumed.
        return false
    }

}
