/*
 * Shows a list of ShopCategoryListBean rows in a RecyclerView, each with a name, an item count, a
 * Public or Private label and a cover of up to four item thumbnails. Taps and menu choices go out
 * as row positions through the CategoryCallBacks given to setCallback. Categories chosen for
 * deletion build up in deleteGalleryList, which the menu's delete choice, selectAll, unselectall
 * and setCategoryList all change. Apart from setCategoryList, each change passes that same list to
 * isDeleteAvailable. When isFriendAlbum is true, each row's menu is hidden and long-click on the
 * cover is turned off.
 */
package com.obvaza.android.app.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ShopCategoryListBean
import com.obvaza.android.app.modal.SoldUnsoldItemBean
import com.obvaza.android.app.newdesign.ui.dialog.CustomPopupDialog
import com.obvaza.android.app.utils.AppUtils
import java.util.ArrayList

class MyAllCategoryAdapter(
    private val activity: Activity,
    private var listModels: List<ShopCategoryListBean>, private val isFriendAlbum: Boolean
) : RecyclerView.Adapter<MyAllCategoryAdapter.MyViewHolder>() {

    /**
     * This stays null until setCallback is called. Click handlers use a safe call, so taps do
     * nothing without it, but selectAll and unselectall use !! and throw.
     */
    private var callBacks: CategoryCallBacks? = null
    private var isDeleteOnGoing = false
    /**
     * The same list object is passed to isDeleteAvailable each time, so a receiver that keeps it
     * sees later additions and clears. Choosing Delete twice on one row adds that category twice.
     */
    private val deleteGalleryList: MutableList<ShopCategoryListBean> = mutableListOf()

    fun setCallback(catCallBacks: CategoryCallBacks?) {
        this.callBacks = catCallBacks
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.new_single_shopcategory, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val categoryDetailModel = listModels[position]
        holder.txtName.text = AppUtils.properString(categoryDetailModel?.categoryName)
        // The suffix is plural only above one: 0 gives "0 Item", 1 gives "1 Item", 5 gives "5
        // Items". itemList must be non-null, or the !! throws.
        holder.txtCount.text =
            categoryDetailModel?.itemList?.size.toString() + (if (categoryDetailModel?.itemList?.size!! > 1) " Items" else " Item")

        // Every cover view is hidden first, so each branch below only has to show the views it
        // uses.
        holder.image1.visibility = View.GONE
        holder.image2.visibility = View.GONE
        holder.lay2.visibility = View.GONE
        holder.image3.visibility = View.GONE
        holder.image4.visibility = View.GONE

        val itemLists: List<SoldUnsoldItemBean?> = categoryDetailModel.itemList!!

        // Cover shows up to four item thumbnails, or the default picture when empty
        if (itemLists.size == 1) {
            // Each thumbnail passes the item's parsed colour code twice to loadImage. Every
            // imageUrl used must be non-null, or the !! throws.
            var colorCode: Int = AppUtils.getColorCodeInt(itemLists[0]?.colorCode)
            holder.image1.visibility = View.VISIBLE
            holder.image2.visibility = View.GONE
            holder.lay2.visibility = View.GONE
            AppUtils.loadImage(activity, holder.image1, itemLists[0]?.imageUrl!!, colorCode, colorCode)
        } else if (itemLists.size == 2) {
            var colorCode: Int = AppUtils.getColorCodeInt(itemLists[0]?.colorCode)
            holder.image1.visibility = View.VISIBLE
            AppUtils.loadImage(activity, holder.image1, itemLists[0]?.imageUrl!!, colorCode, colorCode)

            holder.image2.visibility = View.VISIBLE
            holder.lay2.visibility = View.GONE
            colorCode = AppUtils.getColorCodeInt(itemLists[1]?.colorCode)
            AppUtils.loadImage(activity, holder.image2, itemLists[1]?.imageUrl!!, colorCode, colorCode)
        } else if (itemLists.size == 3) {
            var colorCode: Int = AppUtils.getColorCodeInt(itemLists[0]?.colorCode)
            // lay2 is shown only when there are three or more items, together with image3.
            holder.lay2.visibility = View.VISIBLE
            holder.image1.visibility = View.VISIBLE
            AppUtils.loadImage(activity, holder.image1, itemLists[0]?.imageUrl!!, colorCode, colorCode)

            holder.image2.visibility = View.VISIBLE
            colorCode = AppUtils.getColorCodeInt(itemLists[1]?.colorCode)
            AppUtils.loadImage(activity, holder.image2, itemLists[1]?.imageUrl!!, colorCode, colorCode)

            colorCode = AppUtils.getColorCodeInt(itemLists[2]?.colorCode)
            AppUtils.loadImage(activity, holder.image3, itemLists[2]?.imageUrl!!, colorCode, colorCode)
            holder.image3.visibility = View.VISIBLE

            holder.image4.visibility = View.GONE
        } else if (itemLists.size >= 4) {
            var colorCode: Int = AppUtils.getColorCodeInt(itemLists[0]?.colorCode)
            holder.lay2.visibility = View.VISIBLE
            holder.image1.visibility = View.VISIBLE
            AppUtils.loadImage(activity, holder.image1, itemLists[0]?.imageUrl!!, colorCode, colorCode)

            holder.image2.visibility = View.VISIBLE
            colorCode = AppUtils.getColorCodeInt(itemLists[1]?.colorCode)
            AppUtils.loadImage(activity, holder.image2, itemLists[1]?.imageUrl!!, colorCode, colorCode)

            holder.image3.visibility = View.VISIBLE
            colorCode = AppUtils.getColorCodeInt(itemLists[2]?.colorCode)

            AppUtils.loadImage(activity, holder.image3, itemLists[2]?.imageUrl!!, colorCode, colorCode)

            holder.image4.visibility = View.VISIBLE
            colorCode = AppUtils.getColorCodeInt(itemLists[3]?.colorCode)

            AppUtils.loadImage(activity, holder.image4, itemLists[3]?.imageUrl!!, colorCode, colorCode)
        } else {
            // Only an empty item list reaches this branch, because sizes 1 to 3 and 4 or more are
            // handled above.
            holder.image1.visibility = View.VISIBLE
            holder.image1.setImageResource(R.drawable.coverpic)
        }

        // Only mode "1", compared ignoring case, reads Public; any other value reads Private.
        holder.txtMode.text = if (categoryDetailModel.mode.equals("1", true)) "Public" else "Private"

        if (isFriendAlbum) {
            holder.imgLay.isLongClickable = false
            holder.imgMenu.visibility = View.GONE
        } else {
            holder.imgLay.isLongClickable = true
            holder.imgMenu.visibility = View.VISIBLE
        }

        // The position is captured when the row is bound. The cover and the row body both call
        // onCategoryClick with it.
        holder.imgLay.setOnClickListener { view ->
            AppUtils.preventTwoClick(view)
            callBacks?.onCategoryClick(position)
        }

        holder.linCategoryview.setOnClickListener {
            AppUtils.preventTwoClick(it)
            callBacks?.onCategoryClick(position)
        }

        holder.imgMenu.setOnClickListener { view ->
            AppUtils.preventTwoClick(view)
            // This rebinds every row before the popup opens.
            notifyDataSetChanged()
            openOptionPopup(position, categoryDetailModel, holder.imgMenu)
        }
    }

    /**
     * The popup's entries are in a fixed order, so index 0 means edit and index 1 means delete.
     * The dropdown is anchored below the menu icon it was opened from.
     */
    private fun openOptionPopup(position: Int, model: ShopCategoryListBean, view: View) {
        val list: MutableList<String> = ArrayList()
        list.add(activity.getString(R.string.edit_small))
        list.add(activity.getString(R.string.delete_small))
        val dialog = CustomPopupDialog(activity, list)
        dialog.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.width = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.isOutsideTouchable = true
        dialog.isFocusable = true
        dialog.showAsDropDown(view)
        // Edit forwards only the row position. Delete adds this row's model to the selection and
        // then reports the whole list. The dialog is dismissed for any choice, including an index
        // that is neither 0 nor 1.
        dialog.setCategorySelectedListener { pos, category ->
            if (pos == 0) {
                AppUtils.preventTwoClick(view)
                notifyDataSetChanged()
                callBacks?.onCategoryEdit(position)
            } else if (pos == 1) {
                AppUtils.preventTwoClick(view)
                notifyDataSetChanged()
                deleteGalleryList.add(model)
                callBacks?.isDeleteAvailable(deleteGalleryList)
            }
            dialog.dismiss()
        }
    }

    override fun getItemCount(): Int {
        // A size is never negative, so this always returns listModels.size.
        return if (listModels.size > 0) listModels.size else 0
    }

    /**
     * Each view is looked up once, when the holder is created, and reused on every bind.
     */
    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val txtName: TextView = itemLayoutView.findViewById(R.id.txtName)
        val txtCount: TextView = itemLayoutView.findViewById(R.id.txtCount)
        val txtMode: TextView = itemLayoutView.findViewById(R.id.txtMode)
        val imgMenu: ImageView = itemLayoutView.findViewById(R.id.imgMenu)


        val imgLay: LinearLayout = itemLayoutView.findViewById(R.id.imgLay)
        val image3: ImageView = itemLayoutView.findViewById(R.id.image3)
        val image1: ImageView = itemLayoutView.findViewById(R.id.image1)
        val image2: ImageView = itemLayoutView.findViewById(R.id.image2)
        val image4: ImageView = itemLayoutView.findViewById(R.id.image4)
        val lay2: LinearLayout = itemLayoutView.findViewById(R.id.lay2)
        val linCategoryview: LinearLayout = itemLayoutView.findViewById(R.id.linCategoryview)

    }

    fun selectAll() {

        // Clearing before addAll means each category appears exactly once after select-all, even
        // if some were already chosen through the menu.
        deleteGalleryList.clear()
        deleteGalleryList.addAll(listModels)
        notifyDataSetChanged()
        callBacks!!.isDeleteAvailable(deleteGalleryList)

    }

    fun unselectall() {

        // The cleared list, now empty, is reported so the receiver can treat deletion as no longer
        // available.
        deleteGalleryList.clear()
        notifyDataSetChanged()
        callBacks!!.isDeleteAvailable(deleteGalleryList)

    }

    /**
     * Returning the position makes every row its own view type. RecyclerView then reuses a holder
     * only for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * This is implemented by the host to receive row taps, edit requests and the current delete
     * selection.
     */
    interface CategoryCallBacks {

        fun isDeleteAvailable(deleteList: List<ShopCategoryListBean>)

        fun onCategoryClick(position: Int)

        fun onCategoryEdit(position: Int)

    }


    /**
     * The data is swapped and the delete selection is cleared here without calling
     * isDeleteAvailable, so the receiver is not told the selection is now empty.
     */
    fun setCategoryList(categoryList: List<ShopCategoryListBean>) {
        this.listModels = categoryList
        deleteGalleryList.clear()
        notifyDataSetChanged()
    }
}
