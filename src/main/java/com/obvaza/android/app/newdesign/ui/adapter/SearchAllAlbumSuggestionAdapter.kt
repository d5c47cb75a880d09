/*
 * Shows album search suggestions in a RecyclerView, one row per AlbumListModel in the list passed
 * in, using the shared shop row layout. onCreateViewHolder inflates a row, and MyViewHolder finds
 * its image and title views once. onBindViewHolder fills them from the album at that position and
 * sends a row tap to the AlbumCallback set through setCallback. The callback is read when the row
 * is tapped, so it can be set before or after binding.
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
import com.obvaza.android.app.modal.AlbumListModel
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.widget.RoundedImageView

class SearchAllAlbumSuggestionAdapter(private val context: Context, private val albumListArray: ArrayList<AlbumListModel>) : RecyclerView.Adapter<SearchAllAlbumSuggestionAdapter.MyViewHolder>() {
    val mTAG:String=SearchAllAlbumSuggestionAdapter::class.java.simpleName
    /**
     * Stays null until setCallback is called; while it is null a tap only reaches preventTwoClick.
     */
    private var albumCallback: AlbumCallback?=null
    fun setCallback(callback: AlbumCallback?) {
       this.albumCallback = callback
    }

    @NonNull
    override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false so RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        val itemLayoutView: View = LayoutInflater.from(context).inflate(R.layout.new_item_layout_shop, parent, false)
        return MyViewHolder(itemLayoutView)
    }

    override fun onBindViewHolder(@NonNull holder: MyViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val  albumListModel= albumListArray[position]
        if(albumListModel!=null){
            holder.txtShopName.text=albumListModel.albumName
            // The fixed field background colour goes in both colour arguments, so every album tile
            // gets the same colour behind its cover image.
            AppUtils.loadChatImage(context,holder.shopImage,albumListModel.coverImage,R.color.color_field_background,R.color.color_field_background)
            holder.itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {
                    // The index reported is the position captured when this row was bound, not one
                    // read from the holder at tap time.
                    AppUtils.preventTwoClick(view!!)
                    if(albumCallback!=null){
                        albumCallback!!.onClick(position)
                    }
                }

            })

        }
    }

    override fun getItemCount(): Int {
        // Returns the list size either way, so an empty list gives 0 rows.
        return if (albumListArray.size > 0) albumListArray.size else 0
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
     * The owner implements this to learn which row was tapped; the index points into
     * albumListArray.
     */
    interface AlbumCallback{
        fun onClick(position:Int)
    }
}
