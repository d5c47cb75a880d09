/*
 * Adds or toggles a friend-request row in the adapter's delete selection on tap, ignored while
 * isDeleteOnGoing is set.
 */
package com.obvaza.android.app.activityModule

import android.view.View

import com.obvaza.android.app.data.responses.notification.ActivityBean

internal class FriendRequestSelectClickListener(private val holder: ActivityAdapter.FriendRequestTypeHolder, private val activityBean: ActivityBean?) : View.OnClickListener {
    override fun onClick(v: View) {
        if (!holder.adapter.isDeleteOnGoing) {
            // The bean must be non-null here.
            holder.adapter.selectionForDelete(activityBean!!)
        }
    }

}
