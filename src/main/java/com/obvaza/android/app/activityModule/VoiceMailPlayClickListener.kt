package com.obvaza.android.app.activityModule

import android.view.View

import com.obvaza.android.app.data.responses.notification.ActivityBean

internal class VoiceMailPlayClickListener(private val holder: ActivityAdapter.ViewVoiceMailHolder, private val bean: ActivityBean) : View.OnClickListener {

    override fun onClick(view: View) {
        // When a delete is ongoing, a tap toggles selection instead of playing; only with a
        // selection empty before and after the tap does it fall through to playback.
        val wasSelectionEmpty = holder.adapter.selectedActivityList.isEmpty()
        if (!holder.adapter.isDeleteOnGoing) {
            holder.adapter.selectionForDelete(bean)
        }
        if (wasSelectionEmpty && holder.adapter.selectedActivityList.isEmpty()) {

            // Media type 1 plays as voicemail; null or any other value is treated as video mail.
            if (bean.voiceMailMediaType == null || bean.voiceMailMediaType != 1) {
                if (holder.adapter.activityClickCallBack != null) {
                    holder.adapter.activityClickCallBack?.onVideoMailPlay(holder.adapterPosition)
                }
            } else {
                if (holder.adapter.activityClickCallBack != null) {
                    holder.adapter.activityClickCallBack?.onVoiceMailPlay(holder.adapterPosition)
                }
            }
        }
    }
}
