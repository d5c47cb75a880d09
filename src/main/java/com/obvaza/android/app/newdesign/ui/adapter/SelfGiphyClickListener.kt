/*
 * Handles a tap on a Giphy row: with an empty delete selection the tap goes to the chat callback
 * with the holder's position and view, otherwise the bound message is passed to
 * selectionForDelete.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.utils.AppUtils

internal class SelfGiphyClickListener(
    private val holder: NewChatAdapter.SelfGiphyViewHolder,
    private val bean: MessageBean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // v!! throws if the click arrives with a null view.
        AppUtils.preventTwoClick(v!!)
        if (holder.adapter.deletedBeanArrayList.isEmpty()) {
            if (holder.adapter.chatCallback != null) {
                holder.adapter.chatCallback!!.onClick(holder.adapterPosition, v)
            }
        } else {
            // Taps during a delete are dropped.
            if (!holder.adapter.isDeleteOnGoing) {
                holder.adapter.selectionForDelete(bean)
            }
        }
    }
}
