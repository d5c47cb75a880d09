/*
 * Builds a share message for the post's gallery and passes it with the post's mediaUrl to
 * AppUtils.shareAndDownloadMedia; the caption is included only when isStrNotNull accepts it.
 */
package com.obvaza.android.app.ui.adapter

import android.view.View
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.PublicPostBean
import com.obvaza.android.app.utils.AppUtils
import kotlin.text.trimMargin

internal class MyViewHolderSharePostClickListener(
    private val holder: SingleMediaListAdapter.MyViewHolder,
    private val bean: PublicPostBean,
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        AppUtils.preventTwoClick(v)
        val galleryBean = bean.gallery_List
        var headingText: String

        if (AppUtils.isStrNotNull(galleryBean?.caption)) {
            headingText = "Caption :${galleryBean?.caption}" +
                    " Look at the shared Gallery  created by \n" +
                    "                    |${galleryBean?.userName}" +
                    " with PM APP!" + holder.adapter.context.getString(R.string.share_app_content)

            // trimMargin drops the blanks and '|' before the user name: caption "Sunset" and user
            // "Ana" give "Caption :Sunset Look at the shared Gallery  created by \nAna with PM
            // APP!" plus share_app_content.
            headingText = headingText.trimMargin()

        } else {
            // A null gallery or userName is written into the text as "null".
            headingText = "Look at the shared Gallery  created by ${galleryBean?.userName}" +
                    " with PM APP!" + holder.adapter.context.getString(R.string.share_app_content)
        }


        AppUtils.shareAndDownloadMedia(
            holder.adapter.context,
            bean.mediaUrl,
            headingText
        )

    }
}
