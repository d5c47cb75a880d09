/*
 * Joins a remote presenter's stream as a receive-only WebRTC viewer and shows it in a surface view
 * the user can drag around the screen. Constructing the object binds the portal service. Once the
 * service connects, the connection callback builds the peer connection client and starts the
 * viewer session, and the service's server-connected callback sends the room join. Server messages
 * parsed with Gson drive the rest: a join response carries the remote offer, which is applied and
 * answered, and the peer events send the answer and local ICE candidates back through the service.
 * disConnectAll unbinds and tears down the service link, peer connection, audio manager and
 * renderer.
 */
package com.obvaza.android.app

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.voice_call.krnt.IdResponse
import com.obvaza.android.app.voice_call.krnt.ServerResponse
import com.obvaza.android.app.voice_call.krnt.TypeResponse
import com.obvaza.android.app.voice_call.service.MicroPhonePortalService
import com.obvaza.android.app.voice_call.service.ServiceCallbacks
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.voice_call.webrtc.DefaultConfig
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionParameters
import com.obvaza.android.app.voice_call.webrtc.PortalSurfaceViewRenderer
import com.obvaza.android.app.voice_call.webrtc.ProxyVideoSink
import com.obvaza.android.app.voice_call.webrtc.RTCAudioManager
import com.obvaza.android.app.voice_call.webrtc.SignalingParameters
import com.obvaza.android.app.voice_call.webrtc.StreamMode
import java.util.LinkedList
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RendererCommon
import org.webrtc.SessionDescription
import org.webrtc.StatsReport
import org.webrtc.VideoSink

/**
 * The surface view is nullable because disconnectJanus releases it and drops the reference;
 * myUserId is only sent in the JSON payload from getJsonForPortalSharing.
 */
