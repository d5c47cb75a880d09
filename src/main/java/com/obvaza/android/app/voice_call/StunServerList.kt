/*
 * Linked list of ICE servers that holds one public STUN server from construction on; every
 * override passes straight to the inherited list behavior.
 */
package com.obvaza.android.app.voice_call

import java.util.LinkedList

import org.webrtc.PeerConnection.IceServer

class StunServerList : LinkedList<IceServer> {
    constructor() {
        // The host and port are joined to the stun: scheme to form the single server URL.
        add(IceServer("stun:" + "stun.l.google.com:19302"))
    }

    override fun contains(element: IceServer): Boolean {
        return super.contains(element)
    }

    override fun indexOf(`object`: IceServer): Int {
        return super.indexOf(`object`)
    }

    override fun lastIndexOf(`object`: IceServer): Int {
        return super.lastIndexOf(`object`)
    }

    override fun remove(`object`: IceServer): Boolean {
        return super.remove(`object`)
    }

    override fun removeAt(index: Int): IceServer {
        return super.removeAt(index)
    }

    override val size: Int
        get() = super.size
}
