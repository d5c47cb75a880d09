/*
 * Sends a comment-post click on a VideoHolder row to the adapter's galleryCallback as
 * onCommentPost.
 */
package com.obvaza.android.app.ui.adapter

import android.view.View

import com.obvaza.android.app.utils.AppUtils

internal class GalleryVideoHolderCommentPostClickListener(private val holder: GalleryListAdapter.VideoHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        // Called before the callback check, so it runs even with no callback set.
        AppUtils.preventTwoClick(view)
        holder.adapter.run {
            if (galleryCallback != null) {
                galleryCallback!!.onCommentPost(holder.adapterPosition)
            }
        }
    }
}
