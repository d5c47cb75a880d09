package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.ui.adapter.ChatMemberAdapter
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.LocalStorageChatMember
import java.io.Serializable

/**
 * Picks a friend (extra "isOneToOne" true, the default) or a group from the local database and
 * opens the chat with it; the result carries "contactType" so the caller refreshes that list.
 */
class SelectChatContactActivity : ParentActivity() {

    private val contactList = ArrayList<ChatMemberBean>()
    private var isOneToOne = true
    private lateinit var chatMemberAdapter: ChatMemberAdapter
    private var swipeToRefresh: SwipeRefreshLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cahat_list)
        isOneToOne = intent.getBooleanExtra("isOneToOne", true)
        findViewById<View>(R.id.imgBack)?.setOnClickListener { finish() }
        findViewById<View>(R.id.imgSetting)?.visibility = View.GONE
        findViewById<View>(R.id.llSelectContact)?.visibility = View.GONE
        chatMemberAdapter = ChatMemberAdapter(this, contactList, !isOneToOne)
        chatMemberAdapter.setClickCallback(chatMemberListCallback)
        val myChatList = findViewById<RecyclerView>(R.id.myChatList)
        myChatList.layoutManager = LinearLayoutManager(this)
        myChatList.adapter = chatMemberAdapter
        swipeToRefresh = findViewById(R.id.swipeToRefresh)
        swipeToRefresh?.setOnRefreshListener { loadContacts() }
        loadContacts()
    }

    private fun loadContacts() {
        LocalStorageChatMember(this).getFriendFromDB(isOneToOne, PreferenceManager.getIntPreference(this, "userID"), 1, "",
            object : LocalStorageChatMember.LocalDataBaseCallBack() {
                override fun onSuccessFriendList(pageNumber: Int, contactBeanArrayList: ArrayList<ChatMemberBean>) {
                    contactList.clear()
                    contactList.addAll(contactBeanArrayList)
                    chatMemberAdapter.notifyDataSetChanged()
                }

                override fun onLoadingStart(pageNumber: Int) {}

                override fun onNoRecordFound() {
                    contactList.clear()
                    chatMemberAdapter.notifyDataSetChanged()
                    swipeToRefresh?.isRefreshing = false
                }

                override fun onDataLoadingFinished() {
                    swipeToRefresh?.isRefreshing = false
                }
            })
    }

    private val chatMemberListCallback = object : ChatMemberAdapter.ChatMemberListCallback {
        override fun onChatMemberClick(position: Int, unreadCounter: Int) {
            val bean = contactList.getOrNull(position) ?: return
            if (bean.contactType == 1) bean.isFriend = true
            val intent = Intent(this@SelectChatContactActivity, ChatActivity::class.java)
            intent.putExtra("chatMemberBean", bean as Serializable)
            startActivity(intent)
            setResult(RESULT_OK, Intent().putExtra("contactType", bean.contactType))
            finish()
        }

        override fun onSingleVoiceCall(position: Int) {}
        override fun onSingleVideoCall(position: Int) {}
        override fun onDeleteOnToOneConversation(position: Int) {}
        override fun onProfileClick(pos: Int) {}
        override fun onEditGroup(adapterPosition: Int) {}
        override fun onGroupVoiceCall(position: Int) {}
        override fun onGroupVideoCall(position: Int) {}
        override fun onMenuClick(adapterPosition: Int) {}
        override fun onDeleteGroupConversation(position: Int) {}
        override fun onPortalShare(adapterPosition: Int) {}
    }
}
