/*
 * Runs a send-only WebRTC audio session that publishes this device's microphone to a portal server
 * through MicroPhonePortalService. The expected order is: initPeerConfig builds the peer
 * connection client and factory, startCall asks the service to connect and starts audio routing,
 * and onServerConnected creates the peer connection and an offer. The offer reaches the server
 * through events.onLocalDescription, and onPresenterServerMessage feeds the server's answer and
 * ICE candidates back in. disconnect tears everything down. Peer connection work and most event
 * handling are posted to the UI thread through RxScheduler.runOnUi, so these fields are mostly
 * read and written there.
 */
package com.obvaza.android.app.voice_call

import android.app.Activity
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.PortalConfigBean
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.voice_call.krnt.CandidateModel
import com.obvaza.android.app.voice_call.krnt.IdResponse
import com.obvaza.android.app.voice_call.krnt.ServerResponse
import com.obvaza.android.app.voice_call.krnt.TypeResponse
import com.obvaza.android.app.voice_call.service.MicroPhonePortalService
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.voice_call.webrtc.DefaultConfig
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionParameters
import com.obvaza.android.app.voice_call.webrtc.ProxyVideoSink
import com.obvaza.android.app.voice_call.webrtc.RTCAudioManager
import com.obvaza.android.app.voice_call.webrtc.SignalingParameters
import com.obvaza.android.app.voice_call.webrtc.StreamMode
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
import java.util.ArrayList
import java.util.LinkedList

