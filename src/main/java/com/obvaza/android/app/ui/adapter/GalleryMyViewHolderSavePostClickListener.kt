/*
 * Sends a save-post click on a MyViewHolder row to the adapter's galleryCallback as onSavePost.
 */
package com.obvaza.android.app.ui.adapter

import android.view.View

import com.obvaza.android.app.utils.AppUtils

internal class GalleryMyViewHolderSavePostClickListener(private val holder: GalleryListAdapter.MyViewHolder) : View.OnClickListener {

    override fun onClick(view: View) {
        holder.adapter.run {
            // preventTwoClick runs only after a callback is known to exist.
            if (galleryCallback != null) {
                AppUtils.preventTwoClick(view)
                galleryCallback!!.onSavePost(holder.adapterPosition)
            }
        }
    }
}
