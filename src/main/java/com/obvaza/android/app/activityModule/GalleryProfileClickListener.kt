/*
 * Forwards a tap on a gallery row's profile area to activityClickCallBack, identified by the
 * holder's adapter position.
 */
package com.obvaza.android.app.activityModule

import android.view.View

import com.obvaza.android.app.utils.AppUtils

internal class GalleryProfileClickListener(private val holder: ActivityAdapter.GalleryTypeHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        AppUtils.preventTwoClick(v)
        // With no callback set, the tap does nothing.
        if (holder.adapter.activityClickCallBack != null) {
            holder.adapter.activityClickCallBack!!.onProfileClick(holder.adapterPosition)
        }
    }

}
