/*
 * Hosts a two-page pager that cannot be swiped, with VoiceMailFragment as the first page and
 * VideoMailFragment as the second, and a TabLayout header bound to it. onCreate runs a fixed
 * sequence. initUIView builds the adapter and the tabs, getIntentData may jump to the second page,
 * and then click listeners and header text are applied. Selecting a tab recolors the two custom
 * tab labels and records a type of 1 or 2. The tab layout lives in a companion field, so every
 * instance of the activity shares it, and each new instance replaces it.
 */
package com.obvaza.android.app.newdesign.ui.activity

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
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.fragment.VideoMailFragment
import com.obvaza.android.app.ui.fragment.VoiceMailFragment
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.widget.NonSwipeViewPager

class VoicemailListActivity : ParentActivity() {

    private lateinit var viewPager: NonSwipeViewPager
    private var adapter : TabAdapter? = null

    private var txHeader: TextView? = null
    private var backBtn:ImageView?=null
    private var deleteBtn: ImageView? = null
    private var selectAllBtn:ImageView?=null

    private var MEDIAMAIL_TYPE = 1

    companion object {
        @JvmField
        var tabLayout: TabLayout? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_activity_voicemail_list)

        // Must run before getIntentData, which dereferences adapter and tabLayout with !! and
        // would throw if they were still null.
        initUIView()
        getIntentData()
        registerForClickEvent()
        setUIData()
    }



    override fun initUIView() {
        super.initUIView()
        txHeader=findViewById(R.id.tv_menu)
        backBtn=findViewById(R.id.backBtn)
        deleteBtn=findViewById(R.id.deleteBtn)
        selectAllBtn=findViewById(R.id.selectallBtn)
        tabLayout = findViewById(R.id.tabLayout)
        viewPager = findViewById(R.id.viewPager)
        // The pager must be attached first. setupWithViewPager creates one tab per adapter page,
        // and setUpTab then reads tabs 0 and 1 with !!, which throws if those tabs do not exist.
        setupViewPager()
        setUpTab()
        // Pages change only through tab taps or code, never by swiping.
        viewPager.setPagingEnabled(false)
    }

    fun getIntentData() {
        val bundle = intent.extras
        if (bundle != null) {
            val fromView: String? = bundle.getString(Constant.FROMVIEW)
            // The comparison ignores case and is false when the extra is missing. So only a
            // FROMVIEW of "VideoMail", in any case, opens the second page; otherwise the pager
            // stays on page 0.
            if (fromView.equals("VideoMail",true)){
                tabLayout!!.setScrollPosition(1,0f,true)
                viewPager!!.currentItem = 1
                adapter!!.getFragment(1)
            }
        }
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        backBtn!!.setOnClickListener(this)
        deleteBtn!!.setOnClickListener(this)
        selectAllBtn!!.setOnClickListener(this)
    }

    override fun setUIData() {
        super.setUIData()
        txHeader!!.text = getString(R.string.voicemail)
        deleteBtn!!.visibility = View.GONE
        selectAllBtn!!.visibility = View.GONE
    }

    /**
     * Only the back button is handled here; other ids do nothing beyond the parent's handling.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.backBtn -> finish()
        }
    }

    private fun setUpTab() {
        val tabOne = LayoutInflater.from(this).inflate(R.layout.custom_tab_chat, null) as TextView
        tabOne.text =  getString(R.string.listVoiceMail)
        tabOne.setTextColor(resources.getColor(R.color.colorAccent))
        tabLayout!!.getTabAt(0)!!.customView = tabOne

        val tabTwo = LayoutInflater.from(this).inflate(R.layout.custom_tab_chat, null) as TextView
        tabTwo.text =  getString(R.string.videomail)
        tabTwo.setTextColor(resources.getColor(R.color.colorAccent))
        tabLayout!!.getTabAt(1)!!.customView = tabTwo

        // The starting colors match page 0 being selected: the first label in the accent color and
        // the second dimmed.
        tabOne.setTextColor(resources.getColor(R.color.colorAccent))
        tabTwo.setTextColor(resources.getColor(R.color.color_off_colorAccent))

        tabLayout!!.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabSelected(tab: TabLayout.Tab) {

                 // Reads the position from the shared tabLayout rather than from the tab argument.
                 // Positions other than 0 and 1 leave both the colors and the type unchanged.
                 when (tabLayout!!.selectedTabPosition) {
                    0 -> {
                        MEDIAMAIL_TYPE = 1
                        tabOne.setTextColor(resources.getColor(R.color.colorAccent))
                        tabTwo.setTextColor(resources.getColor(R.color.color_off_colorAccent))
                    }
                    1 -> {
                        MEDIAMAIL_TYPE = 2
                        tabOne.setTextColor(resources.getColor(R.color.color_off_colorAccent))
                        tabTwo.setTextColor(resources.getColor(R.color.colorAccent))
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })
    }

    private fun setupViewPager() {
        adapter = TabAdapter(supportFragmentManager)
        adapter!!.addFragment(VoiceMailFragment.newInstance())
        adapter!!.addFragment(VideoMailFragment.newInstance())
        viewPager!!.adapter = adapter
        tabLayout!!.setupWithViewPager(viewPager)
    }

    /**
     * Holds prebuilt fragment instances and returns the same instance each time a position is
     * requested. fm must be non-null, or the !! throws before the adapter exists.
     */
    inner class TabAdapter(fm: FragmentManager?) : FragmentStatePagerAdapter(fm!!) {
        private val mFragmentList = ArrayList<Fragment>()

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }
        fun getFragment(pos:Int):Fragment{
            return mFragmentList.get(pos)
        }

        fun addFragment(fragment: Fragment) {
            mFragmentList.add(fragment)
        }

        override fun getCount(): Int {
            // After setupViewPager this is 2, which is the tab count setUpTab relies on.
            return mFragmentList.size
        }
    }

}
