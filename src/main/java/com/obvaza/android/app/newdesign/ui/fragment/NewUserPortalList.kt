/*
 * Hosts a four-tab portal screen (list, missed, saved, shared) plus a filter label, swapping the
 * matching content fragment into R.id.fragment_container each time a tab is picked. onViewCreated
 * binds the five views in initIUView, which selects the list tab at once, and only then registers
 * this fragment as their click listener. A tab click goes through onClick to textClick. textClick
 * restyles all four tabs so just one looks selected, then calls callFragment with a new fragment.
 * The filter label shows only on the list tab. Tapping it opens a popup of three modes, each
 * reloading the list tab's fragment with a different mode string.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.adapter.PopUpWindowAdapter
import com.obvaza.android.app.newdesign.ui.dialog.CustomPopupDialog
import com.obvaza.android.app.ui.fragment.BaseFragment
import com.obvaza.android.app.ui.fragment.MissedPortalListFragment
import com.obvaza.android.app.ui.fragment.SavedPortalFragment
import com.obvaza.android.app.ui.fragment.SharedPortalFragment
import com.obvaza.android.app.ui.fragment.UserPortalListFragment

class NewUserPortalList : BaseFragment() {
    companion object {
        private val TAG = NewUserPortalList::class.java.simpleName
    }

    /**
     * Backing list for TabAdapter, which reads and appends to it directly because it is an inner
     * class.
     */
    private val mFragmentList: MutableList<Fragment> = ArrayList()
    private var adapter: TabAdapter? = null

    private lateinit var txtList: TextView
    private lateinit var txtMissed: TextView
    private lateinit var txtSaved: TextView
    private lateinit var txtShared: TextView
    private lateinit var txtFilter: TextView

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }


    override fun onCreateView(inflater: LayoutInflater,
                     container: ViewGroup?,
                     savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.new_layout_fragment_user_portal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initIUView must run first, because registerForClickEvent dereferences the lateinit views
        // it assigns.
        initIUView(view)
        registerForClickEvent()
    }

    override fun initIUView(view: View) {
        super.initIUView(view)

        txtList = view.findViewById(R.id.txtList)
        txtMissed = view.findViewById(R.id.txtMissed)
        txtSaved = view.findViewById(R.id.txtSaved)
        txtShared = view.findViewById(R.id.txtShared)
        txtFilter = view.findViewById(R.id.txtFilter)

        // Selects the list tab as the starting state. This must come after all five lookups, since
        // textClick touches every tab view and the filter label.
        textClick(txtList)
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        txtList.setOnClickListener(this)
        txtMissed.setOnClickListener(this)
        txtSaved.setOnClickListener(this)
        txtShared.setOnClickListener(this)
        txtFilter.setOnClickListener(this)
    }

    /**
     * Only the five bound ids are handled; clicks from other views fall through after the base
     * class's onClick.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when(view.id) {
            R.id.txtList -> textClick(txtList)
            R.id.txtMissed -> textClick(txtMissed)
            R.id.txtSaved -> textClick(txtSaved)
            R.id.txtShared -> textClick(txtShared)
            R.id.txtFilter -> openPopupMenu()
        }
    }

    /**
     * Each branch sets all four tabs. The chosen one gets the top-bar text color and the blue
     * drawable. The others get the accent color and a transparent background color, which replaces
     * any drawable a previous selection left. Any view other than the list, missed or saved tab
     * falls into the last branch and selects the shared tab.
     */
    private fun textClick(view: TextView) {
        if (view == txtList) {
            txtList.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_top_bar_background))
            txtList.background    = ContextCompat.getDrawable(requireActivity(), R.drawable.new_blue_btn_bg)

            txtMissed.setTextColor(ContextCompat.getColor(requireActivity(),R.color.colorAccent))
            txtMissed.setBackgroundColor(ContextCompat.getColor(requireActivity(),R.color.transparent))

            txtSaved.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent))
            txtSaved.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.transparent))

            txtShared.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent))
            txtShared.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.transparent))

            // A new instance is built on every selection, so re-tapping the list tab reloads it in
            // private mode whatever filter was picked before.
            callFragment(UserPortalListFragment(false, getString(R.string.private_portal_mode)))

            // Resets the label to the first popup entry so it matches the private mode just
            // loaded.
            txtFilter.text = getString(R.string.private_mode)
            txtFilter.visibility = View.VISIBLE
        } else if (view == txtMissed) {
            txtList.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent))
            txtList.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.transparent))

            txtMissed.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_top_bar_background))
            txtMissed.background    = ContextCompat.getDrawable(requireActivity(), R.drawable.new_blue_btn_bg)

            txtSaved.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent))
            txtSaved.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.transparent))

            txtShared.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent))
            txtShared.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.transparent))
            // The missed, saved and shared tabs have no filter modes, so the label is hidden with
            // GONE and frees its layout space.
            callFragment(MissedPortalListFragment())

            txtFilter.visibility = View.GONE
        } else if (view == txtSaved) {
            txtList.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent))
            txtList.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.transparent))

            txtMissed.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent))
            txtMissed.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.transparent))

            txtSaved.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_top_bar_background))
            txtSaved.background    = ContextCompat.getDrawable(requireActivity(), R.drawable.new_blue_btn_bg)

            txtShared.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent))
            txtShared.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.transparent))
            callFragment(SavedPortalFragment())

            txtFilter.visibility = View.GONE
        } else {
            txtList.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent))
            txtList.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.transparent))

            txtMissed.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent))
            txtMissed.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.transparent))

            txtSaved.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent))
            txtSaved.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.transparent))

            txtShared.setTextColor(ContextCompat.getColor(requireActivity(), R.color.color_top_bar_background))
            txtShared.background    = ContextCompat.getDrawable(requireActivity(), R.drawable.new_blue_btn_bg)
            // Every branch ends by replacing the container content, so exactly one tab's fragment
            // is shown at a time.
            callFragment(SharedPortalFragment())

            txtFilter.visibility = View.GONE
        }
    }

    /**
     * The order of the strings added here fixes the positions the selection listener checks. For
     * example, position 1 is public_mode and maps to public_portal_mode.
     */
    private fun openPopupMenu() {
        val all = ArrayList<String>()
        all.add(getString(R.string.private_mode))
        all.add(getString(R.string.public_mode))
        all.add(getString(R.string.portal_live_mode))
        val menu = CustomPopupDialog(context!!, all)
        menu.height = ViewGroup.LayoutParams.WRAP_CONTENT
        menu.width = ViewGroup.LayoutParams.WRAP_CONTENT
        menu.setOutsideTouchable(true)
        menu.isFocusable = true
        // The popup is anchored below the filter label. Being focusable and outside-touchable, a
        // tap elsewhere closes it without a selection.
        menu.showAsDropDown(txtFilter)
        // sets the listener for the selected item
        menu.setCategorySelectedListener(object : PopUpWindowAdapter.CategorySelectedListener {
            // The label takes the tapped entry's own text, and the list fragment is rebuilt with
            // the mode string for that position. A position outside 0 to 2 changes nothing and
            // only closes the popup.
            override fun onCategorySelected(position: Int, category: String) {
                if (position == 0) {
                    txtFilter.text = category
                    callFragment(UserPortalListFragment(false, getString(R.string.private_portal_mode)))
                } else if (position == 1) {
                    txtFilter.text = category
                    callFragment(UserPortalListFragment(false, getString(R.string.public_portal_mode)))
                } else if (position == 2) {
                    txtFilter.text = category
                    callFragment(UserPortalListFragment(false, getString(R.string.live_portal_mode)))
                }
                // Dismissal happens for every position, so the popup never stays open after a
                // choice.
                menu.dismiss()
            }
        })
    }

    /**
     * Works through the activity's fragment manager rather than a child manager, so the container
     * id is resolved in the activity's view hierarchy.
     */
    private fun callFragment(fragment: Fragment) {
        val fragmentManager = activity!!.supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // replace removes whatever fragment currently occupies the container, so switching tabs
        // discards the previous tab's fragment and its state.
        fragmentTransaction.replace(R.id.fragment_container, fragment)
        // The transaction is not added to the back stack, so Back does not step through earlier
        // tabs.
        fragmentTransaction.commit()
    }

    /**
     * A pager adapter whose pages are the entries of mFragmentList in insertion order.
     */
    inner class TabAdapter(fm: FragmentManager?) : FragmentStatePagerAdapter(fm!!) {

        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        /**
         * POSITION_NONE marks every page as changed, so notifyDataSetChanged destroys and
         * recreates all pages instead of keeping existing ones.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

        /**
         * Appending alone does not refresh a pager; getCount reflects the new size only after
         * notifyDataSetChanged.
         */
        fun addFragment(fragment: Fragment) {
            mFragmentList.add(fragment)

        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

    }

}
