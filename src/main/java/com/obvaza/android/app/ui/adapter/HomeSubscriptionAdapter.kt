/*
 * Shows the subscribed portals as rows of a portal name and a rounded thumbnail, and passes taps
 * to an optional callback. The list may be null, and then getItemCount reports zero.
 * onBindViewHolder reads the list by position and hands each model to the holder's setData, which
 * sets the text, loads the thumbnail in the model's color and attaches the click listeners. The
 * callback can come from the secondary constructor or from setCallback at any time, because the
 * listeners read the adapter's field only when tapped.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.PublicPortalModal
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.widget.RoundedImageView

import java.util.ArrayList

/**
 * With this constructor the callback starts null, so row taps do nothing until setCallback is
 * called.
 */
class HomeSubscriptionAdapter(private var context: Context, private var subscribePortalList:ArrayList<PublicPortalModal>?) : RecyclerView.Adapter<HomeSubscriptionAdapter.MyViewHolder>() {

    private var imgPortal_height = 0
    private var imgPortal_width = 0
    private var drawablePic: GradientDrawable? = null
    private var drawablePic1: GradientDrawable? = null
    private var subscribePortalCallBack: SubscribePortalCallBack? = null

    companion object {
        private val TAG = HomeSubscriptionAdapter::class.java.simpleName
    }

    /**
     * Delegates to the primary constructor first and only then stores the callback.
     */
    constructor(context : Context,subscribePortalList:ArrayList<PublicPortalModal>?,
                subscribePortalCallBack: SubscribePortalCallBack?) : this(context,subscribePortalList){
        this.subscribePortalCallBack = subscribePortalCallBack
    }


    fun setCallback(callBack: SubscribePortalCallBack?) {
        this.subscribePortalCallBack = callBack
    }

    /** The fragment swaps the layout manager (row or grid); the rows are bound again for it. */
    fun changeExpandedView(isExpandedView: Boolean) {
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val itemLayoutView = LayoutInflater.from(context)
                .inflate(R.layout.item_subscription, parent, false)
        return MyViewHolder(itemLayoutView)

    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // RecyclerView asks only for positions below getItemCount, so the list is non-null
        // whenever a row is bound.
        val model = subscribePortalList!![position]

        // New gradient objects are made on every bind and kept in the adapter's fields, so the
        // fields hold those of the row bound last.
        drawablePic = AppUtils.setLightGradient()
        drawablePic1 = AppUtils.setGradient()

        holder.setData(model)
    }

    override fun getItemCount(): Int {
        return if (subscribePortalList != null) subscribePortalList!!.size else 0
    }

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        var imgPortal: RoundedImageView = itemLayoutView.findViewById(R.id.imgPortal)
        var txtPortalName: TextView = itemLayoutView.findViewById(R.id.txtPortalName)
        var mainLayout: RelativeLayout = itemLayoutView.findViewById(R.id.mainLayout)

        fun setData(modal: PublicPortalModal) {

            txtPortalName.text = AppUtils.properString(modal.portalName)

            // The listener is set again on every bind because holders are reused, and the lambda
            // captures the model of this bind.
            itemView.setOnClickListener {

                AppUtils.preventTwoClick(it)

                if (null != subscribePortalCallBack) {
                    // The model must carry a video URL and a portal name here, or the !!
                    // assertions throw on tap.
                    subscribePortalCallBack!!.onPlay(modal.videoURL!!, modal.portalName!!, modal.portalID)
                }
            }

            // The converted color is passed as both of the last two arguments of the image load.
            val colorCode = AppUtils.getColorCodeInt(modal.colorCode!!)
            AppUtils.loadChatImage(

                    context,
                    imgPortal,
                    modal.thumbPortalVideo!!,
                    colorCode,
                    colorCode

            )


            txtPortalName.setOnClickListener {
                AppUtils.preventTwoClick(it)
                // adapterPosition is read at tap time, so it gives the row's current position, or
                // RecyclerView.NO_POSITION (-1) while the holder has none.
                subscribePortalCallBack!!.onProfileClick(this.adapterPosition)
            }
        }
    }

    /**
     * onPlay receives the portal's video URL, name and ID, and onProfileClick receives only a list
     * position.
     */
    interface SubscribePortalCallBack {
        fun onPlay(videoUrl: String, title: String,portalID:Int)

        fun onProfileClick(position: Int)
    }
}
