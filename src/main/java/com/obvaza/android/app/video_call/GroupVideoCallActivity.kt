/*
 * Runs one participant's side of a WebRTC group video call. Binding VideoCallService triggers
 * initPeerConfig, after which the caller starts the call through the API while the callee waits
 * for accept. Once the signalling socket is up, the send-receive publisher connection offers this
 * device's camera and microphone. Each PUBLISHER_JOINED message adds a receive-only
 * PeerConnectionClient, kept in subscribedClients under the publisher's session id. The members
 * list is the shared model: index 0 stays this user. Socket messages, broadcasts and button
 * actions edit that list and push it to GroupVideoCallAdapter. disconnect is the single teardown
 * path; isDisconnected guards it and it finishes the activity.
 */
package com.obvaza.android.app.video_call

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.modal.GroupCallStatusBean
import com.obvaza.android.app.ui.activity.InviteMemberForCall
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.NetworkUtil
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.video_call.adapter.GroupVideoCallAdapter
import com.obvaza.android.app.video_call.service.VideoCallService
import com.obvaza.android.app.voice_call.RemoveUserCallback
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
import okhttp3.ResponseBody
import org.json.JSONObject
import org.webrtc.Camera1Enumerator
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.PeerConnectionFactory
import org.webrtc.RendererCommon
import org.webrtc.SessionDescription
import org.webrtc.VideoCapturer
import org.webrtc.VideoSink
import retrofit2.Call

/**
 * Group (or one-to-one, "groupId" = "0") video call. The caller starts the call through the API; a callee
 * ("voiceCallType" = "voiceCallReceiver", "sPresenterName" = room, "VoiceCallId") accepts it. Everyone joins
 * the room on the signalling server through VideoCallService, publishes camera and microphone, and subscribes
 * to each member that joins (a tile per member in GroupVideoCallAdapter). Members are added (InviteMemberForCall) or
 * removed by the caller, mute toggles the local audio track, the camera can be switched, and FCM pushes arrive as
 * "group_video_call_status", "group_video_call_camera_status" and "group_call_status_unmute" broadcasts.
 */
class GroupVideoCallActivity : ParentActivity(), RemoveUserCallback {

    companion object {
        val TAG: String = GroupVideoCallActivity::class.java.simpleName
        /**
         * Set in onCreate and cleared in disconnect only while it still points at this activity,
         * so an older instance's teardown cannot wipe a newer one's reference.
         */
        var instance: GroupVideoCallActivity? = null
        /**
         * Request code for the InviteMemberForCall picker; onActivityResult ignores any other
         * code.
         */
        private const val ADD_MEMBER = 301
    }

    /**
     * Assigned in onCreate before the service is bound, so every service callback and broadcast
     * handler finds it initialised.
     */
    lateinit var groupVideoCallAdapter: GroupVideoCallAdapter
    /**
     * Created in joinedRoom to call keepAliveServer every 30 s after a first 30 s delay; cancelled
     * in disconnect.
     */
    var timerKeepAlive: Timer? = null
    val handler = Handler(Looper.getMainLooper())
    /**
     * The setter copies every assignment into txtStatus, so whatever updates the duration also
     * updates the label; the current text is sent as CallDuration when the call is accepted,
     * rejected or ended.
     */
    var callDuration = "00:00:00"
        set(value) {
            field = value
            txtStatus?.text = value
        }
    /**
     * UTC is used so a millisecond count formats as elapsed time with no local offset, e.g. 3 723
     * 000 ms gives "01:02:03".
     */
    val timeFormatterNew = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    var audioTotalTime: Long = 0

