/*
 * A tap on a simple row passes its bean to the adapter's selectionForDelete, except while a delete
 * is still in progress.
 */
package com.obvaza.android.app.activityModule

import android.view.View
import com.obvaza.android.app.data.responses.notification.ActivityBean

class SimpleSelectClickListener(private val holder: ActivityAdapter.SimpleTypeHolder,private val activityBean: ActivityBean): View.OnClickListener {

    override fun onClick(p0: View?) {
        if(!holder.adapter.isDeleteOnGoing)
            holder.adapter.selectionForDelete(activityBean)
    }

}
