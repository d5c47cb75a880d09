/*
 * Applies a received remote session description to the shared static viewer peer connection,
 * logging and returning early when that connection has not been created.
 */
package com.obvaza.android.app.voice_call

import android.util.Log
import org.webrtc.SessionDescription
import rx.functions.Action1

internal class OnRemoteDescriptionAction (
    private val callbacks: ViewerServiceCallbacks,
    private val sdp: SessionDescription?
) : Action1<Any> {
    override fun call(o: Any?) {
        if (ViewerActivityRTMP.peerConnectionClientViewerFace == null) {
            Log.e(ViewerActivityRTMP.TAG, "Received remote SDP for non-initilized peer connection.")
            return
        }
        ViewerActivityRTMP.peerConnectionClientViewerFace!!.setRemoteDescription(sdp!!)
        // An answer is created only when the activity's signaling parameters mark this side as not
        // the initiator.
        if (!callbacks.activity.signalingParametersViewerFace!!.initiator) {
            callbacks.activity.logAndToast("Creating ANSWER...")
            ViewerActivityRTMP.peerConnectionClientViewerFace!!.createAnswer()
        }
    }

}
