/*
 * Lists group members with avatar, name and a remove button, and forwards remove taps to a
 * GroupAdapterCallBacks owner using the row's current adapter position. Every row is inflated from
 * one layout as an ItemViewHolder. The member list is only read here, so any removal has to be
 * made by the callback's owner, who then notifies this adapter. When no callbacks object is
 * supplied, remove taps are ignored.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.utils.AppUtils

class NewAddGroupMemberAdapter(private val activity: Activity,private val groupAdapterCallBacks: GroupAdapterCallBacks?,private val contactBeanArrayList: List<ContactBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface GroupAdapterCallBacks {
        fun onRemoveMember(position: Int)
        fun onAddMemberClick()
        fun onDrag(position: Int)
    }

    private fun isPositionItem(position: Int): Boolean {
        return position != itemCount - 1
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup,viewType: Int): RecyclerView.ViewHolder {
        val itemLayoutView = LayoutInflater.from(activity)
                .inflate(R.layout.newsingle_viewers_event_group, parent, false)

        return ItemViewHolder(itemLayoutView)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder,position: Int) {
        if (holder is ItemViewHolder) {
            val contactBean = contactBeanArrayList[position]
            if (contactBean != null) {
                // String concatenation turns a null userDisplayName into the literal text null.
                holder.txtName.text = "" + contactBean.userDisplayName
                AppUtils.loadUserImageCircleWithName(activity, holder.imgProfile,
                        contactBean.userImage, contactBean.userDisplayName,
                        contactBean.userId, R.drawable.default_user, R.drawable.default_user)
                holder.ivRemoveMember.setOnClickListener { view ->
                    if (groupAdapterCallBacks != null) {
                        AppUtils.preventTwoClick(view)
                        // The adapter position is read at tap time, so it stays correct after
                        // earlier removals have shifted this row. While the row itself is being
                        // removed, it can be RecyclerView.NO_POSITION (-1).
                        groupAdapterCallBacks.onRemoveMember(holder.getAdapterPosition())
                    }
                }
            }
        }  else if (holder is FooterHolder) {
            holder.addButton.setOnClickListener { view ->
                AppUtils.preventTwoClick(view)
                groupAdapterCallBacks?.onAddMemberClick()
            }
        }
    }

    override fun getItemCount(): Int {
        return contactBeanArrayList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Using the position as the view type keeps each row's view bound to its own position in
        // the recycled pool.
        return position
    }

    inner class ItemViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        var imgProfile: ImageView = itemLayoutView.findViewById<View>(R.id.imgProfile) as ImageView
        var txtName: TextView = itemLayoutView.findViewById<View>(R.id.txtName) as TextView
        var ivRemoveMember: ImageView = itemLayoutView.findViewById<View>(R.id.ivRemoveMember) as ImageView
    }

    inner class FooterHolder(v: View) : RecyclerView.ViewHolder(v) {
        var addButton: LinearLayout

        init {
            addButton = v.findViewById(R.id.addButton)
        }
    }
}
