/*
 * Does the same mute toggle as VideoHolderMuteClickListener: it flips the frame and adapter flags,
 * shows the matching icon and calls changeIcon.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.R

class VideoHolderMuteIconClickListener  (private val holder: SearchGalleryModuleAdapter.VideoHolder)  :
    View.OnClickListener {
    override fun onClick(v: View){
        holder.frame.setMute(!holder.frame.isMute)
        holder.adapter.isMute=!holder.adapter.isMute
        // The icon follows the adapter flag, so true shows volume off and false shows volume up.
        if (holder.adapter.isMute) {
            holder.ivVolume.setImageResource(R.drawable.ic_volume_off_grey_24dp)
        } else {
            holder.ivVolume.setImageResource(R.drawable.ic_volume_up_grey_24dp)
        }
        holder.adapter.changeIcon(holder.adapterPosition)

    }
}
