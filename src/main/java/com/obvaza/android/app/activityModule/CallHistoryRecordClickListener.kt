/*
 * A tap on a call history row's record control passes the row's adapter position to the callback's
 * onViewRecord; with no callback set, nothing happens.
 */
package com.obvaza.android.app.activityModule

import android.view.View
import com.obvaza.android.app.utils.AppUtils

class CallHistoryRecordClickListener(private val holder: ActivityAdapter.ViewCallHistoryHolder): View.OnClickListener {

    override fun onClick(v: View?) {
        AppUtils.preventTwoClick(v!!)
        if (holder.adapter.activityClickCallBack != null) {
            holder.adapter.activityClickCallBack!!.onViewRecord(holder.adapterPosition)
        }
    }
}
