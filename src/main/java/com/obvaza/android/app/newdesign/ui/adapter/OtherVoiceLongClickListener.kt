/*
 * Reports a long press to chatCallback.onLongClick with the holder's position and always returns
 * true, which consumes the event even when no callback is set.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View

class OtherVoiceLongClickListener(private val holder: NewChatAdapter.OtherVoiceViewHolder) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        holder.adapter.chatCallback?.onLongClick(holder.adapterPosition)
        return true
    }

}
