/*
 * Defines rows for popular broadcasts, each inflated from the single_recommended_portal layout and
 * holding an image and a portal name. getItemCount reports a fixed five rows. onBindViewHolder
 * binds nothing, so the rows keep the layout's own content.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.PopularBroadcastsBean
import com.obvaza.android.app.utils.AppUtils

import java.util.ArrayList

class PopularPortalAdapter(private val context: Context, private val popularBroadcastsBeanArrayList: ArrayList<PopularBroadcastsBean>) : RecyclerView.Adapter<PopularPortalAdapter.MyViewHolder>() {
    private val TAG = PopularPortalAdapter::class.java.simpleName

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        var imgPortal: ImageView = itemLayoutView.findViewById(R.id.imgPortal)
        var txtPortalName: TextView = itemLayoutView.findViewById(R.id.txtPortalName)

        /**
         * Fills one holder from a bean. The image is loaded from videoURL, with the
         * defaultImageLoader color passed as both color arguments, and the name goes through
         * AppUtils.properString before it is shown.
         */
        fun setData(popularBroadcastsBean: PopularBroadcastsBean) {
            AppUtils.loadImage(context, imgPortal, popularBroadcastsBean.videoURL, context.resources.getColor(R.color.defaultImageLoader), context.resources.getColor(R.color.defaultImageLoader))
            txtPortalName.text = AppUtils.properString(popularBroadcastsBean.portalName)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.single_recommended_portal, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {}
    override fun getItemCount(): Int {
        return 5
    }
}
