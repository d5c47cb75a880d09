package com.obvaza.android.app.xmpp

import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.database.LocalDatabaseAPICallback
import com.obvaza.android.app.utils.database.XMPPLocalStorageChat

/**
 * The type Add record member table callback.
 */
/**
 * Instantiates a new Add record member table callback.
 *
 * @param xmpp                 the xmpp
 * @param chatMemberBean       the chat member bean
 * @param xmppLocalStorageChat the local chat storage
 * @param chatMessageBean      the chat message bean
 * @param strJsonMessage       the str json message
 */
internal class AddRecordMemberTableCallback(private val xmpp: MyXMPP,
                                            private val chatMemberBean: ChatMemberBean,
                                            private val xmppLocalStorageChat: XMPPLocalStorageChat,
                                            private val chatMessageBean: MessageBean.ChatMessage,
                                            private val strJsonMessage: String
) : LocalDatabaseAPICallback() {

    override fun onDatabaseInsertFinished(lastInsertedId: Long) {
        // contact type 1 is a one-to-one chat, otherwise the group id identifies the conversation
        val userId = if (chatMemberBean.contactType == 1) chatMemberBean.userId else chatMemberBean.groupId
        // Contact type 1 looks up the conversation by user id; any other value uses the group id.
        chatMemberBean.conversionId = xmppLocalStorageChat.getConversationId(xmpp.myUserId, userId)

        // A blank or null message id is replaced before storage so every stored row carries an id.
        if (!AppUtils.isStrNotNull(chatMessageBean.messageId)) {
            chatMessageBean.messageId = "" + AppUtils.getMessageId()
        }

        val messageBean = MessageBean()
        messageBean.jsonMessage = strJsonMessage
        messageBean.chatMessage = chatMessageBean
        // Marked as sent because this runs after the member record insert has finished, not after
        // delivery.
        messageBean.isSent = true
        val messageBeanArrayList = ArrayList<MessageBean>()
        messageBeanArrayList.add(messageBean)
        // A single-element list is passed because the storage call takes a batch.
        xmpp.addMessageToLocalStorage(chatMemberBean, messageBeanArrayList)
    }
}
