/*
 * Relays WebRTC peer-connection events for the iOS audio call back into the viewer activity. The
 * local answer SDP, ICE candidates and candidate removals are posted to the UI thread and sent
 * through the viewer's portalService, but only when that service is set. ICE and DTLS state
 * changes update viewer.iceConnected or show a toast. Closure, stats and error events are only
 * logged.
 */
package com.obvaza.android.app.voice_call

import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription
import org.webrtc.StatsReport
import rx.functions.Action1

class IosAudioCallback(internal var viewer: ViewerActivityRTMP) : PeerConnectionClient.PeerConnectionEvents {

    override fun onLocalDescription(sdp: SessionDescription, serverSessionID: String) {
        RxScheduler.runOnUi(Action1<Any> {
            if (viewer.portalService != null) {
                viewer.addLogs("iosAudioCallback() ::sendAnswerSdpViewer ")
                // The answer sends the presenter name, the server session id that came with this
                // SDP, and the viewer's portal-sharing JSON.
                viewer.portalService?.sendAnswerSdpViewer(sdp, viewer.presenterName, serverSessionID, viewer.getJsonForPortalSharing())
            }

            // peerConnectionParametersSubscriber is dereferenced with !!, so it must be set before
            // a local description arrives. A bitrate of zero or less skips setVideoMaxBitrate.
            if (viewer.peerConnectionParametersSubscriber!!.videoMaxBitrate > 0) {
                viewer.addLogs("iosAudioCallback() ::videoMaxBitrate ")
                viewer.peerConnectionClientSubscriber?.setVideoMaxBitrate(viewer.peerConnectionParametersSubscriber!!.videoMaxBitrate)
            }
        })
    }

    override fun onIceCandidate(candidate: IceCandidate, serverSessionID: String) {
        RxScheduler.runOnUi(Action1<Any> {
            if (viewer.portalService != null) {
                viewer.addLogs("onIceCandidate ")
                viewer.portalService?.sendLocalIceCandidateViewer(viewer, candidate)
            }
        })
    }


    override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>) {
        RxScheduler.runOnUi(Action1<Any> {
            if (viewer.portalService != null) {
                viewer.addLogs("onIceCandidatesRemoved ")
                viewer.portalService?.sendLocalIceCandidateRemovals(candidates)
            }
        })
    }


    override fun onIceConnected() {
        viewer.addLogs("onIceConnected ")
        // iceConnected is written only inside UI-thread blocks, both here and in
        // onIceDisconnected. addLogs runs first, on whatever thread delivers the event.
        RxScheduler.runOnUi(Action1<Any> { viewer.iceConnected = true })
    }

    override fun onIceDisconnected() {
        viewer.addLogs("ICE disconnected ios audio ")
        RxScheduler.runOnUi(Action1<Any> {
            viewer.logAndToast("ICE disconnected ios audip")
            viewer.iceConnected = false
        })
    }

    override fun onConnected() {
        viewer.addLogs("DTLS connected ios audio ")

        RxScheduler.runOnUi(Action1<Any> { viewer.logAndToast("DTLS connected ios audio") })
    }

    override fun onDisconnected() {
        viewer.addLogs("DTLS onDisconnected ios audio ")

        RxScheduler.runOnUi(Action1<Any> { viewer.logAndToast("DTLS disconnected ios audio") })
    }


    /**
     * These three events change no viewer state; they only add a log line.
     */
    override fun onPeerConnectionClosed() {
        viewer.addLogs("onPeerConnectionClosed")
    }

    override fun onPeerConnectionStatsReady(reports: Array<StatsReport>) {
        viewer.addLogs("onPeerConnectionStatsReady")
    }

    override fun onPeerConnectionError(description: String) {
        viewer.addLogs("onPeerConnectionError :: $description")
    }
}
