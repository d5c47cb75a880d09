/*
 * Sends a save-post click on a VideoHolder row to the adapter's galleryCallback as onSavePost.
 */
package com.obvaza.android.app.ui.adapter

import android.view.View

import com.obvaza.android.app.utils.AppUtils

internal class GalleryVideoHolderSavePostClickListener(private val holder: GalleryListAdapter.VideoHolder) : View.OnClickListener {

    override fun onClick(view: View) {
        holder.adapter.run {
            // With no callback set, nothing runs, not even preventTwoClick.
            if (galleryCallback != null) {
                AppUtils.preventTwoClick(view)
                galleryCallback!!.onSavePost(holder.adapterPosition)
            }
        }
    }
}
