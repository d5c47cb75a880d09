/*
 * Shows invited contacts with name, email, avatar and a status icon chosen from memberStatus.
 * Status 0 shows a progress icon, 1 a done icon and 2 a cancel icon, and the last two are tinted
 * white. The list may be null or contain null entries: a null list counts as empty and a null
 * entry binds nothing. setInviteeList swaps in a whole new list and redraws every row.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.utils.AppUtils

class InviteeListAdapter(private val context: Context, private var inviteeList: List<ContactBean?>?) : RecyclerView.Adapter<InviteeListAdapter.MyViewHolder>() {
    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val txtUserName= itemLayoutView.findViewById<View>(R.id.txtUserName) as TextView
        val imgStatus= itemLayoutView.findViewById<View>(R.id.imgStatus) as ImageView
        val imageUser= itemLayoutView.findViewById<View>(R.id.imageUser) as ImageView
        val txtEmail= itemLayoutView.findViewById<View>(R.id.txtEmail) as TextView
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup,viewType: Int): MyViewHolder {
        val itemLayoutView = LayoutInflater.from(context)
                .inflate(R.layout.single_inviteelist, parent, false)

        return MyViewHolder(itemLayoutView)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The list is asserted non-null with !!. This relies on getItemCount returning 0 for a
        // null list, so no bind is requested then.
        val contactBean = inviteeList!![position]
        if (contactBean != null) {
            holder.txtUserName.text = contactBean.displayName
            holder.txtEmail.text = contactBean.userEmail
            // Any status other than 0, 1 or 2 leaves the icon as the layout or an earlier bind set
            // it. Status 0 applies no tint, so a white filter from an earlier bind of this row
            // stays in place.
            if (contactBean.memberStatus == 0) {
                holder.imgStatus.setImageResource(R.drawable.nw_ic_process)
            } else if (contactBean.memberStatus == 1) {
                holder.imgStatus.setImageResource(R.drawable.ic_done)
                holder.imgStatus.setColorFilter(context.resources.getColor(R.color.white))
            } else if (contactBean.memberStatus == 2) {
                holder.imgStatus.setImageResource(R.drawable.nw_ic_cancel)
                holder.imgStatus.setColorFilter(context.resources.getColor(R.color.white))
            }
            // Avatar loading is delegated to AppUtils, which receives the display name and user id
            // along with the image, and default_user for both fallback drawables.
            AppUtils.loadUserImageCircleWithName(context, holder.imageUser,
                    contactBean.userImage, contactBean.displayName, contactBean.userId,
                    R.drawable.default_user, R.drawable.default_user)
        }
    }

    override fun getItemCount(): Int {
        return inviteeList?.size ?: 0
    }

    fun setInviteeList(invitee: List<ContactBean?>?) {
        inviteeList = invitee
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        // Ids equal positions, so they identify list slots rather than contacts and change
        // whenever the list is reordered or replaced.
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }



}
