/*
 * Runs as a bound Android service that owns one signaling client for a voice call and relays its
 * socket events to a single registered listener. The SocketService is built once in onCreate, and
 * a PortalRTCClient is built on it lazily by connectToRoom. Socket open, message, close and error
 * events go through the client's callback to ServiceCallbacks. Outgoing calls such as SDP, ICE,
 * mute and connect are forwarded to the client, so connectToRoom has to run before them.
 * closeRTCConnection, also called from onDestroy, drops the client so that a later connectToRoom
 * builds a fresh one.
 */
package com.obvaza.android.app.voice_call.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.voice_call.krnt.PortalRTCClient
import com.obvaza.android.app.voice_call.utils.BaseSocketCallback
import com.obvaza.android.app.voice_call.utils.SocketService
import com.obvaza.android.app.voice_call.webrtc.RTCPStats

import org.java_websocket.handshake.ServerHandshake
import org.json.JSONObject
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

class AudioCallService : Service() {
    /**
     * Returned from every onBind, so all bound clients share this one binder.
     */
    private val mBinder: IBinder = LocalBinder()
    private var serviceCallbacks: ServiceCallbacks? = null
    private var rtcClient: PortalRTCClient? = null
    private lateinit var socketService: SocketService

    override fun onCreate() {
        // Created once per service instance and reused by each client built later.
        socketService = SocketService(application)
    }
    override fun onBind(intent: Intent): IBinder {
        return mBinder
    }
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // The system will not recreate this service after killing it.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Closes the socket client before the service goes away.
        closeRTCConnection()
        super.onDestroy()
    }

    fun connectToRoom() {
        // Reuses an existing client, so calling this again reconnects with the same client.
        if (rtcClient == null) {
            rtcClient = PortalRTCClient(socketService)
        }

        // Each event runs the base callback first, then is forwarded only if a listener is set;
        // events that arrive with no listener are not kept.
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
                    serviceCallbacks!!.onPresenterServerMessage(serverResponse_)
                }
            }

            override fun onClose(i: Int, s: String, b: Boolean) {
                super.onClose(i, s, b)
                if (serviceCallbacks != null) {
                    serviceCallbacks!!.onPresenterClose(i, s, b)
                }
            }

            override fun onError(e: Exception) {
                super.onError(e)
                if (serviceCallbacks != null) {
                    serviceCallbacks!!.onPresenterError(e)
                }
            }
        })
    }

    fun closeRTCConnection() {
        if (rtcClient != null) {
            rtcClient!!.close()
            // Clearing the field lets the next connectToRoom create a new client.
            rtcClient = null
        }
    }

    inner class LocalBinder : Binder() {
        /**
         * A bound component casts the IBinder to LocalBinder to call this service directly.
         */
        val service: AudioCallService
            get() = this@AudioCallService // gets the service reference.
    }

    fun sendQualityReportsToServer(rtcpStats: RTCPStats) {
        // Like the other forwarding methods, this uses !! and throws NullPointerException if no
        // client exists, either before connectToRoom or after closeRTCConnection.
        rtcClient!!.qualityReporMessage(rtcpStats)
    }

    fun sendLocalIceCandidateRemovals(candidates: Array<IceCandidate?>) {
        // Only logs; the candidates are not sent anywhere.
        Logger.e(TAG, "sendLocalIceCandidateRemovals: ")
    }

    fun joinRoomPresenter(sdp: SessionDescription?, roomName: String?, userName: String?,jsonForPortalSharing: JSONObject?) {
        rtcClient!!.joinRoomPresenter(sdp, roomName, userName, jsonForPortalSharing)
    }

    fun sendAnswerSdpViewer(sdp: SessionDescription?, roomName: String?, userName: String?,jsonForPortalSharing: JSONObject?) {
        rtcClient!!.sendAnswerSdpViewer(sdp, roomName, userName, jsonForPortalSharing)
    }

    fun sendLocalIceCandidatePresenter(context: Context?, iceCandidate: IceCandidate?, serverSessionID: String?) {
        rtcClient!!.sendLocalIceCandidatePresenter(context, iceCandidate, serverSessionID)
    }

    fun setCallbacks(callbacks: ServiceCallbacks?) {
        // Holds one listener at a time; passing null detaches it.
        serviceCallbacks = callbacks
    }

    fun voiceCallConnect(context: Context?, roomName: String?) {
        rtcClient!!.voiceCallConnect(context, roomName)
    }

    fun voiceCallDisconnect(context: Context?, roomName: String?) {
        rtcClient!!.voiceCallDisconnect(context, roomName)
    }

    fun muteUnMuteStatus(context: Context?, roomName: String?, audioStatus: String?) {
        rtcClient!!.muteUnmuteStatus(context, roomName, audioStatus)
    }

    fun keepAliveServer(){
        // Uses ?. so it does nothing when no client exists.
        rtcClient?.keepAliveServer()
    }
    companion object {
        private val TAG: String = AudioCallService::class.java.simpleName
    }
}
