/*
 * Bound Android service that owns one PortalRTCClient built on a SocketService and passes that
 * client's socket events to a single registered ServiceCallbacks listener. Clients bind, get the
 * instance through LocalBinder, call setCallbacks, and then call connectToRoom for the presenter
 * role or connectToRoomViewer for the viewer role. The connect method chosen decides which
 * presenter or viewer callbacks receive messages, closes and errors. The send and join methods
 * forward to the client and need an earlier connect call, since they dereference rtcClient with
 * !!. closeRTCConnection, also run from onDestroy, closes and drops the client, so the next
 * connect builds a new one.
 */
package com.obvaza.android.app.voice_call.vf

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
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

class PortalServiceVF : Service() {
    // Binder given to clients
    private val mBinder: IBinder = LocalBinder()
    /**
     * Created in onCreate and shared by every PortalRTCClient this service builds; using it before
     * onCreate throws.
     */
    private lateinit var socketService: SocketService
    /**
     * Null until a connect call, and null again after closeRTCConnection; the connect methods
     * reuse an existing client instead of building a second one.
     */
    private var rtcClient: PortalRTCClient? = null
    private var isPresenter = false

    companion object {
        private val TAG = PortalServiceVF::class.java.simpleName
    }


    /**
     * Single listener: setCallbacks replaces it, and while it is null every forwarded event is
     * dropped, because each forwarding step checks it first.
     */
    private var serviceCallbacks: ServiceCallbacks? = null
    /**
     * Only landscape and portrait are reported; any other orientation value, such as undefined, is
     * ignored.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (serviceCallbacks != null) {
                serviceCallbacks?.onPresenterOrientationChanged("Landscape")
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (serviceCallbacks != null) {
                serviceCallbacks?.onPresenterOrientationChanged("Portrait")
            }
        }
    }

    /**
     * Binder that hands bound clients this service instance.
     */
    inner class LocalBinder : Binder() {
        val service: PortalServiceVF
            get() = // Return this service so clients can call its public methods
                this@PortalServiceVF
    }

    override fun onCreate() {
        socketService = SocketService(application)

    }


    /**
     * START_NOT_STICKY means that if the system kills the service, it is not recreated until
     * something starts it again.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Logger.i("LocalService", "Received start id $startId: $intent")
        return START_NOT_STICKY
    }

    /**
     * Closes the RTC client before the rest of teardown, so the client is closed before the
     * service goes away.
     */
    override fun onDestroy() {
        closeRTCConnection()
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }


    /**
     * Presenter role: opens the room connection on ApiClient.STREAM_HOST and sends socket
     * messages, closes and errors to the presenter callbacks; onOpen goes to onServerConnected in
     * both roles.
     */
    fun connectToRoom() {
        isPresenter = true
        if (rtcClient == null)
            rtcClient = PortalRTCClient(socketService)
        // Each override calls super first, then forwards only if a listener is set at the moment
        // the event arrives.
        rtcClient!!.connectToRoom(ApiClient.STREAM_HOST, object : BaseSocketCallback() {
            override fun onOpen(handshakeDataServer: ServerHandshake) {
                super.onOpen(handshakeDataServer)
                if (serviceCallbacks != null) {
                    serviceCallbacks?.onServerConnected()
                }
            }

            override fun onMessage(serverResponse: String) {
                super.onMessage(serverResponse)
                if (serviceCallbacks != null) {
                    serviceCallbacks?.onPresenterServerMessage(serverResponse)
                }
            }

            override fun onClose(code: Int, reason: String, isInitiatedRemotely: Boolean) {
                super.onClose(code, reason, isInitiatedRemotely)
                if (serviceCallbacks != null) {
                    serviceCallbacks?.onPresenterClose(code, reason, isInitiatedRemotely)
                }
            }

            override fun onError(exception: Exception) {
                super.onError(exception)
                if (serviceCallbacks != null) {
                    serviceCallbacks?.onPresenterError(exception)
                }
            }
        })
    }


    /**
     * Viewer counterpart of connectToRoom; an existing client is reused, so the role depends only
     * on which callback object is passed here.
     */
    fun connectToRoomViewer() {
        isPresenter = false
        if (rtcClient == null)
            rtcClient = PortalRTCClient(socketService)
        rtcClient!!.connectToRoom(ApiClient.STREAM_HOST, object : BaseSocketCallback() {
            override fun onOpen(handshakeDataServer: ServerHandshake) {
                super.onOpen(handshakeDataServer)
                if (serviceCallbacks != null) {
                    serviceCallbacks?.onServerConnected()
                }
            }

            override fun onMessage(serverResponse: String) {
                super.onMessage(serverResponse)
                if (serviceCallbacks != null) {
                    serviceCallbacks?.onViewerServerMessage(serverResponse)
                }
            }

            override fun onClose(code: Int, reason: String, isInitiatedRemotely: Boolean) {
                super.onClose(code, reason, isInitiatedRemotely)
                if (serviceCallbacks != null) {
                    serviceCallbacks?.onViewerClose(code, reason, isInitiatedRemotely)
                }
            }

            override fun onError(exception: Exception) {
                super.onError(exception)
                if (serviceCallbacks != null) {
                    serviceCallbacks?.onViewerError(exception)
                }
            }
        })
    }


    /**
     * A second call does nothing because the client is already null; afterwards the forwarding
     * methods below throw until a connect call creates a client again.
     */
    fun closeRTCConnection() {
        if (rtcClient != null) {
            rtcClient?.close()
            rtcClient = null
        }
    }

    /**
     * Throws NullPointerException if called before a connect method or after closeRTCConnection,
     * as do the other forwarding methods below.
     */
    fun sendQualityReportsToServer(rtcpStats: RTCPStats?) {
        rtcClient!!.qualityReporMessage(rtcpStats)
    }

    fun sendLocalIceCandidateRemovals(candidates: Array<IceCandidate>) {
        Logger.e(TAG, "sendLocalIceCandidateRemovals: ")
    }

    /**
     * Passes the presenter's SDP and room details to the client; null arguments are passed on
     * unchecked.
     */
    fun joinRoomPresenter(sdp: SessionDescription?, roomName: String?, userName: String?, jsonForPortalSharing: JSONObject?) {
        rtcClient!!.joinRoomScreenPresenter(sdp, roomName, userName, jsonForPortalSharing)
    }

    fun sendAnswerSdpViewer(sdp: SessionDescription?, roomName: String?, userName: String?, jsonForPortalSharing: JSONObject?) {
        rtcClient!!.sendAnswerSdpViewer(sdp, roomName, userName, jsonForPortalSharing)
    }

    fun sendLocalIceCandidatePresenter(context: Context?, iceCandidate: IceCandidate?, serverSessionID: String?) {
        rtcClient!!.sendLocalIceCandidatePresenter(context, iceCandidate, serverSessionID)
    }


    /**
     * Pass null when the listener goes away, so events stop reaching it.
     */
    fun setCallbacks(callbacks: ServiceCallbacks?) {
        serviceCallbacks = callbacks
    }


}
