package com.obvaza.android.app.ui.fragment

import android.view.View
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.bottomsheet.BottomSheetChatDeleteArchiveFragment

internal class ChatGroupsFragmentCallBack(private val fragment: ChatGroupsFragment) :
    BottomSheetChatDeleteArchiveFragment.ClickCallback {

    override fun getArchiveChat(archiveId: Int) {
        val archiveId = fragment.currentMenuPosition(archiveId)
        if (archiveId < 0) return
        val newInt: Int = if (fragment.chatMemberBeanArrayList!![archiveId].contactType == 1) {
            fragment.chatMemberBeanArrayList!![archiveId].userId
        } else {
            fragment.chatMemberBeanArrayList!![archiveId].groupId
        }
        if (fragment.xmppLocalStorageChat != null) {
            fragment.xmppLocalStorageChat!!.setArchiveStatus(
                fragment.myUserId,
                newInt,
                1
            )
        }
        fragment.archiveCount()
        if (fragment.chatMemberBeanArrayList != null) {
            fragment.chatMemberBeanArrayList!!.removeAt(archiveId)
        }
        if (fragment.chatMemberAdapter != null) {
            fragment.chatMemberAdapter!!.notifyItemRemoved(archiveId)
        }
        if (fragment.chatMemberBeanArrayList!!.size == 0) {
            if (fragment.recyclerChatMember != null) {
                fragment.recyclerChatMember!!.visibility =
                    View.GONE
            }
            if (fragment.chatMemberBeanArrayList != null) {
                fragment.chatMemberBeanArrayList!!.clear()
            }
            if (fragment.chatMemberAdapter != null) {
                fragment.chatMemberAdapter!!.notifyItemRemoved(archiveId)
            }
            if (fragment.txtMessage != null) {
                fragment.txtMessage!!.visibility =
                    View.VISIBLE
            }
            if (fragment.txtMessage != null) {
                fragment.txtMessage!!.text =
                    fragment.resources.getString(R.string.noChatFounds)
            }
        }
    }

    override fun getDeleteChat(position: Int) {
        val position = fragment.currentMenuPosition(position)
        if (position < 0) return
        fragment.getConfirmationForGroupChatDelete(position)
    }

}
