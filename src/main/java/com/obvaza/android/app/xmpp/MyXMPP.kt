package com.obvaza.android.app.xmpp

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.gson.Gson
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.ui.fragment.ChatFragment
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.database.XMPPLocalStorageChat
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.voice_call.utils.RxScheduler

import java.io.File
import java.net.InetAddress

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.jivesoftware.smack.AbstractConnectionListener
import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.ReconnectionManager
import org.jivesoftware.smack.XMPPConnection
import org.jivesoftware.smack.filter.StanzaTypeFilter
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.roster.Roster
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.jivesoftware.smack.util.PacketParserUtils
import org.jivesoftware.smackx.chatstates.ChatState
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension
import org.jivesoftware.smackx.muc.MultiUserChat
import org.jivesoftware.smackx.muc.MultiUserChatManager
import org.jivesoftware.smackx.ping.PingManager
import org.jivesoftware.smackx.pubsub.EventElement
import org.jivesoftware.smackx.pubsub.ItemsExtension
import org.jivesoftware.smackx.pubsub.PayloadItem
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest
import org.jivesoftware.smackx.xevent.MessageEventManager
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.jid.parts.Resourcepart

/**
 * The app's XMPP client on Smack 4.3 (XMPPTCPConnection, no TLS): logs in, keeps the listeners,
 * sends one-to-one and room messages and stores received ones. Host, domain and port are settings
 * (Constant.EJABBERD_SERVER_*). Message bodies are Gson JSON of MessageBean.ChatMessage.
 */
