package com.obvaza.android.app.activityModule

import android.content.Intent
import android.view.View

import com.obvaza.android.app.data.responses.notification.ActivityBean
import com.obvaza.android.app.ui.activity.SingleGalleryDetailActivity

internal class GalleryClickListener(private val holder: ActivityAdapter.GalleryTypeHolder, private val activityBean: ActivityBean) : View.OnClickListener {

    override fun onClick(v: View) {

        val intent = Intent(holder.adapter.context, SingleGalleryDetailActivity::class.java)
        intent.putExtra("GalleryId", activityBean.galleryId.toString())
        // User id goes out as a string; concatenating with "" turns a null id into "null" rather
        // than failing.
        intent.putExtra("UserId", "" + activityBean.userId)
        intent.putExtra("notificationType", activityBean.notificationType)
        // The "from" extra tells the detail screen which caller opened it; 12 is this list's code.
        intent.putExtra("from", 12)
        holder.adapter.context.startActivity(intent)
    }
}
