/*
 * Shows each SearchTagBean in the list as a row with a round image, a name and a small status
 * icon. Clicking a row passes its position to an optional TagCallback. onBindViewHolder reads the
 * bean at that position straight from the list given to the constructor. The bean's type picks
 * which fields fill the row. getItemViewType returns the position, so RecyclerView treats every
 * row as its own view type and only reuses a holder for the same position.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.model.SearchTagBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.widget.RoundedImageView

@Suppress("BREAK_WITH_LABEL_WARNING")
class SearchAllTagsSuggestionAdapter(private val context: Context, private val tagBeans: ArrayList<SearchTagBean>) :
        RecyclerView.Adapter<SearchAllTagsSuggestionAdapter.MyViewHolder>() {
    /**
     * Null until setCallback is called. It is read when a row is clicked, not when it is bound, so
     * a callback set later still works for rows already on screen.
     */
    private var tagCallback: TagCallback? = null
    val mTAG: String = SearchAllTagsSuggestionAdapter::class.java.simpleName


    fun setCallback(tagCallback: TagCallback?) {
        this.tagCallback = tagCallback
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemLayoutView = LayoutInflater.from(context).inflate(R.layout.new_item_layout_channel, parent, false)
        return MyViewHolder(itemLayoutView)

    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val tagBean = tagBeans[position]
        tagBean.let {
            // Every row makes the icon visible before choosing its drawable. Type 2 rows pick it
            // from mediaType, where 1 gives the image icon and anything else the play icon.
            holder.btnLive.visibility = View.VISIBLE
            // Type 2 items show a media-type icon, others show the live status
            if (tagBean.type == 2) {
                if (tagBean.mediaType == 1) {
                    holder.btnLive.setImageResource(R.drawable.nw_ic_image)
                } else {
                    holder.btnLive.setImageResource(R.drawable.nw_ic_play_btn)
                }
            } else {
                if (!tagBean.isStreamingCountinueForLive) {
                    holder.btnLive.setImageResource(R.drawable.nw_tab_portal_selected)
                } else {
                    holder.btnLive.setImageResource(R.drawable.red_dot)
                }
            }
            // Type 1 rows take both the name and the image URL from the portal fields. Every other
            // type, including 2, uses userName and mediaUrl.
            holder.txtChannelName.text = if (tagBean.type == 1) tagBean.portalName else tagBean.userName
            val color = AppUtils.getColorCodeInt(tagBean.colorCode)
            val url: String = if (tagBean.type == 1) tagBean.thumbPortalVideo else tagBean.mediaUrl
            // The one colour from colorCode is passed to loadChatImage for both colour arguments.
            AppUtils.loadChatImage(context, holder.channelImage as ImageView, url, color, color)

            // The listener keeps the position this row was bound with, and that is what the
            // callback receives.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    AppUtils.preventTwoClick(view!!)
                    if (tagCallback != null) {
                        tagCallback!!.onClick(position)
                    }
                }
            })
        }
    }


    override fun getItemCount(): Int {
        // Gives the same value as tagBeans.size: for 0 items the else branch also returns 0.
        return if (tagBeans.size > 0) tagBeans.size else 0
    }

    /**
     * Because every position is a separate type, onCreateViewHolder inflates a new row for each
     * position it has not seen before.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val channelImage: RoundedImageView
        val txtChannelName: TextView
        val btnLive: ImageView

        init {
            channelImage = itemLayoutView.findViewById(R.id.channelImage)
            txtChannelName = itemLayoutView.findViewById(R.id.txtChannelName)
            btnLive = itemLayoutView.findViewById(R.id.btnLive)
        }
    }

    interface TagCallback {
        fun onClick(position: Int)
    }

}
