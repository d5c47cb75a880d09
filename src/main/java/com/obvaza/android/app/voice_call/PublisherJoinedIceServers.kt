/*
 * An ICE server list holding one public STUN server on creation, the same entry that
 * OnServerConnectedIceServers adds.
 */
package com.obvaza.android.app.voice_call

import java.util.LinkedList

import org.webrtc.PeerConnection

internal class PublisherJoinedIceServers : LinkedList<PeerConnection.IceServer>() {

    init {
        // Add ICE servers
        add(PeerConnection.IceServer("stun:stun.l.google.com:19302"))
    }

}
