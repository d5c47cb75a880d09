/*
 * Sends "reject" for a friend-request row to the adapter's callback, only when
 * selectedActivityList is empty and a callback exists.
 */
package com.obvaza.android.app.activityModule

import android.view.View

import com.obvaza.android.app.utils.AppUtils

internal class FriendRequestRejectClickListener(private val holder: ActivityAdapter.FriendRequestTypeHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        AppUtils.preventTwoClick(view)
        if (holder.adapter.selectedActivityList.isEmpty() && holder.adapter.activityClickCallBack != null) {
            // Reject goes through onFriendRequestAccept too; the "reject" string tells the
            // callback which answer.
            holder.adapter.activityClickCallBack!!.onFriendRequestAccept(holder.adapterPosition, "reject")
        }
    }

}
