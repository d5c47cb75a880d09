/*
 * Handles the VF peer connection's local SDP: when the VF service exists, it joins the room as
 * presenter with that SDP, then applies the configured maximum video bitrate to the static VF
 * client.
 */
package com.obvaza.android.app.voice_call

import android.util.Log

import org.webrtc.SessionDescription

import rx.functions.Action1

internal class OnLocalDescriptionVFAction(private val outer: PeerConnectionClientVFListener, private val sdp: SessionDescription, private val serverSessionID: String) : Action1<Any?> {

    override fun call(t: Any?) {
        if (outer.rtmp.portalServiceViewerFace != null) {
            // The codec text comes from the static VF client's supportedHWCodec and is folded into
            // the sharing JSON passed to joinRoomPresenter, where presenterNameViewerFace fills
            // both name arguments.
            val msgText = outer.rtmp.getVideoCodec(ViewerActivityRTMP.peerConnectionClientViewerFace!!.supportedHWCodec)
            outer.rtmp.addLogs("peerConnectionClientVF :: joinRoomPresenter onLocalDescriptionVF Sdp $sdp  serverSessionID :: $serverSessionID")
            outer.rtmp.portalServiceViewerFace?.joinRoomPresenter(sdp, outer.rtmp.presenterNameViewerFace, outer.rtmp.presenterNameViewerFace, outer.rtmp.getJsonForPortalSharing(msgText))
        }
        // A maximum bitrate of zero or less leaves the sender's bitrate as it is, so nothing is
        // set.
        if (outer.rtmp.peerConnectionParametersViewerFace?.videoMaxBitrate!! > 0) {
            outer.rtmp.addLogs("peerConnectionClientVF :: " + "onLocalDescriptionVF videoMaxBitrate")
            Log.d(ViewerActivityRTMP.TAG, "Set video maximum bitrate: " + outer.rtmp.peerConnectionParametersViewerFace?.videoMaxBitrate)
            ViewerActivityRTMP.peerConnectionClientViewerFace?.setVideoMaxBitrate(outer.rtmp.peerConnectionParametersViewerFace?.videoMaxBitrate)

        }
    }
}
