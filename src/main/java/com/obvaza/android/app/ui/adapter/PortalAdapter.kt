/*
 * Shows portal videos as RecyclerView cards, each with a thumbnail, a name, an optional view count
 * and an options menu. Taps on the card or thumbnail, and choices from the popup menu, reach the
 * VideoClick callback as adapter positions; delete first asks for confirmation in an alert dialog.
 * onBindViewHolder refreshes the shared gradient field before MyViewHolder.setData reads it.
 * selectAll and deSelectAll fill or empty the selection list, which selecteditemLst exposes as
 * portal id strings and which is passed back through isDeleteAvailable.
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
import com.obvaza.android.app.modal.VideoBean
import com.obvaza.android.app.newdesign.ui.adapter.PopUpWindowAdapter
import com.obvaza.android.app.newdesign.ui.dialog.CustomPopupDialog
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.video_filter.utils.UIUtils
import java.util.TimeZone

class PortalAdapter(
    private val context: Context,
    private val videoList: ArrayList<VideoBean>?,
    private val videoClick: VideoClick?
) : RecyclerView.Adapter<PortalAdapter.MyViewHolder>() {

    var isDeleteOnGoing = false

    private var isSelectedAll = 0

    /**
     * Replaced with a fresh gradient on every bind, just before setData assigns it to that row's
     * info layout.
     */
    private var drawablePic: GradientDrawable? = null
    private val currentTimeZone = TimeZone.getDefault().id

    /**
     * Holds the selected rows; selectAll copies every item in, and deSelectAll empties it.
     */
    private val deletePortalList: ArrayList<VideoBean> = ArrayList()
    /** Portal ids of the selected rows, in selection order. */
    val selecteditemLst: List<String> get() = deletePortalList.map { it.portalID.toString() }
    /**
     * Measured once at construction; half of it is the column width used to size thumbnails.
     */
    private val deviceWidth = AppUtils.deviceWidth(context)


    override fun getItemCount(): Int {
        // A null list counts as empty, so onBindViewHolder is never called for it and its non-null
        // assertion is not reached.
        return videoList?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.single_video_list, parent, false)
        return MyViewHolder(view)
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val bean = videoList!![position]
        drawablePic = AppUtils.setGradient()
        bean?.let {
            holder.setData(bean)
        }
    }


    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        private val imageView: ImageView = itemLayoutView.findViewById<View>(R.id.imageView) as ImageView
        private val txtPortalName: TextView = itemLayoutView.findViewById<View>(R.id.txtPortalName) as TextView
        private val txtViewCount: TextView = itemLayoutView.findViewById<View>(R.id.txtViewCount) as TextView
        internal val menuBtn: ImageView = itemLayoutView.findViewById<View>(R.id.menuBtn) as ImageView
        private val mainLayout: LinearLayout = itemLayoutView.findViewById<View>(R.id.mainLayout) as LinearLayout
        private val infoLay: LinearLayout = itemLayoutView.findViewById<View>(R.id.infoLay) as LinearLayout

        fun setData(bean: VideoBean) {
            infoLay.background = drawablePic
            txtPortalName.text = bean.portalName
            // Rows with a positive height get an aspect-based height for half the device width,
            // using half the stored height and width. Rows without a height fall back to a fixed
            // dimension.
            if (bean.height > 0) {
                imageView.layoutParams.height =
                    AppUtils.getAspectHeight((deviceWidth / 2), bean.height / 2f, bean.width / 2f)
            } else {
                imageView.layoutParams.height =
                    UIUtils.getResources().getDimension(R.dimen._150sdp).toInt()
            }

            // The same colour is passed twice to the image loader along with the thumbnail URL.
            val colorCodeInt = AppUtils.getColorCodeInt(bean.colorCode)

            AppUtils.loadChatImage(
                context,
                imageView,
                bean.thumbPortalVideo, colorCodeInt, colorCodeInt
            )
            // The listeners read adapterPosition when clicked, not when bound, so they report the
            // row's current position.
            imageView.setOnClickListener {
                AppUtils.preventTwoClick(it)
                videoClick?.onPlay(adapterPosition)
            }
            // The view count is shown only when it is a non-null string; otherwise the view is
            // removed from layout with GONE.
            if (AppUtils.isStrNotNull(bean.viewCount)) {
                txtViewCount.text = bean.viewCount
                txtViewCount.visibility = View.VISIBLE
            } else {
                txtViewCount.visibility = View.GONE
            }
            menuBtn.setOnClickListener {
                AppUtils.preventTwoClick(it)
                openOptionPopup(menuBtn, adapterPosition, bean.isInSeason)
            }
            mainLayout.setOnClickListener {
                AppUtils.preventTwoClick(it)
                videoClick?.onPlay(adapterPosition)
            }
        }
    }

    /**
     * Both branches differ only in the message text. onDelete fires only on the positive button,
     * and cancelling does nothing.
     */
    private fun getConfirmationMsg(adapterPosition: Int, inSeason: Boolean) {
        if (inSeason) {
            AlertHelper.showAlertDialogOKCancel(
                context,
                context.resources.getString(R.string.deletePortal),
                context.resources.getString(R.string.PortalSeasonDeleteConfirmation),
                true, true, "Yes", "No",
                object : AlertHelper.AlertButtonCallBacks() {
                    override fun onPositive() {
                        videoClick?.onDelete(adapterPosition)
                    }

                }
            )
        } else {
            AlertHelper.showAlertDialogOKCancel(
                context,
                context.resources.getString(R.string.deletePortal),
                context.resources.getString(R.string.PortalDeleteConfirmation),
                true, true, "Yes", "No",
                object : AlertHelper.AlertButtonCallBacks() {
                    override fun onPositive() {
                        videoClick?.onDelete(adapterPosition)
                    }

                }
            )
        }

    }

    /**
     * The menu labels are added in a fixed order, and the when block below maps each selected
     * index back to a callback by that order. Reordering the list means updating both places.
     */
    internal fun openOptionPopup(menuBtn: ImageView, pos: Int, inSeason: Boolean) {
        val categories = java.util.ArrayList<String>()

        categories.add(context.getString(R.string.save))
        categories.add(context.getString(R.string.download))
        categories.add(context.getString(R.string.share))
        categories.add(context.getString(R.string.label_delete))

        val menu = CustomPopupDialog(context, categories)
        menu.height = ViewGroup.LayoutParams.WRAP_CONTENT
        menu.width = ViewGroup.LayoutParams.WRAP_CONTENT
        menu.isOutsideTouchable = true
        menu.isFocusable = true

        menu.showAsDropDown(menuBtn)
        // Every choice dismisses the menu. Delete opens the confirmation dialog instead of
        // deleting directly.
        menu.setCategorySelectedListener(object : PopUpWindowAdapter.CategorySelectedListener {
            override fun onCategorySelected(position: Int, category: String) {
                when (position) {
                    0 -> videoClick?.onPortalSaved(pos)
                    1 -> videoClick?.onDownload(pos)
                    2 -> videoClick?.onShare(pos)
                    3 -> getConfirmationMsg(pos, inSeason)
                }
                menu.dismiss()
            }
        })
    }

    interface VideoClick {
        fun onPlay(position: Int)
        fun onDelete(position: Int)
        fun onPortalSaved(position: Int)
        fun onShare(pos: Int)
        fun onDownload(postition: Int)
        /**
         * Receives the adapter's own selection list instance after every select-all or
         * deselect-all.
         */
        fun isDeleteAvailable(deletePortalList: java.util.ArrayList<VideoBean>)
    }

    /**
     * Replaces any earlier selection with every item, redraws all rows, then reports the full
     * list. For example, with five videos the callback gets five items.
     */
    fun selectAll() {
        isSelectedAll = 1
        deletePortalList.clear()
        deletePortalList.addAll(videoList!!)

        notifyDataSetChanged()
        videoClick?.isDeleteAvailable(deletePortalList)

    }

    /**
     * Clears the selection and reports the now empty list, so callers see zero items.
     */
    fun deSelectAll() {
        isSelectedAll = 0
        deletePortalList.clear()
        notifyDataSetChanged()

        videoClick?.isDeleteAvailable(deletePortalList)
    }

    override fun getItemId(position: Int): Long {
        // Ids equal positions, so an item's id changes whenever it moves.
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Each position reports its own view type, so RecyclerView only reuses a holder for the
        // same position.
        return position
    }
}
