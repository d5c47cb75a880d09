/*
 * Sends a comment click on a MyViewHolder row to the adapter's galleryCallback as onComment with
 * the row's position.
 */
package com.obvaza.android.app.ui.adapter

import android.view.View

import com.obvaza.android.app.utils.AppUtils

internal class GalleryMyViewHolderCommentClickListener(private val holder: GalleryListAdapter.MyViewHolder) : View.OnClickListener {

    override fun onClick(view: View) {
        holder.adapter.run {
            // With no callback set, nothing runs, not even preventTwoClick.
            if (galleryCallback != null) {
                AppUtils.preventTwoClick(view)
                galleryCallback!!.onComment(holder.adapterPosition)
            }
        }
    }
}
