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
import com.obvaza.android.app.modal.SavedPortalModal
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.video_filter.utils.UIUtils

import java.util.ArrayList

/**
 * Lists saved portals as cards with a thumbnail sized from the portal's stored dimensions, its
 * name and a delete button. Each bind rebuilds a shared gradient, which the holder's setData then
 * applies to the info area. Taps on the delete button and on the thumbnail go to
 * SavedPortalCallback with the holder's adapter position at click time.
 */
class SavedPortalAdapter(private val context: Context, private val downloadedPortalModalArrayList: ArrayList<SavedPortalModal>?) : RecyclerView.Adapter<SavedPortalAdapter.MyViewHolder>() {

    private val TAG = SavedPortalAdapter::class.java.simpleName
    /**
     * Shared by all holders; onBindViewHolder replaces it before setData reads it, so that order
     * must be kept.
     */
    private var drawablePic: GradientDrawable? = null
    internal var savedPortalCallback: SavedPortalCallback? = null
    private val deviceWidth : Int

    init {
        deviceWidth = AppUtils.deviceWidth(context)
    }

    fun setCallback(callback: SavedPortalCallback?) {
        savedPortalCallback = callback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.single_video_list, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The !! cannot fail through normal binding, because getItemCount returns 0 for a null
        // list and so no bind happens.
        val bean = downloadedPortalModalArrayList!![position]
        drawablePic = AppUtils.setGradient()
        holder.setData(bean)
    }

    override fun getItemCount(): Int {
        return if (downloadedPortalModalArrayList != null) downloadedPortalModalArrayList.size else 0
    }

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        private val menuBtn: ImageView = itemLayoutView.findViewById(R.id.menuBtn)
        private val imageView: ImageView = itemLayoutView.findViewById(R.id.imageView)
        private val txtPortalName: TextView = itemLayoutView.findViewById(R.id.txtPortalName)
        private val mainLayout: LinearLayout = itemLayoutView.findViewById(R.id.mainLayout)
        private val txtViewCount: TextView = itemLayoutView.findViewById(R.id.txtViewCount)
        private val infoLay: LinearLayout = itemLayoutView.findViewById(R.id.infoLay)

        /**
         * The icon is forced to the delete drawable on every bind. Height falls back to a fixed
         * dimension when the stored height is 0 or less, and otherwise comes from getAspectHeight
         * with half the device width and the halved sides.
         */
        fun setData(bean: SavedPortalModal) {
            infoLay.background = drawablePic
            menuBtn.setImageResource(R.drawable.ic_delete)
           if (bean.height <= 0) {
                this.imageView.layoutParams.height = UIUtils.getResources()?.getDimension(R.dimen._150sdp)!!.toInt()
            } else {
               imageView.layoutParams.height = AppUtils.getAspectHeight(
                   deviceWidth / 2,
                   (bean.height / 2.0).toFloat(), (bean.width / 2.0).toFloat()
               )
            }

            // The portal placeholder drawable fills both fallback arguments.
            AppUtils.loadChatImage(context, imageView, bean.portalLocalUrl, R.drawable.portal_placeholder, R.drawable.portal_placeholder)
            txtPortalName.text = bean.portalName
            menuBtn.setOnClickListener {
                AppUtils.preventTwoClick(it)

                if (savedPortalCallback != null) {
                    // Uses adapterPosition when tapped, so a removal earlier in the list is
                    // reflected in the index reported.
                    savedPortalCallback!!.onDelete(adapterPosition)
                }
            }
            imageView.setOnClickListener {
                AppUtils.preventTwoClick(it)
                if (savedPortalCallback != null) {
                    savedPortalCallback!!.onPlay(adapterPosition)
                }
            }
        }
    }


    /**
     * onDelete is raised from the menu button and onPlay from the thumbnail.
     */
    interface SavedPortalCallback {
        fun onDelete(viewPosition: Int)
        fun onPlay(viewPosition: Int)
    }
}
