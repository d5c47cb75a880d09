/*
 * Passes a click on a gallery list row to galleryCallback.onLikeUnlikeClick with the row's
 * position.
 */
package com.obvaza.android.app.ui.adapter

import android.view.View

import com.obvaza.android.app.utils.AppUtils

class LikeUnlikeClickListener(
    private val adapter: GalleryListAdapter,
    private val holder: GalleryListAdapter.VideoHolder
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (adapter.galleryCallback != null) {
            AppUtils.preventTwoClick(view)
            // The position is read when clicked, so it reflects moves since bind.
            adapter.galleryCallback!!.onLikeUnlikeClick(holder.adapterPosition)
        }
    }
}
