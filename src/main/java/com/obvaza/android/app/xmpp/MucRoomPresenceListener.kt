package com.obvaza.android.app.xmpp

import android.os.Handler
import android.os.Looper

import org.jivesoftware.smack.PresenceListener
import org.jivesoftware.smack.packet.Presence

/**
 * Posts every MUC room presence to the main thread for logging.
 */
internal object MucRoomPresenceListener : PresenceListener {
    override fun processPresence(presence: Presence) {
        // A new Handler is built for each presence; posting to the main looper keeps logging off
        // the Smack reader thread.
        Handler(Looper.getMainLooper()).post(MucRoomPresenceRunnable(presence))
    }
}
