/*
 * Forwards a tap on a video row to galleryCallback.onCommentPost with its current position.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.utils.AppUtils

class VideoHolderCommentPostClickListener  (private val holder: SearchGalleryModuleAdapter.VideoHolder)  :
    View.OnClickListener {
    override fun onClick(v: View){
        AppUtils.preventTwoClick(v)
        // Here preventTwoClick runs before the null check, so it applies even when no callback is
        // set.
        if (holder.adapter.galleryCallback!= null) {

            holder.adapter.galleryCallback!!.onCommentPost(holder.adapterPosition)

        }

    }
}
