/*
 * Forwards a click on a video row to chatCallback.onChatImageClick with the holder's chatImage
 * view, but only when a callback is set and the captured bean's chatMessage is downloaded.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.utils.AppUtils

class OtherVideoClickListener(private val holder: NewChatAdapter.OtherVideoViewHolder, private val bean: MessageBean) : View.OnClickListener {
    override fun onClick(v: View?) {
        AppUtils.preventTwoClick(v!!)
        if (holder.adapter.chatCallback != null && bean.chatMessage!!.isDownloaded) {
            holder.adapter.chatCallback?.onChatImageClick(holder.adapterPosition, holder.chatImage)
        }
    }

}
