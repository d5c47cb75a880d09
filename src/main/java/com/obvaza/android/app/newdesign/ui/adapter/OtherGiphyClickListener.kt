/*
 * Passes the clicked view and the holder's position to chatCallback.onClick. The position is read
 * at click time, and a null callback means no action.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.utils.AppUtils

class OtherGiphyClickListener(private val holder: NewChatAdapter.OtherGiphyViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        AppUtils.preventTwoClick(v)
        holder.adapter.chatCallback?.onClick(holder.adapterPosition, v)
    }
}
