/*
 * Shows gallery search suggestions as image-only tiles in a RecyclerView, one per
 * SearchGalleryListBean, reusing the shop row layout with its title hidden. onCreateViewHolder
 * inflates the row, and MyViewHolder finds its image and text views. onBindViewHolder picks the
 * image from the first entry of the bean's searchMediaList, or a plain background when that list
 * is empty. A tap goes to the GalleryCallback set through setCallback, which is read at tap time.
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
import com.obvaza.android.app.newdesign.model.SearchGalleryListBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.widget.RoundedImageView

class SearchAllGallerySuggestionAdapter(private val context: Context, private val galleryListArray: ArrayList<SearchGalleryListBean>) : RecyclerView.Adapter<SearchAllGallerySuggestionAdapter.MyViewHolder>() {

    val mTAG:String=SearchAllGallerySuggestionAdapter::class.java.simpleName
    /**
     * Null until setCallback is called; while it is null, taps only reach preventTwoClick.
     */
    private var galleryCallback: GalleryCallback?=null
    fun setCallback(callback: GalleryCallback?) {
        this.galleryCallback = callback
    }

    @NonNull
    override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): MyViewHolder {
        // Uses the same layout as the shop and album adapters, so its view IDs must match
        // MyViewHolder's lookups.
        val itemLayoutView: View = LayoutInflater.from(context).inflate(R.layout.new_item_layout_shop, parent, false)
        return MyViewHolder(itemLayoutView)
    }

    override fun onBindViewHolder(@NonNull holder: MyViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val  galleryListBean= galleryListArray[position]
        if(galleryListBean!=null){
            // The gallery tile has no caption, and GONE also removes the text view's space from
            // the row.
            holder.txtShopName.visibility=View.GONE
            try{
                // Only element 0 is shown: with three media entries, the first one's mediaUrl and
                // colorCode fill the tile and the other two are ignored.
                if(galleryListBean.searchMediaList!!.size!=0){
                    val coloCode: Int = AppUtils.getColorCodeInt(galleryListBean.searchMediaList!!.get(0).colorCode)
                    AppUtils.loadChatImage(context,holder.shopImage,galleryListBean.searchMediaList!!.get(0).mediaUrl,coloCode,coloCode)
                }else{
                    // An empty media list loads an empty URL with the fixed field background in
                    // both colour arguments.
                    AppUtils.loadChatImage(context,holder.shopImage,"",R.color.color_field_background,R.color.color_field_background)
                }

            }catch (e:Exception){
                // a missing media list leaves the image as it is
            }

            holder.itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {
                    AppUtils.preventTwoClick(view!!)
                    if(galleryCallback!=null){
                        // Passes the position captured at bind time, an index into
                        // galleryListArray.
                        galleryCallback!!.onClick(position)
                    }
                }

            })

        }
    }

    override fun getItemCount(): Int {
        // Gives 0 for an empty list, otherwise the list size.
        return if (galleryListArray.size > 0) galleryListArray.size else 0
    }

    class MyViewHolder(@NonNull itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val shopImage : RoundedImageView = itemLayoutView.findViewById(R.id.shopImage)
        val txtShopName: TextView= itemLayoutView.findViewById(R.id.txtShopName)



    }
    // every position gets its own view type
    override fun getItemViewType(position: Int): Int {
        return position
    }
    interface GalleryCallback{
        fun onClick(position:Int)
    }
}
