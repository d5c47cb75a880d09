/*
 * Shows shop categories in a RecyclerView, one row per category, each inflated from
 * new_single_shopcategory and filled by MyViewHolder.setData with the name, an item count and up
 * to four item thumbnails. The list arrives through the constructor or setCategoryList. A tap on a
 * row goes to the PublicCategoryCallBack registered with setPublicShopCallBack. Rows are recycled,
 * so setData hides every thumbnail view first and then shows only those that the category's item
 * count needs.
 */
package com.obvaza.android.app.ui.adapter

import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ShopCategoryListBean
import com.obvaza.android.app.utils.AppUtils

/**
 * listModels may be null; getItemCount then reports zero rows, so RecyclerView asks
 * onBindViewHolder for no position and its non-null assertion on the list is not reached.
 */
class PublicShopCategoryAdapter constructor(private val activity: Activity,private var listModels: List<ShopCategoryListBean>?, private val isFriendAlbum: Boolean): RecyclerView.Adapter<PublicShopCategoryAdapter.MyViewHolder>() {
    private val shopCategoryType : String = "Public"
    var drawablePic : GradientDrawable? = null
    private var callBacks : PublicCategoryCallBack? = null

    /**
     * The categoryID argument receives the adapter position of the tapped row, as captured in
     * setData, not a value read from the category.
     */
    interface PublicCategoryCallBack {
        fun onClick(categoryID: Int)
    }

    /**
     * Passing null removes the listener, and taps then do nothing because the click handler calls
     * it through a safe call.
     */
    fun setPublicShopCallBack(publicCategorycallBack: PublicCategoryCallBack?) {
        this.callBacks = publicCategorycallBack
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.new_single_shopcategory, parent, false)

        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val model = listModels!![position]
        drawablePic = AppUtils.setGradient()

