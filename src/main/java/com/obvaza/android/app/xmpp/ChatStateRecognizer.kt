/*
 * Receives message event notifications (cancelled, offline, delivered, displayed and composing)
 * for a sender JID and packet id. Each handler only writes a line to the debug log under
 * MyXMPP.TAG, and no state is kept.
 */
package com.obvaza.android.app.xmpp

import com.obvaza.android.app.utils.Logger

import org.jivesoftware.smackx.xevent.MessageEventNotificationListener
import org.jxmpp.jid.Jid

/**
 * The type Chat state recognizer.
 */
internal class ChatStateRecognizer : MessageEventNotificationListener {

    override fun cancelledNotification(from: Jid?, packetID: String?) {
        Logger.d(MyXMPP.TAG, "chatStateRecognizer :: cancelledNotification :: ")
    }

    override fun offlineNotification(from: Jid?, packetID: String?) {
        Logger.d(MyXMPP.TAG, "chatStateRecognizer :: offlineNotification :: ")
    }

    override fun deliveredNotification(from: Jid?, packetID: String?) {
        // The sender JID is put into the log text as it is, and packetID is read by none of the
        // handlers.
        Logger.d(MyXMPP.TAG, "chatStateRecognizer :: deliveredNotification :: readed all messages of $from ")
    }

    override fun displayedNotification(from: Jid?, packetID: String?) {
        Logger.d(MyXMPP.TAG, "chatStateRecognizer :: displayedNotification ::  read all messages your message $from ")
    }

    override fun composingNotification(from: Jid?, packetID: String?) {
        Logger.d(MyXMPP.TAG, "chatStateRecognizer :: composingNotification :: ")
    }

}