class MyXMPP private constructor(
    val context: Context,
    private val host: String,
    private val domain: String,
    private val user: String,
    private val password: String
) {
    val gson = Gson()
    val myUserId: Int
        get() = PreferenceManager.getIntPreference(context, "userID")
    private val notificationUtils = NotificationUtils()
    /**
     * Holds recent sender+stanzaId keys for dropping duplicates, in insertion order so the oldest
     * goes first once over 500. Also serves as the lock for the unread count update.
     */
    private val handledIds = LinkedHashSet<String>()
    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        const val TAG = "MyXMPP"

        // Set by connect, cleared by disconnect, and shared across instances.
        @JvmField
        var connection: XMPPTCPConnection? = null

        // pending notification lines per sender or group id (FCM)
        @JvmField
        val recIdHashMapMessage = HashMap<String, ArrayList<String>>()

        private var instance: MyXMPP? = null

        @JvmStatic
        fun getConnection(): XMPPTCPConnection? = connection

        // Reuses the instance only when user and host match and a connection exists, so a changed
        // domain or password alone returns the old one. Otherwise the old connection is dropped
        // first.
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context, host: String, domain: String, user: String, password: String): MyXMPP {
            val current = instance
            if (current != null && current.user == user && current.host == host && connection != null) return current
            if (current != null) disconnect()
            // The application context keeps the singleton from holding an Activity.
            return MyXMPP(context.applicationContext, host, domain, user, password).also { instance = it }
        }

        @JvmStatic
        fun disconnect() {
            val c = connection ?: return
            // Cleared before disconnecting, so a following connect builds a new connection at
            // once. The blocking disconnect runs on its own thread, and failures are only logged.
            connection = null
            Thread {
                try {
                    c.disconnect()
                } catch (e: Exception) {
                    Logger.e(TAG, "disconnect - " + e.message)
                }
            }.start()
        }

        @JvmStatic
        fun setPersistence(multiUserChat: MultiUserChat) {
            try {
                val answer = multiUserChat.configurationForm.createAnswerForm()
                answer.setAnswer("muc#roomconfig_persistentroom", true)
                multiUserChat.sendConfigurationForm(answer)
            } catch (e: Exception) {
                Logger.e(TAG, "setPersistence - " + e.message)
            }
        }

        /** Joins (or creates) a group room, "pmgc<id>" or a full room JID, without history. */
        @JvmStatic
        fun joinGroupRoom(roomName: String, nick: String): MultiUserChat? {
            val c = connection
            if (c == null || !c.isAuthenticated) return null
            // A name with "@" is taken as a full room JID. Otherwise spaces are removed and
            // XMPPHelper builds the JID.
            val room = if (roomName.contains("@")) roomName else XMPPHelper.getRoomName(AppUtils.removeSpace(roomName))
            val muc = MultiUserChatManager.getInstanceFor(c).getMultiUserChat(JidCreate.entityBareFrom(room))
            if (!muc.isJoined) {
                val builder = muc.getEnterConfigurationBuilder(Resourcepart.from(nick))
                // No history on join, so rejoining does not hand old room messages to the
                // listeners again.
                builder.requestNoHistory()
                // Smack returns a handle only when this call created the room; makeInstant then
                // accepts the default configuration.
                muc.createOrJoin(builder.build())?.makeInstant()
            }
            return muc
        }
    }

    /**
     * Blocks on the DNS lookup and the network, so it must not run on the main thread. Each step
     * is skipped when already done, so repeated calls are cheap. Errors are logged, not thrown.
     */
    @Synchronized
    fun connect(caller: String) {
        Logger.d(TAG, "connect($caller) $user@$domain on $host")
        try {
            var c = connection
            if (c == null) {
                c = XMPPTCPConnection(
                    XMPPTCPConnectionConfiguration.builder()
                        .setUsernameAndPassword(user, password)
                        .setXmppDomain(domain)
                        .setHostAddress(InetAddress.getByName(host))
                        .setPort(Constant.EJABBERD_SERVER_PORT)
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                        .setConnectTimeout(15000)
                        .build()
                )
                // Listeners are set before the connection is published or connected, so the first
                // login already triggers them.
                configure(c)
                // Stored before connecting, so if connect or login fails, the next call retries
                // with this object.
                connection = c
            }
            if (!c.isConnected) c.connect()
            if (!c.isAuthenticated) c.login()
        } catch (e: Exception) {
            Logger.e(TAG, "connect($caller) - " + e.message)
            ErrorHandler.errorLog(context, "connect()", javaClass.simpleName, e.message.toString())
        }
    }

    private fun configure(c: XMPPTCPConnection) {
        ReconnectionManager.getInstanceFor(c).enableAutomaticReconnection()
        c.addConnectionListener(object : AbstractConnectionListener() {
            override fun authenticated(connection: XMPPConnection, resumed: Boolean) {
                Logger.d(TAG, "authenticated as " + connection.user)
                // Runs on every authentication, including automatic reconnects. Unsent messages
                // are then loaded on the main thread.
                RxScheduler.aSyncTask(AuthenticatedOnSubscribe)
                mainHandler.post {
                    XMPPLocalStorageChat(context).getAsyncAllUnsentMessages(myUserId, UnsentMessagesCallBack(this@MyXMPP))
                }
            }

            override fun connectionClosedOnError(e: Exception) {
                Logger.d(TAG, "connectionClosedOnError - " + e.message)
            }
        })
        val roster = Roster.getInstanceFor(c)
        roster.subscriptionMode = Roster.SubscriptionMode.accept_all
        roster.addPresenceEventListener(RosterPresenceListener())
        val receipts = DeliveryReceiptManager.getInstanceFor(c)
        receipts.autoReceiptMode = DeliveryReceiptManager.AutoReceiptMode.always
        receipts.addReceiptReceivedListener(MessageDeliveryReportListener)
        MessageEventManager.getInstanceFor(c).addMessageEventNotificationListener(ChatStateRecognizer())
        val pingManager = PingManager.getInstanceFor(c)
        // Seconds between server pings; failures go to PinFailedListener.
        pingManager.pingInterval = 60
        pingManager.registerPingFailedListener(PinFailedListener)
        // an invitation to a group room subscribes to it (MUC/Sub), so its messages arrive offline from the room too
        MultiUserChatManager.getInstanceFor(c).addInvitationListener { _, room, _, _, _, _, _ ->
            XMPPHelper.subscribeMUCRoom(context, room.room.localpart.toString())
        }
        // Async listener, so processMessage runs on a Smack thread. That is why UI work in receive
        // is posted to mainHandler.
        c.addAsyncStanzaListener({ processMessage(it as Message) }, StanzaTypeFilter.MESSAGE)
    }

    private fun processMessage(message: Message) {
        try {
            val event = EventElement.from(message)
            if (event != null) {
                // MUC/Sub: room messages wrapped in a pubsub event
                val items = event.event as? ItemsExtension ?: return
                for (item in items.items) {
                    val payload = (item as? PayloadItem<*>)?.payload ?: continue
                    // The payload is parsed again as a full Message so it goes through the same
                    // room check as direct groupchat.
                    val inner = PacketParserUtils.parseStanza<Message>(payload.toXML(null).toString())
                    if (isGroupRoom(inner)) receive(inner, true)
                }
                return
            }
            // Groupchat from any domain other than the room service is ignored.
            if (message.type == Message.Type.groupchat) {
                if (isGroupRoom(message)) receive(message, true)
            } else if (message.body != null) {
                receive(message, false)
            } else {
                // A bodyless direct message is only a chat state: composing shows "typing...", any
                // other state shows "Online".
                val state = message.getExtension(ChatStateExtension.NAMESPACE) as? ChatStateExtension ?: return
                val from = message.from?.localpartOrNull?.toString() ?: return
                PortalApp.instance.currentActivity?.updateUserStatus(
                    if (state.chatState == ChatState.composing) "typing..." else "Online", from)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "processMessage - " + e.message)
        }
    }

    /**
     * The room service domain is the part after "@" of a room name built from an empty name.
     */
    private fun isGroupRoom(message: Message): Boolean =
        message.from != null && message.from.domain.toString() == XMPPHelper.getRoomName("").substringAfter("@")

    private fun receive(message: Message, isGroup: Boolean) {
        val body = message.body ?: return
        val chatMessage = try {
            gson.fromJson(body, MessageBean.ChatMessage::class.java)
        } catch (e: Exception) {
            null
        }
        // Bad JSON or a missing mimeType drops the message without any trace.
        if (chatMessage == null || !AppUtils.isStrNotNull(chatMessage.mimeType)) return
        // The room echoes this user's own group messages, so those are skipped.
        if (isGroup && chatMessage.userIdSender == myUserId) return
        val stanzaId = message.stanzaId ?: ""
        synchronized(handledIds) {
            // Empty stanza ids are never deduplicated. The sender is part of the key, so the same
            // id from two senders passes. At 501 entries the oldest is removed.
            if (stanzaId.isNotEmpty() && !handledIds.add(message.from.toString() + stanzaId)) return
            if (handledIds.size > 500) handledIds.remove(handledIds.first())
        }
        chatMessage.stanzaId = stanzaId
        // Each received message gets a fresh local id, independent of the stanza id.
        chatMessage.messageId = "" + AppUtils.getMessageId()
        chatMessage.userType = MessageBean.USER_TYPE_OTHER
        chatMessage.time = AppUtils.getCurrentTimeForDate("hh:mm a")
        val messageBean = MessageBean()
        messageBean.chatMessage = chatMessage
        messageBean.jsonMessage = body
        messageBean.isSent = true

        val member = ChatMemberBean()
        if (isGroup) {
            member.contactType = ChatMemberBean.CONTACT_TYPE_GROUP
            member.groupId = chatMessage.groupId
            member.userDisplayName = chatMessage.groupName
            member.lastChatMemberName = chatMessage.displayNameSender
        } else {
            member.contactType = ChatMemberBean.CONTACT_TYPE_CONTACT
            member.userId = chatMessage.userIdSender
            member.userDisplayName = chatMessage.displayNameSender
            member.userImage = chatMessage.profilePicture
            member.ejjaberUserName = chatMessage.xmppUserNameSender
        }
        member.isFriend = true
        member.time = AppUtils.getCurrentTimeForDate("yyyy-MM-dd HH:mm:ss")
        member.lastMessage = XMPPHelper.getLastMessage(chatMessage.mimeType, chatMessage.message,
            chatMessage.displayNameSender, isGroup)
        val receiverId = "" + (if (isGroup) member.groupId else member.userId)
        val onChatView = ChatFragment.isOnChatView && ChatFragment.chatReceiverId == receiverId
        val storage = XMPPLocalStorageChat(context)
        // Counted and written in one step, so messages arriving together each count; the badge
        // counters rise as for a chat push (FCM).
        synchronized(handledIds) {
            // Stored count plus one, so 3 becomes 4; 0 while this chat is open.
            member.unreadCounter = if (onChatView) 0 else unreadCount(member) + 1
            storage.addAllChatMemberList(myUserId, arrayListOf(member))
            if (!onChatView) {
                AppUtils.increaseChatmsgCounter(context)
                val key = if (isGroup) "GroupMsgCount" else "SingleMsgCount"
                PreferenceManager.setIntPreference(context, key, PreferenceManager.getIntPreference(context, key) + 1)
            }
        }
        Logger.d(TAG, "received from ${message.from}: $chatMessage")

        // The database callback, UI update and notification run on the main thread.
        mainHandler.post {
            AddRecordMemberTableCallback(this, member, storage, chatMessage, body).onDatabaseInsertFinished(0)
            PortalApp.instance.currentActivity?.onMessageReceived(messageBean, isGroup)
            if (!onChatView) {
                notificationUtils.sendNotificationGroup(context, member.lastMessage, Constant.FROM_VIEW_CHAT_NOTIFICATION)
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(Constant.PUSH_INCREASE_COUNT))
            }
        }
    }

    private fun unreadCount(member: ChatMemberBean): Int {
        // A missing row or a query error counts as 0.
        val toId = if (member.contactType == ChatMemberBean.CONTACT_TYPE_CONTACT) member.userId else member.groupId
        return try {
            DatabaseHelper.getInstance(context).readableDatabase.rawQuery(
                "SELECT unread_count FROM pm_chat_member WHERE user_id = ? AND to_id = ? AND member_type = ?",
                arrayOf("" + myUserId, "" + toId, "" + member.contactType)
            ).use { if (it.moveToFirst()) it.getInt(0) else 0 }
        } catch (e: Exception) {
            0
        }
    }

    fun sendOne2OneMessage(jid: String, json: String, messageBean: MessageBean) {
        try {
            val c = connection
            if (c == null || !c.isAuthenticated) return
            // XMPPHelper turns a bare name into the user's JID.
            val to = if (jid.contains("@")) jid else XMPPHelper.getEjabberdUserName(jid)
            val message = Message(JidCreate.entityBareFrom(to), json)
            message.type = Message.Type.chat
            // Asks the peer for a receipt, which MessageDeliveryReportListener receives.
            DeliveryReceiptRequest.addTo(message)
            c.sendStanza(message)
            // The message is marked sent once Smack accepts the stanza; no server acknowledgement
            // is awaited.
            setSent(messageBean, message.stanzaId, json, false)
        } catch (e: Exception) {
            Logger.e(TAG, "sendOne2OneMessage - " + e.message)
        }
    }

    fun sendGroupMessage(roomName: String, json: String, messageBean: MessageBean) {
        try {
            // Joins on demand with this user's name as nickname. Without a connection the message
            // is silently dropped.
            val muc = joinGroupRoom(roomName, user) ?: return
            val message = muc.createMessage()
            message.body = json
            muc.sendMessage(message)
            setSent(messageBean, message.stanzaId, json, true)
        } catch (e: Exception) {
            Logger.e(TAG, "sendGroupMessage - " + e.message)
        }
    }

    // marks a stored outgoing message (pm_chat_messages.mam_id = messageId) as sent
    private fun setSent(messageBean: MessageBean, stanzaId: String, json: String, isGroup: Boolean) {
        val chatMessage = messageBean.chatMessage ?: return
        chatMessage.stanzaId = stanzaId
        messageBean.jsonMessage = json
        messageBean.isSent = true
        try {
            val values = ContentValues()
            values.put("is_sent", 1)
            values.put("stanza_id", stanzaId)
            values.put("message", json)
            DatabaseHelper.getInstance(context).writableDatabase
                .update("pm_chat_messages", values, "mam_id = ?", arrayOf(chatMessage.messageId))
        } catch (e: Exception) {
            Logger.e(TAG, "setSent - " + e.message)
        }
        mainHandler.post { PortalApp.instance.currentActivity?.onMessageStatusChange(messageBean, isGroup) }
    }

    /**
     * Uploads the local file of a media message (attachmentUrl) and, with the returned URL, sends it
     * (SaveUserMediaHandler).
     */
    fun saveUserMedia(messageBean: MessageBean) {
        val chatMessage = messageBean.chatMessage ?: return
        val file = File(chatMessage.attachmentUrl)
        if (!file.exists()) {
            // already uploaded: send as it is
            SaveUserMediaTask(SaveUserMediaHandler(this, messageBean)).execute()
            return
        }
        val text = "text/plain".toMediaTypeOrNull()
        val params = HashMap<String, RequestBody?>()
        params["AccessToken"] = AppUtils.getAccessToken(context).toRequestBody(text)
        params["UserId"] = ("" + myUserId).toRequestBody(text)
        params["MimeType"] = chatMessage.mimeType.toRequestBody(text)
        val media = MultipartBody.Part.createFormData("media", file.name,
            file.asRequestBody("application/octet-stream".toMediaTypeOrNull()))
        val thumbFile = File(chatMessage.thumbUrl)
        // A thumbnail part is sent only for videos whose thumbnail file exists; otherwise it is
        // null.
        val thumb = if (chatMessage.mimeType == ChatMimeType.VIDEO.toString() && thumbFile.exists())
            MultipartBody.Part.createFormData("thumbnail", thumbFile.name,
                thumbFile.asRequestBody("image/*".toMediaTypeOrNull())) else null
        val call = ApiClient.getClient().create(APIInterface::class.java).xmppChatMediaUpload(params, media, thumb)
        // The call is only created here; RetrofitHelper runs it from the main thread.
        mainHandler.post { RetrofitHelper(context).callAPI(call, SaveUserMediaHandler(this, messageBean)) }
    }

    fun addMessageToLocalStorage(chatMemberBean: ChatMemberBean, messageBeanArrayList: ArrayList<MessageBean>) {
        val storage = XMPPLocalStorageChat(context)
        storage.setMessageCallback(InsertCallBack())
        storage.addAsyXMPPMessage(chatMemberBean.conversionId, messageBeanArrayList)
    }
}
