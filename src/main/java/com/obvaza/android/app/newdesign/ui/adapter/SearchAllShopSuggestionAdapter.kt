/*
 * Shows shop search suggestions in a RecyclerView, one row per SearchShopListBean, using the shop
 * row layout. onCreateViewHolder inflates a row, and MyViewHolder finds its image and name views.
 * onBindViewHolder sets the bean's category name as the title and loads its item image, tinted by
 * the bean's own colour code. A tap is passed to the ShopCallback set through setCallback, which
 * is read at tap time, so setting it after rows are bound still works.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.model.SearchShopListBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.widget.RoundedImageView

class SearchAllShopSuggestionAdapter(private val context: Context,private val shopListArray: ArrayList<SearchShopListBean>) : RecyclerView.Adapter<SearchAllShopSuggestionAdapter.MyViewHolder>() {
    val mTAG:String=SearchAllShopSuggestionAdapter::class.java.simpleName
    /**
     * Null until setCallback is called; while it is null, taps only reach preventTwoClick.
     */
    private var shopCallback: ShopCallback?=null
    fun setCallback(callback: ShopCallback?) {
        this.shopCallback = callback
    }

    @NonNull
    override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false because RecyclerView adds the row to parent itself.
        val itemLayoutView: View = LayoutInflater.from(context).inflate(R.layout.new_item_layout_shop, parent, false)
        return MyViewHolder(itemLayoutView)
    }

    override fun onBindViewHolder(@NonNull holder: MyViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val  searchShopListBean= shopListArray[position]
        if(searchShopListBean!=null){
            // The row title is the category name, not a separate shop name field.
            holder.txtShopName.text=searchShopListBean.categoryName
            // The bean's colour code is turned into an int once and used for both colour arguments
            // when loading itemImage.
            val coloCode: Int = AppUtils.getColorCodeInt(searchShopListBean.colorCode)
            AppUtils.loadChatImage(context,holder.shopImage,searchShopListBean.itemImage,coloCode,coloCode)
            holder.itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {
                    // The reported index is the position captured at bind time, pointing into
                    // shopListArray.
                    AppUtils.preventTwoClick(view!!)
                    if(shopCallback!=null){
                        shopCallback!!.onClick(position)
                    }
                }

            })

        }
    }

    override fun getItemCount(): Int {
        // Gives 0 rows for an empty list, otherwise the list size.
        return if (shopListArray.size > 0) shopListArray.size else 0
    }

    class MyViewHolder(@NonNull itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val shopImage : RoundedImageView = itemLayoutView.findViewById(R.id.shopImage)
        val txtShopName: TextView= itemLayoutView.findViewById(R.id.txtShopName)
    }
    // every position gets its own view type
    override fun getItemViewType(position: Int): Int {
        return position
    }
    /**
     * The owner implements this to find out which shop row was tapped.
     */
    interface ShopCallback{
        fun onClick(position:Int)
    }
}
