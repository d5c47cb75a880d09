/*
 * Shows a list of LatestConversationModel entries as rows, each with a name and a round profile
 * image, and reports row taps to a FollowersCallback. The caller passes the list when the adapter
 * is built and can register the callback with setCallback at any time. Until a callback is set,
 * taps reach only a null-safe call and nothing is reported. A null list is shown as zero rows.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.LatestConversationModel
import com.obvaza.android.app.utils.AppUtils

import java.util.ArrayList

class MyFollowereAdapter(private val context: Context, private val followersArrayList: ArrayList<LatestConversationModel>?) : RecyclerView.Adapter<MyFollowereAdapter.MyViewHolder>() {
    private var followersCallback: FollowersCallback? = null
    private val TAG = MyFollowereAdapter::class.java.simpleName

    fun setCallback(followersCallback: FollowersCallback?) {
        this.followersCallback = followersCallback
    }

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val userName: TextView = itemLayoutView.findViewById(R.id.userName)
        val imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.single_subscription, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The !! is only reached when getItemCount returned a nonzero size, and that requires a
        // non-null list.
        val latestConversationModel = followersArrayList!![position]
        holder.userName.text = AppUtils.properString(latestConversationModel.name)
        AppUtils.loadUserImageCircleWithName(context, holder.imgProfile, latestConversationModel.profilePicture, latestConversationModel.name, latestConversationModel.id, R.drawable.default_user, R.drawable.default_user)
        holder.itemView.setOnClickListener {
            AppUtils.preventTwoClick(it)
            // adapterPosition is read when the tap happens, not when the row was bound. So the
            // callback gets the row's index at that moment, or -1 if the row has no position.
            followersCallback?.onProfileView(holder.adapterPosition)
        }
    }

    override fun getItemCount(): Int {
        return followersArrayList?.size ?: 0
    }

    interface FollowersCallback {
        fun onProfileView(position: Int)
    }
}
