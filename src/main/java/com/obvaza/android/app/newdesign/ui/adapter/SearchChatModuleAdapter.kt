/*
 * Binds each ChatMemberBean to a chat row showing the name, a circular photo, the last message
 * parsed as HTML and an unread badge. Taps on the message area and on the photo go to the
 * ChatMemberListCallback given through setClickCallback. Each callback receives the holder's
 * position at the moment of the tap.
 */
package com.obvaza.android.app.newdesign.ui.adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.utils.AppUtils

/**
 * Chat conversations found by the search screens; a tap opens the chat, the photo the profile.
 */
class SearchChatModuleAdapter(
    private val context: Context,
    private val chatMemberBeanArrayList: ArrayList<ChatMemberBean>?,
    private val isGroupChat: Boolean
) : RecyclerView.Adapter<SearchChatModuleAdapter.MyViewHolder>() {

    /**
     * The listeners read this field when a tap happens, so it may be set or replaced after rows
     * are bound. While it is null, taps do nothing.
     */
    private var chatMemberListCallback: ChatMemberListCallback? = null

    interface ChatMemberListCallback {
        fun onChatMemberClick(position: Int, unreadCounter: Int)
        fun onProfileClick(pos: Int)
    }

    fun setClickCallback(clickCallback: ChatMemberListCallback?) {
        chatMemberListCallback = clickCallback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(context).inflate(R.layout.single_chat_member, parent, false))
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A null list gives a count of zero, so no row is ever bound and this !! is not reached.
        val bean = chatMemberBeanArrayList!![position]
        holder.txtName.text = bean.userDisplayName
        // Group chats, and contacts whose contactType is not 1, use the group placeholder keyed by
        // groupId. Other contacts use the user placeholder keyed by userId, and an empty image
        // string replaces userImage when isBlockedbyReceiver is set.
        if (isGroupChat || bean.contactType != 1) {
            AppUtils.loadUserImageCircleWithName(context, holder.imgProfile, bean.userImage, bean.userDisplayName, bean.groupId, R.drawable.default_user_group, R.drawable.default_user_group)
        } else {
            AppUtils.loadUserImageCircleWithName(context, holder.imgProfile, if (bean.isBlockedbyReceiver) "" else bean.userImage, bean.userDisplayName, bean.userId, R.drawable.default_user, R.drawable.default_user)
        }
        holder.txtLastMessage.text = Html.fromHtml(AppUtils.properString(bean.lastMessage))
        // The badge is hidden for zero or negative counts, but its text is still set.
        holder.txtMessageCounter.visibility = if (bean.unreadCounter > 0) View.VISIBLE else View.GONE
        holder.txtMessageCounter.text = bean.unreadCounter.toString()
        holder.layoutMessage.setOnClickListener {
            AppUtils.preventTwoClick(it)
            // adapterPosition is read at tap time rather than the bound position, so rows shifted
            // by later inserts or removals report their current index.
            chatMemberListCallback?.onChatMemberClick(holder.adapterPosition, bean.unreadCounter)
        }
        holder.imgProfile.setOnClickListener {
            AppUtils.preventTwoClick(it)
            chatMemberListCallback?.onProfileClick(holder.adapterPosition)
        }
    }

    override fun getItemCount(): Int = chatMemberBeanArrayList?.size ?: 0

    class MyViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView) {
        val txtName: TextView = itemLayoutView.findViewById(R.id.tv_name)
        val imgProfile: ImageView = itemLayoutView.findViewById(R.id.iv_profile)
        val txtLastMessage: TextView = itemLayoutView.findViewById(R.id.tv_last_message)
        val txtMessageCounter: TextView = itemLayoutView.findViewById(R.id.tv_message_counter)
        val layoutMessage: RelativeLayout = itemLayoutView.findViewById(R.id.rl_message)
    }
}
