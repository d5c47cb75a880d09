/*
 * Shows saved gallery posts in a RecyclerView, sizing each thumbnail from its media dimensions and
 * choosing the item layout from the activity name passed in. The list reference is held as given
 * and can be swapped through setGalleryList. Multi-selection state lives on each bean's isSelected
 * flag and in deleteGalleryList. selectAll and deSelectAll keep the two in step and report the
 * list through GalleryCallBack.isDeleteAvailable, while image taps report the tapped position
 * through onViewGalleryPost.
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

import java.util.ArrayList

class SavedArchiveGalleryAdapter (activity: Activity, private var galleryBeans: ArrayList<GridListBean>?, private val activityName:String) : RecyclerView.Adapter<SavedArchiveGalleryAdapter.MyViewHolder>() {

    private val TAG = MyAllFollowingsAdapter::class.java.simpleName
    private var isSelectedAll = 0
    private val context: Context
    private var galleryCallBack: GalleryCallBack? = null
    var isProfile = false
    var IS_FRIEND_GALLERY = false
    var isDeleteOnGoing = false
    /**
     * Beans chosen for deletion; here it is filled only by selectAll and emptied by deSelectAll
     * and setGalleryList.
     */
    private val deleteGalleryList: ArrayList<GridListBean> = ArrayList()
    private val deviceWidth : Int
    /**
     * Sets the listener and both mode flags in one call, so a caller cannot change the listener
     * without also restating those flags.
     */
    fun setCallback(callBack: GalleryCallBack?, isProfile: Boolean, isFriendGallery: Boolean) {
        galleryCallBack = callBack
        this.isProfile = isProfile
        IS_FRIEND_GALLERY = isFriendGallery
    }

    init {
        context = activity
        this.galleryBeans = galleryBeans
        isDeleteOnGoing = false
        deviceWidth = AppUtils.deviceWidth(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View
        // The match ignores case, so "home" and "HOME" also get the home layout.
        view = if(activityName.equals("Home",true)){
            LayoutInflater.from(context).inflate(R.layout.single_gallery_profile_home, parent, false)
        }else{
            LayoutInflater.from(context).inflate(R.layout.single_gallery_profile, parent, false)
        }

        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val bean = galleryBeans!![position]
        if (bean != null) {
            // Shows or hides the delete overlay on every bind, because a recycled holder may still
            // show the previous bean's state.
            if (bean.isSelected) {
                holder.rlDelete.visibility = View.VISIBLE
            }else{
                holder.rlDelete.visibility = View.GONE
            }

            // A missing or zero height falls back to a fixed dimension; otherwise half the device
            // width and halved media sides go to getAspectHeight, so with media 800×600 and a 1080
            // px screen it receives 540, 400f and 300f.
            if (bean.mediaList!!.mediaHeight <= 0) {
                holder.img.layoutParams.height = UIUtils.getResources()?.getDimension(R.dimen._150sdp)!!.toInt()
            } else {
                holder.img.layoutParams.height = AppUtils.getAspectHeight(
                    deviceWidth / 2,
                    (bean.mediaList!!.mediaHeight / 2.0).toFloat(),
                    (bean.mediaList!!.mediaWidth / 2.0).toFloat()
                )
            }

            val color = AppUtils.getColorCodeInt(bean.mediaList!!.colorCode)
            // When the URL fails isStrNotNull, no image is loaded, so a recycled holder can keep
            // showing the previous bean's picture.
            if (AppUtils.isStrNotNull(bean.mediaList!!.mediaUrl)){
                AppUtils.checkGifImage(context, holder.img, bean.mediaList!!.mediaUrl!!,color,color)
            }
            holder.img.setOnClickListener {
                AppUtils.preventTwoClick(it)
                if (galleryCallBack != null) {
                    // Reads adapterPosition when the tap happens, not the position bound earlier,
                    // so the callback gets the row's current index.
                    galleryCallBack!!.onViewGalleryPost(holder.adapterPosition)
                }
            }

        }
    }

    override fun getItemCount(): Int {
        if (galleryBeans != null) {
            val size = galleryBeans!!.size
            // The profile preview shows at most nine items
            if (activityName.equals("Profile",true)) {
                return if (size > 9) {
                    9
                } else {
                    galleryBeans!!.size
                }
            }
            return size
        }

        return 0
    }

    /**
     * Keeps the caller's list object itself, not a copy, and drops any pending delete selection
     * before redrawing every row.
     */
    fun setGalleryList(allGalleryList: java.util.ArrayList<GridListBean>?) {
        galleryBeans = allGalleryList
        deleteGalleryList.clear()
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Because each position gets its own view type, a holder is reused only at its own
        // position.
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun setIsDeleteOnGoing(isDeleteOnGoing: Boolean) {
        this.isDeleteOnGoing = isDeleteOnGoing
    }

    /**
     * galleryBeans must be non-null here or the call throws. The callback gets the adapter's own
     * deleteGalleryList object, so later clears show through to whoever kept it.
     */
    fun selectAll() {
        isSelectedAll = 1
        deleteGalleryList.clear()
        deleteGalleryList.addAll(galleryBeans!!)
        galleryBeans!!.forEach { it.isSelected = true }
        notifyDataSetChanged()
        if(galleryCallBack!=null){
            galleryCallBack!!.isDeleteAvailable(deleteGalleryList)
        }

    }

    fun deSelectAll() {
        isSelectedAll = 0
        // The safe call lets this run on a null list, and the callback then receives an empty
        // list.
        galleryBeans?.forEach { it.isSelected = false }
        deleteGalleryList.clear()
        notifyDataSetChanged()
        if(galleryCallBack!=null){
            galleryCallBack!!.isDeleteAvailable(deleteGalleryList)
        }
    }



    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val img: ImageView = itemLayoutView.findViewById(R.id.img)
        private  val   multipleBtn: ImageView = itemLayoutView.findViewById(R.id.multipleBtn)
        private  val   ivDelete: ImageView = itemLayoutView.findViewById(R.id.ivDelete)
        val   rlDelete: RelativeLayout = itemLayoutView.findViewById(R.id.rlDelete)

    }

    interface GalleryCallBack {
        fun isDeleteAvailable(deleteList: ArrayList<GridListBean>)
        fun onViewGalleryPost(viewPosition: Int)
    }



}
