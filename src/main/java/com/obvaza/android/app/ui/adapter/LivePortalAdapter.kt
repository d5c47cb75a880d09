/*
 * Shows a list of PublicPortalModal items as single_home_live_portal rows, each with a portal
 * name, profile image, live badge and, for portals that are not live, a preview image.
 * onBindViewHolder first replaces the shared drawablePic with a fresh gradient, then
 * MyViewHolder.setData applies it, so that order matters. Row and profile-image taps go to
 * LivePortalCallBack with the row's adapter position. The callback is optional, and taps are
 * ignored while it is null.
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

import de.hdodenhof.circleimageview.CircleImageView

class LivePortalAdapter : RecyclerView.Adapter<LivePortalAdapter.MyViewHolder> {
    private val context: Context
    private val TAG: String = SubscribePortalAdapter::class.java.simpleName
    /**
     * Shared by all holders and replaced on every bind, so each row gets the gradient made for its
     * own bind.
     */
    private var drawablePic: GradientDrawable? = null

    private val livePortalList: ArrayList<PublicPortalModal>?
    internal var livePortalCallBack: LivePortalCallBack? = null

    /**
     * Can be called at any time after construction; passing null stops click delivery.
     */
    fun setPublicPortalCallBack(publicPortalcallBack: LivePortalCallBack?) {
        livePortalCallBack = publicPortalcallBack
    }

    constructor(context: Context, livePortalList: ArrayList<PublicPortalModal>?) {
        this.context = context
        this.livePortalList = livePortalList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.single_home_live_portal, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A null list here would throw; getItemCount returns 0 for it, so a null list is never
        // bound.
        val modal = livePortalList!![position]
        // This must come before holder.setData, which reads drawablePic to set the row background.
        drawablePic = AppUtils.setGradient()

        holder.setData(modal)
    }

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {

        var mainLayout: LinearLayout = itemLayoutView.findViewById(R.id.mainLayout)
        var imgPortal: ImageView = itemLayoutView.findViewById(R.id.imgPortal)
        var txtPortalName: TextView = itemLayoutView.findViewById(R.id.txtPortalName)
        var imgProfile: CircleImageView = itemLayoutView.findViewById(R.id.imgProfile)
        var btnLive: ImageView = itemLayoutView.findViewById(R.id.btnLive)

        fun setData(modal: PublicPortalModal) {

            //Normal public portal
            if (!modal.isIslive && AppUtils.isStrNotNull(modal.videoURL)) {
                AppUtils.loadImage(
                    context,
                    imgPortal,
                    modal.videoURL!!,
                    R.color.gray,
                    R.color.gray
                )
            }

            //Live Portal
            btnLive.visibility = View.VISIBLE

            txtPortalName.text = AppUtils.properString(modal.portalName)
            mainLayout.background = drawablePic

            itemView.setOnClickListener { view ->
                AppUtils.preventTwoClick(view)
                // adapterPosition is read when the tap happens, not at bind time, so it matches
                // the row's current place in the list.
                livePortalCallBack?.onPlay(adapterPosition)
            }

            // userProfileImage must be non-null here, because the !! throws otherwise.
            AppUtils.loadChatImage50sdp(
                context, imgProfile, modal.userProfileImage!!,
                R.drawable.default_user, R.drawable.default_user
            )

            /* Go user profile */
            imgProfile.setOnClickListener { v ->
                AppUtils.preventTwoClick(v)
                livePortalCallBack?.onProfileClick(adapterPosition)
            }
        }


    }

    interface LivePortalCallBack {

        fun onPlay(position: Int)
        fun onProfileClick(position: Int)

    }

    /**
     * Both branches give the list size, and a null list gives 0.
     */
    override fun getItemCount(): Int {
        if (livePortalList != null) {
            return livePortalList!!.size
        }
        return livePortalList?.size ?: 0
    }

}
