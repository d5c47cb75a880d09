/*
 * Rx action that, when called, sends its stored removed local ICE candidates to the portal service
 * if one is set; its argument is ignored.
 */
package com.obvaza.android.app.voice_call

import org.webrtc.IceCandidate

import rx.functions.Action1

class IceCandidatesRemovedAction(private val candidates: Array<IceCandidate>) : Action1<Any?> {

    override fun call(`object`: Any?) {
        if (BroadCasterActivity.portalService != null) {
            BroadCasterActivity.portalService!!.sendLocalIceCandidateRemovals(candidates)
        }
    }

}
