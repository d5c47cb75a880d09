/*
 * A list of ICE servers for WebRTC peer connections, preloaded with one STUN server.
 */
package com.obvaza.android.app.video_call

import org.webrtc.PeerConnection
import java.util.LinkedList

class GroupVideoCallIceServers : LinkedList<PeerConnection.IceServer>(){

    init {
        add(PeerConnection.IceServer("stun:stun.l.google.com:19302"))
    }

}
