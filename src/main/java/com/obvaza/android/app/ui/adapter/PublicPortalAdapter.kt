/*
 * A RecyclerView adapter that turns an optional list of HomeLivePublicPortalBean items into cards
 * laid out by single_home_live_portal, and passes card and avatar taps to a callback. On each bind
 * the adapter makes a new gradient with AppUtils.setGradient and stores it in the shared
 * drawablePic field, and the inner holder then reads that field as the card background. The bean's
 * type picks the picture source, the title, the badge icon and whether a view count or a like
 * count is shown.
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
import com.obvaza.android.app.utils.widget.RoundedImageView

class PublicPortalAdapter(private val context: Context, private val publicPortalModalArrayList: ArrayList<HomeLivePublicPortalBean>?
) : RecyclerView.Adapter<PublicPortalAdapter.MyViewHolder>() {

    /**
     * Stays null until setPublicPortalCallBack is called, so it can be set after the adapter is
     * attached.
     */
    private var publicPortalcallBack: PublicPortalCallBack? = null
    private val TAG = PublicPortalAdapter::class.java.simpleName
    /**
     * Shared by all holders and replaced on each bind, so it only holds the gradient for the item
     * being bound right now.
     */
    private var drawablePic: GradientDrawable? = null

    fun setPublicPortalCallBack(publicPortalcallBack: PublicPortalCallBack?) {
        this.publicPortalcallBack = publicPortalcallBack
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemLayoutView = LayoutInflater.from(context).inflate(R.layout.single_home_live_portal, parent, false)
        return MyViewHolder(itemLayoutView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val modal = publicPortalModalArrayList!![position]
        // This must run before setData, because setData reads drawablePic as the card background.
        drawablePic = AppUtils.setGradient()
        holder.setData(modal)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero items, so onBindViewHolder is not called for a null list.
        return publicPortalModalArrayList?.size ?: 0
    }

    interface PublicPortalCallBack {
        fun onPlay(position: Int)
        fun onProfileClick(adapterPosition: Int)
    }

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        var mainLayout: LinearLayout = itemLayoutView.findViewById(R.id.mainLayout)
        var imgPortal: RoundedImageView = itemLayoutView.findViewById(R.id.imgPortal)
        var txtPortalName: TextView = itemLayoutView.findViewById(R.id.txtPortalName)
        var imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
        var btnLive: ImageView = itemLayoutView.findViewById(R.id.btnLive)
        var imgCircle: ImageView = itemLayoutView.findViewById(R.id.imgCircle)
        var txtViewCount: TextView = itemLayoutView.findViewById(R.id.txtViewCount)
        var llViewerCount: LinearLayout = itemLayoutView.findViewById(R.id.llViewerCount)
        var eye_icon: ImageView = itemLayoutView.findViewById(R.id.eye_icon)

        fun setData(modal: HomeLivePublicPortalBean) {
            // Holders are recycled, so the badge is made visible again on every bind instead of
            // keeping an earlier state.
            btnLive.visibility = View.VISIBLE

            // Type 2 with mediaType 1 shows the gallery icon, and type 2 with any other mediaType
            // shows play. Every other type shows the red dot while the stream goes on, else the
            // portal icon.
            if (modal.type == 2) {
                if(modal.mediaType==1) {
                    btnLive.setImageResource(R.drawable.ic_gallery)
                }else{
                    btnLive.setImageResource(R.drawable.ic_play)
                }
            } else {
                if (modal.isStreamingCountinueForLive)
                    btnLive.setImageResource(R.drawable.red_dot)
                else
                    btnLive.setImageResource(R.drawable.bottom_portal_new_selected)
            }

            // Type 2 items use mediaUrl with the cover placeholder and show the username, while
            // other types use the video thumbnail and show the portal name.
            if (modal.type == 2)
                AppUtils.loadChatImage(context, imgPortal, modal.mediaUrl, R.drawable.coverpic, R.drawable.coverpic)
            else
                AppUtils.loadChatImage(context, imgPortal, modal.thumbPortalVideo, R.drawable.portal_placeholder, R.drawable.portal_placeholder)
            if (modal.type == 2)
                txtPortalName.text = AppUtils.properString(modal.username)
            else
                txtPortalName.text = AppUtils.properString(modal.portalName)
            mainLayout.background = drawablePic
            // The listener is set again on each bind and reads adapterPosition at tap time, so it
            // reports the item's current place even after the list shifts.
            itemView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View?) {
                    AppUtils.preventTwoClick(view!!)
                    if (publicPortalcallBack != null) {
                        publicPortalcallBack!!.onPlay(adapterPosition)
                    }
                }
            })

            AppUtils.loadUserImageCircleWithName(context, imgProfile, modal.apiProfileImage, modal.username, modal.userID, R.drawable.default_user, R.drawable.default_user)
            imgProfile.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    AppUtils.preventTwoClick(v!!)
                    publicPortalcallBack!!.onProfileClick(adapterPosition)
                }
            })

            // Type 1 shows the view count with the eye icon, and every other type, including 2,
            // shows the like count. When the string is empty, INVISIBLE hides the row but keeps
            // its space, so card heights stay even.
            if (modal.type == 1) {
                if (AppUtils.isStrNotNull(modal.viewCount)) {
                    eye_icon.setImageResource(R.drawable.nw_ic_eye_viewers)
                    txtViewCount.text = modal.viewCount
                    llViewerCount.visibility = View.VISIBLE
                } else {
                    llViewerCount.visibility = View.INVISIBLE
                }
            } else {
                if (AppUtils.isStrNotNull(modal.likeCountStr)) {
                    eye_icon.setImageResource(R.drawable.ic_like)
                    txtViewCount.text = modal.likeCountStr
                    llViewerCount.visibility = View.VISIBLE
                } else {
                    llViewerCount.visibility = View.INVISIBLE
                }
            }
        }
    }

}
