package com.obvaza.android.app.ui.fragment

import android.content.Intent
import android.os.Bundle
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.activity.NewGroupCreateActivity
import com.obvaza.android.app.newdesign.ui.bottomsheet.BottomSheetChatDeleteArchiveFragment
import com.obvaza.android.app.ui.activity.ChatActivity
import com.obvaza.android.app.ui.activity.GroupDetailActivity
import com.obvaza.android.app.ui.adapter.ChatMemberAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import java.io.Serializable

internal class ChatGroupsFragmentChatMemberListCallback(private val fragment: ChatGroupsFragment) :
    ChatMemberAdapter.ChatMemberListCallback {

    override fun onChatMemberClick(position: Int, unreadCounter: Int) {
        try {
            val intent =
                Intent(fragment.context, ChatActivity::class.java)
            intent.putExtra("chatMemberBean", fragment.chatMemberBeanArrayList!![position] as Serializable)
            fragment.startActivityForResult(intent, Constant.REQUEST_CHAT_ACTIVITY)

            val totalChatCount =
                PreferenceManager.getIntPreference(
                    fragment.context!!,
                    "chatMsgsNum"
                ) - unreadCounter
            val totalGroupCount =
                PreferenceManager.getIntPreference(
                    fragment.context!!,
                    "GroupMsgCount"
                ) - unreadCounter
            PreferenceManager.setIntPreference(
                fragment.context!!,
                "GroupMsgCount",
                totalGroupCount
            )
            fragment.setGroupBadge()
            AppUtils.setChatMsgsCoun(fragment.requireContext(), totalChatCount)
            fragment.setTextCount()

        } catch (e: Exception) {
            Logger.d(
                fragment.TAG,
                "Just a stack trace, nothing to worry about" + e.message
            )
        }
    }

    override fun onMenuClick(adapterPosition: Int) {
        fragment.menuChatMemberBean = fragment.chatMemberBeanArrayList!!.getOrNull(adapterPosition)
        fragment.bottomSheetFragment = BottomSheetChatDeleteArchiveFragment(
            adapterPosition, fragment.requireContext()
        )
        fragment.bottomSheetFragment!!.show(
            fragment.activity!!.supportFragmentManager,
            fragment.bottomSheetFragment!!.tag
        )
        fragment.bottomSheetFragment!!.isArchiveStatus(0)
        fragment.bottomSheetFragment!!.setCallback(fragment.callBack)
    }

    override fun onProfileClick(pos: Int) {
        val groupId=fragment.chatMemberBeanArrayList!![pos].groupId
        val groupName=fragment.chatMemberBeanArrayList!![pos].userDisplayName
        val groupFile=fragment.chatMemberBeanArrayList!![pos].userImage
        val intentGroupEdit =
            Intent(fragment.activity, GroupDetailActivity::class.java)
        intentGroupEdit.putExtra("groupId", groupId)
        intentGroupEdit.putExtra("groupName", groupName)
        intentGroupEdit.putExtra("groupIcon", groupFile)
        intentGroupEdit.putExtra(Constant.FROMVIEW, Constant.CHAT)
        fragment.startActivityForResult(intentGroupEdit, Constant.REQUEST_VIEW_GROUP)
    }

    override fun onGroupVoiceCall(position: Int) {
        fragment.showBottomSheetDialogFragment(fragment.chatMemberBeanArrayList!!.get(position),1)
    }

    override fun onGroupVideoCall(position: Int) {
        fragment.showBottomSheetDialogFragment(fragment.chatMemberBeanArrayList!!.get(position),2)
    }

    override fun onPortalShare(adapterPosition: Int) {
        fragment.getDataFromPortalConfig(adapterPosition)
    }

    override fun onEditGroup(adapterPosition: Int) {
        if (!fragment.chatMemberBeanArrayList!![adapterPosition].isAdmin) {
            fragment.showToast(fragment.getString(R.string.editGroupWarn))
        } else {

            val myBundle = Bundle()
            myBundle.putInt("groupId", fragment.chatMemberBeanArrayList!![adapterPosition].groupId)
            myBundle.putString(
                "groupName",
                fragment.chatMemberBeanArrayList!![adapterPosition].userDisplayName
            )
            myBundle.putString(
                "groupIcon",
                fragment.chatMemberBeanArrayList!![adapterPosition].userImage
            )
            myBundle.putInt("groupMode", 1)
            val intent = Intent(
                fragment.context,
                NewGroupCreateActivity::class.java
            )
            intent.putExtra("bundleData", myBundle)
            fragment.startActivityForResult(
                intent,
                104
            )
        }
    }

    override fun onSingleVideoCall(position: Int) {}

    override fun onSingleVoiceCall(position: Int) {}

    override fun onDeleteGroupConversation(position: Int) {
    }

    override fun onDeleteOnToOneConversation(position: Int) {
    }
}
