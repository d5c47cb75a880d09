/*
 * Shows a user's gallery posts as RecyclerView cells and tracks which posts are marked for
 * deletion. Each cell's image height comes from the post's media size, and its delete overlay is
 * shown when the post is in the selection list. selectAll, unselectall and setGalleryList change
 * that selection and then rebind every cell. The first two also report the list through the
 * callback, so setCallback must be given a non-null callback before either is called. Taps on an
 * image go back through the same callback as a position.
 */
package com.obvaza.android.app.ui.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.GridListBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.video_filter.utils.UIUtils

/**
 * The list reference is kept as passed, and a null list shows as empty. The name picks the cell
 * layout.
 */
class UserGalleryAdapter(
    activity: Activity,
    list: java.util.ArrayList<GridListBean>?,
    name: String
    ) :
        RecyclerView.Adapter<UserGalleryAdapter.MyViewHolder>() {
    private val context: Context
    private var galleryBeanlist: ArrayList<GridListBean>?

    private val TAG = MyAllFollowingsAdapter::class.java.simpleName
    /**
     * Selected posts are kept here. Membership is checked with contains, so it depends on how
     * GridListBean defines equality.
     */
    private val deleteGalleryList = java.util.ArrayList<GridListBean>()
    private var isSelectedAll: Boolean = false
    var isDeleteOnGoing = false
    private var galleryCallBack: GalleryCallBack? = null
    private val activityName: String
    var isProfile = false
    var IS_FRIEND_GALLERY = false
    private val deviceWidth: Int

    init {
        this.context = activity
        this.galleryBeanlist = list
        isDeleteOnGoing = false
        this.activityName = name
        // Read once here, so a later change in screen width is not picked up by this adapter.
        deviceWidth = AppUtils.deviceWidth(context)
    }


    /**
     * isProfile and isFriendGallery are only stored. Of the two, only isProfile is read during
     * binding.
     */
    fun setCallback(callBack: GalleryCallBack?, isProfile: Boolean, isFriendGallery: Boolean) {
        galleryCallBack = callBack
        this.isProfile = isProfile
        this.IS_FRIEND_GALLERY = isFriendGallery
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemLayoutView: View
        // Case-insensitive, so "home" and "HOME" also get the home layout.
        if (activityName.equals("Home", true)) {
            itemLayoutView = LayoutInflater.from(context).inflate(
                R.layout.single_gallery_profile_home,
                parent, false
            )
        } else {
            itemLayoutView = LayoutInflater.from(context).inflate(
                R.layout.single_gallery_profile,
                parent, false
            )
        }

        return MyViewHolder(itemLayoutView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The !! on mediaList below throws for a post without media rather than skipping it.
        val bean = galleryBeanlist!![position]
        if (bean != null) {
            // A missing or zero height falls back to the fixed _150sdp size instead of an
            // aspect-derived height.
            if (bean!!.mediaList!!.mediaHeight <= 0) {
                holder.img.layoutParams.height =
                    UIUtils.getResources()
                        .getDimension(R.dimen._150sdp).toInt()
            } else {
                // The cell width is taken as half the device width, for two columns. Example: a
                // 1080 px wide device and 1920x1080 media pass 540, 540f and 960f.
                holder.img.layoutParams.height = AppUtils.getAspectHeight(
                    deviceWidth / 2,
                    bean!!.mediaList!!.mediaHeight / 2f,
                    bean!!.mediaList!!.mediaWidth / 2f
                )
            }

            // The same colour value is passed twice to checkGifImage, which it receives as two
            // separate colour arguments.
            var colorCode = AppUtils.getColorCodeInt(bean.mediaList!!.colorCode)
            if (AppUtils.isStrNotNull(bean.mediaList!!.mediaUrl)) {
                AppUtils.checkGifImage(
                    context, holder.img,
                    bean.mediaList!!.mediaUrl!!, colorCode, colorCode
                )
            }

            if (bean!!.isMultiplePost) {
                holder.multipleBtn.visibility = View.VISIBLE
            } else {
                holder.multipleBtn.visibility = View.GONE
            }

            // isSelected is rewritten on every bind from the selection list, so the list stays the
            // single source of truth when cells are recycled.
            if (deleteGalleryList.contains(bean)) {
                bean!!.isSelected = true
                holder.rlDelete.visibility = View.VISIBLE
            } else {
                bean!!.isSelected = false
                holder.rlDelete.visibility = View.GONE
            }
            if (!isProfile) {
                if (bean!!.isSelected) {
                    holder.rlDelete.visibility = View.VISIBLE
                }
            }

            holder!!.img.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AppUtils.preventTwoClick(v)
                    if (galleryCallBack != null) {
                        // adapterPosition is read at tap time, not the bound position, so it stays
                        // correct after items move. It can be RecyclerView.NO_POSITION (-1) while
                        // the item is being removed.
                        galleryCallBack!!.onViewGalleryPost(holder.adapterPosition)
                    }
                }
            })
        }
    }


    override fun getItemCount(): Int {
        return if (galleryBeanlist != null) {
            galleryBeanlist!!.size
        } else {
            0
        }
    }

    inner class MyViewHolder(itemLayoutView: View) :
        RecyclerView.ViewHolder(itemLayoutView) {
        val img: ImageView = itemLayoutView.findViewById(R.id.img)
        val multipleBtn: ImageView = itemLayoutView.findViewById(R.id.multipleBtn)
        val ivDelete: ImageView = itemLayoutView.findViewById(R.id.ivDelete)
        val rlDelete: RelativeLayout = itemLayoutView.findViewById(R.id.rlDelete)


    }


    interface GalleryCallBack {
        fun onViewGalleryPost(position: Int)
        fun isDeleteAvailable(deleteGalleryList: java.util.ArrayList<GridListBean>)
    }


    fun selectAll() {
        isSelectedAll = true
        deleteGalleryList.clear()
        // This throws if no list has been set. Every post is copied, so the callback sees the full
        // count.
        deleteGalleryList.addAll(galleryBeanlist!!)
        notifyDataSetChanged()
        // This throws if setCallback was never given a callback.
        galleryCallBack!!.isDeleteAvailable(deleteGalleryList)
    }

    fun unselectall() {
        isSelectedAll = false
        deleteGalleryList.clear()
        notifyDataSetChanged()
        galleryCallBack!!.isDeleteAvailable(deleteGalleryList)
    }

    fun setGalleryList(allGalleryList: ArrayList<GridListBean>?) {
        this.galleryBeanlist = allGalleryList
        // The old selection is dropped because it points to beans from the previous list.
        deleteGalleryList.clear()
        notifyDataSetChanged()
    }

    /**
     * Only stored here. Nothing in this adapter reads it.
     */
    fun setIsDeleteOnGoing(isDeleteOnGoing: Boolean) {
        this.isDeleteOnGoing = isDeleteOnGoing
    }


}
