/*
 * Sends the same onComment request as MyViewHolderCommentClickListener, with the holder's current
 * position.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.utils.AppUtils

class MyViewHolderCommentIconClickListener  (private val holder: SearchGalleryModuleAdapter.MyViewHolder)  :
    View.OnClickListener {
    override fun onClick(v: View){
        // With no callback set, the tap is ignored and preventTwoClick is not called either.
        if (holder.adapter.galleryCallback!= null) {
            AppUtils.preventTwoClick(v)
            holder.adapter.galleryCallback!!.onComment(holder.adapterPosition)

        }

    }
}
