/*
 * Routes taps on the fragment's explore list. onPlay picks one of three paths by item: type 2
 * opens that user's gallery post list, a still-streaming item sets the dynamic and stream servers
 * from the item and then hands its portal to the fragment, and any other item builds a slider of
 * recorded public portal videos and opens it at the tapped one. onProfileClick opens the item
 * owner's profile through the fragment. Every path reads exploreList by position, so that list
 * must stay in step with the adapter.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import android.content.Context
import android.content.Intent
import com.obvaza.android.app.modal.PortalVideoSliderModel
import com.obvaza.android.app.ui.activity.GalleryPostListActivity
import com.obvaza.android.app.ui.activity.VideoSliderViewActivity
import com.obvaza.android.app.ui.adapter.MyAllLivePublicAdapter
import com.obvaza.android.app.utils.AppUtils
import java.io.Serializable
import java.util.ArrayList

class NewHomeFragmentForYouCallBack(private val fragment: NewHomeFragment) : MyAllLivePublicAdapter.ForYouCallBack {

    override fun onPlay(position: Int) {
        // An empty list returns early; a null list throws on the !!, and a position past the end
        // of a non-empty list still throws on indexing.
        if (fragment.exploreList!!.size == 0) return

        val isStreamingContinue = fragment.exploreList!![position].isStreamingCountinueForLive
        val type = fragment.exploreList!![position].type
        val galleryId = fragment.exploreList!![position].galleryId
        val userId = fragment.exploreList!![position].userID.toString()
        // Type is tested before the streaming flag, so a type 2 item opens its gallery even if it
        // is marked as streaming.
        if (type == 2) {
            val postlistIntent = Intent(fragment.activity as Context?, GalleryPostListActivity::class.java)
            postlistIntent.putExtra("isFriendGallery", true)
            postlistIntent.putExtra("UserId", userId)
            postlistIntent.putExtra("GalleryId", galleryId)
            postlistIntent.putExtra("from", "Public Gallery")
            postlistIntent.putExtra("SearchName", " ")
            postlistIntent.putExtra("SearchByType", " ")
            fragment.startActivityForResult(postlistIntent, 204)
        } else if (isStreamingContinue) {
            val portalName = fragment.exploreList!![position].portalName
            val portalId = fragment.exploreList!![position].portalID.toString()
            val streamServerIP =
                fragment.exploreList!![position].streamServer
            val streamDomain =
                fragment.exploreList!![position].streamDomain
            val dynemicServer =
                fragment.exploreList!![position].serverIp
            // Both server settings are applied before callAcceptRejectPortal runs, so they hold
            // this item's values at that point.
            AppUtils.setDynemicServer(dynemicServer)
            AppUtils.setStreamServer(streamServerIP, streamDomain)
            fragment.callAcceptRejectPortal(portalName, portalId)
        } else {
            // Only recorded (not live) portal videos go into the slider
            val videoSliderList = ArrayList<PortalVideoSliderModel>()
            for (i in 0 until fragment.exploreList!!.size) {
                val homeLivePublicPortalBean = fragment.exploreList!![i]
                // Besides being recorded, an item must be type 1, so galleries are left out too.
                // Example: items [type 1 recorded, type 2, type 1 live, type 1 recorded] give a
                // two-entry slider.
                if (!homeLivePublicPortalBean.isStreamingCountinueForLive && homeLivePublicPortalBean.type == 1) {
                    val videoSliderModel = PortalVideoSliderModel()
                    videoSliderModel.portalID = homeLivePublicPortalBean.portalID.toString()
                    videoSliderModel.videoURL = homeLivePublicPortalBean.videoURL
                    videoSliderModel.portalName = homeLivePublicPortalBean.portalName
                    videoSliderModel.thumbPortalVideo = homeLivePublicPortalBean.thumbPortalVideo
                    videoSliderModel.portalSessionType =
                        "Public"
                    videoSliderModel.userName = homeLivePublicPortalBean.username
                    videoSliderList.add(videoSliderModel)
                }
            }
            // The slider is pointed at the tapped item by portal ID, not by index, because
            // filtering shifts indexes: in the example above, tapped index 3 becomes slider index
            // 1.
            val playVideoId =
                fragment.exploreList!![position].portalID.toString()
            val intent = Intent(fragment.context, VideoSliderViewActivity::class.java)
            intent.putExtra("portalId", playVideoId)
            intent.putExtra(
                "livePortalList",
                videoSliderList as Serializable
            )
            // Plain startActivity, so no result comes back from the slider, unlike the gallery
            // launch with code 204.
            fragment.startActivity(intent)
        }
    }

    override fun onProfileClick(position: Int) {
        val exploreItem = fragment.exploreList!![position]
        fragment.gotoUserProfileActivity(exploreItem.userID.toString())
    }

}
