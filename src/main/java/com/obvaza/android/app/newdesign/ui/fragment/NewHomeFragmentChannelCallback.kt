/*
 * Opens the season list for a tapped channel category: it reads the category at the tapped
 * position in the fragment's channel list, packs its fields and the whole list into an Intent and
 * starts SeasonListActivity for a result.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import android.content.Intent
import com.obvaza.android.app.newdesign.ui.adapter.PublicChannelListAdapter
import com.obvaza.android.app.ui.activity.SeasonListActivity
import com.obvaza.android.app.utils.Constant
import java.io.Serializable

class NewHomeFragmentChannelCallback(val fragment: NewHomeFragment) : PublicChannelListAdapter.ChannelCallback {

    override fun onClick(position: Int) {
        val publicSeasonListIntent = Intent(fragment.context, SeasonListActivity::class.java)
        // channelCategoryList must be non-null and hold the position; the !! or the index throws
        // otherwise.
        publicSeasonListIntent.putExtra(
            "categoryId",
            fragment.channelCategoryList!![position].categoryId
        )
        publicSeasonListIntent.putExtra(
            "categoryDetails",
            fragment.channelCategoryList as Serializable
        )
        // categoryMode goes out twice, under "sessionType" here and under "category Mode" below,
        // so either key carries the same value.
        publicSeasonListIntent.putExtra(
            "sessionType",
            fragment.channelCategoryList!![position].categoryMode
        )
        publicSeasonListIntent.putExtra(
            "categoryName",
            fragment.channelCategoryList!![position].categoryName
        )
        publicSeasonListIntent.putExtra(
            "category Mode",
            fragment.channelCategoryList!![position].categoryMode
        )
        publicSeasonListIntent.putExtra(
            "category cover",
            fragment.channelCategoryList!![position].coverImage
        )
        publicSeasonListIntent.putExtra(Constant.FROMVIEW, "ChannelHome")

        // Launched through the fragment, so the result returns to the fragment's onActivityResult
        // with request code 115.
        fragment.startActivityForResult(
            publicSeasonListIntent,
            115
        )
    }
}
