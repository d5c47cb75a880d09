/*
 * Shows two tabs, followers and following, for the user whose ID arrives in the launching intent.
 * Each tab is backed by a fragment in a pager that cannot be swiped. onCreate reads the intent
 * before building views, because the pager fragments are created with that ID. The adapter creates
 * the tabs, custom text views replace their content, and a tab listener recolours them so the
 * selected one uses the accent colour.
 */
package com.obvaza.android.app.ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.android.material.tabs.TabLayout
import com.obvaza.android.app.R
import com.obvaza.android.app.ui.fragment.FollowerListFragment
import com.obvaza.android.app.ui.fragment.FollowingListFragment
import com.obvaza.android.app.utils.widget.NonSwipeViewPager
import java.util.ArrayList

class ViewAllFollowersActivity : ParentActivity() {
    
    private var userId: String? = null
    
    private lateinit var viewPager: NonSwipeViewPager
    private lateinit var tab_layout: TabLayout
    private lateinit var imgBack: ImageView
    private lateinit var txtTitle: TextView
    private lateinit var tabOne: TextView
    private lateinit var tabTwo: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_all_followers)
        initObject()
        // Must run before initUIView, because setupViewPager dereferences userId with !!. Missing
        // extras throw here, and a missing "UserID" string throws there.
        getIntentData()
        initUIView()
        registerForClickEvent()
    }
    
    fun getIntentData() {
        val mIntent = intent
        val mBundle = mIntent.extras
        userId = mBundle!!.getString("UserID")
    }
    
    override fun initUIView() { 
        imgBack = findViewById(R.id.imgBack)
        tab_layout = findViewById(R.id.tab_layout)
        viewPager = findViewById(R.id.viewPager)
        txtTitle = findViewById(R.id.txtTitle)

        // The adapter must be attached first, since setupWithViewPager creates the tabs that
        // setUpTab fetches by index; without them getTabAt returns null and the !! throws.
        setupViewPager()
        setUpTab()
        viewPager.setPagingEnabled(false) 

        // Sets the colours for position 0 here, since the listener registered later only reacts to
        // selection changes.
        tabOne.setTextColor(this.resources.getColor(R.color.colorAccent))
        tabTwo.setTextColor(this.resources.getColor(R.color.color_off_colorAccent))  
    }
    
    private fun setUpTab() {
        tabOne = LayoutInflater.from(this).inflate(R.layout.custom_tab_chat, null) as TextView 
        tabOne.text = getString(R.string.listFollowers)
        // Tab positions 0 and 1 match the order fragments are added in setupViewPager.
        tab_layout.getTabAt(0)!!.customView = tabOne

        tabTwo = LayoutInflater.from(this).inflate(R.layout.custom_tab_chat, null) as TextView
        tabTwo.text = getString(R.string.listFollowing)
        tab_layout.getTabAt(1)!!.customView = tabTwo
    }
    
    private fun setupViewPager() {
        val adapter: UserTabAdapter = UserTabAdapter(supportFragmentManager)

        // Insertion order sets page positions: followers at 0, following at 1.
        adapter.addFragment(FollowerListFragment(userId!!))
        adapter.addFragment(FollowingListFragment(userId!!))

        viewPager.setAdapter(adapter)
        tab_layout.setupWithViewPager(viewPager)
    }
    
    override fun registerForClickEvent() {
        imgBack.setOnClickListener(this)

        tab_layout.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val index: Int = tab.position
                setUI(index)
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    private fun setUI(index: Int) {
        // Index 0 highlights the followers tab; any other index highlights following.
        if(index == 0) {
            tabOne.setTextColor(this.resources.getColor(R.color.colorAccent))
            tabTwo.setTextColor(this.resources.getColor(R.color.color_off_colorAccent))   
        }else {
            tabOne.setTextColor(this.resources.getColor(R.color.color_off_colorAccent))
            tabTwo.setTextColor(this.resources.getColor(R.color.colorAccent))   
        }
    }

    override fun onClick(view: View) { 
        super.onClick(view)
        val id: Int = view.id
        when (id) {
            R.id.imgBack -> back()
        }
    }
    
    private fun back() {
        finish()
        overridePendingTransitionExit()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        back()
    }

    inner class UserTabAdapter(fm: FragmentManager?) : FragmentStatePagerAdapter(fm!!) {
        /**
         * Holds the fragment instances themselves, so getItem hands back the same stored object
         * for a position rather than building a new one.
         */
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
}
