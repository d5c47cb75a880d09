/*
 * Runs one voice call screen: it builds the member grid, places or answers the call through the
 * REST API, then drives WebRTC media through the bound AudioCallService. Control runs onCreate →
 * bindService → onServiceConnected, which starts the call API for a caller or auto-accepts for a
 * callee; the API reply sets the call id and room, and startCall builds the sending connection and
 * opens the room. The service then fires onServerConnected (create offer → joinRoomPresenter),
 * answers arrive as server messages, and each PUBLISHER_JOINED adds a receive-only connection
 * keyed by session id. The members list (self at index 0), subscribedClients and the one-way
 * isDisconnected flag are shared by every path, and disconnect is the single teardown they all end
 * in.
 */
package com.obvaza.android.app.voice_call

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.hardware.Sensor
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Vibrator
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.gson.Gson
import com.obvaza.android.app.R
import com.obvaza.android.app.api.EndAudioCallAPI
import com.obvaza.android.app.events.CallBroadCastReciever
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.modal.GroupCallStatusBean
import com.obvaza.android.app.ui.activity.InviteMemberForCall
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.adapter.GroupAudioMemberAdapter
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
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
import com.obvaza.android.app.voice_call.webrtc.RTCAudioManager
import com.obvaza.android.app.voice_call.webrtc.SignalingParameters
import com.obvaza.android.app.voice_call.webrtc.StreamMode
import java.text.SimpleDateFormat
import java.util.LinkedList
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.MutablePropertyReference0Impl
import okhttp3.ResponseBody
import org.json.JSONObject
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SessionDescription
import org.webrtc.StatsReport
import retrofit2.Call
import rx.functions.Action1

/**
 * Group voice call (also one-to-one, "groupId" = "0"). The caller ("voiceCallType" = "voiceCallSender",
 * "group_audio_call_member") starts the call through the API, whose reply gives the call id and the signalling
 * server; a callee ("voiceCallReceiver", "sPresenterName" = room, "VoiceCallId", "isOnGoingCall" to accept at once)
 * rings until it accepts or rejects. Everyone joins the room on the signalling server through AudioCallService,
 * publishes the microphone and subscribes to each member that joins. Members are added (InviteMemberForCall) or
 * removed by the caller, mute toggles the local audio track, and FCM pushes arrive as "group_call_status" broadcasts.
 */
class GroupAudioCallActivity : ParentActivity(), RemoveUserCallback {

    /**
     * instance points at the live screen from onCreate and is cleared in disconnect only if it
     * still points here; ADD_MEMBER is the request code onActivityResult checks.
     */
    companion object {
        val TAG: String = GroupAudioCallActivity::class.java.simpleName
        var instance: GroupAudioCallActivity? = null
        private const val ADD_MEMBER = 301
    }

