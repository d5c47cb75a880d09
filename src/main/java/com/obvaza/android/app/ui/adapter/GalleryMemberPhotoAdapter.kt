/*
 * Shows up to three circular profile images for the users in one of two like-detail lists. Each
 * constructor stores just one list, so binding and counting read whichever list is non-null. The
 * capped row count limits which positions RecyclerView asks to bind.
 */
package com.obvaza.android.app.ui.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.LikeDetailBean
import com.obvaza.android.app.modal.ShopLikeDetailBean
import com.obvaza.android.app.utils.AppUtils

import java.util.ArrayList

class GalleryMemberPhotoAdapter : RecyclerView.Adapter<GalleryMemberPhotoAdapter.MyViewHolder> {
    private lateinit var context: Context

    /**
     * Set only by the Activity constructor; it stays null when the Context constructor is used.
     */
    private var shopDetailBeans: ArrayList<ShopLikeDetailBean>? = null
    /**
     * Set only by the Context constructor.
     */
    private var detailBeans: ArrayList<LikeDetailBean>? = null


    /**
     * A null list gives zero rows instead of failing.
     */
    constructor(context: Context, beans: ArrayList<LikeDetailBean>?) : super() {
        this.context  = context
        detailBeans = beans
    }

    constructor(activity: Activity, likeDetailBeans: ArrayList<ShopLikeDetailBean>?) : super() {
        this.context  = activity
        shopDetailBeans = likeDetailBeans
    }

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        var ivSelectedMember: ImageView = itemLayoutView.findViewById(R.id.ivSelectedMember)
    }

    /**
     * Only positions 0 to 2 are ever bound, because getItemCount never reports more than three.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (detailBeans != null) {
            // The !! on bean throws if the list holds a null entry at this position.
            val bean = detailBeans!![position]
            AppUtils.loadUserImageCircleWithName(
                context, holder.ivSelectedMember,
                bean!!.profileImage,
                bean.userName,
                bean.userId,
                R.drawable.default_user, R.drawable.default_user
            )
        }
        if (shopDetailBeans != null) {
            val bean = shopDetailBeans!![position]
            AppUtils.loadUserImageCircleWithName(
                context, holder.ivSelectedMember,
                bean!!.profileImage,
                bean.userName,
                bean.userId,
                R.drawable.default_user, R.drawable.default_user
            )
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // The view is inflated against parent without attaching it, so RecyclerView adds the view
        // itself.
        val itemLayoutView = LayoutInflater.from(context).inflate(R.layout.single_gallery_group_member, parent, false)
        return MyViewHolder(itemLayoutView)
    }

    // At most three member images are shown
    override fun getItemCount(): Int {

        return if (detailBeans != null) {
            if (detailBeans != null) {
                // For example, five entries give 3, two give 2 and an empty list gives 0.
                if (detailBeans!!.size > 2) 3 else {
                    detailBeans!!.size
                }
            } else {
                0
            }
        } else if (shopDetailBeans != null) {
            if (shopDetailBeans!!.size > 2) 3 else {
                shopDetailBeans!!.size
            }
        } else {
            0
        }

    }
}
