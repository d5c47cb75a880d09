/*
 * Forwards one local ICE candidate from the main peer connection to portalService for the viewer
 * side; if portalService is null, the candidate is dropped without logging.
 */
package com.obvaza.android.app.voice_call

import org.webrtc.IceCandidate

import rx.functions.Action1

internal class OnIceCandidateAction(private val outer: PeerConnectionEventsListener, private val candidate: IceCandidate) : Action1<Any?> {

    override fun call(t: Any?) {
        if (outer.rtmp.portalService != null) {
            outer.rtmp.addLogs("onIceCandidate :: $candidate")
            outer.rtmp.portalService!!.sendLocalIceCandidateViewer(outer.rtmp, candidate)
        }
    }
}
