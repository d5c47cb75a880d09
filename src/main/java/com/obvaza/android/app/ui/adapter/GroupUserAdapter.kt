/*
 * Binds a list of group members to rows that show a circular profile image, the display name and
 * an admin label. Each row's view type is its own position, and onBindViewHolder reads userLists
 * at that position. A null list gives zero rows.
 */
package com.obvaza.android.app.ui.adapter

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.GroupUserList
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger

class GroupUserAdapter(activity: Activity, private val userLists: List<GroupUserList>?) : RecyclerView.Adapter<GroupUserAdapter.MyViewHolder>() {
    private val TAG: String = GroupUserAdapter::class.java.simpleName
    private val context: Context

    init {
        // The activity is kept as the context for inflating rows and loading images.
        context = activity
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val mView: View = LayoutInflater.from(context).inflate(R.layout.single_user_list, parent, false)

        // get the reference of item view's
        return MyViewHolder(mView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // getItemCount returns 0 for a null list, so this line is not reached with a null
            // list.
            val bean: GroupUserList = userLists!![position]

            Logger.d(TAG, "position :: " + bean.displayName)
            // Falls back to default_user in both fallback slots when the profile image is not
            // used.
            AppUtils.loadUserImageCircleWithName(
                    context,
                    holder.imgProfile,
                    bean.profileImage,
                    bean.displayName,
                    bean.userId,
                    R.drawable.default_user,
                    R.drawable.default_user
            )


            holder.txtUserName.text=bean.displayName
            // Visibility is set in both branches so a reused holder drops the label of an earlier
            // admin row.
            if(bean.isAdmin) {
                holder.txtIsAdmin.visibility=View.VISIBLE
            } else{
                holder.txtIsAdmin.visibility=View.GONE
            }
    }

    override fun getItemCount(): Int {

        return userLists?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // Each position gets its own view type, so a holder is only reused for the same position.
        return position
    }

    inner class MyViewHolder(itemLayoutView: View) :
            RecyclerView.ViewHolder(itemLayoutView) {
        val imgProfile = itemLayoutView.findViewById<View>(R.id.imgProfile) as ImageView
        val txtUserName = itemLayoutView.findViewById<View>(R.id.txtUserName) as TextView
        val txtIsAdmin = itemLayoutView.findViewById<View>(R.id.txtIsAdmin) as TextView

    }
}
