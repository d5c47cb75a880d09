/*
 * Routes PeerConnectionClient callbacks to the group call activity. Local offers, local ICE
 * candidates and removed candidates are handed to the activity through RxScheduler.runOnUi, while
 * answers go to the activity together with the server session ID on the thread that delivered the
 * callback. Every handler that logs writes a start entry and an end entry through
 * ErrorHandler.errorLog, with the activity as context. The receiver keeps no state of its own, so
 * all effects land on the activity passed in.
 */
package com.obvaza.android.app.video_call

import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription
import org.webrtc.StatsReport

internal class PeerConnectionEventsReceiver(val activity: GroupVideoCallActivity) : PeerConnectionClient.PeerConnectionEvents {

    // Offers are sent on the UI thread, answers are sent directly.
    override fun onLocalDescription(sdp: SessionDescription, serverSessionID: String) {
        // Every handler in this class logs under the same method name, so entries from different
        // callbacks are told apart only by their message text.
        var methodname = "peerConnectionEventsReceiver()"

        var classname = this.javaClass.simpleName
        ErrorHandler.errorLog(activity, methodname, classname, "onLocalDescription  start")
        // Descriptions of any type other than OFFER or ANSWER match neither branch and produce
        // only the two log entries.
        if (sdp.type == SessionDescription.Type.OFFER) {
            RxScheduler.runOnUi {
                activity.sendSdp(sdp)
            }
        } else if (sdp.type == SessionDescription.Type.ANSWER) {
            // Only the answer path forwards serverSessionID; sendSdp receives the offer
            // description alone.
            activity.sendAnswerSdp(sdp, serverSessionID)
        }
        ErrorHandler.errorLog(activity, methodname, classname, "onLocalDescription  end")
    }

    // Send the local Ice candidate on the UI thread.
    override fun onIceCandidate(candidate: IceCandidate, serverSessionID: String) {
        var methodname = "peerConnectionEventsReceiver()"
        var classname = this.javaClass.simpleName
        ErrorHandler.errorLog(activity, methodname, classname, "onIceCandidate  start")
        // The candidate and serverSessionID are captured by the lambda and reach the activity
        // unchanged once the UI thread runs it.
        RxScheduler.runOnUi {
            activity.sendLocalIceCandidate(candidate, serverSessionID)
        }
        ErrorHandler.errorLog(activity, methodname, classname, "onIceCandidate  end")
    }

    // Handle removed Ice candidates on the UI thread.
    override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>) {
        var methodname = "peerConnectionEventsReceiver()"
        var classname = this.javaClass.simpleName
        ErrorHandler.errorLog(activity, methodname, classname, "onIceCandidatesRemoved  start")
        // The whole candidates array is passed on as one call rather than one call per candidate.
        RxScheduler.runOnUi {
            activity.removeRemoteIceCandidates(candidates)
        }
        ErrorHandler.errorLog(activity, methodname, classname, "onIceCandidatesRemoved  end")
    }

    /**
     * The connection-state callbacks below follow the same pattern of a start entry, a runOnUi
     * call and an end entry.
     */
    override fun onIceConnected() {
        var methodname = "peerConnectionEventsReceiver()"
        var classname = this.javaClass.simpleName
        ErrorHandler.errorLog(activity, methodname, classname, "onIceConnected  start")
        RxScheduler.runOnUi {
        }
        ErrorHandler.errorLog(activity, methodname, classname, "onIceConnected  end")
    }

    override fun onIceDisconnected() {
        var methodname = "peerConnectionEventsReceiver()"
        var classname = this.javaClass.simpleName
        ErrorHandler.errorLog(activity, methodname, classname, "onIceDisconnected  start")
        RxScheduler.runOnUi {
        }
        ErrorHandler.errorLog(activity, methodname, classname, "onIceDisconnected  end")
    }

    override fun onConnected() {
        var methodname = "peerConnectionEventsReceiver()"
        var classname = this.javaClass.simpleName
        ErrorHandler.errorLog(activity, methodname, classname, "onConnected  start")
        RxScheduler.runOnUi {
        }
        ErrorHandler.errorLog(activity, methodname, classname, "onConnected  end")
    }

    override fun onDisconnected() {
        var methodname = "peerConnectionEventsReceiver()"
        var classname = this.javaClass.simpleName
        ErrorHandler.errorLog(activity, methodname, classname, "onDisconnected  start")
        RxScheduler.runOnUi {
        }
        ErrorHandler.errorLog(activity, methodname, classname, "onDisconnected  end")
    }

    override fun onPeerConnectionClosed() {
    }

    override fun onPeerConnectionStatsReady(reports: Array<StatsReport>) {
    }

    override fun onPeerConnectionError(description: String) {
    }
}
