package com.obvaza.android.app.voice_call

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.annotation.RequiresApi
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.obvaza.android.app.BuildConfig
import com.obvaza.android.app.PortalTwoWayCommunication
import com.obvaza.android.app.PresenterFaceViewer
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.voice_call.service.PortalService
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
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.PeerConnectionFactory
import org.webrtc.RendererCommon
import org.webrtc.SessionDescription
import org.webrtc.VideoSink
import rx.functions.Action1

/**
 * Viewer screen that only receives a presenter's stream over WebRTC; it never sends its own media.
 * Signalling goes through PortalService, and the callbacks are handed back to this activity.
 */
class ViewerActivityRTMP : ParentActivity() {

     var isMediaStream = false
     var peerConnectionClient: PeerConnectionClient? = null
     private var audioManager: RTCAudioManager? = null
    var variationNo: Int = 0
     var peerConnectionParametersSubscriber: PeerConnectionParameters? = null
     var peerConnectionParameters: PeerConnectionParameters? = null
     var peerConnectionClientSubscriber: PeerConnectionClient? = null
     var presenterFaceViewer: PresenterFaceViewer? = null
     private var portalTwoWayCommunication: PortalTwoWayCommunication? = null
     var portalService: PortalService? = null
     var presenterName: String? = null

     private val remoteSinks: MutableList<VideoSink> = ArrayList()
     private val remoteProxyRenderer = ProxyVideoSink()
     private val localProxyVideoSink = ProxyVideoSink()
     private var vGLSurfaceViewCall: PortalSurfaceViewRenderer? = null
     private var vGLSurfaceViewCallNormal: PortalSurfaceViewRenderer? = null
    private var rootEglBase: EglBase? = null

     fun initPeerConfig() {
        addLogs("initPeerConfig()")
        val config = DefaultConfig()
        config.videoBitrateValue = 6000
        config.cameraFps = 30
        config.setUseScreencapture(true)
        config.setAudioCallEnabled(false)
        config.setHwCodec(true)

        // The surfaces and the peer connection client share this EGL context, so it must exist
        // before either of them is initialised.
        rootEglBase = EglBase.create()
        // The remote video reaches the screen through this proxy. The peer connection writes to
        // remoteSinks, and the proxy forwards frames to whichever surface is set as its target.
        remoteSinks.add(remoteProxyRenderer)

        // Only one of the two surfaces gets initialised and set as the remote target. Variations
        // 0, 2, 3 and 4 use the normal surface; every other value uses vGLSurfaceViewCall.
        when (variationNo) {
            0, 2, 3, 4 -> {
                vGLSurfaceViewCallNormal?.init(rootEglBase?.eglBaseContext, null)
                vGLSurfaceViewCallNormal?.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
                vGLSurfaceViewCallNormal?.setEnableHardwareScaler(false)
                remoteProxyRenderer.setTarget(vGLSurfaceViewCallNormal)
            }
            else -> {
                vGLSurfaceViewCall?.init(rootEglBase?.eglBaseContext, null)
                vGLSurfaceViewCall?.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
                vGLSurfaceViewCall?.setEnableHardwareScaler(false)
                remoteProxyRenderer.setTarget(vGLSurfaceViewCall)
            }
        }

        // RECV_ONLY means the viewer sends no local media; the remote stream is only drawn.
        peerConnectionParameters =
            config.createPeerConnectionParams(StreamMode.RECV_ONLY)
        peerConnectionClient = PeerConnectionClient(
            applicationContext,
            rootEglBase,
            peerConnectionParameters,
            peerConnectionEvents,
            false
        )
        val options = PeerConnectionFactory.Options()
        // The factory must exist before onViewerSDP calls createPeerConnection on this client.
        peerConnectionClient!!.createPeerConnectionFactory(options)

    }

    fun startCall() {
        // startCall needs a bound PortalService; without one, nothing connects and no audio
        // manager starts.
        if (portalService == null) {
            Log.e(ViewerActivityRTMP.TAG, "AppRTC client is not allocated for a call.")
            return
        }
        addLogs("startCall()")

        portalService?.connectToRoomViewer();


        audioManager = RTCAudioManager.create(applicationContext)
        audioManager?.setDefaultAudioDevice(RTCAudioManager.AudioDevice.SPEAKER_PHONE)
        Log.d(ViewerActivityRTMP.TAG, "Starting the audio manager...")

        // Called when the audio manager reports an audio device change,
        // e.g. from wired headset to speakerphone.
        audioManager?.start(RTCAudioManager.AudioManagerEvents { newAudioState, availableAudioDevices ->
            Log.d(ViewerActivityRTMP.TAG, "Audio device changed: $newAudioState $availableAudioDevices")
        })

    }



