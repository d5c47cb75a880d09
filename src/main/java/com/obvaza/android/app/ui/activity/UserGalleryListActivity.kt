/*
 * Shows a two-page gallery screen: two UserGalleryFragment pages sit in a pager that cannot be
 * swiped, and a TabLayout with custom text tabs is linked to it. The back, select-all and delete
 * header buttons each act on the page at the stored position. onCreate must call initUIView before
 * registerForClickEvent, because the listeners dereference views that initUIView binds. Inside
 * initUIView the adapter is filled before the tabs are styled. mFragmentList is shared by the
 * activity and its inner adapter, and activity results are passed to every page in it.
 */
package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.google.android.material.tabs.TabLayout
import com.obvaza.android.app.R
import com.obvaza.android.app.ui.fragment.UserGalleryFragment
import com.obvaza.android.app.utils.widget.NonSwipeViewPager

class UserGalleryListActivity : ParentActivity() {

    private var viewpager: NonSwipeViewPager? = null
    /**
     * Pages in tab order, index 0 then 1; the inner TabAdapter reads it and also writes to it, so
     * getFragment and the activity always see the same list.
     */
    private val mFragmentList = ArrayList<Fragment>()
    private var adapter: TabAdapter? = null
    private var tabLayout: TabLayout? = null
    private var tabOne: TextView? = null
    private var tabTwo: TextView? = null
    private var backBtn: ImageView? = null
    /**
     * State of the select-all toggle; only selectDeselectAll flips it, and it decides which check
     * icon is shown.
     */
    private var isSelected: Boolean = false

    companion object {
        /**
         * Held in the companion object and overwritten by whichever instance ran initUIView last;
         * onDestroy clears them while they still hold that instance's views.
         */
        var imgClearall: ImageView? = null
        var deleteBtn: ImageView? = null

    }

