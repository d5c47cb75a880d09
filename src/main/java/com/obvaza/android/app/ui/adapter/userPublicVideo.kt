/*
 * Shows a list of VideoBean items as rows inflated from item_subscription, with each row showing
 * the portal name, a thumbnail and an optional view count. The adapter keeps the caller's list by
 * reference rather than a copy, and a null list is shown as an empty list. Binding runs from
 * onBindViewHolder into MyViewHolder.setData. Tapping a thumbnail sends the row position and
 * portalID to the VideoCallBack.
 */
package com.obvaza.android.app.ui.adapter

import android.app.Activity
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.VideoBean
import com.obvaza.android.app.utils.AppUtils

/**
 * The list is stored as given, so any changes the caller makes to it show up once RecyclerView is
 * notified.
 */
class userPublicVideo(activity: Activity, lstVideos: ArrayList<VideoBean>?,val videoCallBack: VideoCallBack?) : RecyclerView.Adapter<userPublicVideo.MyViewHolder>() {
    private val TAG = MyAllLivePublicAdapter::class.java.simpleName

    private val context: Context
    private val videoList: ArrayList<VideoBean>?
    private var drawablePic: GradientDrawable? = null
    private var drawablePic1: GradientDrawable? = null

    init {
        this.context = activity
        this.videoList = lstVideos
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_subscription, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // The !! holds because getItemCount returns 0 for a null list, so RecyclerView never asks
        // to bind a row in that case.
        val videoBean = videoList!![position]
        drawablePic = AppUtils.setGradient()
        drawablePic1 = AppUtils.setGradient()
        holder.setData(videoBean)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so no rows are created.
        return videoList?.size ?: 0
    }

    /**
     * Marked inner so setData can read context and videoCallBack from the adapter.
     */
    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        lateinit var llViewerCount: LinearLayout
        lateinit var imgCircle: ImageView
        lateinit var imgPortal:ImageView
        lateinit var txtPortalName:TextView
        lateinit var txtViewCount: TextView
        var mainLayout1: LinearLayout? = null
        lateinit var mainLayout: RelativeLayout
        var privateBtn: ImageView? = null

        /**
         * The views are looked up once per inflated row and then reused each time the holder is
         * recycled. Every id here must exist in item_subscription.
         */
        init {
            llViewerCount=itemLayoutView.findViewById(R.id.llViewerCount)
            imgPortal=itemLayoutView.findViewById(R.id.imgPortal)
            txtPortalName=itemLayoutView.findViewById(R.id.txtPortalName)
            mainLayout=itemLayoutView.findViewById(R.id.mainLayout)
            imgCircle=itemLayoutView.findViewById(R.id.imgCircle)
            txtViewCount=itemLayoutView.findViewById(R.id.txtViewCount)
        }

        fun setData(modal: VideoBean) {
            val anim = RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            anim.duration = (3 * 500).toLong()
            anim.interpolator = LinearInterpolator()
            txtPortalName.text=AppUtils.properString(modal.portalName)
            mainLayout1?.background = drawablePic1
            AppUtils.loadChatImage(context,imgPortal,modal.thumbPortalVideo,R.drawable.portal_placeholder,R.drawable.portal_placeholder)
            if(modal.sessionType.equals("private",true)){
                privateBtn?.visibility=View.VISIBLE
            }else{
                privateBtn?.visibility=View.GONE
            }

            // Each bind sets a new listener that replaces the old one, so a recycled row reports
            // its current item's portalID. adapterPosition is read when the click happens, not
            // when the row is bound.
            imgPortal!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    AppUtils.preventTwoClick(view)
                    videoCallBack?.onPlay(adapterPosition,modal.portalID)
                }
            })

            // INVISIBLE is used instead of GONE so the row keeps the same layout whether or not a
            // view count is present.
            if (AppUtils.isStrNotNull(modal.viewCount)) {
                txtViewCount!!.text = modal.viewCount
                llViewerCount.visibility = View.VISIBLE
            } else {
                llViewerCount.visibility = View.INVISIBLE
            }
        }
    }
    /**
     * The host implements this to start playback for the tapped item.
     */
    interface VideoCallBack{
        fun onPlay(position:Int,portalID:Int)
    }
}
