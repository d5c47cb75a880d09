/*
 * A tap on a simple row's profile area forwards its adapter position to the callback's
 * onProfileClick, if a callback is set.
 */
package com.obvaza.android.app.activityModule

import android.view.View
import com.obvaza.android.app.utils.AppUtils

class SimpleProfileClickListener(private val holder: ActivityAdapter.SimpleTypeHolder): View.OnClickListener {

    override fun onClick(v: View?) {
        AppUtils.preventTwoClick(v!!)
        if (holder.adapter.activityClickCallBack != null) {
            holder.adapter.activityClickCallBack!!.onProfileClick(holder.adapterPosition)
        }
    }
}
