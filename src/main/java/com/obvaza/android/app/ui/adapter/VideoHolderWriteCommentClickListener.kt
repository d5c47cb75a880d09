/*
 * Handles a click when the holder's adapter has a media callback: it calls
 * AppUtils.preventTwoClick, then onWriteComment with the holder's current position.
 */
package com.obvaza.android.app.ui.adapter

import android.view.View
import com.obvaza.android.app.utils.AppUtils

class VideoHolderWriteCommentClickListener (private val holder: SingleMediaListAdapter.VideoHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        if (holder.adapter.mediaCallBack != null) {
            AppUtils.preventTwoClick(view)
            holder.adapter.mediaCallBack!!.onWriteComment(holder.adapterPosition)
        }
    }

}
