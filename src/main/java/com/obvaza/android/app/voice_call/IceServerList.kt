package com.obvaza.android.app.voice_call

import org.webrtc.PeerConnection
import java.util.LinkedList

/**
 * ICE server list that starts with one public STUN server; callers may append more.
 */
internal class IceServerList : LinkedList<PeerConnection.IceServer>() {

    init {
        val iceServer = PeerConnection.IceServer("stun:stun.l.google.com:19302")
        this.add(iceServer)
    }
}
