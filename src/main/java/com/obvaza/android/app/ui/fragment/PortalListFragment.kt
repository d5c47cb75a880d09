/*
 * Shows four image tabs that each swap a child fragment into fragment_container1. The chosen tab
 * is tinted with the accent color and the one chosen before it is tinted white. onViewCreated
 * picks the first tab from the "from" argument, and later taps go through onClick. Both paths
 * share callFragment and activeSelectedColor, so each tab change replaces the current child
 * instead of stacking another on top. imgLastSelected carries the tab to un-highlight from one
 * call to the next.
 */
package com.obvaza.android.app.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.obvaza.android.app.R

class PortalListFragment : BaseFragment() {

    /**
     * Holds the "from" argument, or null when no arguments were passed; it only chooses the
     * initial tab.
     */
    private var fromView: String? = null


    private lateinit var imgPortalList: ImageView
    private lateinit var imgMissedPortal: ImageView
    private lateinit var imgDownloadedPortal: ImageView
    private lateinit var imgSharedPortal: ImageView
    private lateinit var imgLastSelected: ImageView


    var mContext: Context?=null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_portal_list, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (arguments != null) fromView = arguments?.getString("from")
        // Must run before registerForClickEvent and activeSelectedColor, because both read the
        // lateinit image views and would throw if these were not bound yet.
        initIUView(view)
        registerForClickEvent()
        // Open the tab requested by the caller; anything else falls back to the portal list
        if (fromView!=null) {
            // Matching ignores case, so "missedportal" opens the missed tab. "EndProfile", an
            // unknown value and a null value all open the portal list.
            if (fromView.equals("EndProfile", ignoreCase = true)) {
                activeSelectedColor(imgPortalList)
                callFragment(UserPortalListFragment.newInstance(false, getString(R.string.private_portal_mode)), false)
            }
            else if (fromView.equals("missedPortal", ignoreCase = true)) {
                activeSelectedColor(imgMissedPortal)
                callFragment(MissedPortalListFragment(), false)
            }
            else if (fromView.equals("savedPortal", ignoreCase = true)) {
                activeSelectedColor(imgDownloadedPortal)
                callFragment(SavedPortalFragment(), false)
            }
            else if (fromView.equals("sharedPortal", ignoreCase = true)) {
                activeSelectedColor(imgSharedPortal)
                callFragment(SharedPortalFragment(), false)
            }

             else  {
                activeSelectedColor(imgPortalList)
                (callFragment(UserPortalListFragment.newInstance(false, getString(R.string.private_portal_mode)), false))
            }
        }else {

            activeSelectedColor(imgPortalList)
            (callFragment(UserPortalListFragment.newInstance(false, getString(R.string.private_portal_mode)), false))
        }

    }


    override fun initIUView(view: View) {
        super.initIUView(view)
        imgPortalList = view.findViewById(R.id.imgPortalList)
        imgMissedPortal = view.findViewById(R.id.imgMissedPortal)
        imgDownloadedPortal = view.findViewById(R.id.imgDownloadedPortal)
        imgSharedPortal = view.findViewById(R.id.imgSharedPortal)
        // Starts as a detached ImageView outside the layout, so the first activeSelectedColor call
        // has something to tint white without touching a real tab.
        imgLastSelected = ImageView(activity)

    }

    override fun registerForClickEvent() {
        imgPortalList.setOnClickListener(this)
        imgMissedPortal.setOnClickListener(this)
        imgDownloadedPortal.setOnClickListener(this)
        imgSharedPortal.setOnClickListener(this)
    }


    override fun onClick(view: View) {
        super.onClick(view)
        // Ids other than the four tabs do nothing. Tapping the tab that is already selected still
        // commits a fresh instance of its fragment.
        when (view.id) {
            R.id.imgPortalList -> {
                activeSelectedColor(imgPortalList)
                callFragment(UserPortalListFragment.newInstance(false, getString(R.string.private_portal_mode)), false)
            }
            R.id.imgMissedPortal -> {
                activeSelectedColor(imgMissedPortal)
                callFragment(MissedPortalListFragment(), false)
            }
            R.id.imgDownloadedPortal -> {
                activeSelectedColor(imgDownloadedPortal)
                callFragment(SavedPortalFragment(), false)
            }
            R.id.imgSharedPortal ->   {
                activeSelectedColor(imgSharedPortal)
                callFragment(SharedPortalFragment(), false)

            }
            else -> {
            }
        }
    }

    private fun callFragment(fragment: Fragment, isAnimation: Boolean) {
        // The transaction is created only while an activity is present; otherwise ft is null and
        // the tab's fragment is silently not shown. The child fragment manager ties these
        // fragments to this fragment's lifecycle.
        val ft = activity?.let { childFragmentManager.beginTransaction() }
        ft?.replace(R.id.fragment_container1, fragment)
        ft?.commit()

    }


    /**
     * Order matters when the same tab is chosen twice: imgLastSelected equals currentSelected, so
     * it is tinted white and then accent, ending accent-colored. Reversing the two calls would
     * leave a reselected tab white.
     */
    private fun activeSelectedColor(currentSelected: ImageView) {
        imgLastSelected.setColorFilter(resources.getColor(R.color.white))
        currentSelected?.setColorFilter(resources.getColor(R.color.colorAccent))
        imgLastSelected = currentSelected
    }
}
