/*
 * Shows MissedPortalBean items as single_video_list cells whose image height follows each item's
 * aspect ratio at half the device width. Each cell's menu button opens a popup with download and
 * delete options. The chosen option and row position go to MissedPortalClick, as do taps on the
 * cell itself. selectAll and deSelectAll fill or empty deletePortalList, rebind every row, and
 * report that list through isDeleteAvailable. deviceWidth and the time zone id are read once at
 * construction.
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
import com.obvaza.android.app.modal.MissedPortalBean
import com.obvaza.android.app.newdesign.ui.adapter.PopUpWindowAdapter
import com.obvaza.android.app.newdesign.ui.dialog.CustomPopupDialog
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.video_filter.utils.UIUtils

import java.util.TimeZone

class MissedPortalAdapter(
    private val context: Context,
    private val missedPortalBeanArrayList: ArrayList<MissedPortalBean>?
) : RecyclerView.Adapter<MissedPortalAdapter.MyViewHolder>() {
    /**
     * Shared by all holders and replaced with a new gradient on each bind, just before setData
     * reads it.
     */
    private var drawablePic: GradientDrawable? = null
    private val currentTimeZone: String
    private val deviceWidth: Int
    private val isDeleteOnGoing = false
    /**
     * After selectAll it holds every item, and after deSelectAll it is empty. The same instance is
     * handed to the callback each time, so a receiver that keeps it sees later changes.
     */
    private val deletePortalList: ArrayList<MissedPortalBean> = ArrayList()
    /**
     * Set to 1 by selectAll and 0 by deSelectAll.
     */
    private var isSelectedAll = 0
    internal var missedPortalClick: MissedPortalClick? = null

    fun setClick(missedPortalClick: MissedPortalClick?) {
        this.missedPortalClick = missedPortalClick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.single_video_list, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val bean = missedPortalBeanArrayList!![position]
        // This must come before setData, which uses drawablePic as the info background.
        drawablePic = AppUtils.setGradient()
        // If the list element is null, setData is skipped for that row.
        if (bean != null) {
            holder.setData(bean)
        }
    }

    override fun getItemCount(): Int {
        return missedPortalBeanArrayList?.size ?: 0
    }

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(
        itemLayoutView
    ) {
        private val imageView: ImageView = itemLayoutView.findViewById(R.id.imageView)
        private val txtPortalName: TextView = itemLayoutView.findViewById(R.id.txtPortalName)
        private val txtViewCount: TextView = itemLayoutView.findViewById(R.id.txtViewCount)
        internal val menuBtn: ImageView = itemLayoutView.findViewById(R.id.menuBtn)
        private val mainLayout: LinearLayout = itemLayoutView.findViewById(R.id.mainLayout)
        private val infoLay: LinearLayout = itemLayoutView.findViewById(R.id.infoLay)

        fun setData(bean: MissedPortalBean) {

            infoLay.background = drawablePic
            txtPortalName.text = bean.portalName

            // Items with no known height get a fixed _150sdp image height.
            if (bean.height <= 0) {
                imageView.getLayoutParams().height =
                    UIUtils.getResources().getDimension(R.dimen._150sdp).toInt()
            } else {
                // Halving both height and width keeps their ratio, fitted to half the device
                // width. For example, a device width of 1080 and a 1080x1920 item pass 540, 960f
                // and 540f.
                imageView.layoutParams.height = AppUtils.getAspectHeight(
                    deviceWidth / 2,
                    (bean.height).toFloat() / 2f,
                    (bean.width).toFloat() / 2f
                )
            }
            // The colour from bean.colorCode serves as both the loading and the error placeholder.
            val placeholder = AppUtils.getColorCodeInt(bean.colorCode)
            AppUtils.loadChatImage(
                context,
                imageView,
                bean.thumbPortalVideo,
                placeholder,
                placeholder
            )

            menuBtn.setOnClickListener { view ->
                AppUtils.preventTwoClick(view)
                // adapterPosition is read at tap time and then fixed for the popup that opens.
                openOptionPopup(menuBtn, adapterPosition, view)
            }

            if (AppUtils.isStrNotNull(bean.viewCount)) {
                txtViewCount.text = bean.viewCount
                txtViewCount.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the space so the layout does not shift between
                // rows.
                txtViewCount.visibility = View.INVISIBLE
            }

            mainLayout.setOnClickListener(View.OnClickListener { view ->
                AppUtils.preventTwoClick(view)
                if (missedPortalClick != null) {
                    missedPortalClick!!.onPlay(adapterPosition)
                }
            })
        }
    }


    /**
     * Opens the option menu
     * @param menuBtn - Clicked Menu Button
     * @param adapterPosition - Item Position
     * @param view - View Clicked
     */
    internal fun openOptionPopup(menuBtn: ImageView, adapterPosition: Int, view: View) {
        // Popup indices follow the order added here: 0 is download and 1 is delete. Reordering
        // these lines changes which callback each option triggers.
        val optionList = ArrayList<String>()
        optionList.add(context.getString(R.string.download))
        optionList.add(context.getString(R.string.label_delete))
        val menu = CustomPopupDialog(context, optionList, view)
        menu.height = ViewGroup.LayoutParams.WRAP_CONTENT
        menu.width = ViewGroup.LayoutParams.WRAP_CONTENT
        menu.isOutsideTouchable = true
        menu.isFocusable = true
        menu.showAsDropDown(menuBtn)
        menu.setCategorySelectedListener(object : PopUpWindowAdapter.CategorySelectedListener {

            override fun onCategorySelected(position: Int, category: String) {
                if (position == 0) {
                    if (missedPortalBeanArrayList != null) {
                        // This reports the position captured when the menu opened, not when the
                        // option was chosen.
                        missedPortalClick?.onDownload(adapterPosition)
                    }
                } else if (position == 1) {
                    if (missedPortalBeanArrayList != null) {
                        missedPortalClick?.onDelete(adapterPosition)
                    }
                }

                // The popup closes after any selection, including indices other than 0 and 1.
                menu.dismiss()
            }
        })
    }

    /**
     * Selects every item for deletion. The !! throws if the adapter was built with a null list.
     */
    fun selectAll() {
        isSelectedAll = 1
        deletePortalList.clear()
        deletePortalList.addAll((missedPortalBeanArrayList)!!)
        // This rebinds all rows so they can reflect the new selection state.
        notifyDataSetChanged()
        if (missedPortalClick != null) {
            missedPortalClick!!.isDeleteAvailable(deletePortalList)
        }
    }


    /**
     * Clears the selection and reports the empty list through the same callback as selectAll.
     */
    fun deSelectAll() {
        isSelectedAll = 0
        deletePortalList.clear()
        notifyDataSetChanged()
        if (missedPortalClick != null) {
            missedPortalClick!!.isDeleteAvailable(deletePortalList)
        }
    }


    /**
     * Ids equal positions, so an item's id changes when items before it are added or removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so RecyclerView only reuses a holder for the same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    /**
     * Default Construction Method
     * @param context - class context
     * @param missedPortalBeanArrayList - Portal List
     */
    init {
        // Runs after the property initializers above, and sets the two vals left unassigned there.
        currentTimeZone = TimeZone.getDefault().id
        deviceWidth = AppUtils.deviceWidth(context)
    }


    interface MissedPortalClick {

        fun onPlay(position: Int)

        fun onDownload(position: Int)

        fun onDelete(adapterPosition: Int)

        /**
         * Receives deletePortalList itself after every selectAll or deSelectAll.
         */
        fun isDeleteAvailable(deletePortalList: ArrayList<MissedPortalBean>)
    }

    companion object {
        private val TAG: String = MissedPortalAdapter::class.java.simpleName
    }
}
