/*
 * An ICE server list that starts out holding a single public STUN server.
 */
package com.obvaza.android.app.voice_call

import java.util.LinkedList

import org.webrtc.PeerConnection

internal class OnServerConnectedIceServers : LinkedList<PeerConnection.IceServer>() {

    init {
        add(PeerConnection.IceServer("stun:stun.l.google.com:19302"))
    }

}
