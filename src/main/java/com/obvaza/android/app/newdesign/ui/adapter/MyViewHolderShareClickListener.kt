/*
 * Builds share text for a gallery post and passes it, with the post's first media URL, to
 * AppUtils.shareAndDownloadMedia. It uses the bean given at construction, not a lookup by
 * position, and needs no gallery callback.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.content.Context
import android.view.View
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.model.SearchGalleryListBean
import com.obvaza.android.app.utils.AppUtils

class MyViewHolderShareClickListener  (private val holder: SearchGalleryModuleAdapter.MyViewHolder,private val bean: SearchGalleryListBean)  :
    View.OnClickListener {
    override fun onClick(v: View){
        AppUtils.preventTwoClick(v)
        // For caption "Hi" and userName "u1", the text is "Caption :Hi", a blank line, "Look at
        // the shared Gallery created by u1 with PM APP!", then share_app_content.
        var caption = if (AppUtils.isStrNotNull(bean!!.caption)) {
            "Caption :" + bean!!.caption  +"\n\nLook at the shared Gallery created by "+bean!!.userName +
                    " with PM APP!" + holder.adapter.context.getString(R.string.share_app_content)
        } else {
            "Look at the shared Gallery created by " + bean!!.userName +
                    " with PM APP!" +   holder.adapter.context.getString(R.string.share_app_content)
        }

        // searchMediaList must be non-null and hold at least one item, or this throws.
        AppUtils.shareAndDownloadMedia(holder.adapter.context as Context, bean.searchMediaList!![0].mediaUrl,
            caption)

    }
}
