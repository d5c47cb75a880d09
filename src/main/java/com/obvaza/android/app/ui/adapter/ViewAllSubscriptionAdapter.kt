/*
 * Lays out PublicPortalModal entries as cards from single_home_public_portal, sizing each
 * thumbnail from the item's stored dimensions and showing the owner's avatar, name and optional
 * view count. The host registers a ViewPortalCallBack with setVieAllCallBack. A card tap reports
 * the video URL, name and portal ID, and an avatar tap reports the adapter position.
 * onBindViewHolder refreshes the shared drawablePic field before calling MyViewHolder.setData,
 * which reads it for the card background.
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

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.PublicPortalModal
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.video_filter.utils.UIUtils

class ViewAllSubscriptionAdapter(private val context: Context, private val publicPortalModalArrayList: ArrayList<PublicPortalModal>?) : RecyclerView.Adapter<ViewAllSubscriptionAdapter.MyViewHolder>() {
    private var viewPortalCallBack: ViewPortalCallBack? = null
    private val TAG: String = ViewAllSubscriptionAdapter::class.java.simpleName
    /**
     * All holders share this field, and every bind replaces it, so setData must run after the
     * reassignment to give each card the fresh gradient.
     */
    private var drawablePic: GradientDrawable? = null
    /**
     * Read once when the adapter is built and reused for every row.
     */
    private val deviceWidth: Int = AppUtils.deviceWidth(context)

    interface ViewPortalCallBack {
        fun onPlay(videoUrl: String?, title: String?, portalID: Int)
        fun onProfileClick(adapterPosition: Int)
    }

    fun setVieAllCallBack(viewPortalCallBack: ViewPortalCallBack?) {
        this.viewPortalCallBack = viewPortalCallBack
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.single_home_public_portal, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val modal = publicPortalModalArrayList!![position]
        drawablePic = AppUtils.setGradient()
        holder.setData(modal)
    }

    override fun getItemCount(): Int {
        return publicPortalModalArrayList?.size ?: 0
    }

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        var imgPortal: ImageView = itemLayoutView.findViewById(R.id.imgPortal)
        var txtPortalName: TextView = itemLayoutView.findViewById(R.id.txtPortalName)
        var imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
        var mainLayout: LinearLayout = itemLayoutView.findViewById(R.id.mainLayout)
        var txtViewCount: TextView = itemLayoutView.findViewById(R.id.txtViewCount)
        var llViewerCount: LinearLayout = itemLayoutView.findViewById(R.id.llViewerCount)

        fun setData(modal: PublicPortalModal) {
            // A height of zero or below falls back to the fixed _150sdp dimension. Otherwise, on a
            // 1080-pixel-wide device an 1200 by 800 item passes 540, 400f and 600f, and halving
            // both sides leaves their ratio unchanged.
            if (modal.height <= 0) {
                imgPortal.layoutParams.height = UIUtils.getResources().getDimension(R.dimen._150sdp).toInt()
            } else {
                // Two columns: scale the image to half the screen width, keeping its aspect ratio
                imgPortal.layoutParams.height = AppUtils.getAspectHeight(deviceWidth / 2, modal.height / 2f, modal.width / 2f)
            }
            // The item's color code is passed for both trailing color arguments of the thumbnail
            // load, and thumbPortalVideo must be non-null.
            val colorCode = AppUtils.getColorCodeInt(modal.colorCode)
            AppUtils.loadChatImage(context, imgPortal, modal
                    .thumbPortalVideo!!, colorCode, colorCode)
            txtPortalName.text = AppUtils.properString(modal.portalName)
            mainLayout.background = drawablePic

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    AppUtils.preventTwoClick(view)
                    // The guard checks the list, not the callback, so setVieAllCallBack must have
                    // received a non-null callback before any card is tapped.
                    if (publicPortalModalArrayList != null)
                        viewPortalCallBack!!.onPlay(modal.videoURL, modal.portalName, modal.portalID)
                }
            })

            AppUtils.loadUserImageCircleWithName(context, imgProfile, modal.userProfileImage, modal.userProfileImage, modal.userId, R.drawable.default_user, R.drawable.default_user)

            imgProfile.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    AppUtils.preventTwoClick(view)
                    // adapterPosition is read at tap time, so it reflects the row's current
                    // position rather than the one it had when bound.
                    viewPortalCallBack!!.onProfileClick(adapterPosition)
                }
            })

            if (AppUtils.isStrNotNull(modal.viewCount)) {
                txtViewCount.text = modal.viewCount
                llViewerCount.visibility = View.VISIBLE
            } else llViewerCount.visibility = View.INVISIBLE
        }
    }
}
