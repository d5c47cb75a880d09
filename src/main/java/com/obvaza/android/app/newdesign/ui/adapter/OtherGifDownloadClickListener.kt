/*
 * Starts a download through chatCallback.onMediaDownload, handing over the holder's progress view
 * and download button. The downloading flag is fixed at construction, so a listener built with
 * true ignores every click.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.utils.AppUtils

class OtherGifDownloadClickListener(private val holder: NewChatAdapter.OtherGIFViewHolder, private val downloading: Boolean) : View.OnClickListener {
    override fun onClick(v: View) {
        AppUtils.preventTwoClick(v)
        if(!downloading) {
            holder.adapter.chatCallback?.onMediaDownload(holder.adapterPosition, holder.circularProgress, holder.downloadBtn)
        }
    }

}
