/*
 * Hosts a two-page pager with the friend list at position 0 and the group list at position 1, each
 * headed by a custom TextView tab whose color marks the selected tab. onViewCreated builds the
 * pager and tabs and registers click handling, then shows a tap-target prompt on the add button
 * once. The add button opens a different screen depending on the selected tab. When that screen
 * returns, the pager and tabs are rebuilt, and for groups the result is passed on to the new group
 * list. The search field and cancel button sit in the companion object, so they are shared by
 * every instance.
 */
package com.obvaza.android.app.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.google.android.material.tabs.TabLayout
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.activity.NewGroupCreateActivity
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.ui.activity.AddFriendActivity
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.widget.NonSwipeViewPager

import java.util.ArrayList

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

class NewFriendGroupFragment : BaseFragment() {
    private var tabOne: TextView? = null
    private var tabTwo: TextView? = null
    private var tabLayout: TabLayout? = null
    /**
     * Assigned in initIUView, so reading it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewPager: NonSwipeViewPager
    /**
     * Replaced by every setupViewPager call, so code must re-read it rather than keep an older
     * adapter or its fragments.
     */
    var adapter: TabAdapter? = null
    private var llAdd: RelativeLayout? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_new_friend_group, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initIUView(view)
        setUIData()
        registerForClickEvent()

