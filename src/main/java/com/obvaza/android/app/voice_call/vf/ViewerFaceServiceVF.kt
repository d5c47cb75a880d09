/*
 * Runs a receive-only WebRTC viewer as a bound service and shows the remote video in a view that
 * is either floated over other apps through the WindowManager or placed into
 * VariationVideoActivity's container, depending on BroadCasterActivity.variationName. onCreate
 * places the view, then renderSurfaceView leads to doBindService, where initPeerConfig builds the
 * peer connection client and startCall opens the signaling socket. Server messages are parsed in
 * onViewerServerMessage, and the join response carries an offer that onViewerSDP applies to build
 * the connection and an answer. peerConnectionEvents then sends that answer and the local ICE
 * candidates back through rtcClient. Socket errors, socket closes, DTLS disconnect and stop
 * messages all go through stopService to the registered callback, and onDestroy releases the
 * renderer, the peer connection and the socket and removes the view.
 */
package com.obvaza.android.app.voice_call.vf

import android.annotation.SuppressLint
import android.app.Application
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.obvaza.android.app.R
import com.obvaza.android.app.ui.activity.VariationVideoActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.voice_call.BroadCasterActivity
import com.obvaza.android.app.voice_call.krnt.CandidateModel
import com.obvaza.android.app.voice_call.krnt.IdResponse
import com.obvaza.android.app.voice_call.krnt.PortalRTCClient
import com.obvaza.android.app.voice_call.krnt.ServerResponse
import com.obvaza.android.app.voice_call.krnt.TypeResponse
import com.obvaza.android.app.voice_call.utils.BaseSocketCallback
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.voice_call.utils.SocketService
import com.obvaza.android.app.voice_call.webrtc.DefaultConfig
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionParameters
import com.obvaza.android.app.voice_call.webrtc.PortalSurfaceViewRenderer
import com.obvaza.android.app.voice_call.webrtc.ProxyVideoSink
import com.obvaza.android.app.voice_call.webrtc.RTCAudioManager
import com.obvaza.android.app.voice_call.webrtc.RTCPStats
import com.obvaza.android.app.voice_call.webrtc.SignalingParameters
import com.obvaza.android.app.voice_call.webrtc.StreamMode

import java.util.LinkedList

import org.java_websocket.handshake.ServerHandshake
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

import rx.functions.Action1

/**
 * Clients bind through LocalBinder, register a ViewerFaceServiceCallback with setCallbacks, and
 * are asked to stop the service when the session ends.
 */
class ViewerFaceServiceVF : Service() {

    /**
     * Set to the Application in onCreate and used as the Context for SocketService and for sending
     * ICE candidates.
     */
    private lateinit var application: Context
    private var socketService: SocketService? = null
    private var gson: Gson? = null
    /**
     * Built from DefaultConfig in initPeerConfig in receive-only mode; onLocalDescription reads
     * its videoMaxBitrate.
     */
    var peerConnectionParameters: PeerConnectionParameters? = null
    /**
     * Created in initPeerConfig and set to null in disconnect, which is why the SDP and ICE
     * handlers check for null before using it.
     */
    var peerConnectionClient: PeerConnectionClient? = null

    /**
     * Stays null until setCallbacks is called, and stopService does nothing while it is null.
     */
    private var serviceCallbacks: ViewerFaceServiceCallback? = null

    /**
     * Created lazily in connectToRoomViewer and closed and cleared in closeRTCConnection; every
     * send method dereferences it with !!, so it is only valid between those two calls.
     */
    private var rtcClient: PortalRTCClient? = null
    private var signalingParameters: SignalingParameters? = null
    private var defaultConfig: DefaultConfig? = null
    private var audioManager: RTCAudioManager? = null
    /**
     * Renderer found in the inflated layout; it is the target of remoteProxyRenderer and is
     * released in disconnect.
     */
    protected var vGLSurfaceViewCall: PortalSurfaceViewRenderer? = null
    private var rootEglBase: EglBase? = null
    private val mBinder: IBinder = LocalBinder()
    /**
     * Forwards remote frames to vGLSurfaceViewCall; it is added to remoteSinks so
     * createPeerConnection can reach it, and its target is cleared in disconnect.
     */
    val remoteProxyRenderer = ProxyVideoSink()
    private val localProxyVideoSink = ProxyVideoSink()
    private var presenterName: String? = null
    private var variationNo = 0
    /**
     * Set to false in connectToRoomViewer, since this service only joins as a viewer.
     */
    private var isPresenter = true
        get() = field

