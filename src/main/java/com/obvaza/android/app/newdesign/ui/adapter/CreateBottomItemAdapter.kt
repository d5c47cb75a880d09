/*
 * Binds a list of CreateBean items into rows that show each bean's name and its icon tinted white,
 * with the drag handle hidden. A click on a row calls AppUtils.preventTwoClick with the row view.
 * It then reports the row position to the callback set through setCallBack, if one is set.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.app.Activity
import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.model.CreateBean
import com.obvaza.android.app.utils.AppUtils

class CreateBottomItemAdapter(activity: Activity, list: ArrayList<CreateBean>) : RecyclerView.Adapter<CreateBottomItemAdapter.MyViewHolder>() {
    private val TAG = CreateBottomItemAdapter::class.java.simpleName
    private val context: Context
    private var clickCallback: ClickCallback? = null
    private val createBeans: ArrayList<CreateBean>


    interface ClickCallback {
        fun setClick(position: Int)
    }

    fun setCallBack(back: ClickCallback?) {
        clickCallback = back
    }

    init {
        context = activity
        createBeans = list
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.new_layout_item_reordering_tab, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val createBean: CreateBean = createBeans[position]
        holder.tabName.text = createBean.name
        holder.tabImage.setImageResource(createBean.icon)
        // SRC_IN keeps the icon's shape but replaces all of its colors with white.
        holder.tabImage.setColorFilter(ContextCompat.getColor(context, R.color.nw_white), PorterDuff.Mode.SRC_IN)
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AppUtils.preventTwoClick(view)
                if (clickCallback != null) {
                    // position is the value captured at bind time, so the adapter must be notified
                    // of list changes for clicks to report current indices.
                    clickCallback!!.setClick(position)
                }
            }
        })
    }

    override fun getItemCount(): Int {
        // Equivalent to createBeans.size; an empty list gives no rows.
        return if (createBeans.size > 0) createBeans.size else 0
    }

    override fun getItemViewType(position: Int): Int {
        // Each position is its own view type, so a holder is only ever reused for the same
        // position.
        return position
    }

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val tabImage: ImageView
        val tabName: TextView
        val tabDrag: ImageView

        init {
            tabImage = itemLayoutView.findViewById(R.id.tabImage)
            tabName = itemLayoutView.findViewById(R.id.tabName)
            tabDrag = itemLayoutView.findViewById(R.id.tabDrag)
            // Hidden in every holder created here, although the shared row layout includes a drag
            // view.
            tabDrag.visibility = View.GONE
        }
    }
}
