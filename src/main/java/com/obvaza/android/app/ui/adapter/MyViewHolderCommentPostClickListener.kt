/*
 * Passes a click to mediaCallBack.onCommentPost with the row's adapter position.
 */
package com.obvaza.android.app.ui.adapter

import android.view.View
import com.obvaza.android.app.utils.AppUtils

/**
 * Send comment to the post
 *
 */
internal class MyViewHolderCommentPostClickListener(private val holder: SingleMediaListAdapter.MyViewHolder) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // Runs before the null check, so preventTwoClick is applied even when no callback is set.
        AppUtils.preventTwoClick(v)

        if (holder.adapter.mediaCallBack != null)
            holder.adapter.mediaCallBack!!.onCommentPost(holder.adapterPosition)
    }
}