        // The position is handed on so the row's click listener can report it later.
        holder.setData(model, position)
    }

    override fun getItemCount(): Int {
        return listModels?.size ?: 0
    }

    /**
     * This only swaps the reference and does not tell the RecyclerView, so the caller must notify
     * the adapter, for example with notifyDataSetChanged, after calling it.
     */
    fun setCategoryList(albumList: List<ShopCategoryListBean>?) {
        this.listModels = albumList
    }


    inner class MyViewHolder constructor(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        private val txtName: TextView = itemLayoutView.findViewById(R.id.txtName)
        private val txtCount: TextView = itemLayoutView.findViewById(R.id.txtCount)
        private val imgMenu: ImageView = itemLayoutView.findViewById(R.id.imgMenu)
        private val imgLay: LinearLayout = itemLayoutView.findViewById(R.id.imgLay)
        private val image3: ImageView = itemLayoutView.findViewById(R.id.image3)
        private val image1: ImageView = itemLayoutView.findViewById(R.id.image1)
        private val image2: ImageView = itemLayoutView.findViewById(R.id.image2)
        private val image4: ImageView = itemLayoutView.findViewById(R.id.image4)
        private val lay2: LinearLayout = itemLayoutView.findViewById(R.id.lay2)
        var txtCategoryName: TextView? = null
        private val linCategoryview: LinearLayout = itemLayoutView.findViewById(R.id.linCategoryview)

        /**
         * model.itemList must be non-null, since every use asserts it with !!; a null list throws
         * NullPointerException at the first line that reads it.
         */
        fun setData(model: ShopCategoryListBean, pos: Int) {
            imgMenu.visibility = View.GONE
            txtName.text = AppUtils.properString(model.categoryName)
            // The plural is used only above one, so 1 gives "1 Item" and 3 gives "3 Items".
            txtCount.text = if (model.itemList!!.size > 1) (model.itemList!!.size.toString() + " Items") else (model.itemList!!.size.toString() + " Item")

            // A recycled holder may still show thumbnails from a category with more items, so all
            // thumbnail views are hidden here and each branch below turns on just the ones it
            // fills.
            image1.visibility = View.GONE
            image2.visibility = View.GONE
            lay2.visibility = View.GONE
            image3.visibility = View.GONE
            image4.visibility = View.GONE

            if (model.itemList!!.size == 1) {
                // The item's colour code, converted by getColorCodeInt, is passed as both colour
                // arguments of loadImage, and every thumbnail below follows the same pattern.
                val colorArry1 = AppUtils.getColorCodeInt(model.itemList!![0].colorCode)
                image1.visibility = View.VISIBLE
                image2.visibility = View.GONE
                lay2.visibility = View.GONE

                AppUtils.loadImage(activity, image1, model.itemList!![0].imageUrl, colorArry1, colorArry1)
            } else if (model.itemList!!.size == 2) {
                val colorArry1 = AppUtils.getColorCodeInt(model.itemList!![0].colorCode)

                image1.visibility = View.VISIBLE
                AppUtils.loadImage(activity, image1, model.itemList!![0].imageUrl, colorArry1, colorArry1)
                image2.visibility = View.VISIBLE
                lay2.visibility = View.GONE
                val colorArry2 = AppUtils.getColorCodeInt(model.itemList!![1].colorCode)
                AppUtils.loadImage(activity, image2, model.itemList!![1].imageUrl, colorArry2, colorArry2)
            } else if (model.itemList!!.size == 3) {
                // With three items lay2 is shown and image3 gets the third picture, while image4
                // stays hidden.
                val colorArry1 = AppUtils.getColorCodeInt(model.itemList!![0].colorCode)

                lay2.visibility = View.VISIBLE
                image1.visibility = View.VISIBLE
                AppUtils.loadImage(activity, image1, model.itemList!![0].imageUrl, colorArry1, colorArry1)
                image2.visibility = View.VISIBLE
                val colorArry2 = AppUtils.getColorCodeInt(model.itemList!![1].colorCode)
                AppUtils.loadImage(activity, image2, model.itemList!![1].imageUrl, colorArry2, colorArry2)

                val colorArry3 = AppUtils.getColorCodeInt(model.itemList!![2].colorCode)
                AppUtils.loadImage(activity, image3, model.itemList!![2].imageUrl, colorArry3, colorArry3)

                image3.visibility = View.VISIBLE
                image4.visibility = View.GONE
            } else if (model.itemList!!.size >= 4) {
                val colorArry1 = AppUtils.getColorCodeInt(model.itemList!![0].colorCode)

                lay2.visibility = View.VISIBLE
                image1.visibility = View.VISIBLE
                AppUtils.loadImage(activity, image1, model.itemList!![0].imageUrl, colorArry1, colorArry1)
                image2.visibility = View.VISIBLE
                val colorArry2 = AppUtils.getColorCodeInt(model.itemList!![1].colorCode)
                AppUtils.loadImage(activity, image2, model.itemList!![1].imageUrl, colorArry2, colorArry2)

                image3.visibility = View.VISIBLE
                val colorArry3 = AppUtils.getColorCodeInt(model.itemList!![2].colorCode)
                AppUtils.loadImage(activity, image3, model.itemList!![2].imageUrl, colorArry3, colorArry3)
                image4.visibility = View.VISIBLE

                val colorArry4 = AppUtils.getColorCodeInt(model.itemList!![3].colorCode)
                AppUtils.loadImage(activity, image4, model.itemList!![3].imageUrl, colorArry4, colorArry4)
            } else {
                // No items: show the default cover
                image1.visibility = View.VISIBLE
                // setImageResource replaces any picture that a recycled holder had loaded into
                // image1 earlier.
                image1.setImageResource(R.drawable.coverpic)

            }

            // Each bind installs a new listener in place of the old one, and pos is the position
            // captured at bind time, not read when the tap happens.
            linCategoryview.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    callBacks?.onClick(pos)
                }
            })

    }
}}
