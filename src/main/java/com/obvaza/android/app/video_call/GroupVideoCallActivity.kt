package com.obvaza.android.app.video_call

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
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.GroupCallStatusBean
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.NetworkUtil
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.video_call.adapter.GroupVideoCallAdapter
import com.obvaza.android.app.video_call.service.VideoCallService
import com.obvaza.android.app.voice_call.krnt.IdResponse
import com.obvaza.android.app.voice_call.krnt.ServerResponse
import com.obvaza.android.app.voice_call.krnt.TypeResponse
import com.obvaza.android.app.voice_call.service.ServiceCallbacks
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.voice_call.webrtc.DefaultConfig
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient
import com.obvaza.android.app.voice_call.webrtc.PortalSurfaceViewRenderer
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
import org.webrtc.Camera1Enumerator
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.PeerConnectionFactory
import org.webrtc.RendererCommon
import org.webrtc.SessionDescription
import org.webrtc.VideoCapturer
import org.webrtc.VideoSink

/**
 * Group (or one-to-one, "groupId" = "0") video call. The caller starts the call through the API; a callee
 * ("voiceCallType" = "voiceCallReceiver", "sPresenterName" = room, "VoiceCallId") accepts it. Everyone joins
 * the room on the signalling server through VideoCallService, publishes camera and microphone, and subscribes
 * to each member that joins (a tile per member in GroupVideoCallAdapter).
 */
class GroupVideoCallActivity : ParentActivity() {

    companion object {
        val TAG: String = GroupVideoCallActivity::class.java.simpleName
        var instance: GroupVideoCallActivity? = null
    }

    lateinit var groupVideoCallAdapter: GroupVideoCallAdapter
    var timerKeepAlive: Timer? = null
    val handler = Handler(Looper.getMainLooper())
    var callDuration = "00:00:00"
    val timeFormatterNew = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    var audioTotalTime: Long = 0

