/*
 * Drives the sending side of a WebRTC stream to a portal service. Construction binds
 * PortalServiceVF, and once the binding connects, the class builds the peer-connection client and
 * asks the service to connect to the room. The service's onServerConnected callback supplies
 * signaling parameters with one STUN server, and these create the peer connection and its offer or
 * answer. The local SDP goes back to the service with a JSON payload of user and codec data. The
 * SDP answer and remote ICE candidates that come back through onPresenterServerMessage are applied
 * to the same client, a companion field shared by every instance. Handlers that touch that client
 * or the service post their work through RxScheduler.runOnUi, and destroy releases everything in a
 * fixed order.
 */
package com.obvaza.android.app

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.voice_call.krnt.CandidateModel
import com.obvaza.android.app.voice_call.krnt.IdResponse
import com.obvaza.android.app.voice_call.krnt.ServerResponse
import com.obvaza.android.app.voice_call.krnt.TypeResponse
import com.obvaza.android.app.voice_call.service.ServiceCallbacks
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.voice_call.vf.PeerConnectionClientVF
import com.obvaza.android.app.voice_call.vf.PortalServiceVF
import com.obvaza.android.app.voice_call.webrtc.DefaultConfig
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionParameters
import com.obvaza.android.app.voice_call.webrtc.ProxyVideoSink
import com.obvaza.android.app.voice_call.webrtc.RTCAudioManager
import com.obvaza.android.app.voice_call.webrtc.SignalingParameters
import com.obvaza.android.app.voice_call.webrtc.StreamMode
import java.util.Collections
import java.util.LinkedList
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
import org.webrtc.SessionDescription
import org.webrtc.StatsReport
import rx.functions.Action1

/**
 * Constructing an instance immediately binds the service from init, so it needs a live Activity
 * and must be paired with destroy, which unbinds and releases the WebRTC objects.
 */
