/*
 * Shows album media in a grid and runs a multi-select delete mode. Each bind sizes the image from
 * the item's stored dimensions, loads it, and sets the check mark from deleteGalleryList, which
 * holds the selection; the bean's isSelected flag is rewritten from that list on every bind. A
 * long press on an empty selection starts the mode. While the selection is non-empty, taps toggle
 * items; otherwise a tap reports onView. Taps, long presses, selectAll and unselectall pass the
 * current selection to isDeleteAvailable, but setAlbumList clears it without doing so.
 */
package com.obvaza.android.app.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.video_filter.utils.UIUtils

class AlbumDetailAdapter(
    private val activity: Activity,
    private var beanArrayList: ArrayList<AlbumDetailBean>,
    isFriendAlbum: Boolean
) : RecyclerView.Adapter<AlbumDetailAdapter.MyViewHolder>() {

    /**
     * When true, selection never starts: long presses are ignored and taps only open unchecked
     * items.
     */
    private val IS_FRIEND_ALBUM: Boolean
    /**
     * Set from outside; while true, taps do not toggle and long presses do not start selection,
     * but a tap on an unchecked item still reports onView.
     */
    var isDeleteOnGoing:Boolean = false
    private var albumDetailCallBacks: AlbumDetailCallBacks? = null
    private var isSelectedAll: Boolean = false
    private var flag: Int = 0
    private val deviceWidth: Int
    private var markCount = 0
    /**
     * Items picked for deletion; contains and remove compare by equals, so membership follows
     * AlbumDetailBean's equality.
     */
    private val deleteGalleryList: ArrayList<AlbumDetailBean> = ArrayList()

    init {
        IS_FRIEND_ALBUM = isFriendAlbum
        deviceWidth = AppUtils.deviceWidth(activity)
    }

    fun setCallback(albumCallBacks: AlbumDetailCallBacks?) {
        albumDetailCallBacks = albumCallBacks
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(activity).inflate(R.layout.single_album_detail_list, viewGroup, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val bean = beanArrayList[position]
        // A non-positive height skips the aspect calculation and uses a fixed dimension resource
        // instead.
        if (bean.height <= 0) {
            holder.image.layoutParams.height = UIUtils.getResources().getDimension(R.dimen._150sdp).toInt()
        } else {
            // Items are laid out two per row, so scale to half the screen width
            holder.image.layoutParams.height = AppUtils.getAspectHeight(
                deviceWidth / 2,
                bean.height / 2f,
                bean.width / 2f
            )
        }

        val singleColor = AppUtils.getColorCodeInt(bean.colorCode)

        AppUtils.checkGifImage(activity, holder.image, bean.imageUrl!!, singleColor, singleColor)

        // The check mark is re-derived from the selection on every bind, so a recycled row cannot
        // keep another item's state.
        if (deleteGalleryList.contains(bean)) {
            bean.isSelected = true
            holder.img_check.visibility = View.VISIBLE
        } else {
            bean.isSelected = false
            holder.img_check.visibility = View.GONE
        }

        if (bean.isCover) {
            holder.imgCover.visibility = View.VISIBLE
        } else
            holder.imgCover.visibility = View.GONE

        holder.image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AppUtils.preventTwoClick(view)
                if (!IS_FRIEND_ALBUM) {
                    // Selection mode exists only while the list is non-empty, so the first item
                    // can only be added through a long press.
                    if (!isDeleteOnGoing && !deleteGalleryList.isEmpty()) {

                        // Uses the position captured when this row was bound; the full refresh
                        // below rebinds rows and refreshes that capture.
                        val bean = beanArrayList[position]

                        if (bean.isSelected) {
                            holder.img_check.visibility = View.GONE
                            bean.isSelected = false
                            // Deselecting the last item empties the list, which ends selection
                            // mode for the next tap.
                            deleteGalleryList.remove(bean)
                        } else {
                            holder.img_check.visibility = View.VISIBLE
                            bean.isSelected = true
                            deleteGalleryList.add(bean)

                        }

                        // The full refresh rebinds every row from deleteGalleryList, keeping all
                        // check marks consistent with it.
                        notifyDataSetChanged()
                        if (albumDetailCallBacks != null)
                            albumDetailCallBacks!!.isDeleteAvailable(deleteGalleryList)
                    } else {
                        if (holder.img_check.visibility != View.VISIBLE) {
                            if (albumDetailCallBacks != null)
                                albumDetailCallBacks!!.onView(holder.getAdapterPosition())
                        }
                    }
                } else {
                    if (holder.img_check.visibility != View.VISIBLE) {
                        if (albumDetailCallBacks != null)
                            albumDetailCallBacks!!.onView(holder.getAdapterPosition())
                    }
                }
            }
        })

        holder.image.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                // Starts selection only for the user's own album, while no delete is running and
                // nothing is selected yet; later items are added by tapping.
                if (!IS_FRIEND_ALBUM && !isDeleteOnGoing && deleteGalleryList.isEmpty()) {
                    val bean = beanArrayList[position]

                    holder.img_check.visibility = View.VISIBLE
                    bean.isSelected = true
                    deleteGalleryList.add(bean)

                    notifyDataSetChanged()
                    if (albumDetailCallBacks != null)
                        albumDetailCallBacks!!.isDeleteAvailable(deleteGalleryList)

                    return true
                }

                // When no selection starts, returning false does not consume the long press, so the
                // normal click handling stays available.
                return false
            }
        })

        // Any mediaType other than exactly "Image" gets the video icon, since the comparison is
        // exact and case-sensitive.
        val imageResource = if (bean.mediaType == "Image")
            R.drawable.ic_gallery_icon
        else
            R.drawable.ic_video

        holder.img_media.setImageResource(imageResource)
    }


    /**
     * Copies every current item into the selection; the rebind then marks each row. Requires a
     * non-null callback from setCallback, since it is dereferenced with !!.
     */
    fun selectAll() {
        isSelectedAll = true
        deleteGalleryList.clear()
        deleteGalleryList.addAll(beanArrayList)
        notifyDataSetChanged()
        albumDetailCallBacks!!.isDeleteAvailable(deleteGalleryList)
    }

    /**
     * Empties the selection, ending selection mode; it has the same non-null callback requirement
     * as selectAll.
     */
    fun unselectall() {
        isSelectedAll = false
        deleteGalleryList.clear()
        notifyDataSetChanged()
        albumDetailCallBacks!!.isDeleteAvailable(deleteGalleryList)
    }

    /**
     * Keeps the given list by reference rather than copying it, and drops the old selection
     * without calling isDeleteAvailable.
     */
    fun setAlbumList(albumList: ArrayList<AlbumDetailBean>) {
        beanArrayList = albumList
        deleteGalleryList.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (beanArrayList.size > 0)
            beanArrayList.size
        else
            0
    }

    /**
     * Using the position as the view type puts each row in its own type, so a view is only reused
     * for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    /**
     * onView gets the adapter position of the tapped item; isDeleteAvailable gets the adapter's
     * own selection list, which it keeps changing afterwards.
     */
    interface AlbumDetailCallBacks {
        fun onView(position: Int)
        fun isDeleteAvailable(deleteList: ArrayList<AlbumDetailBean>)
    }


    inner class MyViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var image: ImageView = itemView.findViewById(R.id.image) as ImageView
        val img_media: ImageView = itemView.findViewById(R.id.img_media) as ImageView
        var img_check: ImageView = itemView.findViewById(R.id.img_check) as ImageView
        var imgCover: ImageView = itemView.findViewById(R.id.imgCover) as ImageView

    }

    companion object {
        private val TAG = AlbumDetailAdapter::class.java.simpleName
    }
}
