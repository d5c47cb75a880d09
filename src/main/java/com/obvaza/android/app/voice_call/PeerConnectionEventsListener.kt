/*
 * Receives WebRTC peer-connection callbacks and forwards them to the owning ViewerActivityRTMP.
 * Most callbacks move their work onto the UI thread through RxScheduler.runOnUi, either as an
 * inline lambda or as an action object that is given this listener. The local description is
 * handed to the portal service as the viewer's answer, and then the optional bitrate cap is
 * applied. Disconnects are logged as Info or Error depending on who closed the session. The
 * closed, stats and error callbacks only append to the activity's log.
 */
package com.obvaza.android.app.voice_call

import android.util.Log
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription
import org.webrtc.StatsReport

class PeerConnectionEventsListener(internal val activity: ViewerActivityRTMP) : PeerConnectionClient.PeerConnectionEvents {
    /**
     * Returns the same activity instance under a second name and holds no state of its own.
     */
    internal val rtmp: ViewerActivityRTMP get() = activity

    override fun onLocalDescription(sdp: SessionDescription, serverSessionID: String) {
        RxScheduler.runOnUi {
            // Without a portal service the answer is not sent, but the bitrate step below still
            // runs.
            if (activity.portalService != null) {
                activity.logAndToast("sendAnswerSdpViewer")
                activity.addLogs("onLocalDescription :: sendAnswerSdpViewer")
                activity.portalService?.sendAnswerSdpViewer(sdp, activity.presenterName, serverSessionID, activity.getJsonForPortalSharing())
            }
            // peerConnectionParameters must already be set here. A limit of zero or less skips the
            // setVideoMaxBitrate call, while for example 1700 is passed through unchanged.
            if (activity.peerConnectionParameters?.videoMaxBitrate!! > 0) {
                Log.d(ViewerActivityRTMP.TAG, "Set video maximum bitrate: " + activity.peerConnectionParameters!!.videoMaxBitrate)
                activity.addLogs("onLocalDescription :: videoMaxBitrate")
                activity.peerConnectionClient?.setVideoMaxBitrate(activity.peerConnectionParameters!!.videoMaxBitrate)
            }
        }
    }

    override fun onIceCandidate(candidate: IceCandidate, serverSessionID: String) {
        // serverSessionID is not passed on; the action receives only this listener and the
        // candidate.
        RxScheduler.runOnUi(OnIceCandidateAction(this, candidate))
    }

    override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>) {
        RxScheduler.runOnUi(OnIceCandidatesRemovedAction(this, candidates))
    }

    override fun onIceConnected() {
        // The log entry is written on the callback's thread before the UI work is queued.
        activity.addLogs("onIceConnected")
        RxScheduler.runOnUi(OnIceConnectedAction(this))

    }

    override fun onIceDisconnected() {
        activity.addLogs("onIceDisconnected")
        // isCloseByViewer separates a disconnect the viewer started (logged as Info) from an
        // unexpected one (logged as Error).
        if (activity.isCloseByViewer) {
            activity.fabricCustomLog(activity.EVENT_PORTAL_VIEW, "Info", activity.ACTION_DTLS_DISCONNECTED, "DTLS Disconnected")
        } else {
            activity.fabricCustomLog(activity.EVENT_PORTAL_VIEW, "Error", activity.ACTION_DTLS_AUTO_DISCONNECTED, "DTLS Auto Disconnected")
        }
        RxScheduler.runOnUi(OnIceDisconnectedAction(this))

    }

    override fun onConnected() {
        RxScheduler.runOnUi(OnConnectedAction(this))

    }

    override fun onDisconnected() {
        RxScheduler.runOnUi(OnDisconnectedAction(this))

    }

    override fun onPeerConnectionClosed() {
        activity.addLogs("onPeerConnectionClosed")
    }

    override fun onPeerConnectionStatsReady(reports: Array<StatsReport>) {
        activity.addLogs("onPeerConnectionStatsReady")
    }

    override fun onPeerConnectionError(description: String) {
        activity.addLogs("onPeerConnectionError :: $description")
    }
}
