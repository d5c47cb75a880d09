/*
 * Feeds a RecyclerView that mixes two row kinds from one FriendPortalBean list. Beans whose type
 * is 1 get a portal card with a thumbnail, a name and a profile picture, and every other bean gets
 * a friend-suggestion row. getItemViewType picks the kind, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder repeats the choice and casts the holder before calling its
 * setData. Portal rows pass taps to an optional FriendPortalCallback: the card plays the portal
 * video and the profile image reports the row position.
 */
package com.obvaza.android.app.ui.adapter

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
import com.obvaza.android.app.modal.FriendPortalBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.widget.RoundedImageView

/**
 * The callback is a public var, so it can be assigned after construction, and a null list counts
 * as empty.
 */
class HomeFriendPortalAdapter(
    private var context: Context,
    private var friendPortalBeans: ArrayList<FriendPortalBean>?,
    var friendPortalCallback: FriendPortalCallback?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Builds the adapter with no callback, so taps do nothing until friendPortalCallback is set.
     */
    constructor(context: Context, list: ArrayList<FriendPortalBean>?) : this(context, list, null)

    /**
     * These fields are shared by every portal row and are replaced with fresh gradients on each
     * portal bind. MyViewHolder.setData reads drawablePic1 for the name background.
     */
    private var drawablePic: GradientDrawable? = null
    private var drawablePic1: GradientDrawable? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        lateinit var myViewHolder: RecyclerView.ViewHolder
        if (viewType == FRIEND_PORTAL_VIEW) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_home_friend_portal, parent, false)
            myViewHolder = MyViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.single_friend_suggestion, parent, false)
            myViewHolder = PortalViewHolder(view)
        }
        return myViewHolder
    }


    override fun getItemViewType(position: Int): Int {
        // Type 1 maps to FRIEND_PORTAL_VIEW (0), and type 0, type 2 or any other value maps to
        // FRIEND_SUGESTION_VIEW (1). RecyclerView only asks about positions below getItemCount, so
        // this non-null assertion is reached only when the list exists.
        return if (friendPortalBeans!![position].type == 1) {
            FRIEND_PORTAL_VIEW
        } else {
            FRIEND_SUGESTION_VIEW
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast below relies on RecyclerView having created this holder from the same
        // getItemViewType result. A bean's type must therefore not change without notifying the
        // adapter.
        if (getItemViewType(position) == FRIEND_PORTAL_VIEW) {
            val friendPortalBean = friendPortalBeans!![position]
            // The gradients have to be assigned before setData, which applies drawablePic1 to the
            // portal name.
            drawablePic = AppUtils.setLightGradient()
            drawablePic1 = AppUtils.setGradient()
            (holder as MyViewHolder).setData(friendPortalBean)
        } else {
            (holder as PortalViewHolder).setData(friendPortalBeans!![position])
        }
    }

    override fun getItemCount(): Int {
        return if (friendPortalBeans != null) friendPortalBeans!!.size else 0
    }

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        var imgPortal: RoundedImageView
        var txtPortalName: TextView = itemLayoutView.findViewById(R.id.txtPortalName)
        var imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
        var mainLayout: LinearLayout = itemLayoutView.findViewById(R.id.mainLayout)
        var imgCircle: ImageView = itemLayoutView.findViewById(R.id.imgCircle)

        init {
            imgPortal = itemLayoutView.findViewById(R.id.imgPortal)
        }

        fun setData(modal: FriendPortalBean) {
            AppUtils.loadChatImage(context, imgPortal, modal.thumbPortalVideo, R.drawable.portal_placeholder, R.drawable.portal_placeholder)
            txtPortalName.text = AppUtils.properString(modal.userName)

            // The listener is replaced on every bind and captures this bean, so a recycled holder
            // plays the video of the bean it currently shows.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    AppUtils.preventTwoClick(view)
                    if (friendPortalCallback != null) {
                        friendPortalCallback!!.onPlay(modal.videoURL, modal.portalName, modal.portalID)
                    }
                }
            })


            txtPortalName.setBackground(drawablePic1)


            AppUtils.loadUserImageCircleWithName(context, imgProfile, modal.apiProfileImage, modal.userName,
                modal.userID, R.drawable.default_user, R.drawable.default_user)

            imgProfile.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    AppUtils.preventTwoClick(view)
                    // adapterPosition is read when the tap happens, and the ?. call skips the
                    // callback when none is set.
                    friendPortalCallback?.onProfileClick(adapterPosition)
                }
            })
        }
    }

    interface FriendPortalCallback {
        fun onPlay(videoUrl: String?, title: String?, portalID: Int)
        fun onSendRequest(adapterPosition: Int)
        fun onCancel(adapterPosition: Int)
        fun onProfileClick(adapterPosition: Int)
    }

    inner class PortalViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {

        private val btnAddFriend: TextView = itemLayoutView.findViewById(R.id.btnAddFriend)
        private val txtUserName: TextView = itemLayoutView.findViewById(R.id.txtUserName)
        private val userProfile: ImageView = itemLayoutView.findViewById(R.id.userProfile)
        private val btnCancel: ImageView = itemLayoutView.findViewById(R.id.btnCancel)


        /**
         * Only the profile picture is bound here, so a null bean leaves the recycled view's
         * previous image in place.
         */
        fun setData(bean: FriendPortalBean?) {

            if (bean != null) {
                AppUtils.loadUserImageCircleWithName(context, userProfile, bean.apiProfileImage, bean.userName,
                    bean.userID, R.drawable.default_user, R.drawable.default_user)
            }
        }
    }

    companion object {
        private val TAG: String = HomeFriendPortalAdapter::class.java.simpleName
        /**
         * These are the values returned by getItemViewType, and onCreateViewHolder treats anything
         * other than FRIEND_PORTAL_VIEW as a suggestion row.
         */
        private val FRIEND_PORTAL_VIEW = 0
        private val FRIEND_SUGESTION_VIEW = 1
    }
}
