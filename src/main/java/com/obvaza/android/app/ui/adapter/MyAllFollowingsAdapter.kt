/*
 * Shows a nullable list of LatestConversationModel entries as rows in the same single_followers
 * layout, with a name and a circular profile image. isFriendList is fixed at construction and
 * decides whether each row shows an unfollow label. Image taps and unfollow taps go to the two
 * methods of FollowersCallBack, which the host registers through setCallback. Both methods get the
 * row's adapter position, so the host looks up the entry in its own list.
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

class MyAllFollowingsAdapter(
    private val context: Context,
    private val followersArrayList: ArrayList<LatestConversationModel>?,
    private val isFriendList : Boolean
) : RecyclerView.Adapter<MyAllFollowingsAdapter.MyViewHolder>() {

    private val TAG = MyAllFollowingsAdapter::class.java.simpleName
    /**
     * While this is null, unfollow and profile taps do nothing.
     */
    private var followersCallBack: FollowersCallBack? = null

    fun setCallback(followersCallBack: FollowersCallBack?) {
        this.followersCallBack = followersCallBack
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyAllFollowingsAdapter.MyViewHolder {

        val itemLayoutView =
            LayoutInflater.from(context).inflate(R.layout.single_followers, parent, false)
        return MyViewHolder(itemLayoutView)

    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The !! holds because getItemCount returns 0 for a null list, so no row is bound then.
        val model = followersArrayList!![position]

        holder.userName.text = AppUtils.properString(model.name)

        AppUtils.loadUserImageCircleWithName(
            context,
            holder.imgProfile,
            model.profilePicture, model.name, model.id,R.drawable.default_user,R.drawable.default_user)

        // When isFriendList is true the label is GONE, so onUnFollow can't fire. When it is false
        // the label is VISIBLE on every row.
        holder.txtUnFollow.visibility = if (this.isFriendList) View.GONE else View.VISIBLE
        // Each bind sets a new listener, which replaces the one from the row's previous item. The
        // position is read at tap time and may be NO_POSITION (-1) while the row is being removed.
        holder.txtUnFollow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppUtils.preventTwoClick(v)
                if(followersCallBack !=null)  followersCallBack!!.onUnFollow(holder.adapterPosition)
            }
        })
        holder.imgProfile.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                AppUtils.preventTwoClick(v)
                if(followersCallBack !=null)  followersCallBack!!.onProfileClick(holder.adapterPosition)
            }
        })

    }

    override fun getItemCount(): Int {
        // A null list counts as 0 rows.
        return followersArrayList?.size ?: 0
    }

    inner class MyViewHolder(itemLayoutView: View) :
        RecyclerView.ViewHolder(itemLayoutView) {


        val userName: TextView = itemLayoutView.findViewById(R.id.userName)
        val imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
        val txtUnFollow: TextView = itemLayoutView.findViewById(R.id.txtUnFollow)

    }

    /**
     * Implemented by the host screen. Both methods get an adapter position rather than the model
     * itself.
     */
    interface FollowersCallBack {
        fun onUnFollow(position : Int)
        fun onProfileClick(position : Int)


    }
}
