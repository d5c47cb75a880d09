/*
 * Shows each group-call member as a circular avatar in a RecyclerView list. Each row inflates one
 * layout, caches its ImageView in MyViewHolder, and on bind hands that member's image and display
 * name to AppUtils to load. A null member list is treated as an empty list.
 */
package com.obvaza.android.app.video_call.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.GroupCallStatusBean
import com.obvaza.android.app.utils.AppUtils

import java.util.ArrayList

/**
 * The list is nullable and is never copied. The caller's list is read directly, so changes to it
 * show only after the adapter is notified.
 */
class GroupMemberPhotoAdapter(private val context: Context, private val videoCallGroupMemberList: ArrayList<GroupCallStatusBean>?) :
        RecyclerView.Adapter<GroupMemberPhotoAdapter.MyViewHolder>() {
    private val TAG = GroupMemberPhotoAdapter::class.java.simpleName

    // inflating recycler item view
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(context).inflate(R.layout.single_video_group_member, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The image and name come from the item at the holder's adapter position, while the bound
        // position is passed along as a separate argument. The same drawable is given for both
        // trailing resource arguments.
        AppUtils.loadUserImageCircleWithName(
                context,
                holder.ivSelectedMember,
                videoCallGroupMemberList!![holder.adapterPosition].userImage,
                videoCallGroupMemberList[holder.adapterPosition].displayName,
                position,
                R.drawable.nw_ic_user, R.drawable.nw_ic_user)
    }

    override fun getItemCount(): Int {
        // A null list gives zero items, so onBindViewHolder is not called and its `!!` on the list
        // is not reached.
        return if (videoCallGroupMemberList != null) videoCallGroupMemberList.size else 0
    }

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        var ivSelectedMember: ImageView

        init {
            // The view is looked up once when the row is inflated and reused on every later bind.
            ivSelectedMember = itemLayoutView.findViewById(R.id.ivSelectedMember)
        }
    }

}
