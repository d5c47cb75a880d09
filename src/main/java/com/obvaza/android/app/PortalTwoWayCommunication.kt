/*
 * Runs an audio-only WebRTC call through a bound AudioCallService. Creating the object binds the
 * service. Its connection callback builds the main PeerConnectionClient and asks the service to
 * connect to the room. When the service reports the server connected, onSignalConnected creates
 * the peer connection as initiator and makes an offer. onLocalDescription sends that offer with
 * joinRoomPresenter, and the server's answer comes back through onPresenterServerMessage. Each
 * accepted PUBLISHER_JOINED message adds a receive-only client to subscribedClients, which answers
 * that publisher's offer. Every client shares peerConnectionEventsReceiver, and disconnect closes
 * the service, the audio manager and all clients.
 */
package com.obvaza.android.app

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.DisplayMetrics
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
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
import java.util.LinkedList
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SessionDescription
import org.webrtc.StatsReport
import org.webrtc.VideoSink
import rx.functions.Action1

/**
 * presenterName becomes callGroupID, which is used for both room arguments of joinRoomPresenter
 * and for voiceCallConnect. When isPresenter is false, local audio on the main client is switched
 * off in startCall, in callConnected and on VOICE_CALL_CONNECTED.
 */
class PortalTwoWayCommunication(private val activity: Activity, presenterName: String, isPresenter: Boolean) {

    private val TAG = "PortalTwoWayC"
    private var portalService: AudioCallService? = null
    private var signalingParameters: SignalingParameters? = null
    private var defaultConfig: DefaultConfig? = null
    private var peerConnectionClient: PeerConnectionClient? = null
    private var peerConnectionParameters: PeerConnectionParameters? = null
    private val remoteProxyRenderer = ProxyVideoSink()
    private val localProxyVideoSink = ProxyVideoSink()
    /**
     * Holds only remoteProxyRenderer, added by initPeerConfig. The same list is passed to the main
     * client and to every subscribed client.
     */
    private val remoteSinks = mutableListOf<VideoSink>()
    /**
     * Receive-only clients made by publisherJoined, one per accepted PUBLISHER_JOINED message.
     * They are searched by server session ID when routing incoming ICE candidates.
     */
    private val subscribedClients = mutableListOf<PeerConnectionClient>()
    /**
     * Becomes true only when bindService in doBindService returns true.
     */
    private var mShouldUnbindService: Boolean = false
    var callGroupID = ""
    /**
     * This default is overwritten in init with the constructor argument.
     */
    private var isPresenter = true
    var isVideoMuteStatus = false

