/*
 * Binds album search results to rows that show the album name on a gradient background and a
 * single cover image, hiding the other image slots and the menu button. Tapping a row's image area
 * reports its bound position through AlbumCallBacks, which either setter can assign. setAlbumList
 * swaps in a new list and refreshes every row.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.app.Activity
import android.graphics.drawable.GradientDrawable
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
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.video_filter.utils.UIUtils

import java.util.ArrayList

class SearchAlbumModuleAdapter(
    var activity: Activity,
    listModels: ArrayList<AlbumListModel>
) : RecyclerView.Adapter<SearchAlbumModuleAdapter.MyViewHolder>() {

    /**
     * Assigned in the init block at the end of the class; Kotlin runs property initializers and
     * init blocks in declaration order.
     */
    var listModels: ArrayList<AlbumListModel>
    private var callBacks: AlbumCallBacks? = null
    private var drawablePic: GradientDrawable? = null
    /**
     * Read once at construction; each row passes half of this width when sizing its cover image.
     */
    private val deviceWidth: Int = AppUtils.deviceWidth(activity)

    companion object {
        private val TAG = SearchAlbumModuleAdapter::class.java.simpleName
    }


    fun setCallBacks(callBacks: AlbumCallBacks?) {
        this.callBacks = callBacks
    }

    fun getCallBacks(): AlbumCallBacks? {
        return callBacks
    }

    /**
     * Has the same effect as setCallBacks, since both assign callBacks.
     */
    fun setCallback(albumCallBacks: AlbumCallBacks?) {
        callBacks = albumCallBacks
    }

    interface AlbumCallBacks {
        fun onAlbumClick(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemLayoutView = LayoutInflater.from(activity)
            .inflate(R.layout.new_single_album_list, parent, false)
        return MyViewHolder(itemLayoutView)
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = listModels[position]
        // A gradient is fetched on every bind, and the field keeps only the latest one.
        drawablePic = AppUtils.setGradient()
        holder.relName.background = drawablePic
        holder.txt_albumName.text = AppUtils.properString(model.albumName)
        holder.btnMenu.visibility = View.GONE

        // position is captured at bind time, so the callback reports the index this row had when
        // it was last bound.
        holder.imgLay.setOnClickListener(View.OnClickListener {
            if (getCallBacks() != null) getCallBacks()!!.onAlbumClick(position)
        })

        holder.image2.visibility = View.GONE
        holder.lay2.visibility = View.GONE
        holder.image3.visibility = View.GONE
        holder.image4.visibility = View.GONE
        // Cover sizing and loading happen only when coverImage passes AppUtils.isStrNotNull;
        // otherwise image1 keeps whatever visibility and height it already had.
        if (AppUtils.isStrNotNull(model.coverImage)) {
            // A non-positive height falls back to a fixed dimension. Otherwise half the device
            // width is passed along with both model dimensions halved, which keeps their ratio: a
            // 1200 by 800 image is passed as width 600 and height 400.
            if (model.height <= 0) {
                holder.image1.layoutParams.height =
                    UIUtils.getResources().getDimension(R.dimen._150sdp).toInt()
            } else {
                holder.image1.getLayoutParams().height = AppUtils.getAspectHeight(
                    deviceWidth / 2,
                    model.height / 2f,
                    model.width / 2f
                )
            }

            // set thumb nail for image
            val defaultDrawIdInt: Int = AppUtils.getColorCodeInt(model.colorCode)
            // The int derived from the color code is passed as both of the last two arguments to
            // checkGifImage.
            holder.image1.visibility = View.VISIBLE
            AppUtils.checkGifImage(
                activity,
                holder.image1,
                model.coverImage!!,
                defaultDrawIdInt,
                defaultDrawIdInt
            )
        }
    }

    override fun getItemCount(): Int {
        return if (listModels.size > 0) {
            listModels.size
        } else 0
    }

    /**
     * Each position is its own view type, so a holder is only reused at the same index.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Replaces the list reference rather than copying its contents, then redraws every row.
     */
    fun setAlbumList(albumList: ArrayList<AlbumListModel>) {
        listModels = albumList
        notifyDataSetChanged()
    }


    /**
     * Every view is looked up once per holder; each id must exist in new_single_album_list, or
     * assigning null to these non-null properties throws.
     */
    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        var txt_albumName: TextView
        var album_lay: LinearLayout
        var edit_button: ImageView
        var action_lay: RelativeLayout
        var imgLay: LinearLayout
        var image3: ImageView
        var image1: ImageView
        var image2: ImageView
        var image4: ImageView
        var btnMenu: ImageView
        var img_check: ImageView
        var lay2: LinearLayout
        var relName: RelativeLayout

        init {
            txt_albumName = itemLayoutView.findViewById(R.id.txt_albumName)
            album_lay = itemLayoutView.findViewById(R.id.album_lay)
            edit_button = itemLayoutView.findViewById(R.id.edit_button)
            action_lay = itemLayoutView.findViewById(R.id.action_lay)
            imgLay = itemLayoutView.findViewById(R.id.imgLay)

            image1 = itemLayoutView.findViewById(R.id.image1)
            image2 = itemLayoutView.findViewById(R.id.image2)
            image3 = itemLayoutView.findViewById(R.id.image3)
            image4 = itemLayoutView.findViewById(R.id.image4)

            btnMenu = itemLayoutView.findViewById(R.id.btnMenu)
            img_check = itemLayoutView.findViewById(R.id.img_check)
            lay2 = itemLayoutView.findViewById(R.id.lay2)
            relName = itemLayoutView.findViewById(R.id.relName)
        }
    }

    /**
     * Runs after all the property initializers above, including deviceWidth.
     */
    init {
        this.listModels = listModels
    }
}
