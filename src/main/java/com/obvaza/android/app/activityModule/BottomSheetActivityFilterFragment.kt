/*
 * Shows a bottom sheet of twelve activity filter types, each an icon with a localized name, and
 * reports the tapped one as a search type id. onCreateView builds the list through setArray, which
 * fills createBeans from filterItems and gives the adapter clickCallback. A tap reads that row's
 * name from createBeans, maps it back to a Constant id with getSearchId, passes the id to the
 * registered BottomSheetCallback and dismisses the sheet. setCallback must be called before a tap
 * for any result to be delivered.
 */
package com.obvaza.android.app.activityModule

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.model.CreateBean
import com.obvaza.android.app.newdesign.ui.adapter.CreateBottomItemAdapter
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.utils.Constant

class BottomSheetActivityFilterFragment() : BottomSheetDialogFragment() {
    /**
     * Resolved on every read through requireActivity, so it throws unless the fragment is
     * attached; it is read only from onCreateView and setArray.
     */
    private val myContext: Context get() = requireActivity()
    private lateinit var recyclerFilterList: RecyclerView
    /**
     * Holds the same list the adapter shows, so a row position indexes it directly; null until
     * setArray runs.
     */
    private var createBeans: ArrayList<CreateBean>? = null
    /**
     * Stays null unless setCallback is called; a tap then only dismisses the sheet.
     */
    private var bottomSheetCallback: BottomSheetCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_bottom_sheet_activity_fragment, container, false)
        recyclerFilterList = view.findViewById(R.id.recyclerFilterList)
        recyclerFilterList.layoutManager = LinearLayoutManager(myContext)
        recyclerFilterList.addItemDecoration(SimpleDividerItemDecoration(myContext))
        // setArray needs recyclerFilterList assigned above, because it sets the adapter on it.
        setArray()
        return view
    }

    /**
     * The sheet uses its host activity as its context (the adapter needs an Activity), so the
     * given context is not kept and a recreated sheet needs no argument.
     */
    constructor(myContext: Context) : this()

    /**
     * Only stores the reference, which is read when a row is tapped, so it can be set at any point
     * before then.
     */
    fun setCallback(callback: BottomSheetCallback) {
        bottomSheetCallback = callback
    }

    private fun setArray() {
        createBeans = filterItems
        // The Activity cast holds because myContext comes from requireActivity.
        val adapter = CreateBottomItemAdapter(myContext as Activity, createBeans!!)
        recyclerFilterList.adapter = adapter //adapter with click callback
        adapter.setCallBack(clickCallback)

    }

    /**
     * Builds a new list on every read, with names from string resources so they follow the current
     * locale; the order here is the order of rows on screen.
     */
    private val filterItems: ArrayList<CreateBean>
        get() {
            val createBeans = ArrayList<CreateBean>()

            var createBean = CreateBean()
            createBean.icon = R.drawable.nw_ic_calender
            createBean.name = getString(R.string.calendar_events)
            createBeans.add(createBean)

            createBean = CreateBean()
            createBean.icon = R.drawable.nw_ic_gallery
            createBean.name = getString(R.string.gallery_post)
            createBeans.add(createBean)

            createBean = CreateBean()
            createBean.icon = R.drawable.nw_ic_phone_call
            createBean.name = getString(R.string.call_history)
            createBeans.add(createBean)

            createBean = CreateBean()
            createBean.icon = R.drawable.nw_ic_wishes
            createBean.name = getString(R.string.wishes)
            createBeans.add(createBean)

            createBean = CreateBean()
            createBean.icon = R.drawable.bottom_portal_new_normal
            createBean.name = getString(R.string.portals)
            createBeans.add(createBean)

            createBean = CreateBean()
            createBean.icon = R.drawable.ic_app_release
            createBean.name = getString(R.string.app_releases)
            createBeans.add(createBean)

            createBean = CreateBean()
            createBean.icon = R.drawable.nw_ic_recorder
            createBean.name = getString(R.string.voice_video_mail)
            createBeans.add(createBean)

            createBean = CreateBean()
            createBean.icon = R.drawable.nw_ic_album
            createBean.name = getString(R.string.album)
            createBeans.add(createBean)

            createBean = CreateBean()
            createBean.icon = R.drawable.nw_tab_shop
            createBean.name = getString(R.string.tab_shop)
            createBeans.add(createBean)

            createBean = CreateBean()
            createBean.icon = R.drawable.nw_ic_followers
            createBean.name = getString(R.string.following)
            createBeans.add(createBean)


            createBean = CreateBean()
            createBean.icon = R.drawable.nw_ic_friend_req
            createBean.name = getString(R.string.friend_request)
            createBeans.add(createBean)


            createBean = CreateBean()
            createBean.icon = R.drawable.nw_ic_mention
            createBean.name = getString(R.string.mention_user)
            createBeans.add(createBean)

            return createBeans
        }

    // Maps a filter name to its search type id, 0 if unknown
    private fun getSearchId(name: String): Int {
        // Each check uses the same string resource as its row in filterItems, so a row's name
        // matches its own check; if two resources gave the same text, the earlier check would win.
        // For example, the third row carries getString(R.string.call_history) and returns
        // ACTIVITY_SEARCH_CALL_HISTORY.
        if (name == getString(R.string.calendar_events))
            return Constant.ACTIVITY_SEARCH_CALENDAR
        if (name == getString(R.string.gallery_post))
            return Constant.ACTIVITY_SEARCH_GALLERY
        if (name == getString(R.string.call_history))
            return Constant.ACTIVITY_SEARCH_CALL_HISTORY
        if (name == getString(R.string.wishes))
            return Constant.ACTIVITY_SEARCH_WISHES
        if (name == getString(R.string.portals))
            return Constant.ACTIVITY_SEARCH_PORTAL
        if (name == getString(R.string.app_releases))
            return Constant.ACTIVITY_SEARCH_APP_RELEASE
        if (name == getString(R.string.voice_video_mail))
            return Constant.ACTIVITY_SEARCH_VOICE_MAIL
        if (name == getString(R.string.album))
            return Constant.ACTIVITY_SEARCH_ALBUM
        if (name == getString(R.string.tab_shop))
            return Constant.ACTIVITY_SEARCH_SHOP
        if (name == getString(R.string.following))
            return Constant.ACTIVITY_SEARCH_FOLLOWING
        if (name == getString(R.string.friend_request))
            return Constant.ACTIVITY_SEARCH_FRIEND_REQUEST
        if (name == getString(R.string.mention_user))
            return Constant.ACTIVITY_SEARCH_MENTION
        return 0
    }

    /**
     * setClick treats its argument as a row position, indexes createBeans with it and turns that
     * row's name into an id.
     */
    var clickCallback: CreateBottomItemAdapter.ClickCallback = object : CreateBottomItemAdapter.ClickCallback {
        override fun setClick(position: Int) {
            val filterName: String = createBeans!![position].name
            val searchType = getSearchId(filterName)
            if (bottomSheetCallback != null)
                bottomSheetCallback!!.onSelectFilter(searchType)
            // Runs whether or not a callback was set, so the sheet closes on every tap.
            dismiss()
        }
    }

    /**
     * Implemented by the host to receive the chosen id, which is 0 only for a name getSearchId
     * does not know.
     */
    interface BottomSheetCallback {
        fun onSelectFilter(searchId: Int)
    }
}
