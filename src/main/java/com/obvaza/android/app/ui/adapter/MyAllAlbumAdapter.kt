/*
 * Binds albums into RecyclerView tiles, each showing a cover image, a grid of up to four album
 * images, or a placeholder, and keeps a multi-select list used for deleting albums. A long press
 * on one of the user's own albums starts the selection. While the list is non-empty, taps toggle
 * membership instead of opening the album, and every change reports the whole list through
 * AlbumCallBacks. Each bind sets the check mark from membership in deleteGalleryList, so that list
 * is the only selection state that outlives a rebind. Call setCallback before selectAll,
 * unselectall or an edit tap, since those dereference the callback with !!.
 */
package com.obvaza.android.app.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.AlbumListModel
import com.obvaza.android.app.utils.AppUtils.checkGifImage
import com.obvaza.android.app.utils.AppUtils.isStrNotNull
import com.obvaza.android.app.utils.AppUtils.preventTwoClick
import com.obvaza.android.app.utils.AppUtils.properString

/**
 * When IS_FRIEND_ALBUM is true, the edit button is hidden and long presses never start selection.
 * A searchType of 3 forces the placeholder cover for every tile.
 */
class MyAllAlbumAdapter(var activity: Activity, var listModels: ArrayList<AlbumListModel>, var IS_FRIEND_ALBUM: Boolean, private val searchType: Int) : RecyclerView.Adapter<MyAllAlbumAdapter.MyViewHolder>() {

