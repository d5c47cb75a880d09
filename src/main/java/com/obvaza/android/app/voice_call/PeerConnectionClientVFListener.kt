/*
 * Receives events from the VF peer connection client and forwards most of them, wrapped in the
 * matching VF action class, to RxScheduler.runOnUi, giving each action the activity through rtmp.
 * Closing only writes a log line and errors only go to Logcat, both handled directly here.
 * callConnectedVF is the step that OnConnectedVFAction finishes with.
 */
package com.obvaza.android.app.voice_call

import android.util.Log

import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.voice_call.utils.XMPPEvent
import com.obvaza.android.app.voice_call.vf.PeerConnectionClientVF

import org.webrtc.IceCandidate
import org.webrtc.SessionDescription
import org.webrtc.StatsReport

/**
 * rtmp is internal so the action classes in this package can reach the activity's views, services
 * and flags.
 */
class PeerConnectionClientVFListener(internal val rtmp: ViewerActivityRTMP) : PeerConnectionClientVF.PeerConnectionEventsVF{
    override fun onLocalDescriptionVF(sdp: SessionDescription, serverSessionID: String) {
        RxScheduler.runOnUi(OnLocalDescriptionVFAction(this, sdp, serverSessionID))
    }

    override fun onIceCandidateVF(candidate: IceCandidate, serverSessionID: String) {
        RxScheduler.runOnUi(OnIceCandidateVFAction(this, candidate, serverSessionID))
    }

    override fun onIceCandidatesRemovedVF(candidates: Array<IceCandidate>) {
        RxScheduler.runOnUi(OnIceCandidatesRemovedVFAction(this, candidates))
    }

    override fun onIceConnectedVF() {
        RxScheduler.runOnUi(OnIceConnectedVFAction(this))
    }

    override fun onIceDisconnectedVF() {
        RxScheduler.runOnUi(OnIceDisconnectedVFAction(this))
    }

    override fun onConnectedVF() {
        RxScheduler.runOnUi(OnConnectedVFAction(this))
    }

    /**
     * Sends a front-camera-on XMPP message for myUserId, but only while the static VF client
     * exists; otherwise the connection is taken as closed or failed and nothing is sent.
     */
    fun callConnectedVF() {
        if(ViewerActivityRTMP.peerConnectionClientViewerFace == null) {
            Log.e(ViewerActivityRTMP.TAG, "Call is connected in closed or error state")
            return
        }
        rtmp.addLogs("callConnectedVF")
        val msgObj = XMPPEvent().frontCameraON(rtmp.myUserId)
        ViewerActivityRTMP.sendXMPPMessage(msgObj)
    }

    override fun onDisconnectedVF() {
        RxScheduler.runOnUi(OnDisconnectedVFAction(this))
    }

    override fun onPeerConnectionClosedVF() {
        rtmp.addLogs("onPeerConnectionClosedVF")
    }

    override fun onPeerConnectionStatsReadyVF(reports: Array<StatsReport>) {
        RxScheduler.runOnUi(OnPeerConnectionStatsReadyVFAction(this, reports))

    }

    override fun onPeerConnectionErrorVF(description: String) {
        Log.e(ViewerActivityRTMP.TAG, "onPeerConnectionErrorVF: $description")
    }
}
