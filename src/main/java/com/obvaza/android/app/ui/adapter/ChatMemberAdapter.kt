package com.obvaza.android.app.ui.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.widget.SwipeLayout

/**
 * Lists chat conversations as swipeable rows. It reports taps back through ChatMemberListCallback
 * using the adapter position, and the caller looks up the item at that position.
 */
class ChatMemberAdapter(
    private val context: Context,
    private var chatMemberBeanArrayList: ArrayList<ChatMemberBean>?,
    private val isGroupChat: Boolean
) : RecyclerView.Adapter<ChatMemberAdapter.MyViewHolder>() {

    private var chatMemberListCallback: ChatMemberListCallback? = null
    private val TAG by lazy { ChatMemberAdapter::class.java.simpleName }
    private var lastPosition = -1
    private var isArchiveStatus: Int = 0

    interface ChatMemberListCallback {
        fun onChatMemberClick(position: Int, unreadCounter: Int)
        fun onSingleVoiceCall(position: Int)
        fun onSingleVideoCall(position: Int)
        fun onDeleteOnToOneConversation(position: Int)
        fun onProfileClick(pos: Int)
        fun onEditGroup(adapterPosition: Int)
        fun onGroupVoiceCall(position: Int)
        fun onGroupVideoCall(position: Int)
        fun onMenuClick(adapterPosition: Int)
        fun onDeleteGroupConversation(position: Int)
        fun onPortalShare(adapterPosition: Int)
    }

    /**
     * A null callback makes every tap do nothing.
     */
    fun setClickCallback(clickCallback: ChatMemberListCallback?) {
        this.chatMemberListCallback = clickCallback
    }

    fun isSetArchive(archive: Int) {
        isArchiveStatus = archive
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false because RecyclerView adds the item view itself; parent is passed
        // only so the layout params resolve.
        val itemLayoutView = LayoutInflater.from(context).inflate(R.layout.single_chat_member, parent, false)
        return MyViewHolder(itemLayoutView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // getItemCount returns 0 for a null list, so this line is only reached with a non-null
        // list.
        val chatMemberBean = chatMemberBeanArrayList!![position]
        if (chatMemberBean != null) {
            with(holder) {
                // Holders are recycled, so close the swipe on every bind; otherwise a row reused
                // from a swiped item would appear already open.
                swipeLayout.reset()
                txtName.text = chatMemberBean.userDisplayName
                if (chatMemberBean.contactType == 1) {
                    // When the receiver has blocked this user, an empty image string is passed so
                    // their photo is not loaded and the name or default avatar is shown instead.
                    if (chatMemberBean.isBlockedbyReceiver) {
                        AppUtils.loadUserImageCircleWithName(context, imgProfile, "", chatMemberBean.userDisplayName, chatMemberBean.userId, R.drawable.default_user, R.drawable.default_user)
                    } else {
                        AppUtils.loadUserImageCircleWithName(context, imgProfile, chatMemberBean.userImage, chatMemberBean.userDisplayName, chatMemberBean.userId, R.drawable.default_user, R.drawable.default_user)
                    }
                    txtLastMessage.text = Html.fromHtml(chatMemberBean.lastMessage)
                    if (chatMemberBean.isFriend) {
                        // Set in both branches so a recycled row never keeps the icon from its
                        // previous item.
                        imgFriend.visibility = View.GONE
                    } else {
                        imgFriend.visibility = View.VISIBLE
                    }
                } else {
                    // Group rows key the avatar on groupId and use the group placeholder;
                    // one-to-one rows key on userId.
                    AppUtils.loadUserImageCircleWithName(context, imgProfile, chatMemberBean.userImage, chatMemberBean.userDisplayName, chatMemberBean.groupId, R.drawable.default_user_group, R.drawable.default_user_group)
                    if (AppUtils.isStrNotNull(chatMemberBean.lastMessage)) {
                        txtLastMessage.text = (Html.fromHtml(AppUtils.properString(chatMemberBean.lastMessage)))
                    }
                    imgFriend.visibility = View.GONE
                }
                if (chatMemberBean.isDrag) {
                    swipeLayout.reset()
                }
                swipeLayout.setOnSwipeListener(object : SwipeLayout.OnSwipeListener {
                    override fun onRightStickyEdge(swipeLayout: SwipeLayout, moveToRight: Boolean) {
                    }

                    override fun onBeginSwipe(swipeLayout: SwipeLayout, moveToRight: Boolean) {
                        // Marks this item as dragged so its next bind closes it. That bind happens
                        // when another row starts swiping and calls notifyItemChanged on this
                        // position.
                        chatMemberBean.isDrag = true
                        // Rebind the previously swiped row so it closes when another row starts swiping
                        if (lastPosition != -1 && lastPosition != adapterPosition) {
                            notifyItemChanged(lastPosition)
                        }
                        // lastPosition holds the one row last swiped; -1 means no row has been
                        // swiped yet.
                        lastPosition = adapterPosition
                    }

                    override fun onSwipeClampReached(swipeLayout: SwipeLayout, moveToRight: Boolean) {
                    }

                    override fun onLeftStickyEdge(swipeLayout: SwipeLayout, moveToRight: Boolean) {
                    }
                })

                // Only the value 1 turns off left swipe and hides its actions; any other value
                // turns them back on. Both branches must set the state because the holder may come
                // from a row with the other setting.
                if (isArchiveStatus == 1) {
                    holder.swipeLayout.setLeftSwipeEnabled(false)
                    left_swipe.visibility = View.GONE
                } else {
                    holder.swipeLayout.setLeftSwipeEnabled(true)
                    left_swipe.visibility = View.VISIBLE
                }

                layoutMessage.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        AppUtils.preventTwoClick(view)
                        if (chatMemberListCallback != null) {
                            // The position is read when the click happens, not when the row is
                            // bound, so it stays correct after items move. It can be
                            // RecyclerView.NO_POSITION (-1) while a layout is pending.
                            chatMemberListCallback!!.onChatMemberClick(holder.adapterPosition, chatMemberBean.unreadCounter)
                        }
                    }
                })
                // A zero or negative count hides the badge.
                if (chatMemberBean.unreadCounter > 0) {
                    txtMessageCounter.text = "" + chatMemberBean.unreadCounter.toString()
                    txtMessageCounter.visibility = View.VISIBLE
                } else {
                    txtMessageCounter.visibility = View.GONE
                }
                imgProfile.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        AppUtils.preventTwoClick(view)
                        if (chatMemberListCallback != null) {
                            chatMemberListCallback!!.onProfileClick(holder.adapterPosition)
                        }
                    }
                })

                imgDelete.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        AppUtils.preventTwoClick(view)

                        if (chatMemberListCallback != null) {
                            // isGroupChat is fixed for the whole adapter, so every row in one list
                            // routes to either the group callbacks or the one-to-one callbacks.
                            if (isGroupChat) {
                                chatMemberListCallback!!.onDeleteGroupConversation(holder.adapterPosition)
                            } else {
                                chatMemberListCallback!!.onDeleteOnToOneConversation(holder.adapterPosition)
                            }
                        }
                    }
                })
                imgCall.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        AppUtils.preventTwoClick(view)
                        // Call, video and share close the row before notifying the callback;
                        // delete and menu leave it as it is.
                        holder.swipeLayout.reset()
                        if (chatMemberListCallback != null) {
                            if (isGroupChat) {
                                chatMemberListCallback!!.onGroupVoiceCall(holder.adapterPosition)
                            } else {
                                chatMemberListCallback!!.onSingleVoiceCall(holder.adapterPosition)
                            }
                        }
                    }
                })
                imgVideoCall.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        AppUtils.preventTwoClick(view)
                        holder.swipeLayout.reset()
                        if (chatMemberListCallback != null) {
                            if (isGroupChat) {
                                chatMemberListCallback!!.onGroupVideoCall(holder.adapterPosition)
                            } else {
                                chatMemberListCallback!!.onSingleVideoCall(holder.adapterPosition)
                            }
                        }
                    }
                })
                imgPortalShare.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        AppUtils.preventTwoClick(view)
                        holder.swipeLayout.reset()
                        if (chatMemberListCallback != null) {
                            chatMemberListCallback!!.onPortalShare(holder.adapterPosition)
                        }
                    }
                })
                imgMenu.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        AppUtils.preventTwoClick(view)
                        if (chatMemberListCallback != null) {
                            chatMemberListCallback!!.onMenuClick(holder.adapterPosition)
                        }
                    }
                })
            }
        }
    }

    override fun getItemCount(): Int {
        // A null list is shown as an empty list.
        return if (this.chatMemberBeanArrayList != null) this.chatMemberBeanArrayList!!.size else 0
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    fun setChatMemberList(chatMemberBeanArrayList: ArrayList<ChatMemberBean>?) {
        this.chatMemberBeanArrayList = chatMemberBeanArrayList
        // Replaces the whole list and rebinds every row. Positions passed to the callbacks index
        // into the list set here.
        notifyDataSetChanged()
    }

    inner class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val txtName: TextView = itemLayoutView.findViewById(R.id.tv_name)
        val imgProfile: ImageView = itemLayoutView.findViewById(R.id.iv_profile)
        val txtLastMessage: TextView = itemLayoutView.findViewById(R.id.tv_last_message)
        val txtMessageCounter: TextView = itemLayoutView.findViewById(R.id.tv_message_counter)
        val layoutMessage: RelativeLayout = itemLayoutView.findViewById(R.id.rl_message)
        val imgDelete: ImageView = itemLayoutView.findViewById(R.id.iv_delete)
        val swipeLayout: SwipeLayout = itemLayoutView.findViewById(R.id.swipe_layout)
        val imgVideoCall: ImageView = itemLayoutView.findViewById(R.id.iv_video_call)
        val imgCall: ImageView = itemLayoutView.findViewById(R.id.iv_call)
        val imgPortalShare: ImageView = itemLayoutView.findViewById(R.id.iv_portal_share)
        val imgEditGroup: ImageView = itemLayoutView.findViewById(R.id.iv_edit_group)
        val imgFriend: ImageView = itemLayoutView.findViewById(R.id.iv_friend)
        val imgMenu: ImageView = itemLayoutView.findViewById(R.id.iv_menu)
        val left_swipe: LinearLayout = itemLayoutView.findViewById(R.id.ll_left_swipe)
    }
}
