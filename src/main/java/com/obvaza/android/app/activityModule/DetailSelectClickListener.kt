/*
 * A tap on a detail row passes its bean to the adapter's selectionForDelete, except while a delete
 * is in progress.
 */
package com.obvaza.android.app.activityModule

import android.view.View
import com.obvaza.android.app.data.responses.notification.ActivityBean

class DetailSelectClickListener(private val holder: ActivityAdapter.ViewDetailHolder,private val bean: ActivityBean): View.OnClickListener {

    override fun onClick(v: View?) {
        if(!holder.adapter.isDeleteOnGoing)
            holder.adapter.selectionForDelete(bean)
    }
}
