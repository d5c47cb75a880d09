/*
 * Shows season categories as rows with a name, mode, description, season count and a cover image
 * tinted by the category color, and passes row actions to one SeasonCallBack. The callback is set
 * through setPublicPortalCallBack and read with a safe call, so taps do nothing while it is unset.
 * Tapping a row reports its category id, mode, owner id and position. The settings icon is shown
 * only to the owner, and it opens a popup whose add, edit and delete items are forwarded with the
 * category and its position.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.SeasonCategoryModel
import com.obvaza.android.app.newdesign.ui.adapter.PopUpWindowAdapter
import com.obvaza.android.app.newdesign.ui.dialog.CustomPopupDialog
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.widget.SwipeLayout
import com.obvaza.android.app.video_filter.utils.UIUtils

/**
 * The list is kept by reference, so the row count follows its current size, and callers who change
 * it must notify the adapter themselves.
 */
class SeasonCategoryAdapter(private val context: Context, private val seasonCategoryModelArrayList: ArrayList<SeasonCategoryModel>?) :
    RecyclerView.Adapter<SeasonCategoryAdapter.MyViewHolder>() {
    /**
     * Null until setPublicPortalCallBack is called; null can be set again to stop forwarding.
     */
    private var publicPortalcallBack: SeasonCallBack? = null
    private val TAG: String = SeasonCategoryAdapter::class.java.simpleName
    private var drawablePic: GradientDrawable? = null

    fun setPublicPortalCallBack(publicPortalcallBack: SeasonCallBack?) {
        this.publicPortalcallBack = publicPortalcallBack
    }

    /**
     * Receives every row action; position is the adapter position at the moment of the tap.
     */
    interface SeasonCallBack {
        fun onClick(categoryID: Int, modeCategory: String?, userId: Int, position: Int)
        fun editCategory(position: Int, bean: SeasonCategoryModel?)
        fun deleteCategory(categoryId: String?, position: Int)
        fun addSeason(
            categoryId: String?,
            categoryList: ArrayList<SeasonCategoryModel>?,
            position: Int,
            categoryName: String?
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemLayoutView = LayoutInflater.from(context).inflate(R.layout.channel_row, parent, false)
        return MyViewHolder(itemLayoutView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A new gradient from AppUtils is stored on each bind, before the row's data is written.
        drawablePic = AppUtils.setGradient()
        holder.setData(position)
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows, so setData never runs against a null list.
        return seasonCategoryModelArrayList?.size ?: 0
    }

    /**
     * Builds the three menu labels in the order the selection indices expect, shows the popup
     * under the icon, then attaches the listener. pos is the position read when the icon was
     * tapped, and bean is the model bound to that row.
     */
    fun getSettings(ivSettings: ImageView, pos: Int, bean: SeasonCategoryModel) {
        val list: MutableList<String> = ArrayList()
        list.add(context.getString(R.string.addImage))
        val editPost = UIUtils.getString(R.string.btnEditPost)
        list.add(editPost)
        val deleteSmall = UIUtils.getString(R.string.delete_small)
        list.add(deleteSmall)
        val dialog = CustomPopupDialog(context, list)
        dialog.setHeight(WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.setWidth(WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.setOutsideTouchable(true)
        dialog.setFocusable(true)
        dialog.showAsDropDown(ivSettings)
        dialog.setCategorySelectedListener(object : PopUpWindowAdapter.CategorySelectedListener {
            // Menu items: 0 = add, 1 = edit, 2 = delete
            override fun onCategorySelected(position: Int, category: String) {
                if (position == 0) {
                    AppUtils.preventTwoClick(ivSettings)
                    // The numeric id is turned into text by concatenation, e.g. 12 becomes "12";
                    // the whole list goes along so the receiver can work with other rows too.
                    publicPortalcallBack?.addSeason(
                        "" + bean.categoryId,
                        seasonCategoryModelArrayList,
                        pos,
                        bean.categoryName
                    )
                } else if (position == 1) {
                    AppUtils.preventTwoClick(ivSettings)
                    publicPortalcallBack?.editCategory(pos, bean)
                } else if (position == 2) {
                    AppUtils.preventTwoClick(ivSettings)
                    publicPortalcallBack?.deleteCategory("" + bean.categoryId, pos)
                }
                // The popup closes after any selection, including an index outside 0 to 2, which
                // forwards nothing.
                dialog.dismiss()
            }
        })
    }

    /**
     * Inner so that binding can read the adapter's list, context and callback directly.
     */
    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        private val swipeLayout: SwipeLayout
        private val rlMain: RelativeLayout
        private val imageView: ImageView
        val ivSettings: ImageView
        private val txtCategoryName: TextView
        private val txtDescription: TextView
        private val txtMode: TextView
        private val txtCount: TextView

        init {
            swipeLayout = itemLayoutView.findViewById(R.id.swipeLayout)

            rlMain = itemLayoutView.findViewById(R.id.rlMain)
            imageView = itemLayoutView.findViewById(R.id.imageView)
            ivSettings = itemLayoutView.findViewById(R.id.ivSettings)
            txtCategoryName = itemLayoutView.findViewById(R.id.txtCategoryName)
            txtDescription = itemLayoutView.findViewById(R.id.txtDescription)
            txtMode = itemLayoutView.findViewById(R.id.txtMode)
            txtCount = itemLayoutView.findViewById(R.id.txtCount)
        }

        fun setData(position: Int) {
            // position comes from onBindViewHolder and is within the list's size.
            val model = seasonCategoryModelArrayList!![position]

            txtCategoryName.text = model.categoryName
            txtMode.text = model.categoryMode
            txtDescription.text = model.categoryDescription
            // e.g. a seasonCount of 3 shows "Total season 3".
            txtCount.text = "Total season " + model.seasonCount
            // Only the owner of the category gets the settings menu
            ivSettings.visibility =
                if (model.userId == PreferenceManager.getIntPreference(context, "userID")) View.VISIBLE else View.GONE
            // The parsed color is logged and passed to the image loader as both of its color
            // arguments.
            val colorInt = AppUtils.getColorCodeInt(model.colorCode)
            Logger.d("ColorCode_Season", "" + colorInt)
            AppUtils.loadChatImage(
                context,
                imageView,
                model.coverImage,
                colorInt,
                colorInt
            )
            // Each bind replaces the listener, so a recycled row reports the model of its latest
            // bind, with the position read at tap time.
            rlMain.setOnClickListener { v ->
                AppUtils.preventTwoClick(v)
                publicPortalcallBack?.onClick(model.categoryId, model.categoryMode, model.userId, adapterPosition)
            }
            ivSettings.setOnClickListener { v ->
                AppUtils.preventTwoClick(v)
                // Read at tap time so moves since the bind are reflected; NO_POSITION means the
                // holder no longer maps to an item, and then no popup opens.
                val currentPosition = adapterPosition
                if (currentPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                getSettings(
                    ivSettings,
                    currentPosition,
                    model
                )
            }
        }
    }
}
