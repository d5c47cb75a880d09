/*
 * Shows a list of PublicPortalModal entries as rows inflated from single_public_portal, each with
 * an image and a name, and reports a tapped row through ViewPortalCallBack. The host supplies the
 * callback with setVieAllCallBack, and onBindViewHolder hands each item to MyViewHolder.setData,
 * which fills the views and sets the click handler.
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
import com.obvaza.android.app.modal.PublicPortalModal
import com.obvaza.android.app.utils.AppUtils

class ViewAllAdapter(private val context: Context, private val publicPortalModalArrayList: ArrayList<PublicPortalModal>?) : RecyclerView.Adapter<ViewAllAdapter.MyViewHolder>() {
    private var viewPortalCallBack: ViewPortalCallBack? = null
    private val TAG: String = ViewAllAdapter::class.java.simpleName

    interface ViewPortalCallBack {
        fun onPlay(videoUrl: String?, portalName: String?)
    }

    fun setVieAllCallBack(viewPortalCallBack: ViewPortalCallBack?) {
        this.viewPortalCallBack = viewPortalCallBack
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.single_public_portal, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.setData(publicPortalModalArrayList!![position])
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so RecyclerView never calls onBindViewHolder and never
        // reaches the !! there.
        return publicPortalModalArrayList?.size ?: 0
    }

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        var imgPortal: ImageView = itemLayoutView.findViewById(R.id.imgPortal)
        var txtPortalName: TextView = itemLayoutView.findViewById(R.id.txtPortalName)

        fun setData(modal: PublicPortalModal) {
            // videoURL must be non-null here, and the gray resource is passed for both trailing
            // color arguments.
            AppUtils.loadImage(context, imgPortal, modal
                    .videoURL!!, R.color.gray, R.color.gray)
            txtPortalName.text = AppUtils.properString(modal.portalName)
            // A new listener is set on every bind and replaces the one from the row's previous
            // item, so a recycled view always reports its current modal.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    AppUtils.preventTwoClick(view)
                    // If no callback is registered, the tap is ignored.
                    if (viewPortalCallBack != null)
                        viewPortalCallBack!!.onPlay(modal.videoURL, modal.portalName)
                }
            })
        }

    }
}
