/*
 * Sends "accept" for an event row to the adapter's callback, but only when selectedActivityList is
 * empty and a callback exists.
 */
package com.obvaza.android.app.activityModule

import android.view.View

import com.obvaza.android.app.utils.AppUtils

internal class EventAcceptClickListener(private val holder: ActivityAdapter.EventTypeHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        AppUtils.preventTwoClick(view)
        // While any rows are selected, accept taps are ignored.
        if (holder.adapter.selectedActivityList.isEmpty() && holder.adapter.activityClickCallBack != null) {
            holder.adapter.activityClickCallBack!!.onEventAcceptReject(holder.adapterPosition, "accept")
        }
    }
}
