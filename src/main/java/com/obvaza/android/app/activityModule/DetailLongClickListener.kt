/*
 * Long-pressing a detail row starts delete selection with its bean unless a delete is running;
 * returning false leaves the press unconsumed.
 */
package com.obvaza.android.app.activityModule

import android.view.View
import com.obvaza.android.app.data.responses.notification.ActivityBean

class DetailLongClickListener(private val holder: ActivityAdapter.ViewDetailHolder,private val bean: ActivityBean): View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        if(!holder.adapter.isDeleteOnGoing)
            holder.adapter.initialSelectionForDelete(bean)
        return false
    }
}
