/*
 * Runs one chat screen, either with a single contact or with a group room. On view creation it
 * makes sure the conversation row exists in local storage. It then loads history into a
 * newest-first list shown with reversed layout. Local pages are read until one comes back short;
 * after that, scrolling asks the server archive through GetChatHistoryTask. A sent message is
 * shown at once, written to storage after its member row, then handed on an AsyncTask to the
 * MyXMPPService instance. Callback overrides for incoming messages, send status, receipts,
 * deletions and presence change the shared messagesBeanArrayList on the UI thread, while typing
 * states, status lookups and room join or leave run on plain threads.
 */
package com.obvaza.android.app.ui.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.doOnTextChanged
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obvaza.android.app.R
import com.obvaza.android.app.api.GetUserIdFromNameAPI
import com.obvaza.android.app.api.GiphyAPI
import com.obvaza.android.app.customclass.CircularProgressBar
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.modal.ChatMessageBean
import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.modal.GiphyResponseModel
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.newdesign.ui.activity.NewChatActivity
import com.obvaza.android.app.newdesign.ui.activity.SingleShopItemDetailActivity
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.newdesign.ui.adapter.NewChatAdapter
import com.obvaza.android.app.ui.activity.AlbumDetailsActivity
import com.obvaza.android.app.ui.activity.ChatActivity
import com.obvaza.android.app.ui.activity.ChatImageCaptionActivity
import com.obvaza.android.app.ui.activity.ChatMediaViewActivity
import com.obvaza.android.app.ui.activity.SingleGalleryDetailActivity
import com.obvaza.android.app.ui.adapter.GifAdapter
import com.obvaza.android.app.ui.dailog.AudioRecordingDialog
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.LocalDatabaseAPICallback
import com.obvaza.android.app.utils.database.XMPPLocalStorageChat
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.xmpp.MyXMPP
import com.obvaza.android.app.xmpp.MyXMPPService
import com.obvaza.android.app.xmpp.XMPPHelper
import okhttp3.ResponseBody
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smackx.chatstates.ChatState
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension
import org.jivesoftware.smackx.muc.MultiUserChat
import org.json.JSONObject
import org.jxmpp.jid.EntityBareJid
import org.jxmpp.jid.impl.JidCreate
import retrofit2.Call
import java.io.File
import java.io.Serializable

/**
 * One conversation (contactType 1: a user, 2: a group room): local and MAM history, sending
 * text, GIFs and media over MyXMPP, receipts and typing states.
 */
class ChatFragment : BaseFragment(), NewChatAdapter.ChatCallback {

    val TAG: String by lazy(ChatFragmentSimpleName)
    /**
     * The first local page reads 50 rows and later pages read 30; loadHistory picks the size by
     * whether any real message is already in the list.
     */
    val PAGE_SIZE_FIRST = 50
    val PAGE_SIZE_NEXT = 30
    val gson = Gson()
    /**
     * Appended to under a lock in addLogs, because background threads also write to it.
     */
    var logBuilder: StringBuilder? = StringBuilder()
    var chatMemberBean: ChatMemberBean? = null
    var myUserId = 0
    /**
     * Set only for contact conversations, and left null if building the JID throws;
     * setUserPresenceStatus sends nothing while it is null.
     */
    var otherUserEntityJID: EntityBareJid? = null
    /**
     * Set by joinConversation on a background thread, and only for a group the user has not left;
     * loadHistory will not query the archive for a group while this is null.
     */
    var multiUserChat: MultiUserChat? = null
    var recyclerGif_normal: RecyclerView? = null
    var progressBar: ProgressBar? = null
    var newChatAdapter: NewChatAdapter? = null
    /**
     * Newest message at index 0 and oldest at the end, with date title rows mixed in; the adapter
     * gets this same list in its constructor, so changes here need a notify call.
     */
    val messagesBeanArrayList = ArrayList<MessageBean>()
    /**
     * Dates that already have a title row; addToList adds today's date to it, and it is handed to
     * storage as preDates before each local page read.
     */
    val preDateList = ArrayList<String>()
    var offset = 0
    /**
     * Increased before each archive request, and set to 0 when the first local read finds no rows
     * at all.
     */
    var pageNo = 1
    /**
     * The scroll listener only asks for more history while this is true.
     */
    var isLoadMore = true

    private var recyclerChat: RecyclerView? = null
    private var edtMessage: EditText? = null
    private var layBottom: View? = null
    private var txtChatDisabled: TextView? = null
    private var gifAdapter: GifAdapter? = null
    /**
     * Starts true, so scrolling cannot start a load before the first local read has returned.
     */
    private var isLoading = true
    /**
     * True while local pages may remain; it turns false after a short page or an empty read, and
     * from then on loadHistory goes to the server archive.
     */
    private var isLocalHistory = true
    /**
     * True after a composing state was sent; it stops repeat composing sends, and onPause sends a
     * closing state only while it is true.
     */
    private var isTyping = false
    /**
     * Main-looper handler given to ChatTextWatcher; onDestroyView drops its pending callbacks.
     */
    private val chatHandler = Handler(Looper.getMainLooper())
    private lateinit var storage: XMPPLocalStorageChat

