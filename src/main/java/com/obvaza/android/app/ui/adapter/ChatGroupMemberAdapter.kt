/*
 * Shows a group's members as rows with a name and a circular profile image, and narrows them by a
 * name-prefix query. The full list stays in filterGroup, and myFilterList holds the rows on
 * screen. Each query builds its result from filterGroup, and publishResults swaps that result in
 * and redraws. A tap is reported through the optional callback with the row's adapter position,
 * which indexes the shown list rather than the full one.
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
import com.obvaza.android.app.modal.GroupBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger

import java.util.Locale

class ChatGroupMemberAdapter(private val context: Context, groupBeanArrayList: List<GroupBean>) :
    RecyclerView.Adapter<ChatGroupMemberAdapter.MyViewHolder>(), Filterable {
    /**
     * Set by the owner to receive taps. While it is null, taps do nothing beyond the double-click
     * guard.
     */
    var callback: Callback? = null
    private val TAG = ChatGroupMemberAdapter::class.java.simpleName
    /**
     * Starts as the full list and is replaced by each filter result. getItemCount treats null as
     * zero rows.
     */
    var myFilterList: List<GroupBean>? = groupBeanArrayList
    /**
     * Every query filters from this list, so an empty query brings back all members.
     */
    private val filterGroup: List<GroupBean>

    init {
        filterGroup = groupBeanArrayList
    }

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        private val profileImage: ImageView = itemLayoutView.findViewById(R.id.profileImage)
        private val txtName: TextView =itemLayoutView.findViewById(R.id.txtName)


        fun setData(groupBean: GroupBean) {

            txtName.text =  groupBean.userName




            AppUtils.loadUserImageCircleWithName(context,
                profileImage,
                groupBean.profilePic,
                groupBean.userName,
                groupBean.userID,
                R.drawable.default_user,
                R.drawable.default_user

            )
            // The position is read when the click happens, so after filtering it refers to the
            // filtered list. For example, if a query leaves two members, tapping the second
            // reports 1.
            itemView.setOnClickListener { view ->
               AppUtils.preventTwoClick(view)
               callback?.selectedMember(adapterPosition)
            }
        }
    }

    interface Callback {
        fun selectedMember(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.singal_group_member_find, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        try {
            // An exception while binding is logged, and the recycled row keeps whatever it showed
            // before.
            holder.setData(myFilterList!![position])
        } catch (e: Exception) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
        }
    }

    override fun getItemCount(): Int {
       return myFilterList?.size?:0
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * An empty query returns the full list object itself. Any other query gives a new list
             * in the original order.
             */
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
                val charString = charSequence.toString()
                val filtered = if (charString.isEmpty()) {
                    filterGroup
                } else {
                    // Keep members whose name starts with the query, ignoring case
                    val list = ArrayList<GroupBean>()
                    for (groupBean in filterGroup) {
                        // Both sides are lowercased and only the start of the name is compared.
                        // "Anna" matches the query "AN" because "anna" starts with "an", but
                        // "Diana" does not.
                        if (groupBean.userName!!.lowercase(Locale.getDefault())
                                .startsWith(charString.lowercase(Locale.getDefault()))
                        ) {
                            list.add(groupBean)
                        }
                    }
                    list
                }
                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                myFilterList = filterResults.values as ArrayList<GroupBean>
                // The whole list is redrawn because the new result can differ at any position.
                notifyDataSetChanged()
            }
        }
    }
}
