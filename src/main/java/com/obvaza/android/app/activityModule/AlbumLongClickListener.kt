/*
 * Starts the adapter's delete selection when an album row is long-pressed, unless the adapter's
 * isDeleteOnGoing flag is set.
 */
package com.obvaza.android.app.activityModule

import android.view.View

import com.obvaza.android.app.data.responses.notification.ActivityBean

internal class AlbumLongClickListener(private val holder: ActivityAdapter.AlbumTypeHolder, private val activityBean: ActivityBean?) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        if (!holder.adapter.isDeleteOnGoing) {
            holder.adapter.initialSelectionForDelete(activityBean!!)
        }
        // Returning false leaves the long press unconsumed.
        return false
    }

}
