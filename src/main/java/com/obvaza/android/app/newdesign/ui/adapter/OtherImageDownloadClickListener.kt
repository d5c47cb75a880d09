/*
 * Starts a download through chatCallback.onMediaDownload, passing the holder's progress view and
 * download button. The downloading flag is captured when the listener is built, so a listener
 * built with true never forwards a click.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.utils.AppUtils

class OtherImageDownloadClickListener(private val holder: NewChatAdapter.OtherImageViewHolder, private val downloading: Boolean) : View.OnClickListener {
    override fun onClick(v: View) {
        AppUtils.preventTwoClick(v)
        if(!downloading) {
            holder.adapter.chatCallback?.onMediaDownload(holder.adapterPosition, holder.circularProgress, holder.downloadBtn)
        }
    }

}
