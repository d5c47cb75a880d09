/*
 * Runs the caller's or callee's side of a one-to-one WebRTC voice call. Binding AudioCallService
 * triggers initPeerConfig, then either the start-call API (caller) or an immediate accept (callee
 * opened with isOnGoingCall). startCall opens the socket, and onServerConnected builds the
 * send-receive audio connection and creates an offer. peerConnectionEvents sends that offer as a
 * room join and answers for the other side's stream as viewer answers. isAnnounced is set once
 * this side's media connects, and isCallConnected once the server reports VOICE_CALL_CONNECTED,
 * which starts the timers. disconnect is the one teardown path for buttons, server messages,
 * errors and onDestroy.
 */
package com.obvaza.android.app.voice_call

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.obvaza.android.app.R
import com.obvaza.android.app.api.EndAudioCallAPI
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.NetworkUtil
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.voice_call.krnt.IdResponse
import com.obvaza.android.app.voice_call.krnt.ServerResponse
import com.obvaza.android.app.voice_call.krnt.TypeResponse
import com.obvaza.android.app.voice_call.service.AudioCallService
import com.obvaza.android.app.voice_call.service.ServiceCallbacks
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.voice_call.webrtc.DefaultConfig
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionParameters
import com.obvaza.android.app.voice_call.webrtc.ProxyVideoSink
import com.obvaza.android.app.voice_call.webrtc.RTCAudioManager
import com.obvaza.android.app.voice_call.webrtc.SignalingParameters
import com.obvaza.android.app.voice_call.webrtc.StreamMode
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import org.json.JSONObject
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.PeerConnectionFactory
import org.webrtc.SessionDescription
import org.webrtc.StatsReport
import org.webrtc.VideoSink

/**
 * One-to-one voice call. The caller ("voiceCallType" = "voiceCallSender", "friendId", "userName") starts the
 * call through the API, whose reply gives the call id and the signalling server; the callee ("voiceCallReceiver",
 * "sPresenterName" = the room, "VoiceCallId", optional "ServerIp", "isOnGoingCall" to accept at once) accepts it.
 * Both join the room ("VOICE" + call id) on the signalling server through AudioCallService, publish their
 * microphone and subscribe to the other side's audio; the timer runs once the other side reports its media
 * connected, and ending the call calls the end-call API.
 */
class AudioCallActivity : ParentActivity() {

    companion object {
        val TAG: String = AudioCallActivity::class.java.simpleName
    }

