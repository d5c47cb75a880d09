/*
 * Runs a search screen: a text field above three tabs that sit on a non-swipeable pager, each page
 * a separate Shared_My_Public_SeasonFragment. onViewCreated calls initIUView, which builds the
 * pager and tabs, then setUIData and registerForClickEvent. The search action, the search icon,
 * the clear button and an OK result from SeasonCategoryActivity all call notifyDataSetChanged and
 * then setUpTab. The adapter returns POSITION_NONE, so every page is rebuilt, and the tab layout
 * repopulates its tabs and drops their custom views. editSearch and tab_layout live in the
 * companion object, so each new view overwrites them for every instance.
 */
package com.obvaza.android.app.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.Nullable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.google.android.material.tabs.TabLayout
import com.obvaza.android.app.R
import com.obvaza.android.app.ui.activity.SeasonCategoryActivity
import com.obvaza.android.app.utils.widget.NonSwipeViewPager

import java.util.ArrayList

class SearchScriberFragment : BaseFragment() {
    private lateinit var viewpager: NonSwipeViewPager
    private lateinit var rlAddSeason: RelativeLayout
    private lateinit var tabOne: TextView
    private lateinit var tabTwo: TextView
    private lateinit var tabThree: TextView
    private lateinit var imgClose: ImageView
    private lateinit var imgSearch: ImageView
    private var adapter: TabAdapter? = null
    /**
     * Set in onAttach and cleared in onDetach; setUpTab inflates the tab views through it.
     */
    private var context: Context? = null

    companion object {
        /**
         * Shared by all instances of the fragment, so they point at the views of whichever
         * fragment last ran initIUView.
         */
        var editSearch: EditText? = null
        var tab_layout: TabLayout? = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    @Nullable
    override fun onCreateView(
        inflater: LayoutInflater, @Nullable container: ViewGroup?,
        @Nullable savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frgment_search_result, container, false)
    }

    override fun onViewCreated(view: View, @Nullable savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initIUView(view)
        setUIData()
        registerForClickEvent()
    }

