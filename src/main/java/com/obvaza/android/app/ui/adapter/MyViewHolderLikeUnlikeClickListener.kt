/*
 * Forwards a click to mediaCallBack.onLikeUnlikeClick with the row's adapter position; the
 * listener changes no like state itself and ignores clicks with no callback.
 */
package com.obvaza.android.app.ui.adapter

import android.view.View
import com.obvaza.android.app.utils.AppUtils

internal class MyViewHolderLikeUnlikeClickListener(
    private val holder: SingleMediaListAdapter.MyViewHolder,
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        if (holder.adapter.mediaCallBack != null) {
            AppUtils.preventTwoClick(v)
            holder.adapter.mediaCallBack!!.onLikeUnlikeClick(holder.adapterPosition)
        }
    }

}
