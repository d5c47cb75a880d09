/*
 * Adds a remote ICE candidate to the shared static viewer peer connection; when that connection is
 * null, the candidate is dropped with only an error log.
 */
package com.obvaza.android.app.voice_call

import android.util.Log
import org.webrtc.IceCandidate
import rx.functions.Action1

internal class OnRemoteIceCandidateAction(
    private val candidate: IceCandidate?
) : Action1<Any> {
    override fun call(o: Any?) {
        if (ViewerActivityRTMP.peerConnectionClientViewerFace == null) {
            Log.e(ViewerActivityRTMP.TAG, "Received ICE candidate for a non-initialized peer connection.")
            return
        }
        ViewerActivityRTMP.peerConnectionClientViewerFace!!.addRemoteIceCandidate(candidate!!)
    }

}
