/*
 * Handles a tap on an image row: with an empty delete selection it reports the holder's position
 * and view to onChatImageClick, otherwise it passes the bound message to selectionForDelete.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.utils.AppUtils

internal class SelfImageClickListener(
    private val holder: NewChatAdapter.SelfImageViewHolder,
    private val bean: MessageBean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        AppUtils.preventTwoClick(v!!)
        if (holder.adapter.deletedBeanArrayList.isEmpty()) {
            // The ?. call skips the tap when chatCallback is null.
            holder.adapter.chatCallback?.onChatImageClick(holder.adapterPosition, v)
        } else {
            if (!holder.adapter.isDeleteOnGoing) {
                holder.adapter.selectionForDelete(bean)
            }
        }
    }
}
