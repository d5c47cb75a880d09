/*
 * Runs a WebRTC video call screen: once the camera is granted it binds VideoCallService, prepares
 * the local preview, and two seconds later asks the service to connect to a room. Signalling then
 * moves through callbacks. onServerConnected builds initiator parameters with one STUN server,
 * onSignalConnected creates the capturer, peer connection and offer, and PeerConnectionClient
 * hands SDP and ICE back through onLocalDescription and onIceCandidate, which forward them to the
 * service under callGroupID. The isCallAnswered and isCallConnected flags let displayConnected run
 * only after both the intent answer and DTLS connection have happened, in either order. onStop
 * tears everything down and finishes the screen.
 */
package com.obvaza.android.app.ui.activity

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.gson.Gson
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.PortalConfigBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.video_call.service.VideoCallService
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

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject
import org.webrtc.Camera1Enumerator
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RendererCommon
import org.webrtc.SessionDescription
import org.webrtc.StatsReport
import org.webrtc.VideoCapturer
import org.webrtc.VideoSink

import retrofit2.Call

import rx.functions.Action1

/**
 * Acts as its own PeerConnectionEvents, ServiceCallbacks and click listener, so
 * PeerConnectionClient, VideoCallService and the end view all call back into this one instance.
 */
class VariationVideoActivity : ParentActivity(), PeerConnectionClient.PeerConnectionEvents,
    ServiceCallbacks, View.OnClickListener {

    var surfaceWidth = 1000
    var surfaceHeight = 1000
    /**
     * Set only by displayConnected; showHideLayout reveals the host and PIP renderers only while
     * it is true.
     */
    private var isSenderReceiverConnected = false
    /**
     * Read from the intent. When true, startCall sends the local broadcast com.viewer.camera, and
     * the five-second timer in onCreate switches the camera unless variationNo is 2.
     */
    private var isViewerJoin = false
    /**
     * Built in getIntentData as PORTAL_VIDEO_ plus portalID, so portalId "7" gives
     * "PORTAL_VIDEO_7" and a missing extra gives "PORTAL_VIDEO_null". Every service call
     * force-unwraps it, so those calls assume getIntentData ran with an intent.
     */
    private var callGroupID: String? = null
    private var presenterName: String? = null
    private var serverRoomId: String? = null
    private var portalID: String? = null
    private var voiceCallId: String? = null
    private var gson: Gson? = null
    /**
     * Any value other than voiceCallSender, compared without case and including null, marks the
     * call as answered at once in getIntentData.
     */
    private var voiceCallType: String? = null
    /**
     * With isCallConnected this forms a two-sided handshake. callAnswered and callConnected each
     * set their own flag, and whichever finds the other already set clears that flag and runs
     * voiceCallConnect plus displayConnected.
     */
    private var isCallAnswered = false
    private var isCallConnected = false
    private var isCallReceived = false
    /**
     * Lets doUnbindService call unbindService only after a bindService that returned true, and at
     * most once per binding.
     */
    private var mShouldUnbindService = false
    /**
     * Set true by onIceConnected; no code in this class sets it back to false.
     */
    private var iceConnected = false
    /**
     * Stored by onSignalConnected. onRemoteDescription force-unwraps it to read initiator, so a
     * remote SDP must not arrive before onSignalConnected has run.
     */
    private var signalingParameters: SignalingParameters? = null
    private var audioManager: RTCAudioManager? = null
    /**
     * Decouples the peer connections from the view: frames go to whatever target is set. That is
     * the host renderer from initPeerConfig until disconnect sets the target to null.
     */
    private val remoteProxyRenderer = ProxyVideoSink()
    /**
     * Local camera preview. It targets the sender-face renderer first, moves to the PIP renderer
     * in displayConnected, and has no target after disconnect.
     */
    private val localProxyVideoSink = ProxyVideoSink()
    /**
     * Filled with remoteProxyRenderer in initPeerConfig and passed both to the main client and to
     * every subscribed client.
     */
    private val remoteSinks: MutableList<VideoSink> = ArrayList()
    private var vGLSurfaceViewCall: PortalSurfaceViewRenderer? = null
    private var vGLSurfaceViewCallPIP: PortalSurfaceViewRenderer? = null
    private var vGLSurfaceViewCallSenderFace: PortalSurfaceViewRenderer? = null
    /**
     * Receive-only clients created by publisherJoined, one per publisher; disconnect closes each.
     */
    private val subscribedClients: MutableList<PeerConnectionClient> = ArrayList()
    /**
     * Created in initObject and replaced in initSurfaceView. Renderers and clients initialised
     * after startProcessForCalling use the second instance's context.
     */
    private var rootEglBase: EglBase? = null
    private var peerConnectionParameters: PeerConnectionParameters? = null
    private var peerConnectionClient: PeerConnectionClient? = null
    private var videoCallService: VideoCallService? = null

    private var rlPortalEnd: RelativeLayout? = null
    private var variationNo = 0


    /**
     * Static state, so other classes can reach the running screen, the viewer layout and the
     * current capturer without an instance.
     */
    companion object {
        val TAG = VariationVideoActivity::class.java.simpleName
        var viewer_sv: LinearLayout? = null
        private const val CAPTURE_PERMISSION_REQUEST_CODE = 100

        /**
         * Assigned in onCreate. Nothing in this class clears it, so it keeps the last created
         * instance.
         */
        var variationActivity: Activity? = null

        /**
         * Static so switchCameraVideoCapture can be reached without an instance; each
         * onSignalConnected replaces it with a new capturer.
         */
        private var videoCapturer: VideoCapturer? = null
        /**
         * Does nothing until a capturer exists and only acts on a CameraVideoCapturer. Passing
         * null to switchCamera means no completion handler is notified.
         */
        fun switchCameraVideoCapture() {
            if(videoCapturer!=null) {
                if (videoCapturer!! is CameraVideoCapturer) {
                    (videoCapturer as CameraVideoCapturer).switchCamera(null)

                }
            }
        }
    }

    /**
     * Order matters: initObject creates Gson, EGL and the audio manager first. getIntentData may
     * call callAnswered, which at this point only sets a flag because isCallConnected starts
     * false. cameraPermission may then start the call at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_variation_video)
        variationActivity = this

        initObject()

        /**
         * get data
         */
        getIntentData()
        initUIView()
        registerForClickEvent()
        cameraPermission()
        // Handler() uses the main looper here. After five seconds, a joining viewer with any
        // variationNo other than 2 gets one camera switch; if no capturer exists yet, the switch
        // is a no-op.
        Handler().postDelayed({
            if(isViewerJoin &&
                variationNo!=2) {
                switchCameraVideoCapture()
            }
        }, 5000)
    }

    /**
     * Speaker phone is set as the default device before audioManager.start is called in startCall.
     */
    override fun initObject() {
        gson = Gson()
        rootEglBase = EglBase.create()
        audioManager = RTCAudioManager.create(applicationContext)
        if (audioManager != null)
            audioManager!!.setDefaultAudioDevice(RTCAudioManager.AudioDevice.SPEAKER_PHONE)
    }

    /**
     * The empty body keeps the back key from closing the call screen. The screen ends through a
     * permission denial, onStop or disconnect.
     */
    override fun onBackPressed() {
    }

    protected fun getIntentData() {
        if (intent != null) {

            presenterName = intent.getStringExtra("sPresenterName")
            portalID = intent.getStringExtra("portalId")
            voiceCallType =
                intent.getStringExtra("voiceCallType")
            callGroupID = "PORTAL_VIDEO_$portalID"

                // Without the extra, variationNo stays 0, which the onCreate timer treats like any
                // value other than 2.
                if(intent.hasExtra("VariationNo")) {
                    variationNo = intent.getIntExtra("VariationNo", 2)
                }

                if (intent.hasExtra("isViewerJoin")) {
                    isViewerJoin = intent.getBooleanExtra("isViewerJoin", false)
                }

            // Runs after callGroupID is set, although callAnswered reads it only on the path where
            // the call is already connected.
            if (!voiceCallType.equals("voiceCallSender", ignoreCase = true)) {
                callAnswered()
            }
        }
    }

    /**
     * The three non-null casts throw if the layout lacks the id or has a different view type. The
     * two nullable casts yield null only when the view is missing.
     */
    override fun initUIView() {
        vGLSurfaceViewCall =
            findViewById(R.id.host_sv) as PortalSurfaceViewRenderer
        vGLSurfaceViewCallPIP = findViewById(R.id.vGLSurfaceViewCallPIP) as PortalSurfaceViewRenderer
        vGLSurfaceViewCallSenderFace = findViewById(R.id.vGLSurfaceViewCallSenderFace) as PortalSurfaceViewRenderer
        viewer_sv = findViewById(R.id.viewer_sv) as LinearLayout?
        rlPortalEnd = findViewById(R.id.rlPortalEnd) as RelativeLayout?
    }

    override fun registerForClickEvent() {
        // Requires initUIView to have found rlPortalEnd; a null view here throws.
        rlPortalEnd!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Tapping this view switches between cameras; it does not end the call.
            R.id.rlPortalEnd -> {
                switchCameraVideoCapture()
            }
        }
    }


    private fun cameraPermission() {
        PermissionHelper.checkPermission(
            this, Manifest.permission.CAMERA, object : PermissionHelper.PermissionCallback {
                // This branch only defers to the default callback. The call starts only from
                // onPermissionAlreadyGranted or from a grant seen in onRequestPermissionsResult.
                public override fun onPermissionPreviouslyDenied() {
                    super.onPermissionPreviouslyDenied()
                }

                // Asks for the camera here. This callback does not start the call;
                // onRequestPermissionsResult starts it once the camera is granted.
                override fun onPermissionAsk() {
                    PermissionHelper.requestPermission(
                        this@VariationVideoActivity,
                        Manifest.permission.CAMERA,
                        510
                    )
                }

                public override fun onPermissionAlreadyGranted() {
                    startProcessForCalling()
                }
            })
    }

    /**
     * Answers the camera request of cameraPermission: a grant starts the call, a denial closes the
     * screen.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Must match the 510 passed to requestPermission in onPermissionAsk; results for any other
        // code are ignored here.
        if (requestCode == 510) {
            // An empty result array, as when the request is interrupted, counts as a denial and
            // closes the screen.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startProcessForCalling()
            } else {
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        /**
         * On Finish Activity from onDestroy
         */
        finish()
    }

    /**
     * Runs only with the camera granted. Binding completes later, in onServiceConnected, which is
     * where initPeerConfig runs. The two-second delay in handleCallerAndReceiver gives it time,
     * and startCall returns early if the service is still null.
     */
    private fun startProcessForCalling() {
        doBindService()
        initSurfaceView()
        handleCallerAndReceiver()
    }

    /**
     * This method is used to bind service with activity
     */
    fun doBindService() {
        if (bindService(
                Intent(this@VariationVideoActivity, VideoCallService::class.java),
                mConnection, BIND_AUTO_CREATE
            )
        ) {
            // Records the binding so onStop knows whether unbindService is allowed.
            mShouldUnbindService = true
        }
    }

    /**
     * Implements callbacks for the service binding, so we can access the instance of the service.
     */
    private val mConnection: ServiceConnection = object : ServiceConnection {
        // Called when the connection with the service is established
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The cast assumes the service hands back VideoCallService.LocalBinder, as happens for
            // a binding within the same process.
            videoCallService = (service as VideoCallService.LocalBinder).getService()
            logAndToast("service connected")
            // Registers this activity before initPeerConfig, so ServiceCallbacks such as
            // onServerConnected reach it.
            videoCallService!!.setCallbacks(this@VariationVideoActivity)


            // peerConnectionClient exists only after this line. startCall, onSignalConnected and
            // displayConnected force-unwrap it.
            initPeerConfig()
        }

        // Called when the connection with the service disconnects unexpectedly
        override fun onServiceDisconnected(className: ComponentName) {
            // Only clears the reference. The peer connection, audio manager and renderers stay
            // until disconnect.
            videoCallService = null
        }
    }

    /**
     * Builds the main send-and-receive client: video and audio on, event log on, hardware codec,
     * 320 by 480 requested. The host renderer is initialised on rootEglBase and made the remote
     * target. Only the factory is created here; the connection itself waits for onSignalConnected.
     */
    fun initPeerConfig() {
        val defaultConfig =
            DefaultConfig()
        defaultConfig.setVideoCallEnabled(true)
        defaultConfig.setAudioCallEnabled(true)
        defaultConfig.setEnableRtcEventLog(true)

        defaultConfig.setHwCodec(true)
        defaultConfig.setVideoWidth(320)
        defaultConfig.setVideoHeight(480)

        remoteSinks.add(remoteProxyRenderer)

        vGLSurfaceViewCall!!.init(rootEglBase!!.eglBaseContext, null)
        vGLSurfaceViewCall!!.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
        vGLSurfaceViewCall!!.setEnableHardwareScaler(true /* enabled */)
        vGLSurfaceViewCall!!.setMirror(false)

        // From here on, remote frames from any client sharing remoteSinks render on the host
        // surface.
        remoteProxyRenderer!!.setTarget(vGLSurfaceViewCall)

        peerConnectionParameters = defaultConfig.createPeerConnectionParams(StreamMode.SENDRECV)
        peerConnectionClient =
            PeerConnectionClient(
                applicationContext,
                rootEglBase,
                peerConnectionParameters,
                this,
                false
            )
        val options = PeerConnectionFactory.Options()
        peerConnectionClient!!.createPeerConnectionFactory(options)
    }

    private fun initSurfaceView() {
        // Replaces the EglBase from initObject, so the sender-face renderer and the clients built
        // later share this context.
        rootEglBase = EglBase.create()
        senderReceiverFace()
    }

    /**
     * Shows the local preview before the call connects. setZOrderMediaOverlay keeps it above the
     * host surface. displayConnected later releases this renderer and moves the preview to PIP.
     */
    private fun senderReceiverFace() {
        vGLSurfaceViewCallSenderFace!!.visibility = View.VISIBLE
        vGLSurfaceViewCallSenderFace!!.init(rootEglBase!!.eglBaseContext, null)
        vGLSurfaceViewCallSenderFace!!.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
        vGLSurfaceViewCallSenderFace!!.setEnableHardwareScaler(true /* enabled */)
        vGLSurfaceViewCallSenderFace!!.setMirror(false)
        vGLSurfaceViewCallSenderFace!!.setZOrderMediaOverlay(true)
        localProxyVideoSink!!.setTarget(vGLSurfaceViewCallSenderFace)
    }

    private fun handleCallerAndReceiver() {
        // Waits 2000 ms on the main looper before startCall, leaving time for the asynchronous
        // service binding.
        Handler().postDelayed({ callReceiver() }, 2000)
    }

    private fun callReceiver() {
        startCall()
    }

    fun startCall() {
        // If the binding has not finished when this runs, the room is not joined on this pass.
        // sendPortalSharingNotificationApi also calls startCall.
        if (videoCallService == null) {
            Log.e(TAG, "videoCallService client is not allocated.")
            return
        }
        logAndToast("call started")
        // Signalling continues in the ServiceCallbacks this activity registered, with
        // onServerConnected leading to onSignalConnected.
        videoCallService!!.connectToRoom()
        Log.d(TAG, "Starting the audio manager...")
        audioManager!!.start(object : RTCAudioManager.AudioManagerEvents {
            // This method will be called each time the audio state (number and
            // type of devices) has been changed.
            override fun onAudioDeviceChanged(
                audioDevice: RTCAudioManager.AudioDevice,
                availableAudioDevices: Set<RTCAudioManager.AudioDevice?>
            ) {
                Log.d(
                    TAG,
                    "onAudioManagerDevicesChanged: " + availableAudioDevices + ", " +
                            "selected: " + audioDevice
                )
            }
        })
        // A non-null service means onServiceConnected already ran initPeerConfig, so the client
        // exists here unless disconnect cleared it.
        peerConnectionClient!!.setAudioEnabled(true)

        if (isViewerJoin) {
            // Sent only for joining viewers, through LocalBroadcastManager, so it stays within
            // this app.
            val intent = Intent("com.viewer.camera")
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }
    }

    override fun onServerConnected() {
        logAndToast("Socket connected")
        // Always takes the initiator role, with one public STUN server and the other five
        // arguments null. That means onSignalConnected creates an offer and ignores offer SDP and
        // candidates.
        onSignalConnected(
            SignalingParameters(
                object : java.util.LinkedList<PeerConnection.IceServer>() {
                    init {
                        add(PeerConnection.IceServer("stun:stun.l.google.com:19302"))
                    }
                },
                true, null, null, null, null, null
            )
        )
    }

    /**
     * Each call creates a new capturer, which replaces the static one used by
     * switchCameraVideoCapture. An initiator creates an offer. Otherwise a provided offer is
     * applied and answered, and then any room candidates are added. Both paths send their local
     * SDP back through onLocalDescription.
     */
    fun onSignalConnected(params: SignalingParameters) {
        RxScheduler.runOnUi(
            Action1<Any?> {
                signalingParameters = params

                videoCapturer = createVideoCapturer()

                peerConnectionClient!!.createPeerConnection(
                    localProxyVideoSink,
                    remoteSinks,
                    videoCapturer,
                    signalingParameters
                )
                if (signalingParameters!!.initiator) {
                    logAndToast("Creating OFFER...")
                    // Create offer. Offer SDP will be sent to answering client in
                    // PeerConnectionEvents.onLocalDescription event.
                    peerConnectionClient!!.createOffer()
                } else {
                    if (params.offerSdp != null) {
                        peerConnectionClient!!.setRemoteDescription(params.offerSdp)
                        logAndToast("Creating ANSWER...")
                        // Create answer. Answer SDP will be sent to offering client in
                        // PeerConnectionEvents.onLocalDescription event.
                        peerConnectionClient!!.createAnswer()
                    }
                    if (params.iceCandidates != null) {
                        // Add remote ICE candidates from room.
                        for (iceCandidate in params.iceCandidates) {
                            peerConnectionClient!!.addRemoteIceCandidate(iceCandidate)
                        }
                    }
                }
            })
    }

    private fun createVideoCapturer(): VideoCapturer? {
        // Camera2 is used when the device supports it; otherwise Camera1 is used with capture to
        // texture off.
        return if (useCamera2()) {
            createCameraCapturer(Camera2Enumerator(this))
        } else {
            createCameraCapturer(Camera1Enumerator(false))
        }
    }

    /**
     * Makes two passes: front-facing devices first, then all others, skipping any device whose
     * capturer comes back null. For devices [back0, front1], front1 is returned. With no cameras
     * the result is null, and createPeerConnection receives that null.
     */
    private fun createCameraCapturer(enumerator: CameraEnumerator): VideoCapturer? {
        val deviceNames = enumerator.deviceNames

        // First, try to find front facing camera
        for (deviceName in deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                val videoCapturer: VideoCapturer? = enumerator.createCapturer(deviceName, null)
                if (videoCapturer != null) {
                    return videoCapturer
                }
            }
        }

        // Front facing camera not found, try something else
        for (deviceName in deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                val videoCapturer: VideoCapturer? = enumerator.createCapturer(deviceName, null)
                if (videoCapturer != null) {
                    return videoCapturer
                }
            }
        }
        return null
    }

    private fun useCamera2(): Boolean {
        return Camera2Enumerator.isSupported(this)
    }

    /**
     * Writes the message to the debug log only. The block given to runOnUi is empty, so nothing
     * appears on screen.
     */
    fun logAndToast(msg: String?) {
        Log.d(TAG, msg)
        RxScheduler.runOnUi(
            Action1<Any?> { })
    }

    /**
     * Needs onSignalConnected to have stored signalingParameters. A non-initiator answers the
     * remote offer, while an initiator only applies the remote answer to its own offer.
     */
    fun onRemoteDescription(sdp: SessionDescription?) {
        RxScheduler.runOnUi(
            Action1<Any?> {
                if (peerConnectionClient == null) {
                    logAndToast("onRemoteDescription :: peerConnectionClient is null")
                    Log.e(TAG, "Received remote SDP for non-initilized peer connection.")
                    return@Action1
                }
                peerConnectionClient!!.setRemoteDescription(sdp)
                if (!signalingParameters!!.initiator) {
                    logAndToast("Creating ANSWER...")
                    // Create answer. Answer SDP will be sent to offering client in
                    // PeerConnectionEvents.onLocalDescription event.
                    peerConnectionClient!!.createAnswer()
                }
            })
    }

    override fun onViewerServerMessage(serverResponse: String) {
    }

    /**
     * Adds a receive-only client for one remote publisher: audio on, video off, no screen capture,
     * and publisherID stored as its server session id. It never initiates. It applies the given
     * offer, answers, adds candidates, and is kept in subscribedClients so disconnect can close
     * it.
     */
    fun publisherJoined(publisherID: String?, sdp: SessionDescription?) {

        Log.d(TAG, "Creating new peer connection to subscribe remote feeds")
        // Default config for multiple PeerConnectionClient
        val defaultConfig =
            DefaultConfig()
        defaultConfig.setUseScreencapture(false)
        defaultConfig.setAudioCallEnabled(true)
        defaultConfig.setVideoCallEnabled(false)
        val peerConnectionParameters =
            defaultConfig.createPeerConnectionParams(StreamMode.RECV_ONLY)
        val peerConnectionClient =
            PeerConnectionClient(
                applicationContext,
                rootEglBase,
                peerConnectionParameters,
                this,
                false
            )
        val options =
            PeerConnectionFactory.Options()
        peerConnectionClient.createPeerConnectionFactory(options)
        peerConnectionClient.setServerSessionID(publisherID)

        val signalingParameters =
            SignalingParameters(
                object : LinkedList<PeerConnection.IceServer>() {
                    init {
                        add(PeerConnection.IceServer("stun:stun.l.google.com:19302"))
                    }
                },
                false, null, null, null, sdp, null
            )
        // A null capturer means this client sends no camera video. It shares the main client's
        // local and remote sinks.
        peerConnectionClient.createPeerConnection(
            localProxyVideoSink,
            remoteSinks,
            null,
            signalingParameters
        )
        // The sixth constructor argument above is read back here as offerSdp. With a null sdp,
        // nothing is answered.
        if (signalingParameters.offerSdp != null) {
            peerConnectionClient.setRemoteDescription(sdp)
            RxScheduler.runOnUi(Action1<Any?> { logAndToast("Creating ANSWER...") })
            // Create answer. Answer SDP will be sent to offering client in
            // PeerConnectionEvents.onLocalDescription event.
            peerConnectionClient.createAnswer()
        }
        if (signalingParameters.iceCandidates != null) {
            // Add remote ICE candidates from room.
            for (iceCandidate in signalingParameters.iceCandidates) {
                peerConnectionClient.addRemoteIceCandidate(iceCandidate)
            }
        }
        subscribedClients.add(peerConnectionClient)
    }


    /**
     * Only reaches the main client; subscribed clients receive candidates only from their
     * SignalingParameters.
     */
    fun onRemoteIceCandidate(candidate: IceCandidate?) {
        RxScheduler.runOnUi(
            Action1<Any?> {
                if (peerConnectionClient == null) {
                    logAndToast("onRemoteIceCandidate :: peerConnectionClient is null")
                    Log.e(TAG, "Received ICE candidate for a non-initialized peer connection.")
                    return@Action1
                }
                peerConnectionClient!!.addRemoteIceCandidate(candidate)
            })
    }

    /**
     * Moves the local preview from the sender-face renderer to PIP. The sender-face renderer is
     * hidden, released and nulled, and PIP is initialised on rootEglBase and made the local
     * target. Remote video stays on the host renderer. It runs once for each matched answer and
     * connect pair.
     */
    private fun displayConnected() {
        this.isSenderReceiverConnected = true
        peerConnectionClient!!.setAudioEnabled(true)
        if (vGLSurfaceViewCallSenderFace != null) vGLSurfaceViewCallSenderFace!!.visibility =
            View.GONE
        if (vGLSurfaceViewCallSenderFace != null) vGLSurfaceViewCallSenderFace!!.release()
        vGLSurfaceViewCallSenderFace = null
        if (vGLSurfaceViewCallPIP != null) vGLSurfaceViewCallPIP!!.visibility = View.VISIBLE
        // PIP is initialised here rather than in initUIView, so it holds no EGL resources until
        // the call connects.
        if (vGLSurfaceViewCallPIP != null) vGLSurfaceViewCallPIP!!.init(
            rootEglBase?.eglBaseContext,
            null
        )
        if (vGLSurfaceViewCallPIP != null) vGLSurfaceViewCallPIP!!.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
        if (vGLSurfaceViewCallPIP != null) vGLSurfaceViewCallPIP!!.setEnableHardwareScaler(true /* enabled */)
        if (vGLSurfaceViewCallPIP != null) vGLSurfaceViewCallPIP!!.setMirror(false)
        if (vGLSurfaceViewCallPIP != null) vGLSurfaceViewCallPIP!!.setZOrderMediaOverlay(true)
        localProxyVideoSink!!.setTarget(vGLSurfaceViewCallPIP)

        remoteProxyRenderer!!.setTarget(vGLSurfaceViewCall)

        vGLSurfaceViewCall!!.visibility = View.VISIBLE
        showHideLayout()
    }



    /**
     * for showing and hiding surfaceview
     */
    private fun showHideLayout() {
        if (isSenderReceiverConnected) {

            if (vGLSurfaceViewCall != null) {
                vGLSurfaceViewCall!!.visibility = View.VISIBLE
            }
            if (vGLSurfaceViewCallPIP != null) {
                vGLSurfaceViewCallPIP!!.visibility = View.VISIBLE
            }
        }

    }

    public override fun onPresenterServerMessage(serverResponse_: String) {
    }

    public override fun onPresenterOrientationChanged(deviceOrientation: String) {
    }

    /**
     * Only logs; the socket closing does not end the call here.
     */
    public override fun onPresenterClose(i: Int, s: String, b: Boolean) {
        RxScheduler.runOnUi(Action1<Any?> { logAndToast("Socket closed") })
    }

    public override fun onPresenterError(e: Exception) {
        RxScheduler.runOnUi(Action1<Any?> { logAndToast("Socket closed") })
    }

    public override fun onViewerClose(i: Int, s: String, b: Boolean) {
    }

    public override fun onViewerError(e: Exception) {
    }

    /**
     * An OFFER from the initiating main client is sent with joinRoomPresenter, using callGroupID
     * in both room fields. An ANSWER, from a non-initiator or subscribed client, goes to
     * sendAnswerSdpViewer with the client's session id, without going through runOnUi. Other types
     * are dropped, and both branches skip silently when the service is gone.
     */
    public override fun onLocalDescription(sdp: SessionDescription, serverSessionID: String) {
        logAndToast("onLocalDescriptionVF")

        if (sdp.type == SessionDescription.Type.OFFER) {
            RxScheduler.runOnUi(Action1<Any?> {
                if (videoCallService != null) {
                    logAndToast("joinRoomPresenter")
                    videoCallService!!.joinRoomPresenter(
                        sdp,
                        callGroupID!!,
                        callGroupID!!,
                        getJsonForPortalSharing(PortalConfigBean())
                    )
                }
            })
        } else if (sdp.type == SessionDescription.Type.ANSWER) {
            if (videoCallService != null) {
                videoCallService!!.sendAnswerSdpViewer(
                    sdp,
                    callGroupID!!,
                    serverSessionID,
                    getJsonForPortalSharing(PortalConfigBean())
                )
            }
        }
    }

    /**
     * to get json parameter for portal Sharing
     */
    private fun getJsonForPortalSharing(bean: PortalConfigBean): JSONObject {
        val roomJson = JSONObject()
        try {
            roomJson.put("portalName", callGroupID)
            roomJson.put("isFrontCamera", false)
            roomJson.put("isMicroPhone", false)
            roomJson.put("isPhoneAudio", false)
            roomJson.put("isChat", false)
            roomJson.put("accessToken", AppUtils.getAccessToken(this))
            roomJson.put("userId", PreferenceManager.getIntPreference(this, "userID"))
            roomJson.put("fileName", callGroupID)
            roomJson.put("portalId", "111")
            roomJson.put(
                "personName",
                PreferenceManager.getStringPreference(this, "displayName")
            )
            roomJson.put("photoURL", "test")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return roomJson
    }

    /**
     * Sends every local candidate, from the main or any subscribed client, with that client's
     * server session id; it is dropped once the service is gone.
     */
    public override fun onIceCandidate(candidate: IceCandidate, serverSessionID: String) {
        RxScheduler.runOnUi(Action1<Any?> {
            if (videoCallService != null) {
                videoCallService!!.sendLocalIceCandidatePresenter(
                    this@VariationVideoActivity,
                    candidate,
                    serverSessionID
                )
            }
        })
    }

    public override fun onIceCandidatesRemoved(candidates: Array<IceCandidate?>) {
        RxScheduler.runOnUi(Action1<Any?> {
            if (videoCallService != null) {
                videoCallService!!.sendLocalIceCandidateRemovals(candidates)
            }
        })
    }

    public override fun onIceConnected() {
        RxScheduler.runOnUi(Action1<Any?> { this@VariationVideoActivity.iceConnected = true })
    }

    public override fun onIceDisconnected() {
    }

    /**
     * DTLS completion is the connected signal for the handshake in callConnected, not ICE.
     */
    public override fun onConnected() {
        RxScheduler.runOnUi(Action1<Any?> {
            logAndToast("DTLS connected")
            callConnected()
        })


    }

    public override fun onDisconnected() {
    }

    /**
     * Turns on periodic stats every Constant.WEB_RTC_STATS_TIME and marks the call connected. For
     * example, a receiver answered in onCreate already has isCallAnswered, so it is cleared here
     * and the connected layout appears. If DTLS connects first, the work waits for callAnswered.
     */
    private fun callConnected() {
        if (peerConnectionClient == null) {
            Log.w(TAG, "Call is connected in closed or error state")
            return
        }
        // Enable statistics callback.
        peerConnectionClient!!.enableStatsEvents(true, Constant.WEB_RTC_STATS_TIME)
        isCallConnected = true
        if (isCallAnswered) {
            isCallAnswered = false
            videoCallService!!.voiceCallConnect(
                this@VariationVideoActivity,
                callGroupID!!
            )
            displayConnected()
        }
    }


    /**
     * When called from getIntentData during onCreate, isCallConnected is still false, so this only
     * sets the flag. The service is unwrapped only on the already-connected path.
     */
    private fun callAnswered() {
        isCallAnswered = true
        if (isCallConnected) {
            isCallConnected = false
            videoCallService!!.voiceCallConnect(
                this@VariationVideoActivity,
                callGroupID!!
            )
            displayConnected()
        }
    }


    /**
     * Forwards each stats batch under the "AudioCall" label; a missing portalId extra makes the
     * unwrap throw.
     */
    public override fun onPeerConnectionStatsReady(reports: Array<StatsReport>) {
        RxScheduler.runOnUi(Action1<Any?> {
            AppUtils.updateEncoderStatistics(
                reports,
                this@VariationVideoActivity,
                portalID!!,
                "AudioCall"
            )
        })
    }

    public override fun onPeerConnectionClosed() {
    }

    public override fun onPeerConnectionError(description: String) {
    }


    /**
     * Send notification for watching
     */
    private fun sendPortalSharingNotificationApi() {
        // LinkedHashMap keeps AccessToken ahead of PortalID in the request. A successful response
        // starts the call, response errors and failures are ignored, and a missing connection
        // hides the progress dialog and shows a toast.
        val queryParams: MutableMap<String, String> =
            LinkedHashMap()
        queryParams["AccessToken"] = AppUtils.getAccessToken(this@VariationVideoActivity)
        queryParams["PortalID"] = this@VariationVideoActivity.portalID!!
        val call = ApiClient.getClient().create(APIInterface::class.java)
            .sendCreatePortalNotification(queryParams)
        RetrofitHelper(this@VariationVideoActivity).callAPI(
            call,
            object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(
                    fullResponse: String,
                    status: Boolean,
                    message: String
                ) {
                    startCall()
                }

                override fun onResponseError(message: String) {
                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isInternetConnected) {
                        AppUtils.hideProgressDialog()
                        showToast(resources.getString(R.string.noInternetConnection))
                    }
                }

                override fun isInternetFast(isInternetFast: Boolean) {
                    super.isInternetFast(isInternetFast)
                    if (!isInternetFast) {
                        showToast(getString(R.string.internetIsSlow))
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                }
            })
    }

    /**
     * Stopping tears the whole call down. disconnect closes every connection, releases the
     * renderers and calls finish, so the screen does not survive going to the background. A dialog
     * over the screen, such as the camera permission request, only pauses it.
     */
    override fun onStop() {
        super.onStop()

        /**
         * Call method disconnect
         */
        disconnect()

        /**
         * Service unbind
         */
        doUnbindService()
    }

    /**
     * Paired with doBindService through mShouldUnbindService, so calling this without a live
     * binding does nothing.
     */
    private fun doUnbindService() {
        if (mShouldUnbindService) {
            // Release information about the service's state.
            unbindService(mConnection)
            mShouldUnbindService = false
        }
    }


    /**
     * IF RENAME PORTAL
     */
    private fun updatePortalName(portalId: String, videoName: String) {
        // Sends AccessToken, PortalId and VideoName; the success handler takes no action, so only
        // the log records the request.
        val queryParams: MutableMap<String, String> =
            HashMap()
        queryParams["AccessToken"] = AppUtils.getAccessToken(this@VariationVideoActivity)
        queryParams["PortalId"] = portalId
        queryParams["VideoName"] = videoName
        Logger.d(TAG, "setPortalName API :: PortalId=$portalId, VideoName=$videoName")
        val call = ApiClient.getClient().create(APIInterface::class.java)
            .updatePortalName(queryParams)
        RetrofitHelper(this@VariationVideoActivity).callAPI(
            call,
            object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(
                    fullResponse: String,
                    status: Boolean,
                    message: String
                ) {
                }
            })
    }

    /**
     * Tears down in order: close the service's RTC connection, detach both proxy sinks before any
     * renderer is released, close subscribed clients, then mute, close and clear EGL on the main
     * client. After that it stops audio, releases the three renderers and finishes. Each field is
     * nulled, so a repeated call skips those steps.
     */
    fun disconnect() {

        if (videoCallService != null) {
            videoCallService!!.closeRTCConnection()
            videoCallService = null
        }
        // Detaching first means no late frame is delivered to a renderer that is about to be
        // released.
        remoteProxyRenderer!!.setTarget(null)
        localProxyVideoSink!!.setTarget(null)

        for (peerConnectionClient in subscribedClients) {
            peerConnectionClient?.close()
        }
        if (peerConnectionClient != null) {
            if (peerConnectionClient != null) {
                peerConnectionClient!!.setAudioEnabled(false)
            }
            if (peerConnectionClient != null) {
                peerConnectionClient!!.close()
            }
            if (peerConnectionClient != null) {
                peerConnectionClient!!.clearEglBase()
            }
            peerConnectionClient = null
        }
        if (audioManager != null) {
            if (audioManager != null) {
                audioManager!!.stop()
            }
            audioManager = null
        }
        if (vGLSurfaceViewCall != null) {
            if (vGLSurfaceViewCall != null) {
                vGLSurfaceViewCall!!.release()
            }
            vGLSurfaceViewCall = null
        }

        if (vGLSurfaceViewCallSenderFace != null) {
            if (vGLSurfaceViewCallSenderFace != null) {
                vGLSurfaceViewCallSenderFace!!.release()
            }
            vGLSurfaceViewCallSenderFace = null
        }


        if (vGLSurfaceViewCallPIP != null) {
            if (vGLSurfaceViewCallPIP != null) {
                vGLSurfaceViewCallPIP!!.release()
            }
            vGLSurfaceViewCallPIP = null
        }
        finish()
    }

}
