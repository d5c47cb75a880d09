/*
 * Passes removed local ICE candidates of the VF peer connection to portalServiceViewerFace; unlike
 * the add path, no server session ID goes with them.
 */
package com.obvaza.android.app.voice_call

import org.webrtc.IceCandidate

import rx.functions.Action1

internal class OnIceCandidatesRemovedVFAction(private val outer: PeerConnectionClientVFListener, private val candidates: Array<IceCandidate>) : Action1<Any?> {

    override fun call(t: Any?) {
        // A missing VF service ends the call early with no log.
        if (outer.rtmp.portalServiceViewerFace == null) {
            return
        }
        outer.rtmp.addLogs("peerConnectionClientVF :: onIceCandidatesRemovedVF candidate " + candidates + " ")

        outer.rtmp.portalServiceViewerFace?.sendLocalIceCandidateRemovals(candidates)
    }
}
