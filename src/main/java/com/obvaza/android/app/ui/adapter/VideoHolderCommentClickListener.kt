/*
 * Video-row counterpart of the comment listener: forwards a click to mediaCallBack.onComment with
 * the holder's adapter position, ignored when no callback is set.
 */
package com.obvaza.android.app.ui.adapter

import android.view.View
import com.obvaza.android.app.utils.AppUtils

class VideoHolderCommentClickListener(private val holder: SingleMediaListAdapter.VideoHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        if (holder.adapter.mediaCallBack != null) {
            AppUtils.preventTwoClick(v)
            holder.adapter.mediaCallBack!!.onComment(holder.adapterPosition)
        }
    }
}
