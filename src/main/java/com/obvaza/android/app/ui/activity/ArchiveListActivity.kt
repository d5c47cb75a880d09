/*
 * Shows the signed-in user's archived chats from local chat storage as a list and lets them open a
 * chat or a profile, move a chat out of the archive, or clear a conversation.
 * getSingleChatListFromDB loads rows through an XMPPLocalStorageChat callback and refills
 * chatMemberBeanArrayList in place. The adapter was built on that same list instance, so a notify
 * call is enough for it to show the new rows. The list is reloaded on first display, on swipe, on
 * return from the chat screen and on every incoming message. Because of these reloads,
 * bottom-sheet actions find their row again by chat identity before editing storage and the list.
 */
package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.newdesign.ui.bottomsheet.BottomSheetChatDeleteArchiveFragment
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.ui.adapter.ChatMemberAdapter
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.XMPPLocalStorageChat
import java.io.Serializable

class ArchiveListActivity : ParentActivity() {

    /**
     * Created once in initObject and then only cleared and refilled, never reassigned, because the
     * adapter holds this exact instance.
     */
    private var chatMemberBeanArrayList: ArrayList<ChatMemberBean>? = null
    /**
     * Used for archive and delete writes; loads build their own separate instance instead.
     */
    lateinit var xmppLocalStorageChat: XMPPLocalStorageChat
    private var txtMessage: TextView? = null
    private var imgBack: ImageView? = null
    private var chatMemberAdapter: ChatMemberAdapter? = null
    private var recyclerChatMember: RecyclerView? = null
    private var myUserId: Int = 0
    private var swipeToRefreshArc: SwipeRefreshLayout? = null
    private var shimmer_recycler_view: ShimmerRecyclerView? = null

    private var bottomSheetFragment: BottomSheetChatDeleteArchiveFragment? = null
    /**
     * The chat whose menu was opened last; it stays null until the first menu tap.
     */
    private var menuChatMemberBean: ChatMemberBean? = null

    /**
     * Turns a position reported by the sheet into the chat's current row, or -1 if that chat is
     * gone. Example: the menu is opened on row 3, a new message reloads the list and the chat
     * moves to row 0, so 0 is returned. With no remembered chat, the position passes through
     * unchanged.
     */
    private fun currentMenuPosition(position: Int): Int {
        val bean = menuChatMemberBean ?: return position
        return chatMemberBeanArrayList!!.indexOfFirst { it.isSameChat(bean) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_archivechat_message)
        // This must be read before initUIView, which passes myUserId to the first load.
        myUserId = PreferenceManager.getIntPreference(this@ArchiveListActivity, "userID")
        // initObject has to run first, because initUIView attaches chatMemberAdapter and starts
        // the load that fills its list.
        initObject()
        initUIView()
        registerForClickEvent()
    }

    override fun initUIView() {
        super.initUIView()
        txtMessage = findViewById<TextView>(R.id.txtMessage)
        imgBack = findViewById<ImageView>(R.id.imgBack)
        recyclerChatMember = findViewById<RecyclerView>(R.id.recyclerChatMember)
        val linearLayoutManager = LinearLayoutManager(this)
        recyclerChatMember?.setLayoutManager(linearLayoutManager)
        recyclerChatMember?.addItemDecoration( SimpleDividerItemDecoration(this))
        // This attaches the adapter created in initObject; with the calls reversed it would still
        // be null here.
        recyclerChatMember?.setAdapter(chatMemberAdapter)
        swipeToRefreshArc = findViewById<SwipeRefreshLayout>(R.id.swipeToRefreshArc)
        shimmer_recycler_view = findViewById<ShimmerRecyclerView>(R.id.shimmer_recycler_view)
        // Only this first load passes true, so only this load shows the shimmer placeholder.
        getSingleChatListFromDB(true,myUserId)
        setSwipeToRefresh()
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        imgBack?.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        if (view.getId() == R.id.imgBack) {
            finish()

        }
    }

    /**
     * The list, storage and adapter are built together so the adapter shares the list that the
     * loads refill. isSetArchive(1) is set before any rows exist.
     */
    override fun initObject() {
        chatMemberBeanArrayList = ArrayList<ChatMemberBean>()
        xmppLocalStorageChat = XMPPLocalStorageChat(this@ArchiveListActivity)
        chatMemberAdapter = ChatMemberAdapter(
            this@ArchiveListActivity,
            chatMemberBeanArrayList!!,
            false
        )
        chatMemberAdapter?.isSetArchive(1)
        chatMemberAdapter?.setClickCallback(chatMemberListCallback)
    }


