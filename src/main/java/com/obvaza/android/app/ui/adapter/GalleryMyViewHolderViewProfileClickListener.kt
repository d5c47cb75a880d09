/*
 * Sends a profile click on a MyViewHolder row to the adapter's galleryCallback as onViewProfile.
 */
package com.obvaza.android.app.ui.adapter

import android.view.View

import com.obvaza.android.app.utils.AppUtils

internal class GalleryMyViewHolderViewProfileClickListener(private val holder: GalleryListAdapter.MyViewHolder) : View.OnClickListener {

    override fun onClick(view: View) {
        holder.adapter.run {
            // Without a callback the click does nothing, and preventTwoClick is skipped.
            if (galleryCallback != null) {
                AppUtils.preventTwoClick(view)
                galleryCallback!!.onViewProfile(holder.adapterPosition)
            }
        }
    }
}
