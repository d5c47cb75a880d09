/*
 * Builds share text from the bean given at construction, its caption and user name, and passes it
 * with the bean's first media URL to AppUtils.shareAndDownloadMedia.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.view.View

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.GalleryDetailBean
import com.obvaza.android.app.utils.AppUtils

internal class GalleryMyViewHolderSharePostClickListener(private val holder: GalleryListAdapter.MyViewHolder, private val bean: GalleryDetailBean) : View.OnClickListener {

    override fun onClick(view: View) {
        AppUtils.preventTwoClick(view)
        // With a caption, trimMargin strips the spaces and bar after the line break: caption
        // "Sunset" and user "u1" give "Caption :Sunset Look at the shared Gallery  created by \nu1
        // with PM APP!" followed by share_app_content.
        val shareText = if (AppUtils.isStrNotNull(bean.caption)) {
            ("Caption :" + bean.caption + " Look at the shared Gallery  created by \n                    |" + bean.userName + " with PM APP!" + holder.adapter.context.getString(R.string.share_app_content)).trimMargin()
        } else {
            "Look at the shared Gallery  created by " + bean.userName + " with PM APP!" + holder.adapter.context.getString(R.string.share_app_content)
        }
        // mediaList must be non-null and non-empty, since only item 0 is shared.
        AppUtils.shareAndDownloadMedia(holder.adapter.context as Context, bean.mediaList!![0].mediaUrl, shareText)
    }
}
