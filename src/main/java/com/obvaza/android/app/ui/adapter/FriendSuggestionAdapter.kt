/*
 * Shows friend suggestions in two layouts, a compact one with only a round avatar and an expanded
 * one with name, profile picture and buttons to add, cancel or dismiss. Each item's vieType flag
 * picks its layout through getItemViewType, and onCreateViewHolder builds the matching holder.
 * Tapping a compact avatar changes that flag on all beans, redraws the list in expanded form and
 * tells the FriendCallback. The expanded holders send profile, dismiss and request taps to the
 * same callback with the item's list index, so setCallback must be called before the list can be
 * used.
 */
package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.FriendSuggestionBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger

class FriendSuggestionAdapter(
    private val context: Context,
    private val suggestionBeans: java.util.ArrayList<FriendSuggestionBean>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Used as a logging tag, and it takes its text from MyRecyclerAdapter rather than from this
     * class.
     */
    private val TAG = MyRecyclerAdapter::class.java.simpleName

    companion object {
        /**
         * Internal view type codes returned by getItemViewType and checked in onCreateViewHolder,
         * kept apart from the values stored on the beans.
         */
        private val INITIAL_VIEW = 0
        private val EXPAND_VIEW = 1
    }

    /**
     * Set only through setCallback; the expanded holders check it for null, but the compact avatar
     * tap does not.
     */
    private var friendCallback: FriendCallback? = null

    fun setCallback(callback: FriendCallback?) {
        this.friendCallback = callback
    }

    override fun getItemViewType(position: Int): Int {
        // Only VIEW_INITIAL gives the compact layout, and any other vieType value gives the
        // expanded one. The list must not be null here, which holds because getItemCount returns 0
        // for a null list.
        return if (suggestionBeans!![position].vieType == FriendSuggestionBean.VIEW_INITIAL) {
            INITIAL_VIEW
        } else {
            EXPAND_VIEW
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        val view: View
        if (viewType == EXPAND_VIEW) {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.new_item_layout_add_friend, parent, false)
            viewHolder = ExpandViewHolder(view)
        } else {
            // The compact row is inflated with the adapter's own context, while the expanded row
            // uses the parent's context.
            view = LayoutInflater.from(context)
                .inflate(R.layout.single_friend_suggestion, parent, false)
            viewHolder = MyViewHolder(view)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyViewHolder) {
            // Binds by the holder's adapter position instead of the position argument, and that
            // index is used to look up the bean.
            holder.setData(holder.adapterPosition)
        } else if (holder is ExpandViewHolder) {
            holder.setData(holder.adapterPosition)
        }
    }

    override fun getItemCount(): Int {
        // A null list and an empty list both give 0, so no holder is created or bound for either.
        return if (suggestionBeans != null && suggestionBeans.size > 0) {
            suggestionBeans.size
        } else {
            0
        }
    }

    override fun getItemId(position: Int): Long {
        // The id is just the row index, so ids move when items are added or removed.
        return position.toLong()
    }

    inner class MyViewHolder(itemLayoutView: View) :
        RecyclerView.ViewHolder(itemLayoutView) {
        private val mainView: RelativeLayout
        private val userProfile: ImageView

        init {
            userProfile = itemLayoutView.findViewById<View>(R.id.userProfile) as ImageView
            mainView = itemLayoutView.findViewById<View>(R.id.mainView) as RelativeLayout
        }

        fun setData(position: Int) {
            // The bean comes from the shared list, so the vieType changes made in the click below
            // affect the next getItemViewType calls.
            val bean = suggestionBeans!![position]

            Logger.d("ImageResource", "" + bean.profileImage)
            AppUtils.loadUserImageCircleWithName(
                context,
                userProfile,
                bean.profileImage,
                bean.userName,
                bean.userId,
                R.drawable.nw_ic_round_placeholder,
                R.drawable.nw_ic_round_placeholder
            )
            // Tapping a suggestion switches every item to the expanded layout
            userProfile.setOnClickListener {
                // Changing the flags does not redraw anything by itself; notifyDataSetChanged
                // makes RecyclerView ask getItemViewType again, and each row comes back as an
                // ExpandViewHolder.
                for (i in suggestionBeans.indices) {
                    suggestionBeans[i].vieType = FriendSuggestionBean.VIEW_EXPANDED
                    notifyDataSetChanged()
                }
                // Requires setCallback to have been called with a non-null callback, or this tap
                // throws.
                friendCallback!!.onExpanded(true)
            }
        }
    }

    inner class ExpandViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgProfile: ImageView = itemView.findViewById<View>(R.id.imgProfile) as ImageView
        var txtName: TextView = itemView.findViewById<View>(R.id.txtName) as TextView
        var btnRequest: TextView = itemView.findViewById<View>(R.id.btnRequest) as TextView
        var ivRemoveMember: ImageView = itemView.findViewById<View>(R.id.ivRemoveMember) as ImageView

        fun setData(position: Int) {
            val bean = suggestionBeans!![position]
            // All bindings are redone on every bind because holders are reused for other
            // positions.
            txtName.text = bean.userName

            AppUtils.loadUserImageCircleWithName(
                context,
                imgProfile,
                bean.profileImage,
                bean.userName,
                bean.userId,
                R.drawable.coverpic,
                R.drawable.coverpic
            )

            // A sent request shows the cancel label on the red background and an unsent one shows
            // add on the blue background, so a row shows the new state only after the caller
            // changes isRequestSent and rebinds it.
            if (bean.isRequestSent) {
                btnRequest.text = context.getResources().getString(R.string.cancel)
                btnRequest.setTextColor(context.getResources().getColor(R.color.white))
                btnRequest.setBackground(context.getResources().getDrawable(R.drawable.new_red_btn_bg))
            } else {
                btnRequest.text = context.getResources().getString(R.string.add)
                btnRequest.setTextColor(context.getResources().getColor(R.color.color_top_bar_background))
                btnRequest.setBackground(context.getResources().getDrawable(R.drawable.new_blue_btn_bg))
            }
            // The position is captured when the row is bound, so the callback gets the index from
            // that bind, even if later changes have shifted the list.
            imgProfile.setOnClickListener {
                AppUtils.preventTwoClick(it)
                if (friendCallback != null) {
                    friendCallback!!.onViewProfile(position)
                }
            }

            // Both the dismiss icon and the request button only report the index, and removing or
            // changing the bean is left to the callback.
            ivRemoveMember.setOnClickListener {
                AppUtils.preventTwoClick(it)
                if (friendCallback != null) {
                    friendCallback!!.onCancel(position)
                }
            }

            btnRequest.setOnClickListener {
                AppUtils.preventTwoClick(it)
                if (friendCallback != null) {
                    friendCallback!!.onSendRequest(position)
                }
            }
        }
    }

    /**
     * Implemented by the screen that owns the list; every method except onExpanded gets an index
     * into the suggestion list.
     */
    interface FriendCallback {
        fun onExpanded(isExpanded: Boolean)

        fun onCancel(position: Int)

        fun onSendRequest(position: Int)

        fun onViewProfile(position: Int)
    }
}
