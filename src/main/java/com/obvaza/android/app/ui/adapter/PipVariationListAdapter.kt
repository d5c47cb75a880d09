/*
 * Shows drawable resource IDs as tappable image cards and marks the selected one with a check
 * icon. The selection is the companion's lastPosition, so it is one value shared by every instance
 * and it outlives any single adapter. A tap stores the tapped position there and redraws all rows,
 * which moves the check mark. A null list shows no rows.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.utils.AppUtils

import java.util.ArrayList

class PipVariationListAdapter(private val context: Context, private val drawableArrayList: ArrayList<Int>?) : RecyclerView.Adapter<PipVariationListAdapter.MyViewHolder>() {
    private var videoClick: VideoClickCallback? = null

    companion object {
        // Selected variation position, shared by all adapter instances
        @JvmField
        var lastPosition = -1
    }

    interface VideoClickCallback {
        fun selectedVariation(variation: String)
    }

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        var ivVariation: ImageView = itemLayoutView.findViewById(R.id.ivVariation)
        var cardView: CardView = itemLayoutView.findViewById(R.id.cardView)
        var ivChecked: ImageView = itemLayoutView.findViewById(R.id.ivChecked)
        /**
         * img must not be null, because !! throws otherwise, even though the list type allows null
         * elements.
         */
        fun setData(img: Int?) {
            ivVariation.setImageResource(img!!)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.single_variation_list, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        if (drawableArrayList != null) {
            holder.setData(drawableArrayList[position])
            // While lastPosition holds its start value of -1, no row shows the check.
            if (lastPosition == position) {
                holder.ivChecked.visibility = View.VISIBLE
            } else {
                holder.ivChecked.visibility = View.GONE
            }
            holder.cardView.setOnClickListener {
                AppUtils.preventTwoClick(it)
                // The position captured at bind time is stored. For example, tapping the third row
                // stores 2, and the following redraw shows the check only on that row.
                lastPosition = position
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int {
        return drawableArrayList?.size ?: 0
    }
}
