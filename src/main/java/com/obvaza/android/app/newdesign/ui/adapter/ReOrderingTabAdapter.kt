/*
 * Shows a list of navigation tabs, each with a name and an icon chosen by matching that name, and
 * lets the user drag editable tabs to reorder them within one RecyclerView or move them into
 * another RecyclerView that uses this adapter. A long press on a row starts a platform drag that
 * carries the row view as local state. Every row gets a DragListener that, on a drop, edits both
 * adapters' lists in place and refreshes them. Each row's view tag holds its bound position, which
 * serves as both the source index and the drop index. After a drop, the adapter's ClickCallback,
 * if one is set, receives both updated lists.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.app.Activity
import android.content.ClipData
import android.util.Log
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.model.TabNavigation

import java.util.ArrayList

class ReOrderingTabAdapter(
    private val activity: Activity,
    list: ArrayList<TabNavigation>, var mListener: Listener?
) :
    RecyclerView.Adapter<ReOrderingTabAdapter.MyViewHolder>() {

    private val TAG = ReOrderingTabAdapter::class.java.simpleName
    var customList: ArrayList<TabNavigation> = ArrayList()
        private set
    private var clickCallback: ClickCallback? = null

    init {
        // Stores the passed list reference itself, so later drops change the caller's list.
        // mListener must be non-null before rows are bound, because onBindViewHolder dereferences
        // it for every row.
        this.customList = list;
    }

    interface Listener

    fun setCallBack(back: ClickCallback?) {
        clickCallback = back
    }

    interface ClickCallback {
        fun setDrag(
            customListTarget: ArrayList<TabNavigation>,
            customListSource: ArrayList<TabNavigation>, isDrag: Boolean
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val itemLayoutView = LayoutInflater.from(activity)
            .inflate(R.layout.new_layout_item_reordering_tab, parent, false)
        return MyViewHolder(itemLayoutView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val bean = customList[position]
        holder.tabName.text = bean.name

        // The icon is chosen by comparing the tab name with localized strings; a name that matches
        // none of them leaves the image untouched.
        if (bean.name == activity.getString(R.string.tab_chat)){
            holder.tabImage.setImageResource(R.drawable.nw_tab_chat)
        }else if (bean.name == activity.getString(R.string.portal)){
            holder.tabImage.setImageResource(R.drawable.nw_tab_portal)
        }else if (bean.name == activity.getString(R.string.tab_shop)){
            holder.tabImage.setImageResource(R.drawable.nw_tab_shop)
        }else if (bean.name == activity.getString(R.string.tab_calendar)){
            holder.tabImage.setImageResource(R.drawable.nw_ic_calender)
        }else if (bean.name == activity.getString(R.string.tab_calls)){
            holder.tabImage.setImageResource(R.drawable.nw_tab_call)
        }

        // DragListener reads this tag back as the insert index on the row that receives the drop
        // and as the removal index on the dragged row.
        holder.cardView.tag = position
        holder.cardView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                // A drag is refused when the list has only one tab or the tab is not editable, but
                // the press is still consumed by returning true.
                if (customList.size > 1 && bean.isEditable) {
                    val data = ClipData.newPlainText("", "")
                    val shadowBuilder = View.DragShadowBuilder(view)
                    view.startDrag(data, shadowBuilder, view, 0)
                    // The row is hidden so only the drag shadow shows; onDrag makes it visible
                    // again for events it receives before it has handled a drop.
                    view.visibility = View.INVISIBLE
                };
                return true
            }
        });

        holder.cardView.setOnDragListener(DragListener(mListener!!))
    }

    override fun getItemCount(): Int {
        return if (customList.size > 0) {
            customList.size
        } else 0
    }

    /**
     * Returning the position makes every row its own view type, so a holder is only recycled for
     * the same index.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {

        val tabName: TextView = itemLayoutView.findViewById(R.id.tabName)
        val tabImage: ImageView = itemLayoutView.findViewById(R.id.tabImage)
        val cardView: LinearLayout = itemLayoutView.findViewById(R.id.cardView)
        private val tabDrag: ImageView = itemLayoutView.findViewById(R.id.tabDrag)

    }

    fun updateCustomList(customList: ArrayList<TabNavigation>) {
        this.customList = customList;
    }

    /**
     * Builds a fresh drag listener for some other view, or logs an error and returns null when
     * mListener was never set.
     */
    fun getDragInstance(): DragListener? {
        return if (mListener != null) {
            DragListener(mListener!!)
        } else {
            Log.e("Route Adapter: ", "Initialize listener first!")
            null
        }
    }

    /**
     * Because this is an inner class, clickCallback and TAG come from the adapter that created it;
     * through onBindViewHolder, that is the adapter whose row receives the drop. isDropped belongs
     * to each instance, and each bound row gets its own instance.
     */
    inner class DragListener(var mListener: Listener) : View.OnDragListener {
        var isDropped = false

        override fun onDrag(v: View, event: DragEvent): Boolean {
            when (event.action) {
                DragEvent.ACTION_DROP -> {
                    isDropped = true
                    val view = event.localState as View

                    // Only drops onto a row card are handled; the card's parent and the dragged
                    // row's parent must both be RecyclerViews whose adapter is this class.
                    if (v.id == R.id.cardView) {
                        val target = v.parent as RecyclerView
                        val positionTarget = v.tag as Int


                        val source = view.parent as RecyclerView
                        val adapterSource = source.adapter as ReOrderingTabAdapter
                        val viewSourcePosition = view.tag as Int

                        val viewSource = adapterSource.customList[viewSourcePosition]
                        val customListSource = adapterSource.customList
                        // Removal happens before insertion, so a move within one list uses the
                        // indices of the shortened list: dragging A (tag 0) onto C (tag 2) in [A,
                        // B, C] gives [B, C], then [B, C, A].
                        customListSource.removeAt(viewSourcePosition)
                        adapterSource.updateCustomList(customListSource)


                        val adapterTarget = target.adapter as ReOrderingTabAdapter
                        val customListTarget = adapterTarget.customList
                        Log.e(TAG, "positionTarget ::: $positionTarget")
                        // Dropping from the other list into the main list pushes one editable tab back
                        // to the source list; a lone tab that is not editable stays and nothing is pushed
                        if (target.id == R.id.recyclerView && target != source && (customListTarget.size >= 2 || customListTarget.getOrNull(0)?.isEditable == true)) {
                            // The last tab is pushed back unless it is not editable, in which case
                            // the one before it goes; for example, target [X, Y, Z] with Z not
                            // editable sends Y to the front of the source list. A lone editable
                            // tab is pushed back itself.
                            var swapTemp = TabNavigation()
                            if (customListTarget[customListTarget.size - 1].isEditable){
                                swapTemp = customListTarget[customListTarget.size - 1]
                                customListTarget.removeAt(customListTarget.size - 1)
                            }else{
                                swapTemp = customListTarget[customListTarget.size - 2]
                                customListTarget.removeAt(customListTarget.size - 2)
                            }

                            customListSource.add(0,swapTemp)
                            adapterSource.updateCustomList(customListSource)

                            adapterSource.notifyDataSetChanged()

                            adapterTarget.updateCustomList(customListTarget)
                            adapterTarget.notifyDataSetChanged()

                        }

                        if (positionTarget >= 0) {
                            customListTarget.add(positionTarget, viewSource)
                        } else {
                            customListTarget.add(viewSource)
                        }

                        adapterTarget.updateCustomList(customListTarget)

                        // This makes the row that received the drop visible, not the dragged row.
                        v.visibility = View.VISIBLE

                        adapterSource.notifyDataSetChanged()
                        adapterTarget.notifyDataSetChanged()

                        // The target list is passed first and the source list second.
                        if (null != clickCallback) {
                            clickCallback!!.setDrag(customListTarget, customListSource, true)
                        }
                    }
                }

                else -> {}
            }
            // Until this listener has handled a drop, every event it receives, including the drag
            // start, makes the dragged view visible again; after a drop, later events leave its
            // visibility alone.
            if (!isDropped) {
                val view = event.localState as View
                view.visibility = View.VISIBLE
            }
            // Returning true for every action keeps this view receiving the remaining events of
            // the drag.
            return true
        }

    }
}