    /**
     * PeerConnectionClient reports through these callbacks, and each one that acts posts its work
     * through RxScheduler.runOnUi.
     */
    var peerConnectionEvents: PeerConnectionClient.PeerConnectionEvents = object : PeerConnectionClient.PeerConnectionEvents {
        // Receives the answer produced by createAnswer in onViewerSDP, sending presenterName as
        // the room and the server session ID in the next slot; the bitrate cap is applied only
        // when videoMaxBitrate is above zero.
        override fun onLocalDescription(sdp: SessionDescription, serverSessionID: String) {
            RxScheduler.runOnUi(Action1<Any?> {
                sendAnswerSdpViewer(
                    sdp,
                    presenterName,
                    serverSessionID,
                    jsonForPortalSharing
                )
                if (peerConnectionParameters!!.videoMaxBitrate > 0) {
                    Log.d(
                        TAG,
                        "Set video maximum bitrate: " + peerConnectionParameters!!.videoMaxBitrate
                    )
                    peerConnectionClient!!.setVideoMaxBitrate(
                        peerConnectionParameters!!.videoMaxBitrate
                    )
                }
            })
        }

        // Each local candidate goes to the server through rtcClient; the serverSessionID argument
        // is not forwarded.
        override fun onIceCandidate(candidate: IceCandidate, serverSessionID: String) {
            RxScheduler.runOnUi(Action1<Any?> {
                sendLocalIceCandidateViewer(application, candidate)
            })
        }

        // Removals only reach sendLocalIceCandidateRemovals, which just logs them.
        override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>) {
            RxScheduler.runOnUi(Action1<Any?> {
                sendLocalIceCandidateRemovals(candidates)
            })
        }

        override fun onIceConnected() {
            RxScheduler.runOnUi(Action1<Any?> { logAndToast("ICE connected") })
        }

        override fun onIceDisconnected() {
            RxScheduler.runOnUi(Action1<Any?> { logAndToast("ICE disconnected") })
        }

        // Once DTLS is up, the remote sink is pointed at the renderer again and stats events are
        // turned on every 3000 ms; those events reach onPeerConnectionStatsReady, which is empty.
        override fun onConnected() {
            RxScheduler.runOnUi(Action1<Any?> {
                logAndToast("DTLS connected")
                remoteProxyRenderer.setTarget(vGLSurfaceViewCall)
                peerConnectionClient!!.enableStatsEvents(true, 3000)
            })
        }

        // Losing DTLS ends the session, leaving teardown to the registered callback.
        override fun onDisconnected() {
            RxScheduler.runOnUi(Action1<Any?> {
                logAndToast("DTLS disconnected")
                stopService()
            })
        }

