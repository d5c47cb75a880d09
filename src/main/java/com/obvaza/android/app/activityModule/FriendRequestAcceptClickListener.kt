/*
 * Sends "accept" for a friend-request row through onFriendRequestAccept, only when
 * selectedActivityList is empty and a callback exists.
 */
package com.obvaza.android.app.activityModule

import android.view.View

import com.obvaza.android.app.utils.AppUtils

internal class FriendRequestAcceptClickListener(private val holder: ActivityAdapter.FriendRequestTypeHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        AppUtils.preventTwoClick(view)
        if (holder.adapter.selectedActivityList.isEmpty() && holder.adapter.activityClickCallBack != null) {
            // The second argument carries the choice; the reject listener calls this same method
            // with "reject".
            holder.adapter.activityClickCallBack!!.onFriendRequestAccept(holder.adapterPosition, "accept")
        }
    }

}
