/*
 * Handles a tap on a shop row: with an empty delete selection it calls the chat callback's shop
 * with the holder's position, otherwise it passes the bound message to selectionForDelete.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.utils.AppUtils

internal class SelfShopClickListener(
    private val holder: NewChatAdapter.SelfShopViewHolder,
    private val bean: MessageBean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        AppUtils.preventTwoClick(v!!)
        if (holder.adapter.deletedBeanArrayList.isEmpty()) {
            holder.adapter.chatCallback?.shop(holder.adapterPosition)
        } else {
            // Taps are dropped while a delete runs.
            if (!holder.adapter.isDeleteOnGoing) {
                holder.adapter.selectionForDelete(bean)
            }
        }
    }
}