    private fun disconnectJanus() {
        addLogs("disconnectJanus()")
        // Targets are cleared before the surfaces are released below, so frames that arrive during
        // teardown are dropped rather than drawn onto a released surface.
        remoteProxyRenderer.setTarget(null)
        localProxyVideoSink.setTarget(null)
        if (portalService != null) {
            portalService?.closeRTCConnection()
            portalService = null
        }

        // close() runs before clearEglBase() so the connection stops using the EGL context before
        // it is cleared.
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

        if (vGLSurfaceViewCallNormal != null) {
            vGLSurfaceViewCallNormal?.release()
            vGLSurfaceViewCallNormal = null
        }

        // The audio-only subscriber connection from getIOSAudioStream is torn down as well. It is
        // never given its own EGL context, so it only needs closing.
        if (peerConnectionClientSubscriber != null) {
            peerConnectionClientSubscriber?.setAudioEnabled(false)
            peerConnectionClientSubscriber?.close()
            peerConnectionClientSubscriber = null
        }

    }


    private fun finishActivity(){
        addLogs("finishActivity()")
        // disConnectAll can be reached more than once, for example from repeated back presses;
        // finish() and setResult run only the first time.
        if(!isFinishing) {
            setResult(RESULT_OK, Intent())
            finish()
        }
    }

     var isCloseByViewer = false

    // Activity interfaces
    override fun onStop() {
        super.onStop()

        try {
            // In the gxb flavour, a close started by the viewer has already torn everything down
            // in disConnectAll, so onStop skips the same steps. Other flavours always run them.
            if (BuildConfig.FLAVOR_language == "gxb") {
                if (!isCloseByViewer) {

                    portalService?.stopFaceTracking()
                    peerConnectionClient?.videoSource?.stopCapture()
                    portalTwoWayCommunication?.disconnect()
                    doUnbindXMPPService()
                    peerConnectionClient?.close()
                    Constant.IS_VIEWER_ACTIVITY = false
                }
            } else {

                portalService?.stopFaceTracking()
                peerConnectionClient?.videoSource?.stopCapture()
                portalTwoWayCommunication?.disconnect()
                doUnbindXMPPService()
                peerConnectionClient?.close()
                Constant.IS_VIEWER_ACTIVITY = false
            }
        }catch (ne: NullPointerException){
            addLogs("Null Pointer for peer connection object in viewer")
        }

    }

     var myUserId: String? = null

    override fun onStart() {
        val companion = ErrorHandler.Companion
        val context: Context? = mContext
        val simpleName: String = javaClass.simpleName
        companion.errorLog(context, "onStart()", simpleName, "onStart start")
        super.onStart()
        myUserId = AppUtils.getUserId(mContext).toString()
        // Same flavour rule as onStop. In gxb, a viewer-initiated close doesn't rejoin the room
        // when the activity becomes visible again.
        if (BuildConfig.FLAVOR_language == "gxb") {
            if (!isCloseByViewer) {
                doUnbindXMPPService()
                joinRoomBackground()
            }
        } else {
            doUnbindXMPPService()
            joinRoomBackground()
        }
        companion.errorLog(context, "onStart()", simpleName, "onStart end")
    }


