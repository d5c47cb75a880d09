/*
 * A tap on a portal row's profile area forwards its adapter position to the callback's
 * onProfileClick, if a callback is set.
 */
package com.obvaza.android.app.activityModule

import android.view.View
import com.obvaza.android.app.utils.AppUtils

class PortalProfileClickListener(private val holder: ActivityAdapter.PortalTypeHolder): View.OnClickListener {

    override fun onClick(v: View?) {
        AppUtils.preventTwoClick(v!!)
        if (holder.adapter.activityClickCallBack != null) {
            holder.adapter.activityClickCallBack!!.onProfileClick(holder.adapterPosition)
        }
    }
}
