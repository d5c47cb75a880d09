/*
 * Binds a nullable list of SearchTagBean items into rows inflated from single_home_live_portal,
 * switching the status icon, image source, title and counter on the bean's type field. Type 2
 * items show mediaUrl, userName and a like count, while every other type shows thumbPortalVideo,
 * portalName and, for type 1 only, a view count. Row and avatar clicks are forwarded to a
 * SearchTagCallback registered through setCallback, which must be set before clicks can reach the
 * caller.
 */
package com.obvaza.android.app.newdesign.ui.adapter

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
import com.obvaza.android.app.newdesign.model.SearchTagBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.widget.RoundedImageView
import java.util.ArrayList

class SearchTagModuleAdapter(
    private val context: Context,
    private val searchTagArrayList: ArrayList<SearchTagBean>?
) : RecyclerView.Adapter<SearchTagModuleAdapter.MyViewHolder>() {

    /**
     * Reassigned on every bind from AppUtils.setGradient() and used only as that row's background,
     * so it holds whatever the most recent bind produced.
     */
    private var drawablePic: GradientDrawable? = null
    private var searchTagCallback: SearchTagCallback? = null

    /**
     * Passing null detaches the listener; clicks then do nothing because both click handlers use a
     * safe call.
     */
    fun setCallback(callback: SearchTagCallback?) {
        this.searchTagCallback = callback
    }

    /**
     * Both methods receive the holder's adapter position at click time, which RecyclerView reports
     * as NO_POSITION (-1) if the row has been removed.
     */
    interface SearchTagCallback {
        fun onPlay(adapterPosition: Int)
        fun onProfileClick(adapterPosition: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.single_home_live_portal, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The !! cannot fail when the list is null, because getItemCount then returns 0 and no
        // bind happens.
        val bean = searchTagArrayList!![position]

        drawablePic = AppUtils.setGradient()

        // Every branch below sets an image, so the button is always shown; it is reset to VISIBLE
        // here because a holder can be rebound.
        holder.btnLive.visibility = View.VISIBLE
        // For type 2, mediaType 1 picks the image icon and any other mediaType picks the play
        // icon; for other types, an ongoing stream picks the red dot.
        if (bean.type == 2) {
            if (bean.mediaType == 1) {
                holder.btnLive.setImageResource(R.drawable.nw_ic_image)
            } else {
                holder.btnLive.setImageResource(R.drawable.nw_ic_play_btn)
            }
        } else {
            if (bean.isStreamingCountinueForLive) {
                holder.btnLive.setImageResource(R.drawable.red_dot)
            } else {
                holder.btnLive.setImageResource(R.drawable.nw_tab_portal_selected)
            }
        }

        // Both branches tint placeholder and error with the same colour parsed from colorCode;
        // only the image URL and the title field differ by type.
        if(bean.type == 2){
            val color = AppUtils.getColorCodeInt(bean.colorCode)
            AppUtils.loadChatImage(context, holder.imgPortal, bean.mediaUrl, color, color)
            holder.txtPortalName.text = AppUtils.properString(bean.userName)
        }else{
            val color = AppUtils.getColorCodeInt(bean.colorCode)
            AppUtils.loadChatImage(context, holder.imgPortal, bean.thumbPortalVideo, color, color)
            holder.txtPortalName.text = AppUtils.properString(bean.portalName)
        }

        holder.mainLayout.background = drawablePic

        holder.itemView.setOnClickListener {
            AppUtils.preventTwoClick(it)
            searchTagCallback?.let { it.onPlay(holder.adapterPosition) }
        }

        AppUtils.loadUserImageCircleWithName(context, holder.imgProfile, bean.apiProfileImage, bean.userName, bean.userId, R.drawable.default_user, R.drawable.default_user)
        holder.imgProfile.setOnClickListener {
            AppUtils.preventTwoClick(it)
            searchTagCallback?.let { it.onProfileClick(holder.adapterPosition) }
        }

        // INVISIBLE rather than GONE keeps the counter's space. Example: type 1 with viewCount
        // "12" shows the eye icon and "12", and type 3 with an empty likeCountStr hides it.
        if (bean.type == 1) {
            if(AppUtils.isStrNotNull(bean.viewCount)){
                holder.eye_icon.setImageResource(R.drawable.nw_ic_eye_viewers)
                holder.txtViewCount.text = bean.viewCount
                holder.llViewerCount.visibility = View.VISIBLE
            }else{
                holder.llViewerCount.visibility = View.INVISIBLE
            }
        } else {
            if(AppUtils.isStrNotNull(bean.likeCountStr)){
                holder.eye_icon.setImageResource(R.drawable.nw_ic_like_selected)
                holder.txtViewCount.text = bean.likeCountStr
                holder.llViewerCount.visibility = View.VISIBLE
            }else{
                holder.llViewerCount.visibility = View.INVISIBLE
            }
        }
    }

    override fun getItemCount(): Int {
        // A null list is treated as empty.
        return if (searchTagArrayList == null) 0 else searchTagArrayList.size
    }


    /**
     * Looks up every child view once, when the holder is created, so binding only assigns content.
     */
    class MyViewHolder : RecyclerView.ViewHolder {
        var mainLayout: LinearLayout
        var imgPortal: RoundedImageView
        var txtPortalName: TextView
        var imgProfile: ImageView
        var btnLive: ImageView
        var txtViewCount: TextView
        var llViewerCount: LinearLayout
        var eye_icon: ImageView

        constructor(itemLayoutView: View) : super(itemLayoutView) {

            mainLayout = itemLayoutView.findViewById(R.id.mainLayout)
            imgPortal = itemLayoutView.findViewById(R.id.imgPortal)
            txtPortalName = itemLayoutView.findViewById(R.id.txtPortalName)
            imgProfile = itemLayoutView.findViewById(R.id.imgProfile)
            btnLive = itemLayoutView.findViewById(R.id.btnLive)
            txtViewCount = itemLayoutView.findViewById(R.id.txtViewCount)
            llViewerCount = itemLayoutView.findViewById(R.id.llViewerCount)
            eye_icon = itemLayoutView.findViewById(R.id.eye_icon)

        }

    }

    /**
     * Giving each position its own view type means RecyclerView pools holders per position, so a
     * holder is never reused for a different index.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

}
