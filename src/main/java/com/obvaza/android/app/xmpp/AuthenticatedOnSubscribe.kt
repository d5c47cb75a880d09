/*
 * On each subscription, this marks the XMPP connection as available with the status text "Online"
 * through XMPPHelper.setPresence.
 */
package com.obvaza.android.app.xmpp

import org.jivesoftware.smack.packet.Presence

import rx.Observable
import rx.Subscriber

internal object AuthenticatedOnSubscribe : Observable.OnSubscribe<Any> {
    override fun call(subscriber: Subscriber<in Any>) {
        XMPPHelper.setPresence(
                Presence.Type.available, "Online",
                Presence.Mode.available
        )
    }
}
