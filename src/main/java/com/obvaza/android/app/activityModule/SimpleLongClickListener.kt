/*
 * Long-pressing a simple row starts delete selection with its bean unless a delete is already
 * running; returning false leaves the press unconsumed.
 */
package com.obvaza.android.app.activityModule

import android.view.View
import com.obvaza.android.app.data.responses.notification.ActivityBean

class SimpleLongClickListener(private val holder: ActivityAdapter.SimpleTypeHolder,private val activityBean: ActivityBean): View.OnLongClickListener {

    override fun onLongClick(p0: View?): Boolean {
        if(!holder.adapter.isDeleteOnGoing)
            holder.adapter.initialSelectionForDelete(activityBean)
        return false
    }
}
