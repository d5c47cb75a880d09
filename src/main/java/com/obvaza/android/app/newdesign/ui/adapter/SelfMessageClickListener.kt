/*
 * Each tap passes the bound message to selectionForDelete unless a delete is in progress; it never
 * calls the chat callback, even when the selection is empty.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.newdesign.model.MessageBean

internal class SelfMessageClickListener(
    private val holder: NewChatAdapter.SelfMessageViewHolder,
    private val bean: MessageBean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (!holder.adapter.isDeleteOnGoing) {
            holder.adapter.selectionForDelete(bean)
        }
    }
}
