/*
 * Lists season categories as cells, each showing a cover image and a formatted category name.
 * Tapping a cover sends that category's position, id, name and mode to the CategoryCallBack given
 * at construction. Nothing happens on a tap when that callback is null. Both the list and the
 * callback are fixed when the adapter is created, so the shown categories change only if the
 * passed list is changed in place.
 */
package com.obvaza.android.app.ui.adapter

import android.app.Activity
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.SeasonCategoryBean
import com.obvaza.android.app.utils.AppUtils

class UserSeasonCategoryAdapter(activity: Activity, list: java.util.ArrayList<SeasonCategoryBean>?,
                                callBack: CategoryCallBack?) :
    RecyclerView.Adapter<UserSeasonCategoryAdapter.MyViewHolder>() {
    private val context: Context
    /**
     * This is the caller's list reference, not a copy. Items added to it show only after the
     * caller notifies the adapter.
     */
    private val seasonCategoryList: ArrayList<SeasonCategoryBean>?
    private val categoryCallBack: CategoryCallBack?
    private var drawablePic: GradientDrawable? = null

    private var drawablePic1: GradientDrawable? = null


    private val TAG = MyAllLivePublicAdapter::class.java.simpleName

    init {
        this.context = activity
        this.seasonCategoryList = list
        this.categoryCallBack = callBack
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemLayoutView = LayoutInflater.from(context).inflate(
            R.layout.item_subscription,
            parent, false
        )
        return MyViewHolder(itemLayoutView)
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val bean = seasonCategoryList!![position]
        // New gradients are built on every bind and shared by the whole adapter, so each bind
        // replaces the ones used by earlier cells.
        drawablePic = AppUtils.setGradient()
        drawablePic1 = AppUtils.setGradient()
        holder.setData(bean)

    }


    override fun getItemCount(): Int {
        // A null list yields zero items, so onBindViewHolder is never reached with a null list.
        return seasonCategoryList?.size ?: 0
    }


    inner class MyViewHolder(itemLayoutView: View) :
        RecyclerView.ViewHolder(itemLayoutView) {
        var imgPortal: ImageView = itemLayoutView.findViewById(R.id.imgPortal)
        var mainLayout1: LinearLayout? = null
        var txtPortalName: TextView = itemLayoutView.findViewById(R.id.txtPortalName)
        var mainLayout: LinearLayout = itemLayoutView.findViewById(R.id.mainLayout)
        var imgCircle: ImageView = itemLayoutView.findViewById(R.id.imgCircle)

        fun setData(modal: SeasonCategoryBean) {
            val rotate = RotateAnimation(
                0f,
                360f,
                Animation.RELATIVE_TO_SELF,
                0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f
            )
            rotate.duration = 1500
            rotate.interpolator = LinearInterpolator()
            // properString formats the raw category name before it is shown.
            txtPortalName.text = AppUtils.properString(modal.categoryName)
            mainLayout1?.background = drawablePic1


            // coverpic is passed as both fallback drawables for the cover image load.
            AppUtils.loadChatImage(
                context, imgPortal, modal.coverImage,
                R.drawable.coverpic, R.drawable.coverpic
            )

            imgPortal.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AppUtils.preventTwoClick(v)

                  if (categoryCallBack != null) {
                      // adapterPosition is read at click time, so it reflects the item's current
                      // place. It can be -1 if the item is being removed.
                      categoryCallBack!!.openSeasonList(
                          adapterPosition, modal.categoryId,
                          modal.categoryName, modal.categoryMode
                      )
                  }
                }
            })
        }
    }


    /**
     * Implemented by the screen that opens the season list for a tapped category. The id is passed
     * as portalID.
     */
    interface CategoryCallBack {
        fun openSeasonList(position: Int, portalID: String?, categoryName: String?, categoryMode: String?)
    }

}
