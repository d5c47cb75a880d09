/*
 * Lists contacts who can be invited into a call, shows a status for those already in it, and
 * reports taps through an optional Callback. The full list and the shown list start as the same
 * object. getFilter narrows the shown list by display name. updateContactList replaces only the
 * full list that later filtering reads from.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger

/**
 * existingList holds user ids as strings; each row's userId is turned into a string before it is
 * looked up there.
 */
class InviteMemberForJoinCallAdapter(private val context: Context, list: ArrayList<ContactBean>, private val existingList: List<String>) : RecyclerView.Adapter<InviteMemberForJoinCallAdapter.MyViewHolder>(), Filterable {
    private val TAG: String = InviteMemberForJoinCallAdapter::class.java.simpleName
    private var contactBeanArrayList: List<ContactBean> = list
    private var contactListFiltered: List<ContactBean> = list

    interface Callback {
        fun onSelect(contactBean: ContactBean?)
    }

    var callback: Callback? = null

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val txtName: TextView = itemLayoutView.findViewById(R.id.txtName)
        val imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
        val txtStatus: TextView = itemLayoutView.findViewById(R.id.txtStatus)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.single_invirte_for_join_call_member, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val contactBean = contactListFiltered[position]
        if (contactBean != null) {
            holder.txtName.text = "" + contactBean.userDisplayName

            AppUtils.loadUserImageCircleWithName(
                    context,
                    holder.imgProfile,
                    contactBean.userImage, contactBean.userDisplayName, contactBean.userId, R.drawable.default_user, R.drawable.default_user)

            // Members already in the call are shown but cannot be selected
            if (existingList.contains("" + contactBean.userId)) {
                // A disabled row view does not turn touches into clicks, so the listener set below
                // is not fired for members already in the call.
                holder.txtStatus.setText(R.string.alreadyInCall)
                holder.itemView.isEnabled = false
            } else {
                // Both branches reset text and enabled state because row views are recycled.
                holder.txtStatus.setText("")
                holder.itemView.isEnabled = true
            }

            holder.itemView.setOnClickListener {
                // With no callback set, taps do nothing.
                callback?.onSelect(contactBean)
            }
        }


    }

    override fun getItemCount(): Int {
        return contactListFiltered.size
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
                val charString = charSequence.toString().toLowerCase()
                Logger.d(TAG, "charString :: $charString")

                // An empty query publishes the full list object itself rather than a copy.
                val filtered = if (charString.isEmpty()) {
                    contactBeanArrayList
                } else {
                    val filteredList = ArrayList<ContactBean>()
                    for (contact in contactBeanArrayList) {
                        // Only the display name is searched, not ignoring case beyond lowercasing
                        // both sides.
                        if (contact.userDisplayName.toLowerCase().contains(charString)) {
                            filteredList.add(contact)
                        }
                    }

                    filteredList
                }

                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults) {
                contactListFiltered = filterResults.values as ArrayList<ContactBean>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * The shown rows keep coming from contactListFiltered until the next filter publishes a list
     * built from the new data.
     */
    fun updateContactList(contactListData: ArrayList<ContactBean>) {
        contactBeanArrayList = contactListData
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Each position gets its own view type, so RecyclerView only reuses a row view for the
        // same position.
        return position
    }

}
