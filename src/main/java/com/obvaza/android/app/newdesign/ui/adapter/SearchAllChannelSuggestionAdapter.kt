/*
 * Shows channel (season category) search suggestions in a RecyclerView, one row per
 * SeasonCategoryBean, using the channel row layout. onCreateViewHolder inflates a row, and
 * MyViewHolder finds its image and name views. onBindViewHolder sets the category name and loads
 * the cover image, tinted by that category's own colour code. A tap is passed to the
 * ChannelCallback set through setCallback, which is read at tap time, so it may be set after rows
 * are bound.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.SeasonCategoryBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.widget.RoundedImageView

class SearchAllChannelSuggestionAdapter(private val context: Context, private val seasonCategoryBeans: ArrayList<SeasonCategoryBean>) : RecyclerView.Adapter<SearchAllChannelSuggestionAdapter.MyViewHolder>() {
    val mTAG:String=SearchAllChannelSuggestionAdapter::class.java.simpleName
    /**
     * Null until setCallback is called; while it is null, taps only reach preventTwoClick.
     */
    private var channelCallback: ChannelCallback?=null
    fun setCallback(callback: ChannelCallback?) {
        this.channelCallback = callback
    }

    @NonNull
    override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false because RecyclerView adds the row to parent itself.
        val itemLayoutView: View = LayoutInflater.from(context).inflate(R.layout.new_item_layout_channel, parent, false)
        return MyViewHolder(itemLayoutView)
    }

    override fun onBindViewHolder(@NonNull holder: MyViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val  seasonCategoryBean= seasonCategoryBeans[position]
        if(seasonCategoryBean!=null){
            holder.txtChannelName.text=seasonCategoryBean.categoryName
            // The category's colour code is turned into an int once and used for both colour
            // arguments of the image load, so each channel tile gets its own colour instead of the
            // fixed field background.
            val coloCode: Int = AppUtils.getColorCodeInt(seasonCategoryBean.colorCode)
            AppUtils.loadChatImage(context,holder.channelImage,seasonCategoryBean.coverImage,coloCode,coloCode)
            holder.itemView.setOnClickListener(object :View.OnClickListener{
                override fun onClick(view: View?) {
                    // Reports the position captured at bind time, an index into
                    // seasonCategoryBeans.
                    AppUtils.preventTwoClick(view!!)
                    if(channelCallback!=null){
                        channelCallback!!.onClick(position)
                    }
                }

            })

        }
    }

    override fun getItemCount(): Int {
        // An empty list gives 0 rows; any other list gives its size.
        return if (seasonCategoryBeans.size > 0) seasonCategoryBeans.size else 0
    }

    class MyViewHolder(@NonNull itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val channelImage : RoundedImageView = itemLayoutView.findViewById(R.id.channelImage)
        val txtChannelName: TextView= itemLayoutView.findViewById(R.id.txtChannelName)
    }
    // every position gets its own view type
    override fun getItemViewType(position: Int): Int {
        return position
    }

    interface ChannelCallback{
        fun onClick(position:Int)
    }
}
