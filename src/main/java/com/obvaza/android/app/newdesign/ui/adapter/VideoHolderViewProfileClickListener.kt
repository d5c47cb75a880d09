/*
 * Forwards a tap on a video row to galleryCallback.onViewProfile with its current position.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.utils.AppUtils

class VideoHolderViewProfileClickListener  (private val holder: SearchGalleryModuleAdapter.VideoHolder)  :
    View.OnClickListener {
    override fun onClick(v: View){
        // Without a callback the tap is ignored entirely.
        if (holder.adapter.galleryCallback!= null) {
            AppUtils.preventTwoClick(v)
            holder.adapter.galleryCallback!!.onViewProfile(holder.adapterPosition)

        }

    }
}
