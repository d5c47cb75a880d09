package com.obvaza.android.app.voice_call

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.util.Log
import android.view.View
import android.widget.Switch
import com.obvaza.android.app.PresenterFaceViewer
import com.obvaza.android.app.R
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.NetworkUtil
import com.obvaza.android.app.voice_call.service.PortalService
import com.obvaza.android.app.voice_call.service.ServiceCallbacks
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.voice_call.utils.XMPPEvent
import com.obvaza.android.app.voice_call.vf.PeerConnectionClientVF
import com.obvaza.android.app.voice_call.vf.PortalServiceVF
import com.obvaza.android.app.voice_call.webrtc.DefaultConfig
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionParameters
import com.obvaza.android.app.voice_call.webrtc.PortalSurfaceViewRenderer
import com.obvaza.android.app.voice_call.webrtc.ProxyVideoSink
import com.obvaza.android.app.voice_call.webrtc.RTCAudioManager
import com.obvaza.android.app.voice_call.webrtc.SignalingParameters
import com.obvaza.android.app.voice_call.webrtc.StreamMode
import org.webrtc.Camera1Enumerator
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.PeerConnectionFactory
import org.webrtc.SessionDescription
import org.webrtc.StatsReport
import org.webrtc.VideoCapturer
import rx.functions.Action1
import java.util.ArrayList
import java.util.Collections

class ViewerActivityRTMP : ParentActivity() {
    //Varibale for Face Viewer screen
    var portalServiceViewerFace: PortalServiceVF? = null
    private var rootEglBaseViewerFace: EglBase? = null
    var switchFrontCamera: Switch? = null
    private val remoteProxyRendererViewerFace = ProxyVideoSink()
    private val localProxyVideoSinkViewerFace = ProxyVideoSink()
    private var signalingParametersViewerFace: SignalingParameters? = null
    /**
     * Peer connection parameters.
     */
    private var peerConnectionParametersViewerFace: PeerConnectionParameters? = null
    private var audioManagerViewerFace: RTCAudioManager? = null
    private var viewerOrientation = "portrait"
    private var mShouldUnbindService: Boolean = false
    var myUserId: String? = null
    var presenterFaceViewer: PresenterFaceViewer? = null
    var vGLSurfaceViewPresenterFaceNormal: PortalSurfaceViewRenderer? = null
    var displayUsingRTMP: Boolean = false
    private var videoCapturer: VideoCapturer? = null
    var isPresenterCameraOn: Boolean = false
    private var switchOnAudio: Switch? = null


    var variationNo: Int = 0


