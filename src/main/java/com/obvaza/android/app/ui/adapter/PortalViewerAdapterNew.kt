/*
 * Lists a portal's viewers as rows with a circular avatar, a display name and a remove button,
 * backed by a list of ContactBean that the caller owns. A tap on the remove button is passed to
 * the optional callback with the row's current adapter position, and the caller carries out the
 * removal itself.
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
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.utils.AppUtils

class PortalViewerAdapterNew(private val context: Context, private val portalContactAdapterCallBacks: PortalViewerAdapterNew.PortalContactAdapterCallBacks?, private val contactBeanArrayList: ArrayList<ContactBean>?) : RecyclerView.Adapter<PortalViewerAdapterNew.MyViewHolder>() {
    private val TAG: String = PortalViewerAdapterNew::class.java.simpleName

    interface PortalContactAdapterCallBacks {
        fun onAddMemberClick()
        fun onDrag(position: Int)
        fun onMemberRemove(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.newsingle_viewers_event_group, parent, false)
        return MyViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val bean: ContactBean = contactBeanArrayList!![position]
        // Concatenating with an empty string makes a null display name appear as the text "null".
        holder.txtName.text = "" + bean.userDisplayName
        // contactType 1 gets the single-user placeholder, and any other value gets the group
        // placeholder.
        if (bean.contactType == 1) {
            AppUtils.loadUserImageCircleWithName(context, holder.imgProfile, bean.userImage, bean.userDisplayName, bean.userId, R.drawable.default_user, R.drawable.default_user)
        } else {
            AppUtils.loadUserImageCircleWithName(context, holder.imgProfile, bean.userImage, bean.userDisplayName, bean.userId, R.drawable.default_user_group, R.drawable.default_user_group)
        }

        holder.ivRemoveMember.setOnClickListener {
            // adapterPosition is read at click time, so it reflects moves since binding, and it
            // can be RecyclerView.NO_POSITION (-1) while the row is detached. With no callback
            // set, the tap does nothing.
            portalContactAdapterCallBacks?.onMemberRemove(holder.adapterPosition)
        }

    }


    /**
     * A null list counts as empty, so onBindViewHolder is not reached without a list.
     */
    override fun getItemCount(): Int = contactBeanArrayList?.size ?: 0

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        var imgProfile: ImageView = itemLayoutView.findViewById<View>(R.id.imgProfile) as ImageView
        var txtName: TextView = itemLayoutView.findViewById<View>(R.id.txtName) as TextView
        var ivRemoveMember: ImageView = itemLayoutView.findViewById<View>(R.id.ivRemoveMember) as ImageView

    }
}