    private var txtStatus: TextView? = null
    private var relativeCloseCall: View? = null
    private var relativeReceiverAcceptButton: View? = null
    private var relativeReceiverRejectButton: View? = null
    private var imgMute: View? = null
    private var imgAddMember: View? = null
    private var vGLSurfaceViewLocal: PortalSurfaceViewRenderer? = null
    /**
     * Index 0 is always this user (userTypeMy), because memberLeft only removes userTypeOther
     * entries and member() only appends. Lookups go by userID.
     */
    private val members = ArrayList<GroupCallStatusBean>()
    /**
     * True unless voiceCallType is exactly "voiceCallReceiver", so a missing extra makes this side
     * the caller.
     */
    private var isSender = true
    /**
     * "0" marks a one-to-one call; it selects between the group and one-to-one API endpoints and
     * parameter names.
     */
    private var groupId = "0"
    /**
     * Empty until the start API replies (caller) or the VoiceCallId extra is read (callee). While
     * empty, the accept/end, mute and camera API calls are skipped and the call-id filter in
     * onCallStatus lets every push through.
     */
    private var voiceCallId = ""
    /**
     * Room name on the signalling server. The caller uses sPresenterName (default "GROUP_VIDEO")
     * plus the call id, e.g. "GROUP_VIDEO57" for id 57. The callee uses sPresenterName as given,
     * or the same default form when that extra is absent.
     */
    private var callGroupID = ""
    private var videoCallService: VideoCallService? = null
    /**
     * Holds bindService's result, so unbindService runs only for a binding that succeeded, and
     * only once.
     */
    private var isServiceBound = false
    /**
     * One EGL context shared by the local renderer, the adapter's tiles and every peer connection
     * client; created in onCreate before any of them.
     */
    private var rootEglBase: EglBase? = null
    /**
     * The send-receive connection that publishes local media; nulled in disconnect, which makes a
     * late onServerConnected do nothing.
     */
    private var peerConnectionClient: PeerConnectionClient? = null
    /**
     * Keyed by the publisher session id from the server (response.message). An existing key stops
     * a second subscription to the same stream and routes that session's ICE candidates.
     */
    private val subscribedClients = HashMap<String, PeerConnectionClient>()
    /**
     * Set when the socket connects; switchCamera works only if it is a CameraVideoCapturer and
     * does nothing while it is null.
     */
    private var videoCapturer: VideoCapturer? = null
    private var audioManager: RTCAudioManager? = null
    /**
     * Receives local camera frames; its target is the local renderer and it is also members[0]'s
     * sink. Its target is cleared in disconnect before the renderer is released.
     */
    private val localProxyVideoSink = ProxyVideoSink()
    private val peerConnectionEvents = PeerConnectionEventsReceiver(this)
    /**
     * Started by the first accepted member and never restarted. Non-null means the call has
     * connected, which memberLeft uses to decide whether to end the call.
     */
    private var durationTimer: Timer? = null
    /**
     * Set once in joinedRoom; mute status and the disconnect notice go to the room only after this
     * point.
     */
    private var isAnnounced = false
    private var isDisconnected = false
    private var isMuted = false
    private var isFrontCamera = true
    /**
     * Set when accept comes before the service is bound; onServiceConnected then calls startCall.
     */
    private var startOnBind = false
    private val gson = Gson()

