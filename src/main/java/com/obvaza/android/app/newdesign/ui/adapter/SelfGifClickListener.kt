/*
 * While deletedBeanArrayList is empty, a click opens the GIF through chatCallback.onChatImageClick
 * with the holder's chatImage. Once any message is selected, a click passes this bean to
 * selectionForDelete instead.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.utils.AppUtils

class SelfGifClickListener(private val holder: NewChatAdapter.SelfGIFViewHolder,
                           private val bean: MessageBean
) : View.OnClickListener {
    override fun onClick(v: View) {
        AppUtils.preventTwoClick(v)
        if (holder.adapter.deletedBeanArrayList.isEmpty()) {
            holder.adapter.chatCallback?.onChatImageClick(holder.adapterPosition, holder.chatImage)
        } else if (!holder.adapter.isDeleteOnGoing) {
            holder.adapter.selectionForDelete(bean)
        }
    }

}
