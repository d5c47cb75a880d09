/*
 * Sends a click on a MyViewHolder row's comment text to galleryCallback, using the same onComment
 * as the comment control.
 */
package com.obvaza.android.app.ui.adapter

import android.view.View

import com.obvaza.android.app.utils.AppUtils

internal class GalleryMyViewHolderCommentTextClickListener(private val holder: GalleryListAdapter.MyViewHolder) : View.OnClickListener {

    override fun onClick(view: View) {
        holder.adapter.run {
            // A null callback drops the click without calling preventTwoClick.
            if (galleryCallback != null) {
                AppUtils.preventTwoClick(view)
                galleryCallback!!.onComment(holder.adapterPosition)
            }
        }
    }
}
