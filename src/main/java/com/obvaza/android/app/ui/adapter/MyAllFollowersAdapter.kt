/*
 * Shows a nullable list of LatestConversationModel entries as follower rows, each with a formatted
 * name and a circular profile image. onCreateViewHolder inflates the single_followers row and
 * MyViewHolder looks up its views once. onBindViewHolder then fills those views for each position.
 * Taps on the image go to a FollowersCallBack that the host registers through setCallback.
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

class MyAllFollowersAdapter(private val context: Context, private val followersArrayList: ArrayList<LatestConversationModel>?) : RecyclerView.Adapter<MyAllFollowersAdapter.MyViewHolder>() {

    /**
     * Stays null until setCallback is called, and image taps do nothing while it is null.
     */
    private var followersCallBack: FollowersCallBack? = null

    fun setCallback(followersCallBack: FollowersCallBack?) {
        this.followersCallBack = followersCallBack
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MyAllFollowersAdapter.MyViewHolder {

        val itemLayoutView = LayoutInflater.from(context).inflate(R.layout.single_followers, parent, false)
        return MyViewHolder(itemLayoutView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The !! holds because the item count is 0 when the list is null, so RecyclerView never
        // binds a row then.
        val model = followersArrayList!![position]
        holder.userName.text=AppUtils.properString(model.name)

        AppUtils.loadUserImageCircleWithName(
            context,
            holder.imgProfile,
            model.profilePicture,model.name,model.id,R.drawable.default_user,R.drawable.default_user)
        // The unfollow label in the shared row layout is always hidden for followers.
        holder.txtUnFollow.visibility = View.GONE
        holder.imgProfile.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                AppUtils.preventTwoClick(v)
            // The position is read from holder.adapterPosition when the tap happens, so the
            // callback gets the row's current index after inserts or moves. It can be
            // RecyclerView.NO_POSITION (-1) while the row is being removed.
            if(followersCallBack !=null)  followersCallBack!!.onProfileClick(holder.adapterPosition) }
        })

    }

    override fun getItemCount(): Int {
        return followersArrayList?.size ?: 0
    }

    inner class MyViewHolder(itemLayoutView: View) :
        RecyclerView.ViewHolder(itemLayoutView) {


        val userName : TextView = itemLayoutView.findViewById(R.id.userName)
        val imgProfile : ImageView = itemLayoutView.findViewById(R.id.imgProfile)
        val txtUnFollow : TextView = itemLayoutView.findViewById(R.id.txtUnFollow)

    }

    interface FollowersCallBack{
        fun onProfileClick(position : Int)
    }

}
