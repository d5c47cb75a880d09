/*
 * Shows a nullable list of PublicPortalModal items as rows. Each bind stores a gradient from
 * AppUtils in the shared drawablePic field, then the holder applies it as the row background. A
 * row click sends the item's video URL and portal name to the registered SubscribePortalCallBack.
 * A click on the profile image sends the row's adapter position instead. The callback is set
 * through setPublicPortalCallBack, and the profile-image click expects one to be registered.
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

class SubscribePortalAdapter(private val context: Context, private val  subscribePortalList: ArrayList<PublicPortalModal>?) : RecyclerView.Adapter<SubscribePortalAdapter.MyViewHolder>() {
    private val TAG = SubscribePortalAdapter::class.java!!.getSimpleName()
    private var subscribePortalCallBack: SubscribePortalCallBack? = null
    private var drawablePic: GradientDrawable? = null
    fun setPublicPortalCallBack(publicPortalcallBack: SubscribePortalCallBack?) {
        this.subscribePortalCallBack = publicPortalcallBack
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemLayoutView = LayoutInflater.from(context).inflate(R.layout.single_home_subscribe_portal, parent, false)
        return MyViewHolder(itemLayoutView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A null list gives a count of 0, so this line only runs when the list is non-null.
        val modal = subscribePortalList!![position]
        // This must run before setData, because setData reads drawablePic for the row background.
        drawablePic = AppUtils.setGradient()
        holder.setData(modal)
    }

    override fun getItemCount(): Int {
        return subscribePortalList?.size ?: 0
    }

    interface SubscribePortalCallBack {
        fun onPlay(videoUrl: String, title: String)
        fun onProfileClick(position: Int)
    }

    inner class MyViewHolder constructor(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        var imgPortal: ImageView = itemLayoutView.findViewById(R.id.imgPortal)
        var txtPortalName: TextView = itemLayoutView.findViewById(R.id.txtPortalName)
        var imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
        var mainLayout: LinearLayout = itemLayoutView.findViewById(R.id.mainLayout)
        fun setData(modal: PublicPortalModal) {
            // thumbPortalVideo must be non-null. Gray is passed for both of the last two image
            // arguments.
            AppUtils.loadImage(context, imgPortal!!, modal.thumbPortalVideo!!, R.color.gray, R.color.gray)
            txtPortalName.text = AppUtils.properString(modal.portalName)
            mainLayout.background = drawablePic
            // The listener is replaced on every bind, so it captures the modal for the row now
            // shown rather than a recycled one.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    AppUtils.preventTwoClick(view)
                    if (subscribePortalCallBack != null)
                        // videoURL and portalName must both be non-null here.
                        subscribePortalCallBack!!.onPlay(modal.videoURL!!, modal.portalName!!)
                }

            })
            mainLayout.background = drawablePic
            AppUtils.loadUserImageCircleWithName(context, imgProfile, modal.userProfileImage, modal.portalName, modal.userId, R.drawable.default_user, R.drawable.default_user)
            imgProfile!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    AppUtils.preventTwoClick(view)
                    // adapterPosition is read when the click happens, so it reflects moves made
                    // after binding. For a removed row it is RecyclerView.NO_POSITION.
                    subscribePortalCallBack!!.onProfileClick(adapterPosition)
                }

            })
        }
    }

}
