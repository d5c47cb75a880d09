/*
 * Passes a tap to the adapter's galleryCallback as onComment with the holder's current adapter
 * position, calling preventTwoClick first; the tap is ignored if no callback is set.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.utils.AppUtils

internal class VideoCommentClickListener(private val holder: SearchGalleryModuleAdapter.VideoHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        if (holder.adapter.galleryCallback != null) {
            AppUtils.preventTwoClick(view)
            this.holder.adapter.galleryCallback!!.onComment(holder.adapterPosition)
        }
    }
}
