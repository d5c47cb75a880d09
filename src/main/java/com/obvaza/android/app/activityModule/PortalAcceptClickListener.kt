/*
 * Handles the accept button on a portal row, doing nothing while any row is selected for deletion.
 * A portal that is not live, has portalKey -1, is saved and comes from a missed session opens the
 * portal list in missed-portal mode. Every other portal is accepted through the callback with the
 * row's adapter position.
 */
package com.obvaza.android.app.activityModule

import android.content.Intent
import android.view.View
import com.obvaza.android.app.data.responses.notification.ActivityBean
import com.obvaza.android.app.newdesign.ui.activity.PortalListActivity
import com.obvaza.android.app.utils.AppUtils

class PortalAcceptClickListener(private val holder: ActivityAdapter.PortalTypeHolder,private val bean: ActivityBean): View.OnClickListener {

    override fun onClick(v: View?) {
        AppUtils.preventTwoClick(v!!)
        // Ignoring taps while rows are selected keeps an accept from firing while the user is
        // picking rows to delete.
        if(holder.adapter.selectedActivityList.isEmpty()){
            // A saved portal from a missed session opens the missed portal list instead of accepting
            if (bean.isPortalLive==0 && bean.portalKey==-1 && bean.isPortalSave == true&& bean.isMissedSession==true) {
                val intent = Intent(holder.adapter.context, PortalListActivity::class.java)
                intent.putExtra("from", "activity")
                intent.putExtra("From View", "missedPortal")
                holder.adapter.context.startActivity(intent)
            }else{
                if(holder.adapter.activityClickCallBack!=null) {
                    // "accept" is the action string; the reject listener sends "reject" through
                    // the same callback.
                    holder.adapter.activityClickCallBack!!.onPortalAcceptReject(holder.adapterPosition, "accept")
                }
            }
        }
    }
}
