/*
 * Pages through a list of AlbumDetailBean items. For each page it builds a PostSliderFragment from
 * the page index and the whole list. The second constructor also keeps a contact list. Both
 * constructors require a non-null FragmentManager.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.ui.fragment.PostSliderFragment

class TagUserViewPagerAdapter : FragmentStatePagerAdapter {
    private val mContext: Context
    var mediaPortalList: ArrayList<AlbumDetailBean>
    var contactBean: ArrayList<ContactBean>? = null
    private var portalID: String? = null

    constructor(context: Context, fm: FragmentManager?, livePublicPortalList: ArrayList<AlbumDetailBean>) : super(fm!!) {
        mContext = context
        mediaPortalList = livePublicPortalList
    }

    constructor(context: Context, supportFragmentManager: FragmentManager?, selectedMedia: ArrayList<AlbumDetailBean>, contactBean: ArrayList<ContactBean>?) : super(supportFragmentManager!!) {
        mContext = context
        this.mediaPortalList = selectedMedia
        this.contactBean = contactBean
    }


    /**
     * A new fragment is built on each call. A state pager adapter can destroy a page and ask for
     * it again later.
     */
    override fun getItem(position: Int): Fragment {
        return PostSliderFragment.newInstance(position,mediaPortalList)
    }

    /**
     * The page count is exactly the size of the media list.
     */
    override fun getCount(): Int {
        return mediaPortalList?.size?:0
    }

}