    /**
     * Teardown order: close signaling first so no further SDP or ICE is sent, detach both sinks so
     * no frames reach released views, then close the peer connection and release its EGL context,
     * and stop audio last. Each step is null-guarded, so calling this twice is harmless.
     */
    fun disconnectViewer() {
        addLogs("disconnectViewer()")

        portalServiceViewerFace?.closeRTCConnection()
        portalServiceViewerFace = null


        remoteProxyRendererViewerFace.setTarget(null)
        localProxyVideoSinkViewerFace.setTarget(null)

        peerConnectionClientViewerFace?.let {
            it.close()
            it.clearEglBase()
            peerConnectionClientViewerFace = null
        }

        audioManagerViewerFace?.let {
            it.stop()
            audioManagerViewerFace = null
        }

        // The offline toast is shown after teardown so the user learns why the session ended.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            val msg = resources.getString(R.string.checkInternetConnection)
            this.showToast(msg)
        }
    }


    /**
     * Builds a send-only peer configuration: screen capture on, audio off, 200x350 video at 30 fps
     * with hardware codec and event logging. The EGL context created here is handed to the client
     * and released by disconnectViewer through clearEglBase.
     */
    fun  initPeerConfigViewer() {
        addLogs("doBindServiceViewer() :: initPeerConfigViewer")
        rootEglBaseViewerFace = EglBase.create()

        val mDefaultConfig= DefaultConfig()
        mDefaultConfig.setUseScreencapture(true)
        mDefaultConfig.setAudioCallEnabled(false)
        mDefaultConfig.setVideoWidth(200)
        mDefaultConfig.setVideoHeight(350)
        mDefaultConfig.setEnableRtcEventLog(true)
        mDefaultConfig.setVideoBitrateValue(3000)
        mDefaultConfig.setHwCodec(true)
        mDefaultConfig.setCameraFps(30)

        peerConnectionParametersViewerFace = mDefaultConfig.createPeerConnectionParams(StreamMode.SEND_ONLY)
        peerConnectionClientViewerFace = PeerConnectionClientVF(
            applicationContext, rootEglBaseViewerFace!!, peerConnectionParametersViewerFace!!, peerConnectionClientVF, true
        )
        val options = PeerConnectionFactory.Options()
        // The factory must exist before onSignalConnectedVF calls createPeerConnection, which
        // force-unwraps the shared client.
        peerConnectionClientViewerFace!!.createPeerConnectionFactory(options)
        ErrorHandler.errorLog(this, "initPeerConfigViewer()", javaClass.simpleName, "initPeerConfigViewer end")
        addLogs("doBindServiceViewer() :: initPeerConfigViewer Done");
    }


     /**
      * Sorts a copy-in-place of the caller's list case-insensitively, then returns the first entry
      * containing "H264" or "VP8" in that order, so whichever matching name sorts first wins
      * rather than H264 always beating VP8. Null input, an empty list or no match yields "VP8".
      */
     fun getVideoCodec( supportedHWCodec: ArrayList<String>?):String {
         ErrorHandler.errorLog(this, "getVideoCodec()", javaClass.simpleName, "getVideoCodec start")
         var result  = "VP8"
         if(supportedHWCodec != null){
             // The sort mutates the caller's list; callers that rely on their own order will see
             // it changed.
             Collections.sort<String>(supportedHWCodec, String.CASE_INSENSITIVE_ORDER)
             Logger.d(TAG, "supportedHWCodec :: $supportedHWCodec")
             for(index in 0 until supportedHWCodec.size){
                 if(supportedHWCodec.get(index).contains("H264"))
                     return supportedHWCodec.get(index)
                 if(supportedHWCodec.get(index).contains("VP8"))
                     return supportedHWCodec.get(index)

             }
         }

         ErrorHandler.errorLog(this, "getVideoCodec()", javaClass.simpleName, "getVideoCodec end")
         return result
     }

    /**
     * Every callback hops to the UI thread and then checks portalServiceViewerFace, so events
     * arriving after disconnectViewer cleared it are dropped instead of sent.
     */
    private var peerConnectionClientVF: PeerConnectionClientVF.PeerConnectionEventsVF = object :
        PeerConnectionClientVF.PeerConnectionEventsVF {
        override fun onLocalDescription(sdp: SessionDescription) {
            RxScheduler.runOnUi(Action1<Any> {

                if (portalServiceViewerFace != null) {
                    // Initiator state decides whether the generated description goes out as an
                    // offer or as an answer.
                    if (signalingParametersViewerFace!!.initiator) {
                        portalServiceViewerFace!!.sendOfferSdp(sdp)
                    } else {
                        portalServiceViewerFace!!.sendAnswerSdp(sdp)
                    }
                }
            })

        }

        override fun onIceCandidate(candidate: IceCandidate) {
            RxScheduler.runOnUi(Action1<Any> {

                if (portalServiceViewerFace != null) {
                    portalServiceViewerFace!!.sendLocalIceCandidate(candidate)
                }
            })
        }

        override fun onIceCandidateRemoved(candidates: Array<IceCandidate>) {
            RxScheduler.runOnUi(Action1<Any> {

                if (portalServiceViewerFace != null) {
                    portalServiceViewerFace!!.removeRemoteIceCandidates(candidates)
                }
            })
        }

        override fun onIceConnected() {

        }

        override fun onIceDisconnected() {
        }

        override fun onPeerConnectionClosed() {
        }

        override fun onPeerConnectionStatsReady(statsReports: Array<StatsReport>) {
        }

        override fun onPeerConnectionError(description: String) {
        }
    }

    var serviceCallbacks: ServiceCallbacks = object : ServiceCallbacks {
        override fun onSignalConnectedVF(params: SignalingParameters?) {
            this@ViewerActivityRTMP.onSignalConnectedVF(params!!)
        }

    }

    fun getPeerConnectionClientVF(): PeerConnectionClientVF.PeerConnectionEventsVF {
        return peerConnectionClientVF
    }

    fun setPeerConnectionClientVF(peerConnectionClientVF: PeerConnectionClientVF.PeerConnectionEventsVF) {
        this.peerConnectionClientVF = peerConnectionClientVF
    }

    private fun createVideoCapturer(): VideoCapturer? {
        addLogs("createVideoCapturer()")
        // Camera2 is used whenever the device supports it; otherwise Camera1 is used with texture
        // capture turned off.
        return if (Camera2Enumerator.isSupported(this)) {
                    createCameraCapturer(Camera2Enumerator(this))
                }else {
                    createCameraCapturer(Camera1Enumerator(false))
            }
    }

    private fun createCameraCapturer(enumerator: CameraEnumerator): VideoCapturer? {
        val deviceNames = enumerator.deviceNames
        addLogs("createCameraCapturer()")
        // With variationNo equal to 4 the front-facing pass is skipped entirely, so only non-front
        // cameras are tried; any other value prefers a front camera and falls back to the rest.
        if (variationNo != 4) {
            // First, try to find front facing camera
            for (deviceName in deviceNames) {

                if (enumerator.isFrontFacing(deviceName)) {

                    val videoCapturer = enumerator.createCapturer(deviceName, null)

                    if (videoCapturer != null) {
                        return videoCapturer
                    }
                }
            }
        }

        // Front facing camera not found, try something else
        for (deviceName in deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                val videoCapturer = enumerator.createCapturer(deviceName, null)
                if (videoCapturer != null) {
                    return videoCapturer
                }
            }
        }
        // Null here means no camera could be opened; onSignalConnectedVF force-unwraps the
        // capturer, so a device with no usable camera throws there.
        return null
    }

    fun switchCameraVideoCapture() {

        val cameraVideoCapturer: VideoCapturer? = videoCapturer
        if (cameraVideoCapturer is CameraVideoCapturer) {
            (cameraVideoCapturer as CameraVideoCapturer).switchCamera(null)
        }
    }

    fun onSignalConnectedVF(params: SignalingParameters) {

        // Work runs on the UI thread, and the signaling parameters are stored before anything else
        // because onLocalDescription reads initiator from them once the offer or answer is
        // produced.
        RxScheduler.runOnUi(Action1<Any> {

            signalingParametersViewerFace = params
            // When video is disabled in the peer parameters, videoCapturer keeps its previous
            // value, which may be null and then fails the force-unwrap below.
            if (peerConnectionParametersViewerFace!!.videoCallEnabled) {
                videoCapturer = createVideoCapturer()
            }

            peerConnectionClientViewerFace!!.createPeerConnection(
                localProxyVideoSinkViewerFace,
                ArrayList(), videoCapturer!!, signalingParametersViewerFace!!
            )

            if (signalingParametersViewerFace!!.initiator) {
                logAndToast("Creating OFFER...")
                peerConnectionClientViewerFace!!.createOffer()
            } else {

                // The remote offer must be set before createAnswer, since an answer can only be
                // built against an applied remote description; the answer itself is delivered
                // through onLocalDescription.
                if (params.offerSdp != null) {
                    peerConnectionClientViewerFace!!.setRemoteDescription(params.offerSdp!!)
                    logAndToast("Creating ANSWER...")
                    // Create answer. Answer SDP will be sent to offering client in
                    // PeerConnectionEvents.onLocalDescription event.
                    peerConnectionClientViewerFace!!.createAnswer()

                }
                // Candidates collected before this point are applied only on the answering side;
                // as initiator they are not added here.
                if (params.iceCandidates != null) {

                    // Add remote ICE candidates from room.
                    for (iceCandidate in params.iceCandidates) {
                        peerConnectionClientViewerFace!!.addRemoteIceCandidate(iceCandidate!!)
                    }
                }
            }
        })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Request codes: 6 is the front camera switch, 504 is audio, 1 triggers camera(). A denial
        // resets the matching switch so the UI matches the actual permission.
        if (requestCode == 6) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setFrontCameraOn()
            } else {
                switchFrontCamera!!.isChecked = false
            }
        } else if (requestCode == 504) {

            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The audio-on event is sent only if the switch is still checked when the grant
                // arrives.
                if (switchOnAudio!!.isChecked) {

                    val msgObj = XMPPEvent().setAudioPermissionON(
                        myUserId,
                        PreferenceManager.getStringPreference(
                            this,
                            "displayName"
                        )
                    )
                    sendXMPPMessage(msgObj)
                }


            } else {
                switchOnAudio!!.isChecked = false
            }

        }
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                camera()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Video is paused only while a session and client both exist; onRestart re-enables it
        // under the same condition.
        if (portalServiceViewerFace != null && peerConnectionClientViewerFace != null) {
            peerConnectionClientViewerFace!!.setVideoEnabled(false)
        }

    }

    override fun onRestart() {
        super.onRestart()
        if (portalServiceViewerFace != null && peerConnectionClientViewerFace != null) {
            peerConnectionClientViewerFace!!.setVideoEnabled(true)
        }
        if (isPresenterCameraOn && presenterFaceViewer != null) {
            // vGLSurfaceViewPresenterFaceNormal is force-unwrapped here before the null check that
            // follows, so that check never guards this call.
            presenterFaceViewer!!.showPresenterFace(vGLSurfaceViewPresenterFaceNormal!!)
            if (vGLSurfaceViewPresenterFaceNormal != null)
                vGLSurfaceViewPresenterFaceNormal!!.visibility = View.VISIBLE
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        addLogs("onConfigurationChanged() :: config :: $newConfig")

        // Orientations other than landscape or portrait leave viewerOrientation unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewerOrientation = "landscape"
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            viewerOrientation = "portrait"
        }
        // Only one display path is reoriented, chosen by displayUsingRTMP.
        if (displayUsingRTMP)
            rampPlayerOrientation()
        else
            surfaceViewOrientation()
    }

    fun doBindService() {
        addLogs("doBindService()")
        val intent = Intent(this, PortalService::class.java)
        // mShouldUnbindService is set only on a successful bind, so doUnbindService never unbinds
        // a connection that was not bound.
        if (bindService(intent, mConnection!!, Context.BIND_AUTO_CREATE)) {
            mShouldUnbindService = true
        } else {
            Log.e("VIEWERACTIVITY", "Error: The requested service doesn't " + "exist, or this client isn't allowed access to it.")
        }
    }
    fun doUnbindService() {
        addLogs("doUnbindService()")
        if (mShouldUnbindService) {
            if (mConnection != null) {
                addLogs("doUnbindService()")
                unbindService(mConnection)
                // Cleared after unbinding so a second call does nothing instead of throwing for an
                // unregistered connection.
                mShouldUnbindService = false
            }
        }
    }

    /**
     * The peer client is held in the companion object, so it outlives any single activity instance
     * and is shared between them; disconnectViewer is what clears it.
     */
    companion object {
        var peerConnectionClientViewerFace: PeerConnectionClientVF? = null
        val TAG: String = ViewerActivityRTMP::class.java.simpleName
    }

}
