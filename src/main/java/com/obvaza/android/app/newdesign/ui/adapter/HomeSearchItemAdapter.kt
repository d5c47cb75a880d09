/*
 * Lists search results as tappable text rows and keeps one highlighted choice, using each
 * SearchBean's isPrivate flag as the selected mark. Binding colors a row with the accent color
 * when its flag is set and with a muted color otherwise. A tap does five things in order: it sets
 * the tapped bean's flag, clears the flag at lastPosition, asks for that row to redraw, reports
 * the index through SearchCallback, and then remembers the tapped index.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.model.SearchBean
import com.obvaza.android.app.utils.AppUtils

import java.util.ArrayList

class HomeSearchItemAdapter(private val context: Context, private val searchArrayList: ArrayList<SearchBean>) : RecyclerView.Adapter<HomeSearchItemAdapter.MyViewHolder>() {
    /**
     * Index of the last tapped row, starting at 0. The first tap therefore also clears and redraws
     * row 0, unless row 0 itself was tapped.
     */
    private var lastPosition = 0
    private var searchCallback: SearchCallback? = null
    val TAG = HomeSearchItemAdapter::class.java.simpleName

    fun setCallback(searchCallback: SearchCallback?) {
        this.searchCallback = searchCallback

    }

    class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val txtSearch= itemLayoutView.findViewById<View>(R.id.txtSearch) as TextView
        val bottomView= itemLayoutView.findViewById<View>(R.id.bottomView) as View

    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup,viewType: Int): MyViewHolder {
        val itemLayoutView = LayoutInflater.from(context)
                .inflate(R.layout.new_single_search, parent, false)
        return MyViewHolder(itemLayoutView)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
         val searchBean = searchArrayList.get(position)
        holder.txtSearch.text = searchBean.name
        if (searchBean.isPrivate) {
            holder.txtSearch.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            holder.bottomView.setBackground(
                    ContextCompat.getDrawable(context, R.color.colorAccent))
        } else {
            holder.txtSearch.setTextColor(
                    ContextCompat.getColor(context, R.color.alphaColorAccent))
            holder.bottomView.setBackground(
                    ContextCompat.getDrawable(context,
                            R.color.color_view_background))
        }
        holder.txtSearch.setOnClickListener { view: View? ->
            AppUtils.preventTwoClick(view!!)
            // Setting the bean's own flag means a later rebind of this row keeps the highlight,
            // not just the colors applied directly below.
            searchBean.isPrivate = true
            holder.txtSearch.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            holder.bottomView.setBackground(
                    ContextCompat.getDrawable(context, R.color.colorAccent))
            // Only an index of -1 or the tapped row's own index skips the reset; lastPosition is set
            // only from real bound positions, so a shrunken list can make this index out of range.
            if (lastPosition != -1 && lastPosition != position) {
                searchArrayList.get(lastPosition).isPrivate = false
            }
            // Example: tapping row 3 after row 5 clears bean 5, redraws row 5 here, reports 3,
            // then stores 3. The tapped row is recolored directly above, not through this notify
            // call.
            notifyItemChanged(lastPosition)
            if (searchCallback != null) {
                searchCallback!!.onClick(position)
            }
            lastPosition = position
        }
    }

    override fun getItemCount(): Int {
        // A list size is never negative, so this always equals the plain size.
        return if (searchArrayList.size > 0) searchArrayList.size else 0
    }

    override fun getItemViewType(position: Int): Int {
        // Each position gets its own view type, so recycled views are only reused for the same
        // position.
        return position
    }

    interface SearchCallback {
        fun onClick(position: Int)
    }

}
