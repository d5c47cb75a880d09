/*
 * Handles callbacks from the signalling socket for a viewer session and drives the activity from
 * them. Viewer messages are parsed with gson into a ServerResponse and dispatched on idRes. A join
 * response routes the server's SDP to the main or the audio-subscriber peer connection, ICE
 * candidates go to the activity, and a stop request ends communication on the UI thread. Close
 * events are logged as Info or Error according to isCloseByViewer. Some handlers call the activity
 * directly on the callback thread, while others post to the UI thread.
 */
package com.obvaza.android.app.voice_call

import com.google.gson.JsonSyntaxException
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.voice_call.krnt.IdResponse
import com.obvaza.android.app.voice_call.krnt.ServerResponse
import com.obvaza.android.app.voice_call.krnt.TypeResponse
import com.obvaza.android.app.voice_call.service.ServiceCallbacks
import com.obvaza.android.app.voice_call.utils.RxScheduler
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

class PortalServiceCallbacksListener(private val activity: ViewerActivityRTMP) : ServiceCallbacks {

    override fun onServerConnected() {
        activity.fabricCustomLog(activity.EVENT_PORTAL_VIEW, "Info", activity.ACTION_SOCKET_CONNECTED, "Socket connected successfully")
        RxScheduler.runOnUi { activity.logAndToast("Socket connected") }
        // Runs directly rather than through runOnUi, unlike the toast just above it.
        activity.onSignalConnected()
    }

    override fun onPresenterServerMessage(serverResponse: String) {
        activity.addLogs("onPresenterServerMessage()")
    }

    /**
     * Presenter disconnect
     * */
    override fun onPresenterClose(code: Int, reason: String, remote: Boolean) {
        if (activity.isCloseByViewer) {
            activity.fabricCustomLog(activity.EVENT_PORTAL_VIEW, "Info", activity.ACTION_PRESENTER_CLOSE, "Presenter closed")
        } else {
            activity.fabricCustomLog(activity.EVENT_PORTAL_VIEW, "Error", activity.ACTION_PRESENTER_AUTO_CLOSE, "Presenter Auto closed")
        }
    }

    override fun onPresenterError(e: Exception) {
        activity.fabricCustomLog(activity.EVENT_PORTAL_VIEW, "Error", activity.ACTION_PRESENTER_ERROR, "Presenter error : " + e.message)
    }

    override fun onPresenterOrientationChanged(deviceOrientation: String) {
        activity.addLogs("onPresenterOrientationChanged()")
    }

    override fun onViewerServerMessage(serverResponseData: String) {
        try {
            // activity.gson must be set. Only JsonSyntaxException is caught below, so malformed
            // JSON is logged and the message is dropped.
            val response = activity.gson!!.fromJson(serverResponseData, ServerResponse::class.java)
            when (response.idRes) {
                IdResponse.JOINROOM_SCREEN_VIEWER_RESPONSE -> {
                    // A rejected join shows the server's message, tears everything down and
                    // returns early, so containsDualAudio is left unchanged.
                    if (response.typeRes == TypeResponse.REJECTED) {
                        RxScheduler.runOnUi { activity.logAndToast(response.message) }
                        activity.disConnectAll()
                        return
                    }
                    activity.logAndToast("serverResponseData")
                    // The server's description is applied as the remote offer, and the local side
                    // then produces the answer that onLocalDescription sends back.
                    val sdp = SessionDescription(SessionDescription.Type.OFFER, response.sdpAnswer)
                    // The comparisons ignore case. "iOS" with "video" marks that iOS audio must
                    // also connect. "android" or "ios" with "audio" goes to the subscriber client,
                    // and any other android stream goes to the main client. An ios stream of
                    // another type matches no branch. In each branch, response.message supplies
                    // the serverSessionID.
                    if (response.deviceType.equals("ios", true) && response.streamType.equals("video", true)) {
                        activity.isRequireIOSAudioConnect = true
                        activity.peerConnectionClient!!.serverSessionID = response.message
                        activity.onViewerSDP(sdp)
                    } else if ((response.deviceType.equals("ios", true) || response.deviceType.equals("android", true)) && response.streamType.equals("audio", true)) {
                        activity.peerConnectionClientSubscriber!!.serverSessionID = response.message
                        activity.onViewerSDPAUDIO(sdp)
                    } else if (response.deviceType.equals("android", true)) {
                        activity.peerConnectionClient!!.serverSessionID = response.message
                        activity.onViewerSDP(sdp)
                    }
                    // This is set for every join that is not rejected, even when no device/stream
                    // branch above matched.
                    activity.containsDualAudio = response.isContainsDualAudio
                }
                IdResponse.ICE_CANDIDATE -> {
                    // The candidate is built from the response's nested candidate fields in the
                    // order mid, line index, sdp.
                    activity.onRemoteIceCandidate(IceCandidate(response.candidate.sdpMid, response.candidate.sdpMLineIndex, response.candidate.sdp))
                }
                IdResponse.STOP_COMMUNICATION -> {
                    RxScheduler.runOnUi { activity.stopCommunication() }
                }
                else -> {
                }
            }
        } catch (e: JsonSyntaxException) {
            ErrorHandler.errorLog(ViewerActivityRTMP.mContext, "onViewerServerMessage()", this.javaClass.simpleName, "===EXCEPTION===()" + e.message)
        }
    }

    /**
     *
     * Viewer disconnect
     * */
    override fun onViewerClose(code: Int, reason: String, remote: Boolean) {
        if (activity.isCloseByViewer) {
            activity.fabricCustomLog(activity.EVENT_PORTAL_VIEW, "Info", activity.ACTION_VIEWER_CLOSE, "Viewer close")
        } else {
            activity.fabricCustomLog(activity.EVENT_PORTAL_VIEW, "Error", activity.ACTION_VIEWER_AUTO_CLOSE, "Viewer auto close")
        }
        RxScheduler.runOnUi { activity.logAndToast("Socket closed") }
    }

    override fun onViewerError(e: Exception) {
        RxScheduler.runOnUi {
            // Every step here, including the remote user-log call, runs on the UI thread.
            AppUtils.callInsertUserLogAPI((activity), "ERROR", "View Portal Streaming screen", "Portal streaming view", "Error wile view streaming portal. onViewerError().  Error - " + e.message, "")
            activity.fabricCustomLog(activity.EVENT_PORTAL_VIEW, "Error", activity.ACTION_VIEWER_ERROR, "Viewer error : " + e.message)
            activity.logAndToast(e.message)
        }
    }
}