    private var txtStatus: TextView? = null
    private var relativeCloseCall: View? = null
    private var relativeReceiverAcceptButton: View? = null
    private var relativeReceiverRejectButton: View? = null
    private var vGLSurfaceViewLocal: PortalSurfaceViewRenderer? = null
    private val members = ArrayList<GroupCallStatusBean>()
    private var isSender = true
    private var groupId = "0"
    private var voiceCallId = ""
    private var callGroupID = ""
    private var videoCallService: VideoCallService? = null
    private var isServiceBound = false
    private var rootEglBase: EglBase? = null
    private var peerConnectionClient: PeerConnectionClient? = null
    private val subscribedClients = HashMap<String, PeerConnectionClient>()
    private var videoCapturer: VideoCapturer? = null
    private var audioManager: RTCAudioManager? = null
    private val localProxyVideoSink = ProxyVideoSink()
    private val peerConnectionEvents = PeerConnectionEventsReceiver(this)
    private var durationTimer: Timer? = null
    private var isAnnounced = false
    private var isDisconnected = false
    private val gson = Gson()

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            videoCallService = (service as VideoCallService.LocalBinder).getService()
            videoCallService!!.setCallbacks(serviceCallbacks)
            initPeerConfig()
            if (isSender) startVideoCallAPI() else if (intent.getBooleanExtra("isOnGoingCall", false)) acceptCall()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            videoCallService = null
        }
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        setContentView(R.layout.activity_group_video_call)
        isSender = intent.getStringExtra("voiceCallType") != "voiceCallReceiver"
        groupId = intent.getStringExtra("groupId") ?: "0"
        txtStatus = findViewById(R.id.txtStatus)
        findViewById<TextView>(R.id.txtName).text = intent.getStringExtra("groupName") ?: ""
        relativeCloseCall = findViewById(R.id.relativeCloseCall)
        relativeReceiverAcceptButton = findViewById(R.id.relativeReceiverAcceptButton)
        relativeReceiverRejectButton = findViewById(R.id.relativeReceiverRejectButton)
        vGLSurfaceViewLocal = findViewById(R.id.vGLSurfaceViewLocal)
        relativeCloseCall?.setOnClickListener { acceptRejectEndGroupCall("CallEnd") }
        relativeReceiverAcceptButton?.setOnClickListener { acceptCall() }
        relativeReceiverRejectButton?.setOnClickListener { acceptRejectEndGroupCall("Reject") }

        rootEglBase = EglBase.create()
        vGLSurfaceViewLocal?.init(rootEglBase!!.eglBaseContext, null)
        vGLSurfaceViewLocal?.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
        vGLSurfaceViewLocal?.setMirror(true)
        vGLSurfaceViewLocal?.setOnTouchListener(GroupVideoCallTouchListener())
        localProxyVideoSink.setTarget(vGLSurfaceViewLocal)

        val me = GroupCallStatusBean()
        me.userID = PreferenceManager.getIntPreference(this, "userID")
        me.displayName = PreferenceManager.getStringPreference(this, "displayName")
        me.userImage = PreferenceManager.getStringPreference(this, "userProfileImage")
        me.userType = GroupCallStatusBean.userTypeMy
        me.isAccepted = true
        me.proxyVideoSink = localProxyVideoSink
        members.add(me)
        (intent.getSerializableExtra("groupVideoCallMember") as? ArrayList<GroupCallStatusBean>)?.let { list ->
            list.filter { it.userID != me.userID }.forEach { it.userType = GroupCallStatusBean.userTypeOther; members.add(it) }
        }
        groupVideoCallAdapter = GroupVideoCallAdapter(this, ArrayList(), rootEglBase!!)
        val recycler = findViewById<RecyclerView>(R.id.recyclerGroupVideoCall)
        recycler.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recycler.adapter = groupVideoCallAdapter
        groupVideoCallAdapter.newSetNotifyView(members, isSender)

        if (isSender) {
            txtStatus?.setText(R.string.calling)
            relativeReceiverAcceptButton?.visibility = View.GONE
            relativeReceiverRejectButton?.visibility = View.GONE
        } else {
            txtStatus?.setText(R.string.ringing)
            relativeCloseCall?.visibility = View.GONE
            voiceCallId = intent.getStringExtra("VoiceCallId") ?: ""
            callGroupID = intent.getStringExtra("sPresenterName") ?: ("GROUP_VIDEO$voiceCallId")
            AppUtils.setDynemicServer(intent.getStringExtra("ServerIp") ?: "")
        }
        isServiceBound = bindService(Intent(this, VideoCallService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    private fun initPeerConfig() {
        val config = DefaultConfig()
        config.isVideoCallEnabled = true
        config.isAudioCallEnabled = true
        config.isHwCodec = true
        config.setVideoWidth(640)
        config.setVideoHeight(480)
        config.setCameraFps(30)
        config.setVideoBitrateValue(1000)
        peerConnectionClient = PeerConnectionClient(applicationContext, rootEglBase, config.createPeerConnectionParams(StreamMode.SENDRECV), peerConnectionEvents, true)
        peerConnectionClient!!.createPeerConnectionFactory(PeerConnectionFactory.Options())
    }

    private fun isGroupCall() = groupId != "0"

    private fun startVideoCallAPI() {
        val params: MutableMap<String, String?> = LinkedHashMap()
        params["AccessToken"] = AppUtils.getAccessToken(this)
        val header = AppUtils.getHeaderParams()
        header["TimeZone"] = TimeZone.getDefault().id
        header["DataConnection"] = "" + NetworkUtil.getConnectivityStatus(this)
        val api = ApiClient.getClient().create(APIInterface::class.java)
        val call = if (isGroupCall()) {
            params["GroupID"] = groupId
            api.startVideoGroupCall(header, params)
        } else {
            params["ReceiverID"] = members.getOrNull(1)?.userID?.toString() ?: "0"
            api.startVideoCall(header, params)
        }
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                Logger.d(TAG, "startVideoCallAPI :: $fullResponse")
                val data = JSONObject(fullResponse).optJSONObject("Data")
                if (!status || data == null) {
                    showToast(message)
                    disconnect("startFailed")
                    return
                }
                voiceCallId = data.optString(if (isGroupCall()) "GroupVideoCallID" else "VideoCallID")
                callGroupID = (intent.getStringExtra("sPresenterName") ?: "GROUP_VIDEO") + voiceCallId
                AppUtils.setDynemicServer(data.optString("ServerIp"))
                startCall()
            }
        })
    }

    private fun acceptCall() {
        relativeReceiverAcceptButton?.visibility = View.GONE
        relativeReceiverRejectButton?.visibility = View.GONE
        relativeCloseCall?.visibility = View.VISIBLE
        if (isGroupCall()) callAcceptRejectEndAPI("Accept")
        startCall()
    }

    private fun startCall() {
        if (videoCallService == null) {
            Logger.e(TAG, "VideoCallService is not bound.")
            return
        }
        txtStatus?.setText(R.string.connectingToServer)
        videoCallService!!.connectToRoom()
        audioManager = RTCAudioManager.create(applicationContext)
        audioManager!!.setDefaultAudioDevice(RTCAudioManager.AudioDevice.SPEAKER_PHONE)
        audioManager!!.start(GroupVideoCallAudioEvents())
    }

    private fun createCameraCapturer(): VideoCapturer? {
        val enumerator: CameraEnumerator = if (Camera2Enumerator.isSupported(this)) Camera2Enumerator(this) else Camera1Enumerator(true)
        val names = enumerator.deviceNames
        val name = names.firstOrNull { enumerator.isFrontFacing(it) } ?: names.firstOrNull()
        return name?.let { enumerator.createCapturer(it, null) }
    }

    private fun member(userId: String?, name: String?): GroupCallStatusBean {
        val id = userId?.toIntOrNull() ?: 0
        members.firstOrNull { it.userID == id }?.let { return it }
        val bean = GroupCallStatusBean()
        bean.userID = id
        bean.displayName = name ?: ""
        bean.userType = GroupCallStatusBean.userTypeOther
        members.add(bean)
        return bean
    }

    // The server offers a member's stream: it is answered on a receive-only connection shown in that
    // member's tile.
    private fun publisherJoined(response: ServerResponse) {
        val publisherId = response.message ?: return
        if (subscribedClients.containsKey(publisherId)) return
        val bean = member(response.userId, null)
        bean.proxyVideoSink = ProxyVideoSink()
        bean.isAccepted = true
        val config = DefaultConfig()
        config.isVideoCallEnabled = true
        config.isAudioCallEnabled = true
        val client = PeerConnectionClient(applicationContext, rootEglBase, config.createPeerConnectionParams(StreamMode.RECV_ONLY), peerConnectionEvents, false)
        client.createPeerConnectionFactory(PeerConnectionFactory.Options())
        client.setServerSessionID(publisherId)
        val sinks = ArrayList<VideoSink>()
        sinks.add(bean.proxyVideoSink!!)
        val offer = SessionDescription(SessionDescription.Type.OFFER, response.sdpAnswer)
        client.createPeerConnection(localProxyVideoSink, sinks, null, SignalingParameters(GroupVideoCallSubscriberParams(), false, null, null, null, offer, null))
        client.setRemoteDescription(offer)
        client.createAnswer()
        subscribedClients[publisherId] = client
        groupVideoCallAdapter.isUserAccept(true)
        groupVideoCallAdapter.newSetNotifyView(members, isSender)
    }

    private fun memberConnected(userId: String?) {
        member(userId, null).isAccepted = true
        groupVideoCallAdapter.newSetNotifyView(members, isSender)
        txtStatus?.text = callDuration
        if (durationTimer == null) {
            durationTimer = Timer()
            durationTimer!!.scheduleAtFixedRate(StartAddingMemberTask(this), 0, 1000)
        }
    }

    private fun memberLeft(userId: String?) {
        val id = userId?.toIntOrNull() ?: return
        members.removeAll { it.userID == id && it.userType == GroupCallStatusBean.userTypeOther }
        groupVideoCallAdapter.newSetNotifyView(members, isSender)
        if (members.none { it.userType == GroupCallStatusBean.userTypeOther && it.isAccepted }) acceptRejectEndGroupCall("CallEnd")
    }

    fun sendSdp(sdp: SessionDescription) {
        videoCallService?.joinRoomPresenter(sdp, callGroupID, callGroupID, getJsonForCall())
    }

    fun sendAnswerSdp(sdp: SessionDescription, serverSessionID: String) {
        videoCallService?.sendAnswerSdpViewer(sdp, callGroupID, serverSessionID, getJsonForCall())
    }

    fun sendLocalIceCandidate(candidate: IceCandidate, serverSessionID: String) {
        videoCallService?.sendLocalIceCandidatePresenter(this, candidate, serverSessionID)
    }

    fun removeRemoteIceCandidates(candidates: Array<IceCandidate>) {
        peerConnectionClient?.removeRemoteIceCandidates(candidates)
    }

    // In the room: tell the others this member is on the call.
    private fun joinedRoom() {
        if (isAnnounced || isDisconnected) return
        isAnnounced = true
        videoCallService?.voiceCallConnect(this, callGroupID)
        timerKeepAlive = Timer()
        timerKeepAlive!!.schedule(object : TimerTask() {
            override fun run() {
                videoCallService?.keepAliveServer()
            }
        }, 30000, 30000)
    }

    /** Tells the API the call was accepted, rejected or ended ("Accept", "Reject", "CallEnd"); anything but an accept ends it here. */
    fun acceptRejectEndGroupCall(status: String) {
        if (isDisconnected) return
        if (status != "Accept") {
            callAcceptRejectEndAPI(status)
            disconnect(status)
        }
    }

    private fun callAcceptRejectEndAPI(status: String) {
        if (!AppUtils.isStrNotNull(voiceCallId)) return
        val params: MutableMap<String, String?> = LinkedHashMap()
        params["AccessToken"] = AppUtils.getAccessToken(this)
        params["CallDuration"] = callDuration
        val api = ApiClient.getClient().create(APIInterface::class.java)
        val call = if (isGroupCall()) {
            params["GroupVideoCallID"] = voiceCallId
            params["GroupID"] = groupId
            params["Status"] = status
            api.acceptRejectEndGroupVideoCall(params)
        } else {
            params["VideoCallID"] = voiceCallId
            api.endVideoCall(params)
        }
        RetrofitHelper(applicationContext).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                Logger.d(TAG, "acceptRejectEndGroupCall :: $fullResponse")
            }
        })
    }

    private fun disconnect(tag: String) {
        if (isDisconnected) return
        isDisconnected = true
        Logger.d(TAG, "disconnect :: $tag")
        durationTimer?.cancel()
        timerKeepAlive?.cancel()
        if (isAnnounced) videoCallService?.voiceCallDisconnect(this, callGroupID)
        videoCallService?.closeRTCConnection()
        for (client in subscribedClients.values) client.close()
        subscribedClients.clear()
        localProxyVideoSink.setTarget(null)
        for (bean in members) bean.proxyVideoSink?.setTarget(null)
        peerConnectionClient?.close()
        peerConnectionClient?.clearEglBase()
        peerConnectionClient = null
        vGLSurfaceViewLocal?.release()
        audioManager?.stop()
        audioManager = null
        if (isServiceBound) {
            unbindService(connection)
            isServiceBound = false
        }
        if (instance == this) instance = null
        if (!isFinishing) finish()
    }

    override fun onDestroy() {
        disconnect("onDestroy")
        super.onDestroy()
    }

    private fun getJsonForCall(): JSONObject {
        val json = JSONObject()
        json.put("isFrontCamera", true)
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
            RxScheduler.runOnUi {
                if (peerConnectionClient == null || isDisconnected) return@runOnUi
                videoCapturer = createCameraCapturer()
                peerConnectionClient!!.createPeerConnection(localProxyVideoSink, ArrayList(), videoCapturer,
                    SignalingParameters(GroupVideoCallSubscriberParams(), true, null, null, null, null, null))
                peerConnectionClient!!.createOffer()
            }
        }

        override fun onPresenterServerMessage(serverResponse: String) {
            try {
                val response = gson.fromJson(serverResponse, ServerResponse::class.java)
                when (response.idRes) {
                    IdResponse.JOINROOM_PRESENTER_RESPONSE -> if (response.typeRes == TypeResponse.REJECTED) {
                        RxScheduler.runOnUi {
                            showToast(response.message ?: "")
                            disconnect("joinRejected")
                        }
                    } else {
                        peerConnectionClient?.setRemoteDescription(SessionDescription(SessionDescription.Type.ANSWER, response.sdpAnswer))
                        RxScheduler.runOnUi { joinedRoom() }
                    }
                    IdResponse.PUBLISHER_JOINED -> RxScheduler.runOnUi { if (!isDisconnected) publisherJoined(response) }
                    IdResponse.ICE_CANDIDATE -> {
                        val c = response.candidate
                        peerConnectionClient?.addRemoteIceCandidate(IceCandidate(c.sdpMid, c.sdpMLineIndex, c.sdp))
                    }
                    IdResponse.VOICE_CALL_CONNECTED -> RxScheduler.runOnUi { if (!isDisconnected) memberConnected(response.userId) }
                    IdResponse.VOICE_CALL_DISCONNECTED -> RxScheduler.runOnUi { if (!isDisconnected) memberLeft(response.userId) }
                    else -> {
                    }
                }
            } catch (e: JsonSyntaxException) {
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
}
