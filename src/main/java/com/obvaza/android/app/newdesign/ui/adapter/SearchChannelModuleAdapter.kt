/*
 * Shows season categories as rows of the channel_row layout, with name, mode, description, season
 * count and cover image, and reports row taps by position through SeasonCallBack. The holder fills
 * its own views in setData, while onBindViewHolder attaches the click listener to rlMain. A null
 * list counts as empty in getItemCount, so binds only happen when the list exists.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.SeasonCategoryBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.widget.SwipeLayout

class SearchChannelModuleAdapter(private val context: Context, private val categoryList: ArrayList<SeasonCategoryBean>?) :
    RecyclerView.Adapter<SearchChannelModuleAdapter.MyViewHolder>()
 {
    private var seasonCallback: SeasonCallBack? = null
    private val lastPosition = -1
     fun setCallback(callback: SeasonCallBack?) {
         this.seasonCallback = callback
     }
    /**
     * All views are private except rlMain, which onBindViewHolder needs in order to attach the tap
     * listener.
     */
    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        private val swipeLayout: SwipeLayout
        val rlMain: RelativeLayout
        private val imageView: ImageView
        private val ivSettings: ImageView
        private val txtCategoryName: TextView
        private val txtDescription: TextView
        private val txtMode: TextView
        private val txtCount: TextView

        init {
            swipeLayout = itemLayoutView.findViewById(R.id.swipeLayout)
            rlMain = itemLayoutView.findViewById(R.id.rlMain)
            imageView = itemLayoutView.findViewById(R.id.imageView)
            ivSettings = itemLayoutView.findViewById(R.id.ivSettings)
            txtCategoryName = itemLayoutView.findViewById(R.id.txtCategoryName)
            txtDescription = itemLayoutView.findViewById(R.id.txtDescription)
            txtMode = itemLayoutView.findViewById(R.id.txtMode)
            txtCount = itemLayoutView.findViewById(R.id.txtCount)
            // Hidden once, when the holder is built; no bind step shows it again.
            ivSettings.visibility = View.GONE
        }

        fun setData(bean: SeasonCategoryBean) {
            txtCategoryName.text = bean.categoryName
            txtMode.text = bean.categoryMode
            txtDescription.text = bean.categoryDescription
            // The label is fixed English text, so a seasonCount of 4 gives "Total season 4".
            txtCount.text = "Total season " + bean.seasonCount
            // reset is called only for selected categories; other rows leave their SwipeLayout as
            // it was.
            if (bean.isSelected) {
                swipeLayout.reset()
            }
            AppUtils.loadChatImage(
                context,
                imageView,
                bean.coverImage,
                R.drawable.coverpic,
                R.drawable.coverpic
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val layout = R.layout.channel_row
        return MyViewHolder(LayoutInflater.from(context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The !! only runs after getItemCount has reported rows, which needs a non-null list.
        val bean = categoryList!![position]
        if (bean != null) {
            holder.setData(bean)

            holder.rlMain.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AppUtils.preventTwoClick(v)

                    // A tap sends the position captured at bind time; with no callback set, it
                    // does nothing after preventTwoClick.
                    if (seasonCallback != null) {
                        seasonCallback!!.onclick(position)
                    }
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return categoryList?.size ?: 0
    }

    /**
     * Each id is the row's position itself.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * As in the call adapter, each position gets its own view type, so a holder is only reused for
     * the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }


    /**
     * Single-method listener that receives the adapter position of the tapped row.
     */
    interface SeasonCallBack {
        fun onclick(position: Int)
    }
}