    /**
     * initPeerConfig must run before any path that can reach onServerConnected, which needs
     * peerConnectionClient. A caller starts through the API; a callee who already tapped accept
     * only joins, because the Accept API call was already made; a callee opened with isOnGoingCall
     * accepts at once; any other callee waits for the button.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            videoCallService = (service as VideoCallService.LocalBinder).getService()
            videoCallService!!.setCallbacks(serviceCallbacks)
            initPeerConfig()
            if (isSender) startVideoCallAPI() else if (startOnBind) startCall() else if (intent.getBooleanExtra("isOnGoingCall", false)) acceptCall()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // With the reference gone, later safe calls on the service do nothing, and startCall
            // falls back to waiting for the next bind.
            videoCallService = null
        }
    }

    /**
     * All three registered actions are handed to onCallStatus, which tells them apart by action
     * and by the Status extra.
     */
    private val callStatusReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            onCallStatus(intent)
        }
    }

    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        setContentView(R.layout.activity_group_video_call)
        // The callee gets Accept/Reject buttons and the caller only the end button; the branch
        // further down sets the visibility.
        isSender = intent.getStringExtra("voiceCallType") != "voiceCallReceiver"
        groupId = intent.getStringExtra("groupId") ?: "0"
        txtStatus = findViewById(R.id.txtStatus)
        findViewById<TextView>(R.id.txtName).text = intent.getStringExtra("groupName") ?: ""
        relativeCloseCall = findViewById(R.id.relativeCloseCall)
        relativeReceiverAcceptButton = findViewById(R.id.relativeReceiverAcceptButton)
        relativeReceiverRejectButton = findViewById(R.id.relativeReceiverRejectButton)
        imgMute = findViewById(R.id.imgMute)
        imgAddMember = findViewById(R.id.imgAddMember)
        vGLSurfaceViewLocal = findViewById(R.id.vGLSurfaceViewLocal)
        relativeCloseCall?.setOnClickListener { acceptRejectEndGroupCall("CallEnd") }
        relativeReceiverAcceptButton?.setOnClickListener { acceptCall() }
        relativeReceiverRejectButton?.setOnClickListener { acceptRejectEndGroupCall("Reject") }
        imgMute?.setOnClickListener { toggleMute() }
        findViewById<View>(R.id.btnSwitchCam)?.setOnClickListener { switchCamera() }
        // The ids of everyone on the tile list go to the picker as existingUsers; the chosen
        // contact comes back through onActivityResult under ADD_MEMBER.
        imgAddMember?.setOnClickListener {
            val ids = ArrayList(members.map { it.userID.toString() })
            startActivityForResult(Intent(this, InviteMemberForCall::class.java).putExtra("existingUsers", ids), ADD_MEMBER)
        }

        // The EGL context must exist before the local renderer is initialised and before the
        // adapter is built with it.
        rootEglBase = EglBase.create()
        vGLSurfaceViewLocal?.init(rootEglBase!!.eglBaseContext, null)
        vGLSurfaceViewLocal?.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
        // Mirrored because createCameraCapturer prefers a front camera; switchCamera turns
        // mirroring off for the back camera and on again for the front.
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
        // Added first so it stays at index 0. The members from the groupVideoCallMember extra are
        // appended after it, skipping any entry with this user's id so the own tile is never
        // duplicated.
        members.add(me)
        (intent.getSerializableExtra("groupVideoCallMember") as? ArrayList<GroupCallStatusBean>)?.let { list ->
            list.filter { it.userID != me.userID }.forEach { it.userType = GroupCallStatusBean.userTypeOther; members.add(it) }
        }
        // The adapter starts empty and is filled by newSetNotifyView; the grid shows two tiles per
        // row.
        groupVideoCallAdapter = GroupVideoCallAdapter(this, ArrayList(), rootEglBase!!)
        groupVideoCallAdapter.setCallBack(null, this)
        val recycler = findViewById<RecyclerView>(R.id.recyclerGroupVideoCall)
        recycler.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recycler.adapter = groupVideoCallAdapter
        groupVideoCallAdapter.newSetNotifyView(members, isSender)

        // Hidden until memberConnected shows it after the first member accepts.
        imgAddMember?.visibility = View.GONE
        // Both flags are cleared in disconnect.
        Constant.IS_VIDEO_CALLING_RUNNING = true
        Constant.IS_VIDEO_GROUP_CALLING_RUNNING = true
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
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from within this app. It is
        // unregistered in disconnect.
        ContextCompat.registerReceiver(this, callStatusReceiver, IntentFilter("group_video_call_status").apply {
            addAction("group_video_call_camera_status")
            addAction("group_call_status_unmute")
        }, ContextCompat.RECEIVER_NOT_EXPORTED)
        // Bound last so the connection callback finds views, members and the adapter ready;
        // BIND_AUTO_CREATE creates the service if it is not running.
        isServiceBound = bindService(Intent(this, VideoCallService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Publisher settings are 640×480 at 30 fps with a bitrate value of 1000, send-receive, using
     * the shared EGL context.
     */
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

    private fun api() = ApiClient.getClient().create(APIInterface::class.java)

    /**
     * Request headers plus the device time zone id and connectivity status.
     */
    private fun headers(): Map<String, String?> {
        val header = AppUtils.getHeaderParams()
        header["TimeZone"] = TimeZone.getDefault().id
        header["DataConnection"] = "" + NetworkUtil.getConnectivityStatus(this)
        return header
    }

    /**
     * Base body for member, mute and camera requests, with extra pairs added or overriding in
     * order; e.g. params("Status" to "1") adds Status after AccessToken, GroupVideoCallID and
     * GroupID.
     */
    private fun params(vararg extra: Pair<String, String>): MutableMap<String, String?> {
        val params: MutableMap<String, String?> = linkedMapOf("AccessToken" to AppUtils.getAccessToken(this),
            "GroupVideoCallID" to voiceCallId, "GroupID" to groupId)
        params.putAll(extra)
        return params
    }

    /**
     * Both callbacks default to doing nothing, so callers pass only the handlers they need.
     */
    private fun callAPI(call: Call<ResponseBody>, onFail: (String) -> Unit = {}, onOk: (JSONObject) -> Unit = {}) =
        RetrofitHelper(applicationContext).callAPI(call, onFail, onOk)

    /**
     * Group calls send every member but index 0 as UserIds; members with ids 5, 8 and 9 give
     * "8,9". One-to-one calls send the second member as ReceiverID, or "0" when there is none. On
     * success the reply's Data gives the call id and server, then the room is joined.
     */
    private fun startVideoCallAPI() {
        val params: MutableMap<String, String?> = LinkedHashMap()
        params["AccessToken"] = AppUtils.getAccessToken(this)
        val header = AppUtils.getHeaderParams()
        header["TimeZone"] = TimeZone.getDefault().id
        header["DataConnection"] = "" + NetworkUtil.getConnectivityStatus(this)
        val api = ApiClient.getClient().create(APIInterface::class.java)
        val call = if (isGroupCall()) {
            params["GroupID"] = groupId
            params["UserIds"] = members.drop(1).joinToString(",") { it.userID.toString() }
            api.startVideoGroupCall(header, params)
        } else {
            params["ReceiverID"] = members.getOrNull(1)?.userID?.toString() ?: "0"
            api.startVideoCall(header, params)
        }
        RetrofitHelper(this).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                Logger.d(TAG, "startVideoCallAPI :: $fullResponse")
                val data = JSONObject(fullResponse).optJSONObject("Data")
                // A false status or a missing Data object ends the call before any room is joined.
                if (!status || data == null) {
                    showToast(message)
                    disconnect("startFailed")
                    return
                }
                // The id key depends on the call type: GroupVideoCallID for groups, VideoCallID
                // for one-to-one.
                voiceCallId = data.optString(if (isGroupCall()) "GroupVideoCallID" else "VideoCallID")
                callGroupID = (intent.getStringExtra("sPresenterName") ?: "GROUP_VIDEO") + voiceCallId
                AppUtils.setDynemicServer(data.optString("ServerIp"))
                startCall()
            }
        })
    }

    /**
     * Accept is reported to the API before joining the room; if no call id is known yet, that call
     * is skipped inside callAcceptRejectEndAPI.
     */
    private fun acceptCall() {
        relativeReceiverAcceptButton?.visibility = View.GONE
        relativeReceiverRejectButton?.visibility = View.GONE
        relativeCloseCall?.visibility = View.VISIBLE
        callAcceptRejectEndAPI("Accept")
        startCall()
    }

    /**
     * connectToRoom only opens the socket; the peer connection is built later in
     * onServerConnected. Audio defaults to the speakerphone.
     */
    private fun startCall() {
        if (videoCallService == null) {
            // Accepted before the service bound: the call starts once it is bound.
            startOnBind = true
            return
        }
        txtStatus?.setText(R.string.connectingToServer)
        videoCallService!!.connectToRoom()
        audioManager = RTCAudioManager.create(applicationContext)
        audioManager!!.setDefaultAudioDevice(RTCAudioManager.AudioDevice.SPEAKER_PHONE)
        audioManager!!.start(GroupVideoCallAudioEvents())
    }

    /**
     * Uses Camera2 when the device supports it. It picks the first front camera, otherwise the
     * first camera of any kind, and returns null when there are none.
     */
    private fun createCameraCapturer(): VideoCapturer? {
        val enumerator: CameraEnumerator = if (Camera2Enumerator.isSupported(this)) Camera2Enumerator(this) else Camera1Enumerator(true)
        val names = enumerator.deviceNames
        val name = names.firstOrNull { enumerator.isFrontFacing(it) } ?: names.firstOrNull()
        return name?.let { enumerator.createCapturer(it, null) }
    }

    /**
     * Find-or-create by numeric id: a null or non-numeric id becomes 0. The name is used only when
     * a new bean is appended.
     */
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
        // message carries the publisher's session id. A null id is ignored, and so is a publisher
        // already subscribed.
        val publisherId = response.message ?: return
        if (subscribedClients.containsKey(publisherId)) return
        val bean = member(response.userId, null)
        // A new sink for each subscription, so the tile shows the new stream even if the member
        // had an older sink.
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
        // The server sends its offer in the sdpAnswer field.
        val offer = SessionDescription(SessionDescription.Type.OFFER, response.sdpAnswer)
        // The connection gets no capturer and renders into the member's sink only.
        client.createPeerConnection(localProxyVideoSink, sinks, null, SignalingParameters(GroupVideoCallIceServers(), false, null, null, null, offer, null))
        client.setRemoteDescription(offer)
        client.createAnswer()
        subscribedClients[publisherId] = client
        groupVideoCallAdapter.isUserAccept(true)
        groupVideoCallAdapter.newSetNotifyView(members, isSender)
    }

    /**
     * May run more than once per member; only the first call starts the duration timer, ticking
     * every second from now.
     */
    private fun memberConnected(userId: String?) {
        member(userId, null).isAccepted = true
        groupVideoCallAdapter.newSetNotifyView(members, isSender)
        imgAddMember?.visibility = View.VISIBLE
        txtStatus?.text = callDuration
        if (durationTimer == null) {
            durationTimer = Timer()
            durationTimer!!.scheduleAtFixedRate(GroupVideoCallTimerTask(this), 0, 1000)
        }
    }

    /**
     * Only other users are removed. The call ends when no accepted member remains and either the
     * timer is running or this caller is alone. Example: a caller with [me, A] whose A rejects
     * before accepting is left with size 1 and ends the call.
     */
    private fun memberLeft(userId: String?) {
        val id = userId?.toIntOrNull() ?: return
        members.removeAll { it.userID == id && it.userType == GroupCallStatusBean.userTypeOther }
        groupVideoCallAdapter.newSetNotifyView(members, isSender)
        if (members.none { it.userType == GroupCallStatusBean.userTypeOther && it.isAccepted } && (durationTimer != null || (isSender && members.size == 1))) acceptRejectEndGroupCall("CallEnd")
    }

    /**
     * Pushes are ignored after teardown. For mute pushes, Status "1" means muted; for camera
     * pushes, "1" means the front camera.
     */
    private fun onCallStatus(intent: Intent) {
        if (isDisconnected) return
        val userId = intent.getStringExtra("userID")
        val status = intent.getStringExtra("Status") ?: ""
        if (intent.action == "group_call_status_unmute") {
            if (members.any { it.userID.toString() == userId }) groupVideoCallAdapter.setUserStatus(userId!!, status == "1")
            return
        }
        if (intent.action == "group_video_call_camera_status") {
            groupVideoCallAdapter.iscameraChange(status == "1", userId ?: "0")
            return
        }
        val callId = intent.getStringExtra("VoiceCallId")
        // A push for another call is dropped only when both ids are known and differ.
        if (!callId.isNullOrEmpty() && voiceCallId.isNotEmpty() && callId != voiceCallId) return
        // Remove statuses for another member drop that member. Any of these statuses aimed at this
        // user (index 0), and "end", "FinalCallEnd" and "CreatorRejected", end the call here with
        // the server's message.
        when (status) {
            "VideoNewMemberAdded" -> {
                val bean = member(userId, intent.getStringExtra("Name"))
                bean.userImage = intent.getStringExtra("ImageUrl") ?: bean.userImage
                groupVideoCallAdapter.newSetNotifyView(members, isSender)
            }
            "Ringing", "callStatus" -> if (members.any { it.userID.toString() == userId }) groupVideoCallAdapter.setCallingStatus(userId!!)
            "Accept" -> memberConnected(userId)
            "Reject", "CallEnd", "Left" -> memberLeft(userId)
            "MemberRemoveByCreator", "RemoveByCreator", "end", "FinalCallEnd", "CreatorRejected" ->
                if (status.contains("Remove") && userId != members[0].userID.toString()) memberLeft(userId)
                else {
                    intent.getStringExtra("message")?.let { if (it.isNotEmpty()) showToast(it) }
                    disconnect(status)
                }
        }
    }

    /**
     * The local track and own tile change at once. The room is told only after joinedRoom, which
     * resends a mute made earlier. The API is told only once a call id exists.
     */
    private fun toggleMute() {
        isMuted = !isMuted
        imgMute?.isSelected = isMuted
        peerConnectionClient?.setAudioEnabled(!isMuted)
        val status = if (isMuted) "1" else "0"
        groupVideoCallAdapter.setUserStatus(members[0].userID.toString(), isMuted)
        if (isAnnounced) videoCallService?.muteUnMuteStatus(this, callGroupID, status)
        if (AppUtils.isStrNotNull(voiceCallId)) callAPI(api().groupVideoCallMute(params("Status" to status)))
    }

    /**
     * Mirroring follows the camera: on for front, off for back. The API gets Status "1" for front.
     */
    private fun switchCamera() {
        val capturer = videoCapturer as? CameraVideoCapturer ?: return
        capturer.switchCamera(null)
        isFrontCamera = !isFrontCamera
        vGLSurfaceViewLocal?.setMirror(isFrontCamera)
        groupVideoCallAdapter.iscameraChange(isFrontCamera, members[0].userID.toString())
        if (AppUtils.isStrNotNull(voiceCallId)) callAPI(api().change_camera_video_call(params("Status" to if (isFrontCamera) "1" else "0")))
    }

    /**
     * position is taken as an index into members, so tiles must follow members' order. The own
     * tile is ignored, and the member is dropped locally only after the API succeeds.
     */
    override fun onRemoveUser(position: Int) {
        val bean = members.getOrNull(position) ?: return
        if (bean.userType == GroupCallStatusBean.userTypeMy) return
        callAPI(api().removeMemberFromCallVideo(headers(), params("UserID" to bean.userID.toString())), { showToast(it) }) {
            memberLeft(bean.userID.toString())
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        @Suppress("DEPRECATION")
        val contact = data?.getSerializableExtra("contactBean") as? ContactBean
        if (requestCode != ADD_MEMBER || resultCode != RESULT_OK || contact == null) return
        callAPI(api().groupVideoCallAddUser(headers(), params("UserID" to contact.userId.toString())), { showToast(it) }) {
            // Falls back to displayName when userDisplayName is empty.
            val bean = member(contact.userId.toString(), contact.userDisplayName.ifEmpty { contact.displayName })
            bean.userImage = contact.userImage
            groupVideoCallAdapter.newSetNotifyView(members, isSender)
        }
    }

    fun sendSdp(sdp: SessionDescription) {
        // callGroupID is passed for both name arguments, with the call metadata from
        // getJsonForCall.
        videoCallService?.joinRoomPresenter(sdp, callGroupID, callGroupID, getJsonForCall())
    }

    /**
     * Answers are tied to the publisher session they belong to, which the server needs to match
     * them to a stream.
     */
    fun sendAnswerSdp(sdp: SessionDescription, serverSessionID: String) {
        videoCallService?.sendAnswerSdpViewer(sdp, callGroupID, serverSessionID, getJsonForCall())
    }

    fun sendLocalIceCandidate(candidate: IceCandidate, serverSessionID: String) {
        videoCallService?.sendLocalIceCandidatePresenter(this, candidate, serverSessionID)
    }

    /**
     * Only the publisher connection is told; receive-only connections keep their candidates.
     */
    fun removeRemoteIceCandidates(candidates: Array<IceCandidate>) {
        peerConnectionClient?.removeRemoteIceCandidates(candidates)
    }

    // In the room: tell the others this member is on the call.
    private fun joinedRoom() {
        // Runs once per call, and never after teardown.
        if (isAnnounced || isDisconnected) return
        isAnnounced = true
        videoCallService?.voiceCallConnect(this, callGroupID)
        if (isMuted) videoCallService?.muteUnMuteStatus(this, callGroupID, "1")
        // Keeps the signalling session alive for as long as the call is up.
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
        // "Accept" is ignored here; accepting goes through acceptCall.
        if (status != "Accept") {
            callAcceptRejectEndAPI(status)
            disconnect(status)
        }
    }

    /**
     * Skipped while no call id is known. Group calls and any callee use the group endpoint with
     * Status; a one-to-one caller uses endVideoCall, which sends no status.
     */
    private fun callAcceptRejectEndAPI(status: String) {
        if (!AppUtils.isStrNotNull(voiceCallId)) return
        val params: MutableMap<String, String?> = LinkedHashMap()
        params["AccessToken"] = AppUtils.getAccessToken(this)
        params["CallDuration"] = callDuration
        val api = ApiClient.getClient().create(APIInterface::class.java)
        val call = if (isGroupCall() || !isSender) {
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

    /**
     * Timers stop first so no keep-alive fires mid-teardown. The room hears about the leave before
     * the socket is closed. Sinks are detached before the renderer is released. Idempotent via
     * isDisconnected.
     */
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
        runCatching { unregisterReceiver(callStatusReceiver) }
        if (isServiceBound) {
            unbindService(connection)
            isServiceBound = false
        }
        Constant.IS_VIDEO_CALLING_RUNNING = false
        Constant.IS_VIDEO_GROUP_CALLING_RUNNING = false
        if (instance == this) instance = null
        if (!isFinishing) finish()
    }

    /**
     * After an earlier disconnect this returns at once, so teardown never runs twice.
     */
    override fun onDestroy() {
        disconnect("onDestroy")
        super.onDestroy()
    }

    /**
     * Metadata sent with each join and answer; isFrontCamera reflects the current camera.
     */
    private fun getJsonForCall(): JSONObject {
        val json = JSONObject()
        json.put("isFrontCamera", isFrontCamera)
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
        // The publisher connection gets the capturer and no remote sinks. The null and
        // isDisconnected checks skip it if teardown came first.
        override fun onServerConnected() {
            RxScheduler.runOnUi {
                if (peerConnectionClient == null || isDisconnected) return@runOnUi
                videoCapturer = createCameraCapturer()
                peerConnectionClient!!.createPeerConnection(localProxyVideoSink, ArrayList(), videoCapturer,
                    SignalingParameters(GroupVideoCallIceServers(), true, null, null, null, null, null))
                peerConnectionClient!!.createOffer()
            }
        }

        override fun onPresenterServerMessage(serverResponse: String) {
            try {
                val response = gson.fromJson(serverResponse, ServerResponse::class.java)
                // A rejected join ends the call. Otherwise the server's answer completes the
                // publisher connection and joinedRoom announces this member.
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
                    // These UI-thread handlers check isDisconnected because they can run after
                    // teardown.
                    IdResponse.PUBLISHER_JOINED -> RxScheduler.runOnUi { if (!isDisconnected) publisherJoined(response) }
                    IdResponse.ICE_CANDIDATE -> {
                        // The server names the session a candidate is for: a member's receive-only connection, else this side's own.
                        val candidate = response.candidate
                        (subscribedClients[response.message] ?: peerConnectionClient)?.addRemoteIceCandidate(IceCandidate(candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp))
                    }
                    IdResponse.VOICE_CALL_CONNECTED -> RxScheduler.runOnUi { if (!isDisconnected) memberConnected(response.userId) }
                    IdResponse.VOICE_CALL_DISCONNECTED -> RxScheduler.runOnUi { if (!isDisconnected) memberLeft(response.userId) }
                    else -> {
                    }
                }
            } catch (e: JsonSyntaxException) {
                // Malformed messages are logged and dropped; the call goes on.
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

        // Only the presenter channel is used; viewer callbacks are left empty.
        override fun onPresenterOrientationChanged(deviceOrientation: String) {}

        override fun onViewerServerMessage(serverResponse: String) {}

        override fun onViewerError(exception: Exception) {}

        override fun onViewerClose(code: Int, reason: String, remote: Boolean) {}
    }
}
