/*
 * Reacts to taps on rows and row buttons in the chat member list, reading the tapped entry from
 * fragment.chatMemberBeanArrayList by its adapter position. Opening a chat also lowers the stored
 * unread counters and refreshes the badges. Calls and portal sharing first check the friend and
 * block flags. The menu button opens the delete/archive bottom sheet, whose choices return through
 * fragment.callBack. Several callbacks have empty bodies and do nothing.
 */
package com.obvaza.android.app.ui.fragment

import android.content.Intent
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.newdesign.ui.bottomsheet.BottomSheetChatDeleteArchiveFragment
import com.obvaza.android.app.ui.activity.ChatActivity
import com.obvaza.android.app.ui.adapter.ChatMemberAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import java.io.Serializable

class ChatMessagesChatMemberListCallback(private val fragment: ChatMessagesFragment) :
    ChatMemberAdapter.ChatMemberListCallback {
    override fun onChatMemberClick(position: Int, unreadCounter: Int) {
        // Any exception here, such as a missing counter preference under !! or a bad position, is
        // logged and swallowed. The chat activity may already have been started by then, before
        // the counters were touched.
        try {
            val chatMemberBean = fragment.chatMemberBeanArrayList!![position]
            val intent = Intent(fragment.context, ChatActivity::class.java)
            intent.putExtra("chatMemberBean", chatMemberBean as Serializable)
            // The chat opens for a result under REQUEST_CHAT_ACTIVITY, so the fragment receives
            // whatever ChatActivity returns.
            fragment.startActivityForResult(intent, Constant.REQUEST_CHAT_ACTIVITY)
            // The tapped row's unread messages are subtracted from the total. For example, a
            // stored chatMsgsNum of 10 with 3 unread gives 7, which is saved through
            // AppUtils.setChatMsgsCoun below.
            val i: Int =
                PreferenceManager.getIntPreference(fragment.context!!, "chatMsgsNum")!! - unreadCounter
            val j =
                PreferenceManager.getIntPreference(
                    fragment.context!!,
                    "SingleMsgCount"
                )!! - unreadCounter
            // SingleMsgCount is lowered by the same unread count and written back before the
            // fragment redraws its single-chat badge.
            PreferenceManager.setIntPreference(
                fragment.context!!,
                "SingleMsgCount",
                j
            )
            fragment.setSingleBadge()
            AppUtils.setChatMsgsCoun(fragment.requireContext(), i)
            fragment.setTextCount()
        } catch (e: Exception) {
            fragment.addLogs("on chat member click exception " + e.message)
            Logger.d(fragment.TAG, "Just a stack trace, nothing to worry about" + e.message)
        }

    }

    override fun onEditGroup(adapterPosition: Int) {

    }

    override fun onProfileClick(pos: Int) {
        // The numeric userId is turned into a string for the UserID extra. isFriendProfile marks
        // the profile as a friend's, and the result returns under REQ_VIEW_PROFILE.
        val userId: String = fragment.chatMemberBeanArrayList!![pos].userId.toString() + ""
        val intent = Intent(fragment.context, UserProfileActivity::class.java)
        intent.putExtra("isFriendProfile", true)
        intent.putExtra("UserID", userId)
        fragment.startActivityForResult(intent, Constant.REQ_VIEW_PROFILE)
    }

    override fun onDeleteOnToOneConversation(adapterPosition: Int) {

    }

    override fun onDeleteGroupConversation(position: Int) {

    }

    /**
     * Voice calls go ahead only for friends and run through the fragment's permission check with
     * VOICE_CALL; anyone else gets a toast.
     */
    override fun onSingleVoiceCall(position: Int) {
        if (!fragment.chatMemberBeanArrayList!![position].isFriend) {
            fragment.showToast(fragment.getString(R.string.youAreNotFriend))
        } else {
            fragment.checkCallPermission(
                position,
                fragment.VOICE_CALL
            )
            AppUtils.doVibrate(fragment.context!!)
        }
    }

    override fun onSingleVideoCall(position: Int) {
        if (!fragment.chatMemberBeanArrayList!![position].isFriend) {
            fragment.showToast(fragment.getString(R.string.youAreNotFriend))
        } else {
            fragment.checkCallPermission(
                position,
                fragment.VIDEO_CALL
            )
            AppUtils.doVibrate(fragment.context!!)
        }
    }

    override fun onPortalShare(position: Int) {
        if (!fragment.chatMemberBeanArrayList!![position].isFriend) {
            fragment.showToast(fragment.getString(R.string.youAreNotFriendPortal))
        } else {
            // Portal sharing needs the member to be a friend and not blocked. A blocked member
            // instead triggers an alert whose text joins pleaseUnlock, the display name and a
            // fixed suffix.
            if (!fragment.chatMemberBeanArrayList!![position].isBlocked) {
                AppUtils.doVibrate(fragment.context!!)
                fragment.getDataFromPortalConfig(position)
            } else {
                fragment.displayAlertForBlockUser(
                    fragment.context,
                    fragment.pleaseUnlock + " " + fragment.chatMemberBeanArrayList!![position].userDisplayName + " first to start portal",
                    fragment.chatMemberBeanArrayList!![position].userId.toString() + "",
                    fragment.chatMemberBeanArrayList!![position].userDisplayName
                )
            }
        }
    }

    override fun onGroupVoiceCall(position: Int) {

    }

    override fun onGroupVideoCall(position: Int) {
    }

    override fun onMenuClick(position: Int) {
        // getOrNull leaves menuChatMemberBean null for an out-of-range position rather than
        // throwing.
        fragment.menuChatMemberBean = fragment.chatMemberBeanArrayList!!.getOrNull(position)
        fragment.bottomSheetFragment = BottomSheetChatDeleteArchiveFragment(position,fragment.requireContext())
        fragment.bottomSheetFragment!!.show(
            fragment.activity!!.supportFragmentManager,
            fragment.bottomSheetFragment!!.tag
        )
        // The sheet is told the row is not archived (status 0), and its archive/delete clicks are
        // routed to fragment.callBack.
        fragment.bottomSheetFragment!!.isArchiveStatus(0)
        fragment.bottomSheetFragment!!.setCallback(fragment.callBack)
    }
}
