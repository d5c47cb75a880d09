/*
 * Lists shared videos as cards, each with a name, a thumbnail sized from the video's dimensions,
 * an optional view count and a delete button. Tapping the thumbnail or the card asks
 * SharedPortalCallback to play, and the delete button asks it to delete; both pass the row's
 * adapter position. onBindViewHolder makes a fresh gradient in drawablePic just before setData
 * applies it. selectAll and deSelectAll fill or empty deletePortalList and hand it to
 * isDeleteAvailable.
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
import com.obvaza.android.app.modal.SharedVideoBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.video_filter.utils.UIUtils

import java.util.TimeZone

class SharedPortalAdapter(private val context: Context, private val videoList: ArrayList<SharedVideoBean>?,
                          val sharedPortalCallback: SharedPortalCallback?) : RecyclerView.Adapter<SharedPortalAdapter.MyViewHolder>() {

    private val currentTimeZone: String
    private var isSelectedAll = 0
    private val isDeleteOnGoing = false
    private val deletePortalList = ArrayList<SharedVideoBean>()
    private var drawablePic: GradientDrawable? = null
    /**
     * Read once at construction; half of it serves as the thumbnail width.
     */
    private val deviceWidth: Int


    init {
        val tz = TimeZone.getDefault()
        currentTimeZone = tz.id
        deviceWidth = AppUtils.deviceWidth(context)
    }

    interface SharedPortalCallback {
        fun onDelete(position: Int)
        fun onPlay(position: Int)
        fun isDeleteAvailable(deletePortalList: ArrayList<SharedVideoBean>)
    }

    //Creating ViewHolder Class
    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        private val txtViewCount: TextView = itemLayoutView.findViewById(R.id.txtViewCount)
        private val txtPortalName: TextView = itemLayoutView.findViewById(R.id.txtPortalName)
        private val imageView: ImageView = itemLayoutView.findViewById(R.id.imageView)
        private val mainLayout: LinearLayout = itemLayoutView.findViewById(R.id.mainLayout)
        private val infoLay: LinearLayout = itemLayoutView.findViewById(R.id.infoLay)
        private val menuBtn: ImageView = itemLayoutView.findViewById(R.id.menuBtn)

        fun setData(bean: SharedVideoBean) {
            infoLay.background = drawablePic
            menuBtn.setImageResource(R.drawable.ic_delete)
            txtPortalName.text = bean.portalName
            // A video without a positive height gets the fixed _150sdp height. Otherwise both
            // dimensions are halved, which keeps their ratio (1080 by 1920 becomes 540 by 960),
            // and getAspectHeight works from half the device width.
            if (bean.height <= 0) {
                imageView.layoutParams.height = (UIUtils.getResources().getDimension(R.dimen._150sdp)).toInt()
            } else {
                imageView.layoutParams.height = (AppUtils.getAspectHeight(deviceWidth / 2, bean.height.toFloat() / 2, bean.width.toFloat() / 2))
            }

            AppUtils.getColorCodeInt(bean.colorCode)
            AppUtils.loadChatImage(context, imageView, bean.thumbPortalVideo, R.drawable.portal_placeholder, R.drawable.portal_placeholder)

            // adapterPosition is read at tap time, so it follows moves and becomes
            // RecyclerView.NO_POSITION (-1) once the row has left the adapter.
            imageView.setOnClickListener { v ->
                AppUtils.preventTwoClick(v)
                if (sharedPortalCallback != null) {
                    sharedPortalCallback.onPlay(adapterPosition)
                }
            }

            // INVISIBLE, unlike GONE, keeps the text's space in the layout.
            if (AppUtils.isStrNotNull(bean.viewCount)) {
                txtViewCount.text = bean.viewCount
                txtViewCount.visibility = View.VISIBLE
            } else {
                txtViewCount.visibility = View.INVISIBLE
            }


            //menuBtn
            menuBtn.setOnClickListener { v ->
                AppUtils.preventTwoClick(v)
                sharedPortalCallback?.onDelete(adapterPosition)
            }

            mainLayout.setOnClickListener { v ->
                AppUtils.preventTwoClick(v)
                if (sharedPortalCallback != null) {
                    sharedPortalCallback.onPlay(adapterPosition)
                }
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SharedPortalAdapter.MyViewHolder {
        //Inflate the layout, initialize the View Holder
        val v = LayoutInflater.from(context).inflate(R.layout.single_video_list, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: SharedPortalAdapter.MyViewHolder, position: Int) {
        //Setting the Values
        val bean = videoList!![position]
        // This must come before setData, which reads drawablePic for infoLay.
        drawablePic = AppUtils.setGradient()
        if (bean != null) {
            holder.setData(bean)
        }
    }

    override fun getItemCount(): Int {
        return videoList?.size ?: 0
    }

    fun selectAll() {
        isSelectedAll = 1
        deletePortalList.clear()
        // Throws if videoList is null; otherwise the list holds the adapter's own bean objects in
        // list order.
        deletePortalList.addAll(videoList!!)
        notifyDataSetChanged()
        // The callback gets deletePortalList itself, so a later deSelectAll empties the list it
        // holds.
        sharedPortalCallback?.isDeleteAvailable(deletePortalList)
    }

    fun deSelectAll() {
        isSelectedAll = 0
        deletePortalList.clear()
        notifyDataSetChanged()
        sharedPortalCallback?.isDeleteAvailable(deletePortalList)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so a holder is only reused for that same position;
     * onCreateViewHolder ignores the type.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
