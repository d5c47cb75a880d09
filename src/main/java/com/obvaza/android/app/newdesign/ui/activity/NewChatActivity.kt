/*
 * Opens a one-to-one or group conversation. It builds a ChatMemberBean from the launch extras,
 * fills the header from it and passes it to a ChatFragment placed in the container. The shared
 * ChatActivity.chatDeleteFlag count drives multi-select deletion: it shows the delete icon, and
 * while it is above 0 Back clears the selection instead of leaving. The chat callback overrides
 * forward to the fragment.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.ui.activity.ChatActivity
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.fragment.ChatFragment
import com.obvaza.android.app.utils.AppConstants
import com.obvaza.android.app.utils.AppUtils

/**
 * New-design conversation screen: builds the ChatMemberBean from the AppConstants extras
 * (TYPE_CHAT ONE_ON_ONE / ONE_ON_ONE_PORTAL with UserName, USER_ID; GROUP with Group.*) and hosts
 * ChatFragment in activity_chat.
 */
class NewChatActivity : ParentActivity() {

    private var chatFragment: ChatFragment? = null
    private var txtStatus: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        val bean = getChatMember()
        findViewById<TextView>(R.id.txtUserName)?.text = bean.userDisplayName
        findViewById<ImageView>(R.id.imgProfile)?.let {
            // contactType 1 is set for one-to-one chats and 2 for groups in getChatMember. The id
            // and placeholder images are chosen to match.
            AppUtils.loadUserImageCircleWithName(this, it, bean.userImage, bean.userDisplayName,
                if (bean.contactType == 1) bean.userId else bean.groupId,
                if (bean.contactType == 1) R.drawable.default_user else R.drawable.default_user_group,
                if (bean.contactType == 1) R.drawable.default_user else R.drawable.default_user_group)
        }
        txtStatus = findViewById(R.id.txtStatus)
        // The status stays hidden until updateStatus gets a string that AppUtils.isStrNotNull
        // accepts.
        txtStatus?.visibility = View.GONE
        // The call and delete controls start hidden, and the observer below brings the delete icon
        // back.
        listOf(R.id.imgVideoCall, R.id.imgCall, R.id.imgGroupCall, R.id.imgSelectAll, R.id.imgDeleteMsg, R.id.txtDeleteSelected)
            .forEach { findViewById<View>(it)?.visibility = View.GONE }
        findViewById<View>(R.id.imgBack)?.setOnClickListener { onBackPressed() }
        val imgDeleteMsg = findViewById<View>(R.id.imgDeleteMsg)
        imgDeleteMsg?.setOnClickListener { chatFragment?.checkAndDeleteMessages() }
        // The observer is bound to this activity's lifecycle. A count above 0 shows the delete
        // icon.
        ChatActivity.chatDeleteFlag.observe(this, Observer<Int> { imgDeleteMsg?.visibility = if (it > 0) View.VISIBLE else View.GONE })

        val args = Bundle()
        args.putSerializable("chatMemberBean", bean)
        chatFragment = ChatFragment()
        chatFragment?.arguments = args
        // The bean reaches the fragment through its arguments under the key "chatMemberBean".
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, chatFragment!!).commit()
    }

    private fun getChatMember(): ChatMemberBean {
        if (intent.getStringExtra(AppConstants.TYPE_CHAT) == AppConstants.GROUP) {
            val bean = ChatMemberBean()
            bean.contactType = 2
            bean.groupId = intent.getIntExtra(AppConstants.Group.GROUP_ID, 0)
            bean.userDisplayName = intent.getStringExtra(AppConstants.Group.GROUP_NAME) ?: ""
            bean.userImage = intent.getStringExtra(AppConstants.Group.GROUP_ICON)
            return bean
        }
        // Non-group extras carry a serialized bean under the UserName key. A missing bean gives an
        // empty one, and USER_ID fills userId only while it is still 0.
        val bean = intent.getSerializableExtra(AppConstants.UserName) as ChatMemberBean? ?: ChatMemberBean()
        bean.contactType = 1
        if (bean.userId == 0) bean.userId = intent.getIntExtra(AppConstants.USER_ID, 0)
        return bean
    }

    fun updateStatus(strStatus: String?) {
        // runOnUiThread lets this be called from any thread.
        runOnUiThread {
            txtStatus?.text = strStatus
            txtStatus?.visibility = if (AppUtils.isStrNotNull(strStatus)) View.VISIBLE else View.GONE
        }
    }

    override fun onBackPressed() {
        // While any message is selected, Back only clears the selection.
        if ((ChatActivity.chatDeleteFlag.value ?: 0) > 0) {
            chatFragment?.clearDeleteSelection()
            return
        }
        ChatFragment.chatReceiverId = ""
        finish()
    }

    /**
     * These overrides pass each event to the fragment. Before the fragment exists they are
     * dropped.
     */
    override fun onMessageReceived(messageBean: MessageBean, isGroup: Boolean) {
        chatFragment?.onMessageReceived(messageBean, isGroup)
    }

    override fun onMessageStatusChange(messageBean: MessageBean, isGroup: Boolean) {
        chatFragment?.onMessageStatusChange(messageBean, isGroup)
    }

    override fun onDeleteRefresh(listStanzaIds: List<String>, fromUserId: String) {
        chatFragment?.onDeleteRefresh(listStanzaIds, fromUserId)
    }

    override fun updateUserStatus(status: String, xmppUserName: String) {
        chatFragment?.updateUserStatus(status, xmppUserName)
    }

    override fun onMessageDelivered(stanzaId: String, toUserJID: String, fromUserJID: String) {
        chatFragment?.onMessageDelivered(stanzaId, toUserJID, fromUserJID)
    }

    override fun onBlockByReceiverUpdate(toUserId: Int, isBlockedByReceiver: Boolean) {
        chatFragment?.onBlockByReceiverUpdate(toUserId, isBlockedByReceiver)
    }
}
