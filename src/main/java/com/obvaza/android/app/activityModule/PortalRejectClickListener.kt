/*
 * The reject button on a portal row sends the row's adapter position and the action "reject" to
 * the callback. Taps are ignored while any row is selected for deletion.
 */
package com.obvaza.android.app.activityModule

import android.view.View
import com.obvaza.android.app.utils.AppUtils

class PortalRejectClickListener(private val holder: ActivityAdapter.PortalTypeHolder): View.OnClickListener {

    override fun onClick(v: View?) {
        AppUtils.preventTwoClick(v!!)
        if(holder.adapter.selectedActivityList.isEmpty()){
            if (holder.adapter.activityClickCallBack != null) {
                holder.adapter.activityClickCallBack!!.onPortalAcceptReject(holder.adapterPosition,"reject")

            }

        }
    }
}
