/*
 * Tells portalService which local ICE candidates of the main peer connection were removed; when
 * portalService is null, nothing is logged or sent.
 */
package com.obvaza.android.app.voice_call

import org.webrtc.IceCandidate

import rx.functions.Action1

internal class OnIceCandidatesRemovedAction(private val outer: PeerConnectionEventsListener, private val candidates: Array<IceCandidate>) : Action1<Any?> {

    override fun call(t: Any?) {
        if (outer.rtmp.portalService != null) {
            outer.rtmp.addLogs("onIceCandidatesRemoved :: $candidates")
            outer.rtmp.portalService?.sendLocalIceCandidateRemovals(candidates)
        }
    }
}
