/*
 * Shows friend portal entries in a RecyclerView, one inflated row per FriendPortalBean.
 * onBindViewHolder takes the bean for a position and stores a fresh gradient in the shared
 * drawablePic field. It then calls the holder's setData, which reads that field, so the gradient
 * must be set first. setData fills the thumbnail, name, profile picture and optional view count.
 * It routes taps on the row and on the profile picture to the FriendPortalCallback supplied by the
 * owner.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.FriendPortalBean
import com.obvaza.android.app.utils.AppUtils

/**
 * A null list is shown as an empty list, and the callback may also be null.
 */
class FriendPortalAdapter(
    activity: FragmentActivity,
    private val friendPortalBeans: ArrayList<FriendPortalBean>?,
    val friendPortalCallback: FriendPortalCallback?
) : RecyclerView.Adapter<FriendPortalAdapter.MyViewHolder>() {

    private val TAG: String = HomeFriendPortalAdapter::class.java.simpleName
    private val context: Context = activity
    /**
     * One field is shared by all holders: each bind overwrites it just before setData reads it for
     * the row being bound.
     */
    private var drawablePic: GradientDrawable? = null

    /**
     * onPlay receives the bean's own video URL, name and ID, while onProfileClick receives only
     * the adapter position.
     */
    interface FriendPortalCallback {
        fun onPlay(videoUrl: String, title: String, portalId: Int)
        fun onProfileClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.single_home_live_portal, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Binding only happens when getItemCount is above zero, and that needs a non-null list.
        val portalBean = friendPortalBeans!![position]
        drawablePic = AppUtils.setGradient()
        holder.setData(portalBean)
    }

    override fun getItemCount(): Int {
        return if (friendPortalBeans == null) 0 else friendPortalBeans.size
    }

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        var mainLayout: LinearLayout = itemLayoutView.findViewById(R.id.mainLayout)
        var imgPortal: ImageView = itemLayoutView.findViewById(R.id.imgPortal)
        var txtPortalName: TextView = itemLayoutView.findViewById(R.id.txtPortalName)
        var imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
        /**
         * Hidden once when the holder is created; setData never makes it visible again.
         */
        var btnLive: ImageView = itemLayoutView.findViewById<ImageView>(R.id.btnLive).apply { visibility = View.GONE }
        var imgCircle: ImageView = itemLayoutView.findViewById(R.id.imgCircle)
        var txtViewCount: TextView = itemLayoutView.findViewById(R.id.txtViewCount)
        var llViewerCount: LinearLayout = itemLayoutView.findViewById(R.id.llViewerCount)

        fun setData(modal: FriendPortalBean) {
            AppUtils.loadChatImage(
                context,
                imgPortal,
                modal.thumbPortalVideo,
                R.drawable.gray_cursor,
                R.drawable.gray_cursor
            )
            txtPortalName.text = AppUtils.properString(modal.portalName)
            // The listener is reassigned on every bind, so a recycled row plays the bean it
            // currently shows.
            itemView.setOnClickListener {
                AppUtils.preventTwoClick(it)
                // Without a callback, a row tap only reaches preventTwoClick.
                if (friendPortalCallback != null) {
                    val videoURL = modal.videoURL
                    friendPortalCallback.onPlay(
                        videoURL,
                        modal.portalName,
                        modal.portalID
                    )
                }
            }

            mainLayout.background = drawablePic


            AppUtils.loadUserImageCircleWithName(
                context,
                imgProfile,
                modal.apiProfileImage,
                modal.userName,
                modal.userID,
                R.drawable.default_user,
                R.drawable.default_user
            )
            imgProfile.setOnClickListener {
                AppUtils.preventTwoClick(it)
                // adapterPosition is read at tap time, so it reflects the row's current position.
                friendPortalCallback!!.onProfileClick(adapterPosition)
            }
            // INVISIBLE keeps the count's space in the layout, so rows with and without a count
            // keep the same layout.
            if (AppUtils.isStrNotNull(modal.viewCount)) {
                txtViewCount.text = modal.viewCount
                llViewerCount.visibility = View.VISIBLE
            } else llViewerCount.visibility = View.INVISIBLE
        }

    }
}
