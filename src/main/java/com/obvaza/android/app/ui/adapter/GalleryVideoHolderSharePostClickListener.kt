/*
 * Builds share text from the bean given at construction, its caption and user name, and passes it
 * with the first media URL to AppUtils.shareAndDownloadMedia.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.view.View

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.GalleryDetailBean
import com.obvaza.android.app.utils.AppUtils

internal class GalleryVideoHolderSharePostClickListener(private val holder: GalleryListAdapter.VideoHolder, private val bean: GalleryDetailBean) : View.OnClickListener {

    override fun onClick(view: View) {
        AppUtils.preventTwoClick(view)
        // For caption "Hi" and user "u1", trimMargin drops the spaces and bar after the break,
        // giving "Caption :Hi Look at the shared Gallery  created by \nu1 with PM APP!" and then
        // share_app_content.
        val shareText = if (AppUtils.isStrNotNull(bean.caption)) {
            ("Caption :" + bean.caption + " Look at the shared Gallery  created by \n                    |" + bean.userName + " with PM APP!" + holder.adapter.context.getString(R.string.share_app_content)).trimMargin()
        } else {
            "Look at the shared Gallery  created by " + bean.userName + " with PM APP!" + holder.adapter.context.getString(R.string.share_app_content)
        }
        // mediaList must be non-null and non-empty, as only item 0 is shared.
        AppUtils.shareAndDownloadMedia(holder.adapter.context as Context, bean.mediaList!![0].mediaUrl, shareText)
    }
}