    /**
     * Only the profile, menu and chat-row actions do anything in the archive list; the call,
     * share, edit and delete hooks are left empty.
     */
    var chatMemberListCallback: ChatMemberAdapter.ChatMemberListCallback = object :
        ChatMemberAdapter.ChatMemberListCallback {

        override fun onSingleVoiceCall(position: Int) {
        }

        override fun onGroupVoiceCall(position: Int) {

        }

        override fun onSingleVideoCall(position: Int) {

        }

        override fun onGroupVideoCall(position: Int) {

        }

        override fun onPortalShare(position: Int) {
        }

        override fun onDeleteOnToOneConversation(position: Int) {
        }

        override fun onProfileClick(position: Int) {
            // The numeric userId is turned into a string, so the profile screen gets "UserID" as a
            // String extra.
            val userId = """${chatMemberBeanArrayList!![position].userId}"""
            val intent = Intent(this@ArchiveListActivity, UserProfileActivity::class.java)
            intent.putExtra(
                "isFriendProfile",
                true
            )
            intent.putExtra("UserID", userId)
            startActivityForResult(intent, Constant.REQ_VIEW_PROFILE)

        }

        override fun onMenuClick(position: Int) {
            // A new sheet is built on each menu tap with the row position baked in. The position
            // it later reports back to callBack is the one from the moment of the tap, so the
            // tapped chat is kept and its current row is looked up again when the sheet reports.
            menuChatMemberBean = chatMemberBeanArrayList!!.getOrNull(position)
            bottomSheetFragment = BottomSheetChatDeleteArchiveFragment(position, this@ArchiveListActivity)
            if (bottomSheetFragment!=null){
            bottomSheetFragment?.show(
                supportFragmentManager, bottomSheetFragment?.getTag()
            )}
            // The archive flag and the callback are set on the sheet right after show is
            // requested.
            bottomSheetFragment?.isArchiveStatus(1)
            bottomSheetFragment?.setCallback(callBack)
        }

        override fun onEditGroup(adapterPosition: Int) {

        }

        // Opens the chat, then takes this chat's unread count off the stored totals. Example:
        // chatMsgsNum 10 and SingleMsgCount 4 with unreadCounter 3 become 7 and 1.
        override fun onChatMemberClick(position: Int,unreadCounter: Int) {
                try {
                    val chatMemberBean: ChatMemberBean = chatMemberBeanArrayList!!.get(position)
                    val intent = Intent(this@ArchiveListActivity, ChatActivity::class.java)
                    intent.putExtra("chatMemberBean", chatMemberBean as Serializable)
                    startActivityForResult(intent, Constant.REQUEST_CHAT_ACTIVITY)
                    var chatMsgsNum = 0
                    chatMsgsNum =
                        PreferenceManager.getIntPreference(
                            this@ArchiveListActivity,
                            "chatMsgsNum"
                        ) - unreadCounter
                    var SingleMsgCount =
                        PreferenceManager.getIntPreference(
                            this@ArchiveListActivity,
                            "SingleMsgCount"
                        ) - unreadCounter
                    PreferenceManager.setIntPreference(
                        this@ArchiveListActivity,
                        "SingleMsgCount", SingleMsgCount
                    )
                    // The total goes through AppUtils, while SingleMsgCount is written straight to
                    // preferences.
                    AppUtils.setChatMsgsCoun(this@ArchiveListActivity, chatMsgsNum)
                } catch (e: Exception) {
                    // Any failure, such as a stale position, is only logged. If it happens after
                    // startActivityForResult, the chat opens but the counters stay unchanged.
                    Logger.d("TAG", "Just a stack trace, nothing to worry about" + e.message)
                }
            }

        override fun onDeleteGroupConversation(position: Int) {
        }
    }



    private fun setSwipeToRefresh() {
        swipeToRefreshArc?.setColorSchemeResources(R.color.colorAccent);
        // A swipe reloads with isLoader false, so no shimmer appears; the spinner is stopped in
        // the load callbacks.
        swipeToRefreshArc?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getSingleChatListFromDB(false,myUserId)
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a return from ChatActivity reloads the list; results from the profile screen are
        // ignored.
        if (requestCode == Constant.REQUEST_CHAT_ACTIVITY) {
            getSingleChatListFromDB(false,myUserId)
        }
    }

