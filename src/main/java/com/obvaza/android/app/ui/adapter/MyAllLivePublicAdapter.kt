/*
 * Binds a list of live-portal and media items into a RecyclerView of cards, each sized from the
 * item's own dimensions against half the screen width. onBindViewHolder rebuilds the shared
 * gradient drawablePic and then calls MyViewHolder.setData, which reads it, so that order must
 * hold. setData picks the thumbnail, title, badge icon and counter row from the item's type. It
 * wires card and profile taps to the ForYouCallBack passed in through setCallback. That callback
 * must be set before the first tap, because it is a lateinit property and reading it while unset
 * throws.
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
import com.obvaza.android.app.modal.HomeLivePublicPortalBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.widget.RoundedImageView
import com.obvaza.android.app.video_filter.utils.UIUtils

import java.util.ArrayList

class MyAllLivePublicAdapter(
    private val context: Context,
    private val livePublicPortalBeans: ArrayList<HomeLivePublicPortalBean>?
) : RecyclerView.Adapter<MyAllLivePublicAdapter.MyViewHolder>() {
    /**
     * Screen width in pixels, read once at construction; setData gives half of it to
     * getAspectHeight as the target width.
     */
    private val deviceWidth: Int
    private lateinit var forYouCallBack: ForYouCallBack
    /**
     * A single drawable replaced on every bind; the row being bound takes the newest instance as
     * its background.
     */
    private lateinit var drawablePic: GradientDrawable

    fun setCallback(forYouCallBack: ForYouCallBack) {
        this.forYouCallBack = forYouCallBack
    }

    init {
        deviceWidth = AppUtils.deviceWidth(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(context)
            .inflate(R.layout.single_home_live_portal, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // This is reached only when getItemCount is above zero, so a null list never hits this !!.
        val modal = livePublicPortalBeans!![position]
        drawablePic = AppUtils.setGradient()
        holder.setData(modal)
    }

    override fun getItemCount(): Int {
        // A null list shows as an empty list instead of failing.
        return livePublicPortalBeans?.size ?: 0
    }

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        var mainLayout: LinearLayout
        var imgPortal: RoundedImageView
        var txtPortalName: TextView
        var imgProfile: ImageView
        var btnLive: ImageView
        var txtViewCount: TextView
        var colorCode = -0xb6b6ad
        var llViewerCount: LinearLayout
        var eye_icon: ImageView

        init {
            mainLayout = itemLayoutView.findViewById(R.id.mainLayout)
            imgPortal = itemLayoutView.findViewById(R.id.imgPortal)
            txtPortalName = itemLayoutView.findViewById(R.id.txtPortalName)
            imgProfile = itemLayoutView.findViewById(R.id.imgProfile)
            btnLive = itemLayoutView.findViewById(R.id.btnLive)
            txtViewCount = itemLayoutView.findViewById(R.id.txtViewCount)
            llViewerCount = itemLayoutView.findViewById(R.id.llViewerCount)
            eye_icon = itemLayoutView.findViewById(R.id.eye_icon)
        }

        fun setData(modal: HomeLivePublicPortalBean) {
            // Set on each bind because a recycled holder keeps whatever state its views last had.
            btnLive.visibility = View.VISIBLE
            // Items with no positive height get the fixed _150sdp height instead of one derived
            // from their aspect ratio.
            if (modal.height <= 0) {
                val params = imgPortal.layoutParams
                params.height = UIUtils.getResources().getDimension(R.dimen._150sdp).toInt()
            } else {
                val params = imgPortal.layoutParams
                // Both server sides are halved, which keeps their ratio. For example, a 1080 px
                // screen gives originalWidth 540, and a 1080x1920 item passes serverWidth 540f and
                // serverHeight 960f. Integer division drops the odd pixel of an odd screen width.
                val originalWidth = deviceWidth / 2
                val serverHeight = modal.height.toFloat() / 2
                val serverWidth = modal.width.toFloat() / 2
                val valueAfterRatio = AppUtils.getAspectHeight(
                    originalWidth,
                    serverHeight,
                    serverWidth
                )
                // params is the view's own layout params object, so the log below reads back this
                // same value.
                params.height = valueAfterRatio
                Logger.d(TAG,
                    "ServerHeight " + modal.height + " :: serverWidth :: " + modal.width + " :: height After ratio :: " + imgPortal.layoutParams.height
                )
            }

            // Type 2 items show media; the others show the live portal state
            if (modal.type == 2) {
                // mediaType 1 gets the image icon; every other media type gets the play icon.
                if (modal.mediaType == 1) {
                    btnLive.setImageResource(R.drawable.nw_ic_image)
                } else {
                    btnLive.setImageResource(R.drawable.nw_ic_play_btn)
                }
            } else {
                // Non-media items show the red dot while their stream continues, and the portal
                // icon otherwise.
                if (modal.isStreamingCountinueForLive) btnLive.setImageResource(R.drawable.red_dot) else btnLive.setImageResource(
                    R.drawable.nw_tab_portal_selected
                )
            }

            val colorCodeInt = AppUtils.getColorCodeInt(modal.colorCode)
            // Media items show their media URL and the poster's username; the others show the
            // portal video thumbnail and the portal name.
            if (modal.type == 2) {
                AppUtils.loadChatImage(
                    context,
                    imgPortal,
                    modal.mediaUrl,
                    colorCodeInt,
                    colorCodeInt
                )
                txtPortalName.text = AppUtils.properString(modal.username)
            } else {

                AppUtils.loadChatImage(
                    context,
                    imgPortal,
                    modal.thumbPortalVideo,
                    colorCodeInt,
                    colorCodeInt
                )
                txtPortalName.text = AppUtils.properString(modal.portalName)
            }

            mainLayout.background = drawablePic
            // adapterPosition is read at tap time, not at bind time, so it follows later moves; it
            // can be RecyclerView.NO_POSITION if the row has been removed.
            itemView.setOnClickListener { view ->
                AppUtils.preventTwoClick(view)
                if (forYouCallBack != null) {
                    forYouCallBack.onPlay(adapterPosition)
                }
            }
            AppUtils.loadUserImageCircleWithName(context, imgProfile,
                modal.apiProfileImage,
                modal.username, modal.userID,
                R.drawable.default_user, R.drawable.default_user)
            imgProfile.setOnClickListener { v ->
                AppUtils.preventTwoClick(v)
                forYouCallBack.onProfileClick(adapterPosition)
            }

            // Only type 1 shows viewers with the eye icon; all other types, media included, reuse
            // the same row for the like count with the like icon.
            if (modal.type == 1) {
                if (AppUtils.isStrNotNull(modal.viewCount)) {
                    eye_icon.setImageResource(R.drawable.nw_ic_eye_viewers)
                    txtViewCount.text = modal.viewCount
                    llViewerCount.visibility = View.VISIBLE
                } else {
                    // INVISIBLE rather than GONE keeps the row's space in the card layout.
                    llViewerCount.visibility = View.INVISIBLE
                }
            } else {
                if (AppUtils.isStrNotNull(modal.likeCountStr)) {
                    eye_icon.setImageResource(R.drawable.nw_ic_like_selected)
                    txtViewCount.text = modal.likeCountStr
                    llViewerCount.visibility = View.VISIBLE
                } else {
                    llViewerCount.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Receives the adapter position of a tapped card or a tapped profile image.
     */
    interface ForYouCallBack {
        fun onPlay(pos: Int)
        fun onProfileClick(pos: Int)
    }

    companion object {
        private val TAG = MyAllLivePublicAdapter::class.java.simpleName
    }
}
