/*
 * Shows a row of tab icons, each drawn in its normal or selected image according to the item's
 * selected flag at bind time. A tap swaps in the selected image, reports the tapped and previously
 * tapped positions to the ClickTabCallback given to setCallBack, then stores the tap in
 * lastSelectedPos.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.model.TabNavigation

class TabViewAdapter(activity: Activity, list: ArrayList<TabNavigation>) : RecyclerView.Adapter<TabViewAdapter.MyViewHolder>() {
    private val TAG = TabViewAdapter::class.java.simpleName
    private val memberBeans: ArrayList<TabNavigation>
    private val context: Context
    private var clickCallback: ClickTabCallback? = null
    /**
     * Starts at 0, so the first tap reports 0 as the previous position even if another item was
     * flagged selected.
     */
    var lastSelectedPos: Int = 0

    init {
        context = activity
        memberBeans = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.new_layout_single_tab_view, parent, false)
        return MyViewHolder(view)
    }

    fun setCallBack(back: ClickTabCallback?) {
        clickCallback = back
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val bean = memberBeans[position]
        holder.imageIcon.setImageResource(bean.icon)

        if (!bean.isSelected())
            holder.imageIcon.setImageResource(bean.icon)
        else
            holder.imageIcon.setImageResource(bean.selectedIcon)

        // The adapter never resets the old tab's icon or changes any item's selected flag, so
        // restoring the previous tab falls to the onTabClick handler.
        holder.imageIcon.setOnClickListener {
            holder.imageIcon.setImageResource(bean.selectedIcon)
            if(clickCallback != null)
                clickCallback!!.onTabClick(position, lastSelectedPos)
            lastSelectedPos = position

        }
    }

    override fun getItemCount(): Int {
        return if (memberBeans.size > 0) memberBeans.size else 0
    }

    /**
     * Returning the position gives every index its own view type, so a holder is only reused for
     * that same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val imageIcon: ImageView = itemLayoutView.findViewById(R.id.imageIcon)
    }

    interface ClickTabCallback {
        fun onTabClick(position: Int, lastSelectedPos: Int)
    }
}
