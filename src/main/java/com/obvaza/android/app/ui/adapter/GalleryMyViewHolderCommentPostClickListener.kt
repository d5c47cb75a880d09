/*
 * Sends a comment-post click on a MyViewHolder row to the adapter's galleryCallback as
 * onCommentPost.
 */
package com.obvaza.android.app.ui.adapter

import android.view.View

import com.obvaza.android.app.utils.AppUtils

internal class GalleryMyViewHolderCommentPostClickListener(private val holder: GalleryListAdapter.MyViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        // Runs ahead of the callback check, so it runs even when no callback is set.
        AppUtils.preventTwoClick(view)
        holder.adapter.run {
            if (galleryCallback != null) {
                galleryCallback!!.onCommentPost(holder.adapterPosition)
            }
        }
    }
}
