/*
 * Sends a menu click on a MyViewHolder row to the adapter's galleryCallback as onMenuClick.
 */
package com.obvaza.android.app.ui.adapter

import android.view.View

import com.obvaza.android.app.utils.AppUtils

internal class GalleryMyViewHolderMenuClickListener(private val holder: GalleryListAdapter.MyViewHolder) : View.OnClickListener {

    override fun onClick(view: View) {
        holder.adapter.run {
            // preventTwoClick is reached only when a callback exists, so a click with no callback
            // leaves the view untouched.
            if (galleryCallback != null) {
                AppUtils.preventTwoClick(view)
                galleryCallback!!.onMenuClick(holder.adapterPosition)
            }
        }
    }
}
