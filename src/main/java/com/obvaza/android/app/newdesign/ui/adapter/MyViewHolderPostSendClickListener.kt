/*
 * Forwards a tap on a gallery row to galleryCallback.onPostSend with the row's current position.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.utils.AppUtils

class MyViewHolderPostSendClickListener  (private val holder: SearchGalleryModuleAdapter.MyViewHolder)  :
    View.OnClickListener {
    override fun onClick(v: View){
        // Without a callback nothing runs, including the preventTwoClick call.
        if (holder.adapter.galleryCallback!= null) {
            AppUtils.preventTwoClick(v)
            holder.adapter.galleryCallback!!.onPostSend(holder.adapterPosition)

        }

    }
}
