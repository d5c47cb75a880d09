/*
 * Lists shop-category search results in a RecyclerView, one row per SearchShopListBean. Each row
 * is inflated in onCreateViewHolder, and MyViewHolder finds its views once. onBindViewHolder then
 * passes the model at that position to setData, which fills in the name, the item count and one
 * image. Row taps reach the host only through a PublicCategoryCallBack set with
 * setPublicShopCallBack.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.app.Activity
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
import com.obvaza.android.app.newdesign.model.SearchShopListBean
import com.obvaza.android.app.utils.AppUtils

class SearchShopModuleAdapter(private val activity: Activity, private var listModels: List<SearchShopListBean>?) : RecyclerView.Adapter<SearchShopModuleAdapter.MyViewHolder>() {
    /**
     * Stays null until setPublicShopCallBack is called; while it is null, row taps do nothing.
     */
    internal var callBacks: PublicCategoryCallBack? = null
    private val shopCategoryType = "Public"
    private var isFriendAlbum: Boolean? = null
    var drawablePic: GradientDrawable? = null


    fun setPublicShopCallBack(publicCategorycallBack: PublicCategoryCallBack?) {
        callBacks = publicCategorycallBack
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(activity as Context).inflate(R.layout.new_single_shopcategory, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = listModels!![position]
        drawablePic = AppUtils.setGradient()
        holder.setData(model, position)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so onBindViewHolder, which unwraps the list with !!, is
        // never reached for it.
        return if (listModels != null) listModels!!.size else 0
    }

    /**
     * Replaces the list that getItemCount and onBindViewHolder read; no change notification is
     * sent from here.
     */
    fun setCategoryList(albumList: List<SearchShopListBean>?) {
        listModels = albumList
    }

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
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

        fun setData(model: SearchShopListBean, pos: Int) {
            imgMenu.visibility = View.GONE
            txtName.text = AppUtils.properString(model.categoryName)
            // Only exactly 1 gets the singular: a count of 1 gives "1 Item", 3 gives "3 Items" and
            // 0 gives "0 Item".
            txtCount.text = if (model.itemCount > 1) model.itemCount.toString() + " Items" else model.itemCount.toString() + " Item"
            // Recycled rows may keep visibility from an earlier bind; after these steps only
            // image1 is shown, and image2, image3, image4 and lay2 are gone.
            image1.visibility = View.GONE
            image2.visibility = View.GONE
            lay2.visibility = View.GONE
            image3.visibility = View.GONE
            image4.visibility = View.GONE
            image1.visibility = View.VISIBLE
            image2.visibility = View.GONE
            lay2.visibility = View.GONE
            // The same color int is passed twice to loadImage along with model.itemImage.
            val colorCodeInt = AppUtils.getColorCodeInt(model.colorCode)
            AppUtils.loadImage(activity as Context, image1, model.itemImage, colorCodeInt, colorCodeInt)

            linCategoryview.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (callBacks != null) {
                        // Sends the position captured when this row was bound, not a value from
                        // the model, even though the callback parameter is named categoryID.
                        callBacks!!.onClick(pos)
                    }
                }
            })

        }


    }

    interface PublicCategoryCallBack {
        fun onClick(categoryID: Int)
    }
}
