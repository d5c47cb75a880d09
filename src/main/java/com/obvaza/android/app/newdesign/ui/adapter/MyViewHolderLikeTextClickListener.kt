/*
 * Forwards a tap on a gallery row to galleryCallback.onLikeTextClick with the row's position.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.utils.AppUtils

class MyViewHolderLikeTextClickListener  (private val holder: SearchGalleryModuleAdapter.MyViewHolder)  :
    View.OnClickListener {
    override fun onClick(v: View){
        // preventTwoClick and the callback run only once a callback has been attached to the
        // adapter.
        if (holder.adapter.galleryCallback!= null) {
            AppUtils.preventTwoClick(v)
            holder.adapter.galleryCallback!!.onLikeTextClick(holder.adapterPosition)

        }

    }
}
