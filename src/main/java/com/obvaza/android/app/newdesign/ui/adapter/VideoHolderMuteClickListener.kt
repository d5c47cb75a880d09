/*
 * Toggles sound on a video row by flipping the frame's mute state and the adapter's isMute flag,
 * then sets the icon and calls changeIcon.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.view.View
import com.obvaza.android.app.R

class VideoHolderMuteClickListener  (private val holder: SearchGalleryModuleAdapter.VideoHolder)  :
    View.OnClickListener {
    override fun onClick(v: View){
        holder.frame.setMute(!holder.frame.isMute)
        // Each flag is inverted separately, so they agree only if they agreed before.
        holder.adapter.isMute=!holder.adapter.isMute
        if (holder.adapter.isMute) {
            holder.ivVolume.setImageResource(R.drawable.ic_volume_off_grey_24dp)
        } else {
            holder.ivVolume.setImageResource(R.drawable.ic_volume_up_grey_24dp)
        }
        holder.adapter.changeIcon(holder.adapterPosition)

    }
}