    var handler: Handler? = null
    var audioTotalTime: Long = 0
    var txtStatus: TextView? = null
    private var txtName: TextView? = null
    var relativeCloseCall: View? = null
    private var relativeReceiverAcceptButton: View? = null
    private var relativeReceiverRejectButton: View? = null
    /**
     * UTC formatting turns elapsed milliseconds into minutes and seconds, e.g. 125 000 ms gives
     * "02:05"; the HH:mm:ss formatter below would give "00:02:05".
     */
    val timeFormatter = SimpleDateFormat("mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    val timeFormatterNew = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    /**
     * Sent as CallDuration to the end-call API; stays "00:00:00" if nothing updates it.
     */
    var callDuration = "00:00:00"
    /**
     * Only the callee path sets it here; while empty, disconnect skips the end-call API.
     */
    var voiceCallId = ""
    /**
     * Room name. A callee uses sPresenterName as given, or "VOICE" plus the call id when that
     * extra is absent, e.g. "VOICE42" for id 42.
     */
    var callGroupID = ""
    var presenterName: String? = null

    private var isSender = true
    private var audioCallService: AudioCallService? = null
    private var isServiceBound = false
    private var peerConnectionClient: PeerConnectionClient? = null
    /**
     * Receive-only connections, found by serverSessionID when ICE candidates arrive.
     */
    private val subscribedClients = ArrayList<PeerConnectionClient>()
    private var peerConnectionParameters: PeerConnectionParameters? = null
    private var rootEglBase: EglBase? = null
    private var audioManager: RTCAudioManager? = null
    private val localProxyVideoSink = ProxyVideoSink()
    /**
     * Stays empty: the call carries audio only, so no remote video is rendered.
     */
    private val remoteSinks = ArrayList<VideoSink>()
    private var callTimer: Timer? = null
    private var timerKeepAlive: Timer? = null
    /**
     * Set once this side's media connects, so the room gets a disconnect notice only after a
     * connect notice.
     */
    private var isAnnounced = false
    private var isCallConnected = false
    private var isDisconnected = false
    private val gson = Gson()

    /**
     * A callee without isOnGoingCall waits for the Accept button.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            audioCallService = (service as AudioCallService.LocalBinder).service
            audioCallService!!.setCallbacks(serviceCallbacks)
            initPeerConfig()
            if (isSender) startAudioCallAPI()
            else if (intent.getBooleanExtra("isOnGoingCall", false)) acceptCall()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            audioCallService = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_call)
        handler = Handler(Looper.getMainLooper())
        isSender = intent.getStringExtra("voiceCallType") != "voiceCallReceiver"
        // Defaults to "VOICE" when the extra is absent; the callee builds callGroupID from it.
        presenterName = intent.getStringExtra("sPresenterName") ?: "VOICE"
        txtName = findViewById(R.id.txtName)
        txtStatus = findViewById(R.id.txtStatus)
        relativeCloseCall = findViewById(R.id.relativeCloseCall)
        relativeReceiverAcceptButton = findViewById(R.id.relativeReceiverAcceptButton)
        relativeReceiverRejectButton = findViewById(R.id.relativeReceiverRejectButton)
        txtName?.text = intent.getStringExtra("userName") ?: ""
        // Ending and rejecting both go through disconnect, which also reports the end to the API
        // when a call id is known.
        relativeCloseCall?.setOnClickListener { disconnect("callEndCallApi") }
        relativeReceiverAcceptButton?.setOnClickListener { acceptCall() }
        relativeReceiverRejectButton?.setOnClickListener { disconnect("rejectCall") }
        if (isSender) {
            txtStatus?.setText(R.string.calling)
            relativeCloseCall?.visibility = View.GONE
            relativeReceiverAcceptButton?.visibility = View.GONE
            relativeReceiverRejectButton?.visibility = View.GONE
        } else {
            txtStatus?.setText(R.string.ringing)
            relativeCloseCall?.visibility = View.GONE
            voiceCallId = intent.getStringExtra("VoiceCallId") ?: ""
            // The call id is appended only when sPresenterName was not given.
            callGroupID = presenterName + (if (intent.hasExtra("sPresenterName")) "" else voiceCallId)
            AppUtils.setDynemicServer(intent.getStringExtra("ServerIp") ?: "")
        }
        // Bound last so the connection callback finds the views and extras already read.
        isServiceBound = bindService(Intent(this, AudioCallService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    /**
     * The EGL context is created here, when the service binds, and shared by the publisher and
     * every receive-only client.
     */
    private fun initPeerConfig() {
        rootEglBase = EglBase.create()
        val config = DefaultConfig()
        config.isVideoCallEnabled = false
        config.isAudioCallEnabled = true
        config.isHwCodec = true
        peerConnectionParameters = config.createPeerConnectionParams(StreamMode.SENDRECV)
        peerConnectionClient = PeerConnectionClient(applicationContext, rootEglBase, peerConnectionParameters, peerConnectionEvents, true)
        peerConnectionClient!!.createPeerConnectionFactory(PeerConnectionFactory.Options())
    }

    /**
     * ReceiverID comes from the int extra friendId, "0" when it is missing; StartAudioCallHandler
     * gets the reply.
     */
    private fun startAudioCallAPI() {
        val params: MutableMap<String, String?> = LinkedHashMap()
        params["AccessToken"] = AppUtils.getAccessToken(this)
        params["ReceiverID"] = intent.getIntExtra("friendId", 0).toString()
        val header = AppUtils.getHeaderParams()
        header["TimeZone"] = TimeZone.getDefault().id
        header["DataConnection"] = "" + NetworkUtil.getConnectivityStatus(this)
        val call = ApiClient.getClient().create(APIInterface::class.java).StartAudioCall(header, params)
        RetrofitHelper(this).callAPI(call, StartAudioCallHandler(this))
    }

    /**
     * No accept request goes to the API here; accepting only swaps the buttons and joins the room.
     */
    private fun acceptCall() {
        relativeReceiverAcceptButton?.visibility = View.GONE
        relativeReceiverRejectButton?.visibility = View.GONE
        relativeCloseCall?.visibility = View.VISIBLE
        startCall()
    }

    /**
     * Requires a bound service, otherwise only logs. Audio defaults to the earpiece.
     */
    fun startCall() {
        if (audioCallService == null) {
            Logger.e(TAG, "AudioCallService is not bound.")
            return
        }
        txtStatus?.setText(R.string.connectingToServer)
        audioCallService!!.connectToRoom()
        audioManager = RTCAudioManager.create(applicationContext)
        audioManager!!.setDefaultAudioDevice(RTCAudioManager.AudioDevice.EARPIECE)
        audioManager!!.start(AudioDeviceChangeLogger)
    }

    /**
     * On the UI thread; does nothing once disconnect has nulled the client.
     */
    private fun onSignalConnected(params: SignalingParameters) {
        RxScheduler.runOnUi {
            if (peerConnectionClient == null) return@runOnUi
            peerConnectionClient!!.createPeerConnection(localProxyVideoSink, remoteSinks, null, params)
            peerConnectionClient!!.createOffer()
        }
    }

    // The server offers the other side's audio; it is answered on a receive-only connection named after
    // the other side's server session.
    private fun publisherJoined(publisherId: String, offer: SessionDescription) {
        // Audio-only and receive-only. The offer is applied before createAnswer, and the answer
        // goes out through onLocalDescription under this client's session id.
        val config = DefaultConfig()
        config.isVideoCallEnabled = false
        config.isAudioCallEnabled = true
        val client = PeerConnectionClient(applicationContext, rootEglBase, config.createPeerConnectionParams(StreamMode.RECV_ONLY), peerConnectionEvents, false)
        client.createPeerConnectionFactory(PeerConnectionFactory.Options())
        client.setServerSessionID(publisherId)
        client.createPeerConnection(localProxyVideoSink, remoteSinks, null, SignalingParameters(IceServerList(), false, null, null, null, offer, null))
        client.setRemoteDescription(offer)
        client.createAnswer()
        subscribedClients.add(client)
    }

    // This side's media is up: tell the room; the call counts as connected once the other side is up too.
    private fun mediaConnected() {
        // Runs once per call, and never after teardown.
        if (isAnnounced || isDisconnected) return
        isAnnounced = true
        // Shows ringing until the other side reports its connection through VOICE_CALL_CONNECTED.
        txtStatus?.setText(R.string.ringing)
        audioCallService?.voiceCallConnect(this, callGroupID)
    }

    /**
     * Idempotent. The call timer ticks every second starting now, and the keep-alive runs every 30
     * s after a first 30 s delay.
     */
    private fun callConnected() {
        if (isCallConnected || isDisconnected) return
        isCallConnected = true
        txtStatus?.setText(R.string.callConnected)
        callTimer = Timer()
        callTimer!!.scheduleAtFixedRate(AudioCallTimerTask(this), 0, 1000)
        timerKeepAlive = Timer()
        timerKeepAlive!!.schedule(object : TimerTask() {
            override fun run() {
                audioCallService?.keepAliveServer()
            }
        }, 30000, 30000)
    }

    /**
     * The end-call API gets the id and current duration whether this was a reject or an end. The
     * room is told before the socket is closed, and every connection is closed before unbinding.
     */
    fun disconnect(tag: String) {
        if (isDisconnected) return
        isDisconnected = true
        Logger.d(TAG, "disconnect :: $tag")
        callTimer?.cancel()
        timerKeepAlive?.cancel()
        if (isAnnounced) audioCallService?.voiceCallDisconnect(this, callGroupID)
        if (AppUtils.isStrNotNull(voiceCallId)) {
            val map = HashMap<String, String>()
            map["VoiceCallID"] = voiceCallId
            map["CallDuration"] = callDuration
            EndAudioCallAPI.endAudioCallRequestAPI(applicationContext, map, EndCallApiHandler())
        }
        audioCallService?.setCallbacks(null)
        audioCallService?.closeRTCConnection()
        for (client in subscribedClients) client.close()
        subscribedClients.clear()
        peerConnectionClient?.close()
        peerConnectionClient?.clearEglBase()
        peerConnectionClient = null
        audioManager?.stop()
        audioManager = null
        if (isServiceBound) {
            unbindService(connection)
            isServiceBound = false
        }
        if (!isFinishing) finish()
    }

    /**
     * After an earlier disconnect this returns at once.
     */
    override fun onDestroy() {
        disconnect("onDestroy")
        super.onDestroy()
    }

    /**
     * isFrontCamera is always false because no camera is used.
     */
    private fun getJsonForCall(): JSONObject {
        val json = JSONObject()
        json.put("isFrontCamera", false)
        json.put("isMicroPhone", true)
        json.put("isPhoneAudio", false)
        json.put("isChat", false)
        json.put("accessToken", AppUtils.getAccessToken(this))
        json.put("userId", PreferenceManager.getIntPreference(this, "userID"))
        json.put("fileName", callGroupID)
        json.put("portalId", voiceCallId)
        json.put("personName", PreferenceManager.getStringPreference(this, "displayName"))
        json.put("photoURL", PreferenceManager.getStringPreference(this, "userProfileImage"))
        return json
    }

    private val serviceCallbacks: ServiceCallbacks = object : ServiceCallbacks {
        override fun onServerConnected() {
            // Only the publisher connection is built here: no capturer, and the offer is created
            // once the connection exists.
            onSignalConnected(SignalingParameters(IceServerList(), true, null, null, null, null, null))
        }

        override fun onPresenterServerMessage(serverResponse: String) {
            try {
                val response = gson.fromJson(serverResponse, ServerResponse::class.java)
                when (response.idRes) {
                    // A rejected join ends the call; otherwise the server's answer completes the
                    // publisher connection.
                    IdResponse.JOINROOM_PRESENTER_RESPONSE -> if (response.typeRes == TypeResponse.REJECTED) {
                        RxScheduler.runOnUi {
                            showToast(response.message ?: "")
                            disconnect("joinRejected")
                        }
                    } else {
                        peerConnectionClient?.setRemoteDescription(SessionDescription(SessionDescription.Type.ANSWER, response.sdpAnswer))
                    }
                    IdResponse.PUBLISHER_JOINED -> RxScheduler.runOnUi {
                        // message is the other side's session id, and the offer arrives in the
                        // sdpAnswer field.
                        if (!isDisconnected) publisherJoined(response.message, SessionDescription(SessionDescription.Type.OFFER, response.sdpAnswer))
                    }
                    IdResponse.ICE_CANDIDATE -> {
                        // The server names the session a candidate is for: the other side's receive-only connection, else this side's own.
                        val candidate = response.candidate
                        (subscribedClients.firstOrNull { it.serverSessionID == response.message } ?: peerConnectionClient)?.addRemoteIceCandidate(IceCandidate(candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp))
                    }
                    IdResponse.VOICE_CALL_CONNECTED -> RxScheduler.runOnUi { callConnected() }
                    // With only one other party, any disconnect report ends the call.
                    IdResponse.VOICE_CALL_DISCONNECTED -> RxScheduler.runOnUi { disconnect("remoteDisconnected") }
                    else -> {
                    }
                }
            } catch (e: JsonSyntaxException) {
                // Malformed messages are logged and dropped without ending the call.
                Logger.e(TAG, "onPresenterServerMessage :: " + e.message)
            }
        }

        override fun onPresenterClose(code: Int, reason: String, remote: Boolean) {
            RxScheduler.runOnUi { disconnect("socketClosed") }
        }

        override fun onPresenterError(exception: Exception) {
            RxScheduler.runOnUi {
                showToast(exception.message ?: "")
                disconnect("socketError")
            }
        }

        override fun onPresenterOrientationChanged(deviceOrientation: String) {}

        override fun onViewerServerMessage(serverResponse: String) {}

        override fun onViewerError(exception: Exception) {}

        override fun onViewerClose(code: Int, reason: String, remote: Boolean) {}
    }

    /**
     * Local descriptions are routed by type: an offer can only come from the publisher and joins
     * the room, while an answer comes from a receive-only client and is tied to its
     * serverSessionID.
     */
    private val peerConnectionEvents: PeerConnectionClient.PeerConnectionEvents = object : PeerConnectionClient.PeerConnectionEvents {
        override fun onLocalDescription(sdp: SessionDescription, serverSessionID: String) {
            RxScheduler.runOnUi {
                if (sdp.type == SessionDescription.Type.OFFER) audioCallService?.joinRoomPresenter(sdp, callGroupID, callGroupID, getJsonForCall())
                else audioCallService?.sendAnswerSdpViewer(sdp, callGroupID, serverSessionID, getJsonForCall())
            }
        }

        override fun onIceCandidate(candidate: IceCandidate, serverSessionID: String) {
            RxScheduler.runOnUi { audioCallService?.sendLocalIceCandidatePresenter(this@AudioCallActivity, candidate, serverSessionID) }
        }

        override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>) {
            Logger.d(TAG, "onIceCandidatesRemoved :: ${candidates.size}")
        }

        override fun onIceConnected() {
            Logger.d(TAG, "ICE connected")
        }

        override fun onIceDisconnected() {
            Logger.d(TAG, "ICE disconnected")
        }

        // mediaConnected tells the room this side is up; the timers wait for the other side's
        // report.
        override fun onConnected() {
            RxScheduler.runOnUi { mediaConnected() }
        }

        override fun onDisconnected() {
            Logger.d(TAG, "DTLS disconnected")
        }

        override fun onPeerConnectionClosed() {
            Logger.d(TAG, "peer connection closed")
        }

        override fun onPeerConnectionStatsReady(reports: Array<StatsReport>) {}

        // Any peer connection error ends the whole call.
        override fun onPeerConnectionError(description: String) {
            RxScheduler.runOnUi {
                showToast(description)
                disconnect("peerConnectionError")
            }
        }
    }
}
