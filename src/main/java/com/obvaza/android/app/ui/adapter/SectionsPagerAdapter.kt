/*
 * Pages through portal videos, one ExoPlayerFragment per list entry. Each fragment gets its
 * position, the whole list and the portal ID.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.obvaza.android.app.modal.PortalVideoSliderModel
import com.obvaza.android.app.ui.fragment.ExoPlayerFragment

import java.util.ArrayList

/**
 * A null fm throws at construction because of the non-null assertion.
 */
class SectionsPagerAdapter(private val mContext: Context, fm: FragmentManager?, var livePublicPortalList: ArrayList<PortalVideoSliderModel>, private val portalID: String) : FragmentStatePagerAdapter(fm!!) {


    override fun getItem(position: Int): Fragment {
        return ExoPlayerFragment.newInstance(position, livePublicPortalList, portalID)
    }

    override fun getCount(): Int {
        return livePublicPortalList.size
    }
}
