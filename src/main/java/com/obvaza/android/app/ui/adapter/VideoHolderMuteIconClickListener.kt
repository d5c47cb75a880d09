/*
 * Same toggle as VideoHolderMuteClickListener: flips frame and adapter mute, sets the volume icon,
 * then calls adapter.changeIcon for this position.
 */
package com.obvaza.android.app.ui.adapter

import android.view.View
import com.obvaza.android.app.R

internal class VideoHolderMuteIconClickListener(private val holder: SingleMediaListAdapter.VideoHolder) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // Each flag is negated on its own, so flags that differ before a click still differ after
        // it.
        holder.frame.isMute = !holder.frame.isMute
        holder.adapter.isMute = !holder.adapter.isMute
        if (holder.adapter.isMute) {
            holder.ivVolume.setImageResource(R.drawable.ic_volume_off_grey_24dp)
        } else {
            holder.ivVolume.setImageResource(R.drawable.ic_volume_up_grey_24dp)
        }
        holder.adapter.changeIcon(holder.adapterPosition)
    }
}
