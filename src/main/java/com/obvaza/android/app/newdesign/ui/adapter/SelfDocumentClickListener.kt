/*
 * Works in two modes. While deletedBeanArrayList is empty, a click goes to chatCallback.onClick
 * with the view and position. Once any message is selected, a click passes this bean to
 * selectionForDelete.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.utils.AppUtils

class SelfDocumentClickListener(private val holder: NewChatAdapter.SelfDocumentViewHolder,
                                private val bean: MessageBean
) : View.OnClickListener {
    override fun onClick(v: View) {
        AppUtils.preventTwoClick(v)
        if (holder.adapter.deletedBeanArrayList.isEmpty()) {
            holder.adapter.chatCallback?.onClick(holder.adapterPosition, v)
        } else if (!holder.adapter.isDeleteOnGoing) {
            holder.adapter.selectionForDelete(bean)
        }
    }

}
