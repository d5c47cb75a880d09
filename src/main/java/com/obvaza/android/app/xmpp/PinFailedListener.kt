package com.obvaza.android.app.xmpp

import com.obvaza.android.app.utils.Logger

import org.jivesoftware.smackx.ping.PingFailedListener

/**
 * Ping failed.
 * Indicates that server did not respond to a ping.
 */
internal object PinFailedListener : PingFailedListener {
    /**
     * Only logs; no reconnect is started here.
     */
    override fun pingFailed() {
        Logger.d(MyXMPP.TAG, "setPinManager : pingFailed ")
    }
}
