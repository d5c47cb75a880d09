/*
 * Turns roster presence events into status updates on the activity that is currently shown.
 * Available presences mark the user "Online" and unavailable ones mark the user "Offline", keyed
 * by the localpart of the full JID. Nothing is updated when no activity is current. The error,
 * subscribed and unsubscribed events only pass through to the base listener.
 */
package com.obvaza.android.app.xmpp

import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.utils.AppUtils

import org.jivesoftware.smack.packet.Presence
import org.jivesoftware.smack.roster.AbstractPresenceEventListener
import org.jxmpp.jid.BareJid
import org.jxmpp.jid.FullJid
import org.jxmpp.jid.Jid

/**
 * The type Roster presence listener.
 */
internal class RosterPresenceListener : AbstractPresenceEventListener() {
    override fun presenceAvailable(address: FullJid?, availablePresence: Presence) {
        super.presenceAvailable(address, availablePresence)
        // An available presence counts only if it carries a non-empty status text and the address
        // has a non-empty bare JID.
        if (address != null && AppUtils.isStrNotNull(availablePresence.status) && AppUtils.isStrNotNull("" + address.asBareJid().toString())) {
            val currentActivity = PortalApp.instance.currentActivity
            currentActivity?.updateUserStatus("Online", "" + address.localpartOrNull.toString())
        }
    }

    override fun presenceUnavailable(address: FullJid?, presence: Presence) {
        super.presenceUnavailable(address, presence)
        // Offline updates do not need a status string, since servers often send none.
        if (address != null && AppUtils.isStrNotNull("" + address.asBareJid().toString())) {
            val currentActivity = PortalApp.instance.currentActivity
            currentActivity?.updateUserStatus("Offline", "" + address.localpartOrNull.toString())
        }
    }

    /**
     * These overrides add nothing beyond what the base AbstractPresenceEventListener does.
     */
    override fun presenceError(address: Jid, errorPresence: Presence) {
        super.presenceError(address, errorPresence)
    }

    override fun presenceSubscribed(address: BareJid, subscribedPresence: Presence) {
        super.presenceSubscribed(address, subscribedPresence)
    }

    override fun presenceUnsubscribed(address: BareJid, unsubscribedPresence: Presence) {
        super.presenceUnsubscribed(address, unsubscribedPresence)
    }
}
