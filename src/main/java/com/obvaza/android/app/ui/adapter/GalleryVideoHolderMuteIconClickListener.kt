/*
 * Toggles mute from a VideoHolder row's icon, flipping the frame's flag and the adapter's flag,
 * then redrawing the volume icons.
 */
package com.obvaza.android.app.ui.adapter

import android.view.View

import com.obvaza.android.app.R

internal class GalleryVideoHolderMuteIconClickListener(private val holder: GalleryListAdapter.VideoHolder) : View.OnClickListener {

    override fun onClick(view: View) {
        holder.frame.isMute = !holder.frame.isMute
        holder.adapter.run {
            // isMute here is the adapter's flag, and it is the one the icon choice reads after the
            // flip.
            isMute = !isMute
            if (isMute) {
                holder.ivVolume.setImageResource(R.drawable.ic_volume_off_grey_24dp)
            } else {
                holder.ivVolume.setImageResource(R.drawable.ic_volume_up_grey_24dp)
            }
            // changeIcon gets the row's position only after this row's own icon is already set.
            changeIcon(holder.adapterPosition)
        }
    }
}
