/*
 * Sends a menu click on a VideoHolder row to the adapter's galleryCallback as onMenuClick.
 */
package com.obvaza.android.app.ui.adapter

import android.view.View

import com.obvaza.android.app.utils.AppUtils

internal class GalleryVideoHolderMenuClickListener(private val holder: GalleryListAdapter.VideoHolder) : View.OnClickListener {

    override fun onClick(view: View) {
        holder.adapter.run {
            // preventTwoClick is reached only when a callback exists.
            if (galleryCallback != null) {
                AppUtils.preventTwoClick(view)
                galleryCallback!!.onMenuClick(holder.adapterPosition)
            }
        }
    }

}
