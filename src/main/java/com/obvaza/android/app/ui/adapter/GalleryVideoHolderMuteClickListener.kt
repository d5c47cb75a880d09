/*
 * Toggles a VideoHolder row's mute state in its frame and in the adapter, then updates the volume
 * icons.
 */
package com.obvaza.android.app.ui.adapter

import android.view.View

import com.obvaza.android.app.R

internal class GalleryVideoHolderMuteClickListener(private val holder: GalleryListAdapter.VideoHolder) : View.OnClickListener {

    override fun onClick(view: View) {

        // The two flags are flipped separately, so they stay equal only if they were equal before
        // the click.
        holder.frame.isMute = !holder.frame.isMute
        holder.adapter.run {
            isMute = !isMute
            // For example, an adapter flag of false becomes true here, so the volume-off icon is
            // shown.
            if (isMute) {
                holder.ivVolume.setImageResource(R.drawable.ic_volume_off_grey_24dp)
            } else {
                holder.ivVolume.setImageResource(R.drawable.ic_volume_up_grey_24dp)
            }
            changeIcon(holder.adapterPosition)
        }
    }
}
