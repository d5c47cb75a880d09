/*
 * Opens SingleGalleryDetailActivity for a tapped gallery row, passing the gallery id, user id,
 * notification type and a caller code as extras.
 */
package com.obvaza.android.app.activityModule

import android.content.Intent
import android.view.View

import com.obvaza.android.app.data.responses.notification.ActivityBean
import com.obvaza.android.app.ui.activity.SingleGalleryDetailActivity
import com.obvaza.android.app.utils.Constant

internal class GalleryClickListener(private val holder: ActivityAdapter.GalleryTypeHolder, private val activityBean: ActivityBean) : View.OnClickListener {

    override fun onClick(v: View) {

        val intent = Intent(holder.adapter.context, SingleGalleryDetailActivity::class.java)
        // Both ids travel as Strings, so the detail screen must read them with String getters.
        intent.putExtra("GalleryId", activityBean.galleryId.toString())
        // String concatenation turns the id into text; a null userId would arrive as "null".
        intent.putExtra("UserId", "" + activityBean.userId)
        intent.putExtra("notificationType", activityBean.notificationType)
        // The "from" extra tells the detail screen which caller opened it; this list sends the
        // notification-list code.
        intent.putExtra("from", Constant.FROM_VIEW_NOTIFICATION_LIST)
        holder.adapter.context.startActivity(intent)
    }
}