class PresenterFaceViewer(
    val activity: Activity, val presenterName: String, private var vGLSurfaceViewCall: PortalSurfaceViewRenderer?,
    private val myUserId: String
) {

    /**
     * Null until initPeerConfig runs on service connection, and null again after disconnectJanus,
     * so handlers that arrive outside that window reach no client through the safe calls.
     */
    internal var peerConnectionClient: PeerConnectionClient? = null
    internal var peerConnectionParameters: PeerConnectionParameters? = null
    internal var portalService: MicroPhonePortalService? = null
    /**
     * Set only when bindService returns true, so doUnbindService unbinds only after a successful
     * bind and at most once per bind.
     */
    private var mShouldUnbindService = false
    internal val TAG = PresenterFaceViewer::class.java.simpleName
    /**
     * Receives remoteProxyRenderer in initPeerConfig and is handed to createPeerConnection as the
     * list of remote video outputs.
     */
    private val remoteSinks: MutableList<VideoSink> = ArrayList()
    /**
     * The proxies let the render target be swapped in showPresenterFace or cleared in
     * disconnectJanus without touching the peer connection.
     */
    private val remoteProxyRenderer = ProxyVideoSink()
    private val localProxyVideoSink = ProxyVideoSink()
    /**
     * The order matters: callbacks are registered before the peer client exists so no server event
     * is lost, and initPeerConfig runs before startCall so the client is ready when join responses
     * arrive.
     */
    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            portalService = (service as MicroPhonePortalService.LocalBinder).getService()
            portalService?.setCallbacks(portalServiceCallbacks)
            initPeerConfig()
            startCall()
        }

        // Only the service reference is cleared; the peer connection and renderer stay up until
        // disConnectAll.
        override fun onServiceDisconnected(arg0: ComponentName) {
            portalService = null
        }
    }

    fun doBindService() {
        // BIND_AUTO_CREATE starts the service if it is not already running; onServiceConnected
        // arrives later, not during this call.
        if (activity.bindService(Intent(activity, MicroPhonePortalService::class.java), mConnection, Context.BIND_AUTO_CREATE)) {
            mShouldUnbindService = true
        } else {
            Log.e("VIEWERACTIVITY", "Error: The requested service doesn't exist, or this client isn't allowed access to it.")
        }
    }

    fun doUnbindService() {
        if (mShouldUnbindService && mConnection != null) {
            activity.unbindService(mConnection)
            mShouldUnbindService = false
        }
    }

    var portalServiceCallbacks: ServiceCallbacks = object : ServiceCallbacks {
        // Reaching the signaling server is what triggers the viewer room join, through
        // onSignalConnected.
        override fun onServerConnected() {
            RxScheduler.runOnUi { logAndToast() }
            onSignalConnected()
        }
        override fun onPresenterServerMessage(serverResponse: String) {
            throw UnsupportedOperationException()
        }
        override fun onPresenterClose(code: Int, reason: String, b: Boolean) {
            throw UnsupportedOperationException()
        }
        override fun onViewerServerMessage(serverResponse: String) {
            // A message that is not valid JSON is logged and dropped; other exceptions thrown
            // while handling a message are not caught here.
            try {
                val response = gson.fromJson(serverResponse, ServerResponse::class.java)
                Logger.d(TAG,"onViewerServerMessage :: " + serverResponse)
                val result = response.idRes

                // Messages without an id are ignored.
                if (result != null) {
                    when (result) {

                        // A rejected join tears down the binding and the whole connection; any
                        // other join response carries the presenter's SDP in sdpAnswer, which is
                        // wrapped as an OFFER because this side produces the answer.
                        IdResponse.JOINROOM_SCREEN_VIEWER_RESPONSE -> if (response.typeRes == TypeResponse.REJECTED) {
                            RxScheduler.runOnUi { logAndToast() }
                            disConnectAll()
                        } else {
                            logAndToast()
                            val sdp = SessionDescription(
                                SessionDescription.Type.OFFER,
                                response.sdpAnswer
                            )
                            // Device and stream type decide whether the offer is applied,
                            // case-insensitively: ios with video applies it; ios or android with
                            // audio is ignored; android with any other stream type applies it. For
                            // example deviceType "Android" with streamType "video" fails the first
                            // two tests and matches the third, so the offer is applied.
                            if (response.deviceType.equals("ios", ignoreCase = true)
                                && response.streamType.equals("video", ignoreCase = true)) {
                                // The server session id is stored on the peer client before the
                                // offer is applied.
                                peerConnectionClient?.setServerSessionID(response.message)
                                onViewerSDP(sdp)
                            } else if ((response.deviceType.equals("ios", ignoreCase = true)
                                        || response.deviceType.equals("android", ignoreCase = true))
                                && response.streamType.equals("audio", ignoreCase = true)) {
                                // audio-only streams are not shown here
                            } else if (response.deviceType.equals(
                                    "android",
                                    ignoreCase = true
                                )
                            ) {
                                peerConnectionClient?.setServerSessionID(response.message)
                                onViewerSDP(sdp)
                            }
                        }

                        // Candidates go through onRemoteIceCandidate, which drops them when no
                        // peer client exists.
                        IdResponse.ICE_CANDIDATE -> {
                            val iceCandidate = response.candidate
                            onRemoteIceCandidate(
                                IceCandidate(
                                    iceCandidate.sdpMid,
                                    iceCandidate.sdpMLineIndex,
                                    iceCandidate.sdp
                                )
                            )
                        }
                        IdResponse.STOP_COMMUNICATION -> {
                            RxScheduler.runOnUi {
                            }
                        }
                        else -> {
                        }
                    }
                }
            } catch (e: JsonSyntaxException) {
                Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
            }

        }
        override fun onViewerClose(code: Int, reason: String, remote: Boolean) {
            RxScheduler.runOnUi { logAndToast() }
        }
        override fun onPresenterError(e: Exception) {
        }

        override fun onViewerError(e: Exception) {
            RxScheduler.runOnUi { logAndToast() }
        }
        override fun onPresenterOrientationChanged(deviceOrientation: String) {

        }

    }

    /**
     * Configures a receive-only session with screen capture, no audio, a hardware codec, bitrate
     * setting 6000 and 30 fps. Creates one EglBase that is shared by the surface renderer and the
     * peer client. The surface view is initialized with that context before the proxy targets it.
     * The touch listener makes the video view draggable.
     */
    fun initPeerConfig() {
        val defaultConfig = DefaultConfig()
        defaultConfig.setVideoBitrateValue(6000)
        defaultConfig.setCameraFps(30)
        defaultConfig.setUseScreencapture(true)
        defaultConfig.setAudioCallEnabled(false)
        defaultConfig.setHwCodec(true)

        val eglBase = EglBase.create()
        remoteSinks.add(remoteProxyRenderer)

        vGLSurfaceViewCall?.init(eglBase.eglBaseContext, null)
        vGLSurfaceViewCall?.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
        vGLSurfaceViewCall?.setEnableHardwareScaler(false)
        vGLSurfaceViewCall?.setOnTouchListener(touchListener)
        remoteProxyRenderer.setTarget(vGLSurfaceViewCall)
        val parameters = defaultConfig.createPeerConnectionParams(StreamMode.RECV_ONLY)
        peerConnectionParameters = parameters
        peerConnectionClient = PeerConnectionClient(activity, eglBase, parameters, peerConnectionEvents, false)
        val options = PeerConnectionFactory.Options()
        peerConnectionClient?.createPeerConnectionFactory(options)

    }

    /**
     * Points the remote stream at another view and raises it above the window; the view is not
     * initialized with the EGL context here.
     */
    fun showPresenterFace(vGLSurfaceViewCall: PortalSurfaceViewRenderer) {
        remoteProxyRenderer.setTarget(vGLSurfaceViewCall)
        vGLSurfaceViewCall.visibility = View.VISIBLE
        vGLSurfaceViewCall.setZOrderOnTop(true)
        vGLSurfaceViewCall.postInvalidate()
        peerConnectionClient?.setVideoEnabled(true)
    }

    private var audioManager: RTCAudioManager? = null
    /**
     * Does nothing without a bound service. Otherwise it asks the service to connect to the viewer
     * room and starts an audio manager that defaults to the speakerphone.
     */
    fun startCall() {
        if (portalService == null) {
            Log.e(TAG, "AppRTC client is not allocated for a call.")
            return
        }

        portalService?.connectToRoomViewer()
        audioManager = RTCAudioManager.create(activity)
        audioManager?.setDefaultAudioDevice(RTCAudioManager.AudioDevice.SPEAKER_PHONE)
        Log.d(TAG, "Starting the audio manager...")
        audioManager?.start(object : RTCAudioManager.AudioManagerEvents {
            override fun onAudioDeviceChanged(audioDevice: RTCAudioManager.AudioDevice, availableAudioDevices: Set<RTCAudioManager.AudioDevice>) {
                Log.d(TAG, "onAudioManagerDevicesChanged: " + availableAudioDevices + ", " + "selected: " + audioDevice)
            }
        })

    }
    /**
     * Runs on the UI thread: builds signaling parameters with one STUN server, the peer side not
     * initiating, and the received SDP as the offer, then creates the peer connection. The remote
     * description has to be set before createAnswer; the resulting answer comes back through
     * onLocalDescription.
     */
    fun onViewerSDP(sdp: SessionDescription?) {

        RxScheduler.runOnUi {
            val parameters = SignalingParameters(
                object : LinkedList<PeerConnection.IceServer>() {
                    init {
                        add(PeerConnection.IceServer("stun:stun.l.google.com:19302"))
                    }
                }, false, null, null, null, sdp, null)
            peerConnectionClient?.createPeerConnection(localProxyVideoSink, remoteSinks, null, parameters)
            if (parameters.offerSdp != null) {
                peerConnectionClient?.setRemoteDescription(sdp)
                logAndToast()
                peerConnectionClient!!.createAnswer()
            }
            if (parameters.iceCandidates != null) {
                for (iceCandidate in parameters.iceCandidates) {
                    peerConnectionClient?.addRemoteIceCandidate(iceCandidate)
                }
            }
        }

    }

    /**
     * Teardown order: the proxies are detached first so no frames reach a released renderer, then
     * the service connection, peer client and its EGL context, audio manager and surface are
     * closed. Each reference is nulled, so a second call only repeats the proxy detach.
     */
    private fun disconnectJanus() {
        remoteProxyRenderer.setTarget(null)
        localProxyVideoSink.setTarget(null)

        if (portalService != null) {
            portalService?.closeRTCConnection()
            portalService = null
        }
        if (peerConnectionClient != null) {
            peerConnectionClient?.setAudioEnabled(false)
            peerConnectionClient?.close()
            peerConnectionClient?.clearEglBase()
            peerConnectionClient = null
        }
        if (audioManager != null) {
            audioManager?.stop()
            audioManager = null
        }
        if (vGLSurfaceViewCall != null) {
            vGLSurfaceViewCall?.release()
            vGLSurfaceViewCall = null
        }
    }

    /**
     * Joins on the UI thread, passing the presenter name twice, the user payload and the "video"
     * stream type.
     */
    fun onSignalConnected() {
        RxScheduler.runOnUi {
            portalService?.joinRoomViewer(presenterName, presenterName, getJsonForPortalSharing(), "video")
        }
    }

    /**
     * Unbinds before tearing down; on a repeated call the unbind is skipped because the flag has
     * been cleared.
     */
    fun disConnectAll() {
        doUnbindService()
        disconnectJanus()
    }

    /**
     * Guards against candidates that arrive before initPeerConfig or after teardown.
     */
    fun onRemoteIceCandidate(candidate: IceCandidate?) {
        RxScheduler.runOnUi {
            if (peerConnectionClient == null) {
                Log.e(TAG, "Received ICE candidate for a non-initialized peer connection.")
                return@runOnUi
            }
            peerConnectionClient?.addRemoteIceCandidate(candidate)
        }
    }

    var peerConnectionEvents: PeerConnectionClient.PeerConnectionEvents = object : PeerConnectionClient.PeerConnectionEvents {
        // The answer is sent only while the service is bound, together with the presenter name,
        // server session id and user payload. A positive maximum video bitrate from the parameters
        // is then applied to the client.
        override fun onLocalDescription(sdp: SessionDescription, serverSessionID: String) {
            RxScheduler.runOnUi {
                if (portalService != null) {
                    logAndToast()
                    portalService?.sendAnswerSdpViewer(sdp, presenterName, serverSessionID,
                        getJsonForPortalSharing()
                    )
                }
                if (peerConnectionParameters!!.videoMaxBitrate > 0) {
                    Log.d(TAG, "Set video maximum bitrate: " + peerConnectionParameters!!.videoMaxBitrate)
                    peerConnectionClient!!.setVideoMaxBitrate(peerConnectionParameters!!.videoMaxBitrate)
                }
            }
        }

        // Local candidates are forwarded only while the service is bound; serverSessionID is not
        // used here.
        override fun onIceCandidate(candidate: IceCandidate, serverSessionID: String) {
            RxScheduler.runOnUi {
                if (portalService != null) {
                    portalService?.sendLocalIceCandidateViewer(activity,candidate)
                }
            }
        }

        override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>) {
            RxScheduler.runOnUi {
                if (portalService != null) {
                    portalService?.sendLocalIceCandidateRemovals(candidates)
                }
            }
        }

        override fun onIceConnected() {
            RxScheduler.runOnUi {
            }
        }

        override fun onIceDisconnected() {
            RxScheduler.runOnUi { logAndToast() }
        }

        override fun onConnected() {
            RxScheduler.runOnUi { logAndToast() }
        }

        override fun onDisconnected() {
            RxScheduler.runOnUi { logAndToast() }
        }

        override fun onPeerConnectionClosed() {

        }

        override fun onPeerConnectionStatsReady(reports: Array<StatsReport>) {
            throw UnsupportedOperationException()
        }

        override fun onPeerConnectionError(description: String) {

        }
    }
    /**
     * Assigned in the init block below.
     */
    private var gson: Gson

    /**
     * The init block runs after the property initializers above it, so mConnection and the
     * callbacks already exist when binding starts. touchListener is initialized later, but it is
     * only read in initPeerConfig, which runs from the connection callback after construction.
     */
    init {
        Logger.d(TAG, "presenterName :: $presenterName")
        gson = Gson()
        doBindService()
    }

    fun logAndToast() {

    }

    /**
     * Builds the identity payload sent with join and answer messages. On a JSONException it logs
     * and returns whatever keys were already added.
     */
    internal fun getJsonForPortalSharing(): JSONObject {
        val accessTokenObject = JSONObject()
        try {
            accessTokenObject.put("accessToken", AppUtils.getAccessToken(activity))
            accessTokenObject.put("userId", myUserId)
            accessTokenObject.put(
                "personName",
                PreferenceManager.getStringPreference(activity, "displayName")
            )
            accessTokenObject.put(
                "photoURL",
                PreferenceManager.getStringPreference(activity, "userProfileImage")
            )
        } catch (e: JSONException) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
        }
        return accessTokenObject
    }
    /**
     * Drags the view by the pointer's movement in screen coordinates. last position is reset on
     * every move, so each dx and dy is the step since the previous event. It returns true for
     * every event so the move events keep coming.
     */
    var touchListener: View.OnTouchListener = object : View.OnTouchListener {
        private var lastX = 0
        private var lastY = 0

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastX = event.rawX.toInt()
                    lastY = event.rawY.toInt()
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX.toInt() - lastX
                    val dy = event.rawY.toInt() - lastY
                    var l = v.left + dx
                    var b = v.bottom + dy
                    var r = v.right + dx
                    var t = v.top + dy

                    // Clamping keeps the view's size while pinning it inside the screen, first
                    // horizontally and then vertically. Example: screenWidth 1080, view left 900
                    // and width 200, dx 10 gives l 910 and r 1110, so r becomes 1080 and l 880.
                    if (l < 0) {
                        l = 0
                        r = l + v.width
                    }

                    if (r > PortalApp.screenWidth) {
                        r = PortalApp.screenWidth
                        l = r - v.width
                    }

                    if (t < 0) {
                        t = 0
                        b = t + v.height
                    }

                    if (b > PortalApp.screenHeight) {
                        b = PortalApp.screenHeight
                        t = b - v.height
                    }

                    // layout moves the view directly without changing its layout params.
                    v.layout(l, t, r, b)
                    lastX = event.rawX.toInt()
                    lastY = event.rawY.toInt()
                }
            }
            return true
        }
    }
}
