/*
 * Handles a tap on a voice row: with an empty delete selection it calls the chat callback's
 * onClick with the holder's position and view, otherwise it passes the bound message to
 * selectionForDelete.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.utils.AppUtils

internal class SelfVoiceClickListener(
    private val holder: NewChatAdapter.SelfVoiceViewHolder,
    private val bean: MessageBean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        AppUtils.preventTwoClick(v!!)
        if (holder.adapter.deletedBeanArrayList.isEmpty()) {
            holder.adapter.chatCallback?.onClick(holder.adapterPosition, v)
        } else {
            if (!holder.adapter.isDeleteOnGoing) {
                holder.adapter.selectionForDelete(bean)
            }
        }
    }
}
