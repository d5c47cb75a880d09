/*
 * Opens AlbumMediaDetailActivity for the tapped album row.
 */
package com.obvaza.android.app.activityModule

import android.content.Intent
import android.view.View

import com.obvaza.android.app.data.responses.notification.ActivityBean
import com.obvaza.android.app.ui.activity.AlbumMediaDetailActivity

internal class AlbumMediaClickListener(private val holder: ActivityAdapter.AlbumTypeHolder, private val activityBean: ActivityBean) : View.OnClickListener {
    override fun onClick(v: View) {
        val intent = Intent(holder.adapter.context, AlbumMediaDetailActivity::class.java)
        // The media id is passed as a String under the "MediaId" key, so the detail screen must
        // read it back as a String.
        intent.putExtra("MediaId", activityBean.albumMediaId.toString())
        holder.adapter.context.startActivity(intent)
    }

}
