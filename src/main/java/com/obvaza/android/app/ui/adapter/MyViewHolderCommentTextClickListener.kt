/*
 * Sends mediaCallBack.onComment with the row's adapter position, the same call
 * MyViewHolderCommentClickListener makes; clicks are ignored while no callback is set.
 */
package com.obvaza.android.app.ui.adapter

import android.view.View
import com.obvaza.android.app.utils.AppUtils

internal class MyViewHolderCommentTextClickListener(private val holder: SingleMediaListAdapter.MyViewHolder) :
    View.OnClickListener {
    override fun onClick(v: View) {
        if (holder.adapter.mediaCallBack != null) {
            AppUtils.preventTwoClick(v)
            holder.adapter.mediaCallBack!!.onComment(holder.adapterPosition)
        }
    }
}
