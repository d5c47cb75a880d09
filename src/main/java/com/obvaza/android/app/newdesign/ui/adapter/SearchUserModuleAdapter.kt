/*
 * Shows a list of UserModel entries as rows from single_add_friend, each with a name, avatar and a
 * subscribe or unsubscribe toggle. The holder hides the unused add, request, friend, respond,
 * number and text-profile views once at creation, so binding only fills the name, avatar and
 * toggle state. Taps are forwarded through AddFriendsCallbacks, with the row tap opening a profile
 * and the toggle tap choosing subscribe or unsubscribe. addUserList swaps in a new list and
 * redraws all rows, so the caller updates isSubscribed and then rebinds to flip a toggle.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.UserModel
import com.obvaza.android.app.utils.AppUtils
import java.util.ArrayList

class SearchUserModuleAdapter(
    private val context: Context,
    private var userModelArrayList: ArrayList<UserModel>?
) : RecyclerView.Adapter<SearchUserModuleAdapter.MyViewHolder>() {

    private val TAG = SearchUserModuleAdapter::class.java.simpleName
    private var rotate: RotateAnimation? = null
    private var addFriendsCallbacks: AddFriendsCallbacks? = null

    fun setCallback(callback: AddFriendsCallbacks?) {
        this.addFriendsCallbacks = callback
    }

    interface AddFriendsCallbacks {
        fun onSubscribe(position: Int)
        fun onUnSubscribe(position: Int)
        fun onViewProfile(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.single_add_friend, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // Only reached with a non-null list, since getItemCount returns 0 for null.
        val bean = userModelArrayList!![position]
        if (bean != null) {

            holder.txtName.text = "" + bean.displayName

            AppUtils.loadUserImageCircleWithName(context, holder.imgProfile, bean.userImage, bean.displayName, bean.userId, R.drawable.default_user, R.drawable.default_user)

            holder.itemView.setOnClickListener {
                AppUtils.preventTwoClick(it)
                addFriendsCallbacks?.let { it.onViewProfile(holder.adapterPosition) }
            }

            // Subscribed users get the unsubscribe label and unfollow icon in colorAccent; others
            // get the subscribe label and follower icon in gray, with the text and the icon tint
            // kept the same colour.
            if (bean.isSubscribed) {
                holder.txtUserSubscribe.text = context.getString(R.string.ubSubscribeUser)
                holder.txtUserSubscribe.setTextColor(context.resources.getColor(R.color.colorAccent))
                holder.imgFollow.setColorFilter(context.resources.getColor(R.color.colorAccent))
                holder.imgFollow.setImageResource(R.drawable.unfollow)
            } else {
                holder.txtUserSubscribe.text = context.getString(R.string.subscribeUser)
                holder.txtUserSubscribe.setTextColor(context.resources.getColor(R.color.gray))
                holder.imgFollow.setColorFilter(context.resources.getColor(R.color.gray))
                holder.imgFollow.setImageResource(R.drawable.follower)
            }

            // isSubscribed is read from the bean captured at bind time when the tap happens, so
            // the chosen callback follows that object's current flag, not a copy made at bind.
            holder.txtUserSubscribe.setOnClickListener {
                AppUtils.preventTwoClick(it)
                if (addFriendsCallbacks != null) {
                    if (bean.isSubscribed) {
                        addFriendsCallbacks?.let { it.onUnSubscribe(holder.adapterPosition) }
                    } else {
                        addFriendsCallbacks?.let { it.onSubscribe(holder.adapterPosition) }
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return userModelArrayList?.size ?: 0
    }

    /**
     * Replaces the list reference rather than appending. Passing null empties the list, and
     * notifyDataSetChanged redraws every row.
     */
    fun addUserList(userModelArrayList: ArrayList<UserModel>?) {
        this.userModelArrayList = userModelArrayList
        notifyDataSetChanged()
    }


    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {

        val txtName: TextView = itemLayoutView.findViewById(R.id.txtName)
        val imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
        private val txtAdd: TextView = itemLayoutView.findViewById(R.id.txtAdd)
        private val txtRequested: TextView = itemLayoutView.findViewById(R.id.txtRequested)
        private val txtFriends: TextView = itemLayoutView.findViewById(R.id.txtFriends)
        private val txtRespond: TextView = itemLayoutView.findViewById(R.id.txtRespond)
        val txtUserSubscribe: TextView = itemLayoutView.findViewById(R.id.txtUserSubscribe)
        private val txtNumber: TextView = itemLayoutView.findViewById(R.id.txtNumber)
        val imgFollow: ImageView = itemLayoutView.findViewById(R.id.imgFollow)
        private val llFollow: LinearLayout = itemLayoutView.findViewById(R.id.llFollow)
        private val imgTextProfile: ImageView = itemLayoutView.findViewById(R.id.imgTextProfile)

        /**
         * These fixed visibilities are set once per holder, and onBindViewHolder never touches
         * them, so every bound row keeps this layout.
         */
        init {
            txtNumber.visibility = View.GONE
            imgTextProfile.visibility = View.GONE

            imgProfile.visibility = View.VISIBLE
            txtAdd.visibility = View.GONE
            txtRequested.visibility = View.GONE
            txtFriends.visibility = View.GONE
            txtRespond.visibility = View.GONE
        }
    }

    /**
     * Uses the position as the id, so an id follows the row index, not the user.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position gets its own view type, so holders are only reused for the same index.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

}
