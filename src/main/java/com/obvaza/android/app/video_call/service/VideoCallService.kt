/*
 * Runs as a bound Android service that owns one SocketService and at most one PortalRTCClient.
 * Clients bind, call getService, register ServiceCallbacks with setCallbacks, then call
 * connectToRoom. Socket events from the client are passed on to those callbacks. Every later
 * signalling, quality or portal method forwards to rtcClient and does nothing while it is null.
 * closeRTCConnection, which onDestroy also runs, releases the client, and the next connectToRoom
 * builds a new one.
 */
package com.obvaza.android.app.video_call.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.voice_call.krnt.PortalRTCClient
import com.obvaza.android.app.voice_call.service.ServiceCallbacks
import com.obvaza.android.app.voice_call.utils.BaseSocketCallback
import com.obvaza.android.app.voice_call.utils.SocketService
import com.obvaza.android.app.voice_call.webrtc.RTCPStats

import org.java_websocket.handshake.ServerHandshake
import org.json.JSONObject
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

class VideoCallService : Service() {
    /**
     * The same binder is returned for every bind, so all bound clients reach this one service
     * instance.
     */
    private val mBinder: IBinder = LocalBinder()
    private var socketService: SocketService? = null
    private var rtcClient: PortalRTCClient? = null
    /**
     * Only one listener is held. Socket events that arrive before setCallbacks is called are
     * handled only by the base callback class and are not forwarded.
     */
    private var serviceCallbacks: ServiceCallbacks? = null
    /**
     * Set to true by connectToRoom and never reset.
     */
    private var isPresenter = false
    override fun onCreate() {
        // Created once per service instance and shared by every PortalRTCClient this service
        // creates.
        socketService = SocketService(application)
    }

    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    inner class LocalBinder : Binder() {
        fun getService(): VideoCallService {
            // Return this instance of LocalService so clients can call public methods
            return this@VideoCallService
        }
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Logger.i("LocalService", "Received start id $startId: $intent")
        // Not recreated by the system if it is killed.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }

    override fun onDestroy() {
        // The RTC connection is closed before the framework teardown runs.
        closeRTCConnection()
        super.onDestroy()
    }


    fun connectToRoom() {
        isPresenter = true
        // An existing client is reused, so a repeated call connects again through that same client
        // instead of replacing it.
        if (rtcClient == null) {
            rtcClient = PortalRTCClient(socketService)
        }
        if (rtcClient != null) {
            // Each override runs the base-class handling first and then forwards the event only if
            // callbacks are registered.
            rtcClient!!.connectToRoom(ApiClient.STREAM_HOST, object : BaseSocketCallback() {
                override fun onOpen(serverHandshake: ServerHandshake) {
                    super.onOpen(serverHandshake)
                    if (serviceCallbacks != null) {
                        serviceCallbacks!!.onServerConnected()
                    }
                }

                override fun onMessage(serverResponse_: String) {
                    super.onMessage(serverResponse_)
                    if (serviceCallbacks != null) {
                        // The raw server text is passed through unchanged. Any parsing is left to
                        // the callback.
                        serviceCallbacks!!.onPresenterServerMessage(serverResponse_)
                    }
                }

                override fun onClose(code: Int, reason: String, remote: Boolean) {
                    super.onClose(code, reason, remote)
                    if (serviceCallbacks != null) {
                        serviceCallbacks!!.onPresenterClose(code, reason, remote)
                    }
                }

                override fun onError(ex: Exception) {
                    super.onError(ex)
                    if (serviceCallbacks != null) {
                        serviceCallbacks!!.onPresenterError(ex)
                    }
                }
            })
        }
    }

    fun closeRTCConnection() {
        if (rtcClient != null) {
            rtcClient!!.close()
            // Clearing the field turns every forwarding method into a no-op and makes a second
            // close do nothing. It also lets connectToRoom build a fresh client.
            rtcClient = null
        }
    }

    /**
     * Reports are dropped without error when no client exists.
     */
    fun sendQualityReportsToServer(rtcpStats: RTCPStats) {
        if (rtcClient != null) {
            rtcClient!!.qualityReporMessage(rtcpStats)
        }
    }

    fun joinRoomPresenter(sdp: SessionDescription, roomName: String, userName: String, jsonForPortalSharing: JSONObject) {
        if (rtcClient != null) {
            rtcClient!!.joinRoomPresenter(sdp, roomName, userName, jsonForPortalSharing)
        }
    }
    fun sendAnswerSdpViewer(sdp: SessionDescription, roomName: String, userName: String, jsonForPortalSharing: JSONObject) {
        if (rtcClient != null) {
            rtcClient!!.sendAnswerSdpViewer(sdp, roomName, userName, jsonForPortalSharing)
        }
    }
    fun sendLocalIceCandidatePresenter(context: Context, iceCandidate: IceCandidate, serverSessionID: String) {
        if (rtcClient != null) {
            rtcClient!!.sendLocalIceCandidatePresenter(context, iceCandidate, serverSessionID)
        }
    }


    /**
     * Replaces any previously registered callbacks.
     */
    fun setCallbacks(callbacks: ServiceCallbacks) {
        serviceCallbacks = callbacks
    }

    fun voiceCallConnect(context: Context, roomName: String) {
        if (rtcClient != null) {
            rtcClient!!.voiceCallConnect(context, roomName)
        }
    }

    fun voiceCallDisconnect(context: Context, roomName: String) {
        if (rtcClient != null) {
            rtcClient!!.voiceCallDisconnect(context, roomName)
        }
    }

    fun muteUnMuteStatus(context: Context, roomName: String, audioStatus: String) {
        if (rtcClient != null) {
            rtcClient!!.muteUnmuteStatus(context, roomName, audioStatus)
        }
    }

    fun portalResume() {
        if (rtcClient != null) {
            // The service itself is passed as the Context for the portal resume call.
            rtcClient!!.portalResume(this)
        }
    }

    fun portalPause() {
        if (rtcClient != null) {
            rtcClient!!.portalPause(this)
        }
    }

    fun keepAliveServer() {
        if (rtcClient != null) {
            rtcClient!!.keepAliveServer()
        }
    }

    // Candidate removals are not forwarded to the server.
    fun sendLocalIceCandidateRemovals(candidates: Array<IceCandidate?>) {
    }

    companion object {
        private val TAG = VideoCallService::class.java.simpleName
    }
}
