/*
 * Forwards a tap on a gallery row's menu to galleryCallback.onMenuClick with the row's position.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.utils.AppUtils

class MyViewHolderMenuClickListener  (private val holder: SearchGalleryModuleAdapter.MyViewHolder)  :
    View.OnClickListener {
    override fun onClick(v: View){
        // Taps are ignored while the adapter has no callback.
        if (holder.adapter.galleryCallback!= null) {
            AppUtils.preventTwoClick(v)
            holder.adapter.galleryCallback!!.onMenuClick(holder.adapterPosition)

        }

    }
}
