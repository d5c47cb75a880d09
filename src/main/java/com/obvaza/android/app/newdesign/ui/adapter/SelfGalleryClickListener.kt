/*
 * Opens the gallery through chatCallback.onGalleryClick while no message is selected for deletion;
 * otherwise it passes this bean to selectionForDelete. Unlike the sibling click listeners, it does
 * not call AppUtils.preventTwoClick.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.newdesign.model.MessageBean

class SelfGalleryClickListener(private val holder: NewChatAdapter.SelfGalleryViewHolder,
                               private val bean: MessageBean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (holder.adapter.deletedBeanArrayList.isEmpty()) {
            holder.adapter.chatCallback?.onGalleryClick(holder.adapterPosition)
        } else if (!holder.adapter.isDeleteOnGoing) {
            holder.adapter.selectionForDelete(bean)
        }
    }

}
