/*
 * Builds share text for a video post and passes it, with the first media URL, to
 * AppUtils.shareAndDownloadMedia. It uses the bean from construction and works without a gallery
 * callback.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.content.Context
import android.view.View
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.model.SearchGalleryListBean
import com.obvaza.android.app.utils.AppUtils

class VideoHolderShareClickListener  (private val holder: SearchGalleryModuleAdapter.VideoHolder,private val bean: SearchGalleryListBean)  :
    View.OnClickListener {
    override fun onClick(v: View){
        AppUtils.preventTwoClick(v)
        // For caption "Hi" and userName "u1", the text is "Caption :Hi Look at the shared Gallery
        // created by u1 with PM APP!" followed by share_app_content, with a single space instead
        // of blank lines.
        var caption = if (AppUtils.isStrNotNull(bean!!.caption)) {
            "Caption :" + bean!!.caption  +
                    " Look at the shared Gallery created by "+bean!!.userName +
                    " with PM APP!" + holder.adapter.context.getString(R.string.share_app_content)
        } else {
            "Look at the shared Gallery created by " + bean!!.userName +
                    " with PM APP!" +   holder.adapter.context.getString(R.string.share_app_content)
        }

        // searchMediaList must be non-null and non-empty, or this line throws.
        AppUtils.shareAndDownloadMedia(holder.adapter.context as Context, bean.searchMediaList!![0].mediaUrl,
            caption)

    }
}
