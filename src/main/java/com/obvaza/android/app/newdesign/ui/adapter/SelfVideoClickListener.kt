/*
 * Handles a tap on a video row like an image row: with an empty delete selection it calls
 * onChatImageClick with position and view, otherwise it passes the bound message to
 * selectionForDelete.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.utils.AppUtils

internal class SelfVideoClickListener(
    private val holder: NewChatAdapter.SelfVideoViewHolder,
    private val bean: MessageBean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        AppUtils.preventTwoClick(v!!)
        if (holder.adapter.deletedBeanArrayList.isEmpty()) {
            holder.adapter.chatCallback?.onChatImageClick(holder.adapterPosition, v)
        } else {
            if (!holder.adapter.isDeleteOnGoing) {
                holder.adapter.selectionForDelete(bean)
            }
        }
    }
}
