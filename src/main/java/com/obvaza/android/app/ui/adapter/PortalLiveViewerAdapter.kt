/*
 * Lists the current live viewers, showing each viewer's display name and circular avatar. The list
 * can be replaced at any time through setViewerData, which then rebinds every row. Binding is
 * handed to the holder's setData, which reads the adapter's current list.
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
import com.obvaza.android.app.modal.LivePortalViewerBean.Live_viewers_count
import com.obvaza.android.app.utils.AppUtils

class PortalLiveViewerAdapter(
    private val context: Context,
    private var listLiveViewers: List<Live_viewers_count>?
) : RecyclerView.Adapter<PortalLiveViewerAdapter.MyViewHolder>() {
    private val TAG = PortalLiveViewerAdapter::class.java.simpleName


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyViewHolder {
        val v = LayoutInflater.from(context).inflate(
            R.layout.single_live_portal_viewer, parent,
            false
        )

        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The holder reads its position itself and fetches the bean from the adapter's list.
        holder.setData(holder.adapterPosition)
    }

    override fun getItemCount(): Int {
        // A null list yields no rows.
        return if (listLiveViewers != null) listLiveViewers!!.size else 0
    }

    /**
     * Replaces the whole list and calls notifyDataSetChanged, so every visible row is rebound from
     * the new data.
     */
    fun setViewerData(listLiveViewers: List<Live_viewers_count>?) {
        this.listLiveViewers = listLiveViewers
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Returning the position makes every row its own view type, so a holder created for one
        // position is only reused for that same position.
        return position
    }

    inner class MyViewHolder(itemLayoutView: View) :
        RecyclerView.ViewHolder(itemLayoutView) {
         var txtUserName: TextView = itemLayoutView.findViewById(R.id.txtUserName)
         var imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)

        fun setData(adapterPosition: Int) {

            // Reads from the adapter's current list, so binding after setViewerData shows the new
            // data.
            val bean= listLiveViewers!![adapterPosition]
            txtUserName.text=bean.displayName

            AppUtils.loadUserImageCircleWithName(
                context,
                imgProfile,
                bean.apiProfileImage, bean.displayName,
                bean.userId,
                R.drawable.default_user, R.drawable.default_user
            )
        }
    }


}
