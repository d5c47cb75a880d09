/*
 * Exercises chat through the app's screens against a local backend and XMPP server. The app signs
 * one user in; the other side is a plain Smack connection logged in with the XMPP credentials from
 * the backend's login reply. That lets messages, receipts, presence and room traffic be seen from
 * outside the app. Assertions read the fragment's in-memory message list, rendered rows and the
 * app's SQLite tables through raw queries. Most tests start the XMPP service by hand from the
 * intent the screen started. After each test every peer and MyXMPP is disconnected and the
 * service's static handle cleared, and DatabaseHelper's static instance is replaced before the
 * next.
 */
package com.obvaza.android.app.chat

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.Accounts
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.newdesign.ui.activity.NewChatActivity
import com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity
import com.obvaza.android.app.newdesign.ui.bottomsheet.BottomSheetChatDeleteArchiveFragment
import com.obvaza.android.app.ui.activity.ArchiveListActivity
import com.obvaza.android.app.ui.activity.ChatActivity
import com.obvaza.android.app.ui.activity.ChatImageCaptionActivity
import com.obvaza.android.app.ui.activity.GalleryPostListActivity
import com.obvaza.android.app.ui.activity.GiphyViewActivity
import com.obvaza.android.app.ui.dailog.ContactDialog
import com.obvaza.android.app.ui.fragment.ChatFragment
import com.obvaza.android.app.ui.fragment.ChatMessagesFragment
import com.obvaza.android.app.ui.fragment.NewChatFragment
import com.obvaza.android.app.utils.AppConstants
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.database.XMPPLocalStorageChat
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.xmpp.MyXMPP
import com.obvaza.android.app.xmpp.MyXMPPService
import localserver.LocalServers
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import org.jivesoftware.smack.ConnectionConfiguration
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Presence
import org.jivesoftware.smack.roster.Roster
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.jivesoftware.smackx.muc.MultiUserChatManager
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.jxmpp.jid.parts.Resourcepart
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.Serializable
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * Every connection peer() opens is kept here so that close() can disconnect it.
     */
    private val peers = ArrayList<XMPPTCPConnection>()

    @After
    fun close() {
        // Peers go first, then the app's own connection; clearing MyXMPPService.myXMPP keeps the
        // next test from finding this test's instance.
        peers.forEach { it.disconnect() }
        MyXMPP.disconnect()
        MyXMPPService.myXMPP = null
    }

    /** DatabaseHelper keeps its first instance statically; each test has a new application whose database the last one closed. */
    @Before
    fun freshDatabase() {
        // Reflection is needed because the field is private; null works as the receiver only
        // because the field is static.
        DatabaseHelper::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, DatabaseHelper(RuntimeEnvironment.getApplication()))
    }

    /**
     * Returns the Data object of the login reply, which holds AccessToken, UserId and the XMPP
     * user name and password.
     */
    private fun login(user: Accounts.User): JSONObject = Accounts.post("v6/user/login",
        FormBody.Builder().add("Type", "email").add("Email", user.email).add("password", user.password).build()).getJSONObject("Data")

    /** The other side: a plain Smack client logged in with the credentials of the backend's login reply. */
    private fun peer(data: JSONObject): XMPPTCPConnection {
        // The domain, host and port come from the app's Constant, so the peer reaches the same
        // server as the app; security mode is disabled.
        val c = XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
            .setUsernameAndPassword(data.getString("EjjaberUserName"), data.getString("EjjaberPassword"))
            .setXmppDomain(Constant.EJABBERD_SERVER_DOMAIN)
            .setHostAddress(InetAddress.getByName(Constant.EJABBERD_SERVER_IP)).setPort(Constant.EJABBERD_SERVER_PORT)
            .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build())
        // connect() has to come before login() on the same connection.
        c.connect().login()
        // The peer answers every receipt request, which is what lets the app mark its sent
        // messages delivered.
        DeliveryReceiptManager.getInstanceFor(c).autoReceiptMode = DeliveryReceiptManager.AutoReceiptMode.always
        peers.add(c)
        return c
    }

    /** Creates the XMPP service the screen started, as Android does, and waits for its login. */
    private fun startXmppService() {
        // The screen started the service only as an intent; Robolectric creates nothing until the
        // test does.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(MyXMPPService::class.java.name, started.component!!.className)
        // The service is created with the very intent the screen sent, as Android would.
        Robolectric.buildService(MyXMPPService::class.java, started).create()
        // Passes when the app's connection is authenticated, with the longer limit 15000.
        assertTrue(LocalServers.idleUntil(15000) { MyXMPP.connection?.isAuthenticated == true })
    }

    /** Opens the conversation with [other] as a friend row does; [connect] also brings up the XMPP service the screen starts. */
    private fun chatWith(other: JSONObject, name: String, connect: Boolean = true): ChatActivity {
        val bean = ChatMemberBean()
        // contactType 1 is used for a one-to-one friend, while 2 with a groupId is used for the
        // group below.
        bean.contactType = 1
        bean.userId = other.getInt("UserId")
        bean.userDisplayName = name
        // The XMPP user name from the login reply is what addresses the chat to the peer.
        bean.ejjaberUserName = other.getString("EjjaberUserName")
        bean.isFriend = true
        val chat = Accounts.open<ChatActivity>(Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
            .putExtra("chatMemberBean", bean as Serializable))
        // With connect false the service stays uncreated, and the screen's started-service intent
        // remains queued for a later startXmppService.
        if (connect) startXmppService()
        return chat
    }

    /**
     * Only top-level fragments are searched, and first throws if no ChatFragment is there yet.
     */
    private fun fragment(chat: ChatActivity) = chat.supportFragmentManager.fragments.first { it is ChatFragment } as ChatFragment

    private fun query(sql: String, vararg args: String): List<String> =
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).readableDatabase.rawQuery(sql, args).use {
            val rows = ArrayList<String>()
            // Each row becomes its columns joined by "|", with null columns as empty text; for
            // example 1 and null give "1|".
            while (it.moveToNext()) rows.add((0 until it.columnCount).joinToString("|") { i -> it.getString(i) ?: "" })
            rows
        }

    // A sends from ChatFragment, B receives it and its receipt marks it delivered; B answers,
    // A stores the answer in its chat list and messages and receipts it
    @Test
    fun oneToOneMessagesAreSentReceivedAndReceipted() {
        val a = Accounts.register()
        val b = Accounts.register()
        val bData = login(b)
        val bConn = peer(bData)
        // The inbox is registered before the app sends, so no message is missed.
        val got = inbox(bConn)
        val receipts = CopyOnWriteArrayList<String>()
        // Records the ids of receipts that reach B for messages B sent.
        DeliveryReceiptManager.getInstanceFor(bConn).addReceiptReceivedListener { _, _, id, _ -> receipts.add(id) }

        Accounts.signIn(a)
        val chat = chatWith(bData, b.name)
        val fragment = fragment(chat)
        chat.findViewById<EditText>(R.id.edtMessage).setText("Hello B")
        chat.findViewById<android.view.View>(R.id.imgSend).performClick()

        // Passes once B's inbox holds A's message, with the longer limit 15000.
        assertTrue(LocalServers.idleUntil(15000) { got.isNotEmpty() })
        // The message body is a JSON object built by the app.
        val body = JSONObject(got[0].body)
        assertEquals("TEXT", body.getString("mimeType"))
        assertEquals("Hello B", body.getString("message"))
        assertEquals(a.id, body.getInt("userIdSender"))
        // Delivery shows in the database only after the peer's automatic receipt comes back to the
        // app.
        assertTrue(LocalServers.idleUntil(10000) {
            query("SELECT is_delivered FROM pm_chat_messages WHERE stanza_id = ?", got[0].stanzaId) == listOf("1")
        })
        // The same delivered state must also be on the fragment's in-memory bean for that stanza.
        assertTrue(fragment.messagesBeanArrayList.first { it.chatMessage?.stanzaId == got[0].stanzaId }.isDelivered)

        // B writes to the bare JID of the app's logged-in user, in the same JSON form the app
        // sends.
        val answer = Message(MyXMPP.connection!!.user.asEntityBareJid(),
            JSONObject().put("mimeType", "TEXT").put("message", "Hi A").put("userIdSender", b.id)
                .put("displayNameSender", b.name).put("xmppUserNameSender", bData.getString("EjjaberUserName")).toString())
        answer.type = Message.Type.chat
        // Asking for a receipt lets the test check that the app sends one back.
        DeliveryReceiptRequest.addTo(answer)
        bConn.sendStanza(answer)
        // The app's receipt for B's answer arrives under the answer's stanza id.
        assertTrue(LocalServers.idleUntil(10000) { receipts.contains(answer.stanzaId) })
        // The answer is stored under the chat member row whose user_id is A and to_id is B.
        assertTrue(LocalServers.idleUntil(10000) {
            query("SELECT m.message FROM pm_chat_messages m JOIN pm_chat_member c ON c.rowid = m.chat_member_id " +
                "WHERE c.user_id = ? AND c.to_id = ? AND m.stanza_id = ?", "" + a.id, "" + b.id, answer.stanzaId).any { it.contains("Hi A") }
        })
        assertTrue(fragment.messagesBeanArrayList.any { it.chatMessage?.message == "Hi A" })
    }

    // An album card and an @name in received messages open that album and that user's profile
    @Test
    fun albumCardAndMentionInMessagesOpenWhatTheyName() {
        val a = Accounts.register()
        val b = Accounts.register()
        val c = Accounts.register()
        val bData = login(b)
        // B creates an album with Mode "1", and its AlbumId is kept for the card.
        val album = Accounts.post("v6/album/createEditAlbum", FormBody.Builder().add("AccessToken", bData.getString("AccessToken"))
            .add("AlbumName", "Hikes").add("AlbumDescription", "Hills").add("Mode", "1").build()).getJSONObject("Data").getInt("AlbumId")
        val bConn = peer(bData)
        Accounts.signIn(a)
        val chat = chatWith(bData, b.name)
        // The chat's message list; row 0 is the newest message.
        val rows = chat.findViewById<RecyclerView>(R.id.recyclerChat)
        // the newest row is index 0 (the first history page, loading meanwhile, is appended behind it)
        fun receive(m: JSONObject): android.view.View {
            // Each received message gets B's id and display name added before it is sent as chat.
            bConn.sendStanza(Message(MyXMPP.connection!!.user.asEntityBareJid(), m.put("userIdSender", b.id).put("displayNameSender", b.name).toString())
                .apply { type = Message.Type.chat })
            assertTrue(LocalServers.idleUntil(10000) {
                // The newest bean must have the expected mimeType and row 0 must have a holder
                // before it is returned.
                fragment(chat).messagesBeanArrayList.firstOrNull()?.chatMessage?.mimeType == m.getString("mimeType") && rows.findViewHolderForAdapterPosition(0) != null
            })
            return rows.findViewHolderForAdapterPosition(0)!!.itemView
        }
        // the screen also asks for storage permissions: look for the screen opened with [key]
        fun opened(key: String) = generateSequence { shadowOf(chat).nextStartedActivity }.firstOrNull { it.hasExtra(key) }
        receive(JSONObject().put("mimeType", "ALBUM").put("album", JSONObject().put("albumId", album).put("displayName", b.name))).performClick()
        // The album screen is opened with the album id as a String extra.
        assertEquals("$album", opened("AlbumId")?.getStringExtra("AlbumId"))

        // A mention is written as "@" followed by the user's name inside an ordinary text message.
        val text = receive(JSONObject().put("mimeType", "TEXT").put("message", "Ask @${c.name}")).findViewById<TextView>(R.id.tv_message)
        (text.text as android.text.Spanned).getSpans(0, text.length(), android.text.style.ClickableSpan::class.java).single().onClick(text)
        var profile: Intent? = null
        // The first intent found is kept across polls, so a later empty queue does not lose it.
        assertTrue(LocalServers.idleUntil { profile = profile ?: opened("UserID"); profile != null })
        assertEquals("${c.id}", profile!!.getStringExtra("UserID"))
    }

    // A group chat opened from the groups tab joins the room; A's message reaches member B, B's reaches A's database
    @Test
    fun groupMessagesReachRoomMembers() {
        val a = Accounts.register()
        val b = Accounts.register()
        val bData = login(b)
        // B creates the group with A as its only other member.
        val group = Accounts.post("v6/group/create_edit_group", FormBody.Builder().add("AccessToken", bData.getString("AccessToken"))
            .add("GroupName", "Team " + b.name).add("GroupMembers", "" + a.id).build()).getJSONObject("Data")
        val groupId = group.getInt("GroupId")
        val bConn = peer(bData)

        Accounts.signIn(a)
        // NewChatActivity is opened with type GROUP, the group's id and the group's name.
        val chat = Accounts.open<NewChatActivity>(Intent(RuntimeEnvironment.getApplication(), NewChatActivity::class.java)
            .putExtra(AppConstants.TYPE_CHAT, AppConstants.GROUP).putExtra(AppConstants.Group.GROUP_ID, groupId)
            .putExtra(AppConstants.Group.GROUP_NAME, "Team " + b.name))
        startXmppService()
        val fragment = chat.supportFragmentManager.fragments.first { it is ChatFragment } as ChatFragment
        // The ChatFragment's multiUserChat must report joined before B joins the same room.
        assertTrue(LocalServers.idleUntil(10000) { fragment.multiUserChat?.isJoined == true })
        // B uses the room address the app joined, so both sides are in one room.
        val room = MultiUserChatManager.getInstanceFor(bConn).getMultiUserChat(fragment.multiUserChat!!.room)
        // rooms outlive a run on the shared server: B joins as the app does, without the room's history
        room.join(room.getEnterConfigurationBuilder(Resourcepart.from(b.name)).requestNoHistory().build())
        val got = CopyOnWriteArrayList<Message>()
        // Only messages with a body are kept, so bodyless traffic is ignored.
        room.addMessageListener { if (it.body != null) got.add(it) }

        chat.findViewById<EditText>(R.id.edtMessage).setText("Hello team")
        chat.findViewById<android.view.View>(R.id.imgSend).performClick()
        assertTrue(LocalServers.idleUntil(15000) { got.isNotEmpty() })
        val body = JSONObject(got[0].body)
        assertEquals("Hello team", body.getString("message"))
        // The group message carries the group id as an int and isGroupChat true.
        assertEquals(groupId, body.getInt("groupId"))
        assertTrue(body.getBoolean("isGroupChat"))

        // B's room message follows the app's group format, including groupId and groupName.
        room.sendMessage(JSONObject().put("mimeType", "TEXT").put("message", "Hi all").put("userIdSender", b.id).put("isGroupChat", true)
            .put("groupId", groupId).put("groupName", "Team " + b.name).put("displayNameSender", b.name).toString())
        assertTrue(LocalServers.idleUntil(10000) { fragment.messagesBeanArrayList.any { it.chatMessage?.message == "Hi all" } })
        // Group messages are stored under a member row with member_type 2 and to_id equal to the
        // group id.
        assertTrue(LocalServers.idleUntil(10000) {
            query("SELECT m.message FROM pm_chat_messages m JOIN pm_chat_member c ON c.rowid = m.chat_member_id " +
                "WHERE c.member_type = 2 AND c.user_id = ? AND c.to_id = ?", "" + a.id, "" + groupId).any { it.contains("Hi all") }
        })
    }

    // Two messages that arrive together while A is on home count as two unread on the row and the home badge, and show in the chat tab; archiving moves it out
    @Test
    fun chatListShowsUnreadConversationAndArchivesIt() {
        val a = Accounts.register()
        val b = Accounts.register()
        val bData = login(b)
        // A and B become friends, and A's own login is ended again before the app signs in.
        befriend(a, b, bData)
        val bConn = peer(bData)
        // The home screen is opened from the sign-in intent.
        val home = Accounts.open<NewHomeActivity>(Accounts.signIn(a))
        startXmppService()
        val text = JSONObject().put("mimeType", "TEXT").put("message", "Are you there?").put("userIdSender", b.id)
            .put("displayNameSender", b.name).put("xmppUserNameSender", bData.getString("EjjaberUserName")).toString()
        // Two identical messages are sent back to back.
        repeat(2) { bConn.sendStanza(Message(MyXMPP.connection!!.user.asEntityBareJid(), text).apply { type = Message.Type.chat }) }
        val badge = home.findViewById<TextView>(R.id.txtChatMsgs)
        // The badge has to reach "2", one count per message.
        assertTrue(LocalServers.idleUntil(10000) { badge.text.toString() == "2" })
        assertEquals(android.view.View.VISIBLE, badge.visibility)
        // The chat member row for B stores the same unread count, 2.
        assertEquals(listOf("2"), query("SELECT unread_count FROM pm_chat_member WHERE user_id = ? AND to_id = ?", "" + a.id, "" + b.id))

        val tabs = home.findViewById<RecyclerView>(R.id.recyclerTabs)
        // Position 1 of the tab bar is the chat tab.
        tabs.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(R.id.imageIcon).performClick()
        // the chat tab's pages are children of its NewChatFragment
        val pages = { home.supportFragmentManager.fragments.firstOrNull { it is NewChatFragment }?.childFragmentManager?.fragments.orEmpty() }
        // Not asserted; if the page never appears, the first call below throws.
        LocalServers.idleUntil { pages().any { it is ChatMessagesFragment && it.view != null } }
        val list = pages().first { it is ChatMessagesFragment } as ChatMessagesFragment
        val rows = list.requireView().findViewById<RecyclerView>(R.id.rv_chat_member)
        // Exactly one conversation row must exist, and it must be bound.
        assertTrue(LocalServers.idleUntil { rows.adapter!!.itemCount == 1 && rows.findViewHolderForAdapterPosition(0) != null })
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(b.name, row.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("Are you there?", row.findViewById<TextView>(R.id.tv_last_message).text.toString())

        row.findViewById<android.view.View>(R.id.iv_menu).performClick()
        val sheet = { home.supportFragmentManager.fragments.firstOrNull { it is BottomSheetChatDeleteArchiveFragment } }
        LocalServers.idleUntil { sheet()?.view != null }
        // Archive is picked in the sheet opened by the row's menu button.
        sheet()!!.requireView().findViewById<android.view.View>(R.id.archiveLay).performClick()
        // Not asserted itself; the next line checks the count.
        LocalServers.idleUntil { rows.adapter!!.itemCount == 0 }
        assertEquals(0, rows.adapter!!.itemCount)
        // The archived counter shows 1 after the move.
        assertEquals("1", list.requireView().findViewById<TextView>(R.id.tv_archived_count).text.toString())
        assertEquals(listOf("1"), query("SELECT is_archived FROM pm_chat_member WHERE user_id = ? AND to_id = ?", "" + a.id, "" + b.id))
    }

    /** B asks A for friendship and A accepts (A's session is closed again, so the app signs in as the only device). */
    private fun befriend(a: Accounts.User, b: Accounts.User, bData: JSONObject) {
        // B sends the request with Type "1".
        Accounts.post("v6/user/send_friend_request", FormBody.Builder().add("AccessToken", bData.getString("AccessToken"))
            .add("FriendID", "" + a.id).add("Type", "1").build())
        // A's token comes from a new login, which is ended after the accept.
        val aToken = login(a).getString("AccessToken")
        Accounts.post("v6/user/fried_request_accept_reject", FormBody.Builder().add("AccessToken", aToken)
            .add("FriendID", "" + b.id).add("RequestType", "accept").build())
        Accounts.post("v6/user/logout", FormBody.Builder().add("AccessToken", aToken).build())
    }

    private fun inbox(conn: XMPPTCPConnection): MutableList<Message> {
        val got = CopyOnWriteArrayList<Message>()
        // The listener runs on Smack's threads, which is why the list is a CopyOnWriteArrayList;
        // bodyless messages such as receipts are left out.
        conn.addAsyncStanzaListener({ if ((it as Message).body != null) got.add(it) }, { it is Message })
        return got
    }

    // The GIF button lists trending GIFs; the picked one, sent from its preview, reaches B as a GIPHY message
    @Test
    fun gifPickedInTheComposerReachesTheOtherUser() {
        val a = Accounts.register()
        val b = Accounts.register()
        val bData = login(b)
        val got = inbox(peer(bData))
        Accounts.signIn(a)
        val chat = chatWith(bData, b.name)
        chat.findViewById<android.view.View>(R.id.imgGif).performClick()
        val gifs = chat.findViewById<RecyclerView>(R.id.recyclerGif_normal)
        // The GIF list has to load items first and then bind its first row.
        assertTrue(LocalServers.idleUntil { gifs.adapter!!.itemCount > 0 })
        assertTrue(LocalServers.idleUntil { gifs.findViewHolderForAdapterPosition(0) != null })
        gifs.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.gifView).performClick()
        // The preview is built from the intent the GIF tap started.
        val preview = Accounts.open<GiphyViewActivity>(shadowOf(chat).nextStartedActivity)
        preview.findViewById<android.view.View>(R.id.imgSend).performClick()

        assertTrue(LocalServers.idleUntil(15000) { got.isNotEmpty() })
        val body = JSONObject(got[0].body)
        assertEquals("GIPHY", body.getString("mimeType"))
        // The GIPHY message carries, as its text, the gif_img_id the preview was opened with.
        assertEquals(preview.intent.getStringExtra("gif_img_id"), body.getString("message"))
    }

    // A picked photo goes through the caption screen, is uploaded to the backend and reaches B with its URL and caption
    @Test
    fun photoWithCaptionIsUploadedAndSent() {
        val a = Accounts.register()
        val b = Accounts.register()
        val bData = login(b)
        val got = inbox(peer(bData))
        Accounts.signIn(a)
        val chat = chatWith(bData, b.name)
        chat.findViewById<android.view.View>(R.id.imgAttach).performClick()
        // Attach starts a picker for result with ACTION_GET_CONTENT.
        val pick = shadowOf(chat).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // 300 bytes whose values count up from 0 wrap through the Byte range.
        val photo = java.io.File(RuntimeEnvironment.getApplication().filesDir, "photo.jpg").apply { writeBytes(ByteArray(300) { it.toByte() }) }
        // The picker's result is delivered by hand with the photo's file URI.
        shadowOf(chat).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(android.net.Uri.fromFile(photo)))
        // the picked file is copied off the main thread before the caption screen opens
        var captionIntent: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // Other for-result starts are skipped, and the first caption intent found is kept across
        // polls.
        assertTrue(LocalServers.idleUntil { captionIntent = captionIntent ?: shadowOf(chat).nextStartedActivityForResult
            ?.takeIf { it.intent.component?.className == ChatImageCaptionActivity::class.java.name }; captionIntent != null })
        // The caption screen is built from that intent, not launched by Android.
        val caption = Robolectric.buildActivity(ChatImageCaptionActivity::class.java, captionIntent!!.intent).setup().get()
        caption.findViewById<EditText>(R.id.et_caption).setText("Our trip")
        caption.findViewById<android.view.View>(R.id.img_send).performClick()
        // The caption screen's result goes back to the chat, as Android would when it closes.
        shadowOf(chat).receiveResult(captionIntent!!.intent, shadowOf(caption).resultCode, shadowOf(caption).resultIntent)

        assertTrue(LocalServers.idleUntil(15000) { got.isNotEmpty() })
        val body = JSONObject(got[0].body)
        assertEquals("IMAGE", body.getString("mimeType"))
        assertEquals("Our trip", body.getString("message"))
        // The attachment URL has to begin with "http".
        val url = body.getString("attachmentUrl")
        assertTrue(url, url.startsWith("http"))
        okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(url).build()).execute().use {
            // The uploaded file is fetched back and must still be 300 bytes long.
            assertEquals(300, it.body!!.bytes().size)
        }
    }

    // The send button of a friend's post opens ContactDialog; picking B sends the post as a GALLERY card and opens the chat
    @Test
    fun galleryPostSharedIntoAChatReachesTheContact() {
        val a = Accounts.register()
        val b = Accounts.register()
        val bData = login(b)
        befriend(a, b, bData)
        val picture = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "sunset.png")
        // A 20x20 PNG is written to the cache directory for the gallery post.
        android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888)
            .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, picture.outputStream())
        // B creates the post as a public image with a caption through the multipart createGallery
        // call.
        val form = okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM).addFormDataPart("AccessToken", bData.getString("AccessToken"))
            .addFormDataPart("MediaType", "1").addFormDataPart("Privacy", "1").addFormDataPart("Caption", "Sunset at sea")
            .addFormDataPart("MediaFile[]", picture.name, picture.asRequestBody("image/png".toMediaType())).build()
        val galleryId = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(LocalServers.backend.baseUrl() + "v8/gallery/createGallery")
            .post(form).build()).execute().use { JSONObject(it.body!!.string()).getJSONObject("Data").getInt("GalleryId") }
        // The inbox is opened only after the post exists.
        val got = inbox(peer(bData))

        Accounts.signIn(a)
        // The gallery screen is opened as A viewing B's gallery, with placeholder search extras of
        // a single space.
        val feed = Accounts.open<GalleryPostListActivity>(Intent(RuntimeEnvironment.getApplication(), GalleryPostListActivity::class.java)
            .putExtra("isFriendGallery", true).putExtra("UserId", "" + b.id).putExtra("GalleryId", galleryId)
            .putExtra("from", "Public Gallery").putExtra("SearchName", " ").putExtra("SearchByType", " "))
        startXmppService()
        val posts = feed.findViewById<RecyclerView>(R.id.recyclerGallery)
        assertTrue(LocalServers.idleUntil { posts.findViewHolderForAdapterPosition(0) != null })
        // The post's send button opens a ContactDialog.
        posts.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.btnSend).performClick()
        val dialog = ShadowDialog.getLatestDialog() as ContactDialog
        val contacts = dialog.findViewById<RecyclerView>(R.id.rvContactList)
        assertTrue(LocalServers.idleUntil { contacts.findViewHolderForAdapterPosition(0) != null })
        // B, A's only friend, is the first contact.
        assertEquals(b.name, contacts.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.txtName).text.toString())
        contacts.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        assertTrue(LocalServers.idleUntil(15000) { got.isNotEmpty() })
        val body = JSONObject(got[0].body)
        assertEquals("GALLERY", body.getString("mimeType"))
        assertEquals(galleryId, body.getJSONObject("gallery").getInt("galleryId"))
        var opened: Intent? = null
        // The last non-null started intent is kept until it is ChatActivity.
        assertTrue(LocalServers.idleUntil { opened = shadowOf(feed).nextStartedActivity ?: opened; opened?.component?.className == ChatActivity::class.java.name })
        // The chat opened is the one with B.
        assertEquals(b.id, (opened!!.getSerializableExtra("chatMemberBean") as ChatMemberBean).userId)
    }

    // A message written before the XMPP service has logged in stays unsent and goes out once it has
    @Test
    fun messageWrittenOfflineIsSentAfterLogin() {
        val a = Accounts.register()
        val b = Accounts.register()
        val bData = login(b)
        val got = inbox(peer(bData))
        Accounts.signIn(a)
        // The chat opens without the XMPP service, so nothing can be sent yet.
        val chat = chatWith(bData, b.name, connect = false)
        chat.findViewById<EditText>(R.id.edtMessage).setText("Sent later")
        chat.findViewById<android.view.View>(R.id.imgSend).performClick()
        // Reads the is_sent flag of every message from A to B.
        val unsent = "SELECT m.is_sent FROM pm_chat_messages m JOIN pm_chat_member c ON c.rowid = m.chat_member_id WHERE c.user_id = ? AND c.to_id = ?"
        // The message is stored with is_sent 0 while there is no login.
        assertTrue(LocalServers.idleUntil { query(unsent, "" + a.id, "" + b.id) == listOf("0") })
        // B has received nothing at this point.
        assertTrue(got.isEmpty())

        // Creating the service now lets the app log in and send the stored message.
        startXmppService()
        assertTrue(LocalServers.idleUntil(15000) { got.isNotEmpty() })
        assertEquals("Sent later", JSONObject(got[0].body).getString("message"))
        // After sending, the same message row reads is_sent 1.
        assertTrue(LocalServers.idleUntil { query(unsent, "" + a.id, "" + b.id) == listOf("1") })
    }

    // A member who left the group reads the conversation but gets no composer
    @Test
    fun memberWhoLeftTheGroupCannotWrite() {
        Accounts.signIn(Accounts.register())
        val bean = ChatMemberBean()
        // contactType 2 with groupId 1 and isLeft true describes a group the user has left; no
        // XMPP service is started.
        bean.contactType = 2
        bean.groupId = 1
        bean.userDisplayName = "Old team"
        bean.isLeft = true
        val chat = Accounts.open<ChatActivity>(Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
            .putExtra("chatMemberBean", bean as Serializable))
        // The composer layout is hidden, and a disabled notice shows instead.
        assertEquals(android.view.View.GONE, chat.findViewById<android.view.View>(R.id.layBottom).visibility)
        assertEquals(android.view.View.VISIBLE, chat.findViewById<android.view.View>(R.id.txtChatDisabled).visibility)
    }

    /** A sends [text] to a new contact B and long-presses it, so the header shows "1 Selected"; returns A's chat, its fragment and what B got. */
    private fun ownMessageSelected(text: String): Triple<ChatActivity, ChatFragment, MutableList<Message>> {
        val a = Accounts.register()
        val b = Accounts.register()
        val bData = login(b)
        val got = inbox(peer(bData))
        Accounts.signIn(a)
        val chat = chatWith(bData, b.name)
        val fragment = fragment(chat)
        chat.findViewById<EditText>(R.id.edtMessage).setText(text)
        chat.findViewById<android.view.View>(R.id.imgSend).performClick()
        // The first bean must be marked sent and B must have the message, so it exists on both
        // sides before it is selected.
        assertTrue(LocalServers.idleUntil(15000) { got.isNotEmpty() && fragment.messagesBeanArrayList[0].isSent })

        val rows = chat.findViewById<RecyclerView>(R.id.recyclerChat)
        assertTrue(LocalServers.idleUntil { rows.findViewHolderForAdapterPosition(0) != null })
        // A long click on the row's main layout starts selection.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.ll_main_layout).performLongClick()
        // Not asserted; the next line checks the header.
        LocalServers.idleUntil { chat.findViewById<TextView>(R.id.txtDeleteSelected).text.toString() == "1 Selected" }
        assertEquals("1 Selected", chat.findViewById<TextView>(R.id.txtDeleteSelected).text.toString())
        return Triple(chat, fragment, got)
    }

    // A long-pressed own message deleted from the header is marked DELETED on screen and in the database
    @Test
    fun ownMessageSelectedByLongPressIsDeleted() {
        val (chat, fragment, got) = ownMessageSelected("Oops")
        // Delete from the header acts on the one selected message.
        chat.findViewById<android.view.View>(R.id.imgDeleteMsg).performClick()

        // The deleted message stays in the list with mimeType DELETED.
        assertTrue(LocalServers.idleUntil { fragment.messagesBeanArrayList[0].chatMessage!!.mimeType == "DELETED" })
        assertEquals(listOf("DELETED"), query("SELECT mime_type FROM pm_chat_messages WHERE stanza_id = ?", got[0].stanzaId))
        // ChatActivity.chatDeleteFlag reads 0 once the delete is done.
        assertEquals(0, ChatActivity.chatDeleteFlag.value)
    }

    // The header shows the contact online while its client is, and no longer once it signs off
    @Test
    fun contactWhoSignsOffIsNoLongerShownOnline() {
        val a = Accounts.register()
        val b = Accounts.register()
        val bData = login(b)
        val bConn = peer(bData)
        // B accepts every subscription request, so the app's request for B's presence is granted.
        Roster.getInstanceFor(bConn).subscriptionMode = Roster.SubscriptionMode.accept_all
        Accounts.signIn(a)
        val status = chatWith(bData, b.name).findViewById<TextView>(R.id.txtStatus)
        // the open conversation subscribes to B's presence; B then announces itself as the app's own client does
        assertTrue(LocalServers.idleUntil(15000) { Roster.getInstanceFor(MyXMPP.connection).getPresence(bConn.user.asBareJid()).isAvailable })
        // B then sends an available presence with status "Online" and priority 24.
        bConn.sendStanza(Presence(Presence.Type.available, "Online", 24, Presence.Mode.available))
        assertTrue(LocalServers.idleUntil(15000) { status.visibility == android.view.View.VISIBLE && status.text.toString() == "Online" })
        // B's disconnect must change the header, so it is either hidden or no longer reads
        // "Online".
        bConn.disconnect()
        assertTrue(LocalServers.idleUntil(15000) { status.visibility != android.view.View.VISIBLE || status.text.toString() != "Online" })
    }

    // The menu sheet of an archived chat, open while the archive screen is recreated (a rotation), comes back with its Unarchive label
    @Test
    fun archivedChatMenuSheetComesBackWhenTheScreenIsRecreated() {
        val a = Accounts.register()
        val b = Accounts.register()
        Accounts.signIn(a)
        // The local store is filled directly; no message or server is involved.
        val store = XMPPLocalStorageChat(RuntimeEnvironment.getApplication())
        store.addAllChatMemberList(a.id, arrayListOf(ChatMemberBean().apply { userId = b.id; userDisplayName = b.name; ejjaberUserName = b.name; lastMessage = "Hi" }))
        // Archive status 1 puts the conversation on the archive screen.
        store.setArchiveStatus(a.id, b.id, 1)
        // The screen is opened through a controller, because recreate needs one.
        val screen = Robolectric.buildActivity(ArchiveListActivity::class.java).setup()
        val rows = screen.get().findViewById<RecyclerView>(R.id.recyclerChatMember)
        assertTrue(LocalServers.idleUntil { rows.findViewHolderForAdapterPosition(0) != null })
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.iv_menu).performClick()
        val sheet = { screen.get().supportFragmentManager.fragments.firstOrNull { it is BottomSheetChatDeleteArchiveFragment } }
        assertTrue(LocalServers.idleUntil { sheet()?.view != null })
        // recreate makes a new activity, and the sheet is looked up again in its fragment manager.
        screen.recreate()
        // The recreated sheet still shows Unarchive for an archived chat.
        assertEquals("Unarchive", sheet()!!.requireView().findViewById<TextView>(R.id.tvArchiveChat).text.toString())
    }

    // A delete for everyone that cannot reach the server is shown as failed; the message is kept on screen and in the database
    @Test
    fun ownMessageIsKeptWhenItsDeleteFails() {
        val (chat, fragment, got) = ownMessageSelected("Keep me")
        // no connection: the backend's address is a port nobody listens on
        val backend = ApiClient.BASE_URL
        // Toasts already shown are counted, so only a new one ends the wait.
        val toasts = ShadowToast.shownToastCount()
        // ServerSocket(0) is given a free port and closed at once, so the address points at a port
        // with no listener.
        ApiClient.BASE_URL = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort } + "/"
        try {
            chat.findViewById<android.view.View>(R.id.imgDeleteMsg).performClick()
            // The failed delete shows as a new toast.
            assertTrue(LocalServers.idleUntil { ShadowToast.shownToastCount() > toasts })
        } finally {
            // Restored even if the wait fails, so later tests reach the backend again.
            ApiClient.BASE_URL = backend
        }
        // The message stays TEXT on screen and in the database, not DELETED.
        assertEquals("TEXT", fragment.messagesBeanArrayList[0].chatMessage!!.mimeType)
        assertEquals(listOf("TEXT"), query("SELECT mime_type FROM pm_chat_messages WHERE stanza_id = ?", got[0].stanzaId))
    }
}
