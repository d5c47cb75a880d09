/*
 * Forwards a tap on an event row's profile area to activityClickCallBack, identified by the
 * holder's adapter position.
 */
package com.obvaza.android.app.activityModule

import android.view.View

import com.obvaza.android.app.utils.AppUtils

internal class EventProfileClickListener(private val holder: ActivityAdapter.EventTypeHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        AppUtils.preventTwoClick(view)
        // With no callback set, the tap does nothing.
        if (holder.adapter.activityClickCallBack != null) {
            holder.adapter.activityClickCallBack!!.onProfileClick(holder.adapterPosition)
        }
    }
}