    /**
     * Index of the last selected tab, written only by setUI; it starts at 0, which matches the
     * first tab being selected after setup.
     */
    private var position: Int = 0
    private var userGalleryFragment: UserGalleryFragment? = null
    private var isSelectAll: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_gallery_list)
        initUIView()
        registerForClickEvent()
    }

    override fun onDestroy() {
        if (imgClearall === findViewById<ImageView>(R.id.imgClearall)) {
            imgClearall = null
        }
        if (deleteBtn === findViewById<ImageView>(R.id.deleteBtn)) {
            deleteBtn = null
        }
        super.onDestroy()
    }

    /**
     * Register for all click listener
     */
    override fun registerForClickEvent() {
        super.registerForClickEvent()
        // These non-null assertions rely on initUIView having already bound the views, which
        // onCreate's call order ensures.
        backBtn!!.setOnClickListener(this)
        imgClearall!!.setOnClickListener(this)
        deleteBtn!!.setOnClickListener(this)
        // Each tab switch hides both header buttons and refreshes position and tab colours through
        // setUI; this class never sets the buttons visible again.
        tabLayout!!.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                isSelectAll = false
                imgClearall!!.visibility = View.GONE
                deleteBtn!!.visibility = View.GONE
                setUI()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
//                doNothing
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
//                doNothing
            }
        })
    }

    /*initUIView Method*/
    override fun initUIView() {
        super.initUIView()
        backBtn = findViewById(R.id.backBtn)
        imgClearall = findViewById(R.id.imgClearall)
        deleteBtn = findViewById(R.id.deleteBtn)
        tabLayout = findViewById(R.id.tabLayout) as TabLayout
        viewpager = findViewById(R.id.viewpager) as NonSwipeViewPager
        // The order is required: setupWithViewPager creates the tabs that setUpTab gets with
        // getTabAt(0) and getTabAt(1); in the reverse order those return null and the !! throws.
        setupViewPager()
        setUpTab()
        // Sets the same colours as setUI's position-0 branch, because no selection callback fires
        // for the tab that is selected at start.
        tabOne!!.setTextColor(resources.getColor(R.color.colorAccent))
        tabTwo!!.setTextColor(resources.getColor(R.color.black))
    }

    /*onClick Event*/
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.backBtn -> {
                finish()
            }

            R.id.deleteBtn -> {
                // Passes the delete request to the page at the stored position; the cast holds
                // because setupViewPager only adds UserGalleryFragment pages.
                val fragment = adapter!!.getFragment(position)
                userGalleryFragment = fragment as UserGalleryFragment
                userGalleryFragment!!.getGalleryListDeleteAPI()
            }

            R.id.imgClearall -> {
                selectDeselectAll()
            }

        }
    }

    private fun setUI() {
        // Example: tapping the second tab gives 1, so tabTwo turns accent and tabOne black; any
        // index other than 0 or 1 leaves the colours as they were.
        position = tabLayout!!.selectedTabPosition
        /*Set UI of selected tab*/
        if (position == 0) {
            tabOne!!.setTextColor(resources.getColor(R.color.colorAccent))
            tabTwo!!.setTextColor(resources.getColor(R.color.black))
        } else if (position == 1) {
            tabOne!!.setTextColor(resources.getColor(R.color.black))
            tabTwo!!.setTextColor(resources.getColor(R.color.colorAccent))
        }
        val fragment = adapter!!.getFragment(position)
        userGalleryFragment = fragment as UserGalleryFragment
    }

    /**
     * custom tab
     */
    private fun setUpTab() {
        // With a null root the layout's root parameters are ignored, and the cast requires that
        // root to be a TextView.
        tabOne = LayoutInflater.from(this).inflate(R.layout.custom_tab_album, null) as TextView
        tabOne!!.text = getString(R.string.foryou)
        tabLayout!!.getTabAt(0)!!.setCustomView(tabOne)

        tabTwo = LayoutInflater.from(this).inflate(R.layout.custom_tab_album, null) as TextView
        tabTwo!!.text = getString(R.string.album_friend_mode)
        tabLayout!!.getTabAt(1)!!.setCustomView(tabTwo)
        tabLayout!!.visibility = View.VISIBLE
    }

    /**
     * Sets up the view pager with both gallery fragments.
     */
    private fun setupViewPager() {
        @Suppress("UNUSED_VARIABLE") val position = tabLayout!!.selectedTabPosition
        // set Adapter
        adapter = TabAdapter(supportFragmentManager)
        // Added in tab order: index 0 gets the fragment built with 1, index 1 the one built with
        // 2, so getCount reports 2.
        adapter!!.addFragment(UserGalleryFragment(1))
        adapter!!.addFragment(UserGalleryFragment(2))
        viewpager!!.adapter = adapter
        /*set Up ViewPager with  tabLayout*/
        tabLayout!!.setupWithViewPager(viewpager)
    }

    /**
     * in UserGalleryFragment Selct / UnSelect ALL Button Functionality is perform.
     */
    private fun selectDeselectAll() {
        // Example: the first tap turns false into true and shows ic_chek, the second turns it back
        // to false with ic_uncheck; the fragment gets the new value each time.
        if (isSelected) {
            isSelected = false
            imgClearall!!.setImageResource(R.drawable.ic_uncheck)
        } else {
            isSelected = true
            imgClearall!!.setImageResource(R.drawable.ic_chek)
        }
        // Uses the position recorded at the last tab selection, not the pager's current item read
        // directly.
        val fragment = adapter!!.getFragment(this.position)
        this.userGalleryFragment = fragment as UserGalleryFragment
        userGalleryFragment!!.selectDeselectAllFunctionality(isSelected)
    }

    /**
     * inner class for Tab adapter
     */

    inner class TabAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        private var friendId: String? = null
        fun getFragment(pos: Int): Fragment {

            return mFragmentList.get(pos)
        }

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as Fragment
            // After state restore the framework may return a recreated fragment instead of the one
            // that was added, so writing it back keeps getFragment pointing at the attached
            // instance; an entry must already exist at this index.
            mFragmentList[position] = fragment
            return fragment
        }

        fun addFragment(fragment: Fragment) {
            mFragmentList.add(fragment)
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE // pages are recreated when notifyDataSetChanged runs
        }

    }

    /**
     * on Activity Result
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every page gets the same call, whichever page started the request.
        if (mFragmentList.size >= 1) {
            for (fragment in mFragmentList) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
}
