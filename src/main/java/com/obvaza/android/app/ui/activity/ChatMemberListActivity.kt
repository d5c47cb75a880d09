/*
 * Shows a list of chat conversations and moves a row to the top when a local "pushNotification"
 * broadcast carries an updated message. onCreate builds the adapter over an initially empty list,
 * wires the RecyclerView and swipe-to-refresh, sets the click listeners and creates the broadcast
 * receiver without registering it. onResume registers that receiver and onPause unregisters it, so
 * updates arrive only while the screen is in the foreground. Tapping a row opens ChatActivity for
 * that member, while the header controls go back, open chat settings or pick a new contact. Each
 * traced step appends to a text log that onDestroy writes out.
 */
package com.obvaza.android.app.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.modal.ChatMessageBean
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.adapter.ChatMemberAdapter
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.DividerItemDecorator
import com.obvaza.android.app.utils.Logger
import java.io.Serializable

class ChatMemberListActivity : ParentActivity() {
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    private lateinit var imgBack: ImageView
    private lateinit var imgSetting: ImageView
    private lateinit var chatMemberAdapter: ChatMemberAdapter
    private lateinit var chatMemberBeanArrayList: ArrayList<ChatMemberBean>
    /**
     * Null until broadcastReceiver() runs in onCreate; onResume and onPause apply !! to it, so it
     * must be created before the first onResume.
     */
    private var mRegistrationBroadcastReceiver: BroadcastReceiver? = null
    private lateinit var llSelectContact: RelativeLayout
    /**
     * True only while the receiver is registered, that is, between onResume and onPause.
     */
    protected var isOnChatMemberView = false
    /**
     * Gains one line per traced step and is never cleared, so it grows for the whole lifetime of
     * the activity.
     */
    private val logBuilder = StringBuilder()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cahat_list)
        logBuilderData("on create")

        // initObject must run first: initUIView attaches chatMemberAdapter, and
        // registerForClickEvent uses imgBack, imgSetting and llSelectContact, all of which are
        // assigned there.
        initObject()
        initUIView()
        registerForClickEvent()
        broadcastReceiver()
    }

    override fun initObject() {
        super.initObject()
        logBuilderData("init object")
        imgBack = findViewById(R.id.imgBack)
        imgSetting = findViewById(R.id.imgSetting)
        chatMemberBeanArrayList = ArrayList()

        // The adapter is handed this list object; updateMessage reorders it in place and relies on
        // notifyDataSetChanged to redraw.
        chatMemberAdapter = ChatMemberAdapter(this, chatMemberBeanArrayList, true)
        chatMemberAdapter.setClickCallback(chatMemberListCallback)
        llSelectContact = findViewById(R.id.llSelectContact)
    }

    override fun initUIView() {
        logBuilderData("init UI View")
        val myChatList = findViewById<RecyclerView>(R.id.myChatList)
        val linearLayoutManager = LinearLayoutManager(this)
        // The !! throws if the divider drawable cannot be loaded.
        val dividerItemDecoration = DividerItemDecorator(
            ContextCompat.getDrawable(
                this,
                R.drawable.divider
            )!!
        )
        myChatList.layoutManager = linearLayoutManager
        myChatList.addItemDecoration(dividerItemDecoration)
        myChatList.adapter = chatMemberAdapter
        setSwipeToRefresh()
    }

    private fun setSwipeToRefresh() {
        logBuilderData("swipe to refresh")
        swipeToRefresh = findViewById<View>(R.id.swipeToRefresh) as SwipeRefreshLayout
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        // A pull only stops the spinner; nothing is reloaded.
        swipeToRefresh.setOnRefreshListener {
            swipeToRefresh.isRefreshing = false
        }
    }

    override fun registerForClickEvent() {
        imgBack.setOnClickListener(this)
        imgSetting.setOnClickListener(this)
        llSelectContact.setOnClickListener(this)
    }

    private fun broadcastReceiver() {
        logBuilderData("broadcast receiver")
        mRegistrationBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Only the action used in the onResume IntentFilter is handled; any other action
                // is ignored.
                if (intent.action == "pushNotification") {
                    handlePushNotification(intent)

                }
            }
        }
    }

    private fun handlePushNotification(intent: Intent?) {
        logBuilderData("handle push notification")
        if (intent != null) {
            // The safe cast yields null for a missing or mistyped "offlineChatBean" extra, and the
            // null check below skips it.
            val chatMessageBean = intent.getSerializableExtra("offlineChatBean") as? ChatMessageBean
            if (chatMessageBean != null) {
                updateMessage(chatMessageBean)
            }
        }
    }

    /**
     * update new message to adapter
     *
     * @param messageBean message bean
     */
    private fun updateMessage(messageBean: ChatMessageBean) {
        logBuilderData("update message")
        // contactType 1 matches a row by userId and 2 matches it by groupId; any other value
        // leaves the list unchanged.
        if (messageBean.contactType == 1) {
            for (i in chatMemberBeanArrayList.indices) {
                val chatMember = chatMemberBeanArrayList[i]
                // The comparison is case-insensitive against the id's string form; for example,
                // fromUserId "42" matches the member whose userId is 42.
                if (messageBean.fromUserId.equals(chatMember.userId.toString() + "", ignoreCase = true)) {
                    chatMember.lastMessage = messageBean.lastMessage
                    chatMember.unreadCounter = messageBean.unreadCounter
                    // Moving the match to index 0 shifts the rows before it down by one, so [A, B,
                    // C] with C matched becomes [C, A, B]; the break stops the loop, so at most
                    // one row moves per message.
                    chatMemberBeanArrayList.removeAt(i)
                    chatMemberBeanArrayList.add(0, chatMember)
                    chatMemberAdapter.notifyDataSetChanged()
                    break
                }
            }
        } else if (messageBean.contactType == 2) {
            for (i in chatMemberBeanArrayList.indices) {
                val chatMember = chatMemberBeanArrayList[i]
                if (messageBean.fromUserId.equals(chatMember.groupId.toString() + "", ignoreCase = true)) {
                    // Group rows also record the sender's displayName as lastChatMemberName, which
                    // one-to-one rows do not.
                    chatMember.lastChatMemberName = messageBean.displayName
                    chatMember.unreadCounter = messageBean.unreadCounter
                    chatMember.lastMessage = messageBean.lastMessage
                    chatMemberBeanArrayList.removeAt(i)
                    chatMemberBeanArrayList.add(0, chatMember)
                    chatMemberAdapter.notifyDataSetChanged()
                    break
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this)
            .unregisterReceiver(mRegistrationBroadcastReceiver!!)
        isOnChatMemberView = false
    }

    override fun onResume() {
        super.onResume()
        // Registering on every resume matches the unregister on every pause, so the receiver is
        // never registered twice.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            mRegistrationBroadcastReceiver!!,
            IntentFilter("pushNotification")
        )
        isOnChatMemberView = true
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.imgBack -> finish()
            R.id.imgSetting -> startActivity(
                Intent(
                    this, ChatSettingActivity::class.java
                )
            )
            R.id.llSelectContact -> startChatActivity()
        }
    }

    var chatMemberListCallback: ChatMemberAdapter.ChatMemberListCallback = object : ChatMemberAdapter.ChatMemberListCallback {
        override fun onPortalShare(adapterPosition: Int) {}

        override fun onEditGroup(adapterPosition: Int) {}

        override fun onProfileClick(pos: Int) {}

        override fun onMenuClick(adapterPosition: Int) {}

        override fun onChatMemberClick(position: Int, unreadCounter: Int) {
            // position indexes chatMemberBeanArrayList directly, so it must match the list's
            // current order; a position out of range throws IndexOutOfBoundsException.
            val chatMemberBean = chatMemberBeanArrayList[position]
            val `in` = Intent(this@ChatMemberListActivity, ChatActivity::class.java)
            // The cast picks the Serializable overload of putExtra; it throws ClassCastException
            // unless ChatMemberBean implements Serializable.
            `in`.putExtra("chatMemberBean", chatMemberBean as Serializable)
            startActivityForResult(`in`, Constant.REQUEST_CHAT_ACTIVITY)
            overridePendingTransitionEnter()
        }

        override fun onSingleVideoCall(position: Int) {}
        override fun onSingleVoiceCall(position: Int) {}
        override fun onGroupVideoCall(position: Int) {}
        override fun onGroupVoiceCall(position: Int) {}
        override fun onDeleteOnToOneConversation(position: Int) {}
        override fun onDeleteGroupConversation(position: Int) {}
    }

    /**
     * start chat activity
     */
    private fun startChatActivity() {
        logBuilderData("start chat activity")
        val `in` = Intent(this@ChatMemberListActivity, SelectChatContactActivity::class.java)
        startActivityForResult(`in`, Constant.REQUEST_ADD_CHAT_ACTIVITY)
        overridePendingTransitionEnter()
    }

    /**
     * Each call appends the text and then a newline, so onDestroy can print the steps one per
     * line.
     */
    fun logBuilderData(logData: String) {
        logBuilder.append(logData).append("\n")
    }

    override fun onDestroy() {
        super.onDestroy()

        // The same accumulated log goes both to Logger and, under the simple class name, to
        // ErrorHandler.errorLog.
        val logData = "LOG_SUMMERY " + " Data " + " " + logBuilder + " "
        Logger.d("CHAT MEMBER LIST SCREEN ", logData)
        val className = javaClass.simpleName
        ErrorHandler.errorLog(
            this,
            "onDestroy() GROUP AUDIO CALL SCREEN " + " LOG_SUMMERY ", className,
            "onDestroy Data " + " " + logBuilder + "  end"
        )
    }
}