    private fun joinRoomBackground() {
        val companion = ErrorHandler.Companion
        val context: Context = this
        val simpleName: String = javaClass.simpleName
        companion.errorLog(context, "joinRoomBackground()", simpleName, "joinRoomBackground start")
        // joinRoom runs off the main thread. The task's result is always null and is not used.
        object : AsyncTask<Void?, Void?, String?>() {

            override fun doInBackground(vararg params: Void?): String? {
                joinRoom()
                return null
            }

            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)
            }
        }.execute()
        companion.errorLog(context, "joinRoomBackground()", simpleName, "joinRoomBackground end")
    }

     var isFaceTrackingStarted = false

    internal fun callConnected() {
        // A null client means the call was already closed or failed before the connected event
        // arrived.
        if (peerConnectionClient == null) {
            Log.w(ViewerActivityRTMP.TAG, "Call is connected in closed or error state")
            return
        }
        Log.w(ViewerActivityRTMP.TAG, "Call is connected")

    }


    /**
     * Opens a second, audio-only receive connection next to the video one. It joins the same
     * presenter's room with mode "audio" and reports through iosAudioCallback.
     */
    internal fun getIOSAudioStream() {
        addLogs("getIOSAudioStream()")
        portalService!!.joinRoomViewer(
            presenterName,
            presenterName,
            getJsonForPortalSharing(),
            "audio"

        )

        val config = DefaultConfig()
        config.setUseScreencapture(true)
        config.setAudioCallEnabled(true)
        config.setVideoCallEnabled(false)
        config.setHwCodec(true)
        peerConnectionParametersSubscriber =
            config.createPeerConnectionParams(
                StreamMode.RECV_ONLY
            )
        peerConnectionClientSubscriber = PeerConnectionClient(
            applicationContext,
            rootEglBase,
            peerConnectionParameters,
            iosAudioCallback,
            true
        )

        with(peerConnectionClientSubscriber) {
            val options = PeerConnectionFactory.Options()
            peerConnectionClientSubscriber?.createPeerConnectionFactory(options)
            // Audio is enabled right away because this connection carries audio only.
            peerConnectionClientSubscriber?.setAudioEnabled(true)
        }
        addLogs("getIOSAudioStream() ::  end ")
    }

    // Peer connection events.
     var peerConnectionEvents: PeerConnectionClient.PeerConnectionEvents =
        ViewerPeerConnectionEvents(this)

     var iosAudioCallback: PeerConnectionClient.PeerConnectionEvents = ViewerIosAudioCallback(this)

    @RequiresApi(Build.VERSION_CODES.KITKAT)

    override fun onPause() {
        super.onPause()

    }

    override fun onResume() {

        super.onResume()

        // Outside gxb, system UI is hidden again on every resume because it can reappear while the
        // activity is paused.
        if (BuildConfig.FLAVOR_language != "gxb") {
            AppUtils.hideSystemUI(mContext)
        }
        addLogs("Viewer onResume()")
        // Popup and bottom-sheet flags are reset on resume, so they don't stay set from before the
        // pause.
        isPopUpWindowActive = false
        isBottomDialogActive = false
    }
        internal fun fabricCustomLog(
            eventName: String,
            eventType: String,
            actionName: String,
            desc: String
        ) {
            val companion = ErrorHandler.Companion
            val context: Context = this
            val simpleName: String = javaClass.simpleName
            companion.errorLog(context, "fabricCustomLog()", simpleName, "fabricCustomLog start")
            try {
                FirebaseCrashlytics.getInstance().log(eventName)
                val bundle = Bundle()
                bundle.putString("EventType", eventType)
                bundle.putString("Action", actionName)
                bundle.putString("EventName", eventName)
                bundle.putString("Description", desc)
                bundle.putString(
                    "UserId",
                    "" + PreferenceManager.getIntPreference(this, "userID").toString()
                )
                bundle.putString("DeviceName", AppUtils.deviceInfo())

                FirebaseAnalytics.getInstance(this).logEvent("Portal_viewer", bundle)

            } catch (e: Exception) {
                Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
                companion.errorLog(context, "fabricCustomLog", simpleName, "===EXCEPTION===" + e.message)
            }
            companion.errorLog(context, "fabricCustomLog()", simpleName, "fabricCustomLog end")
        }

     // Disconnect from remote resources, dispose of local resources, and exit.
    internal fun disConnectAll() {
        addLogs("disConnectAll()")
        if (portalTwoWayCommunication != null) {
            if (portalTwoWayCommunication != null)
                portalTwoWayCommunication?.disconnect()
        }
        doUnbindXMPPService()
        doUnbindService()
        stopViewerFace()
        disconnectJanus()

        releasePlayer()
        isCloseByViewer = true
        Constant.IS_VIEWER_ACTIVITY = false
        if (presenterFaceViewer != null) {
            presenterFaceViewer?.disConnectAll()
            presenterFaceViewer = null
        }
        finishActivity()

    }
    override fun onBackPressed() {
        addLogs("onBackPressed()")
        disConnectAll()
    }


    /**
     * If a put throws, the fields added so far are still returned; the object is never null.
     */
    internal fun getJsonForPortalSharing(): JSONObject {
        val json = JSONObject()
        try {
            // Sent with joinRoomViewer for both the video and the audio join.
            json.put("accessToken", AppUtils.getAccessToken(this))
            json.put("userId", myUserId)
            json.put("personName", PreferenceManager.getStringPreference(this, "displayName"))
            json.put("photoURL", PreferenceManager.getStringPreference(this, "userProfileImage"))

        } catch (e: JSONException) {
            val companion = ErrorHandler.Companion
            val context: Context? = mContext
            val simpleName: String = javaClass.simpleName
            companion.errorLog(context, "getJsonForPortalSharing", simpleName, "===EXCEPTION===()" + e.message)
        }
        return json
    }

    companion object {
        lateinit var TAG: String
        var mContext: Context? = null
    }

     // Signalling callbacks.
     var portalServiceCallbacks: ServiceCallbacks = ViewerPortalServiceCallbacks(this)


     fun onViewerSDP(sdp: SessionDescription) {
        // Signalling callbacks may arrive off the main thread. All peer-connection work is posted
        // to the UI thread so it runs in order on one thread.
        RxScheduler.runOnUi(Action1<Any> {
            val signalingParams =
                SignalingParameters(
                    ViewerSdpParams(),
                    false,
                    null,
                    null,
                    null,
                    sdp,
                    null
                )

            // The connection is created lazily when the first SDP arrives. The client must already
            // have its factory from initPeerConfig.
            peerConnectionClient!!.createPeerConnection(
                localProxyVideoSink,
                remoteSinks,
                null,
                signalingParams
            )
            // The remote offer must be set before createAnswer; WebRTC rejects an answer without a
            // remote description.
            if (signalingParams.offerSdp != null) {
                peerConnectionClient?.setRemoteDescription(sdp)
                addLogs("Creating ANSWER...")
                peerConnectionClient?.createAnswer()
            }
            // Candidates carried in the signalling parameters are added only after the remote
            // description has been set.
            if (signalingParams.iceCandidates != null) {
                addLogs("Adding ICE Candidate" + signalingParams.iceCandidates)
                for (iceCandidate in signalingParams.iceCandidates) {
                    peerConnectionClient?.addRemoteIceCandidate(iceCandidate)
                }
            }
        })
    }


     /**
      * Audio counterpart of onViewerSDP. It drives the subscriber client created in
      * getIOSAudioStream and shares the same local and remote sinks.
      */
     fun onViewerSDPAUDIO(sdp: SessionDescription) {
        RxScheduler.runOnUi(Action1<Any> {
            val signalingParams =
                SignalingParameters(
                    ViewerSdpAudioParams(),
                    false,
                    null,
                    null,
                    null,
                    sdp,
                    null
                )
            peerConnectionClientSubscriber!!.createPeerConnection(
                localProxyVideoSink,
                remoteSinks,
                null,
                signalingParams
            )

            // Same order as the video path: remote offer first, then the answer, then the
            // candidates.
            if (signalingParams.offerSdp != null) {
                peerConnectionClientSubscriber!!.setRemoteDescription(sdp)
                addLogs("Creating ANSWER...")
                peerConnectionClientSubscriber!!.createAnswer()
            }
            if (signalingParams.iceCandidates != null) {
                addLogs("Adding ICE Candidate" + signalingParams.iceCandidates)
                for (iceCandidate in signalingParams.iceCandidates) {
                    peerConnectionClientSubscriber!!.addRemoteIceCandidate(iceCandidate)
                }
            }
        }
        )
    }

    fun stopCommunication() {
        logAndToast("stopCommunication called")
    }

     /**
      * Once signalling is up, the viewer joins the presenter's room in "video" mode. The audio
      * stream is requested separately in getIOSAudioStream.
      */
     fun onSignalConnected() {
        addLogs("onSignalConnected()")
        RxScheduler.runOnUi(Action1<Any> {
            portalService!!.joinRoomViewer(
                presenterName,
                presenterName,
                getJsonForPortalSharing(),
                "video"
            )
        })

    }

     fun onRemoteIceCandidate(candidate: IceCandidate?) {
        RxScheduler.runOnUi(Action1<Any> {
            // Candidates that arrive before initPeerConfig has created the client, or after
            // teardown, are logged and dropped.
            if (peerConnectionClient == null) {
                Log.e(ViewerActivityRTMP.TAG, "Received ICE candidate for a non-initialized peer connection.")
                return@Action1
            }
            peerConnectionClient?.addRemoteIceCandidate(candidate)
        })
    }

}
