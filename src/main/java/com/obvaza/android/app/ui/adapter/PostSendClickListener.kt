/*
 * Passes a click on a gallery list row to galleryCallback.onPostSend with the row's position.
 */
package com.obvaza.android.app.ui.adapter

import android.view.View

import com.obvaza.android.app.utils.AppUtils

class PostSendClickListener(
    private val adapter: GalleryListAdapter,
    private val holder: GalleryListAdapter.VideoHolder
) : View.OnClickListener {
    override fun onClick(view: View) {
        // When no callback is set, the click is ignored.
        if (adapter.galleryCallback != null) {
            AppUtils.preventTwoClick(view)
            adapter.galleryCallback!!.onPostSend(holder.adapterPosition)
        }
    }
}
