/*
 * Forwards a tap on a voice-mail row's profile to the adapter's activity callback with the
 * holder's adapter position, after AppUtils.preventTwoClick runs on the view.
 */
package com.obvaza.android.app.activityModule

import android.view.View

import com.obvaza.android.app.utils.AppUtils

internal class VoiceMailProfileClickListener(private val holder: ActivityAdapter.ViewVoiceMailHolder) : View.OnClickListener {

    override fun onClick(view: View) {
        AppUtils.preventTwoClick(view)
        if (holder.adapter.activityClickCallBack != null) {
            holder.adapter.activityClickCallBack?.onProfileClick(holder.adapterPosition)
        }
    }
}