    /**
     * Asks for confirmation, and only "Clear" changes anything. Both storage calls use the row's
     * conversionId as a string before the row is removed. The position is the one resolved when
     * the sheet reported, not one looked up again when the dialog closes.
     */
    private fun getConfirmationForGroupChatDelete(position: Int) {
        val message = resources.getString(R.string.messageConversationDelete)
        AlertHelper.showAlertDialogOKCancel(this,
            resources.getString(R.string.titleClearConversation),
            message,
            true,
            true,
            "Clear",
            "Cancel",
            object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                    xmppLocalStorageChat.updateConversationId(chatMemberBeanArrayList!!.get(position)?.conversionId.toString())
                    xmppLocalStorageChat.deleteMessagesFromConversationId(
                        chatMemberBeanArrayList!!.get(
                            position
                        )?.conversionId.toString()
                    )
                    // Removing the row after the storage calls keeps position pointing at the same
                    // chat for both calls.
                    chatMemberBeanArrayList!!.removeAt(position)
                    if (chatMemberAdapter != null) {
                        chatMemberAdapter?.notifyItemRemoved(position)
                    }
                    // When the last row is gone, the list is hidden and the group-chat empty text
                    // is shown.
                    if (chatMemberBeanArrayList != null && chatMemberBeanArrayList!!.size == 0) {
                        recyclerChatMember?.visibility = View.GONE
                        chatMemberBeanArrayList!!.clear()
                        if (chatMemberAdapter != null) {
                            chatMemberAdapter?.notifyDataSetChanged()
                        }
                        if (txtMessage != null) {
                            txtMessage?.visibility = View.VISIBLE
                        }
                        if (txtMessage != null) {
                            txtMessage?.setText(resources.getString(R.string.noGroupChatFounds))
                        }

                    }
                }

                override fun onNegative() {
                }
            })
    }


    /**
     * isLoader only decides whether onLoadingStart shows or hides the shimmer. Both result
     * callbacks hide it and stop the swipe spinner.
     */
    private fun getSingleChatListFromDB(isLoader:Boolean,myUserId:Int) {
        XMPPLocalStorageChat(this).getArchiveChatListFromDB(
            myUserId,object :
                XMPPLocalStorageChat.XMPPLocalDataBaseMemberCallBack() {
                override fun onLoadingStart() {
                    if (isLoader){
                        shimmer_recycler_view?.showShimmerAdapter()
                    }else{
                        shimmer_recycler_view?.hideShimmerAdapter()
                    }

                }

                override fun onNoRecordFound() {
                    shimmer_recycler_view?.hideShimmerAdapter()
                    // The !! relies on swipeToRefreshArc having been found in initUIView before
                    // the first load.
                    if (swipeToRefreshArc?.isRefreshing!!) {
                        swipeToRefreshArc?.isRefreshing =false
                    }
                    // An empty result clears the shared list and shows the empty text. The
                    // recycler's visibility is left as it is.
                    chatMemberBeanArrayList!!.clear()
                    chatMemberAdapter?.notifyDataSetChanged()
                    txtMessage?.visibility = View.VISIBLE
                    txtMessage?.setText(resources.getString(R.string.noChatFounds))
                }
                override fun onSuccessChatList(chatMemberBeans: ArrayList<ChatMemberBean?>?) {
                    shimmer_recycler_view?.hideShimmerAdapter()
                    if (swipeToRefreshArc?.isRefreshing!!) {
                        swipeToRefreshArc?.isRefreshing =false
                    }
                    if (chatMemberBeanArrayList != null) {
                        // The list is cleared and refilled rather than replaced, so the adapter
                        // keeps the same instance.
                        chatMemberBeanArrayList!!.clear()
                    }
                    if (chatMemberBeanArrayList != null) {
                        // Null entries are dropped; a null list itself would throw at the !!.
                        chatMemberBeanArrayList!!.addAll(chatMemberBeans!!.filterNotNull())
                    }
                    if (chatMemberAdapter != null) {
                        chatMemberAdapter?.notifyDataSetChanged()
                    }
                    // This undoes the GONE state that an earlier empty list may have set.
                    recyclerChatMember?.visibility = View.VISIBLE
                    txtMessage?.visibility = View.GONE
                }
            })
    }


    /**
     * Both sheet actions first resolve the tapped chat's current row and do nothing if it is gone
     * (-1).
     */
    var callBack: BottomSheetChatDeleteArchiveFragment.ClickCallback = object :
        BottomSheetChatDeleteArchiveFragment.ClickCallback {
        override fun getArchiveChat(position: Int) {
            val position = currentMenuPosition(position)
            if (position < 0) return
            var id: Int? = null
            // contactType 1 is keyed by userId and every other type by groupId. The same numeric
            // field is passed to setArchiveStatus for both.
            id = if (chatMemberBeanArrayList!![position].contactType == 1) {
                chatMemberBeanArrayList!![position].userId
            } else {
                chatMemberBeanArrayList!![position].groupId
            }
            // Status 0 is stored for this user and chat id, and the row then leaves the archived
            // list straight away without a reload.
            xmppLocalStorageChat.setArchiveStatus(myUserId, id, 0)
            chatMemberBeanArrayList?.removeAt(position)
            chatMemberAdapter?.notifyItemRemoved(position)
            // If that was the last archived chat, the empty state is shown.
            if (chatMemberBeanArrayList!!.size == 0) {
                recyclerChatMember?.visibility = View.GONE
                chatMemberBeanArrayList?.clear()
                chatMemberAdapter?.notifyDataSetChanged()
                txtMessage?.visibility = View.VISIBLE
                txtMessage?.text = resources.getString(R.string.noChatFounds)
            }
        }

        override fun getDeleteChat(position: Int) {
            val position = currentMenuPosition(position)
            if (position < 0) return

            // Nothing is deleted here; deletion waits for the dialog's positive button.
            getConfirmationForGroupChatDelete(position)
        }
    }

    /**
     * Every incoming message, group or single, starts a full reload without shimmer. The reload is
     * started on the UI thread because its callbacks update views.
     */
    override fun onMessageReceived(messageBean: MessageBean, isGroup: Boolean) {
        
        runOnUiThread(object : Runnable {
            override fun run() {
                getSingleChatListFromDB(false,myUserId)
            }
        })
    }
}
