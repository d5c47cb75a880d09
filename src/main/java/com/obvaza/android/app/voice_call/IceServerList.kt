package com.obvaza.android.app.voice_call

import org.webrtc.PeerConnection
import java.util.LinkedList

/**
 * ICE server list that starts with one public STUN server; callers may append more.
 */
// ICE servers used when answering the viewer audio offer
class IceServerList : LinkedList<PeerConnection.IceServer>() {
    /**
     * Starts with one public STUN server, so every new list holds at least one entry before
     * callers add more.
     */
    init {
        val iceServer = PeerConnection.IceServer("stun:stun.l.google.com:19302")
        this.add(iceServer)
    }
}
