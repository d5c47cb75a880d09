/*
 * Forwards a click to chatCallback.onChatImageClick with the holder's chatImage view, but only
 * when a callback is set and the captured bean's chatMessage is marked downloaded.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.utils.AppUtils

class OtherImageClickListener(private val holder: NewChatAdapter.OtherImageViewHolder, private val bean: MessageBean) : View.OnClickListener {
    override fun onClick(v: View?) {
        AppUtils.preventTwoClick(v!!)
        if (holder.adapter.chatCallback != null && bean.chatMessage!!.isDownloaded) {
            holder.adapter.chatCallback?.onChatImageClick(holder.adapterPosition, holder.chatImage)
        }
    }

}