    var callBacks: AlbumCallBacks? = null
    /**
     * While this is true, every tap opens the album through onAlbumClick and long presses do
     * nothing. Only the host sets it.
     */
    var isDeleteOnGoing: Boolean = false
    /**
     * Only selectAll and unselectall write this flag, and this adapter never reads it.
     */
    var isSelectedAll: Boolean = false
    /**
     * Holds the current selection. Binding checks it with contains, so matching follows
     * AlbumListModel's equality.
     */
    var deleteGalleryList: ArrayList<AlbumListModel> = ArrayList()
    fun setCallback(albumCallBacks: AlbumCallBacks?) {
        this.callBacks = albumCallBacks
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemLayoutView: View = LayoutInflater.from(activity)
                .inflate(R.layout.single_album_list, parent, false)
        return MyViewHolder(itemLayoutView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model: AlbumListModel = listModels[position]
        // isSelected is rewritten from deleteGalleryList on every bind, so the model flag follows
        // the list and not the other way round.
        if (deleteGalleryList.contains(model)) {
            model.isSelected = true
            holder.txt_albumName.text = properString(model.albumName)
            holder.img_check.visibility = View.VISIBLE
        } else {
            model.isSelected = false
            holder.txt_albumName.text = properString(model.albumName)
            holder.img_check.visibility = View.GONE
        }

        if(IS_FRIEND_ALBUM){
            holder.imgLay.isLongClickable = false
            holder.edit_button.visibility = View.GONE
        }else{
            holder.imgLay.isLongClickable = true
            holder.edit_button.visibility = View.VISIBLE
        }
        // The listener captures this bind's model and position. For example, with one album
        // selected, tapping another adds it and reports two. Tapping the last selected album
        // empties the list, which ends selection mode, so the next tap opens an album again.
        holder.imgLay.setOnClickListener {
            if (!isDeleteOnGoing) {
                if (deleteGalleryList.size >= 1) {
                    if (model.isSelected) {
                        holder.img_check.visibility = View.GONE
                        model.isSelected = false
                        deleteGalleryList.remove(model)
                    } else {
                        holder.img_check.visibility = View.VISIBLE
                        model.isSelected = true
                        deleteGalleryList.add(model)
                    }
                    // Rebinds every row so that all check marks match the list after the toggle.
                    notifyDataSetChanged()
                    if (callBacks != null)
                        callBacks!!.isDeleteAvailable(deleteGalleryList)
                } else {
                    // Outside selection mode, a tap opens the album unless the tile still shows
                    // its check mark.
                    if (holder.img_check.visibility != View.VISIBLE) {
                        if (callBacks != null)
                            callBacks!!.onAlbumClick(position)
                    }
                }
            } else {
                if (callBacks != null)
                    callBacks!!.onAlbumClick(position)
            }
        }

        // A long press starts selection mode only when nothing is selected yet. Friend albums and
        // deletes in progress never enter it. Only a long press that starts selection is consumed.
        holder.imgLay.setOnLongClickListener {
            if (!IS_FRIEND_ALBUM) {
                if (!isDeleteOnGoing) {
                    // The model is read again by the bound position rather than taken from the
                    // model captured for the tap path.
                    val model: AlbumListModel = listModels[position]
                    if (deleteGalleryList.size == 0) {
                        holder.img_check.setVisibility(View.VISIBLE)
                        model.isSelected = true
                        deleteGalleryList.add(model)
                        notifyDataSetChanged()
                        if (callBacks != null)
                            callBacks!!.isDeleteAvailable(deleteGalleryList)
                        return@setOnLongClickListener true
                    }
                }
            }
            false
        }

        // Every image slot is hidden first so that slots shown for an earlier model never carry
        // over. Each branch below then turns on only the slots it fills.
        holder.image1.visibility = View.GONE
        holder.image2.visibility = View.GONE
        holder.lay2.visibility = View.GONE
        holder.image3.visibility = View.GONE
        holder.image4.visibility = View.GONE

        // The cover image wins; otherwise up to four album images make up the tile
        if (searchType == 3) {
            holder.image1.visibility = View.VISIBLE
            holder.image1.setImageResource(R.drawable.coverpic)
        } else {
            if (isStrNotNull(model.coverImage)) {
                holder.image1.visibility = View.VISIBLE
                checkGifImage(activity, holder.image1, model.coverImage!!, R.drawable.coverpic, R.drawable.coverpic)
            } else {
                // The tile is chosen by image count. One image fills image1. Two fill image1 and
                // image2. Three or four also show lay2 and fill image3, and image4 for four. A
                // count of zero or above four, for example five, falls through to the placeholder
                // on image1.
                if (model.imageList!!.size == 1) {
                    holder.image1.visibility = View.VISIBLE
                    checkGifImage(activity, holder.image1, model.imageList!!.get(0).imageUrl!!, R.drawable.coverpic, R.drawable.coverpic)
                } else if (model.imageList!!.size == 2) {
                    holder.image1.visibility = View.VISIBLE
                    checkGifImage(activity, holder.image1, model.imageList!!.get(0).imageUrl!!, R.drawable.coverpic, R.drawable.coverpic)

                    holder.image2.visibility = View.VISIBLE
                    checkGifImage(activity, holder.image2, model.imageList!!.get(1).imageUrl!!, R.drawable.coverpic, R.drawable.coverpic)
                } else if (model.imageList!!.size == 3) {
                    holder.lay2.visibility = View.VISIBLE

                    holder.image1.visibility = View.VISIBLE
                    checkGifImage(activity, holder.image1, model.imageList!!.get(0).imageUrl!!, R.drawable.coverpic, R.drawable.coverpic)

                    holder.image2.visibility = View.VISIBLE
                    checkGifImage(activity, holder.image2, model.imageList!!.get(1).imageUrl!!, R.drawable.coverpic, R.drawable.coverpic)

                    holder.image3.visibility = View.VISIBLE
                    checkGifImage(activity, holder.image3, model.imageList!!.get(2).imageUrl!!, R.drawable.coverpic, R.drawable.coverpic)
                } else if (model.imageList!!.size == 4) {
                    holder.lay2.visibility = View.VISIBLE

                    holder.image1.visibility = View.VISIBLE
                    checkGifImage(activity, holder.image1, model.imageList!!.get(0).imageUrl!!, R.drawable.coverpic, R.drawable.coverpic)

                    holder.image2.visibility = View.VISIBLE
                    checkGifImage(activity, holder.image2, model.imageList!!.get(1).imageUrl!!, R.drawable.coverpic, R.drawable.coverpic)

                    holder.image3.visibility = View.VISIBLE
                    checkGifImage(activity, holder.image3, model.imageList!!.get(2).imageUrl!!, R.drawable.coverpic, R.drawable.coverpic)

                    holder.image4.visibility = View.VISIBLE
                    checkGifImage(activity, holder.image4, model.imageList!!.get(3).imageUrl!!, R.drawable.coverpic, R.drawable.coverpic)
                } else {
                    holder.image1.visibility = View.VISIBLE
                    holder.image1.setImageResource(R.drawable.coverpic)
                }
            }
        }

        // The edit button reports the position captured at bind time. Friend albums never reach
        // this, because the button is hidden for them above.
        holder.edit_button.setOnClickListener {
            preventTwoClick(it)
            notifyDataSetChanged()
            callBacks!!.onAlbumEdit(position)
        }
    }

    // One view type per position, so rows are never recycled into each other
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun getItemCount(): Int {
        // Both branches return listModels.size, since a size is never negative.
        return if (listModels.size > 0) {
            listModels.size
        } else {
            0
        }
    }

    /**
     * Each child view is looked up once per inflated row, and binds reuse these references.
     */
    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        var txt_albumName: TextView = itemLayoutView.findViewById(R.id.txt_albumName)
        var album_lay: LinearLayout = itemLayoutView.findViewById(R.id.album_lay)
        var edit_button: ImageView = itemLayoutView.findViewById(R.id.edit_button)
        var action_lay: RelativeLayout = itemLayoutView.findViewById(R.id.action_lay)
        var imgLay: LinearLayout = itemLayoutView.findViewById(R.id.imgLay)
        var image3: ImageView = itemLayoutView.findViewById(R.id.image3)
        var image1: ImageView = itemLayoutView.findViewById(R.id.image1)
        var image2: ImageView = itemLayoutView.findViewById(R.id.image2)
        var image4: ImageView = itemLayoutView.findViewById(R.id.image4)
        var img_check: ImageView = itemLayoutView.findViewById(R.id.img_check)
        var lay2: LinearLayout = itemLayoutView.findViewById(R.id.lay2)
    }

