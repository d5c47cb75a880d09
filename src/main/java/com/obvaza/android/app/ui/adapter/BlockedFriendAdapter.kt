/*
 * Shows blocked users as swipeable rows and turns taps on a row into calls on ClickListener, and
 * the owning activity does the actual block or unblock work. Each bind fills in the name, avatar
 * and a Block/UnBlock label from a BlockedUserBean and closes the swipe layout. It then wires
 * listeners that report the bound position and the bean's blockuserId. Swipe state is shared
 * across rows through lastPosition, so starting a swipe on one row closes the row swiped before
 * it. Unblocking through the delete icon and blocking through the label both go through a yes/no
 * dialog first, but unblocking through the label does not.
 */
package com.obvaza.android.app.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.BlockedUserBean
import com.obvaza.android.app.ui.activity.BlockedFriendsActivity
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.widget.SwipeLayout
import com.obvaza.android.app.video_filter.utils.UIUtils

class BlockedFriendAdapter(activity: BlockedFriendsActivity, list: ArrayList<BlockedUserBean>?, val clickListener: BlockedFriendAdapter.ClickListener?) : RecyclerView.Adapter<BlockedFriendAdapter.MyViewHolder>() {

    private val TAG = BlockedFriendAdapter::class.java.simpleName
    val context: Context = activity
    /**
     * The list is held by reference as given and may be null; in that case getItemCount reports 0
     * and no row is ever bound.
     */
    private val blockedUserBeans: ArrayList<BlockedUserBean>? = list

    /**
     * Adapter position of the row whose swipe began most recently, or -1 before any swipe. For
     * example, with row 2 open, starting a swipe on row 5 calls notifyItemChanged(2), and
     * rebinding row 2 resets it closed before lastPosition becomes 5.
     */
    private var lastPosition = -1

    /**
     * Callbacks to the host screen; each one receives the row position captured when the row was
     * bound and the bean's blockuserId.
     */
    interface ClickListener {
        /**
         * actionUnblockUser is the literal "block" or "unblock", chosen from the bean's isBlocked
         * flag.
         */
        fun blockUnBlockUser(position: Int, blockId: Int, actionUnblockUser: String)

        fun OnUnblockUser(position: Int, blockId: Int)

        fun onProfile(position: Int, blockuserId: Int)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemLayoutView =
            LayoutInflater.from(context).inflate(R.layout.single_blocked_friend, parent, false)
        return MyViewHolder(itemLayoutView)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // The !! holds because getItemCount returns 0 for a null list, so RecyclerView never binds
        // a row in that case.
        val bean = blockedUserBeans!![position]
        holder.txtName.text = AppUtils.properString(bean.displayName)
        holder.txtBlockUnblock.text =
            if (bean.isBlocked) context.getString(R.string.UnBlock) else context.getString(R.string.Block)
        AppUtils.loadUserImageCircleWithName(
            context, holder.imgProfile, bean.apiProfileImage,
            bean.displayName, bean.blockuserId, R.drawable.default_user, R.drawable.default_user
        )

        // Rows are recycled, so every row is closed again when bound; otherwise a reused view
        // could appear already swiped open.
        holder.swipeLayout.reset()

        holder.swipeLayout.setOnSwipeListener(object : SwipeLayout.OnSwipeListener {
            override fun onBeginSwipe(swipeLayout: SwipeLayout?, moveToRight: Boolean) {
                // Records on the bean itself that this row has been dragged.
                bean.isDrag = true
                // Only one row stays open: starting a swipe on another row rebinds the previously
                // swiped row, which resets it.
                if (lastPosition != -1 && lastPosition != holder.adapterPosition) {
                    notifyItemChanged(lastPosition)
                }
                lastPosition = holder.adapterPosition
            }

            override fun onSwipeClampReached(swipeLayout: SwipeLayout, moveToRight: Boolean) {
                TODO("Not yet implemented")
            }

            override fun onLeftStickyEdge(swipeLayout: SwipeLayout, moveToRight: Boolean) {
                TODO("Not yet implemented")
            }

            override fun onRightStickyEdge(swipeLayout: SwipeLayout, moveToRight: Boolean) {
                TODO("Not yet implemented")
            }
        })

        // Rows for users who are already blocked cannot be swiped to the right, but other rows
        // can. The flag is set on every bind because views are recycled between the two kinds of
        // row.
        if (bean.isBlocked) {
            holder.swipeLayout.isRightSwipeEnabled = false
        } else {
            holder.swipeLayout.isRightSwipeEnabled = true
        }

        // The delete icon always asks for confirmation and reports OnUnblockUser only when the
        // user answers yes; answering no does nothing.
        holder.imgDelete.setOnClickListener {
            AppUtils.preventTwoClick(it)
            AlertHelper.showAlertDialogOKCancel(
                context,
                UIUtils.getString(R.string.unblockUser),
                (UIUtils.getString(R.string.unblockUserMsg)),
                negativeButtonClick = UIUtils.getString(android.R.string.no),
                positiveButtonText = UIUtils.getString(android.R.string.yes),
                displayPositiveButton = true,
                displayNegativeButton = true,
                alertButtonCallBacks = object : AlertHelper.AlertButtonCallBacks() {
                    override fun onPositive() {
                        clickListener!!.OnUnblockUser(position, bean.blockuserId)
                    }

                    override fun onNegative() {}
                }
            )
        }

        holder.txtBlockUnblock.setOnClickListener {
            AppUtils.preventTwoClick(it)
            // An already blocked user is unblocked at once, while blocking first asks a yes/no
            // question that names the user, built here from displayName and R.string.message.
            if (bean.isBlocked) {
                clickListener!!.blockUnBlockUser(position, bean.blockuserId, "unblock")
            } else {
                AlertHelper.showAlertDialogOKCancel(
                    context,
                    UIUtils.getString(R.string.blockUser),
                    ("Block " + bean.displayName + "? " + context.getString(R.string.message)),
                    negativeButtonClick = UIUtils.getString(android.R.string.no),
                    positiveButtonText = UIUtils.getString(android.R.string.yes),
                    displayPositiveButton = true,
                    displayNegativeButton = true,
                    alertButtonCallBacks = object : AlertHelper.AlertButtonCallBacks() {
                        override fun onPositive() {
                            clickListener!!.blockUnBlockUser(position, bean.blockuserId, "block")
                        }

                        override fun onNegative() {}
                    }
                )
            }
        }

        holder.imgProfile.setOnClickListener {
            AppUtils.preventTwoClick(it)
            // With no listener set, the tap is ignored.
            clickListener?.onProfile(position, bean.blockuserId)
        }

    }

    /**
     * Returns the list size, or 0 for a null or empty list.
     */
    override fun getItemCount(): Int {
        return if (blockedUserBeans != null && blockedUserBeans.size > 0)
            blockedUserBeans.size
        else
            0
    }

    /**
     * Looks up the row's views once when the holder is created, so binding only assigns values.
     */
    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val swipeLayout: SwipeLayout = itemLayoutView.findViewById(R.id.swipeLayout)
        val imgProfile: ImageView = itemLayoutView.findViewById(R.id.imgProfile)
        val txtName: TextView = itemLayoutView.findViewById(R.id.txtName)
        val txtBlockUnblock: TextView = itemLayoutView.findViewById(R.id.txtBlockUnblock)
        val imgDelete: ImageView = itemLayoutView.findViewById(R.id.imgDelete)
    }
}
