package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.content.Intent
import com.obvaza.android.app.R
import com.obvaza.android.app.utils.PreferenceManager

/**
 * Share action of a public gallery post: counts the share per list type and post, then opens the
 * share sheet.
 */
class Common {
    fun updateSharedCount(galleryId: Int, postType: String, context: Context) {
        // One counter per list type and gallery, e.g. postType "x" and id 12 give
        // "sharedCount_x_12".
        val key = "sharedCount_${postType}_$galleryId"
        // The counter goes up when the share sheet opens, whether or not anything is shared.
        PreferenceManager.setIntPreference(context, key, PreferenceManager.getIntPreference(context, key) + 1)
        val share = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, "Look at the shared Gallery with PM APP!" + context.getString(R.string.share_app_content))
        context.startActivity(Intent.createChooser(share, null))
    }
}
