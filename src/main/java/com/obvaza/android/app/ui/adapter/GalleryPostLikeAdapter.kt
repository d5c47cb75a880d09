/*
 * Lists the users who liked a post, each with a circular profile image, a display name and a like
 * icon chosen by status. One constructor fills the gallery list and the other fills the shop list,
 * and binding runs whichever list is non-null. Tapping a row passes its position to the registered
 * LikeCallBack, if one is set.
 */
package com.obvaza.android.app.ui.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.GalleryPostLikeBean
import com.obvaza.android.app.modal.ShopPostLikeBean
import com.obvaza.android.app.utils.AppUtils

import java.util.ArrayList

class GalleryPostLikeAdapter : RecyclerView.Adapter<GalleryPostLikeAdapter.MyViewHolder> {
    private val TAG = GalleryPostLikeAdapter::class.java!!.getSimpleName()
    private var likeBeans: ArrayList<GalleryPostLikeBean>? = null
    private var shopLikeBeans: ArrayList<ShopPostLikeBean>? = null
    /**
     * Stays null until setCallback is called, and row taps are ignored while it is null.
     */
    private var likeCallBack: LikeCallBack? = null
    private lateinit var context: Context


    /**
     * Can be called after rows are bound, because the listeners read this field at tap time;
     * passing null turns taps off.
     */
    fun setCallback(callBack: LikeCallBack?) {
        likeCallBack = callBack
    }

    /**
     * The two overloads differ by the list's element type, which decides the constructor; a null
     * list gives zero rows.
     */
    constructor(context: Activity, shoplist: ArrayList<ShopPostLikeBean>?) : super() {
        this.context = context
        shopLikeBeans = shoplist
    }

    constructor(context: Context, list: ArrayList<GalleryPostLikeBean>?) : super() {
        this.context = context
        likeBeans = list
    }

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val imgProfile: ImageView = itemLayoutView.findViewById<ImageView>(R.id.imgProfile)
        val txtName: TextView = itemLayoutView.findViewById<TextView>(R.id.txtName)
        val imgLike: ImageView = itemLayoutView.findViewById<ImageView>(R.id.imgLike)
        val mainLayout: LinearLayout = itemLayoutView.findViewById<LinearLayout>(R.id.mainLayout)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemLayoutView = LayoutInflater.from(context).inflate(R.layout.single_like_contact, parent, false)
        return MyViewHolder(itemLayoutView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        if (likeBeans != null) {
            // A null entry is skipped, which leaves the holder's views as they were inflated or
            // last bound.
            val bean = likeBeans!![position]
            if (bean != null) {
                AppUtils.loadUserImageCircleWithName(context, holder.imgProfile, bean.userProfileImage,
                    bean.userDisplayName, bean.userId,
                    R.drawable.default_user, R.drawable.default_user)

                holder.txtName.text = bean.userDisplayName

                // A status of 3 shows the fire icon, and any other value, including 0, shows the
                // selected-like icon.
                holder.imgLike.setImageResource(if (bean.status == 3) R.drawable.ic_fire else R.drawable.nw_ic_like_selected)

                // The lambda captures position at bind time, so it reports the row's position when
                // it was bound, not after later moves.
                holder.mainLayout.setOnClickListener {
                    if (likeCallBack != null) {
                        AppUtils.preventTwoClick(it)
                        likeCallBack!!.onProfileclick(position)
                    }
                }

            }
        }
        if (shopLikeBeans != null) {
            val bean = shopLikeBeans!![position]
            if (bean != null) {
                AppUtils.loadUserImageCircleWithName(this@GalleryPostLikeAdapter.context, holder.imgProfile, bean.userProfileImage,
                        bean.userDisplayName, bean.userId,
                        R.drawable.default_user, R.drawable.default_user)
                holder.txtName.text = bean.userDisplayName
                holder.imgLike.setImageResource(if (bean.status == 3) R.drawable.ic_fire else R.drawable.nw_ic_like_selected)

                holder.mainLayout.setOnClickListener(View.OnClickListener {
                    if (likeCallBack != null) {
                        AppUtils.preventTwoClick(it)
                        likeCallBack!!.onProfileclick(position)
                    }
                })

            }

        }

    }


    override fun getItemCount(): Int {
        // When the gallery list is null this reads the shop list, and a null shop list counts as
        // empty.
        return if (likeBeans != null) {
            if (likeBeans!!.size > 0) likeBeans!!.size else 0
        } else {
            if (shopLikeBeans != null && shopLikeBeans!!.size > 0) shopLikeBeans!!.size else 0
        }
    }


    /**
     * Returning the position makes every row its own view type, so RecyclerView reuses a holder
     * only for the same position and otherwise creates a new one.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Receives the position of a tapped row, as captured in onBindViewHolder.
     */
    interface LikeCallBack {
        fun onProfileclick(position: Int)
    }

}