    override fun initIUView(view: View) {
        editSearch = view.findViewById(R.id.et_search)
        tab_layout = view.findViewById(R.id.tab_layout)
        imgSearch = view.findViewById(R.id.imgSearch)
        imgClose = view.findViewById(R.id.btn_cancel)
        viewpager = view.findViewById(R.id.viewpager)
        rlAddSeason = view.findViewById(R.id.rlAddSeason)

        // Order matters here. getTabAt(0..2) has a tab to return only after setupWithViewPager has
        // made one tab per page. The lateinit tab views must also be assigned by setUpTab before
        // the color calls below.
        setupViewPager()
        setUpTab()
        // With swiping off, pages change only when a tab is selected.
        viewpager.setPagingEnabled(false)
        tabOne.setTextColor(resources.getColor(R.color.colorAccent))
        tabTwo.setTextColor(resources.getColor(R.color.black))
        tabThree.setTextColor(resources.getColor(R.color.black))

        editSearch!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {

                // Show the clear button while there is text, otherwise the search button
                if (editable.toString().isNotEmpty()) {
                    imgClose.visibility = View.VISIBLE
                    imgSearch.visibility = View.GONE
                } else {
                    imgSearch.visibility = View.VISIBLE
                    imgClose.visibility = View.GONE
                }
            }
        })
        imgClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Clearing the text fires afterTextChanged with empty text, which swaps the clear
                // icon back to the search icon.
                editSearch!!.setText("")
                // The pages are recreated and the tab layout rebuilds its tabs, so the custom tab
                // views must be set again.
                viewpager.adapter!!.notifyDataSetChanged()
                setUpTab()
            }
        })

    }

    /**
     * Inflates three new TextViews on every call and replaces the tab fields, so colors set on the
     * old views are lost. It expects exactly three tabs, because getTabAt returns null otherwise
     * and the !! throws.
     */
    private fun setUpTab() {
        tabOne = LayoutInflater.from(context).inflate(R.layout.custom_tab_home, null) as TextView
        tabOne.setText(getString(R.string.searchPublic))
        tab_layout!!.getTabAt(0)!!.customView = tabOne

        tabTwo = LayoutInflater.from(context).inflate(R.layout.custom_tab_home, null) as TextView
        tabTwo.setText(getString(R.string.searchShared))
        tab_layout!!.getTabAt(1)!!.customView = tabTwo

        tabThree = LayoutInflater.from(context).inflate(R.layout.custom_tab_home, null) as TextView
        tabThree.setText(getString(R.string.searchMy))
        tab_layout!!.getTabAt(2)!!.customView = tabThree
    }

    private fun setupViewPager() {
        // childFragmentManager ties the page fragments to this fragment's lifecycle. The three
        // pages are added with no arguments, in the order that the tab titles follow.
        adapter = TabAdapter(childFragmentManager)
        adapter!!.addFragment(Shared_My_Public_SeasonFragment())
        adapter!!.addFragment(Shared_My_Public_SeasonFragment())
        adapter!!.addFragment(Shared_My_Public_SeasonFragment())
        viewpager.adapter = adapter
        tab_layout!!.setupWithViewPager(viewpager)
    }

    override fun registerForClickEvent() {
        imgSearch.setOnClickListener(this)
        rlAddSeason.setOnClickListener(this)
        editSearch!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, i: Int, keyEvent: KeyEvent?): Boolean {
                // Only the keyboard search action is handled and consumed. Other actions return
                // false, so the editor keeps its default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    viewpager.adapter!!.notifyDataSetChanged()
                    setUpTab()
                    // Reapplies the highlight to the freshly inflated tab views at the tab that is
                    // still selected.
                    setUI(tab_layout!!.selectedTabPosition)
                    return true
                }
                return false
            }
        })

        // Recolors the tab labels whenever a tab becomes selected. Unselect and reselect do
        // nothing.
        tab_layout!!.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                setUI(tab_layout!!.selectedTabPosition)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }

    /**
     * Handles taps from the search icon and the add-season row, which registerForClickEvent routes
     * here through this.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.imgSearch -> {
                viewpager.adapter!!.notifyDataSetChanged()
                setUpTab()
                setUI(tab_layout!!.selectedTabPosition)
            }

            R.id.rlAddSeason -> {
                val intent = Intent(activity, SeasonCategoryActivity::class.java)
                // Request code 116 is what onActivityResult checks before it resets the search.
                startActivityForResult(intent, 116)
            }
        }
    }

    /**
     * Highlights one tab in the accent color and paints the others black. 0 picks the first tab
     * and 1 the second. Any other value picks the third, for example 2, or -1 when no tab is
     * selected.
     */
    private fun setUI(position: Int) {
        if (position == 0) {
            tabOne.setTextColor(resources.getColor(R.color.colorAccent))
            tabTwo.setTextColor(resources.getColor(R.color.black))
            tabThree.setTextColor(resources.getColor(R.color.black))
        } else if (position == 1) {
            tabOne.setTextColor(resources.getColor(R.color.black))
            tabTwo.setTextColor(resources.getColor(R.color.colorAccent))
            tabThree.setTextColor(resources.getColor(R.color.black))
        } else {
            tabOne.setTextColor(resources.getColor(R.color.black))
            tabTwo.setTextColor(resources.getColor(R.color.black))
            tabThree.setTextColor(resources.getColor(R.color.colorAccent))
        }
    }

    override fun onDetach() {
        super.onDetach()
        this.context = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request 116 clears the query and rebuilds the pages and tabs.
        // Other results pass through untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 116) {
                editSearch!!.setText("")
                viewpager.adapter!!.notifyDataSetChanged()
                setUpTab()
            }
        }
    }


    /**
     * Keeps the pages in the order they were added. getItem indexes straight into that list, so a
     * position outside it throws.
     */
    class TabAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        private val mFragmentList = ArrayList<Fragment>()
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        fun addFragment(fragment: Fragment) {
            mFragmentList.add(fragment)
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        // Forces every page to be recreated on notifyDataSetChanged
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }
    }
}
