/*
 * Shows channel categories as tiles, each with a name and a cover image, and reports taps to an
 * optional ChannelCallback. Each tile's image is loaded through AppUtils together with a color
 * converted from the category's colorCode. The callback carries only the adapter position, so the
 * receiver has to index the same list it passed in.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.SeasonCategoryModel
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.widget.RoundedImageView

class PublicChannelListAdapter(
    private val context: Context,
    private val categoryModelArrayList: ArrayList<SeasonCategoryModel>
) : RecyclerView.Adapter<PublicChannelListAdapter.MyViewHolder>()  {
    /**
     * Simple class name, usable as a log tag.
     */
    val mTAG: String = PublicChannelListAdapter::class.java.simpleName

    private var channelCallback: ChannelCallback? = null

    fun setCallback(callback: ChannelCallback?) {
        this.channelCallback = callback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // Inflated with the constructor's context rather than the parent's.
        val itemLayoutView = LayoutInflater.from(context).inflate(
            R.layout.new_item_layout_channel,
            parent, false
        )

        return MyViewHolder(itemLayoutView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val getModel = categoryModelArrayList[position]

        if (getModel != null) {
            holder.txtChannelName.text = getModel.categoryName


            // The same converted color is passed for both color arguments of loadChatImage.
            val colorCodeInt: Int = AppUtils.getColorCodeInt(getModel.colorCode)
            AppUtils.loadChatImage(context, holder.channelImage, getModel.coverImage, colorCodeInt, colorCodeInt)

            // AppUtils.preventTwoClick is applied to the tapped view before the callback runs; the
            // position is the one captured when the row was bound.
            holder.itemView.setOnClickListener { view ->
                AppUtils.preventTwoClick(view)
                channelCallback?.let {
                    it.onClick(position)
                }

            }
        }
    }


    override fun getItemCount(): Int {
        return if (categoryModelArrayList.size > 0) categoryModelArrayList.size else 0
    }

    /**
     * Returning the position makes every row its own view type, so a holder is only reused for the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val channelImage: RoundedImageView = itemLayoutView.findViewById(R.id.channelImage)
        val txtChannelName: TextView = itemLayoutView.findViewById(R.id.txtChannelName)

    }


    interface ChannelCallback {
        fun onClick(position: Int)
    }
}
