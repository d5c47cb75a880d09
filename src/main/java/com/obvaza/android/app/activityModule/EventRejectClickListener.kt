/*
 * Sends "reject" for an event row to the adapter's callback, only when selectedActivityList is
 * empty and a callback exists.
 */
package com.obvaza.android.app.activityModule

import android.view.View

import com.obvaza.android.app.utils.AppUtils

internal class EventRejectClickListener(private val holder: ActivityAdapter.EventTypeHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        AppUtils.preventTwoClick(view)
        // While any rows are selected, reject taps are ignored.
        if (holder.adapter.selectedActivityList.isEmpty() && holder.adapter.activityClickCallBack != null) {
            holder.adapter.activityClickCallBack!!.onEventAcceptReject(holder.adapterPosition, "reject")
        }
    }
}
