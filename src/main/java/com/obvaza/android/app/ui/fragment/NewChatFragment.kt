/*
 * Hosts a two-tab chat screen: page 0 is a ChatMessagesFragment and page 1 a ChatGroupsFragment,
 * both held by a pager adapter built on the child fragment manager. onViewCreated reads the launch
 * arguments into fields, then builds the pager and custom tab views, then wires clicks. The pages
 * are constructed from those fields, so this order matters. The add button opens
 * SelectChatContactActivity with a one-to-one flag taken from the selected tab. Incoming messages
 * and activity results are routed to a page by its fixed adapter index. Tab and search views live
 * in companion fields, and a StringBuilder collects lifecycle steps that are emitted on destroy.
 */
package com.obvaza.android.app.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.android.material.tabs.TabLayout
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.SelectChatContactActivity
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.widget.NonSwipeViewPager

class NewChatFragment : BaseFragment() {
    /**
     * These ids and the flags below are passed into the page constructors, so they must hold their
     * final values before setupViewPager runs.
     */
    private var galleryId: String? = ""
    private var shopItemId: String? = ""
    private var shopCategoryid: String? = ""
    private var mediaId: String? = ""
    private var isFromShop = false
    private var isAlbumChat = false

    private var adapter: TabAdapter? = null

    private var llAdd: RelativeLayout? = null
    private var viewPager: NonSwipeViewPager? = null
    /**
     * Grows by one line for each logged step over the fragment's lifetime and is only written out
     * in onDestroy.
     */
    private val logBuilder = StringBuilder()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_new_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logBuilderData("On view Created")
        // Album chat reads only MediaId and wins when both flags are set; shop reads item and
        // category; otherwise only GalleryId is read, and the other ids keep their empty defaults.
        arguments?.let {
            isFromShop = it.getBoolean("isFromShop")
            isAlbumChat = it.getBoolean(Constant.ALBUMCHAT)
            if (isFromShop || isAlbumChat) {
                if (isAlbumChat) {
                    mediaId = it.getString("MediaId")
                } else {
                    shopItemId = it.getString("itemId")
                    shopCategoryid = it.getString("CategoryId")
                }

            } else {
                galleryId = it.getString("GalleryId")
            }
        }
        // The pages take the parsed ids, so argument parsing has to come before this call.
        initIUView(view)
        setUIData()
        registerForClickEvent()
    }

    // Hides the tabs while a search is shown and brings them back afterwards
    var onSearchListener: OnSearchListener = object : OnSearchListener {
        override fun onClickSearch(visible: Boolean) {
            if (visible) {
                if (tab_layout != null) {
                    tab_layout!!.visibility = View.GONE
                }
            } else {
                if (tab_layout != null) {
                    tab_layout!!.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun initIUView(view: View) {
        logBuilderData("init UI view")
        etSearch = view.findViewById(R.id.et_search)
        etSearch?.clearFocus()
        cancelBtn = view.findViewById(R.id.btn_cancel)
        viewPager = view.findViewById(R.id.view_pager)
        tab_layout = view.findViewById(R.id.tab_layout)
        // setupViewPager must run first, because setupWithViewPager creates the tabs that setUpTab
        // fills through getTabAt(0) and getTabAt(1).
        setupViewPager()
        setUpTab()
        viewPager?.setPagingEnabled(false)
        // With two pages and a limit of 1, the page that is not shown is still kept next to the
        // current one.
        viewPager?.offscreenPageLimit = 1
        llAdd = view.findViewById(R.id.img_add)
        // Starts with tab 0 highlighted, using the same colors onTabSelected applies for position
        // 0.
        nav_label?.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
        nav_label1?.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_off_colorAccent))
        llAdd?.visibility = View.VISIBLE
    }

    private var nav_label: TextView? = null
    private var nav_label1: TextView? = null

    /**
     * Inflates the same tab layout once per tab and keeps each icon in iv1 or iv2 and each label
     * in nav_label or nav_label1 for later recoloring; both icons end up hidden, so only the text
     * shows.
     */
    private fun setUpTab() {
        logBuilderData("setup tab")
        var tabBtn: View = LayoutInflater.from(context).inflate(R.layout.custom_tab_chat_layout, null)
        iv1 = (tabBtn as LinearLayout).findViewById(R.id.nav_icon)
        nav_label = tabBtn.findViewById(R.id.nav_label)
        nav_label?.setTextColor(resources.getColor(R.color.colorAccent))
        nav_label?.text = getString(R.string.chatMessage)
        // The !! requires the tab to exist, which holds only after the adapter has been attached
        // to the pager.
        tab_layout?.getTabAt(0)!!.customView = tabBtn
        tabBtn = LayoutInflater.from(context).inflate(R.layout.custom_tab_chat_layout, null)
        iv2 = (tabBtn as LinearLayout).findViewById(R.id.nav_icon)
        nav_label1 = tabBtn.findViewById(R.id.nav_label)
        nav_label1?.text = getString(R.string.chatGroup)

        tab_layout?.getTabAt(1)!!.customView = tabBtn

        iv2?.visibility = View.GONE
        iv1?.visibility = View.GONE
    }

    private fun setupViewPager() {
        logBuilderData("setup view pager")
        // The adapter is built on childFragmentManager, so the two pages live as children of
        // this fragment.
        val fragmentManager = childFragmentManager
        adapter = TabAdapter(fragmentManager)
        // The insertion order fixes the indices used elsewhere: 0 is the messages page and 1 is
        // the groups page.
        adapter!!.addFragment(ChatMessagesFragment(onSearchListener, galleryId, shopCategoryid, isFromShop, isAlbumChat))
        adapter!!.addFragment(ChatGroupsFragment(onSearchListener, galleryId!!, shopCategoryid!!, isFromShop, isAlbumChat))
        viewPager?.setAdapter(adapter)
        tab_layout?.setupWithViewPager(viewPager)

    }

    override fun registerForClickEvent() {
        logBuilderData("setup view pager")
        llAdd?.setOnClickListener(this)
        // On selection, the keyboard is hidden and the labels are recolored so the chosen tab uses
        // colorAccent and the other uses the off color; the add button stays visible on both tabs.
        tab_layout?.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                hideSoftKeyBoard(activity!!)

                when (tab_layout!!.getSelectedTabPosition()) {
                    0 -> {
                        nav_label?.setTextColor(resources.getColor(R.color.colorAccent))
                        nav_label1?.setTextColor(resources.getColor(R.color.color_off_colorAccent))
                        llAdd?.visibility = View.VISIBLE
                    }
                    1 -> {
                        nav_label?.setTextColor(resources.getColor(R.color.color_off_colorAccent))
                        nav_label1?.setTextColor(resources.getColor(R.color.colorAccent))
                        llAdd?.visibility = View.VISIBLE                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        })
    }

    /**
     * Companion fields are static and public, so every instance shares them and they keep their
     * references after this fragment's view goes away.
     */
    companion object {
        var iv1: ImageView? = null
        var iv2: ImageView? = null
        var tab_layout: TabLayout? = null

        var etSearch: EditText? = null
        var cancelBtn: ImageView? = null
        /**
         * True only between onResume and onPause of an instance.
         */
        var isOnChatMemberView = false;
    }

    override fun onPause() {
        super.onPause()
        logBuilderData("on pause")
        isOnChatMemberView = false

    }

    override fun onResume() {
        super.onResume()
        logBuilderData("on resume")
        isOnChatMemberView = true
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.img_add -> redirectToSelectContact()
        }
    }

    /**
     * Position 0 sends isOneToOne as true and position 1 sends false; any other position sends no
     * extra.
     */
    private fun redirectToSelectContact() {
        logBuilderData("select contact redirection")
        val intent = Intent(context, SelectChatContactActivity::class.java)
        if (tab_layout!!.getSelectedTabPosition() == 0) {
            intent.putExtra("isOneToOne", true)
        } else if (tab_layout!!.getSelectedTabPosition() == 1) {
            intent.putExtra("isOneToOne", false)
        }
        // The result is handled in onActivityResult, which reacts to the returned contactType and
        // does not check the request code.
        startActivityForResult(intent, Constant.REQUEST_ADD_CHAT_ACTIVITY)
    }

    /**
     * Routes the message by isGroup to index 1 or 0, relying on the page order set in
     * setupViewPager.
     */
    override fun onMessageReceived(messageBean: MessageBean, isGroup: Boolean) {
        logBuilderData("on message received")
        if (isGroup) {
            (adapter!!.getItem(1) as ChatGroupsFragment).onMessageReceived(messageBean, isGroup)
        } else {
            (adapter!!.getItem(0) as ChatMessagesFragment).onMessageReceived(messageBean, isGroup)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        logBuilderData("on Activity result")
        // A contactType of 2 refreshes the groups page and 1 refreshes the messages page; a
        // missing value, another value or the -1 default does nothing.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra("contactType")) {
                val contactType = data.getIntExtra("contactType", -1)
                if (contactType == 2) {
                    (adapter!!.getItem(1) as ChatGroupsFragment).refreshList()
                } else if (contactType == 1) {
                    (adapter?.getItem(0) as ChatMessagesFragment).refreshList()
                }
            }
        }
    }

    /**
     * Keeps the page instances in insertion order, and getItem returns the stored object rather
     * than a new one, which lets callers cast it and call into that page.
     */
    inner class TabAdapter(fm: FragmentManager?) : FragmentStatePagerAdapter(fm!!) {
        private val mFragmentList: MutableList<Fragment> = ArrayList()
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun addFragment(fragment: Fragment) {
            mFragmentList.add(fragment)
        }

    }


    /**
     * Appends the step followed by a newline, so the summary reads as one step per line.
     */
    fun logBuilderData(logData: String) {
        logBuilder.append(logData).append("\n")
    }

    /**
     * Writes the collected steps to both Logger and ErrorHandler; requireContext still works here
     * because the fragment detaches only after onDestroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.d("NEW CHAT SCREEN ", "LOG_SUMMERY  Data  $logBuilder ")
        ErrorHandler.errorLog(requireContext(), "onDestroy() GROUP AUDIO CALL SCREEN  LOG_SUMMERY ", javaClass.simpleName, "onDestroy Data  " + "$logBuilder  end")
    }

    /**
     * Implemented by onSearchListener above and handed to both pages, which call it with true to
     * hide the tabs and with false to show them again.
     */
    interface OnSearchListener {
        fun onClickSearch(visible: Boolean)
    }

}