class PresenterFace(
    val activity: Activity,
    presenterName: String,
    portalId: String,
    variationNo: Int
) {
    val TAG: String = PresenterFace::class.java.simpleName
    /**
     * Set when the binding connects, and cleared by onServiceDisconnected or destroy. Every use is
     * guarded by a null check, because peer-connection events can arrive before binding or after
     * teardown.
     */
    var portalServiceViewerFace: PortalServiceVF? = null
    private var audioManagerViewerFace: RTCAudioManager? = null
    private val localProxyVideoSinkViewerFace = ProxyVideoSink()
    /**
     * Records whether bindService succeeded, so doUnbindServiceViewer only unbinds a connection
     * that exists. Android's unbindService throws IllegalArgumentException for a connection that
     * is not bound.
     */
    private var mShouldUnbindServiceViewerFace: Boolean = false
    /**
     * Written only inside runOnUi by the ICE connect and disconnect handlers. Stats reports are
     * dropped while it is false.
     */
    var iceConnectedVF: Boolean = false
    lateinit var presenterNameViewerFace: String
    private var portalId: String = ""
    /**
     * Assigned in init and again in initPeerConfigViewer. The instance passed to
     * PeerConnectionClientVF is the one created in initPeerConfigViewer.
     */
    private var rootEglBaseViewerFace: EglBase? = null
    var peerConnectionParametersViewerFace: PeerConnectionParameters? = null
    var signalingParametersViewerFace: SignalingParameters? = null
    private var variationNo: Int = 0
    private var videoCapturer: org.webrtc.VideoCapturer? = null

    /**
     * The order on connect matters. The service reference and callbacks must be set before
     * initPeerConfigViewer builds the client. The client must exist before startCallViewer asks
     * the service to connect, because onServerConnected leads to onSignalConnectedVF, which
     * dereferences the client and its parameters with !!.
     */
    private val mConnectionViewerFace: ServiceConnection =  object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            portalServiceViewerFace = (service as PortalServiceVF.LocalBinder).service
            portalServiceViewerFace?.setCallbacks(serviceCallbacks)
            initPeerConfigViewer()
            startCallViewer()
        }

        // Android calls this only when the service's process goes away, not after unbindService.
        // Only the reference is dropped here; the peer connection itself is left open.
        override fun onServiceDisconnected(className: ComponentName) {
            portalServiceViewerFace = null
            Logger.d(TAG, "viewerTest 4")
        }
    }

    companion object {
        /**
         * A static field, so a second PresenterFace replaces the first one's client, and destroy
         * on any instance closes and nulls the single shared client.
         */
        @JvmField
        var peerConnectionClientViewerFace: PeerConnectionClientVF? = null
    }
    /**
     * Kotlin runs initializers in declaration order, so serviceCallbacks, peerConnectionEventsVF
     * and gson are assigned after this block has already called bindService. The code relies on
     * onServiceConnected being delivered later on the main thread.
     */
    init {
        Logger.d(TAG, "presenterName :: $presenterName :: portalId :: $portalId")
        presenterNameViewerFace = presenterName
        this.portalId = portalId
        this.variationNo = variationNo
        rootEglBaseViewerFace = EglBase.create()
        doBindServiceViewer()
    }

    /**
     * BIND_AUTO_CREATE starts the service if it is not running. If bindService returns false,
     * nothing is bound, the unbind flag stays false and no connection callback will follow.
     */
    fun doBindServiceViewer() {
        if (activity.bindService(
                Intent(activity, PortalServiceVF::class.java),
                mConnectionViewerFace, Context.BIND_AUTO_CREATE
            )
        ) {
            mShouldUnbindServiceViewerFace = true
        } else {
            Logger.e(
                "VIEWER ACTIVITY",
                "Error: The requested service doesn't exist, or this client isn't allowed access to it."
            )
        }
    }

    /**
     * The flag is cleared after the first unbind, so repeated calls do nothing.
     */
    fun doUnbindServiceViewer() {
        if (mShouldUnbindServiceViewerFace) {
            activity.unbindService(mConnectionViewerFace)
            mShouldUnbindServiceViewerFace = false
        }
    }

    /**
     * Receives signaling events from the service. The presenter-side handlers drive this class;
     * the viewer-side overrides have empty bodies.
     */
    var serviceCallbacks: ServiceCallbacks = object : ServiceCallbacks {

        override fun onServerConnected() {
            RxScheduler.runOnUi(object : Action1<Any> {
                override fun call(o: Any) {
                    logAndToast()
                }
            })
            Log.e("SERVICELOG", "Server Connected")
            // Builds signaling parameters whose ICE server list holds a single STUN server. The
            // anonymous LinkedList fills itself in its init block, and unmodifiableList stops
            // receivers from changing it. onSignalConnectedVF later reads initiator from these
            // parameters to choose between offering and answering.
            val params = SignalingParameters(
                Collections.unmodifiableList(object :
                    LinkedList<PeerConnection.IceServer?>() {
                    init {
                        add(
                            PeerConnection.IceServer(
                                "stun:stun.l.google.com:19302"
                            )
                        )
                    }
                }),
                true, null, null, null, null, null
            )
            onSignalConnectedVF(params)
        }

        // Applies the server's SDP on the UI thread, or logs and drops it if no client exists yet.
        // An answer is created only when this side is not the initiator. As initiator, the remote
        // SDP completes the offer this side already sent, so nothing further is produced.
        fun onRemoteDescriptionVF(sdp: SessionDescription?) {
            RxScheduler.runOnUi(object : Action1<Any> {
                override fun call(o: Any) {
                    if (peerConnectionClientViewerFace == null) {
                        Log.e(
                            TAG,
                            "Received remote SDP for non-initilized peer connection."
                        )
                        return
                    }
                    peerConnectionClientViewerFace!!.setRemoteDescription(sdp!!)
                    if (!signalingParametersViewerFace!!.initiator) {
                        logAndToast()
                        peerConnectionClientViewerFace!!.createAnswer()
                    }
                }
            })
        }

        // Remote candidates that arrive before the client exists are logged and discarded, not
        // queued for later.
        fun onRemoteIceCandidateVF(candidate: IceCandidate) {
            RxScheduler.runOnUi(object : Action1<Any> {
                override fun call(o: Any) {
                    if (peerConnectionClientViewerFace == null) {
                        Log.e(
                            TAG,
                            "Received ICE candidate for a non-initialized peer connection."
                        )
                        return
                    }
                    peerConnectionClientViewerFace!!.addRemoteIceCandidate(candidate)
                }
            })
        }

        // Parses the raw message with Gson and routes it by id. A presenter join response carries
        // either a rejection or the SDP answer, and an ICE_CANDIDATE message carries one remote
        // candidate. Other ids, and messages without an id, are ignored. Only JsonSyntaxException
        // is caught, and it is logged rather than rethrown.
        override fun onPresenterServerMessage(serverResponse: String) {
            try {
                val response = gson.fromJson(
                    serverResponse,
                    ServerResponse::class.java
                )
                Logger.d(
                    TAG,
                    "serverResponse :: $serverResponse"
                )
                if (response.getIdRes() != null)
                    when (response.getIdRes()) {
                        IdResponse.JOINROOM_SCREEN_PRESENTER_RESPONSE -> {
                            // Any type other than REJECTED, including a null type, is treated as
                            // accepted, and its sdpAnswer is wrapped as an ANSWER description.
                            if (response.getTypeRes() == TypeResponse.REJECTED) {
                                RxScheduler.runOnUi(object : Action1<Any> {
                                    override fun call(o: Any) {
                                        logAndToast()
                                    }
                                })
                            } else {
                                onRemoteDescriptionVF(
                                    SessionDescription(
                                        SessionDescription.Type.ANSWER,
                                        response.getSdpAnswer()
                                    )
                                )
                            }
                        }
                        IdResponse.ICE_CANDIDATE -> {
                            // Maps the server's fields straight into WebRTC's IceCandidate(sdpMid,
                            // sdpMLineIndex, sdp) before handing the candidate to the client on
                            // the UI thread.
                            val candidate: CandidateModel = response.getCandidate()
                            onRemoteIceCandidateVF(
                                IceCandidate(
                                    candidate.getSdpMid(),
                                    candidate.getSdpMLineIndex(),
                                    candidate.getSdp()
                                )
                            )
                        }
                        else -> {
                        }
                    }
            } catch (e: JsonSyntaxException) {
                Logger.d(
                    TAG,
                    "Just a stack trace, nothing to worry about" + e.message
                )
            }

        }

        override fun onPresenterClose(i: Int, s: String, b: Boolean) {
            RxScheduler.runOnUi(object : Action1<Any> {
                override fun call(o: Any) {
                    logAndToast()
                }
            })
        }

        override fun onPresenterError(e: java.lang.Exception) {
            RxScheduler.runOnUi(object : Action1<Any> {
                override fun call(o: Any) {
                    if (e.message.equals("unknown scheme: null", ignoreCase = true)) {
                        logAndToast()
                    }
                    logAndToast()
                }
            })
        }

        override fun onPresenterOrientationChanged(s: String) {
            Logger.e("VIEWER ACTIVITY", "Presenter Orientation$s")
        }

        override fun onViewerServerMessage(serverResponse: String) {

        }

        override fun onViewerError(e: java.lang.Exception) {

        }

        override fun onViewerClose(i: Int, s: String, b: Boolean) {

        }
    }
    /**
     * Events raised by PeerConnectionClientVF. Each handler that touches the service, the client
     * or iceConnectedVF re-posts its work with runOnUi.
     */
    var peerConnectionEventsVF: PeerConnectionClientVF.PeerConnectionEventsVF = object : PeerConnectionClientVF.PeerConnectionEventsVF {
        // Once the local offer or answer exists, it is sent to the service as a presenter join,
        // along with the chosen codec and the JSON payload; presenterNameViewerFace fills both
        // name arguments. Afterwards a positive configured maximum video bitrate is applied to the
        // client. A zero or negative value leaves the bitrate untouched.
        override fun onLocalDescriptionVF(sdp: SessionDescription, serverSessionID: String) {
            RxScheduler.runOnUi(object : Action1<Any> {
                override fun call(o: Any) {
                    if (portalServiceViewerFace != null) {
                        // Derives the codec from the client's hardware codec list, which
                        // getVideoCodec sorts in place.
                        val defaultCodec = getVideoCodec(peerConnectionClientViewerFace!!.supportedHWCodec)
                        portalServiceViewerFace!!.joinRoomPresenter(
                            sdp, presenterNameViewerFace, presenterNameViewerFace,
                            getJsonForPortalSharing(defaultCodec)
                        )
                    }
                    if (peerConnectionParametersViewerFace!!.videoMaxBitrate > 0) {
                        Log.d(
                            TAG,
                            "Set video maximum bitrate: " + peerConnectionParametersViewerFace!!.videoMaxBitrate
                        )
                        peerConnectionClientViewerFace!!.setVideoMaxBitrate(
                            peerConnectionParametersViewerFace!!.videoMaxBitrate
                        )
                    }
                }
            })
        }

        // Each local candidate is forwarded together with the serverSessionID the client supplied.
        // If the service is gone, the candidate is dropped.
        override fun onIceCandidateVF(candidate: IceCandidate, serverSessionID: String) {
            RxScheduler.runOnUi(object : Action1<Any> {
                override fun call(o: Any) {
                    if (portalServiceViewerFace != null)
                        portalServiceViewerFace!!.sendLocalIceCandidatePresenter(
                            activity,
                            candidate, serverSessionID
                        )
                }
            })
        }

        override fun onIceCandidatesRemovedVF(candidates: Array<IceCandidate>) {
            RxScheduler.runOnUi(object : Action1<Any> {
                override fun call(o: Any) {
                    if (portalServiceViewerFace != null)
                        portalServiceViewerFace!!.sendLocalIceCandidateRemovals(candidates)
                }
            })
        }

        override fun onIceConnectedVF() {
            RxScheduler.runOnUi(object : Action1<Any> {
                override fun call(o: Any) {
                    iceConnectedVF = true
                }
            })
        }

        override fun onIceDisconnectedVF() {
            RxScheduler.runOnUi(object : Action1<Any> {
                override fun call(o: Any) {
                    logAndToast()
                    iceConnectedVF = false
                }
            })
        }

        override fun onConnectedVF() {
            RxScheduler.runOnUi(object : Action1<Any> {
                override fun call(o: Any) {
                    logAndToast()

                    callConnectedVF()
                }
            })
        }

        fun callConnectedVF() {
            if (peerConnectionClientViewerFace == null) {
                Log.e(TAG, "Call is connected in closed or error state")
                return
            }
        }

        // A DTLS disconnect is recorded through AppUtils.callInsertUserLogAPI at ERROR level
        // before logAndToast runs.
        override fun onDisconnectedVF() {
            RxScheduler.runOnUi(object : Action1<Any> {
                override fun call(o: Any) {
                    AppUtils.callInsertUserLogAPI(
                        activity, "ERROR",
                        "View Portal Streaming screen",
                        "Portal streaming view",
                        "Error wile streaming portal. onDisconnectedVF() . DTLS disconnected",
                        ""
                    )
                    logAndToast()
                }
            })
        }

        override fun onPeerConnectionClosedVF() {
        }

        // Reports are posted to the UI thread and discarded unless ICE is connected. Reports taken
        // while connected are only logged.
        override fun onPeerConnectionStatsReadyVF(reports: Array<StatsReport>) {
            RxScheduler.runOnUi(object : Action1<Any?> {
                override fun call(o: Any?) {
                    if (!iceConnectedVF) {
                        return
                    }
                    Log.e(TAG, "run: $reports")
                }
            })
        }

        override fun onPeerConnectionErrorVF(description: String) {
            Log.e(TAG, "onPeerConnectionErrorVF: $description")

        }

    }

    /**
     * Builds a send-only configuration with screen capture on, audio off, 200 by 350 video at 30
     * fps, a videoBitrateValue of 3000, a hardware codec and the RTC event log. It then creates
     * the shared client and its factory. This must run before onSignalConnectedVF, which uses both
     * the parameters and the client with !!.
     */
    fun initPeerConfigViewer() {

        rootEglBaseViewerFace = EglBase.create()
        var defaultConfig: DefaultConfig? = DefaultConfig()
        defaultConfig!!.useScreencapture = true
        defaultConfig!!.audioCallEnabled = false
        defaultConfig!!.videoWidth = 200
        defaultConfig!!.videoHeight = 350
        defaultConfig!!.enableRtcEventLog = true
        defaultConfig!!.videoBitrateValue = 3000

        defaultConfig!!.hwCodec = true
        defaultConfig!!.cameraFps = 30
        peerConnectionParametersViewerFace = defaultConfig!!.createPeerConnectionParams(StreamMode.SEND_ONLY)
        peerConnectionClientViewerFace = PeerConnectionClientVF(
            activity,
            rootEglBaseViewerFace,
            peerConnectionParametersViewerFace!!,
            peerConnectionEventsVF, false
        )
        // Default factory options. The factory has to exist before createPeerConnection is called
        // in onSignalConnectedVF.
        val options = PeerConnectionFactory.Options()
        peerConnectionClientViewerFace?.createPeerConnectionFactory(options)

    }

    /**
     * Asks the service to connect to the room and starts the audio manager, whose listener only
     * logs device changes. If the service is not bound, it logs and returns without doing either.
     */
    fun startCallViewer() {
        if (portalServiceViewerFace == null) {
            Log.e(TAG, "portalService client is not allocated.")
            return
        }
        portalServiceViewerFace?.connectToRoom()
        audioManagerViewerFace = RTCAudioManager.create(activity)
        Log.d(TAG, "Starting the audio manager...")
        // Logs audio device changes.
        audioManagerViewerFace?.start(object : RTCAudioManager.AudioManagerEvents {
            override fun onAudioDeviceChanged(
                selectedAudioDevice: RTCAudioManager.AudioDevice,
                availableAudioDevices: Set<RTCAudioManager.AudioDevice>
            ) {
                Log.d(
                    TAG,
                    "onAudioManagerDevicesChanged: " + availableAudioDevices + ", "
                            + "selected: " + selectedAudioDevice
                )
            }
        })
    }

    /**
     * Sorts the caller's list in place, ignoring case, then returns the first sorted entry
     * containing "H264" or "VP8". The match itself is case-sensitive. For example, ["VP8", "H264
     * High"] sorts to ["H264 High", "VP8"] and returns "H264 High". A null list, an empty list,
     * ["VP9"] or ["vp8"] all return the default "VP8".
     */
    fun getVideoCodec(supportedHWCodec: ArrayList<String>?): String {
        var defaultCodec = "VP8"
        if (supportedHWCodec != null) {
            Collections.sort(supportedHWCodec, java.lang.String.CASE_INSENSITIVE_ORDER)
            Logger.d(TAG, "supportedHWCodec :: $supportedHWCodec")
            for (i in supportedHWCodec.indices) {
                if (supportedHWCodec[i].contains("H264")) {
                    defaultCodec = supportedHWCodec[i]
                    break
                } else if (supportedHWCodec[i].contains("VP8")) {
                    defaultCodec = supportedHWCodec[i]
                    break
                }
            }
        }
        return defaultCodec
    }

    /**
     * Read only by onPresenterServerMessage, which runs after construction has finished assigning
     * every property.
     */
    private var gson: Gson = Gson()

    /**
     * Builds the join payload from fixed false flags, the presenter name, portalId, the access
     * token and values read from preferences. fileName joins portalId and the presenter name with
     * an underscore, so "p1" and "desk" give "p1_desk". A JSONException stops filling at that key,
     * and the partly filled object is still returned. A null hwCodec leaves videoCodec out,
     * because JSONObject.put with null removes the key.
     */
    fun getJsonForPortalSharing(hwCodec: String?): JSONObject {
        var payload = JSONObject()
        try {
            payload.put(
                "portalName",
                presenterNameViewerFace
            ) //portalName
            payload.put("isFrontCamera", false) //isFrontCamera
            payload.put("isMicroPhone", false) //isMicroPhone
            payload.put("isPhoneAudio", false) //isPhoneAudio
            payload.put("isChat", false) //isChat
            payload.put("isOneToOneSession", false) //isOneToOneSession
            payload.put("accessToken", AppUtils.getAccessToken(activity))
            payload.put(
                "userId",
                PreferenceManager.getIntPreference(activity, "userID")
            )
            payload.put(
                "fileName",
                portalId + "_" + presenterNameViewerFace
            ) //fileName
            payload.put("portalId", portalId + "") //portalId
            payload.put(
                "personName",
                PreferenceManager.getStringPreference(activity, "displayName")
            )
            payload.put(
                "photoURL",
                PreferenceManager.getStringPreference(
                    activity,
                    "userProfileImage"
                )
            )
            payload.put("videoCodec", hwCodec)
        } catch (e: JSONException) {
            Logger.d(
                TAG,
                "Just a stack trace, nothing to worry about" + e.message
            )
        }
        return payload
    }


    /**
     * Stores the parameters, then on the UI thread creates the peer connection with the local
     * sink, an empty remote-sink list and a capturer. The capturer is built only when the
     * parameters enable video calling. As initiator, this side creates an offer, whose SDP returns
     * through onLocalDescriptionVF. Otherwise it applies any offer in the parameters and answers
     * it.
     */
    fun onSignalConnectedVF(params: SignalingParameters) {
        RxScheduler.runOnUi(object : Action1<Any?> {
            override fun call(o: Any?) {
                signalingParametersViewerFace = params

                val videoCapturer: org.webrtc.VideoCapturer? = if (peerConnectionParametersViewerFace!!.videoCallEnabled) {
                    createVideoCapturer()
                } else {
                    null
                }
                peerConnectionClientViewerFace!!.createPeerConnection(
                    localProxyVideoSinkViewerFace,
                    ArrayList(), videoCapturer, signalingParametersViewerFace!!
                )
                if (signalingParametersViewerFace!!.initiator) {
                    logAndToast()
                    peerConnectionClientViewerFace!!.createOffer()
                } else {
                    if (params.offerSdp != null) {
                        peerConnectionClientViewerFace!!.setRemoteDescription(params.offerSdp)
                        logAndToast()
                        peerConnectionClientViewerFace!!.createAnswer()
                    }
                    // Candidates bundled with the parameters are added in list order. When the
                    // list is null, this step is skipped.
                    if (params.iceCandidates != null) {
                        for (iceCandidate in params.iceCandidates) {
                            peerConnectionClientViewerFace!!.addRemoteIceCandidate(iceCandidate)
                        }
                    }
                }

            }
        })
    }

    /**
     * Uses Camera2 when the device supports it. Otherwise it falls back to Camera1 with
     * captureToTexture set to true.
     */
    private fun createVideoCapturer(): org.webrtc.VideoCapturer? {
        return if (useCamera2()) {
            createCameraCapturer(Camera2Enumerator(activity))
        } else {
            createCameraCapturer(Camera1Enumerator(true))
        }
    }

    /**
     * Makes two passes over the same device list: front-facing cameras first, unless variationNo
     * is 8, then every other camera. The first device whose createCapturer returns non-null wins,
     * and null means none could be opened. With variationNo 8, a front-facing camera is never
     * chosen, even if it is the only one.
     */
    private fun createCameraCapturer(enumerator: CameraEnumerator): org.webrtc.VideoCapturer? {
        val deviceNames = enumerator.getDeviceNames()
        // Unless variation 8 is used, try to find a front facing camera first
        if (variationNo != 8) {
            for (deviceName in deviceNames) {
                if (enumerator.isFrontFacing(deviceName)) {
                    val videoCapturer: org.webrtc.VideoCapturer? = enumerator.createCapturer(deviceName, null)
                    if (videoCapturer != null) {
                        return videoCapturer
                    }
                }
            }
        }
        // Front facing camera not found, try something else
        for (deviceName in deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                val videoCapturer: CameraVideoCapturer? = enumerator.createCapturer(deviceName, null)
                if (videoCapturer != null) {
                    return videoCapturer
                }
            }
        }
        return null
    }



    // use this method while switching camera.
    fun switchCameraVideoCapture() {
        // Passing null as the switch handler means the outcome of the switch is not reported back.
        if (videoCapturer != null && videoCapturer is CameraVideoCapturer) {
            (videoCapturer as CameraVideoCapturer).switchCamera(null)
        }
    }

    /**
     * Same Camera2-or-Camera1 choice as createVideoCapturer, but front-facing cameras are always
     * tried first, whatever variationNo is.
     */
    private fun createVideoCaptureFrontCamera(): org.webrtc.VideoCapturer? {
        return if (useCamera2()) {
            createCameraCapturerNew(Camera2Enumerator(activity))
        } else {
            createCameraCapturerNew(Camera1Enumerator(true))
        }
    }

    /**
     * Makes two passes over one device list: front-facing devices first, then the rest. It returns
     * the first capturer that opens, or null if none do.
     */
    private fun createCameraCapturerNew(enumerator: CameraEnumerator): org.webrtc.VideoCapturer? {
        val deviceNames = enumerator.getDeviceNames()
        // First, try to find front facing camera
        for (deviceName in deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                val videoCapturer: org.webrtc.VideoCapturer? = enumerator.createCapturer(deviceName, null)
                if (videoCapturer != null) {
                    return videoCapturer
                }
            }
        }
        // Front facing camera not found, try something else
        for (deviceName in deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                val videoCapturer: org.webrtc.VideoCapturer? = enumerator.createCapturer(deviceName, null)
                if (videoCapturer != null) {
                    return videoCapturer
                }
            }
        }
        return null
    }


    private fun useCamera2(): Boolean {
        return Camera2Enumerator.isSupported(activity)
    }

    fun logAndToast() {
    }

    /**
     * Releases resources in a fixed order. Video is disabled before anything else, then the
     * service is unbound. The service's RTC connection is still closed after unbinding, because
     * unbindService does not trigger onServiceDisconnected, so the reference is still held. Next
     * the sink is detached, the client is closed and its EGL state cleared, and audio stops last.
     * Each step is null-guarded and nulls its reference, so a second call only repeats
     * setTarget(null).
     */
    fun destroy(){
        if(peerConnectionClientViewerFace!=null) {
            peerConnectionClientViewerFace!!.setVideoEnabled(false)
        }
        doUnbindServiceViewer()
        if(portalServiceViewerFace!=null){
            portalServiceViewerFace!!.closeRTCConnection()
            portalServiceViewerFace=null
        }
        localProxyVideoSinkViewerFace.setTarget(null)
        if(peerConnectionClientViewerFace!=null){
            peerConnectionClientViewerFace!!.close()
            peerConnectionClientViewerFace!!.clearEglBase()
            peerConnectionClientViewerFace=null
        }
        if(audioManagerViewerFace!=null){
            audioManagerViewerFace!!.stop()
            audioManagerViewerFace=null
        }
    }


}
