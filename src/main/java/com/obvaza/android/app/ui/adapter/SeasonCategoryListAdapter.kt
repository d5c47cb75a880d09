/*
 * Shows season categories from SeasonCategoryBean items in the same row layout and reports actions
 * to the SeasonCategoryClick given at construction. Tapping a row asks for the category's season
 * list, with the full list and the bound position. The settings icon carries its bound position as
 * a tag and opens an add, edit or delete popup for that category. selectAll and deSelectAll fill
 * or empty deleteCategoryList, redraw every row and report the list through isDeleteAvailable.
 * Each position gets its own view type, so a holder is reused only for the position it was created
 * for.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.SeasonCategoryBean
import com.obvaza.android.app.newdesign.ui.adapter.PopUpWindowAdapter
import com.obvaza.android.app.newdesign.ui.dialog.CustomPopupDialog
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.widget.SwipeLayout
import com.obvaza.android.app.video_filter.utils.UIUtils

/**
 * The list may be null, which shows no rows; selectAll needs it to be non-null.
 */
class SeasonCategoryListAdapter(private val context: Context,
                                private val categoryList: ArrayList<SeasonCategoryBean>?,
                                private val seasonCategoryClick: SeasonCategoryClick?) :
    RecyclerView.Adapter<SeasonCategoryListAdapter.MyViewHolder>() {
    /**
     * Set to 1 by selectAll and back to 0 by deSelectAll.
     */
    private var isSelectedAll = 0
    private val lastPosition = -1
    /**
     * The same list object is handed to isDeleteAvailable each time, so the receiver sees later
     * changes to it.
     */
    private val deleteCategoryList = ArrayList<SeasonCategoryBean>()
    private val isDeleteOnGoing = false

    /**
     * Receives row taps, popup actions and changes to the deletion selection.
     */
    interface SeasonCategoryClick {
        fun redirectToSeasonList(
            categoryId: String?,
            categoryList: ArrayList<SeasonCategoryBean>?,
            categoryMode: String?,
            categoryName: String?,
            position: Int
        )

        fun isDeleteAvailable(deleteCategoryList: ArrayList<SeasonCategoryBean>?)
        fun editCategory(position: Int, bean: SeasonCategoryBean?)
        fun deleteCategory(categoryId: String?, position: Int)
        fun addSeason(
            categoryId: String,
            categoryList: ArrayList<SeasonCategoryBean>?,
            position: Int,
            categoryName: String?
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemLayoutView = LayoutInflater.from(context).inflate(R.layout.channel_row, parent, false)
        return MyViewHolder(itemLayoutView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The list is non-null here, because a null list gives a count of zero and no binds.
        val bean = categoryList!![position]
        if (bean != null) {
            holder.setData(bean)
            // Captures the bean and the position of this bind; the position is not re-read at tap
            // time.
            holder.rlMain.setOnClickListener { v ->
                AppUtils.preventTwoClick(v)
                seasonCategoryClick?.redirectToSeasonList(
                    bean.categoryId,
                    categoryList,
                    bean.categoryMode,
                    bean.categoryName,
                    position
                )
            }
            // The bound position travels with the settings icon as its tag
            holder.ivSettings.tag = position
            // The cast holds because the tag is written as an Int on every bind, before this
            // listener is set.
            holder.ivSettings.setOnClickListener { v ->
                val id = holder.ivSettings.tag as Int
                getSettings(
                    holder.ivSettings,
                    id,
                    bean
                )
            }
        }
    }

    /**
     * Zero rows when the list is null.
     */
    override fun getItemCount(): Int = categoryList?.size ?: 0

    /**
     * Same three-item menu as the row actions: the labels are added in the order the indices 0, 1
     * and 2 expect, and pos is the position taken from the icon's tag.
     */
    private fun getSettings(ivSettings: ImageView, pos: Int, bean: SeasonCategoryBean) {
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
                    seasonCategoryClick!!.addSeason(
                        bean.categoryId,
                        categoryList,
                        pos,
                        bean.categoryName
                    )
                } else if (position == 1) {
                    AppUtils.preventTwoClick(ivSettings)
                    seasonCategoryClick!!.editCategory(pos, bean)
                } else if (position == 2) {
                    AppUtils.preventTwoClick(ivSettings)
                    seasonCategoryClick!!.deleteCategory(bean.categoryId, pos)
                }
                // Closes the popup after any index, even one that forwards nothing.
                dialog.dismiss()
            }
        })
    }

    /**
     * Copies every item (the same objects, not copies) into the deletion list, rebinds all rows,
     * then reports the list; an empty category list is reported as an empty selection.
     */
    fun selectAll() {
        isSelectedAll = 1
        deleteCategoryList.clear()
        deleteCategoryList.addAll(categoryList!!)
        notifyDataSetChanged()
        if (seasonCategoryClick != null) {
            seasonCategoryClick.isDeleteAvailable(deleteCategoryList)
        }
    }

    /**
     * Clears the selection, rebinds all rows, then reports the now empty list.
     */
    fun deSelectAll() {
        isSelectedAll = 0
        deleteCategoryList.clear()
        notifyDataSetChanged()
        if (seasonCategoryClick != null) {
            seasonCategoryClick.isDeleteAvailable(deleteCategoryList)
        }
    }

    /**
     * The id equals the position, so an item's id changes when rows above it are added or removed.
     */
    override fun getItemId(pos: Int): Long = pos.toLong()
    /**
     * With a distinct type per position, onCreateViewHolder runs once for each position that is
     * shown, and rows never share holders.
     */
    override fun getItemViewType(position: Int): Int = position

    /**
     * rlMain and ivSettings are public so onBindViewHolder can attach listeners that capture the
     * bound bean.
     */
    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        private val swipeLayout: SwipeLayout = itemLayoutView.findViewById(R.id.swipeLayout)
        val rlMain: RelativeLayout = itemLayoutView.findViewById(R.id.rlMain)

        private val imageView: ImageView = itemLayoutView.findViewById(R.id.imageView)
        val ivSettings: ImageView = itemLayoutView.findViewById(R.id.ivSettings)
        private val txtCategoryName: TextView = itemLayoutView.findViewById(R.id.txtCategoryName)
        private val txtDescription: TextView = itemLayoutView.findViewById(R.id.txtDescription)
        private val txtMode: TextView = itemLayoutView.findViewById(R.id.txtMode)
        private val txtCount: TextView = itemLayoutView.findViewById(R.id.txtCount)

        fun setData(bean: SeasonCategoryBean) {
            txtCategoryName.text = bean.categoryName
            txtMode.text = bean.categoryMode
            txtDescription.text = bean.categoryDescription
            txtCount.text = "Total season " + bean.seasonCount
            // Only rows whose bean is selected have their swipe state reset; other rows keep
            // whatever swipe state they have.
            if (bean.isSelected) {
                swipeLayout.reset()
            }
            // The parsed color is logged and used for both color arguments of the image load.
            val colorInt = AppUtils.getColorCodeInt(bean.colorCode)
            Logger.d("Season category", "list adapter channels : $colorInt")
            AppUtils.loadChatImage(
                context,
                imageView,
                bean.coverImage,
                colorInt,
                colorInt
            )
        }
    }
}
