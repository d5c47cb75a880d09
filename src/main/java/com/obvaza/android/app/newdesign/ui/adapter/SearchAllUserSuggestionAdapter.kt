/*
 * Shows FriendSuggestionBean entries as circular profile images and reports a click on one as a
 * request to view that user's profile. The list may start as null and can be replaced through
 * addUsersList. Replacing it redraws every row, and a null list shows no rows. Binding is handed
 * to the inner holder's setData, which reads the adapter's current list and callback directly.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.FriendSuggestionBean
import com.obvaza.android.app.ui.adapter.MyRecyclerAdapter
import com.obvaza.android.app.utils.AppUtils

@Suppress("BREAK_WITH_LABEL_WARNING")
class SearchAllUserSuggestionAdapter(private val context: Context, private var suggestionBeans: ArrayList<FriendSuggestionBean>?) :
    RecyclerView.Adapter<SearchAllUserSuggestionAdapter.MyViewHolder>() {
    /**
     * Optional. It is checked when a row is clicked, so a click before setCallback does nothing.
     */
    private var friendCallback: FriendCallback? = null
    private val TAG = MyRecyclerAdapter::class.java.simpleName

    fun setCallback(friendCallback: FriendCallback?) {
        this.friendCallback = friendCallback
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemLayoutView = LayoutInflater.from(context).inflate(R.layout.single_friend_suggestion, parent, false)
        return MyViewHolder(itemLayoutView)

    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Passes the holder's adapterPosition, not the position argument. setData indexes the list
        // and builds its click listener with that value.
        holder.setData(holder.adapterPosition)

    }


    override fun getItemCount(): Int {
        // A null list counts as 0 through the elvis operator. A list of 3 gives 3.
        return if (suggestionBeans ?.size ?: 0 > 0) suggestionBeans!!.size else 0
    }

    /**
     * Stores the given reference in place of the old list, and null is accepted.
     * notifyDataSetChanged then rebinds all rows.
     */
    fun addUsersList(userModelArrayList: ArrayList<FriendSuggestionBean>?) {
        suggestionBeans = userModelArrayList
        notifyDataSetChanged()
    }

    /**
     * The id is just the position, so an id belongs to a slot, not to a user.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Declared inner so setData can read suggestionBeans and friendCallback from the adapter.
     */
    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        private val userProfile: ImageView
        private val plusImage: ImageView
        private val mainView: RelativeLayout

        init {
            userProfile = itemLayoutView.findViewById(R.id.userProfile)
            plusImage = itemLayoutView.findViewById(R.id.plusImage)
            mainView = itemLayoutView.findViewById(R.id.mainView)
            // The plus icon from the shared layout is hidden for every row here.
            plusImage.visibility = View.GONE
        }

        fun setData(position: Int) {
            // getItemCount returns 0 while the list is null, so rows are bound only when the list
            // is set.
            val suggestionBean: FriendSuggestionBean = suggestionBeans!![position]
            // The same round placeholder drawable is passed for both drawable arguments.
            AppUtils.loadUserImageCircleWithName(
                context,
                userProfile,
                suggestionBean.profileImage,
                suggestionBean.userName,
                suggestionBean.userId,
                R.drawable.nw_ic_round_placeholder,
                R.drawable.nw_ic_round_placeholder
            )
            // The position reported to onViewProfile is the one captured when this row was bound.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    AppUtils.preventTwoClick(view!!)
                    if (friendCallback != null) {
                        friendCallback!!.onViewProfile(position)
                    }
                }
            })
        }

        }

    interface FriendCallback {
        fun onViewProfile(position: Int)
    }


    companion object {
        private const val INITIAL_VIEW = 0
        private const val EXPAND_VIEW = 1
    }
}
