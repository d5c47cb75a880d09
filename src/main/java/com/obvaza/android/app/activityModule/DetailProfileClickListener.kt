/*
 * Forwards a detail row's adapter position to the callback's onProfileClick. Version update
 * notifications, matched ignoring case, are excluded; every other type reaches the callback when
 * one is set.
 */
package com.obvaza.android.app.activityModule

import android.view.View
import com.obvaza.android.app.data.responses.notification.ActivityBean
import com.obvaza.android.app.utils.AppUtils

class DetailProfileClickListener(private val holder: ActivityAdapter.ViewDetailHolder,private val bean: ActivityBean): View.OnClickListener {

    override fun onClick(v: View?) {
        AppUtils.preventTwoClick(v!!)
        if(!bean.notificationType.equals("VersionUpdate", true)){
            if (holder.adapter.activityClickCallBack != null) {
                holder.adapter.activityClickCallBack!!.onProfileClick(holder.adapterPosition)
            }
        }
    }
}
