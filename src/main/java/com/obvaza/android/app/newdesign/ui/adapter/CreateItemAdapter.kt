/*
 * Binds CreateBean items into rows that show the bean's name, an icon chosen from that name, and a
 * white arrow in the drag-view slot. Icons come from matching the name against localized string
 * resources, not from the bean's own icon field. A row click passes through
 * AppUtils.preventTwoClick and then reports the bound position to the callback set with
 * setCallBack, when one is set.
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

class CreateItemAdapter(activity: Activity, list: ArrayList<CreateBean>) : RecyclerView.Adapter<CreateItemAdapter.MyViewHolder>() {
    private val TAG = CreateItemAdapter::class.java.simpleName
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
        // Names are compared with the strings of the current locale, and the first equal one wins;
        // for example, a name equal to R.string.tab_shop's text gets nw_tab_shop. A name that
        // matches none of them leaves the image view as the layout or an earlier bind left it.
        if(createBean.name==context.getString(R.string.tab_chat)){
            holder.tabImage.setImageResource(R.drawable.nw_tab_chat)
        }else if(createBean.name==context.getString(R.string.portal)){
            holder.tabImage.setImageResource(R.drawable.nw_tab_portal)
        }else if(createBean.name==context.getString(R.string.tab_shop)){
            holder.tabImage.setImageResource(R.drawable.nw_tab_shop)
        }else if(createBean.name==context.getString(R.string.tab_calendar)){
            holder.tabImage.setImageResource(R.drawable.nw_ic_calender)
        }else if(createBean.name==context.getString(R.string.tab_calls)){
            holder.tabImage.setImageResource(R.drawable.nw_tab_call)
        }else if(createBean.name==context.getString(R.string.gallery_post)){
            holder.tabImage.setImageResource(R.drawable.nw_ic_gallery)
        }else if(createBean.name==context.getString(R.string.album)){
            holder.tabImage.setImageResource(R.drawable.nw_ic_album)
        }
         else if(createBean.name==context.getString(R.string.label_event)){
            // Events reuse the same drawable as R.string.tab_calendar.
            holder.tabImage.setImageResource(R.drawable.nw_ic_calender)
         }
        else if(createBean.name==context.getString(R.string.label_channel)){
            holder.tabImage.setImageResource(R.drawable.nw_tab_channel)
        }
        holder.tabDrag.setImageResource(R.drawable.nw_ic_back_arrow)
        holder.tabDrag.setColorFilter(ContextCompat.getColor(context, R.color.nw_white), PorterDuff.Mode.SRC_IN)
        // Turning the back-arrow drawable by 180 degrees makes it point the opposite way from how
        // it is drawn.
        holder.tabDrag.rotation = 180f
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AppUtils.preventTwoClick(view)
                if (clickCallback != null) {
                    // position is captured at bind time, so the adapter must be notified of list
                    // changes for clicks to report current indices.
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
        // Each position gets its own view type, so holders are never shared between positions,
        // which limits leftover images from unmatched names to the same row.
        return position
    }

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val tabImage: ImageView
        val tabName: TextView
        val tabDrag: ImageView

        init {
            tabImage = itemLayoutView.findViewById(R.id.tabImage)
            tabName = itemLayoutView.findViewById(R.id.tabName)
            // Unlike CreateBottomItemAdapter, the drag view stays visible here and shows the arrow
            // set in onBindViewHolder.
            tabDrag = itemLayoutView.findViewById(R.id.tabDrag)
        }
    }
}
