/*
 * Handles the archive and delete choices from the chat-row bottom sheet on behalf of
 * ChatMessagesFragment. Both methods first map the sheet's position through
 * fragment.currentMenuPosition and stop when the result is negative. Archive marks the
 * conversation archived in local storage, refreshes the archive count and removes the row. Delete
 * hands the position to the fragment's confirmation dialog.
 */
package com.obvaza.android.app.ui.fragment

import android.view.View
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.bottomsheet.BottomSheetChatDeleteArchiveFragment

class ChatMessagesCallBack(private val fragment: ChatMessagesFragment) :
    BottomSheetChatDeleteArchiveFragment.ClickCallback {
    override fun getArchiveChat(position: Int) {
        val position = fragment.currentMenuPosition(position)
        if (position < 0) return
        val userIdMsg: Int
        val contactTypeMsg =
            fragment.chatMemberBeanArrayList!!.get(position).contactType
        // A contactType of 1 uses the member's userId as the storage key; any other value uses
        // groupId.
        userIdMsg =
            if (contactTypeMsg == 1) fragment.chatMemberBeanArrayList!!.get(
                position
            ).userId else {
                fragment.chatMemberBeanArrayList!!.get(
                    position
                ).groupId
            }
        fragment.xmppLocalStorageChat.setArchiveStatus(
            fragment.myUserId,
            userIdMsg,
            1
        )
        fragment.archiveCount()
        fragment.chatMemberBeanArrayList?.removeAt(position)
        fragment.chatMemberAdapter?.notifyItemRemoved(position)
        // When the removed row was the last one, the list is hidden and the noChatFounds text is
        // shown instead.
        if (fragment.chatMemberBeanArrayList!!.size == 0) {
            fragment.recyclerChatMember?.visibility = View.GONE
            fragment.chatMemberBeanArrayList?.clear()
            fragment.chatMemberAdapter?.notifyItemRemoved(position)
            fragment.txtMessage?.visibility = View.VISIBLE
            fragment.txtMessage?.text = fragment.resources.getString(R.string.noChatFounds)
        }
    }

    override fun getDeleteChat(pos: Int) {
        val pos = fragment.currentMenuPosition(pos)
        if (pos < 0) return
        fragment.getConfirmationForDeleteSingleConversation(pos)
    }

}
