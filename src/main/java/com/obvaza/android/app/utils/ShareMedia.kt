/*
 * Builds an album, gallery or shop chat message, fills the sender fields from stored preferences
 * and sends it as JSON over the shared MyXMPP connection on an AsyncTask thread. A group message
 * (contactType 2) goes to a multi-user chat room that is joined for this send and left afterwards.
 * Any other message goes as a one-to-one chat stanza carrying a delivery receipt request. After a
 * send, a conversation row is written to local storage, then the message is stored under that
 * conversation, and only when that second insert finishes is ChatActivity opened for a result.
 */
package com.obvaza.android.app.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.widget.Toast

import com.google.gson.Gson
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.ui.activity.ChatActivity
import com.obvaza.android.app.utils.database.LocalDatabaseAPICallback
import com.obvaza.android.app.utils.database.XMPPLocalStorageChat
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.xmpp.MyXMPP
import com.obvaza.android.app.xmpp.XMPPHelper

import java.io.Serializable

import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smackx.muc.MultiUserChat
import org.jivesoftware.smackx.muc.MultiUserChatManager
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest
import org.jxmpp.jid.EntityBareJid
import org.jxmpp.jid.EntityJid
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.jid.parts.Resourcepart

/**
 * The receiver fields describe the conversation row written after a send. context must be an
 * Activity because the last step calls startActivityForResult on it, and myUserId owns the local
 * conversation rows.
 */
