package com.obvaza.android.app.xmpp

import com.obvaza.android.app.utils.Logger

import org.jivesoftware.smack.packet.Presence

/**
 * Instantiates a new Muc room presence runnable.
 *
 * @param presence the presence
 */
internal class MucRoomPresenceRunnable(
        private val presence: Presence
) : Runnable {

    /**
     * The presence is captured at construction, so this logs the stanza as it stood when posted.
     */
    override fun run() {
        val mucListenerPacket = presence.toString()
        Logger.d(
                "mucRoomPresence", """
     addParticipantListener :: $mucListenerPacket
     from : ${presence.from}
     """.trimIndent()
        )
    }
}
