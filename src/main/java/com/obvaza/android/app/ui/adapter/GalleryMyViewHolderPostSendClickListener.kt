/*
 * Sends a post-send click on a MyViewHolder row to the adapter's galleryCallback as onPostSend.
 */
package com.obvaza.android.app.ui.adapter

import android.view.View

import com.obvaza.android.app.utils.AppUtils

internal class GalleryMyViewHolderPostSendClickListener(private val holder: GalleryListAdapter.MyViewHolder) : View.OnClickListener {

    override fun onClick(view: View) {
        holder.adapter.run {
            // When galleryCallback is null the click is ignored entirely.
            if (galleryCallback != null) {
                AppUtils.preventTwoClick(view)
                galleryCallback!!.onPostSend(holder.adapterPosition)
            }
        }
    }
}