class PortalMicrophoneAudio(
    internal val activity: Activity,
    internal val callGroupID: String?,
    internal var portalService: MicroPhonePortalService?,
    internal val portalConfigBean: PortalConfigBean
) {
    private val TAG: String = PortalMicrophoneAudio::class.java.simpleName
    private val remoteSinks = ArrayList<VideoSink>()
    private val remoteProxyRenderer: ProxyVideoSink? = ProxyVideoSink()
    private val localProxyVideoSink: ProxyVideoSink? = ProxyVideoSink()
    /**
     * Stays null until initPeerConfig runs and is set back to null by disconnect. The `!!` uses in
     * onSignalConnected and onLocalDescription therefore require initPeerConfig to have run first.
     */
    internal var peerConnectionClient: PeerConnectionClient? = null
    internal var peerConnectionParameters: PeerConnectionParameters? = null
    private var signalingParameters: SignalingParameters? = null
    private var rootEglBase: EglBase? = null
    /**
     * Written only on the UI thread, by the ICE connected and disconnected callbacks in events.
     */
    internal var iceConnected: Boolean = false

    /**
     * Assigned only in startCall, and only when portalService is present.
     */
    private lateinit var audioManager: RTCAudioManager

    private var mShouldUnbindService: Boolean = false

    init {
        logAndToast("PortalMicrophoneAudio init")
    }

    private val gson = Gson()

    /**
     * When portalService is null, only an error is logged, and neither the room connection nor the
     * audio manager is started.
     */
    fun startCall() {


        if (portalService==null) {
            Log.e(TAG, "portalService client is not allocated.")
            return
        }
        else{
            portalService?.connectToRoom()
            // Create and audio manager that will take care of audio routing,
            // audio modes, audio device enumeration etc.
            audioManager = RTCAudioManager.create(activity)

            Log.d(TAG, "Starting the audio manager...")
            audioManager.start(object : RTCAudioManager.AudioManagerEvents {
                // This method will be called each time the number of available audio
                // devices has changed.
                override fun onAudioDeviceChanged(
                    audioDevice: RTCAudioManager.AudioDevice,
                    availableAudioDevices: Set<RTCAudioManager.AudioDevice>
                ) {
                    Log.d(
                        TAG, "onAudioManagerDevicesChanged: " + availableAudioDevices + ", "
                                + "selected: " + audioDevice
                    )
                }
            })
        }

    }

    /**
     * Only the ICE server list and the initiator flag are filled in, with initiator set to true.
     * onSignalConnected therefore always takes its offer branch from here.
     */
    fun onServerConnected() {
        logAndToast("Socket Connected")
        // An anonymous LinkedList subclass whose init block adds the one STUN entry, so the list
        // holds exactly one ICE server.
        val iceServes = object : LinkedList<PeerConnection.IceServer>() {
            init {
                add(PeerConnection.IceServer("stun:stun.l.google.com:19302"))
            }
        }
        onSignalConnected(
         SignalingParameters(
                iceServes,
                true, // This side creates the offer.
                null,
                null,
                null,
                null,
                null
            ))
    }

    /**
     * Stores params and creates the peer connection on the UI thread. Later calls such as
     * onRemoteDescription read signalingParameters and assume this has already happened.
     */
    private fun onSignalConnected(params: SignalingParameters?) {
        RxScheduler.runOnUi(Action1 {
            signalingParameters = params

            // Create peer connection.
            peerConnectionClient!!.createPeerConnection(
                localProxyVideoSink,
                ArrayList(),
                null,
                signalingParameters
            )

            if (signalingParameters!!.initiator) {

                logAndToast("Creating OFFER...")

                // Create offer. Offer SDP will be sent in
                // PeerConnectionEvents.onLocalDescription event.
                peerConnectionClient!!.createOffer()
            } else {
                // When the other side made the offer, its SDP must be set as the remote
                // description before createAnswer can produce a matching answer.
                if (params!!.offerSdp != null) {
                    peerConnectionClient!!.setRemoteDescription(params.offerSdp)
                    logAndToast("Creating ANSWER...")
                    // Create answer. Answer SDP will be sent in
                    // PeerConnectionEvents.onLocalDescription event.
                    peerConnectionClient!!.createAnswer()
                }
                // Remote candidates are added only after any remote description has been set in
                // the branch above.
                if (params!!.iceCandidates != null) {
                    // Add remote ICE candidates.
                    for (iceCandidate in params.iceCandidates) {
                        peerConnectionClient!!.addRemoteIceCandidate(iceCandidate)
                    }
                }
            }
        })
    }
    /**
     * Passed to PeerConnectionClient in initPeerConfig. Most callbacks hop to the UI thread before
     * touching portalService or state; onConnected calls the service directly.
     */
    var events: PeerConnectionClient.PeerConnectionEvents = object :
        PeerConnectionClient.PeerConnectionEvents {
        override fun onLocalDescription(sdp: SessionDescription, serverSessionID: String) {
            RxScheduler.runOnUi(Action1<Any> {


                // The local offer SDP and the sharing JSON are sent together. callGroupID fills
                // both of the middle arguments.
                portalService?.joinRoomScreenPresenterWithDualAudio(
                    sdp, callGroupID, callGroupID,
                    getJsonForPortalSharing(portalConfigBean))

                // A maximum bitrate is applied only when the configured videoMaxBitrate is
                // positive.
                if (peerConnectionParameters!!.videoMaxBitrate > 0) {
                    Log.d(TAG, "Set video maximum bitrate: " + peerConnectionParameters!!.videoMaxBitrate)
                    peerConnectionClient!!.setVideoMaxBitrate(peerConnectionParameters!!.videoMaxBitrate)
                }

            })
        }

        override fun onIceCandidate(candidate: IceCandidate, serverSessionID: String) {

            RxScheduler.runOnUi(Action1<Any> {

                // disconnect sets portalService to null, so any local candidate reported after
                // that is dropped here.
                if(portalService!=null){
                    logAndToast("onIceCandidate :: ")
                    portalService?.sendLocalIceCandidatePresenter(activity,candidate,serverSessionID)
            }
            })        }

        override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>) {

            RxScheduler.runOnUi(Action1<Any> {
                // Same guard as onIceCandidate: removals reported after disconnect are not sent.
                if( portalService!=null){
                    portalService?.sendLocalIceCandidateRemovals(candidates)


            }})
        }

        override fun onPeerConnectionStatsReady(reports: Array<StatsReport>) {

        }

        override fun onIceConnected() {
            RxScheduler.runOnUi(Action1<Any> {
                iceConnected = true
            })
        }

        override fun onIceDisconnected() {
            RxScheduler.runOnUi(Action1 {
                logAndToast("ICE disconnected")
                iceConnected = false
            })
        }

        override fun onConnected() {

            // RTP audio is forwarded only when sessionType does not match the privateSession
            // string resource. The comparison ignores case, so a session type that matches the
            // resource in any letter case skips forwarding.
            if (!portalConfigBean.sessionType.equals(activity.resources.getString(R.string.privateSession),ignoreCase = true)) {
                portalService!!.forwardRTPAudio2(activity,portalConfigBean.videoCodec,
                    portalConfigBean.portalId,portalConfigBean.rtmpServer, portalConfigBean.rtmpDomain)
            }
        }

        override fun onDisconnected() {
            logAndToast("onDisconnected ")



        }

        override fun onPeerConnectionClosed() {
            logAndToast("onPeerConnectionClosed ")
        }

        override fun onPeerConnectionError(description: String) {
            logAndToast("onPeerConnectionError :: description :: $description")
        }


    }

    /**
     * Applies the server's SDP on the UI thread. It is ignored with a log when initPeerConfig
     * never ran or disconnect already cleared the client.
     */
    private fun onRemoteDescription(sdp: SessionDescription) {
        RxScheduler.runOnUi(Action1 {
            if (peerConnectionClient == null) {
                Log.e(TAG, "Received remote SDP for non-initilized peer connection.")
                return@Action1
            }
            peerConnectionClient!!.setRemoteDescription(sdp)
            // Because onServerConnected marks this side as initiator, the remote SDP here is the
            // server's answer, and no answer is created locally.
            if (!signalingParameters!!.initiator) {
                logAndToast("Creating ANSWER...")
                // Create answer. Answer SDP will be sent in
                // PeerConnectionEvents.onLocalDescription event.
                peerConnectionClient!!.createAnswer()
            }
        })
    }

    /**
     * Like onRemoteDescription, a candidate arriving after disconnect or before initPeerConfig is
     * logged and dropped.
     */
    private fun onRemoteIceCandidate(candidate: IceCandidate) {
        RxScheduler.runOnUi(Action1 {
            if (peerConnectionClient == null) {
                Log.e(TAG, "Received ICE candidate for a non-initialized peer connection.")
                return@Action1
            }
            peerConnectionClient!!.addRemoteIceCandidate(candidate)
        })
    }

    /**
     * Builds an audio-only configuration: video off, audio on, RTC event logging and hardware
     * codec enabled. It then turns that into SEND_ONLY parameters and creates the client and its
     * factory. The EglBase made here is passed to the client and released through clearEglBase in
     * disconnect.
     */
    fun initPeerConfig() {
        val defaultConfig: DefaultConfig? = DefaultConfig()

        rootEglBase = EglBase.create()

        val audioConfig = DefaultConfig()
        audioConfig.setVideoCallEnabled(false)
        audioConfig.setAudioCallEnabled(true)
        audioConfig.setEnableRtcEventLog(true)
        audioConfig.setHwCodec(true)

        remoteSinks.add(remoteProxyRenderer!!)
        peerConnectionParameters = audioConfig.createPeerConnectionParams(StreamMode.SEND_ONLY)
        peerConnectionClient = PeerConnectionClient(activity, rootEglBase, peerConnectionParameters!!, events,true)
        val options = PeerConnectionFactory.Options()
        peerConnectionClient!!.createPeerConnectionFactory(options)
    }
    /**
     * Builds the metadata sent with the offer. Permissions, token, ids and codec come from the
     * config bean. Display name and profile image come from stored preferences. containsDualAudio
     * and streamType are fixed values. If a put throws JSONException, the object is returned with
     * only the keys added before the failure.
     */
    internal fun getJsonForPortalSharing(portalConfigBean: PortalConfigBean): JSONObject? {
        val jsonObjectIntro = JSONObject()
        try {
            jsonObjectIntro.put("portalName", portalConfigBean.portalName)

            jsonObjectIntro.put("isFrontCamera", portalConfigBean.isPermissionFrontCamera)
            jsonObjectIntro.put("isMicroPhone", portalConfigBean.isPermissionMicroPhone)
            jsonObjectIntro.put("isPhoneAudio" , portalConfigBean.isPermissionPhoneAudio)
            jsonObjectIntro.put("isChat" , portalConfigBean.isPermissionChat)
            jsonObjectIntro.put("isOneToOneSession",portalConfigBean.isOneToOneSession)
            jsonObjectIntro.put("accessToken", portalConfigBean.accessToken)
            jsonObjectIntro.put("userId", portalConfigBean.userId)
            jsonObjectIntro.put("fileName", portalConfigBean.fileName)

            jsonObjectIntro.put("portalName", portalConfigBean.portalName)
            jsonObjectIntro.put("portalId",portalConfigBean.portalId)
            jsonObjectIntro.put("personName", PreferenceManager.getStringPreference(activity, "displayName"))
            jsonObjectIntro.put("photoURL",PreferenceManager.getStringPreference(activity, "userProfileImage"))
            jsonObjectIntro.put("videoCodec",portalConfigBean.videoCodec)
            jsonObjectIntro.put("containsDualAudio", true)
            jsonObjectIntro.put("streamType", "audio")
        } catch (e: JSONException) {

        }

        return jsonObjectIntro
    }

    /**
     * Teardown order: close the service's RTC connection and drop the service, detach both proxy
     * sinks, mute the audio track, close the peer connection and release its EGL context. Once
     * portalService and peerConnectionClient are null, the null checks in later callbacks and
     * server messages turn those calls into no-ops.
     */
    fun disconnect(event: String) {
        Logger.d(TAG, "disconnect from view :: audio call :: $event")
        if (portalService!=null){
            portalService?.closeRTCConnection()
            portalService = null
            }
        remoteProxyRenderer?.setTarget(null)
        localProxyVideoSink?.setTarget(null)
        if (peerConnectionClient != null) {
            peerConnectionClient?.setAudioEnabled(false)
            peerConnectionClient?.close()
            peerConnectionClient?.clearEglBase()
            peerConnectionClient = null
        }
        // The audio manager only exists once startCall() got past the service check.
        if (::audioManager.isInitialized) {
            audioManager.stop()
        }

    }

    /**
     * Parses the raw server text with Gson into a ServerResponse. Text that is not valid JSON
     * raises JsonSyntaxException and is ignored. Any idRes other than the two handled below is
     * also ignored.
     */
    fun onPresenterServerMessage(serverResponse_: String) {
        try {
            val serverResponse: ServerResponse = gson.fromJson(serverResponse_, ServerResponse::class.java)
            logAndToast("onPresenterServerMessage() - serverResponse_ :: $serverResponse_")
            when (serverResponse.idRes) {

                IdResponse.JOINROOM_SCREEN_PRESENTER_WITH_DUAL_AUDIO_RESPONSE -> {
                    // A rejected join only logs the server's message. The peer connection is left
                    // open.
                    if (serverResponse.typeRes == TypeResponse.REJECTED) {
                        RxScheduler.runOnUi(Action1 {
                            logAndToast(serverResponse.message)
                        })
                    } else {

                        // The server's sdpAnswer string is wrapped as an ANSWER description and
                        // applied through onRemoteDescription.
                        onRemoteDescription(
                            SessionDescription(
                                SessionDescription.Type.ANSWER,
                                serverResponse.sdpAnswer
                            )
                        )
                    }
                }
                IdResponse.ICE_CANDIDATE -> {
                    logAndToast("ICE_CANDIDATE")
                    val candidate: CandidateModel = serverResponse.candidate
                    // The IceCandidate constructor takes sdpMid, then sdpMLineIndex, then the SDP
                    // line, so the fields are reordered from the model accordingly.
                    onRemoteIceCandidate(IceCandidate(candidate.sdpMid, candidate.sdpMLineIndex, candidate.sdp))
                }
                else -> {
                }
            }
       }catch (e: JsonSyntaxException){
        }

    }

    /**
     * Audio is enabled only when isEnable is true and the config grants microphone permission. For
     * example, isEnable true with permission false disables audio, and isEnable false disables it
     * either way. Nothing happens when there is no peer connection client.
     */
    fun pauseResumePortalAudio(isEnable: Boolean) {
        if(isEnable){
            if (portalConfigBean.isPermissionMicroPhone){
                peerConnectionClient?.setAudioEnabled(true)
            }else{
                peerConnectionClient?.setAudioEnabled(false)
            }
        }else{
            peerConnectionClient?.setAudioEnabled(false)
        }
    }
    fun logAndToast(msg: String?) {
    }
}
