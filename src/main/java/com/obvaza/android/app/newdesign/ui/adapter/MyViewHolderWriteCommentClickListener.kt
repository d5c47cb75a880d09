/*
 * Forwards a tap on a gallery row to galleryCallback.onWriteComment with the row's position.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.utils.AppUtils

class MyViewHolderWriteCommentClickListener (private val holder: SearchGalleryModuleAdapter.MyViewHolder)  :
    View.OnClickListener {
    override fun onClick(v: View){
        // Both preventTwoClick and the callback are skipped while no callback is set.
        if (holder.adapter.galleryCallback!= null) {
            AppUtils.preventTwoClick(v)
            holder.adapter.galleryCallback!!.onWriteComment(holder.adapterPosition)

        }

    }
}
