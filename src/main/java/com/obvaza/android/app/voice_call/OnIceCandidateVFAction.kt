/*
 * Sends a local ICE candidate from the VF peer connection to portalServiceViewerFace as presenter,
 * tagged with the server session ID it arrived with.
 */
package com.obvaza.android.app.voice_call

import org.webrtc.IceCandidate

import rx.functions.Action1

internal class OnIceCandidateVFAction(private val outer: PeerConnectionClientVFListener, private val candidate: IceCandidate, private val serverSessionID: String) : Action1<Any?> {

    override fun call(t: Any?) {
        // Without the VF service, the candidate is discarded silently, before anything is logged.
        if (outer.rtmp.portalServiceViewerFace == null) {
            return
        }
        outer.rtmp.addLogs("peerConnectionClientVF :: onIceCandidateVF candidate " + candidate + "  serverSessionID :: " + serverSessionID)
        outer.rtmp.portalServiceViewerFace?.sendLocalIceCandidatePresenter(outer.rtmp, candidate, serverSessionID)
    }
}
