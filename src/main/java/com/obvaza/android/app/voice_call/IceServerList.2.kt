package com.obvaza.android.app.voice_call

import java.util.LinkedList

import org.webrtc.PeerConnection

// ICE servers used when answering the viewer audio offer
class IceServerList : LinkedList<PeerConnection.IceServer>() {
    /**
     * Starts with one public STUN server, so every new list holds at least one entry before
     * callers add more.
     */
    init {
        add(PeerConnection.IceServer("stun:stun.l.google.com:19302"))
    }
}
