/*
 * Forwards a tap on a friend-request row's profile area to activityClickCallBack, identified by
 * the holder's adapter position.
 */
package com.obvaza.android.app.activityModule

import android.view.View

import com.obvaza.android.app.utils.AppUtils

internal class FriendRequestProfileClickListener(private val holder: ActivityAdapter.FriendRequestTypeHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        AppUtils.preventTwoClick(view)
        // With no callback set, the tap does nothing.
        if (holder.adapter.activityClickCallBack != null) {
            holder.adapter.activityClickCallBack!!.onProfileClick(holder.adapterPosition)
        }
    }
}
