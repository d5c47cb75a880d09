/*
 * Shows shop categories as tiles, each with a name and an image, and reports taps to an optional
 * ShopCallback. The tile image comes from the first entry of each category's itemList. It is
 * passed to AppUtils.loadChatImage along with a color converted from the category's colorCode. The
 * callback receives only the adapter position, so the caller resolves the category from its own
 * list.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ShopCategoryListBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.widget.RoundedImageView

class PublicShopListAdapter(
    private val context: Context,
    private val categoryListBeans: ArrayList<ShopCategoryListBean>
) : RecyclerView.Adapter<PublicShopListAdapter.MyViewHolder>() {
    /**
     * Simple class name, usable as a log tag.
     */
    val mTAG: String = PublicShopListAdapter::class.java.simpleName

    private var shopCallback: ShopCallback? = null

    fun setCallback(callback: ShopCallback?) {
        this.shopCallback = callback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemLayoutView = LayoutInflater.from(context).inflate(
            R.layout.new_item_layout_shop,
            parent, false
        )

        return MyViewHolder(itemLayoutView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val getModel = categoryListBeans[position]
        if (getModel != null) {
            holder.txtShopName.text = getModel.categoryName


            val colorCodeInt: Int = AppUtils.getColorCodeInt(getModel.colorCode)
            // Reads imageUrl from the first entry of itemList, so each category is expected to
            // carry at least one item; the converted color fills both color arguments.
            AppUtils.loadChatImage(
                context,
                holder.shopImage,
                getModel.itemList!![0].imageUrl,
                colorCodeInt,
                colorCodeInt
            )

            // AppUtils.preventTwoClick is applied to the tapped view first; the position passed on
            // is the one captured at bind time.
            holder.itemView.setOnClickListener { view ->
                AppUtils.preventTwoClick(view)
                shopCallback?.let {
                    it.onClick(position)
                }
            }
        }
    }


    override fun getItemCount(): Int {
        return if (categoryListBeans.size > 0) categoryListBeans.size else 0
    }

    /**
     * Each position gets its own view type, so holders are never shared between different
     * positions.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val shopImage: RoundedImageView = itemLayoutView.findViewById(R.id.shopImage)
        val txtShopName: TextView = itemLayoutView.findViewById(R.id.txtShopName)

    }


    /**
     * Called with the adapter position of the tapped tile only.
     */
    interface ShopCallback {
        fun onClick(position: Int)
    }
}
