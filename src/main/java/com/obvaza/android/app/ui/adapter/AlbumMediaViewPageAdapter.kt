/*
 * Pages album media in slider fragments and picks the fragment kind by which constructor was used.
 * The first constructor sets SLIDER; when it is 1, each page is a
 * LateTaggedUserGallerySliderFragment given mainPosition. Otherwise pages are
 * AlbumMediaSliderFragment given fromView and albumId, which stay 0 and null under the first
 * constructor. The list is shared, so removeView also changes the caller's list.
 */
package com.obvaza.android.app.ui.adapter

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.ui.fragment.AlbumMediaSliderFragment
import com.obvaza.android.app.ui.fragment.LateTaggedUserGallerySliderFragment

class AlbumMediaViewPageAdapter : FragmentStatePagerAdapter {
    /**
     * Holds only the page created most recently, which need not be the one on screen.
     */
    var fragment: Fragment? = null
    private var context: Context? = null
    private var beanArrayList: ArrayList<AlbumDetailBean>? = null
    private var btnVisibility: Boolean = false
    var SLIDER: Int = 0
    private var mainPosition: Int = 0
    private var fromView: Int = 0
    private var albumId: String? = null

    constructor(
        context: Activity,
        fragmentManager: FragmentManager?,
        detailBeans: ArrayList<AlbumDetailBean>,
        slider: Int,
        mainPosition: Int
    ) : super(fragmentManager!!) {
        this.context = context
        beanArrayList = detailBeans
        SLIDER = slider
        this.mainPosition = mainPosition
    }

    constructor(
        activity: Activity,
        fm: FragmentManager?,
        list: ArrayList<AlbumDetailBean>,
        fromView: Int, albumId: String?
    ) : super(fm!!) {
        context = activity
        beanArrayList = list
        this.fromView = fromView
        this.albumId = albumId
    }

    override fun getItem(position: Int): Fragment {

        if (SLIDER == 1) {
            fragment = LateTaggedUserGallerySliderFragment.newInstance(
                position,
                beanArrayList!!,
                mainPosition
            )

        } else {
            fragment = AlbumMediaSliderFragment.newInstance(position, beanArrayList, fromView, albumId)

        }


        return fragment!!
    }

    fun removeView(index: Int) {
        beanArrayList!!.removeAt(index)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return beanArrayList!!.size
    }


    /**
     * Forces every page to be rebuilt on notify, so pages shift correctly after removeView.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
