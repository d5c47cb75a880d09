package com.obvaza.android.app.xmpp

import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.database.XMPPLocalStorageChat

import org.jivesoftware.smack.packet.Stanza
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener
import org.jxmpp.jid.Jid
import org.jxmpp.jid.impl.LocalDomainAndResourcepartJid

/**
 * Called when a message delivery report is received and delivery receipt request was asked.
 *
 * @param fromJid the JID of the user who received the message. This equals to "to" JID.
 * @param toJid   the JID of the user who originally sent the message. This equals to "from" JID.
 * @param receipt the id of the message that was received by the entity.
 * @param stanza  the stanza that caused the triggering of the receipt call
 */
internal object MessageDeliveryReportListener : ReceiptReceivedListener {
    override fun onReceiptReceived(fromJid: Jid, toJid: Jid, receipt: String, stanza: Stanza) {
        // Both casts throw ClassCastException if a JID is not a local@domain/resource form.
        val to = (toJid as LocalDomainAndResourcepartJid).localpart.toString()
        val from = (fromJid as LocalDomainAndResourcepartJid).localpart.toString()
        Logger.d(
                MyXMPP.TAG,
                "messageDeliveryReport sender($from) receiver($to) -> $receipt"
        )

        val currentActivity = PortalApp.instance.currentActivity
        // The screen is notified only when an activity is current; the database update below
        // always runs.
        currentActivity?.onMessageDelivered(receipt, to, from)


        // A new storage instance is created for every receipt.
        val db = XMPPLocalStorageChat(PortalApp.context)
        db.setMessageAsDelivered(receipt)

    }
}
