/*
 * Shows gallery media as a grid and lets the user pick up to ten items, all of the same mediaType,
 * for a post. Each row is marked as image or video from the extension of its URL. Selection state
 * lives in `count`, `selectedList` and the `mediaType` field, which every row's click listener
 * shares. After each change, the current list and count go to the callback registered with
 * setCallback.
 */
package com.obvaza.android.app.ui.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.GalleryPostMediaBean
import com.obvaza.android.app.utils.AppUtils

class GalleryPostMediaAdapter(
    activity: Activity,
    private val galleryMediaLists: ArrayList<GalleryPostMediaBean>?
) :
    RecyclerView.Adapter<GalleryPostMediaAdapter.MyViewHolder>() {
    private val context: Context = activity
    /**
     * Number of currently selected items, kept between 0 and 10 by the click handler.
     */
    private var count = 0
    /**
     * Selected beans in click order; the same list instance goes to the callback on every change.
     */
    private val selectedList = ArrayList<GalleryPostMediaBean>()
    private var mediaCallback: GalleryMediaCallback? = null
    private var selectedImageCount = 0
    /**
     * Media type fixed by the first selection, and "" again once `count` drops back to 0.
     */
    private var mediaType = ""

    fun setCallback(callBack: GalleryMediaCallback?) {
        this.mediaCallback = callBack
    }

    interface GalleryMediaCallback {
        fun onSelectMedia(selectedList: ArrayList<GalleryPostMediaBean>, count: Int)
    }

    inner class MyViewHolder(itemLayoutView: View?) : RecyclerView.ViewHolder(itemLayoutView!!) {
        var ivGallery: ImageView = itemView.findViewById(R.id.ivGallery)
        var ivVideoThumb: ImageView = itemView.findViewById(R.id.ivVideoThumb)
        var ivAccept: ImageView = itemView.findViewById(R.id.ivAccept)
        var tvCount: TextView = itemView.findViewById(R.id.tvCount)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemLayoutView = LayoutInflater.from(context).inflate(R.layout.gallery, parent, false)
        return MyViewHolder(itemLayoutView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val bean = galleryMediaLists!![position]
        // The extension runs from the last dot, so "photo.JPG" gives ".JPG" and counts as an
        // image. mediaUrl must be non-null and contain a dot. This local shadows the field, so the
        // listener uses the `this@` form to reach the field.
        val mediaType = bean.mediaUrl!!.substring(bean.mediaUrl!!.lastIndexOf("."))

        holder.ivVideoThumb.visibility = View.VISIBLE
        if (mediaType.equals(".jpg", ignoreCase = true) || mediaType.equals(
                ".jpeg",
                ignoreCase = true
            ) || mediaType.equals(".png", ignoreCase = true) || mediaType.equals(
                ".gif",
                ignoreCase = true
            )
        ) {
            holder.ivVideoThumb.setImageResource(R.drawable.ic_gallery_icon)
        } else {
            holder.ivVideoThumb.setImageResource(R.drawable.ic_video)
        }
        AppUtils.loadImage(context,
            holder.ivGallery,
            bean.mediaUrl,
            R.drawable.coverpic,
            R.drawable.coverpic
        )
        holder.ivAccept.visibility = View.GONE

        if (bean.isSelected) {
            selectedImageCount++
            holder.tvCount.visibility = View.VISIBLE
            // Shows the 1-based selection order; selectedPos 2 displays "3".
            holder.tvCount.text = "" + (bean.selectedPos + 1).toString()
        }

        // Tapping a row toggles its selection and reports the new state through the callback.
        holder.ivGallery.setOnClickListener {
            AppUtils.preventTwoClick(it)
            if (bean.isSelected) {
                count -= 1
                if (count == 0) {
                    this@GalleryPostMediaAdapter.mediaType = ""
                }
                bean.isSelected = false
                selectedList.remove(bean)
                mediaCallback?.let { it.onSelectMedia(selectedList, count) }

                holder.tvCount.visibility = View.GONE
            } else {
                // With ten items already selected, an eleventh is refused with a toast and nothing
                // changes.
                if (count >= 10) {
                    Toast.makeText(context, context.getString(R.string.TenMediaOnly), Toast.LENGTH_SHORT).show()
                } else {
                    // The first pick sets the allowed type. If it is "video", later items of any
                    // other type hit the toast branch below.
                    if (count == 0) {
                        this@GalleryPostMediaAdapter.mediaType = bean.mediaType
                    }
                    if (bean.mediaType.equals(this@GalleryPostMediaAdapter.mediaType, ignoreCase = true)) {
                        count += 1
                        bean.isSelected = true
                        selectedList.add(bean)
                        mediaCallback?.let { it.onSelectMedia(selectedList, count) }

                        holder.tvCount.visibility = View.VISIBLE
                    } else {
                        Toast.makeText(context, context.getString(R.string.YouCANTSelectAnotherMedia), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return galleryMediaLists?.size ?: 0
    }


    override fun getItemViewType(position: Int): Int {
        // Returning the position gives every row its own view type, so RecyclerView does not reuse
        // a holder between different positions.
        return position
    }

}
