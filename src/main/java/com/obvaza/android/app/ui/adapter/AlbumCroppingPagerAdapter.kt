/*
 * Pages a list of album items for cropping, with one fragment per entry built from the page index
 * and the shared list. removeView and update change that same list in place and then notify the
 * pager, so the caller's list changes too.
 */
package com.obvaza.android.app.ui.adapter

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.ui.fragment.AlbumMediaCroppingFragment

class AlbumCroppingPagerAdapter(
    activity: Activity,
    fm: FragmentManager?,
    private val beanArrayList: ArrayList<AlbumDetailBean>
) : FragmentStatePagerAdapter(fm!!) {

    private val context: Context = activity

    override fun getItem(position: Int): Fragment {
        return AlbumMediaCroppingFragment.newInstance(position, beanArrayList)
    }

    fun removeView(index: Int) {
        beanArrayList.removeAt(index)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return beanArrayList.size
    }

    /**
     * Reporting every page as gone makes the pager rebuild all fragments on each notify, so page
     * indices stay in step after an entry is removed.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    fun update(beans: ArrayList<AlbumDetailBean>) {
        beanArrayList.addAll(beans)
        notifyDataSetChanged()
    }
}
