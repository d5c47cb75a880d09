/*
 * Builds the same share text as MyViewHolderSharePostClickListener but shares the URL of the
 * gallery's first media item.
 */
package com.obvaza.android.app.ui.adapter

import android.view.View
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.PublicPostBean
import com.obvaza.android.app.utils.AppUtils
import kotlin.text.trimMargin

internal class VideoHolderSharePostClickListener(
    private val holder: SingleMediaListAdapter.VideoHolder,
    private val bean: PublicPostBean,
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        AppUtils.preventTwoClick(v)

        val galleryBean = bean.gallery_List
        var headingText = ""

        if (AppUtils.isStrNotNull(galleryBean?.caption)) {
            headingText = "Caption :${galleryBean?.caption}" +
                    " Look at the shared Gallery  created by \n" +
                    "                    |${galleryBean?.userName}" +
                    " with PM APP!" + holder.adapter.context.getString(R.string.share_app_content)

            // trimMargin removes the blanks and '|' before the user name: caption "Sunset" and
            // user "Ana" yield "Caption :Sunset Look at the shared Gallery  created by \nAna with
            // PM APP!" plus share_app_content.
            headingText = headingText.trimMargin()

        } else {
            headingText = "Look at the shared Gallery  created by ${galleryBean?.userName}" +
                    " with PM APP!" + holder.adapter.context.getString(R.string.share_app_content)
        }


        // Needs a non-null gallery_List with a non-null, non-empty mediaList; otherwise the call
        // throws from onClick.
        AppUtils.shareAndDownloadMedia(
            holder.adapter.context,
            galleryBean?.mediaList!![0].mediaUrl,
            headingText
        )

    }
}
