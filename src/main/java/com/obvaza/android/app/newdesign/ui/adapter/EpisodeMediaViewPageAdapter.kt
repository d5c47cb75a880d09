/*
 * Pages through season episodes, building a new EpisodeViewFragment for each page from its index
 * and the shared episode list. removeView drops an entry and refreshes. Because getItemPosition
 * answers POSITION_NONE, the pager then discards and rebuilds every page instead of keeping
 * existing fragments.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.app.Activity
import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.obvaza.android.app.modal.SeasonEpisodeBean
import com.obvaza.android.app.newdesign.ui.fragment.EpisodeViewFragment

import java.util.ArrayList

/**
 * A null fragment manager throws NullPointerException here because of the !! assertion.
 */
class EpisodeMediaViewPageAdapter(activity: Activity, supportFragmentManager: FragmentManager?, private val episodeList: ArrayList<SeasonEpisodeBean>) : FragmentStatePagerAdapter(supportFragmentManager!!) {
    private val context: Context

    override fun getItem(position: Int): Fragment {

        return EpisodeViewFragment.newInstance(position, episodeList)
    }

    fun removeView(index: Int) {
        episodeList.removeAt(index)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {

        return episodeList.size
    }

    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }

    init {
        context = activity
    }
}
