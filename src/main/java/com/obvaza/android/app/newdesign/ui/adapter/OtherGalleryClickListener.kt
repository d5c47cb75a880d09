/*
 * Forwards a click to chatCallback.onGalleryClick with the holder's position, read at click time;
 * nothing happens when the callback is null.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.utils.AppUtils

class OtherGalleryClickListener(private val holder: NewChatAdapter.OtherGalleryViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        AppUtils.preventTwoClick(v)
        holder.adapter.chatCallback?.onGalleryClick(holder.adapterPosition)
    }

}
