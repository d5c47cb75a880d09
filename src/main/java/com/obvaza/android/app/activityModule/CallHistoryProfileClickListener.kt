/*
 * Opens a profile from a call history row by passing the row's adapter position to the adapter
 * callback's onProfileClick, but only for audio and video calls.
 */
package com.obvaza.android.app.activityModule

import android.view.View
import com.obvaza.android.app.data.responses.notification.ActivityBean
import com.obvaza.android.app.utils.AppUtils

class CallHistoryProfileClickListener(private val holder: ActivityAdapter.ViewCallHistoryHolder,private val bean: ActivityBean): View.OnClickListener {

    override fun onClick(v: View?) {
        AppUtils.preventTwoClick(v!!)
        // Call types are matched ignoring case; any other type does nothing, as does a missing
        // callback.
        if (bean.callType.equals("AudioCall", true) || bean.callType.equals("VideoCall", true)){
            if (holder.adapter.activityClickCallBack != null) {
                holder.adapter.activityClickCallBack!!.onProfileClick(holder.adapterPosition)
            }
        }
    }
}