    /**
     * The order in onServiceConnected matters. Callbacks are set first so server events reach
     * serviceCallbacks. initPeerConfig must run before startCall, because startCall and the later
     * onSignalConnected use peerConnectionClient through !!. The cast assumes the binder is the
     * service's LocalBinder.
     */
    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            portalService = (service as AudioCallService.LocalBinder).service
            portalService!!.setCallbacks(serviceCallbacks)
            initPeerConfig()
            startCall()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            // After this, the service calls in peerConnectionEventsReceiver are skipped through
            // their null checks.
            portalService = null
        }
    }

    /**
     * Assigned in init before doBindService, so it is set before any server message can be parsed.
     */
    private lateinit var gson: Gson
    var serviceCallbacks: ServiceCallbacks = object : ServiceCallbacks {
        override fun onServerConnected() {
            RxScheduler.runOnUi(Action1<Any> {
            })
            Log.e("SERVICELOG", "Server Connected")
            // Uses one STUN server and initiator true, with every other field null. With these
            // values, onSignalConnected takes the createOffer branch.
            val signalingParameters = SignalingParameters(object : LinkedList<PeerConnection.IceServer>() {
                init {
                    add(PeerConnection.IceServer("stun:stun.l.google.com:19302"))
                }
            }, true, null, null, null, null, null)
            onSignalConnected(signalingParameters)
        }

        // Not part of ServiceCallbacks; onPresenterServerMessage calls it directly. It applies the
        // remote SDP on the UI thread. It creates an answer only when the current
        // signalingParameters are not the initiator.
        fun onRemoteDescription(sdp: SessionDescription) {
            RxScheduler.runOnUi(Action1<Any> {
                if (peerConnectionClient == null) {
                    Log.e(TAG, "Received remote SDP for non-initilized peer connection.")
                    return@Action1
                }
                Logger.d(TAG, activity.resources.getString(R.string.onPresenterServerMessage) + "remoteSdp" + signalingParameters!!.initiator)
                peerConnectionClient!!.setRemoteDescription(sdp)
                // Example: the parameters built in onServerConnected have initiator true. So the
                // ANSWER from JOINROOM_PRESENTER_RESPONSE is only set as the remote description,
                // and no answer is created.
                if (!signalingParameters!!.initiator) {
                    peerConnectionClient!!.createAnswer()
                }
            })

        }

        // A candidate goes to the subscribed client made in publisherJoined whose session the
        // server names, any other to the main peerConnectionClient.
        fun onRemoteIceCandidate(candidate: IceCandidate, serverSessionID: String?) {
            RxScheduler.runOnUi(Action1<Any> {
                if (peerConnectionClient == null) {
                    Log.e(TAG, "Received ICE candidate for a non-initialized peer connection.")
                    return@Action1
                }
                Logger.d(TAG, activity.resources.getString(R.string.onPresenterServerMessage) + "remoteCandidate")
                (subscribedClients.firstOrNull { it.serverSessionID == serverSessionID } ?: peerConnectionClient!!).addRemoteIceCandidate(candidate)
            })

        }

        // Parsing and dispatch run on the caller's thread; only the UI work is posted. Only
        // JsonSyntaxException is caught, and it is just logged.
        override fun onPresenterServerMessage(responseServerData: String) {
            try {
                val response = gson.fromJson(responseServerData, ServerResponse::class.java)
                Logger.d(TAG, activity.resources.getString(R.string.onPresenterServerMessage) + response.idRes)
                Logger.d(" NEW_SOCKET_USER_ID", response.idRes.toString() + " USER_ID " + response.userId)

                // There is no else branch, so any idRes not listed here is ignored.
                when (response.idRes) {
                    IdResponse.JOINROOM_PRESENTER_RESPONSE -> {
                        if (response.typeRes === TypeResponse.REJECTED) {
                            RxScheduler.runOnUi(Action1<Any> {
                            })
                        } else {
                            // For this response, the sdpAnswer field carries the server's answer
                            // to the offer sent by joinRoomPresenter.
                            val sdp = SessionDescription(SessionDescription.Type.ANSWER, response.sdpAnswer)
                            onRemoteDescription(sdp)
                        }
                    }
                    IdResponse.PUBLISHER_JOINED -> {
                        if (response.typeRes === TypeResponse.REJECTED) {
                            RxScheduler.runOnUi(Action1<Any> {
                            })
                        } else {
                            Log.d(TAG, "New Presenter Joined ROOM with ID - " + response.message)
                            // Here the same sdpAnswer field carries the new publisher's offer. The
                            // message field carries the publisher ID, which publisherJoined uses
                            // as the new client's server session ID.
                            val offerSDP = SessionDescription(SessionDescription.Type.OFFER, response.sdpAnswer)
                            publisherJoined(response.message, offerSDP)
                        }
                    }
                    IdResponse.ICE_CANDIDATE -> {
                        val candidateModel = response.candidate
                        // response.message is passed as the session ID. It picks the subscribed
                        // client the candidate belongs to, or falls back to the main client.
                        onRemoteIceCandidate(IceCandidate(
                                candidateModel.sdpMid,
                                candidateModel.sdpMLineIndex,
                                candidateModel.sdp), response.message)
                    }
                    IdResponse.VOICE_CALL_CONNECTED -> RxScheduler.runOnUi(Action1<Any> {
                        // Mutes only the main client. Subscribed clients are receive-only.
                        if (!isPresenter)
                            peerConnectionClient!!.setAudioEnabled(false)
                    })
                    IdResponse.VOICE_CALL_DISCONNECTED -> RxScheduler.runOnUi(Action1<Any> {

                    })
                }
            } catch (e: JsonSyntaxException) {
                Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
            }

        }

        override fun onPresenterOrientationChanged(deviceOrientation: String) {
            Logger.e("VIEWER ACTIVITY","Presenter Orientation"+deviceOrientation)
        }

        override fun onViewerServerMessage(serverResponse: String) {

        }

        override fun onViewerClose(i: Int, s: String, b: Boolean) {

        }

        override fun onViewerError(e: Exception) {

        }

        override fun onPresenterClose(i: Int, s: String, b: Boolean) {
            RxScheduler.runOnUi(Action1<Any> {

            })
        }

        override fun onPresenterError(e: Exception) {
            RxScheduler.runOnUi(Action1<Any> {
                if (e.message.equals("unknown scheme: null", ignoreCase = true)) {
                }
            })
        }
    }

    /**
     * One receiver is passed to the main client and to every subscribed client. The
     * serverSessionID argument is what tells their SDP and candidates apart when they are sent on.
     */
    var peerConnectionEventsReceiver: PeerConnectionClient.PeerConnectionEvents = object : PeerConnectionClient.PeerConnectionEvents {
        // Offers are sent as a room join, with callGroupID in both name arguments. Answers go out
        // on the viewer path under "audioCall" with the sending client's session ID. For
        // subscribed clients, that ID is the publisher ID set in publisherJoined. Both kinds of
        // SDP carry the JSON from getJsonForPortalSharing.
        override fun onLocalDescription(sdp: SessionDescription, serverSessionID: String) {
            Logger.d(TAG, activity.resources.getString(R.string.onPresenterServerMessage) + "onLocalDescription" + serverSessionID + " type " + sdp.type)
            if (sdp.type === SessionDescription.Type.OFFER) {
                RxScheduler.runOnUi(Action1<Any> {
                    portalService?.joinRoomPresenter(sdp, callGroupID, callGroupID, getJsonForPortalSharing())
                })
            } else if (sdp.type === SessionDescription.Type.ANSWER) {
                if (portalService != null)
                    portalService?.sendAnswerSdpViewer(sdp, "audioCall", serverSessionID, getJsonForPortalSharing())
            }
        }

        // The session ID goes to the server with each candidate, so each one is tied to the
        // connection that produced it.
        override fun onIceCandidate(candidate: IceCandidate, serverSessionID: String) {
            RxScheduler.runOnUi(Action1<Any> {
                Logger.d(TAG, "onPresenterServerMessage :: Server_session" + serverSessionID)
                if (portalService != null)
                    portalService!!.sendLocalIceCandidatePresenter(activity, candidate, serverSessionID)
            })
        }

        override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>) {
            RxScheduler.runOnUi(Action1<Any> {
                if (portalService != null)
                    // The cast only widens the element type to nullable to match the service call;
                    // the same array is passed.
                    portalService!!.sendLocalIceCandidateRemovals(candidates as Array<IceCandidate?>)
            })
        }

        override fun onIceConnected() {
            RxScheduler.runOnUi(Action1<Any> {

            })
        }

        override fun onConnected() {
            RxScheduler.runOnUi(Action1<Any> {
                // Runs on the UI thread; callConnected uses portalService through !!.
                callConnected()
            })
        }


        override fun onDisconnected() {
            RxScheduler.runOnUi(Action1<Any> {
            })
        }

        override fun onPeerConnectionStatsReady(reports: Array<StatsReport>) {

        }

        override fun onPeerConnectionError(description: String) {

        }

        override fun onIceDisconnected() {
            RxScheduler.runOnUi(Action1<Any> {

            })
        }

        override fun onPeerConnectionClosed() {

        }
    }

    /**
     * One EGL context is shared by the main client and every subscribed client. initPeerConfig
     * replaces the one created in init before any client exists.
     */
    private var rootEglBase: EglBase? = null
    private var audioManager: RTCAudioManager? = null

    /**
     * The audio manager defaults to speakerphone. gson is created before binding, so it is ready
     * once the service starts delivering messages.
     */
    init {
        this.isPresenter = isPresenter
        callGroupID = presenterName
        rootEglBase = EglBase.create()
        audioManager = RTCAudioManager.create(activity.applicationContext)
        audioManager!!.setDefaultAudioDevice(RTCAudioManager.AudioDevice.SPEAKER_PHONE)
        gson = Gson()
        doBindService()
    }

    fun doBindService() {
        // BIND_AUTO_CREATE starts the service if needed. onServiceConnected arrives later through
        // mConnection, not during this call.
        val bindSuccessful = activity.bindService(Intent(activity, AudioCallService::class.java), mConnection, Context.BIND_AUTO_CREATE)
        if (bindSuccessful) {
            mShouldUnbindService = true
        } else {
            Log.e("BROADCASTERACTIVITY", "Error: The requested service doesn't " + "exist, or this client isn't allowed access to it.")
        }
    }

    /**
     * Builds only the factory and the SENDRECV audio settings, with video turned off. The peer
     * connection itself is created later, in onSignalConnected. Each call appends
     * remoteProxyRenderer to remoteSinks again.
     */
    fun initPeerConfig() {
        val displayMetrics = DisplayMetrics()
        val windowManager = activity.windowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        rootEglBase = EglBase.create()
        defaultConfig = DefaultConfig()
        defaultConfig!!.isVideoCallEnabled = false
        defaultConfig!!.isAudioCallEnabled = true
        defaultConfig!!.isEnableRtcEventLog = true
        defaultConfig!!.isHwCodec = true
        remoteSinks.add(remoteProxyRenderer)
        peerConnectionParameters = defaultConfig!!.createPeerConnectionParams(StreamMode.SENDRECV)
        peerConnectionClient = PeerConnectionClient(activity, rootEglBase, peerConnectionParameters, peerConnectionEventsReceiver, false)
        val options = PeerConnectionFactory.Options()
        peerConnectionClient!!.createPeerConnectionFactory(options)
    }

    /**
     * Steps run in this order: close the service connection, stop audio, detach the video sinks,
     * close the subscribed clients, then close the main client and clear its EGL state. Each step
     * that holds a nullable reference sets it to null afterward.
     */
    fun disconnect() {
        if (portalService != null) {
            portalService!!.closeRTCConnection()
            portalService = null
        }
        if (audioManager != null) {
            audioManager!!.stop()
            audioManager = null
        }
        remoteProxyRenderer.setTarget(null)
        localProxyVideoSink.setTarget(null)
        for (client in subscribedClients) {
            if (client != null)
                client.close()
        }
        if (peerConnectionClient != null) {
            peerConnectionClient!!.close()
            peerConnectionClient!!.clearEglBase()
            peerConnectionClient = null
        }
    }

    /**
     * Stores the parameters that onRemoteDescription later reads for its initiator check. The peer
     * connection is created on the UI thread. An initiator sends an offer. Otherwise it answers
     * any offer in params and adds any candidates from the room.
     */
    fun onSignalConnected(params: SignalingParameters) {

        // Create peer connection.
        RxScheduler.runOnUi(Action1<Any> {
            this.signalingParameters = params
            peerConnectionClient!!.createPeerConnection(localProxyVideoSink, remoteSinks, null, this.signalingParameters)
            if (this.signalingParameters!!.initiator) {
                peerConnectionClient!!.createOffer()
            } else {
                if (params.offerSdp != null) {
                    peerConnectionClient!!.setRemoteDescription(params.offerSdp)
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

    /**
     * Starts stats reporting at the Constant.WEB_RTC_STATS_TIME interval. It then tells the
     * service the call is connected for callGroupID and mutes the main client if this side is not
     * the presenter.
     */
    internal fun callConnected() {
        peerConnectionClient!!.enableStatsEvents(true, Constant.WEB_RTC_STATS_TIME)

        portalService!!.voiceCallConnect(activity, callGroupID)
        if (!isPresenter)
            peerConnectionClient!!.setAudioEnabled(false)
    }

    /**
     * Sent with every offer and answer. Only accessToken and userId vary; the rest are fixed
     * literals. portalName is put twice with the same value, so the second put leaves it
     * unchanged. A JSONException is logged, and whatever was put before it is still returned.
     */
    internal fun getJsonForPortalSharing(): JSONObject {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("portalName", "testcall")
            jsonObject.put("isFrontCamera", false)
            jsonObject.put("isMicroPhone", false)
            jsonObject.put("isPhoneAudio", false)
            jsonObject.put("isChat", false)
            jsonObject.put("accessToken", AppUtils.getAccessToken(activity))
            jsonObject.put("userId", PreferenceManager.getIntPreference(activity, "userID"))
            jsonObject.put("fileName", "testcall")
            jsonObject.put("portalName", "testcall")
            jsonObject.put("portalId", "111")
            jsonObject.put("personName", "user")
            jsonObject.put("photoURL", "test")
        } catch (e: JSONException) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
        }

        return jsonObject
    }

    /**
     * Without the service it logs and returns, and nothing else starts. Otherwise it asks the
     * service to connect to the room. The peer connection is built only when onServerConnected
     * later arrives. The audio manager only logs device changes.
     */
    fun startCall() {
        if (portalService == null) {
            Log.e(TAG, "portalService client is not allocated.")
            return
        }
        portalService!!.connectToRoom()
        Log.d(TAG, "Starting the audio manager...")
        audioManager!!.start(object : RTCAudioManager.AudioManagerEvents {
            override fun onAudioDeviceChanged(audioDevice: RTCAudioManager.AudioDevice, availableAudioDevices: Set<RTCAudioManager.AudioDevice>) {
                Log.d(TAG, "onAudioManagerDevicesChanged: $availableAudioDevices, selected: $audioDevice")
            }
        })

        if (!isPresenter)
            peerConnectionClient!!.setAudioEnabled(false)
    }

    ///// Start Publisher functions
    //// 1. Create new peer connection factory  for receiving only
    //// 2. Create new signaling parameters for this peer connection
    fun publisherJoined(publisherID: String?, sdp: SessionDescription?) {
        Log.d(TAG, "Creating new peer connection to subscribe remote feeds")
        // A fresh RECV_ONLY, audio-only configuration is used. The class fields defaultConfig and
        // peerConnectionParameters are shadowed and stay untouched.
        val defaultConfig = DefaultConfig()
        defaultConfig.isUseScreencapture = false
        defaultConfig.isAudioCallEnabled = true
        defaultConfig.isVideoCallEnabled = false
        val peerConnectionParameters = defaultConfig.createPeerConnectionParams(StreamMode.RECV_ONLY)
        var peerConnectionClientNew: PeerConnectionClient? = PeerConnectionClient(activity, rootEglBase, peerConnectionParameters, peerConnectionEventsReceiver, false)
        val options = PeerConnectionFactory.Options()
        peerConnectionClientNew!!.createPeerConnectionFactory(options)
        // The publisher ID becomes this client's session ID. Its answer and candidates are then
        // sent under that ID, and onRemoteIceCandidate can match incoming candidates to it.
        peerConnectionClientNew.setServerSessionID(publisherID)
        // Initiator is false, and the publisher's offer is supplied. When offerSdp carries that
        // offer, the answer path below runs. No ICE candidates are passed here.
        var signalingParametersNew = SignalingParameters(object : LinkedList<PeerConnection.IceServer>() {
            init {
                add(PeerConnection.IceServer("stun:stun.l.google.com:19302"))
            }
        }, false, null, null, null, sdp, null)
        peerConnectionClientNew.createPeerConnection(localProxyVideoSink, remoteSinks, null, signalingParametersNew)
        if (signalingParametersNew.offerSdp != null) {
            Logger.d(TAG, activity.resources.getString(R.string.onPresenterServerMessage) + "offersdp" + signalingParametersNew.offerSdp)
            peerConnectionClientNew.setRemoteDescription(sdp)
            RxScheduler.runOnUi(Action1<Any> {
            })
            // The remote offer is set before the answer is created, as WebRTC requires. The answer
            // comes back through onLocalDescription as ANSWER.
            peerConnectionClientNew.createAnswer()
        }
        if (signalingParametersNew.iceCandidates != null) {
            Logger.d(TAG, activity.resources.getString(R.string.onPresenterServerMessage) + "iceCandidates" + signalingParametersNew.iceCandidates)
            // Add remote ICE candidates from room.
            for (iceCandidate in signalingParametersNew.iceCandidates) {
                peerConnectionClientNew.addRemoteIceCandidate(iceCandidate)
            }
        }
        // Until this add, candidates sent for this publisher ID fall back to the main client in
        // onRemoteIceCandidate.
        subscribedClients.add(peerConnectionClientNew)
    }

    /**
     * Affects only the main client; subscribed clients are left as they are.
     */
    fun setAudioEnable(isAudioEnable: Boolean) {
        peerConnectionClient!!.setAudioEnabled(isAudioEnable)
    }
}
