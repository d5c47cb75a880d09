/*
 * Receives the unsent messages loaded from local storage and retries each one. Messages of type
 * text, gallery, album, shop or giphy are sent directly on an AsyncTask, as group or one-to-one
 * messages depending on isGroupChat. Any other type goes to MyXMPP.saveUserMedia. The reply to
 * that upload is handled by SaveUserMediaHandler, and the message is then sent by
 * SaveUserMediaTask.
 */
package com.obvaza.android.app.xmpp

import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.newdesign.model.MessageBean
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.database.XMPPLocalStorageChat

/**
 * The type Unsent messages call back.
 */
internal class UnsentMessagesCallBack
/**
 * Instantiates a new Unsent messages call back.
 *
 * @param xmpp the xmpp
 */
(val xmpp: MyXMPP) : XMPPLocalStorageChat.XMPPLocalDataBaseMessageCallBack() {

    // Each message starts its own task or upload, and the loop waits for none of them. An empty
    // list only logs a count of 0.
    override fun onSuccess(messageBeanArrayList: ArrayList<MessageBean>) {
        Logger.d(MyXMPP.TAG, "getAsyncAllUnsentMessages : " + messageBeanArrayList.size)
        val length = messageBeanArrayList.size
        var i = 0
        while (i < length) {
            val messageBean = messageBeanArrayList[i]
            val unsentChatMessage = messageBeanArrayList[i].chatMessage

            if (unsentChatMessage!!.isGroupChat) {
                // Mime types are compared ignoring case. For example, a VIDEO message falls
                // through to saveUserMedia, so it is uploaded before it is sent.
                if (unsentChatMessage.mimeType.equals(ChatMimeType.TEXT.toString(), ignoreCase = true) ||
                        unsentChatMessage.mimeType.equals(ChatMimeType.GALLERY.toString(), ignoreCase = true) ||
                        unsentChatMessage.mimeType.equals(ChatMimeType.ALBUM.toString(), ignoreCase = true) ||
                        unsentChatMessage.mimeType.equals(ChatMimeType.SHOP.toString(), ignoreCase = true) ||
                        unsentChatMessage.mimeType.equals(ChatMimeType.GIPHY.toString(), ignoreCase = true)) {
                    UnsentGroupMessageTask(this, messageBean).execute()
                } else {
                    xmpp.saveUserMedia(messageBean)
                }
            } else if (unsentChatMessage.mimeType.equals(ChatMimeType.TEXT.toString(), ignoreCase = true) ||
                    unsentChatMessage.mimeType.equals(ChatMimeType.GALLERY.toString(), ignoreCase = true) ||
                    unsentChatMessage.mimeType.equals(ChatMimeType.ALBUM.toString(), ignoreCase = true) ||
                    unsentChatMessage.mimeType.equals(ChatMimeType.SHOP.toString(), ignoreCase = true) ||
                    unsentChatMessage.mimeType.equals(ChatMimeType.GIPHY.toString(), ignoreCase = true)) {
                UnsentOne2OneMessageTask(this, messageBean).execute()
            } else {
                xmpp.saveUserMedia(messageBean)
            }
            i++
        }
    }
}