        override fun onPeerConnectionClosed() {}
        override fun onPeerConnectionStatsReady(reports: Array<StatsReport>) {}
        override fun onPeerConnectionError(description: String) {}
    }
    /**
     * Sink list passed to createPeerConnection; initPeerConfig adds remoteProxyRenderer to it
     * before any offer can arrive.
     */
    private val remoteSinks: MutableList<VideoSink> = ArrayList()

    /**
     * The extras are read only when portalName is present; otherwise presenterName stays null.
     * presenterName is read later, when the socket opens and joinRoomViewer runs, and when the
     * answer is sent.
     */
    override fun onBind(intent: Intent): IBinder? {
        if (intent.hasExtra("portalName")) {
            presenterName = intent.getStringExtra("portalName")
            variationNo = intent.getIntExtra("VariationNo", 0)
            variationName = intent.getStringExtra("VariationName")
            Logger.d(TAG, "presenterName :: $presenterName")
            Logger.d(TAG, "variationNo :: $variationNo")
            Logger.d(TAG, "variationName :: $variationName")
        }
        return mBinder
    }

    /**
     * Hands the running instance to clients in the same process so they can call setCallbacks and
     * the public methods.
     */
    inner class LocalBinder : Binder() {
        fun getService(): ViewerFaceServiceVF {
            return this@ViewerFaceServiceVF
        }
    }

    /**
     * The bound client implements this to stop the service; stopService only forwards to it.
     */
    interface ViewerFaceServiceCallback {
        fun stopSelfViewerFaceService()
    }

    // ------------ Variation ---------------
    val TAG = ViewerFaceServiceVF::class.java.simpleName

    private var mFloatingView: View? = null
    private var mWindowManager: WindowManager? = null
    private var params: WindowManager.LayoutParams? = null
    private var width = 0
    private var height = 0

    /**
     * variationName is shared by every instance and written in onBind, while the layout choices
     * below read BroadCasterActivity.variationName instead.
     */
    companion object {
        var variationName: String? = null
    }

    /**
     * Builds the view, sizes it and attaches it, then starts the call through renderSurfaceView
     * before any client has bound.
     */
    override fun onCreate() {
        super.onCreate()
        application = getApplication()
        socketService = SocketService(application as Application)
        gson = Gson()

        Logger.d(TAG, "FloatingViewService :: onCreate ")
        mFloatingView =
            LayoutInflater.from(this).inflate(R.layout.viewer_face_service, null)

        Log.e("BRoadCAstVarName", BroadCasterActivity.variationName)
        // Sizes are converted from dp to px with +0.5f rounding; at density 2.0, 70 dp becomes
        // 140.5 and truncates to 140 px, and 85 dp becomes 170 px.
        val scale = resources.displayMetrics.density

        // The "None" variation gets the smallest floating box, 70 by 85 dp.
        if (BroadCasterActivity.variationName.equals("None", true)) {
            width = (70 * scale + 0.5f).toInt()
            height = (85 * scale + 0.5f).toInt()
        } else if (BroadCasterActivity.variationName.equals(
                "Host front camera - Viewer front camera",
                true
            ) ||
            BroadCasterActivity.variationName.equals("Host back camera - Viewer front camera", true) ||
            BroadCasterActivity.variationName.equals("Host back camera - Viewer back camera", true)
        ) {

            // The three split-screen variations use the full device width and half its height, and
            // they reveal VariationVideoActivity's container that will hold the view.
            width = AppUtils.deviceWidth(this)
            height = AppUtils.deviceHeight(this) / 2
            VariationVideoActivity.viewer_sv?.visibility = View.VISIBLE
        } else {
            // Any other variation gets a 100 by 115 dp box; at density 3.0 that gives 300 by 345
            // px.
            width = (100 * scale + 0.5f).toInt()
            height = (115 * scale + 0.5f).toInt()
        }

        Log.e("ViewerFace", "HEight_width$height" + "__" + width + "_" + variationNo)
        // From API 26 an overlay window must use TYPE_APPLICATION_OVERLAY, so TYPE_PHONE is used
        // only on older releases. FLAG_NOT_FOCUSABLE lets key input keep going to the window
        // behind.
        params = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams(
                width,
                height,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            )
        } else {
            WindowManager.LayoutParams(
                width,
                height,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            )
        }

        //Specify the view position
        params?.gravity = Gravity.TOP or Gravity.LEFT
        params?.x = height
        params?.y = width

        // The same three variations as above go into the activity container with bottom gravity.
        // Every other variation is added as a system overlay, and only that branch assigns
        // mWindowManager, so onDestroy must repeat this exact check to remove the view from the
        // right parent.
        if (BroadCasterActivity.variationName.equals("Host front camera - Viewer front camera", true) ||
            BroadCasterActivity.variationName.equals("Host back camera - Viewer front camera", true) ||
            BroadCasterActivity.variationName.equals("Host back camera - Viewer back camera", true)
        ) {
            params?.gravity = Gravity.BOTTOM
            VariationVideoActivity.viewer_sv?.addView(mFloatingView, params)
        } else {
            mWindowManager = getSystemService(WINDOW_SERVICE) as WindowManager
            mWindowManager?.addView(mFloatingView, params)
        }

        // Starts the renderer and call setup from onCreate, after the view has been attached.
        renderSurfaceView()
    }

    /**
     * Does not stop anything itself; if no callback has been registered yet, errors and stop
     * messages have no effect.
     */
    fun stopService() {
        if (serviceCallbacks != null) {
            Logger.d(TAG, "stopService")
            serviceCallbacks!!.stopSelfViewerFaceService()
        }
    }

    /**
     * The pre-draw listener removes itself on its first call and returns true, so the first frame
     * draws as usual; the method then continues into the peer and call setup.
     */
    private fun renderSurfaceView() {
        vGLSurfaceViewCall =
            mFloatingView!!.findViewById<View>(R.id.vGLSurfaceViewCall) as PortalSurfaceViewRenderer?
        logAndToast("renderSurfaceView")
        vGLSurfaceViewCall?.viewTreeObserver?.addOnPreDrawListener(object :
            ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                vGLSurfaceViewCall?.viewTreeObserver?.removeOnPreDrawListener(this)
                return true
            }
        })
        doBindService()
    }

    /**
     * Drag handler that moves the window by the finger's offset from where the touch began, using
     * the layout params shared with onCreate.
     */
    var touchListener = object : View.OnTouchListener {
        private var initialX = 0
        private var initialY = 0
        private var initialTouchX = 0.toFloat()
        private var initialTouchY = 0.toFloat()

        // Returns true for down, up and move so the gesture stays with this view, and returns
        // false for any other action.
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    initialX = params!!.x
                    initialY = params!!.y
                    initialTouchX = event.rawX
                    initialTouchY = event.rawY
                    return true
                }
                MotionEvent.ACTION_UP -> {
                    var xDiff = event.rawX - initialTouchX
                    var yDiff = event.rawY - initialTouchY
                    return true
                }
                MotionEvent.ACTION_MOVE -> {
                    // Calculate the X and Y coordinates of the view.
                    params!!.x = initialX + (event.rawX - initialTouchX).toInt()
                    params!!.y = initialY + (event.rawY - initialTouchY).toInt()

                    // Update the layout with new X & Y coordinate
                    mWindowManager!!.updateViewLayout(mFloatingView, params)
                    return true
                }
            }
            return false
        }
    }

    /**
     * The peer client must exist before startCall, because the join response that startCall leads
     * to goes to onViewerSDP, which drops the offer while peerConnectionClient is null.
     */
    fun doBindService() {
        initPeerConfig()
        startCall()
    }

    /**
     * Configures receive-only video: video bitrate value 6000, 30 fps, hardware codec on and audio
     * call off. The one EglBase is shared by the renderer and the client, so init must use its
     * context before frames arrive.
     */
    fun initPeerConfig() {
        logAndToast("initPeerConfig")
        defaultConfig = DefaultConfig()
        defaultConfig!!.setVideoBitrateValue(6000)
        defaultConfig!!.setCameraFps(30)
        defaultConfig!!.setUseScreencapture(true)
        defaultConfig!!.setAudioCallEnabled(false)
        defaultConfig!!.setHwCodec(true)
        rootEglBase = EglBase.create()
        remoteSinks.add(remoteProxyRenderer)
        vGLSurfaceViewCall?.init(rootEglBase?.eglBaseContext, null)
        vGLSurfaceViewCall?.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
        vGLSurfaceViewCall?.setEnableHardwareScaler(false /* enabled */)
        remoteProxyRenderer.setTarget(vGLSurfaceViewCall)
        peerConnectionParameters =
            defaultConfig!!.createPeerConnectionParams(StreamMode.RECV_ONLY)
        peerConnectionClient = PeerConnectionClient(
            applicationContext,
            rootEglBase,
            peerConnectionParameters,
            peerConnectionEvents,
            false
        )
        // The factory has to exist before onViewerSDP calls createPeerConnection on this client.
        val options = PeerConnectionFactory.Options()
        peerConnectionClient!!.createPeerConnectionFactory(options)

        // Makes the floating box draggable; in the container branch mWindowManager is null, so the
        // layout update is skipped while params still change.
        mFloatingView?.findViewById<View>(R.id.root_container)?.setOnTouchListener(object :
            View.OnTouchListener {
            private var initialX = 0
            private var initialY = 0
            private var initialTouchX = 0f
            private var initialTouchY = 0f

            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    // Records the window origin and the finger's raw screen position so that MOVE
                    // can apply an offset instead of an absolute position.
                    MotionEvent.ACTION_DOWN -> {
                        initialX = params!!.x
                        initialY = params!!.y
                        initialTouchX = event.rawX
                        initialTouchY = event.rawY
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        var xDiff = (event.rawX - initialTouchX).toInt()
                        var yDiff = (event.rawY - initialTouchY).toInt()
                        return true
                    }
                    // Example: with params.x at 100 and a touch that starts at rawX 500, moving to
                    // rawX 530 sets x to 100 + 30 = 130.
                    MotionEvent.ACTION_MOVE -> {
                        // Calculate the X and Y coordinates of the view.
                        params!!.x = initialX + (event.rawX - initialTouchX).toInt()
                        params!!.y = initialY + (event.rawY - initialTouchY).toInt()

                        // Update the layout with new X & Y coordinate
                        mWindowManager?.updateViewLayout(mFloatingView, params)
                        return true
                    }
                }
                return false
            }
        })
    }

    /**
     * Opens the signaling socket, then starts the audio manager with speakerphone as the default;
     * device changes are only logged.
     */
    fun startCall() {
        logAndToast("startCall")
        connectToRoomViewer()
        audioManager = RTCAudioManager.create(applicationContext)
        audioManager?.setDefaultAudioDevice(RTCAudioManager.AudioDevice.SPEAKER_PHONE)
        Log.d(TAG, "Starting the audio manager...")
        audioManager?.start(object : RTCAudioManager.AudioManagerEvents {
            override fun onAudioDeviceChanged(
                audioDevice: RTCAudioManager.AudioDevice,
                availableAudioDevices: Set<RTCAudioManager.AudioDevice>
            ) {
                Log.d(
                    TAG,
                    "onAudioManagerDevicesChanged: " + availableAudioDevices + ", "
                            + "selected: " + audioDevice
                )
            }
        })
    }

    /**
     * Sinks are detached first so frames from the closing connection are not forwarded to the
     * renderer released below. Each resource is set to null, so a second call skips it.
     */
    fun disconnect() {
        remoteProxyRenderer.setTarget(null)
        localProxyVideoSink.setTarget(null)
        if (peerConnectionClient != null) {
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

    fun setCallbacks(serviceCallbacks: ViewerFaceServiceCallback) {
        this.serviceCallbacks = serviceCallbacks
    }

    /**
     * Reuses an existing rtcClient. An open socket triggers the join, messages go to the parser,
     * and both close and error end the service.
     */
    fun connectToRoomViewer() {
        isPresenter = false
        if (rtcClient == null) rtcClient = PortalRTCClient(socketService)
        logAndToast("connectToRoomViewer not null")
        rtcClient!!.connectToRoom(
            ApiClient.STREAM_HOST,
            object : BaseSocketCallback() {
                override fun onOpen(serverHandshake: ServerHandshake) {
                    super.onOpen(serverHandshake)
                    onServerConnected()
                }

                override fun onMessage(serverResponse_: String) {
                    super.onMessage(serverResponse_)
                    onViewerServerMessage(serverResponse_)
                }

                override fun onClose(i: Int, s: String, b: Boolean) {
                    super.onClose(i, s, b)
                    onViewerClose(i, s, b)
                }

                override fun onError(e: Exception) {
                    super.onError(e)
                    onViewerError(e)
                }
            })
    }

    /**
     * Moves to the UI thread, logs the exception message and asks the callback to stop the
     * service.
     */
    fun onViewerError(e: Exception) {
        RxScheduler.runOnUi(Action1<Any?> {
            logAndToast(e.message)
            stopService()
        })
    }

    fun onViewerClose(code: Int, reason: String?, remote: Boolean) {
        RxScheduler.runOnUi(Action1<Any?> {
            logAndToast("Socket closed")
            stopService()
        })
    }

    /**
     * Only writes a debug line through Logger; nothing is shown on screen.
     */
    fun logAndToast(msg: String?) {
        Logger.d(TAG, msg)
    }

    /**
     * Joins with presenterName as both the room and the user name, along with the profile JSON,
     * once the socket is open.
     */
    private fun onServerConnected() {
        logAndToast("onServerConnected")
        joinRoomViewer(presenterName, presenterName, jsonForPortalSharing)
    }

    /**
     * Dispatches on idRes. Text that Gson cannot parse is ignored, and ids not listed here do
     * nothing.
     */
    fun onViewerServerMessage(serverResponse_: String) {
        logAndToast("onViewerServerMessage $serverResponse_")
        try {
            val serverResponse = gson!!.fromJson(
                serverResponse_,
                ServerResponse::class.java
            )
            when (serverResponse.idRes) {
                // A REJECTED join ends the service. Otherwise message holds the server session ID
                // and sdpAnswer holds the presenter's SDP, which is wrapped as an OFFER because
                // this side produces the answer.
                IdResponse.JOINROOM_SCREEN_VIEWER_RESPONSE -> if (serverResponse.typeRes === TypeResponse.REJECTED) {
                    RxScheduler.runOnUi(Action1<Any?> {
                        logAndToast(serverResponse.message)
                    })
                    stopService()
                } else {
                    RxScheduler.runOnUi(Action1<Any?> {
                        peerConnectionClient?.setServerSessionID(serverResponse.message)
                    })
                    onViewerSDP(
                        SessionDescription(
                            SessionDescription.Type.OFFER,
                            serverResponse.sdpAnswer
                        )
                    )
                }
                // The server's candidate fields are mapped straight onto a WebRTC IceCandidate.
                IdResponse.ICE_CANDIDATE -> {
                    val candidate: CandidateModel = serverResponse.candidate
                    onRemoteIceCandidate(
                        IceCandidate(
                            candidate.sdpMid,
                            candidate.sdpMLineIndex,
                            candidate.sdp
                        )
                    )
                }
                IdResponse.STOP_COMMUNICATION -> {
                    RxScheduler.runOnUi(Action1<Any?> { stopCommunication() })
                }
                // Unlike the other stop paths, this one calls stopService on the socket callback's
                // thread without posting to the UI thread.
                IdResponse.PORTAL_STOP -> {
                    stopService()
                }
                else -> {
                }
            }
        } catch (e: JsonSyntaxException) {
        }
    }

    fun stopCommunication() {
        logAndToast("stopCommunication")
        stopService()
    }

    /**
     * Candidates that arrive after disconnect has cleared the client are logged and dropped.
     */
    fun onRemoteIceCandidate(candidate: IceCandidate?) {
        logAndToast("onRemoteIceCandidate")
        RxScheduler.runOnUi(Action1<Any?> {
            if (peerConnectionClient == null) {
                Log.e(TAG, "Received ICE candidate for a non-initialized peer connection.")
                return@Action1
            }
            peerConnectionClient!!.addRemoteIceCandidate(candidate)
        })
    }

    /**
     * Builds non-initiator signaling parameters with a single STUN server and the received offer,
     * creates the connection with the shared sinks, sets the offer as the remote description and
     * creates the answer that onLocalDescription sends back.
     */
    private fun onViewerSDP(sdp: SessionDescription) {
        logAndToast("onViewerSDP")
        RxScheduler.runOnUi(Action1<Any?> {
            if (peerConnectionClient == null) {
                Log.e(TAG, "Received SDP for a non-initialized peer connection.")
                return@Action1
            }
            val iceServers: MutableList<PeerConnection.IceServer> = object :
                LinkedList<PeerConnection.IceServer>() {
                init {
                    add(PeerConnection.IceServer("stun:stun.l.google.com:19302"))
                }
            }
            val parameters = SignalingParameters(
                iceServers,
                false,  /* initiator */
                null,
                null,
                null,
                sdp,  /* offerSdp */
                null /* iceCandidates */
            )
            signalingParameters = parameters
            peerConnectionClient!!.createPeerConnection(
                localProxyVideoSink,
                remoteSinks,
                null,
                signalingParameters
            )
            if (parameters.offerSdp != null) {
                peerConnectionClient!!.setRemoteDescription(sdp)
                logAndToast("Creating ANSWER...")
                // Create answer. Answer SDP will be sent to offering client in
                // PeerConnectionEvents.onLocalDescription event.
                peerConnectionClient!!.createAnswer()
            }
            if (parameters.iceCandidates != null) {
                // Add remote ICE candidates from room.
                for (iceCandidate in parameters.iceCandidates) {
                    peerConnectionClient!!.addRemoteIceCandidate(iceCandidate)
                }
            }
        })
    }

    /**
     * Closes the signaling socket; after this every send method that uses rtcClient!! would throw.
     */
    fun closeRTCConnection() {
        logAndToast("closeRTCConnection")
        if (rtcClient != null) {
            rtcClient!!.close()
            rtcClient = null
        }
    }

    /**
     * Forwards the stats through rtcClient, which must still be open.
     */
    fun sendQualityReportsToServer(rtcpStats: RTCPStats?) {
        logAndToast("sendQualityReportsToServer")
        rtcClient!!.qualityReporMessage(rtcpStats)
    }

    /**
     * Only logs; the removed candidates are not sent to the server.
     */
    fun sendLocalIceCandidateRemovals(candidates: Array<IceCandidate>?) {
        Logger.e(TAG, "sendLocalIceCandidateRemovals: ")
    }

    /**
     * Forwards a presenter join through rtcClient, which must be non-null.
     */
    fun joinRoomPresenter(
        sdp: SessionDescription?,
        roomName: String?,
        userName: String?,
        jsonForPortalSharing: JSONObject?
    ) {
        rtcClient!!.joinRoomPresenter(sdp, roomName, userName, jsonForPortalSharing)
    }

    /**
     * Asks to view the named room, passing "video" as the last argument to joinRoomScreenViewer.
     */
    fun joinRoomViewer(roomName: String?, userName: String?, jsonForPortalSharing: JSONObject?) {
        rtcClient!!.joinRoomScreenViewer(roomName, userName, jsonForPortalSharing, "video")
    }

    fun sendAnswerSdpViewer(
        sdp: SessionDescription?,
        roomName: String?,
        userName: String?,
        jsonForPortalSharing: JSONObject?
    ) {
        rtcClient!!.sendAnswerSdpViewer(sdp, roomName, userName, jsonForPortalSharing)
    }

    fun sendLocalIceCandidatePresenter(
        context: Context?,
        iceCandidate: IceCandidate?,
        serverSessionID: String?
    ) {
        rtcClient!!.sendLocalIceCandidatePresenter(context, iceCandidate, serverSessionID)
    }

    fun sendLocalIceCandidateViewer(context: Context?, iceCandidate: IceCandidate?) {
        rtcClient!!.sendLocalIceCandidateViewer(context, iceCandidate)
    }

    /**
     * Built anew on every read from the access token and the stored user preferences. If a put
     * throws JSONException, the fields added so far are kept and the object is still returned.
     */
    val jsonForPortalSharing: JSONObject
        get() {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("accessToken", AppUtils.getAccessToken(this))
                jsonObject.put("userId", PreferenceManager.getIntPreference(this, "userID"))
                jsonObject.put(
                    "personName",
                    PreferenceManager.getStringPreference(this, "displayName")
                )
                jsonObject.put(
                    "photoURL",
                    PreferenceManager.getStringPreference(this, "userProfileImage")
                )
            } catch (e: JSONException) {
            }
            return jsonObject
        }

    /**
     * Tears down the media side first and then the socket, and removes the view from the same
     * parent onCreate chose using the identical variation check.
     */
    override fun onDestroy() {
        super.onDestroy()
        disconnect()
        closeRTCConnection()

        if (BroadCasterActivity.variationName.equals("Host front camera - Viewer front camera", true) ||
            BroadCasterActivity.variationName.equals("Host back camera - Viewer front camera", true) ||
            BroadCasterActivity.variationName.equals("Host back camera - Viewer back camera", true)
        ) {
            if (mFloatingView != null) {
                VariationVideoActivity.viewer_sv!!.removeView(mFloatingView)
                VariationVideoActivity.viewer_sv!!.visibility = View.GONE
            }
        } else {
            if (mFloatingView != null)
                mWindowManager!!.removeView(mFloatingView)
        }
    }

    fun displayViewer() {}
}
