/*
 * Supplies a one-entry ICE server list, a public Google STUN server, for signaling parameters.
 */
package com.obvaza.android.app.voice_call

import java.util.LinkedList
import org.webrtc.PeerConnection

class ServerConnectedIceServers : LinkedList<PeerConnection.IceServer>() {
    init {
        add(PeerConnection.IceServer("stun:stun.l.google.com:19302"))
    }
}
