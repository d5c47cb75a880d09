/*
 * Forwards a video row click to mediaCallBack.onCommentPost with its adapter position.
 */
package com.obvaza.android.app.ui.adapter

import android.view.View
import com.obvaza.android.app.utils.AppUtils

internal class VideoHolderCommentPostClickListener(private val holder: SingleMediaListAdapter.VideoHolder) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // Called before the null check, so it runs even when no callback is set.
        AppUtils.preventTwoClick(v)

        if (holder.adapter.mediaCallBack != null)
            holder.adapter.mediaCallBack!!.onCommentPost(holder.adapterPosition)
    }
}
