/*
 * Runs a bound Android service that owns one PortalRTCClient, built on a SocketService, and relays
 * its socket events to whichever ServiceCallbacks listener is registered. Clients bind through
 * LocalBinder, register a listener with setCallbacks, then call connectToRoom (presenter role) or
 * connectToRoomViewer before any join or send method. Incoming socket events reach a
 * BaseSocketCallback, which passes them to presenter-specific or viewer-specific listener methods
 * according to which connect method opened the socket. onCreate puts the service in the foreground
 * and creates the SocketService, and onDestroy closes the RTC client.
 */
package com.obvaza.android.app.voice_call.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Binder
import android.os.Build
import android.os.IBinder

import com.obvaza.android.app.R
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.voice_call.krnt.PortalRTCClient
import com.obvaza.android.app.voice_call.utils.BaseSocketCallback
import com.obvaza.android.app.voice_call.utils.SocketService
import com.obvaza.android.app.voice_call.webrtc.RTCPStats

import org.java_websocket.handshake.ServerHandshake
import org.json.JSONObject
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

class MicroPhonePortalService : Service() {
    /**
     * Stays null until a connect method runs, and closeRTCConnection resets it to null; every send
     * and join method dereferences it with !!, so calling one before connecting or after closing
     * throws NullPointerException.
     */
    private var rtcClient: PortalRTCClient? = null
    /**
     * Set to true by connectToRoom and to false by connectToRoomViewer, before the socket is
     * opened.
     */
    private var isPresenter = false
    private val mBinder: IBinder = LocalBinder()
    /**
     * Assigned in onCreate, so the connect methods only work once the service has been created;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var socketService: SocketService
    /**
     * May be null at any time; each forwarding site checks it, so events that arrive while no
     * listener is registered are dropped rather than queued.
     */
    private var serviceCallbacks: ServiceCallbacks? = null
    /**
     * Opens the signalling socket in the presenter role, routing messages, close and error events
     * to the onPresenter* listener methods.
     */
    fun connectToRoom() {
        isPresenter = true
        // An existing client is reused, so a second connect call opens the room again on the same
        // PortalRTCClient instead of building a new one.
        if (rtcClient == null) {
            rtcClient = PortalRTCClient(socketService)
        }
        rtcClient!!.connectToRoom(
            ApiClient.STREAM_HOST,
            object : BaseSocketCallback() {
                override fun onOpen(serverHandshake: ServerHandshake) {
                    // The base handler runs first, before the event is forwarded to the listener.
                    super.onOpen(serverHandshake)
                    if (serviceCallbacks != null) {
                        serviceCallbacks!!.onServerConnected()
                    }
                }

                public override fun onMessage(serverResponse: String) {
                    super.onMessage(serverResponse)
                    if (serviceCallbacks != null) {
                        serviceCallbacks!!.onPresenterServerMessage(serverResponse)
                    }
                }

                override fun onClose(code: Int, reason: String, remote: Boolean) {
                    super.onClose(code, reason, remote)
                    if (serviceCallbacks != null) {
                        serviceCallbacks!!.onPresenterClose(code, reason, remote)
                    }
                }

                public override fun onError(e: Exception) {
                    super.onError(e)
                    if (serviceCallbacks != null) {
                        serviceCallbacks!!.onPresenterError(e)
                    }
                }
            }
        )
    }

    /**
     * Mirrors connectToRoom but routes events to the onViewer* listener methods; onServerConnected
     * is shared by both roles.
     */
    fun connectToRoomViewer() {
        isPresenter = false
        if (rtcClient == null) {
            rtcClient = PortalRTCClient(socketService)
        }
        if (rtcClient != null) {
            rtcClient!!.connectToRoom(
                ApiClient.STREAM_HOST,
                object : BaseSocketCallback() {
                    override fun onOpen(serverHandshake: ServerHandshake) {
                        super.onOpen(serverHandshake)
                        if (serviceCallbacks != null) {
                            serviceCallbacks!!.onServerConnected()
                        }
                    }

                    override fun onMessage(serverResponse: String) {
                        super.onMessage(serverResponse)
                        if (serviceCallbacks != null) {
                            serviceCallbacks!!.onViewerServerMessage(serverResponse)
                        }
                    }

                    override fun onClose(code: Int, reason: String, remote: Boolean) {
                        super.onClose(code, reason, remote)
                        if (serviceCallbacks != null) {
                            serviceCallbacks!!.onViewerClose(code, reason, remote)
                        }
                    }

                    override fun onError(e: Exception) {
                        super.onError(e)
                        if (serviceCallbacks != null) {
                            serviceCallbacks!!.onViewerError(e)
                        }
                    }
                }
            )
        }
    }

    /**
     * Does nothing when no client exists, so onDestroy can run it after an explicit close.
     * Clearing the field makes the next connect call build a new client.
     */
    fun closeRTCConnection() {
        if (rtcClient != null) {
            rtcClient!!.close()
            rtcClient = null
        }
    }

    /**
     * Like the other delegating methods below, this one requires a live client from a prior
     * connect call.
     */
    fun sendQualityReportsToServer(rtcpStats: RTCPStats?) {
        rtcClient!!.qualityReporMessage(rtcpStats)
    }

