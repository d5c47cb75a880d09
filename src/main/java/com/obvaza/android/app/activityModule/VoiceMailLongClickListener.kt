/*
 * Starts delete selection on a long press of a voice-mail row unless a delete is ongoing; returns
 * false either way, so the press is not consumed.
 */
package com.obvaza.android.app.activityModule

import android.view.View

import com.obvaza.android.app.data.responses.notification.ActivityBean

internal class VoiceMailLongClickListener(private val holder: ActivityAdapter.ViewVoiceMailHolder, private val bean: ActivityBean) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        return if (holder.adapter.isDeleteOnGoing) {
            false
        } else {
            holder.adapter.initialSelectionForDelete(bean)
            false
        }
    }
}
