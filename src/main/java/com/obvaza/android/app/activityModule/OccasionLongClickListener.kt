/*
 * Starts delete selection from a long press on an occasion row, unless isDeleteOnGoing is set.
 */
package com.obvaza.android.app.activityModule

import android.view.View

import com.obvaza.android.app.data.responses.notification.ActivityBean

internal class OccasionLongClickListener(private val holder: ActivityAdapter.OccasionTypeHolder, private val activityBean: ActivityBean?) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        if (!holder.adapter.isDeleteOnGoing) {
            holder.adapter.initialSelectionForDelete(activityBean!!)

        }
        // Returning false leaves the long press unconsumed.
        return false
    }
}
