/*
 * Sends a write-comment click on a MyViewHolder row to galleryCallback as onWriteComment, a
 * separate call from onComment.
 */
package com.obvaza.android.app.ui.adapter

import android.view.View

import com.obvaza.android.app.utils.AppUtils

internal class GalleryMyViewHolderWriteCommentClickListener(private val holder: GalleryListAdapter.MyViewHolder) : View.OnClickListener {

    override fun onClick(view: View) {
        holder.adapter.run {
            if (galleryCallback != null) {
                AppUtils.preventTwoClick(view)
                // The row's position is read when clicked, not stored when the listener is built.
                galleryCallback!!.onWriteComment(holder.adapterPosition)
            }
        }
    }
}
