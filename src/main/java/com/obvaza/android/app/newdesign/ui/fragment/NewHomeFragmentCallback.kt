/*
 * Handles the hide action from a bottom sheet for one of three home sections: for the portal, shop
 * or channel section it records app usage with a section-specific number, stores a boolean
 * preference marking that section hidden and collapses the fragment's matching layout.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import android.view.View
import com.obvaza.android.app.newdesign.ui.bottomsheet.BottomSheetHideView
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.PreferenceManager

class NewHomeFragmentCallback(private val fragment: NewHomeFragment) : BottomSheetHideView.ClickCallback {

    override fun setOnHide(fromView: Int) {
        // Any other fromView value matches no branch, so nothing is recorded, stored or hidden.
        when (fromView) {
            Constant.PORTAL -> {
                // requireContext throws if the fragment is no longer attached when the sheet
                // reports the hide.
                AppUtils.updateAppUsageTime(fragment.requireContext(), 1)
                PreferenceManager.setBooleanPreference(
                    fragment.requireContext(),
                    "Hide Live Portals",
                    true
                )
                // GONE takes the section out of layout, so the sections below move up instead of
                // leaving a gap.
                fragment.portalLay.visibility = View.GONE
            }
            Constant.SHOP -> {
                AppUtils.updateAppUsageTime(fragment.requireContext(), 2)
                PreferenceManager.setBooleanPreference(
                    fragment.requireContext(),
                    "Hide Shops",
                    true
                )
                fragment.shopLay.visibility = View.GONE
            }
            Constant.CHANNEL -> {
                AppUtils.updateAppUsageTime(fragment.requireContext(), 3)
                PreferenceManager.setBooleanPreference(
                    fragment.requireContext(),
                    "Hide Channels",
                    true
                )
                fragment.channelLay.visibility = View.GONE
            }
        }
    }
}
