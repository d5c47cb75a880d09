/*
 * Handles taps in the live portal subscription list: onPlay turns every entry of the fragment's
 * livePortalLists into a slider item marked "Live" and opens VideoSliderViewActivity at the given
 * portal ID, and onProfileClick opens the owner's profile through the fragment.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import android.content.Intent
import com.obvaza.android.app.modal.PortalVideoSliderModel
import com.obvaza.android.app.ui.activity.VideoSliderViewActivity
import com.obvaza.android.app.ui.adapter.HomeSubscriptionAdapter
import java.io.Serializable
import java.util.ArrayList

class NewHomeFragmentPortalListCallback(private val fragment: NewHomeFragment) : HomeSubscriptionAdapter.SubscribePortalCallBack {

    override fun onPlay(videoUrl: String, title: String, portalID: Int) {
        // An empty list returns early with nothing opened.
        if (fragment.livePortalLists!!.size == 0) return

        val videoSliderList = ArrayList<PortalVideoSliderModel>()
        for (i in 0 until fragment.livePortalLists!!.size) {
            val portal = fragment.livePortalLists!![i]
            val videoSliderModel = PortalVideoSliderModel()
            videoSliderModel.portalID = portal.portalID.toString()
            // These !! throw if any portal lacks a video URL, name or thumbnail, so one incomplete
            // entry stops the whole play action.
            videoSliderModel.videoURL = portal.videoURL!!
            videoSliderModel.portalName = portal.portalName!!
            videoSliderModel.thumbPortalVideo = portal.thumbPortalVideo!!
            videoSliderModel.portalSessionType = "Live"
            videoSliderList.add(videoSliderModel)
        }
        val intent = Intent(fragment.context, VideoSliderViewActivity::class.java)
        // Prefixing "" turns the Int ID into a String, the same form as the portal IDs stored in
        // the slider entries.
        intent.putExtra("portalId", "" + portalID)
        intent.putExtra(
            "livePortalList",
            videoSliderList as Serializable
        )
        fragment.startActivity(intent)
    }

    override fun onProfileClick(position: Int) {
        val portal = fragment.livePortalLists!![position]
        fragment.gotoUserProfileActivity(portal.userId.toString())
    }
}