    /**
     * Non-null only while ringing: set in startRinging and unregistered and cleared in
     * stopRinging.
     */
    var broadcastReceiver: CallBroadCastReciever? = null
    /**
     * The sending connection, built in startCall; null before that and after disconnect.
     */
    var peerConnectionClient: PeerConnectionClient? = null
    var audioManager: RTCAudioManager? = null
    var accelerometer: Sensor? = null
    var timerKeepAlive: Timer? = null
    var handler: Handler? = null
    var audioTotalTime: Long = 0
    var txtStatus: TextView? = null
    /**
     * Both formatters use UTC, so an elapsed millisecond count reads as a duration with no zone
     * offset: 65000 ms gives "01:05" and "00:01:05".
     */
    val timeFormatter = SimpleDateFormat("mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    val timeFormatterNew = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
    /**
     * Sent as CallDuration when the call is rejected or ended.
     */
    var callDuration = "00:00:00"
    var iceConnected = false
    lateinit var relativeReceiverAcceptButton: View

    private var relativeCloseCall: View? = null
    private var relativeReceiverRejectButton: View? = null
    private var imgMute: View? = null
    private var imgAddMember: View? = null
    private lateinit var memberAdapter: GroupAudioMemberAdapter
    /**
     * Index 0 is always the local user added in onCreate; memberLeft never removes that entry, and
     * toggleMute writes to members[0].
     */
    private val members = ArrayList<GroupCallStatusBean>()
    private var myId = 0
    /**
     * Any voiceCallType other than "voiceCallReceiver", including a missing extra, makes this side
     * the caller.
     */
    private var isSender = true
    private var groupId = "0"
    /**
     * Empty until the start API replies (caller) or the intent supplies it (callee); while empty,
     * the mute and end APIs are not called.
     */
    private var voiceCallId = ""
    /**
     * Room name on the signalling server: the presenter name followed by the call id.
     */
    private var callGroupID = ""
    private var isMuted = false
    private var audioCallService: AudioCallService? = null
    private var isServiceBound = false
    /**
     * Receive-only connections keyed by the publisher session id the server sends; ICE candidates
     * are routed through this map, and disconnect closes every entry.
     */
    private val subscribedClients = HashMap<String, PeerConnectionClient>()
    private val peerConnectionEvents = PeerConnectionEventsReceiver()
    private var callTimer: Timer? = null
    /**
     * Set once by callConnected; mute status and voiceCallDisconnect go to the room only after
     * this.
     */
    private var isAnnounced = false
    /**
     * One-way flag set first in disconnect; every callback and API reply checks it, so late events
     * do nothing after teardown.
     */
    private var isDisconnected = false
    private var player: MediaPlayer? = null
    private var vibrator: Vibrator? = null
    private val gson = Gson()

    /**
     * Callbacks are registered before any call starts, so onServerConnected can reach this screen.
     * A callee without isOnGoingCall does nothing here and waits for the accept button.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            audioCallService = (service as AudioCallService.LocalBinder).service
            audioCallService!!.setCallbacks(serviceCallbacks)
            if (isSender) startGroupAudioCallAPI()
            else if (intent.getBooleanExtra("isOnGoingCall", false)) handler!!.post(AcceptCallFromNotificationRunnable())
        }

        // With the reference cleared, startCall returns early and the ?. service calls do nothing.
        override fun onServiceDisconnected(name: ComponentName) {
            audioCallService = null
        }
    }

    /**
     * Registered in onCreate for both status actions and unregistered in disconnect.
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
        setContentView(R.layout.activity_group_audio_call)
        handler = Handler(Looper.getMainLooper())
        myId = PreferenceManager.getIntPreference(this, "userID")
        isSender = intent.getStringExtra("voiceCallType") != "voiceCallReceiver"
        // "0" marks a one-to-one call (see isGroupCall).
        groupId = intent.getStringExtra("groupId") ?: "0"
        txtStatus = findViewById(R.id.txtStatus)
        findViewById<TextView>(R.id.txtName).text = intent.getStringExtra("groupName") ?: ""
        relativeCloseCall = findViewById(R.id.relativeCloseCall)
        relativeReceiverAcceptButton = findViewById(R.id.relativeReceiverAcceptButton)
        relativeReceiverRejectButton = findViewById(R.id.relativeReceiverRejectButton)
        imgMute = findViewById(R.id.imgMute)
        imgAddMember = findViewById(R.id.imgAddMember)
        relativeCloseCall?.setOnClickListener { acceptRejectEndGroupCall("CallEnd") }
        relativeReceiverAcceptButton.setOnClickListener { acceptCall() }
        relativeReceiverRejectButton?.setOnClickListener { acceptRejectEndGroupCall("Reject") }
        imgMute?.setOnClickListener { toggleMute() }
        imgAddMember?.setOnClickListener {
            // The invite screen gets the ids of everyone already in the list as existingUsers.
            val ids = ArrayList(members.map { it.userID.toString() })
            startActivityForResult(Intent(this, InviteMemberForCall::class.java).putExtra("existingUsers", ids), ADD_MEMBER)
        }

        // The local user is added first and marked accepted, which keeps self at index 0.
        val me = GroupCallStatusBean()
        me.userID = myId
        me.displayName = PreferenceManager.getStringPreference(this, "displayName")
        me.userImage = PreferenceManager.getStringPreference(this, "userProfileImage")
        me.isAccepted = true
        members.add(me)
        (intent.getSerializableExtra("group_audio_call_member") as? ArrayList<GroupCallStatusBean>)?.let { list ->
            list.filter { it.userID != myId }.forEach { it.userType = GroupCallStatusBean.userTypeOther; members.add(it) }
        }
        // The adapter shares this same members list, so each later change only needs
        // notifyDataSetChanged.
        memberAdapter = GroupAudioMemberAdapter(this, members, AppUtils.deviceHeight(this))
        // Passes this activity as the RemoveUserCallback; onRemoveUser then gets positions into
        // members.
        memberAdapter.removeUser(this, isSender)
        val recycler = findViewById<RecyclerView>(R.id.recyclerGroupAudioCall)
        recycler.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        recycler.adapter = memberAdapter

        // Stays hidden until memberConnected runs for the first connected member.
        imgAddMember?.visibility = View.GONE
        if (isSender) {
            txtStatus?.setText(R.string.calling)
            relativeReceiverAcceptButton.visibility = View.GONE
            relativeReceiverRejectButton?.visibility = View.GONE
            Constant.IS_VOICE_GROUP_CALLING_RUNNING = true
        } else {
            txtStatus?.setText(R.string.ringing)
            relativeCloseCall?.visibility = View.GONE
            voiceCallId = intent.getStringExtra("VoiceCallId") ?: ""
            // A callee without sPresenterName uses "VOICE" plus the id: call id "42" gives room
            // "VOICE42", the same name the caller builds in startGroupAudioCallAPI.
            callGroupID = intent.getStringExtra("sPresenterName") ?: "VOICE$voiceCallId"
            // No ringtone when the call was already accepted from a notification;
            // onServiceConnected accepts it at once.
            if (!intent.getBooleanExtra("isOnGoingCall", false)) startRinging()
            loadMembers()
        }
        // Not exported, so broadcasts from other apps are not delivered to it.
        ContextCompat.registerReceiver(this, callStatusReceiver,
            IntentFilter("group_call_status").apply { addAction("group_call_status_unmute") }, ContextCompat.RECEIVER_NOT_EXPORTED)
        // The result is kept so that disconnect unbinds only if binding succeeded.
        isServiceBound = bindService(Intent(this, AudioCallService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    private fun isGroupCall() = groupId != "0"

    private fun api() = ApiClient.getClient().create(APIInterface::class.java)

    private fun headers(): Map<String, String?> {
        val header = AppUtils.getHeaderParams()
        // Adds the time zone id, the connectivity status and the location to the common header
        // map.
        header["TimeZone"] = TimeZone.getDefault().id
        header["DataConnection"] = "" + NetworkUtil.getConnectivityStatus(this)
        header["Location"] = AppUtils.getLatLong(this)
        return header
    }

    /**
     * voiceCallId is read at call time, so it is empty before the API assigns one. Extra pairs go
     * in after the base keys and replace any key of the same name.
     */
    private fun params(vararg extra: Pair<String, String>): MutableMap<String, String?> {
        val params: MutableMap<String, String?> = linkedMapOf("AccessToken" to AppUtils.getAccessToken(this),
            "GroupAudioCallID" to voiceCallId, "GroupID" to groupId)
        params.putAll(extra)
        return params
    }

    private fun callAPI(call: Call<ResponseBody>, onFail: (String) -> Unit = {}, onOk: (JSONObject) -> Unit = {}) =
        RetrofitHelper(applicationContext).callAPI(call, onFail, onOk)

    /**
     * A group call sends all other member ids joined by commas (for example "7,9"). A one-to-one
     * call sends the first other member's id, or "0" if the list has none. On failure the screen
     * shows the message and tears down.
     */
    private fun startGroupAudioCallAPI() {
        val others = members.filter { it.userID != myId }
        val call = if (isGroupCall()) {
            api().startAudioGroupCall(headers(), params("UserIds" to others.joinToString(",") { it.userID.toString() }))
        } else {
            api().StartAudioCall(headers(), params("ReceiverID" to (others.firstOrNull()?.userID ?: 0).toString()))
        }
        callAPI(call, { showToast(it); disconnect("startFailed") }) { data ->
            if (isDisconnected) return@callAPI
            // The reply names the id field by call kind: GroupAudioCallID for groups, VoiceCallID
            // for one-to-one.
            voiceCallId = data.optString(if (isGroupCall()) "GroupAudioCallID" else "VoiceCallID")
            callGroupID = (intent.getStringExtra("sPresenterName") ?: "VOICE") + voiceCallId
            AppUtils.setDynemicServer(data.optString("ServerIp"))
            relativeCloseCall?.visibility = View.VISIBLE
            startCall()
        }
    }

    // The callee's member list comes from the server (Data.UserList: [{UserId, UserName, ProfileImage, IsAccepted}]).
    private fun loadMembers() {
        // Only listed users are touched: member() appends the unknown ones, and existing entries
        // get new values only for keys present in the reply.
        callAPI(api().groupUserStatusList(params())) { data ->
            val list = data.optJSONArray("UserList") ?: return@callAPI
            for (i in 0 until list.length()) {
                val user = list.getJSONObject(i)
                // The local user is already members[0].
                if (user.optInt("UserId") == myId) continue
                val bean = member(user.optString("UserId"))
                bean.displayName = user.optString("UserName", bean.displayName)
                bean.userImage = user.optString("ProfileImage", bean.userImage)
                // Acceptance only turns on here; a member already marked accepted stays so even if
                // the server says otherwise.
                bean.isAccepted = bean.isAccepted || user.optBoolean("IsAccepted")
            }
            memberAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Stops the ring, swaps the buttons and reports "Accept" with a zero duration. Media starts
     * only after the API succeeds; a failure shows the message and tears down.
     */
    private fun acceptCall() {
        stopRinging()
        relativeReceiverAcceptButton.visibility = View.GONE
        relativeReceiverRejectButton?.visibility = View.GONE
        relativeCloseCall?.visibility = View.VISIBLE
        Constant.IS_VOICE_GROUP_CALLING_RUNNING = true
        callAPI(api().acceptRejectEndGroupAudioCall(headers(), params("Status" to "Accept", "CallDuration" to "00:00")),
            { showToast(it); disconnect("acceptFailed") }) { data ->
            AppUtils.setDynemicServer(data.optString("ServerIp"))
            startCall()
        }
    }

    /**
     * Returns early if the service is unbound or the call is already torn down. The room
     * connection opened here leads to onServerConnected, which creates the peer connection and
     * offer on the client built here.
     */
    private fun startCall() {
        if (audioCallService == null || isDisconnected) {
            Logger.e(TAG, "AudioCallService is not bound.")
            return
        }
        txtStatus?.setText(R.string.connectingToServer)
        val config = DefaultConfig()
        config.isVideoCallEnabled = false
        config.isAudioCallEnabled = true
        peerConnectionClient = PeerConnectionClient(applicationContext, null, config.createPeerConnectionParams(StreamMode.SENDRECV), peerConnectionEvents, true)
        peerConnectionClient!!.createPeerConnectionFactory(PeerConnectionFactory.Options())
        // Applies a mute chosen before connecting to the new audio track.
        peerConnectionClient!!.setAudioEnabled(!isMuted)
        audioCallService!!.connectToRoom()
        audioManager = RTCAudioManager.create(applicationContext)
        // Starts on the earpiece; device changes are only logged by StartCallAudioManagerEvents.
        audioManager!!.setDefaultAudioDevice(RTCAudioManager.AudioDevice.EARPIECE)
        audioManager!!.start(StartCallAudioManagerEvents)
    }

    private fun startRinging() {
        // runCatching and ?. leave player null if the ringtone cannot be created, and the
        // vibration below still runs.
        player = runCatching { MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))?.apply { isLooping = true; start() } }.getOrNull()
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        @Suppress("DEPRECATION")
        vibrator?.vibrate(longArrayOf(0, 1000, 1000), 0)
        // The screen on/off receiver is given the same vibrator and player.
        val receiver = CallBroadCastReciever(intent.getStringExtra("voiceCallType"), vibrator, player)
        broadcastReceiver = receiver
        ContextCompat.registerReceiver(this, receiver, IntentFilter(Intent.ACTION_SCREEN_OFF).apply { addAction(Intent.ACTION_SCREEN_ON) },
            ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Each field is nulled after release, so a second call does nothing; disconnect and acceptCall
     * both rely on that.
     */
    private fun stopRinging() {
        broadcastReceiver?.let { unregisterReceiver(it) }
        broadcastReceiver = null
        player?.release()
        player = null
        vibrator?.cancel()
        vibrator = null
    }

    /**
     * Finds a member by id or appends a new "other" member. A null or non-numeric id maps to 0.
     * Example: "15" with no member 15 appends a bean with userID 15 at the end of the list.
     */
    private fun member(userId: String?): GroupCallStatusBean {
        val id = userId?.toIntOrNull() ?: 0
        members.firstOrNull { it.userID == id }?.let { return it }
        val bean = GroupCallStatusBean()
        bean.userID = id
        bean.userType = GroupCallStatusBean.userTypeOther
        members.add(bean)
        return bean
    }

    // The server offers a member's audio: it is answered on a receive-only connection named after that member's session.
    private fun publisherJoined(response: ServerResponse) {
        // The message field carries the publisher's session id; without it the offer is ignored.
        val publisherId = response.message ?: return
        // A repeated offer for a session that already has a connection is dropped.
        if (subscribedClients.containsKey(publisherId)) return
        member(response.userId).isAccepted = true
        memberAdapter.notifyDataSetChanged()
        val config = DefaultConfig()
        config.isVideoCallEnabled = false
        config.isAudioCallEnabled = true
        // RECV_ONLY, and the last argument false where startCall passes true.
        val client = PeerConnectionClient(applicationContext, null, config.createPeerConnectionParams(StreamMode.RECV_ONLY), peerConnectionEvents, false)
        client.createPeerConnectionFactory(PeerConnectionFactory.Options())
        // Events from this client carry this serverSessionID, which sendAnswerSdp and
        // sendLocalCandidate pass on with the answer and candidates.
        client.setServerSessionID(publisherId)
        // For a subscription the server's offer arrives in the sdpAnswer field.
        val offer = SessionDescription(SessionDescription.Type.OFFER, response.sdpAnswer)
        // Order matters: the connection must exist before the remote offer is set, and the offer
        // must be set before createAnswer. The answer comes back through onLocalDescription as
        // ANSWER.
        client.createPeerConnection(null, ArrayList(), null, SignalingParameters(SubscriberIceServerList(), false, null, null, null, offer, null))
        client.setRemoteDescription(offer)
        client.createAnswer()
        // Stored so later ICE_CANDIDATE messages naming this session reach this client.
        subscribedClients[publisherId] = client
    }

    private fun memberConnected(userId: String?) {
        member(userId).isAccepted = true
        memberAdapter.notifyDataSetChanged()
        imgAddMember?.visibility = View.VISIBLE
        // Only the first connected member starts the one-second timer, with no initial delay;
        // later ones reuse it.
        if (callTimer == null) {
            callTimer = Timer()
            callTimer!!.scheduleAtFixedRate(StartTimerTask(this), 0, 1000)
        }
    }

    private fun memberLeft(userId: String?) {
        // A null or non-numeric id is ignored.
        val id = userId?.toIntOrNull() ?: return
        // The local user is never removed, even if the id matches.
        members.removeAll { it.userID == id && id != myId }
        memberAdapter.notifyDataSetChanged()
        // Ends the call once no other accepted member remains, and either someone had connected
        // (the timer exists) or the caller is alone. Example: caller with A and B; A rejects while
        // B rings, leaving [me, B]: no end. B rejects, leaving [me], size 1: ends.
        if (members.none { it.userID != myId && it.isAccepted } && (callTimer != null || (isSender && members.size == 1))) acceptRejectEndGroupCall("CallEnd")
    }

    private fun onCallStatus(intent: Intent) {
        if (isDisconnected) return
        val userId = intent.getStringExtra("userID")
        val status = intent.getStringExtra("Status") ?: ""
        // Mute broadcasts only update that member's callStatus ("1" muted, "0" unmuted, as
        // toggleMute sends).
        if (intent.action == "group_call_status_unmute") {
            members.firstOrNull { it.userID.toString() == userId }?.callStatus = status
            memberAdapter.notifyDataSetChanged()
            return
        }
        val callId = intent.getStringExtra("VoiceCallId")
        // A broadcast is ignored only when both ids are known and they differ.
        if (!callId.isNullOrEmpty() && voiceCallId.isNotEmpty() && callId != voiceCallId) return
        when (status) {
            "NewMemberAdded" -> {
                val bean = member(userId)
                bean.displayName = intent.getStringExtra("Name") ?: bean.displayName
                bean.userImage = intent.getStringExtra("ImageUrl") ?: bean.userImage
                memberAdapter.notifyDataSetChanged()
            }
            "Ringing" -> {
                member(userId).isRinging = true
                memberAdapter.notifyDataSetChanged()
            }
            "Accept" -> memberConnected(userId)
            "Reject", "CallEnd", "Left" -> memberLeft(userId)
            "MemberRemoveByCreator", "RemoveByCreator", "end", "FinalCallEnd", "CreatorRejected" ->
                if (status.contains("Remove") && userId != myId.toString()) memberLeft(userId)
                else {
                    intent.getStringExtra("message")?.let { if (it.isNotEmpty()) showToast(it) }
                    disconnect(status)
                }
        }
    }

    /**
     * Flips the local track and the self tile at members[0]. The room hears the change only after
     * callConnected; before that, callConnected sends it. The API is told only once a call id
     * exists.
     */
    private fun toggleMute() {
        isMuted = !isMuted
        imgMute?.isSelected = isMuted
        peerConnectionClient?.setAudioEnabled(!isMuted)
        val status = if (isMuted) "1" else "0"
        members[0].callStatus = status
        memberAdapter.notifyDataSetChanged()
        if (isAnnounced) audioCallService?.muteUnMuteStatus(this, callGroupID, status)
        if (AppUtils.isStrNotNull(voiceCallId)) callAPI(api().groupCallMute(params("Status" to status)))
    }

    /**
     * The member leaves the list only after the server confirms, through memberLeft, which may end
     * the call if that was the last accepted member. The local user cannot be removed.
     */
    override fun onRemoveUser(position: Int) {
        val bean = members.getOrNull(position) ?: return
        if (bean.userID == myId) return
        callAPI(api().removeMemberFromCall(headers(), params("UserID" to bean.userID.toString())), { showToast(it) }) {
            memberLeft(bean.userID.toString())
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        @Suppress("DEPRECATION")
        val contact = data?.getSerializableExtra("contactBean") as? ContactBean
        // Only a successful ADD_MEMBER result with a ContactBean starts the add request.
        if (requestCode != ADD_MEMBER || resultCode != RESULT_OK || contact == null) return
        callAPI(api().groupAudioCallAddUser(headers(), params("UserID" to contact.userId.toString())), { showToast(it) }) {
            val bean = member(contact.userId.toString())
            // Prefers userDisplayName and falls back to displayName when it is empty.
            bean.displayName = contact.userDisplayName.ifEmpty { contact.displayName }
            bean.userImage = contact.userImage
            memberAdapter.notifyDataSetChanged()
        }
    }

    fun joinRoomPresenter(sdp: SessionDescription) {
        // The room name is passed as both room and presenter name, with the caller details from
        // getJsonForCall.
        audioCallService?.joinRoomPresenter(sdp, callGroupID, callGroupID, getJsonForCall())
    }

    fun sendAnswerSdp(sdp: SessionDescription, serverSessionID: String) {
        audioCallService?.sendAnswerSdpViewer(sdp, callGroupID, serverSessionID, getJsonForCall())
    }

    fun sendLocalCandidate(candidate: IceCandidate, serverSessionID: String) {
        // The session id tells the server which connection the candidate belongs to.
        audioCallService?.sendLocalIceCandidatePresenter(this, candidate, serverSessionID)
    }

    fun localCandidateRemoval(candidates: Array<IceCandidate>) {
        // Copies the candidates into an array with nullable elements for the service call.
        audioCallService?.sendLocalIceCandidateRemovals(arrayOf<IceCandidate?>(*candidates))
    }

    fun logAndToast(msg: String) {
        Logger.d(TAG, msg)
    }

    fun addLogs(msg: String) {
        Logger.d(TAG, msg)
    }

    // This side's media is up: tell the room this member is on the call and keep the socket alive.
    fun callConnected() {
        if (isAnnounced || isDisconnected) return
        isAnnounced = true
        // Shows "connected" only if another member has already accepted; otherwise the status
        // stays on ringing.
        txtStatus?.setText(if (members.any { it.userID != myId && it.isAccepted }) R.string.callConnected else R.string.ringing)
        audioCallService?.voiceCallConnect(this, callGroupID)
        // Sends a mute chosen before the announcement, which toggleMute held back.
        if (isMuted) audioCallService?.muteUnMuteStatus(this, callGroupID, "1")
        // The first keep-alive goes out after 30 s, then one every 30 s until disconnect cancels
        // the timer.
        timerKeepAlive = Timer()
        timerKeepAlive!!.schedule(object : TimerTask() {
            override fun run() {
                audioCallService?.keepAliveServer()
            }
        }, 30000, 30000)
    }

    /** Tells the API the call was accepted, rejected or ended ("Accept", "Reject", "CallEnd"); anything but an accept ends it here. */
    fun acceptRejectEndGroupCall(status: String) {
        // Once torn down, an accept, reject or end does nothing.
        if (isDisconnected) return
        if (status == "Accept") {
            acceptCall()
            return
        }
        // With no call id yet, no API call is made, but the local teardown still runs.
        if (AppUtils.isStrNotNull(voiceCallId)) {
            // Group calls and callees use the group endpoint; only the caller of a one-to-one call
            // uses EndAudioCallAPI, keyed by VoiceCallID.
            if (isGroupCall() || !isSender) {
                callAPI(api().acceptRejectEndGroupAudioCall(headers(), params("Status" to status, "CallDuration" to callDuration)))
            } else {
                val map = HashMap<String, String>()
                map["VoiceCallID"] = voiceCallId
                map["CallDuration"] = callDuration
                EndAudioCallAPI.endAudioCallRequestAPI(applicationContext, map, EndCallApiHandler())
            }
        }
        disconnect(status)
    }

    /**
     * The one teardown path, reached from ending, rejecting, failures, socket close and onDestroy.
     * The flag is set first, so the first call does the teardown and any later call returns at
     * once. Room callbacks are cleared before the RTC connection is closed, so later socket events
     * no longer reach this screen.
     */
    private fun disconnect(tag: String) {
        if (isDisconnected) return
        isDisconnected = true
        Logger.d(TAG, "disconnect :: $tag")
        stopRinging()
        callTimer?.cancel()
        timerKeepAlive?.cancel()
        // The room hears of the disconnect only if callConnected had announced this member.
        if (isAnnounced) audioCallService?.voiceCallDisconnect(this, callGroupID)
        audioCallService?.setCallbacks(null)
        audioCallService?.closeRTCConnection()
        for (client in subscribedClients.values) client.close()
        subscribedClients.clear()
        peerConnectionClient?.close()
        peerConnectionClient = null
        audioManager?.stop()
        audioManager = null
        // Wrapped so that an unregister failure does not stop the rest of the teardown.
        runCatching { unregisterReceiver(callStatusReceiver) }
        if (isServiceBound) {
            unbindService(connection)
            isServiceBound = false
        }
        Constant.IS_VOICE_GROUP_CALLING_RUNNING = false
        if (instance == this) instance = null
        // Skipped when already finishing, as on the onDestroy path.
        if (!isFinishing) finish()
    }

    override fun onDestroy() {
        // Covers a screen destroyed without the end button; does nothing if the call is already
        // torn down.
        disconnect("onDestroy")
        super.onDestroy()
    }

    /**
     * Describes this member to the signalling server: audio-only flags, the access token and
     * identity, the room as fileName and the call id as portalId.
     */
    private fun getJsonForCall(): JSONObject {
        val json = JSONObject()
        json.put("isFrontCamera", false)
        json.put("isMicroPhone", true)
        json.put("isPhoneAudio", false)
        json.put("isChat", false)
        json.put("accessToken", AppUtils.getAccessToken(this))
        json.put("userId", myId)
        json.put("fileName", callGroupID)
        json.put("portalId", voiceCallId)
        json.put("personName", PreferenceManager.getStringPreference(this, "displayName"))
        json.put("photoURL", PreferenceManager.getStringPreference(this, "userProfileImage"))
        return json
    }

    /**
     * Service callbacks that touch views or call state post to the UI thread with
     * RxScheduler.runOnUi and check isDisconnected there.
     */
    private val serviceCallbacks: ServiceCallbacks = object : ServiceCallbacks {
        override fun onServerConnected() {
            RxScheduler.runOnUi {
                if (peerConnectionClient == null || isDisconnected) return@runOnUi
                // The sending connection uses IceServerList, and createOffer leads to
                // onLocalDescription (OFFER), then joinRoomPresenter.
                peerConnectionClient!!.createPeerConnection(null, ArrayList(), null,
                    SignalingParameters(IceServerList(), true, null, null, null, null, null))
                peerConnectionClient!!.createOffer()
            }
        }

        override fun onPresenterServerMessage(serverResponse: String) {
            // A message Gson cannot parse is dropped.
            val response = runCatching { gson.fromJson(serverResponse, ServerResponse::class.java) }.getOrNull() ?: return
            when (response.idRes) {
                // A rejected join ends the call through the API; otherwise the server's answer
                // completes the sending connection.
                IdResponse.JOINROOM_PRESENTER_RESPONSE -> if (response.typeRes == TypeResponse.REJECTED) {
                    RxScheduler.runOnUi {
                        showToast(response.message ?: "")
                        acceptRejectEndGroupCall("CallEnd")
                    }
                } else {
                    peerConnectionClient?.setRemoteDescription(SessionDescription(SessionDescription.Type.ANSWER, response.sdpAnswer))
                }
                IdResponse.PUBLISHER_JOINED -> RxScheduler.runOnUi { if (!isDisconnected) publisherJoined(response) }
                IdResponse.ICE_CANDIDATE -> {
                    // The server names the session a candidate is for: a member's receive-only connection, else this side's own.
                    val c = response.candidate
                    (subscribedClients[response.message] ?: peerConnectionClient)?.addRemoteIceCandidate(IceCandidate(c.sdpMid, c.sdpMLineIndex, c.sdp))
                }
                // VOICE_CALL_CONNECTED and VOICE_CALL_DISCONNECTED reuse the same paths as the
                // Accept and Left broadcasts.
                IdResponse.VOICE_CALL_CONNECTED -> RxScheduler.runOnUi { if (!isDisconnected) memberConnected(response.userId) }
                IdResponse.VOICE_CALL_DISCONNECTED -> RxScheduler.runOnUi { if (!isDisconnected) memberLeft(response.userId) }
                else -> {
                }
            }
        }

        override fun onPresenterClose(code: Int, reason: String, remote: Boolean) {
            // A closed socket tears down without notifying the API, unlike onPresenterError below.
            RxScheduler.runOnUi { disconnect("socketClosed") }
        }

        override fun onPresenterError(exception: Exception) {
            RxScheduler.runOnUi {
                showToast(exception.message ?: "")
                acceptRejectEndGroupCall("CallEnd")
            }
        }

        override fun onPresenterOrientationChanged(deviceOrientation: String) {}

        override fun onViewerServerMessage(serverResponse: String) {}

        override fun onViewerError(exception: Exception) {}

        override fun onViewerClose(code: Int, reason: String, remote: Boolean) {}
    }

    /**
     * Binds the broadcastReceiver property of the given activity as a property reference; get
     * reads the field and set writes it. set needs a non-null CallBroadCastReciever, or the cast
     * fails.
     */
    class CallReceiverProperty(activity: GroupAudioCallActivity) :
        MutablePropertyReference0Impl(
            activity,
            GroupAudioCallActivity::class.java,
            "broadcastReceiver",
            "getBroadcastReceiver()Lcom/obvaza/android/app/events/CallBroadCastReciever;",
            0
        ) {
        override fun get(): Any? = (receiver as GroupAudioCallActivity).broadcastReceiver

        override fun set(value: Any?) {
            (receiver as GroupAudioCallActivity).broadcastReceiver = value as CallBroadCastReciever
        }
    }

    /**
     * Property reference to peerConnectionClient of the bound activity; set needs a non-null
     * PeerConnectionClient, or the cast fails.
     */
    class PeerConnectionClientProperty(activity: GroupAudioCallActivity) :
        MutablePropertyReference0Impl(
            activity,
            GroupAudioCallActivity::class.java,
            "peerConnectionClient",
            "getPeerConnectionClient()Lcom/obvaza/android/app/voice_call/webrtc/PeerConnectionClient;",
            0
        ) {
        override fun get(): Any? =
            (receiver as GroupAudioCallActivity).peerConnectionClient

        override fun set(value: Any?) {
            (receiver as GroupAudioCallActivity).peerConnectionClient =
                value as PeerConnectionClient
        }
    }

    /**
     * Property reference to audioManager of the bound activity; set needs a non-null
     * RTCAudioManager.
     */
    class AudioManagerProperty(activity: GroupAudioCallActivity) :
        MutablePropertyReference0Impl(
            activity,
            GroupAudioCallActivity::class.java,
            "audioManager",
            "getAudioManager()Lcom/obvaza/android/app/voice_call/webrtc/RTCAudioManager;",
            0
        ) {
        override fun get(): Any? = (receiver as GroupAudioCallActivity).audioManager

        override fun set(value: Any?) {
            (receiver as GroupAudioCallActivity).audioManager = value as RTCAudioManager
        }
    }

    /**
     * Property reference to accelerometer of the bound activity; set needs a non-null Sensor.
     */
    class AccelerometerProperty(activity: GroupAudioCallActivity) :
        MutablePropertyReference0Impl(
            activity,
            GroupAudioCallActivity::class.java,
            "accelerometer",
            "getAccelerometer()Landroid/hardware/Sensor;",
            0
        ) {
        override fun get(): Any? = (receiver as GroupAudioCallActivity).accelerometer

        override fun set(value: Any?) {
            (receiver as GroupAudioCallActivity).accelerometer = value as Sensor
        }
    }

    /**
     * Property reference to broadcastReceiver, built the same way as CallReceiverProperty.
     */
    class BroadcastReceiverProperty(activity: GroupAudioCallActivity) :
        MutablePropertyReference0Impl(
            activity,
            GroupAudioCallActivity::class.java,
            "broadcastReceiver",
            "getBroadcastReceiver()Lcom/obvaza/android/app/events/CallBroadCastReciever;",
            0
        ) {
        override fun get(): Any? = (receiver as GroupAudioCallActivity).broadcastReceiver

        override fun set(value: Any?) {
            (receiver as GroupAudioCallActivity).broadcastReceiver = value as CallBroadCastReciever
        }
    }

    // ICE servers for the presenter connection: a single public STUN server
    class IceServerList : LinkedList <PeerConnection.IceServer>(){
        init {
            this.add(PeerConnection.IceServer("stun:stun.l.google.com:19302"))
        }
    }

    // ICE servers for subscriber connections: a single public STUN server
    class SubscriberIceServerList : LinkedList <PeerConnection.IceServer>(){
        init {
            this.add(PeerConnection.IceServer("stun:stun.l.google.com:19302"))
        }
    }

    /**
     * One instance serves the sending connection and every subscriber connection, so
     * serverSessionID is what tells them apart.
     */
    inner class PeerConnectionEventsReceiver : PeerConnectionClient.PeerConnectionEvents {

        override fun onLocalDescription(sdp: SessionDescription, serverSessionID: String) {
            Logger.d(
                TAG,
                "recevier onPresenterServerMessage :: onLocalDescription" + serverSessionID + " type " + sdp.type
            )
            addLogs("peerConnectionEventsReceiver() :: sdpType :: " + sdp.type)
            // Only the sending connection creates an offer, which joins the room; subscriber
            // connections produce answers, which are sent with their session id.
            if (sdp.type === SessionDescription.Type.OFFER) {
                RxScheduler.runOnUi(Action1<Any> {
                    joinRoomPresenter(sdp)
                })
            } else if (sdp.type === SessionDescription.Type.ANSWER) {
                sendAnswerSdp(sdp, serverSessionID)
            }
        }

        override fun onIceCandidate(candidate: IceCandidate, serverSessionID: String) {
            RxScheduler.runOnUi(Action1<Any> {
                logAndToast("receiver OnIceCandidate" + serverSessionID)
                addLogs("OnIceCandidate() receiver serverSessionID :: " + serverSessionID + " ")
                Logger.d(TAG, "onPresenterServerMessage :: Server_session" + serverSessionID)
                sendLocalCandidate(candidate, serverSessionID)
            })
        }

        override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>) {

            RxScheduler.runOnUi(Action1<Any> {
                logAndToast("OnIceCandidate remove true")
                addLogs("onIceCandidatesRemoved() :: ")
                localCandidateRemoval(candidates)
            })

        }

        /**
         * The flag is only kept here; call state moves on DTLS connection (onConnected).
         */
        override fun onIceConnected() {
            addLogs("onIceConnected() :: ")
            RxScheduler.runOnUi(Action1<Any> {
                iceConnected = true
            })
        }

        override fun onIceDisconnected() {
            addLogs("onIceDisconnected() :: ")
            RxScheduler.runOnUi(Action1<Any> {
                logAndToast("receiver ICE disconnected")
                iceConnected = false
            })
        }

        /**
         * Fires for the sending connection and for each subscriber, but callConnected acts only
         * the first time because of isAnnounced.
         */
        override fun onConnected() {

            addLogs("onConnected() :: ")
            RxScheduler.runOnUi(Action1<Any> {
                logAndToast("RECEiver DTLS connected")
                addLogs("RECEIVER DTLS connected")


                // A slow network only gets a warning; the call goes on.
                if(!NetworkUtil.isInternetFast(this@GroupAudioCallActivity)){
                    addLogs("Internet connection is slow")
                    showToast(getString(R.string.internetIsSlow))
                }
                callConnected()
            })

        }

        /**
         * DTLS loss is only logged; teardown comes from the socket callbacks or the status
         * broadcasts.
         */
        override fun onDisconnected() {
            addLogs("onDisconnected() :: DTLS Disconnected")
            RxScheduler.runOnUi(Action1<Any> { o ->
                logAndToast("Recevier DTLS disconnected" + o)
            })


        }

        override fun onPeerConnectionClosed() {
            addLogs("onPeerConnectionClosed() :: ")
        }

        override fun onPeerConnectionStatsReady(reports: Array<StatsReport>) {

        }

        override fun onPeerConnectionError(description: String) {
            addLogs("onPeerConnectionError() ::  :: ")
        }
    }

    /**
     * Holds no state and only logs the selected and available audio devices.
     */
    private object StartCallAudioManagerEvents : RTCAudioManager.AudioManagerEvents {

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
    }

    /**
     * Clicks the accept button so a notification accept takes the same path as a manual one. The
     * lateinit button is set in onCreate before bindService, so it exists when onServiceConnected
     * posts this.
     */
    inner class AcceptCallFromNotificationRunnable : Runnable {
        override fun run() {
            runOnUiThread {
                Constant.IS_VOICE_GROUP_CALLING_RUNNING = true
                relativeReceiverAcceptButton.performClick()
            }
        }
    }
}