        // The prompt's listener sets this preference on its first state change, so the prompt
        // appears only until it has been interacted with.
        if (!PreferenceManager.getBooleanPreference(activity!!, "FriendList")) {
            showcaseView()
        }
    }

    private fun showcaseView() {
        MaterialTapTargetPrompt.Builder(activity!!)
            .setTarget(R.id.img_add)
            .setBackgroundColour(ContextCompat.getColor(activity!!, R.color.transparent2))
            .setPrimaryText(getString(R.string.showcase_add_friend_header))
            .setSecondaryText(getString(R.string.showcase_add_friend_secondary))
            .setPromptStateChangeListener { prompt, state ->
                PreferenceManager.setBooleanPreference(
                    PortalApp.context!!,
                    "FriendList",
                    true
                )

                // Every state change rewrites the preference; only the check below depends on
                // which state arrived.
                val pos = tabLayout!!.selectedTabPosition
                // On prompt state 8 with the friend tab selected, the friend list continues its own showcase
                if (state == 8 && pos == 0) {
                    // The cast holds because setupViewPager always adds FriendListFragmentNew
                    // first.
                    val fragment = adapter!!.getFragment(pos)
                    (fragment as FriendListFragmentNew).checkShowView()
                }
            }
            .show()
    }

    override fun initIUView(view: View) {
        super.initIUView(view)

        viewPager = view.findViewById<NonSwipeViewPager>(R.id.viewPager)
        tabLayout = view.findViewById(R.id.tabLayout)
        etSearch = view.findViewById<EditText>(R.id.et_search)
        etSearch?.clearFocus()
        cancelBtn = view.findViewById<ImageView>(R.id.btn_cancel)
        // setupViewPager must run before setUpTab, because setupWithViewPager creates the tabs
        // that getTabAt(0) and getTabAt(1) read; reversed, getTabAt returns null and the !!
        // throws.
        setupViewPager()
        setUpTab()
        viewPager.setPagingEnabled(false)
        llAdd = view.findViewById(R.id.img_add)

        // Sets the initial colors to match position 0, the tab selected after setup.
        tabOne!!.setTextColor(resources.getColor(R.color.colorAccent))
        tabTwo!!.setTextColor(resources.getColor(R.color.color_off_colorAccent))
    }

    private fun setUpTab() {
        // Inflated with no parent; the tab hosts the view once it is assigned as customView.
        tabOne = LayoutInflater.from(context).inflate(R.layout.custom_tab_chat, null) as TextView
        tabOne!!.text = getString(R.string.listFriend)
        tabOne!!.setTextColor(resources.getColor(R.color.colorAccent))
        tabLayout!!.getTabAt(0)!!.customView = tabOne
        tabTwo = LayoutInflater.from(context).inflate(R.layout.custom_tab_chat, null) as TextView
        tabTwo!!.text = getString(R.string.listGroup)
        tabLayout!!.getTabAt(1)!!.customView = tabTwo
    }


    private fun setupViewPager() {
        // Builds new fragment instances each time, so a rebuild discards the old pages' in-memory
        // state.
        adapter = TabAdapter(childFragmentManager)
        adapter!!.addFragment(FriendListFragmentNew())
        adapter!!.addFragment(GroupListFragment())
        viewPager.adapter = adapter
        // setupWithViewPager clears the existing tabs and creates one per adapter page, dropping
        // any custom views, which is why setUpTab follows every call.
        tabLayout!!.setupWithViewPager(viewPager)
    }

    override fun registerForClickEvent() {
        llAdd!!.setOnClickListener(this)
        tabLayout!!.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                hideSoftKeyBoard(activity)
                // Position 0 highlights the friend tab and position 1 the group tab; any other
                // position leaves the colors as they are.
                val pos = tabLayout!!.selectedTabPosition
                if (pos == 0) {
                    tabOne!!.setTextColor(resources.getColor(R.color.colorAccent))
                    tabTwo!!.setTextColor(resources.getColor(R.color.color_off_colorAccent))
                } else if (pos == 1) {
                    tabOne!!.setTextColor(resources.getColor(R.color.color_off_colorAccent))
                    tabTwo!!.setTextColor(resources.getColor(R.color.colorAccent))
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }


    override fun onClick(v: View) {
        super.onClick(v)
        val id = v.id
        // Only the add button is handled here; the base class receives every click first.
        when {
            id == R.id.img_add -> redirectToSelectContact()
        }
    }

    private fun redirectToSelectContact() {

        // Position 0 opens friend adding and position 1 opens group creation with groupMode 0;
        // each uses its own request code so onActivityResult can tell the results apart.
        if (tabLayout!!.selectedTabPosition == 0) {
            var intent: Intent
            intent = Intent(context, AddFriendActivity::class.java)
            startActivityForResult(intent, Constant.ADD_NEW_FRIEND_REQ_CODE)
        } else if (tabLayout!!.selectedTabPosition == 1) {
            val bndl = Bundle()
            bndl.putInt("groupMode", 0)
            val i = Intent(context, NewGroupCreateActivity::class.java)
            i.putExtra("groupMode", 0)
            startActivityForResult(i, Constant.ADD_NEW_GROUP_REQ_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // resultCode is not checked, so the pager is rebuilt even when the screen was cancelled.
        if (requestCode == Constant.ADD_NEW_FRIEND_REQ_CODE) {
            setupViewPager()
            setUpTab()
        } else if (requestCode == Constant.ADD_NEW_GROUP_REQ_CODE) {
            setupViewPager()
            setUpTab()
            // A rebuild selects position 0 again, so both the tab indicator and the page are moved
            // to the group tab before the result is passed on.
            tabLayout!!.setScrollPosition(1, 0f, true)
            viewPager.currentItem = 1
            // Passes the original request code, result code and data to the new GroupListFragment.
            adapter!!.getFragment(1).onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDetach() {
        super.onDetach()
    }



    /**
     * Serves pages from a list in insertion order; getItem and getFragment return the same
     * instance for a position, and fm!! throws if the manager is null.
     */
    inner class TabAdapter(fm: FragmentManager?) : FragmentStatePagerAdapter(fm!!) {
        private val mFragmentList: MutableList<Fragment> = ArrayList()
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        fun addFragment(fragment: Fragment) {
            mFragmentList.add(fragment)
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        fun getFragment(pos: Int): Fragment {
            return mFragmentList[pos]
        }

    }

    /**
     * Reassigned in initIUView each time a view is created, so these hold the views of the most
     * recently created instance.
     */
    companion object {
        var etSearch: EditText? = null
        var cancelBtn: ImageView? = null
    }

}