    fun sendRTPForwardToServer(
        context: Context?,
        videoCodec: String?,
        portalId: String?,
        streamServer: String?,
        streamDomain: String?
    ) {
        rtcClient!!.sendRTPForwardMessage(
            context,
            videoCodec,
            portalId,
            streamServer,
            streamDomain
        )
    }

    fun sendLocalIceCandidateRemovals(candidates: Array<IceCandidate>) {
    }

    /**
     * Forwards the presenter's session description and room details to the client's
     * joinRoomScreenPresenter.
     */
    fun joinRoomPresenter(
        sdp: SessionDescription?,
        roomName: String?,
        userName: String?,
        jsonForPortalSharing: JSONObject?
    ) {
        rtcClient!!.joinRoomScreenPresenter(sdp, roomName, userName, jsonForPortalSharing)
    }

    /**
     * Takes no SDP, unlike joinRoomPresenter; the viewer's answer is sent later through
     * sendAnswerSdpViewer.
     */
    fun joinRoomViewer(
        roomName: String?,
        userName: String?,
        jsonForPortalSharing: JSONObject?,
        streamType: String?
    ) {
        rtcClient!!.joinRoomScreenViewer(roomName, userName, jsonForPortalSharing, streamType)
    }

    fun sendAnswerSdpViewer(
        sdp: SessionDescription?,
        roomName: String?,
        userName: String?,
        jsonForPortalSharing: JSONObject?
    ) {
        rtcClient!!.sendAnswerSdpViewer(sdp, roomName, userName, jsonForPortalSharing)
    }

    /**
     * The presenter path carries a server session ID with each candidate, and the viewer path does
     * not.
     */
    fun sendLocalIceCandidatePresenter(
        context: Context?,
        iceCandidate: IceCandidate?,
        serverSessionID: String?
    ) {
        rtcClient!!.sendLocalIceCandidatePresenter(
            context,
            iceCandidate,
            serverSessionID
        )
    }

    fun sendLocalIceCandidateViewer(
        context: Context?,
        iceCandidate: IceCandidate?
    ) {
        rtcClient!!.sendLocalIceCandidateViewer(
            context,
            iceCandidate
        )
    }

    /**
     * Returns the service instance itself, so callers use it directly and not through IPC.
     */
    inner class LocalBinder : Binder() {
        fun getService(): MicroPhonePortalService {
            return this@MicroPhonePortalService
        }
    }

    /**
     * The foreground notification is posted before the socket service is built.
     */
    override fun onCreate() {
        notification(true)
        socketService = SocketService(application)
    }

    /**
     * START_NOT_STICKY tells the system not to recreate this service after it is killed unless
     * intents are pending.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        closeRTCConnection()
        super.onDestroy()
    }

    /**
     * Every bind receives the same binder instance.
     */
    override fun onBind(intent: Intent): IBinder {
        return mBinder
    }

    /**
     * Passing null unregisters the listener, after which socket events are silently discarded.
     */
    fun setCallbacks(callbacks: ServiceCallbacks?) {
        serviceCallbacks = callbacks
    }

    /**
     * Only landscape and portrait are mapped; any other orientation value produces no callback.
     * The listener receives the string "Landscape" or "Portrait".
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (serviceCallbacks != null) {
                serviceCallbacks!!.onPresenterOrientationChanged("Landscape")
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (serviceCallbacks != null) {
                serviceCallbacks!!.onPresenterOrientationChanged("Portrait")
            }
        }
    }

    /**
     * Acts only when isRecording is true and the device runs API 26 or later; otherwise no channel
     * is created and startForeground is not called.
     */
    private fun notification(isRecording: Boolean) {
        if (isRecording && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "001"
            val channelName = "RecordChannel"
            // With IMPORTANCE_NONE, notifications on this channel are not shown to the user.
            val importance = NotificationManager.IMPORTANCE_NONE
            val channel = NotificationChannel(
                channelId,
                channelName, importance
            )
            channel.lightColor = Color.BLUE
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel)
                // setOngoing keeps the notification from being swiped away while the service stays
                // in the foreground.
                val notification = Notification.Builder(applicationContext, channelId)
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("PM App")
                    .setContentText("PM App is running")
                    .build()
                startForeground(191, notification)
            }
        }
    }

    /**
     * Same contract as joinRoomPresenter, but delegates to the client's dual-audio presenter join.
     */
    fun joinRoomScreenPresenterWithDualAudio(
        sdp: SessionDescription?,
        roomName: String?,
        userName: String?,
        jsonForPortalSharing: JSONObject?
    ) {
        rtcClient!!.joinRoomScreenPresenterWithDualAudio(sdp, roomName, userName, jsonForPortalSharing)
    }

    /**
     * Takes the same arguments as sendRTPForwardToServer but calls the client's forwardRTPAudio2.
     */
    fun forwardRTPAudio2(
        context: Context?,
        videoCodec: String?,
        portalId: String?,
        streamServer: String?,
        streamDomain: String?
    ) {
        rtcClient!!.forwardRTPAudio2(
            context, videoCodec, portalId, streamServer, streamDomain
        )
    }
}
