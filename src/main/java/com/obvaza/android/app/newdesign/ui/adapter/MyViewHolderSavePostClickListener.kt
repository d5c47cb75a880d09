/*
 * Forwards a save tap on a gallery row to galleryCallback.onSavePost with the row's position.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.utils.AppUtils

class MyViewHolderSavePostClickListener  (private val holder: SearchGalleryModuleAdapter.MyViewHolder)  :
    View.OnClickListener {
    override fun onClick(v: View){
        // The callback check guards the !! on the next line.
        if (holder.adapter.galleryCallback!= null) {
            AppUtils.preventTwoClick(v)
            holder.adapter.galleryCallback!!.onSavePost(holder.adapterPosition)

        }

    }
}
