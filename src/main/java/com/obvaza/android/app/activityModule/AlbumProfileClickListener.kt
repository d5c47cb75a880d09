/*
 * Forwards a tap on an album row's profile area to the adapter's activityClickCallBack, identified
 * by the holder's adapter position.
 */
package com.obvaza.android.app.activityModule

import android.view.View

import com.obvaza.android.app.utils.AppUtils

internal class AlbumProfileClickListener(private val holder: ActivityAdapter.AlbumTypeHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        AppUtils.preventTwoClick(v)
        // With no callback set, the tap does nothing.
        if (holder.adapter.activityClickCallBack != null) {
            holder.adapter.activityClickCallBack!!.onProfileClick(holder.adapterPosition)
        }
    }

}