    companion object {
        /**
         * Static, so code outside this fragment can read which conversation is open; onResume and
         * onPause keep both fields up to date.
         */
        var chatReceiverId = ""
        var isOnChatView = false
        /**
         * The two request codes tell the media picker result apart from the caption screen result
         * in onActivityResult.
         */
        private const val REQUEST_PICK_MEDIA = 301
        private const val REQUEST_CAPTION = 302
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = requireContext()
        storage = XMPPLocalStorageChat(ctx)
        myUserId = PreferenceManager.getIntPreference(ctx, "userID")
        // Without a chatMemberBean argument the rest of setup is skipped, and later methods guard
        // against the null.
        chatMemberBean = arguments?.getSerializable("chatMemberBean") as ChatMemberBean?
        val bean = chatMemberBean ?: return
        recyclerChat = view.findViewById(R.id.recyclerChat)
        recyclerGif_normal = view.findViewById(R.id.recyclerGif_normal)
        progressBar = view.findViewById(R.id.progressBar)
        edtMessage = view.findViewById(R.id.edtMessage)
        layBottom = view.findViewById(R.id.layBottom)
        txtChatDisabled = view.findViewById(R.id.txtChatDisabled)
        // All four bottom buttons go to onClick(view), which branches on the view id.
        listOf(R.id.imgSend, R.id.imgAttach, R.id.imgGif, R.id.imgVoice).forEach {
            view.findViewById<ImageView>(it)?.setOnClickListener(this)
        }

        val layoutManager = LinearLayoutManager(ctx)
        // Reversed layout puts index 0 at the bottom, which matches the newest-first list, so
        // scrollToBottom uses position 0.
        layoutManager.reverseLayout = true
        recyclerChat?.layoutManager = layoutManager
        newChatAdapter = NewChatAdapter(ctx, messagesBeanArrayList)
        newChatAdapter?.setCallback(this)
        recyclerChat?.adapter = newChatAdapter
        recyclerChat?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The last visible position reaching the last index means the oldest loaded row is
                // on screen. For example, with 50 rows and position 49 visible, an older page is
                // requested; isLoading blocks repeat requests while scrolling continues.
                if (!isLoading && isLoadMore && layoutManager.findLastVisibleItemPosition() >= messagesBeanArrayList.size - 1) {
                    loadHistory()
                }
            }
        })
        gifAdapter = GifAdapter(ctx)
        recyclerGif_normal?.layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false)
        recyclerGif_normal?.adapter = gifAdapter

        edtMessage?.addTextChangedListener(ChatTextWatcher(this, chatHandler))
        edtMessage?.doOnTextChanged { text, _, _, _ ->
            if (!isTyping && !text.isNullOrEmpty()) {
                // Sends composing once per typing burst: the first non-empty text while isTyping
                // is false, as a room message for groups or a direct stanza for contacts.
                if (bean.contactType == ChatMemberBean.CONTACT_TYPE_GROUP) sendMUCTypingStatus(ChatState.composing) else setUserPresenceStatus(ChatState.composing)
            }
        }
        // An optional "wishes" argument fills the input in advance.
        arguments?.getString("wishes")?.let { edtMessage?.setText(it) }
        // Applies the stored left flag to the input area at once; multiUserChat is still null at
        // this point, so nothing is left on the server yet.
        setGroupLeft(bean.isLeft)

        if (bean.contactType == ChatMemberBean.CONTACT_TYPE_CONTACT) {
            otherUserEntityJID = try {
                JidCreate.entityBareFrom(XMPPHelper.getEjabberdUserName(bean.ejjaberUserName))
            } catch (e: Exception) {
                null
            }
        }
        // the member row (conversation) must exist before messages are stored under its rowid
        bean.unreadCounter = 0
        // The first history load waits for this insert, because the conversation id it reads is
        // looked up from the inserted member row.
        storage.addAsyncDataInPMChatMember(ctx, myUserId, arrayListOf(bean), bean.contactType, false,
            object : LocalDatabaseAPICallback() {
                override fun onDatabaseInsertFinished(lastInsertedId: Long) {
                    bean.conversionId = storage.getConversationId(myUserId, receiverId())
                    loadHistory()
                }
            })
        // Joining runs off the main thread because joinConversation may sleep while it waits for
        // the connection.
        Thread { joinConversation() }.start()
        // One receiver handles two actions: readAllNotification, and the GIF action whose intents
        // carry a giphyID to send.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(receiver,
            IntentFilter("com.gif.ghiphyactivity.chatfragment").apply { addAction("readAllNotification") })
    }

    /**
     * A contact is addressed by userId and a group by groupId; the !! throws if chatMemberBean is
     * null, so callers check it first.
     */
    private fun receiverId(): Int = if (chatMemberBean!!.contactType == ChatMemberBean.CONTACT_TYPE_CONTACT) chatMemberBean!!.userId else chatMemberBean!!.groupId

    private fun joinConversation() {
        val bean = chatMemberBean ?: return
        var tries = 0
        // Polls up to 20 times at 500 ms, about 10 seconds, then goes on either way; a join that
        // fails without a connection is caught and logged below.
        while (MyXMPP.connection?.isAuthenticated != true && tries++ < 20) Thread.sleep(500)
        try {
            if (bean.contactType == ChatMemberBean.CONTACT_TYPE_GROUP) {
                if (!bean.isLeft) {
                    // The room name is "pmgc" plus the group id, and the nickname comes from the
                    // xmppUserName preference.
                    multiUserChat = MyXMPP.joinGroupRoom("pmgc" + bean.groupId,
                        PreferenceManager.getStringPreference(requireContext(), "xmppUserName"))
                    // subscribed (MUC/Sub), room messages keep arriving after leaving this screen
                    XMPPHelper.subscribeMUCRoom(context, "pmgc" + bean.groupId)
                }
            } else {
                // Already on a background thread here, so getUserStatus runs its blocking lookup
                // directly.
                XMPPHelper.addRosterFriend(otherUserEntityJID.toString(), bean.userDisplayName)
                getUserStatus()
            }
        } catch (e: Exception) {
            addLogs("joinConversation - " + e.message)
        }
        // If local history was already used up and nothing is shown, the archive read that
        // returned early for lack of a connection or room is retried now.
        activity?.runOnUiThread { if (!isLocalHistory && messagesBeanArrayList.isEmpty()) loadHistory() }
    }

    // local pages first, then the server archive (MAM) for what is older
    private fun loadHistory() {
        val bean = chatMemberBean ?: return
        isLoading = true
        // The oldest real message sets the paging point; date titles are skipped because they
        // carry no message ids. A null value means nothing has loaded yet.
        val last = messagesBeanArrayList.lastOrNull { it.chatMessage?.mimeType != ChatMimeType.DATE_TITLE.toString() }
        if (!isLocalHistory) {
            // The archive needs an authenticated connection, and for a group a joined room too;
            // otherwise loading is released and joinConversation retries later.
            if (MyXMPP.connection?.isAuthenticated != true || (bean.contactType == ChatMemberBean.CONTACT_TYPE_GROUP && multiUserChat == null)) {
                isLoading = false
                return
            }
            pageNo++
            GetChatHistoryTask(this, last?.chatMessage?.messageId, last?.chatMessage?.stanzaId).execute()
            // The loading flag is released after a fixed second rather than when the task
            // finishes.
            recyclerChat?.postDelayed({ isLoading = false }, 1000)
            return
        }
        // For example, an empty list reads 50 rows; after that, each page reads 30 rows older than
        // the last messageId.
        val limit = if (last == null) PAGE_SIZE_FIRST else PAGE_SIZE_NEXT
        storage.preDates = preDateList
        storage.getAsyncAllXMPPChatMessage(myUserId, "" + bean.conversionId, last?.chatMessage?.messageId ?: "", limit,
            object : XMPPLocalStorageChat.XMPPLocalDataBaseMessageCallBack() {
                override fun onSuccess(messageBeanArrayList: ArrayList<MessageBean>) {
                    // Only real messages are counted, so the short-page test ignores date rows.
                    // For example, limit 30 with 12 messages and 2 titles gives 12, which is under
                    // 30, so local history is treated as used up.
                    val count = messageBeanArrayList.count { it.chatMessage?.mimeType != ChatMimeType.DATE_TITLE.toString() }
                    messageBeanArrayList.forEach {
                        val m = it.chatMessage!!
                        if (m.mimeType == ChatMimeType.DATE_TITLE.toString()) {
                            // Skips a date title already in the list, so a day split across two
                            // pages gets only one header.
                            if (messagesBeanArrayList.any { b -> b.chatMessage?.mimeType == m.mimeType && b.chatMessage?.time == m.time }) return@forEach
                        }
                        messagesBeanArrayList.add(it)
                    }
                    newChatAdapter?.notifyDataSetChanged()
                    // Only the first page jumps to the newest row; later pages keep the user's
                    // place.
                    if (last == null) scrollToBottom()
                    if (count < limit) isLocalHistory = false
                    isLoading = false
                }

                override fun onNoRecordFound() {
                    isLocalHistory = false
                    isLoading = false
                    // With no local rows at all, pageNo restarts at 0 and the call repeats; since
                    // isLocalHistory is now false, it goes straight to the archive.
                    if (last == null) {
                        pageNo = 0
                        loadHistory()
                    }
                }
            })
    }

    fun scrollToBottom() {
        recyclerChat?.scrollToPosition(0)
    }

    fun addLogs(strLog: String) {
        Logger.d(TAG, "addLogs : $strLog")
        synchronized(this) { logBuilder?.append(strLog)?.append("\n") }
    }

    fun addMessageToLocalStorage(messageBeans: ArrayList<MessageBean>) {
        val bean = chatMemberBean ?: return
        // A conversionId of 0 means it was not resolved yet, so it is looked up from storage
        // before storing.
        if (bean.conversionId == 0) bean.conversionId = storage.getConversationId(myUserId, receiverId())
        storage.addAsyXMPPMessage(bean.conversionId, messageBeans)
    }

    // newest first: index 0 is the bottom row
    private fun addToList(messageBean: MessageBean) {
        // Today's date gets a title row the first time it is seen. The title goes in at index 0
        // before the message, so it ends up at index 1, just above the message on screen.
        val date = AppUtils.getCurrentTimeForDate("MMMM dd, yyyy")
        if (!preDateList.contains(date)) {
            preDateList.add(date)
            val title = MessageBean()
            title.chatMessage = MessageBean.ChatMessage().apply {
                time = date
                mimeType = ChatMimeType.DATE_TITLE.toString()
            }
            messagesBeanArrayList.add(0, title)
        }
        messagesBeanArrayList.add(0, messageBean)
        newChatAdapter?.notifyDataSetChanged()
        scrollToBottom()
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.imgSend -> {
                // Blank or whitespace-only input is ignored, and the field is cleared before the
                // send starts.
                val text = edtMessage?.text?.toString()?.trim() ?: ""
                if (text.isNotEmpty()) {
                    edtMessage?.setText("")
                    sendChatMessage(ChatMimeType.TEXT.toString(), text, "")
                }
            }
            R.id.imgAttach -> {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "*/*"
                intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
                startActivityForResult(intent, REQUEST_PICK_MEDIA)
            }
            R.id.imgGif -> {
                if (recyclerGif_normal?.visibility == View.VISIBLE) {
                    recyclerGif_normal?.visibility = View.GONE
                } else {
                    recyclerGif_normal?.visibility = View.VISIBLE
                    // Opening the panel loads the trending list from offset 0.
                    getGiphyGIF("", true, 0)
                }
            }
            R.id.imgVoice -> {
                val dialog = AudioRecordingDialog(requireContext())
                dialog.setCallback(object : AudioRecordingDialog.AudioCallback {
                    override fun recordingStart() {}
                    override fun recordingStop(outputFile: String) {
                        dialog.dismiss()
                        // The recorded file path is sent as the attachment with empty text.
                        sendChatMessage(ChatMimeType.VOICE.toString(), "", outputFile)
                    }

                    override fun cancelRecording() {
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }
        }
    }

    /**
     * Shows the message, stores it unsent in pm_chat_messages (mam_id = messageId) and sends it:
     * MyXMPP marks the row sent; media is uploaded first (saveUserMedia).
     */
    private fun sendChatMessage(mimeType: String, text: String, attachment: String) {
        val bean = chatMemberBean ?: return
        val ctx = context ?: return
        val chatMessage = MessageBean.ChatMessage()
        chatMessage.mimeType = mimeType
        chatMessage.message = text
        chatMessage.attachmentUrl = attachment
        chatMessage.userIdSender = myUserId
        chatMessage.displayNameSender = PreferenceManager.getStringPreference(ctx, "displayName")
        chatMessage.xmppUserNameSender = PreferenceManager.getStringPreference(ctx, "xmppUserName")
        chatMessage.profilePicture = PreferenceManager.getStringPreference(ctx, "userProfileImage")
        chatMessage.userType = MessageBean.USER_TYPE_MY
        // The message id is later used to match send status changes and to delete the local row.
        chatMessage.messageId = "" + AppUtils.getMessageId()
        chatMessage.time = AppUtils.getCurrentTimeForDate("hh:mm a")
        if (bean.contactType == ChatMemberBean.CONTACT_TYPE_GROUP) {
            chatMessage.isGroupChat = true
            chatMessage.groupId = bean.groupId
            chatMessage.groupName = bean.userDisplayName
        }
        val messageBean = MessageBean()
        messageBean.chatMessage = chatMessage
        // Serialized after every field is set, because this JSON is the payload that is sent.
        messageBean.jsonMessage = gson.toJson(chatMessage)
        // The destination is the room name for a group and the ejabberd user name for a contact.
        messageBean.ejjaberUserName = if (bean.contactType == ChatMemberBean.CONTACT_TYPE_GROUP) "pmgc" + bean.groupId else bean.ejjaberUserName
        messageBean.receiverId = "" + receiverId()
        addToList(messageBean)

        // The member row gets the last-message summary and time, and an unread count of 0 because
        // the user is viewing it.
        bean.lastMessage = XMPPHelper.getLastMessage(mimeType, text, chatMessage.displayNameSender, chatMessage.isGroupChat)
        bean.time = AppUtils.getCurrentTimeForDate("yyyy-MM-dd HH:mm:ss")
        bean.unreadCounter = 0
        storage.addAsyncDataInPMChatMember(ctx, myUserId, arrayListOf(bean), bean.contactType, false,
            object : LocalDatabaseAPICallback() {
                override fun onDatabaseInsertFinished(lastInsertedId: Long) {
                    // The message row is stored only once the member row insert has finished.
                    addMessageToLocalStorage(arrayListOf(messageBean))
                    // AsyncTasks run one after another: the send follows the insert
                    SendTask(messageBean).execute()
                }
            })
    }

    /**
     * A nested class that is not inner, so it holds no reference to the fragment, only the
     * message.
     */
    private class SendTask(private val messageBean: MessageBean) : AsyncTask<Void, Void, String>() {
        override fun doInBackground(vararg params: Void?): String {
            // With no service instance, nothing is sent.
            val xmpp = MyXMPPService.myXMPP ?: return ""
            val chatMessage = messageBean.chatMessage!!
            // Text, gallery, album, shop and GIF messages go out directly as JSON; any other type,
            // such as image, video or voice, goes through saveUserMedia.
            val direct = listOf(ChatMimeType.TEXT, ChatMimeType.GALLERY, ChatMimeType.ALBUM, ChatMimeType.SHOP, ChatMimeType.GIPHY)
                .any { it.toString() == chatMessage.mimeType }
            if (!direct) {
                xmpp.saveUserMedia(messageBean)
            } else if (chatMessage.isGroupChat) {
                xmpp.sendGroupMessage(messageBean.ejjaberUserName, messageBean.jsonMessage, messageBean)
            } else {
                xmpp.sendOne2OneMessage(messageBean.ejjaberUserName, messageBean.jsonMessage, messageBean)
            }
            return ""
        }
    }

    fun setUserPresenceStatus(chatState: ChatState) {
        val jid = otherUserEntityJID ?: return
        // isTyping is updated right away on the calling thread, before the stanza goes out on its
        // own thread.
        isTyping = chatState == ChatState.composing
        Thread {
            try {
                // A chat-type message that carries only the chat-state extension.
                val message = Message(jid)
                message.type = Message.Type.chat
                message.addExtension(ChatStateExtension(chatState))
                MyXMPP.connection?.sendStanza(message)
            } catch (e: Exception) {
                addLogs("setUserPresenceStatus - " + e.message)
            }
        }.start()
    }

    fun sendMUCTypingStatus(chatState: ChatState) {
        val muc = multiUserChat ?: return
        isTyping = chatState == ChatState.composing
        Thread {
            try {
                // The room builds the message, so the state reaches all room occupants.
                val message = muc.createMessage()
                message.addExtension(ChatStateExtension(chatState))
                muc.sendMessage(message)
            } catch (e: Exception) {
                addLogs("sendMUCTypingStatus - " + e.message)
            }
        }.start()
    }

    fun getGiphyGIF(search: String, isTrending: Boolean, offset: Int) {
        val ctx = context ?: return
        val params = HashMap<String, String>()
        // The search query is added only for searches; both kinds ask for 25 items from the given
        // offset.
        if (!isTrending) params["q"] = search
        params["limit"] = "25"
        params["offset"] = "" + offset
        val handler = object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                try {
                    // Each item in the response's "data" array becomes a model with id, type and
                    // url; parse errors are logged and leave the current list in place.
                    val data = JSONObject(fullResponse).optJSONArray("data") ?: return
                    val list = ArrayList<GiphyResponseModel>()
                    for (i in 0 until data.length()) {
                        val item = data.getJSONObject(i)
                        list.add(GiphyResponseModel().apply {
                            id = item.optString("id")
                            type = item.optString("type")
                            url = item.optString("url")
                        })
                    }
                    gifAdapter?.setGiphyList(list)
                    gifAdapter?.notifyDataSetChanged()
                } catch (e: Exception) {
                    addLogs("getGiphyGIF - " + e.message)
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}
            override fun onResponseError(message: String) {}
            override fun isInternetConnected(isInternetConnected: Boolean) {}
        }
        // The trending flag picks the random endpoint instead of search.
        if (isTrending) GiphyAPI.searchGiphyGifRandom(ctx, params, handler) else GiphyAPI.searchGiphyGif(ctx, params, handler)
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "readAllNotification") {
                // Marks every message the user sent as read.
                messagesBeanArrayList.forEach { if (it.chatMessage?.userType == MessageBean.USER_TYPE_MY) it.isRead = true }
                newChatAdapter?.notifyDataSetChanged()
            } else {
                recyclerGif_normal?.visibility = View.GONE
                // Hides the GIF panel before sending; an intent without a giphyID is dropped.
                sendChatMessage(ChatMimeType.GIPHY.toString(), intent.getStringExtra("giphyID") ?: return, "")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or empty results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK || data == null) return
        val bean = chatMemberBean ?: return
        if (requestCode == REQUEST_PICK_MEDIA) {
            val uri: Uri = data.data ?: return
            val ctx = requireContext()
            Thread {
                // The content resolver's MIME type decides between video and image, and so the
                // extension. For example, a video becomes "chat_<millis>.mp4" in the cache
                // directory.
                val isVideo = ctx.contentResolver.getType(uri)?.startsWith("video") == true
                val file = File(ctx.cacheDir, "chat_" + System.currentTimeMillis() + if (isVideo) ".mp4" else ".jpg")
                // The copy runs on a background thread because reading the picked content can
                // block.
                ctx.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
                activity?.runOnUiThread {
                    // The fragment may be detached by the time the copy ends, so nothing is
                    // started then.
                    if (!isAdded) return@runOnUiThread
                    val chatMessageBean = ChatMessageBean()
                    chatMessageBean.filePath = file.absolutePath
                    chatMessageBean.sendType = if (isVideo) ChatMimeType.VIDEO.toString() else ChatMimeType.IMAGE.toString()
                    chatMessageBean.contactType = bean.contactType
                    chatMessageBean.userName = bean.userDisplayName
                    chatMessageBean.userProfile = bean.userImage
                    chatMessageBean.toUserId = "" + receiverId()
                    val intent = Intent(ctx, ChatImageCaptionActivity::class.java)
                    intent.putExtra("chatMessageBean", chatMessageBean as Serializable)
                    startActivityForResult(intent, REQUEST_CAPTION)
                }
            }.start()
        } else if (requestCode == REQUEST_CAPTION) {
            val chatMessageBean = data.getSerializableExtra("chatMessageBean") as ChatMessageBean? ?: return
            // The caption becomes the message text and the cached file path the attachment.
            sendChatMessage(chatMessageBean.sendType, chatMessageBean.caption, chatMessageBean.filePath)
        }
    }

    override fun onResume() {
        super.onResume()
        isOnChatView = true
        // Records which conversation is open, for readers of the static fields.
        chatMemberBean?.let { chatReceiverId = "" + receiverId() }
    }

    override fun onPause() {
        super.onPause()
        isOnChatView = false
        if (isTyping) {
            // A group gets paused and a contact gets active, so the other side stops showing
            // typing.
            if (chatMemberBean?.contactType == ChatMemberBean.CONTACT_TYPE_GROUP) sendMUCTypingStatus(ChatState.paused) else setUserPresenceStatus(ChatState.active)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pending handler work and the receiver are removed before the room is left.
        chatHandler.removeCallbacksAndMessages(null)
        context?.let { LocalBroadcastManager.getInstance(it).unregisterReceiver(receiver) }
        // The room is read into a local before the thread starts, so the thread leaves the room
        // that was current at this moment.
        val muc = multiUserChat
        Thread { XMPPHelper.leaveMUCGroup(muc) }.start()
    }

    fun onChatRestart() {
        // For a contact multiUserChat is null, so this always rejoins, adding the roster entry and
        // fetching status again.
        if (multiUserChat?.isJoined != true) Thread { joinConversation() }.start()
    }

    override fun onMessageReceived(messageBean: MessageBean, isGroup: Boolean) {
        val bean = chatMemberBean ?: return
        val m = messageBean.chatMessage ?: return
        // A group message must carry this group's id; a contact message must come from this
        // contact.
        val ours = if (isGroup) bean.contactType == ChatMemberBean.CONTACT_TYPE_GROUP && m.groupId == bean.groupId
        else bean.contactType == ChatMemberBean.CONTACT_TYPE_CONTACT && m.userIdSender == bean.userId
        if (ours) activity?.runOnUiThread { addToList(messageBean) }
    }

    override fun onMessageStatusChange(messageBean: MessageBean, isGroup: Boolean) {
        val id = messageBean.chatMessage?.messageId ?: return
        activity?.runOnUiThread {
            // Matched by messageId; the stanzaId is copied so later delivery receipts and
            // deletions, which match by stanzaId, can find the row.
            messagesBeanArrayList.firstOrNull { it.chatMessage?.messageId == id }?.let {
                it.isSent = messageBean.isSent
                it.chatMessage?.stanzaId = messageBean.chatMessage!!.stanzaId
                newChatAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onMessageDelivered(stanzaId: String, toUserJID: String, fromUserJID: String) {
        activity?.runOnUiThread {
            // Sets the delivered flag both on the row and on its chat message.
            messagesBeanArrayList.firstOrNull { it.chatMessage?.stanzaId == stanzaId }?.let {
                it.isDelivered = true
                it.chatMessage?.isDelivered = true
                newChatAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onDeleteRefresh(listStanzaIds: List<String>, fromUserId: String) {
        activity?.runOnUiThread {
            // Deleted messages stay in the list and are only switched to the DELETED type.
            messagesBeanArrayList.filter { listStanzaIds.contains(it.chatMessage?.stanzaId) }
                .forEach { it.chatMessage?.mimeType = ChatMimeType.DELETED.toString() }
            newChatAdapter?.notifyDataSetChanged()
        }
    }

    override fun updateUserStatus(status: String, xmppUserName: String) {
        val bean = chatMemberBean ?: return
        // Only status for this contact's user name, compared without case, is used.
        if (bean.contactType != ChatMemberBean.CONTACT_TYPE_CONTACT || !xmppUserName.equals(bean.ejjaberUserName, ignoreCase = true)) return
        // "Offline" starts a last-seen lookup on a thread; any other status is shown as it is.
        if (status == "Offline") Thread { getUserStatus() }.start() else showStatus(status)
    }

    // presence or "last seen"; blocking network call, run off the main thread
    fun getUserStatus() {
        val bean = chatMemberBean ?: return
        if (bean.contactType != ChatMemberBean.CONTACT_TYPE_CONTACT) return
        // Called on the main thread, it starts itself again on a worker thread, because the status
        // lookup blocks.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Thread { getUserStatus() }.start()
            return
        }
        // When the receiver has blocked the user, an empty status is shown instead of a lookup.
        showStatus(if (bean.isBlockedbyReceiver) "" else XMPPHelper.getUserStatus(otherUserEntityJID.toString()))
    }

    /**
     * Only a ChatActivity or NewChatActivity host shows the status; any other host ignores it.
     */
    private fun showStatus(status: String) {
        (activity as? ChatActivity)?.updateStatus(status)
        (activity as? NewChatActivity)?.updateStatus(status)
    }

    override fun onBlockByReceiverUpdate(toUserId: Int, isBlockedByReceiver: Boolean) {
        val bean = chatMemberBean ?: return
        // Updates the flag only for this contact; getUserStatus reads it.
        if (bean.contactType == ChatMemberBean.CONTACT_TYPE_CONTACT && bean.userId == toUserId) bean.isBlockedbyReceiver = isBlockedByReceiver
    }

    // a member who left the group can read but not write
    fun setGroupLeft(isLeft: Boolean) {
        chatMemberBean?.isLeft = isLeft
        layBottom?.visibility = if (isLeft) View.GONE else View.VISIBLE
        txtChatDisabled?.visibility = if (isLeft) View.VISIBLE else View.GONE
        val muc = multiUserChat
        // Leaving runs on a thread because it talks to the server.
        if (isLeft) Thread { XMPPHelper.leaveMUCGroup(muc) }.start()
    }

    fun checkAndDeleteMessages() {
        val bean = chatMemberBean ?: return
        // Copies the selection, because clearDeleteSelection below empties the adapter's list
        // before the response arrives.
        val selected = ArrayList(newChatAdapter?.deletedBeanArrayList ?: return)
        if (selected.isEmpty()) return
        val params = HashMap<String, String?>()
        params["AccessToken"] = AppUtils.getAccessToken(requireContext())
        // Stanza ids are joined with commas; for example, two messages with ids a and b send
        // "a,b".
        params["StanzaId"] = selected.joinToString(",") { it.chatMessage!!.stanzaId }
        params["ReceiverId"] = "" + receiverId()
        // The flag is "1" for a group and "0" for a contact.
        params["IsGroupChat"] = if (bean.contactType == ChatMemberBean.CONTACT_TYPE_GROUP) "1" else "0"
        val call = ApiClient.getClient().create(APIInterface::class.java).singleMessageDelete(params)
        // the messages show as deleted only once the server has deleted them for the other side too
        RetrofitHelper(requireContext()).callAPI(call, { if (isAdded) showToast(it) }) {
            // On success, local rows are removed by message id and the shown rows switch to
            // DELETED.
            storage.deleteMessageFromMamIds(selected.joinToString(",") { it.chatMessage!!.messageId })
            selected.forEach { it.chatMessage!!.mimeType = ChatMimeType.DELETED.toString() }
            newChatAdapter?.notifyDataSetChanged()
        }
        clearDeleteSelection()
    }

    fun clearDeleteSelection() {
        val adapter = newChatAdapter ?: return
        adapter.deletedBeanArrayList.forEach { it.isSelected = false }
        adapter.deletedBeanArrayList.clear()
        adapter.isDeleteOnGoing = false
        // Resets the host's delete counter to 0 along with the adapter's selection.
        ChatActivity.chatDeleteFlag.value = 0
        adapter.notifyDataSetChanged()
    }

    override fun onLongClick(position: Int) {
        val bean = messagesBeanArrayList.getOrNull(position) ?: return
        // Only the user's own messages that are not already deleted can start a delete selection.
        if (bean.chatMessage?.userType != MessageBean.USER_TYPE_MY || bean.chatMessage?.mimeType == ChatMimeType.DELETED.toString()) return
        newChatAdapter?.isDeleteOnGoing = true
        newChatAdapter?.initialSelectionForDelete(bean)
    }

    override fun isDeleteAvailable(deleteMessageArrayList: ArrayList<MessageBean>) {
        if (deleteMessageArrayList.isEmpty()) newChatAdapter?.isDeleteOnGoing = false
        // The host's delete counter follows the selection size, and an empty selection ends delete
        // mode.
        ChatActivity.chatDeleteFlag.value = deleteMessageArrayList.size
    }

    override fun onDeleteForMe(position: Int) {
        val bean = messagesBeanArrayList.getOrNull(position) ?: return
        // Removes the message only from local storage and the list; no server call is made.
        storage.deleteMessageFromMamIds(bean.chatMessage!!.messageId)
        messagesBeanArrayList.removeAt(position)
        newChatAdapter?.notifyDataSetChanged()
    }

    override fun onChatImageClick(pos: Int, view: View) {
        val m = messagesBeanArrayList.getOrNull(pos)?.chatMessage ?: return
        // GIF messages do not open the media viewer.
        if (m.mimeType == ChatMimeType.GIPHY.toString()) return
        val intent = Intent(requireContext(), ChatMediaViewActivity::class.java)
        intent.putExtra("filePath", m.attachmentUrl)
        intent.putExtra("Caption", m.message)
        startActivity(intent)
    }

    override fun onClick(position: Int, view: View) {
        val m = messagesBeanArrayList.getOrNull(position)?.chatMessage ?: return
        // Tapping a non-text message with an attachment opens the media viewer.
        if (m.mimeType != ChatMimeType.TEXT.toString() && AppUtils.isStrNotNull(m.attachmentUrl)) onChatImageClick(position, view)
    }

    override fun onGalleryClick(adapterPosition: Int) {
        val gallery = messagesBeanArrayList.getOrNull(adapterPosition)?.chatMessage?.gallery ?: return
        val intent = Intent(requireContext(), SingleGalleryDetailActivity::class.java)
        intent.putExtra("GalleryId", "" + gallery.galleryId)
        startActivity(intent)
    }

    override fun shop(adapterPosition: Int) {
        val shop = messagesBeanArrayList.getOrNull(adapterPosition)?.chatMessage?.shop ?: return
        val intent = Intent(requireContext(), SingleShopItemDetailActivity::class.java)
        intent.putExtra("shopItemID", "" + shop.itemId)
        intent.putExtra(Constant.FROMVIEW, "List")
        startActivity(intent)
    }

    override fun onAlbum(adapterPosition: Int) {
        val m = messagesBeanArrayList.getOrNull(adapterPosition)?.chatMessage ?: return
        val intent = Intent(requireContext(), AlbumDetailsActivity::class.java)
        intent.putExtra("AlbumId", "" + (m.album ?: return).albumId)
        intent.putExtra("AlbumMode", "1")
        // the album is the sharer's
        intent.putExtra("IsFriendAlbum", m.userIdSender != PreferenceManager.getIntPreference(requireContext(), "userID"))
        startActivity(intent)
    }

    override fun onUserNameClick(userName: String) {
        // The user name is looked up with an "@" prefix.
        GetUserIdFromNameAPI.callAPIUserId(requireContext(), hashMapOf("FriendUsername" to "@$userName"), object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                // A false status shows "user not found"; otherwise the profile opens with the
                // FriendId taken from the "Data" object.
                if (!status) return showToast(getString(R.string.user_not_found))
                val intent = Intent(requireContext(), UserProfileActivity::class.java)
                intent.putExtra("UserID", JSONObject(fullResponse).getJSONObject("Data").optString("FriendId"))
                intent.putExtra("isFriendProfile", true)
                startActivity(intent)
            }
        })
    }
    override fun onMediaDownload(adapterPosition: Int, circularProgress: CircularProgressBar?, downloadBtn: ImageView?) {
        // A download request opens the media viewer, as a tap does; it does nothing once the list
        // view is gone.
        onChatImageClick(adapterPosition, recyclerChat ?: return)
    }

    override fun clickOutside() {
        // A tap outside hides the GIF panel.
        recyclerGif_normal?.visibility = View.GONE
    }
}