class ShareMedia(
    private val context: Activity,
    private val myUserId: Int,
    private val chatMimeType: ChatMimeType,
    private val receiverDisplayName: String,
    private val receiverProfilePic: String?,
    private val recUserId: Int
) {
    private val TAG = ShareMedia::class.java.simpleName
    /**
     * The !! on displayName, profileImage and albumImage throws NullPointerException on null
     * before anything is sent. For a group send, profilePicture is replaced with the constructor's
     * receiverProfilePic.
     */
    fun shareAlbum(
        displayName: String?,
        profileImage: String?,
        albumId: Int,
        albumImage: String?,
        contactType: Int,
        groupUserId: Int,
        xmppReceiver: String
    ) {

        val chatMessage = MessageBean.ChatMessage()
        chatMessage.message = ""
        chatMessage.mimeType = ChatMimeType.ALBUM.toString()
        chatMessage.userType = 0
        chatMessage.attachmentUrl = ""
        chatMessage.thumbUrl = ""
        // The sender identity comes from preferences, not from the constructor's myUserId, so both
        // must refer to the same logged-in user.
        chatMessage.userIdSender = PreferenceManager.getIntPreference(context, "userID")
        chatMessage.displayNameSender = PreferenceManager.getStringPreference(context, "displayName")
        chatMessage.xmppUserNameSender = PreferenceManager.getStringPreference(context, "xmppUserName")
        chatMessage.profilePicture = PreferenceManager.getStringPreference(context, "userProfileImage")
        chatMessage.time = AppUtils.currentUTCFullDate

        val album = MessageBean.ChatMessage.Album()
        album.displayName = displayName!!
        album.profileImage = profileImage!!
        album.albumId = albumId
        album.image = albumImage!!
        chatMessage.album = album
        // Only contactType 2 takes the group path, where xmppReceiver is ignored. Every other
        // value is sent one-to-one to xmppReceiver.
        if (contactType == 2) {
            chatMessage.isGroupChat = true
            chatMessage.groupId = groupUserId
            chatMessage.groupName = receiverDisplayName
            chatMessage.profilePicture = receiverProfilePic
        }
        sendMessageBg(chatMessage, xmppReceiver)
    }

    /**
     * Only displayName is forced non-null here. The other gallery fields may be null and serialize
     * as absent. For a group send, profilePicture becomes this profileImage argument.
     */
    fun shareGallery(
        displayName: String?,
        profileImage: String?,
        galleryId: Int,
        galleryImage: String?,
        caption: String?,
        contactType: Int,
        groupUserId: Int,
        xmppReceiver: String
    ) {
        val chatMessage = MessageBean.ChatMessage()
        chatMessage.message = ""
        chatMessage.mimeType = ChatMimeType.GALLERY.toString()
        chatMessage.userType = 0
        chatMessage.attachmentUrl = ""
        chatMessage.thumbUrl = ""
        chatMessage.userIdSender = PreferenceManager.getIntPreference(context, "userID")
        chatMessage.displayNameSender = PreferenceManager.getStringPreference(context, "displayName")
        chatMessage.xmppUserNameSender = PreferenceManager.getStringPreference(context, "xmppUserName")
        chatMessage.profilePicture = PreferenceManager.getStringPreference(context, "userProfileImage")
        chatMessage.time = AppUtils.currentUTCFullDate

        val gallery = MessageBean.ChatMessage.Gallery()
        gallery.displayName = displayName!!
        gallery.profileImage = profileImage
        gallery.galleryId = galleryId
        gallery.image = galleryImage
        gallery.caption = caption
        chatMessage.gallery = gallery
        if (contactType == 2) {
            chatMessage.isGroupChat = true
            chatMessage.groupId = groupUserId
            chatMessage.groupName = receiverDisplayName
            chatMessage.profilePicture = profileImage

        }
        sendMessageBg(chatMessage, xmppReceiver)
    }

    /**
     * categoryName, shopTitle, shopImage, shopDesc and price are forced non-null and throw on
     * null. displayName and profileImage may be null.
     */
    fun shareShop(
        creatorId: Int,
        displayName: String?,
        profileImage: String?,
        categoryId: Int,
        categoryName: String?,
        shopId: Int,
        shopTitle: String?,
        shopImage: String?,
        shopDesc: String?,
        price: String?,
        contactType: Int,
        groupUserId: Int,
        xmppReceiver: String
    ) {
        val chatMessage = MessageBean.ChatMessage()
        chatMessage.message = ""
        chatMessage.mimeType = ChatMimeType.SHOP.toString()
        chatMessage.userType = 0
        chatMessage.attachmentUrl = ""
        chatMessage.thumbUrl = ""
        chatMessage.userIdSender = PreferenceManager.getIntPreference(context, "userID")
        chatMessage.displayNameSender = PreferenceManager.getStringPreference(context, "displayName")
        chatMessage.xmppUserNameSender = PreferenceManager.getStringPreference(context, "xmppUserName")
        chatMessage.profilePicture = PreferenceManager.getStringPreference(context, "userProfileImage")
        chatMessage.time = AppUtils.currentUTCFullDate

        val shop = MessageBean.ChatMessage.Shop()
        shop.creatorId = creatorId
        shop.displayName = displayName
        shop.profileImage = profileImage
        shop.categoryId = categoryId
        shop.categoryName = categoryName!!
        shop.itemId = shopId
        shop.shopTitle = shopTitle!!
        shop.shopImage = shopImage!!
        shop.shopDesc = shopDesc!!
        shop.price = price!!

        chatMessage.shop = shop

        if (contactType == 2) {

            chatMessage.isGroupChat = true
            chatMessage.groupId = groupUserId
            chatMessage.groupName = receiverDisplayName
            chatMessage.profilePicture = profileImage

        }
        sendMessageBg(chatMessage, xmppReceiver)
    }

    /**
     * Routes on isGroupChat, which only the share methods set. The XMPP send, its blocking room
     * join and the database calls all start off the main thread.
     */
    private fun sendMessageBg(chatMessage: MessageBean.ChatMessage, xmppReceiver: String) {
        val mSendMessage = object : AsyncTask<Void, Void, Void>() {
            override fun doInBackground(vararg params: Void?): Void? {
                if (chatMessage.isGroupChat) {
                    sendGroupXMPPMessage(chatMessage)
                } else {
                    sendOne2OneXMPPMessage(chatMessage, xmppReceiver)
                }
                return null
            }
        }
        mSendMessage.execute()
    }

    /**
     * isSent records whether the connection was authenticated and connected before sending, not
     * whether sendStanza succeeded. With a null connection, isSent is false, sendStanza is skipped
     * through ?. and the message is still stored locally.
     */
    private fun sendOne2OneXMPPMessage(chatMessage: MessageBean.ChatMessage, xmppName: String) {
        var isSent: Boolean
        try {
            isSent = MyXMPP.connection != null && MyXMPP.connection?.isAuthenticated!! && MyXMPP.connection?.isConnected!!
            if (AppUtils.isStrNotNull(xmppName)) {
                val address = JidCreate.from(XMPPHelper.getEjabberdUserName(xmppName)) as EntityJid
                val jsonMessage = Gson().toJson(chatMessage)
                // The whole ChatMessage, serialized by Gson, is the stanza body.
                val message = Message(address, jsonMessage)
                DeliveryReceiptRequest.addTo(message)
                message.type = Message.Type.chat
                // stanzaId is copied onto chatMessage after jsonMessage was serialized. The stored
                // bean carries it, but the sent JSON was built without it.
                val stanzaId = message.stanzaId
                chatMessage.stanzaId = stanzaId
                DeliveryReceiptRequest.addTo(message)
                MyXMPP.connection?.sendStanza(message)
                val messageBean = MessageBean()
                messageBean.isSent = isSent
                messageBean.chatMessage = chatMessage
                messageBean.jsonMessage = jsonMessage
                handleMessageAfterSend(messageBean, xmppName)
            } else {
                // A blank receiver name sends nothing. The toast is posted through
                // RxScheduler.runOnUi because this code runs on the AsyncTask thread.
                RxScheduler.runOnUi { obj -> Toast.makeText(context, context.resources.getString(R.string.ADMIN_ERROR_MSG), Toast.LENGTH_LONG).show() }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Covers a failed JID parse, a failed cast to EntityJid or a failing sendStanza. No
            // local record is written in these cases.
            RxScheduler.runOnUi { obj -> Toast.makeText(context, context.resources.getString(R.string.ADMIN_ERROR_MSG), Toast.LENGTH_LONG).show() }
        }
    }

    /**
     * Builds the conversation row: contactType 2 with groupId for groups, otherwise contactType 1
     * with recUserId and the XMPP name. Name and picture come from the constructor in both cases.
     */
    private fun handleMessageAfterSend(messageBean: MessageBean, xmppName: String) {
        val chatMemberBean = ChatMemberBean()
        if (messageBean.chatMessage!!.isGroupChat) {
            chatMemberBean.contactType = 2
            chatMemberBean.groupId = messageBean.chatMessage!!.groupId
            chatMemberBean.userDisplayName = receiverDisplayName
            chatMemberBean.userImage = receiverProfilePic
        } else {
            chatMemberBean.contactType = 1
            chatMemberBean.userId = recUserId
            chatMemberBean.userDisplayName = receiverDisplayName
            chatMemberBean.userImage = receiverProfilePic
            chatMemberBean.ejjaberUserName = "" + xmppName
        }
        chatMemberBean.isLeft = false
        chatMemberBean.isFriend = true
        chatMemberBean.time = AppUtils.getCurrentTimeForDate("yyyy-MM-dd HH:mm:ss")
        // The row's last-message preview is the mime type string, such as the value of
        // ChatMimeType.SHOP, because these messages have empty text.
        chatMemberBean.lastMessage = messageBean.chatMessage!!.mimeType
        // The messageId is assigned only after sending, so it is stored locally but was not part
        // of the sent JSON.
        messageBean.chatMessage!!.messageId = "" + AppUtils.getMessageId()
        addRecordMemberTable(context, chatMemberBean, messageBean)
    }

    /**
     * The message insert needs the conversation id, so it runs inside this insert's completion
     * callback and not after the call returns.
     */
    private fun addRecordMemberTable(context: Context?, chatMemberBean: ChatMemberBean, messageBean: MessageBean) {
        val alChatMember = ArrayList<ChatMemberBean>()
        alChatMember.add(chatMemberBean)
        val xmppLocalStorageChat = XMPPLocalStorageChat(context!!)
        xmppLocalStorageChat.addAsyncDataInPMChatMember(context!!, myUserId, alChatMember, 1, false, object : LocalDatabaseAPICallback() {
            override fun onDatabaseInsertFinished(lastInsertedId: Long) {
                // A new row has conversionId 0, so the id is looked up by owner and partner. For
                // example, contactType 1 with userId 17 queries getConversationId(myUserId, 17);
                // groups use groupId instead.
                if (chatMemberBean.conversionId == 0) {
                    var userOrGroupId: Int
                    userOrGroupId = if (chatMemberBean.contactType == 1) {
                        chatMemberBean.userId
                    } else {
                        chatMemberBean.groupId
                    }
                    chatMemberBean.conversionId = xmppLocalStorageChat.getConversationId(myUserId, userOrGroupId)
                }
                val arrayList = ArrayList<MessageBean>()
                arrayList.add(messageBean)
                addMessageToLocalStorage(arrayList, chatMemberBean)
            }
        })
    }

    private fun addMessageToLocalStorage(messageBeans: ArrayList<MessageBean>, chatMemberBean: ChatMemberBean) {
        // Uses the application context for the database, while the Activity context is kept for
        // starting ChatActivity.
        val chat = XMPPLocalStorageChat(PortalApp.context)
        chat.addAsyXMPPMessage(chatMemberBean.conversionId, messageBeans)
        // The callback is attached after addAsyXMPPMessage has been called. The chat screen opens
        // only if this callback fires for that insert.
        chat.setMessageCallback(object : XMPPLocalStorageChat.XMPPLocalDataBaseMessageCallBack() {
            override fun onDatabaseInsertStarted() {}
            override fun onDatabaseInsertFinished() {
                Logger.d(TAG, "addMessageToLocalStorage : onDatabaseInsertStarted()")
                val i = Intent(context, ChatActivity::class.java)
                // ChatActivity receives the member row, including its resolved conversionId, as a
                // Serializable extra.
                i.putExtra("chatMemberBean", chatMemberBean as Serializable)
                // The result comes back to the Activity passed to the constructor under
                // Constant.REQUEST_CHAT_ACTIVITY.
                context.startActivityForResult(i,Constant.REQUEST_CHAT_ACTIVITY)
            }
        })
    }

    /**
     * The room name is "pmgc" plus the group id, for example groupId 42 gives "pmgc42", which
     * XMPPHelper.getRoomName turns into the room address. If the join fails or the connection is
     * not authenticated, nothing is sent or stored and no toast is shown.
     */
    private fun sendGroupXMPPMessage(chatMessage: MessageBean.ChatMessage) {
        val chatRoom = "pmgc" + chatMessage.groupId
        var isSent = false
        try {
            isSent = MyXMPP.connection != null && MyXMPP.connection?.isAuthenticated!! && MyXMPP.connection?.isConnected!!
            val address = JidCreate.entityBareFrom(XMPPHelper.getRoomName(chatRoom))
            val jsonMessage = Gson().toJson(chatMessage)
            val message = Message(address, jsonMessage)
            // As in the one-to-one path, stanzaId is copied after jsonMessage was serialized.
            chatMessage.stanzaId = message.stanzaId
            message.type = Message.Type.groupchat
            val multiUserChat = joinMUCRoom(chatRoom)
            if (multiUserChat != null && multiUserChat.isJoined) {
                multiUserChat.sendMessage(message)
                val messageBean = MessageBean()
                messageBean.chatMessage = chatMessage
                messageBean.isSent = isSent
                messageBean.jsonMessage = jsonMessage
                // The empty name is acceptable because group rows do not store an XMPP user name.
                handleMessageAfterSend(messageBean, "")
                // The room is left only after the send and the start of local storage. An
                // exception before this line skips the leave.
                multiUserChat.leave()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Joins with the user's xmppUserName preference as the nickname. The join blocks and can
     * throw, which the caller catches. Returns null when the connection is missing or not
     * authenticated.
     */
    private fun joinMUCRoom(roomName: String): MultiUserChat? {
        Logger.e(TAG, "roomName name ::: $roomName")
        if (MyXMPP.connection != null && MyXMPP.connection?.isAuthenticated!!) {
            val multiUserChatManager = MultiUserChatManager.getInstanceFor(MyXMPP.connection)
            val entityBareJid = JidCreate.bareFrom(XMPPHelper.getRoomName(roomName))
            val multiUserChat = multiUserChatManager.getMultiUserChat(entityBareJid as EntityBareJid)
            val enterConfigurationBuilder = multiUserChat.getEnterConfigurationBuilder(Resourcepart.from(PreferenceManager.getStringPreference(context, "xmppUserName")))
            // Asks the room not to replay past messages on join, since the room is entered only to
            // send one message.
            enterConfigurationBuilder.requestNoHistory()
            multiUserChat.join(enterConfigurationBuilder.build())
            return multiUserChat
        }
        return null
    }
}
