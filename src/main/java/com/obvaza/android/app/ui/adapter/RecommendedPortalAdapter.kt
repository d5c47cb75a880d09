/*
 * Gives a RecyclerView a fixed five rows, each inflated from single_recommended_portal, and leaves
 * them as inflated because onBindViewHolder sets nothing. MyViewHolder.setData can fill one row
 * from a RecommendedBroadcastsBean by loading its videoURL into imgPortal and showing its portal
 * name in txtPortalName.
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
import com.obvaza.android.app.modal.RecommendedBroadcastsBean
import com.obvaza.android.app.utils.AppUtils

import java.util.ArrayList

class RecommendedPortalAdapter constructor(
    private val context: Context,
    private val recommendedBroadcastsBeanArrayList: ArrayList<RecommendedBroadcastsBean>
) :
    RecyclerView.Adapter<RecommendedPortalAdapter.MyViewHolder>() {
    private val TAG = RecommendedPortalAdapter::class.java.simpleName
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.single_recommended_portal, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
    }

    override fun getItemCount(): Int {
        // Fixed number of rows; rows are not bound to data
        return 5
    }

    inner class MyViewHolder constructor(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        var imgPortal: ImageView = itemLayoutView.findViewById(R.id.imgPortal)
        var txtPortalName: TextView = itemLayoutView.findViewById(R.id.txtPortalName)

        /**
         * Both colour arguments of loadImage get the same defaultImageLoader colour from
         * resources, so every row uses one fixed colour rather than one taken from the bean.
         */
        fun setData(recommendedBroadcastsBean: RecommendedBroadcastsBean) {
            AppUtils.loadImage(
                context, imgPortal, recommendedBroadcastsBean.videoURL,
                context.resources.getColor(R.color.defaultImageLoader), context.resources.getColor(R.color.defaultImageLoader)
            )
            // The portal name goes through AppUtils.properString before it is shown.
            txtPortalName.text = AppUtils.properString(recommendedBroadcastsBean.portalName)
        }
    }
}
