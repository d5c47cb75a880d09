/*
 * Inflates single_top_broadcast rows. Each view holder keeps its portal image, portal name text
 * and viewer count text views, looked up once when the holder is created.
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
import com.obvaza.android.app.modal.TopBroadcastsBean

class TopBroadcastAdapter(private val context: Context, private val topBroadcastsBeanArrayList: ArrayList<TopBroadcastsBean>) : RecyclerView.Adapter<TopBroadcastAdapter.MyViewHolder>() {
    private val TAG = TopBroadcastAdapter::class.java!!.getSimpleName()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemLayoutView = LayoutInflater.from(context).inflate(R.layout.single_top_broadcast, parent, false)
        return MyViewHolder(itemLayoutView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {}

    override fun getItemCount(): Int {
        return 5
    }

    inner class MyViewHolder constructor(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        /**
         * The three views are found once here, so binding never repeats the findViewById lookups.
         */
        var portalImage: ImageView = itemLayoutView.findViewById(R.id.portalImage)
        var txtPortalName: TextView = itemLayoutView.findViewById(R.id.txtPortalName)
        var txtViewers: TextView = itemLayoutView.findViewById(R.id.txtViewers)
    }

}