    /**
     * The selection is cleared before adding every current model, so earlier picks are not
     * duplicated. All rows are then rebound to show check marks, and the full list is reported.
     */
    fun selectAll() {
        isSelectedAll = true
        deleteGalleryList.clear()
        deleteGalleryList.addAll(listModels)
        notifyDataSetChanged()
        callBacks!!.isDeleteAvailable(deleteGalleryList)
    }

    /**
     * Reporting an empty list tells the host that selection mode has ended.
     */
    fun unselectall() {
        isSelectedAll = false
        deleteGalleryList.clear()
        notifyDataSetChanged()
        callBacks!!.isDeleteAvailable(deleteGalleryList)
    }

    /**
     * This swaps the list reference and drops the selection, but it does not call
     * isDeleteAvailable. The host is not told that the selection was cleared.
     */
    fun setAlbumList(albumList: ArrayList<AlbumListModel>) {
        this.listModels  = albumList
        this.deleteGalleryList.clear()
        notifyDataSetChanged()
    }


    /**
     * isDeleteAvailable receives deleteGalleryList itself rather than a copy, so later toggles
     * here are visible through any reference the host keeps.
     */
    interface AlbumCallBacks {

        fun onAlbumClick(position: Int)


        fun onAlbumEdit(position: Int)


        fun isDeleteAvailable(deleteList: ArrayList<AlbumListModel>)

        fun onAlbumDelete(position: Int)
    }

    companion object {
        private val TAG = MyAllAlbumAdapter::class.java.simpleName
    }
}
