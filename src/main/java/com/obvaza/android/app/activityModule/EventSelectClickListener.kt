/*
 * Adds or toggles an event row in the adapter's delete selection on tap, ignored while
 * isDeleteOnGoing is set.
 */
package com.obvaza.android.app.activityModule

import android.view.View

import com.obvaza.android.app.data.responses.notification.ActivityBean

internal class EventSelectClickListener(private val holder: ActivityAdapter.EventTypeHolder, private val activityBean: ActivityBean?) : View.OnClickListener {
    override fun onClick(v: View) {
        if (!holder.adapter.isDeleteOnGoing) {
            // The bean must be non-null here.
            holder.adapter.selectionForDelete(activityBean!!)
        }
    }

}
