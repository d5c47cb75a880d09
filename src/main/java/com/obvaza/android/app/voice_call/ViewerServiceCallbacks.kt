/*
 * Turns signaling socket events into work for the viewer activity. Presenter messages are JSON,
 * parsed with the activity's Gson and routed by response id into a remote ANSWER description, a
 * remote ICE candidate or a rejection action. These, along with close and error events, reach the
 * peer connection or UI only through RxScheduler.runOnUi. Viewer-side events are only logged.
 */
package com.obvaza.android.app.voice_call

import android.util.Log
import com.google.gson.JsonSyntaxException
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.voice_call.krnt.CandidateModel
import com.obvaza.android.app.voice_call.krnt.IdResponse
import com.obvaza.android.app.voice_call.krnt.ServerResponse
import com.obvaza.android.app.voice_call.krnt.TypeResponse
import com.obvaza.android.app.voice_call.service.ServiceCallbacks
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.voice_call.webrtc.SignalingParameters
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

class ViewerServiceCallbacks(viewerActivityRTMP: ViewerActivityRTMP) :
    ServiceCallbacks {

    /**
     * The Action1 classes read the toast helper and signaling parameters through this field.
     */
    internal val activity: ViewerActivityRTMP

    init {
        activity = viewerActivityRTMP
    }

    override fun onServerConnected() {
        RxScheduler.runOnUi(OnServerConnectedAction(this))
        // The connect toast is only scheduled, while these parameters go straight to
        // onSignalConnectedVF, so the toast may appear later.
        val connectedParameters = SignalingParameters(ServerConnectedIceServers(), true, null, null, null, null,null)
        Log.e("SERVICELOG", "Server Connected")
        activity.onSignalConnectedVF(connectedParameters)
    }

    fun onRemoteDescriptionVF(sdp: SessionDescription?) {
        RxScheduler.runOnUi(OnRemoteDescriptionAction(this, sdp))
    }

    fun onRemoteIceCandidateVF(candidate: IceCandidate?) {
        RxScheduler.runOnUi(OnRemoteIceCandidateAction(candidate))
    }

    /**
     * Only a JsonSyntaxException is caught and logged; any other failure, such as a null gson,
     * leaves this method.
     */
    override fun onPresenterServerMessage(serverResponseData: String) {
        try {
            val serverResponse = activity.gson!!.fromJson(serverResponseData, ServerResponse::class.java)
            Logger.d(ViewerActivityRTMP.TAG, "serverResponse :: $serverResponse")
            // Other response ids are ignored.
            when (serverResponse.idRes) {
                IdResponse.JOINROOM_SCREEN_PRESENTER_RESPONSE -> {
                    // Any join response that is not REJECTED is taken to carry the presenter's
                    // answer in sdpAnswer.
                    if (serverResponse.typeRes == TypeResponse.REJECTED) {
                        RxScheduler.runOnUi(PresenterServerMessageAction(this, serverResponse))
                    } else {
                        onRemoteDescriptionVF(
                            SessionDescription(
                                SessionDescription.Type.ANSWER,
                                serverResponse.sdpAnswer
                            )
                        )
                    }
                }
                // The model's sdpMid, sdpMLineIndex and sdp fill IceCandidate's constructor in
                // that order.
                IdResponse.ICE_CANDIDATE -> {
                    val candidateModel: CandidateModel = serverResponse.candidate
                    onRemoteIceCandidateVF(
                        IceCandidate(
                            candidateModel.sdpMid,
                            candidateModel.sdpMLineIndex,
                            candidateModel.sdp
                        )
                    )
                }
                else -> {}
            }
        } catch (e: JsonSyntaxException) {
            ErrorHandler.errorLog(ViewerActivityRTMP.mContext, "onPresenterServerMessage()", javaClass.simpleName,"===EXCEPTION===()" + e.message)
        }
    }

    /**
     * The three close arguments are unused; only the fact of closing is reported.
     */
    override fun onPresenterClose(i: Int, s: String, b: Boolean) {
        RxScheduler.runOnUi(PresenterCloseAction(this))
    }

    override fun onPresenterError(e: Exception) {
        RxScheduler.runOnUi(PresenterErrorAction(this, e))
    }

    override fun onPresenterOrientationChanged(deviceOrientation: String) {
        Logger.e("VIEWER ACTIVITY", "Presenter Orientation" + deviceOrientation)
    }

    /**
     * Viewer-channel events only add a log line; their payloads are not inspected.
     */
    override fun onViewerServerMessage(serverResponse: String) {
        activity.addLogs("onViewerServerMessage()")
    }

    override fun onViewerClose(i: Int, s: String, b: Boolean) {
        activity.addLogs("onViewerClose()")
    }

    override fun onViewerError(e: Exception) {
        activity.addLogs("onViewerError()")
    }

}
