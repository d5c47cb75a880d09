/*
 * Forwards a click to chatCallback.shop with the holder's position, read at click time; nothing
 * runs when the callback is null.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.utils.AppUtils

class OtherShopClickListener(private val holder: NewChatAdapter.OtherShopViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        AppUtils.preventTwoClick(v)
        holder.adapter.chatCallback?.shop(holder.adapterPosition)
    }

}
