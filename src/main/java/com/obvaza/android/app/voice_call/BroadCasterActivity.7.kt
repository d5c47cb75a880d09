package com.obvaza.android.app.voice_call

import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Log
import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.PortalConfigBean
import com.obvaza.android.app.modal.ViewerModal
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.activity.VariationCameraActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.widget.waitingdots.DotsTextView
import com.obvaza.android.app.voice_call.krnt.IdResponse
import com.obvaza.android.app.voice_call.krnt.ServerResponse
import com.obvaza.android.app.voice_call.krnt.TypeResponse
import com.obvaza.android.app.voice_call.service.PortalService
import com.obvaza.android.app.voice_call.service.ServiceCallbacks
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.voice_call.utils.XMPPEvent
import com.obvaza.android.app.voice_call.vf.ViewerFaceServiceVF
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient
import com.obvaza.android.app.voice_call.webrtc.RTCAudioManager
import java.io.File
import java.sql.Date
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.Objects
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription
import rx.functions.Action1

class BroadCasterActivity : ParentActivity(), PeerConnectionClient.PeerConnectionEvents, ServiceCallbacks,
    ViewerFaceServiceVF.ViewerFaceServiceCallback {

    companion object {
        internal val TAG: String = BroadCasterActivity::class.java.simpleName
        private var mediaProjectionPermissionResultCode: Int = 0
        private var mediaProjectionPermissionResultData: Intent? = null
        internal var peerConnectionClient: PeerConnectionClient? = null
        internal var portalService: PortalService? = null
        internal var portalConfigBean: PortalConfigBean? = null
    }

    private var isDualAudio: Boolean = false

    lateinit var internalAudioCallback: WavRecorder.InternalAudioCallback
    private var wavRecorder: WavRecorder? = null
    private var viewersArrayList: ArrayList<ViewerModal>? = null



    private var audioManager: RTCAudioManager? = null
    private var gson: Gson? = null
    private var serverRoomId: String? = null
    private var viewerUserId:String? =null
    private var txtDotTextView: DotsTextView? = null
    private var mMediaProjection: MediaProjection? = null

    /**
     * ICE candidates may arrive on a socket thread; adding them is moved to the UI thread, and
     * candidates arriving before the peer connection exists are dropped.
     */
    fun onRemoteIceCandidate(candidate: IceCandidate?) {
        ErrorHandler.errorLog(this, "onRemoteIceCandidate()", javaClass.simpleName, "onRemoteIceCandidate  start")
        RxScheduler.runOnUi(object : Action1<Any> {
            override fun call(o: Any?) {
                if (peerConnectionClient == null) {
                    Log.e(TAG, "Received ICE candidate for a non-initialized peer connection.")
                    return
                }
                addLogs("onRemoteIceCandidate :: ${candidate.toString()}")
                peerConnectionClient?.addRemoteIceCandidate(candidate)
            }
        })
        ErrorHandler.errorLog(this, "onRemoteIceCandidate()", javaClass.simpleName, "onRemoteIceCandidate  end")


    }

    fun startCall() {
        if (portalService == null) {
            Log.e(TAG, "portalService client is not allocated.")
            return
        }
        addLogs("startCall()")
        // Recording starts before the room connection so audio from the very beginning of the call
        // is captured.
        startAudioRecording()
        updateStatus(resources.getString(R.string.connectingToServer))
        txtDotTextView?.visibility = View.VISIBLE
        txtDotTextView?.showAndPlay()
        portalService?.connectToRoom()

        addLogs("startCall :: connectToRoom()")
        audioManager = RTCAudioManager.create(this@BroadCasterActivity.applicationContext)
        audioManager?.start { _, _ -> }
        ErrorHandler.errorLog(this, "startCall()", javaClass.simpleName, "startCall  end")

    }

    private fun startAudioRecording() {
        addLogs("startAudioRecording()")
        // mkdirs is a no-op when the folder exists; its failure is not checked, so a missing
        // folder surfaces later when the recorder opens the file.
        val filePath = File(Environment.getExternalStorageDirectory(), resources.getString(R.string.app_name)).apply {
            mkdirs()
        }


        // The file name is the start time, so two calls started within the same second would
        // target the same file.
        wavRecorder = WavRecorder(this,"$filePath/${getFileName()}.wav")
        wavRecorder?.setRecordingCallback(internalAudioCallback)

        addLogs("startAudioRecording :: Version ${Build.VERSION.SDK_INT}")
        // Capturing playback audio through a MediaProjection needs Android 10 (Q) or later; older
        // versions always record microphone only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mMediaProjection = createMediaProjection(mediaProjectionPermissionResultCode, mediaProjectionPermissionResultData)


            if (mMediaProjection != null) {
                // Both flags must be set for dual capture; a null config or null flag throws here
                // rather than falling back to microphone-only recording.
                isDualAudio = portalConfigBean?.isPermissionPhoneAudio!! && portalConfigBean?.isPermissionMicroPhone!!

                // Dual audio and phone-audio-only both record through the projection; only a
                // microphone-only config uses the plain recorder.
                if (isDualAudio) {
                    wavRecorder?.startRecording(mMediaProjection)
                } else {

                    if(portalConfigBean?.isPermissionMicroPhone!!)
                        wavRecorder?.startRecording()
                else {
                    wavRecorder?.startRecording(mMediaProjection)
                    }
                }
            } else {
                Logger.d(TAG, "Media projection can not be null")
            }

        }else{
            wavRecorder?.startRecording()
        }


        ErrorHandler.errorLog(this, "startAudioRecording()", javaClass.simpleName, "startAudioRecording  end")
    }


    /**
     * The result code and data come from the screen-capture consent stored in the companion, so
     * they outlive this activity instance.
     */
    private fun createMediaProjection(mResultCode: Int, mResultData: Intent?): MediaProjection {
        ErrorHandler.errorLog(this, "createMediaProjection()", javaClass.simpleName, "createMediaProjection ")
        val mediaProjectionManager: MediaProjectionManager = Objects.requireNonNull(getSystemService(Context.MEDIA_PROJECTION_SERVICE)) as MediaProjectionManager
        // The stored permission result must already be set before a call starts; a null result
        // data throws here.
        return mediaProjectionManager.getMediaProjection(mResultCode, mResultData!!)
    }


    private fun getFileName(): String {
        ErrorHandler.errorLog(this, "getFileName()", javaClass.simpleName, "getFileName  start")
        // For example, 14:05:09 on 3 March 2024 gives "2024-03-03-14-05-09"; the pattern has no
        // spaces, so the replace only matters for locales whose digits format with them.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault())
        val date = Date(System.currentTimeMillis())
        ErrorHandler.errorLog(this, "getFileName()", javaClass.simpleName, "getFileName  end")
        return dateFormat.format(date).replace(" ", "")
    }



    override fun onViewerServerMessage(serverResponse: String) {
        Log.e("onViewerServerMessage", serverResponse)
    }

    override fun onViewerClose(code: Int, reason: String, wasClean: Boolean) {
        Log.e("onViewerClose", reason)
    }

    override fun onViewerError(exception: Exception) {
        Log.e("onViewerError", "exception")
    }

    // Send Orientation message via XMPP
    override fun onPresenterOrientationChanged(deviceOrientation: String) {
        ErrorHandler.errorLog(this, "onPresenterOrientationChanged()", javaClass.simpleName, "onPresenterOrientationChanged  start")
        Log.e("ORIENTATIONCHANGE", deviceOrientation)
        val xmppEvent = XMPPEvent()
        sendXMPPMessage(xmppEvent.changeOrientation(deviceOrientation))
        ErrorHandler.errorLog(this, "onPresenterOrientationChanged()", javaClass.simpleName, "onPresenterOrientationChanged  end")
    }

    override fun onPresenterServerMessage(serverResponseData: String) {
        // The try only guards scheduling the work on the UI thread; parsing and dispatch happen
        // later in the callback.
        try {
            RxScheduler.runOnUi(object : Action1<Any> {

                override fun call(o: Any?) {
                    // A malformed payload throws JsonSyntaxException inside this UI-thread
                    // callback, after the surrounding try has already returned, so that catch
                    // never sees parse errors from this block.
                    val serverResponse: ServerResponse = gson!!.fromJson<ServerResponse>(serverResponseData, ServerResponse::class.java)
                    Logger.d(TAG, "serverResponse :: $serverResponse")
                    addLogs("onPresenterServerMessage() :: ${serverResponse.idRes}")

                    if (serverResponse.idRes != null) {
                        val idResponse = serverResponse.idRes
                        when (idResponse) {
                            IdResponse.JOINROOM_SCREEN_PRESENTER_WITH_DUAL_AUDIO_RESPONSE -> {
                                // A rejected join ends the activity; otherwise the answer SDP
                                // completes the offer/answer exchange.
                                if (serverResponse.typeRes === TypeResponse.REJECTED) {
                                    logAndToast(serverResponse.message)
                                    addLogs("onPresenterServerMessage() :: MESSAGE ${serverResponse.message}")
                                    finishActivity()

                                } else {
                                    // The room name is only updated when the server sends a room
                                    // id; the countdown and answer still proceed without one.
                                    if (serverResponse.serverRoomId != null) {
                                        serverRoomId = serverResponse.serverRoomId
                                        addLogs("onPresenterServerMessage() :: updatePortalName videoroom-$serverRoomId")
                                        // The portal id must be present here, or this throws on
                                        // the UI thread.
                                        updatePortalName(portalConfigBean!!.portalId!!, "videoroom-$serverRoomId")
                                    }
                                    startCountDown()
                                    val sdp = SessionDescription(SessionDescription.Type.ANSWER,
                                            serverResponse.sdpAnswer)
                                    onRemoteDescription(sdp)
                                }
                            }

                            IdResponse.ICE_CANDIDATE -> {
                                val candidate = serverResponse.getCandidate()
                                addLogs("onPresenterServerMessage() :: ICE_CANDIDATE ${serverResponse.candidate}")
                                // A candidate message without a candidate body throws here.
                                onRemoteIceCandidate(IceCandidate(candidate!!.sdpMid, candidate!!.sdpMLineIndex, candidate!!.sdp))
                            }
                            IdResponse.GET_ALL_PORTAL_VIEWERS -> {

                                Logger.d(TAG,"GET_ALL_PORTAL_VIEWERS :: $serverResponseData")
                                addLogs("onPresenterServerMessage() :: GET_ALL_PORTAL_VIEWERS  :: $serverResponseData")
                                // The raw payload is re-parsed into the viewer list, replacing any
                                // previous list instead of merging with it.
                                if(AppUtils.isStrNotNull(serverResponseData)) {
                                    viewersArrayList = getViewersList(serverResponseData)
                                    portalViewerList()
                                }
                            }
                            else -> {
                            }
                        }
                    }
                }
            })
        } catch (e: JsonSyntaxException) {
            ErrorHandler.errorLog(this, "onPresenterServerMessage()", javaClass.simpleName, "===EXCEPTION===" + e.message)
        }
        ErrorHandler.errorLog(this, "onPresenterServerMessage()", javaClass.simpleName, "onPresenterServerMessage()  end")
    }

    private fun hideViewerView() {
        ErrorHandler.errorLog(this, "hideViewerView()", javaClass.simpleName, "hideViewerView  start")
        addLogs("hideViewerView() ")
        // Throws if no viewer list has been received yet; callers reach this only after a list is
        // assigned.
        if(viewersArrayList!!.size >0) {
            // Matching ignores case; a null viewerUserId never matches, so the viewer face service
            // is unbound.
            val isViewerExist = (0 until viewersArrayList!!.size).any { viewerUserId.equals("${viewersArrayList!![it].userId}",true) }

            // The viewer overlay is hidden when the tracked viewer is no longer in the list, and
            // also when the list is empty.
            if(!isViewerExist) {
                doUnbindViewerFaceService()
                addLogs("hideViewerView() :: NOT VIEWERS doUnbindViewerFaceService")
                if (VariationCameraActivity.viewer_sv?.visibility == View.VISIBLE) {
                    VariationCameraActivity.viewer_sv?.visibility = View.GONE
                }
            }
        }else{
            if (VariationCameraActivity.viewer_sv?.visibility == View.VISIBLE) {
                VariationCameraActivity.viewer_sv?.visibility = View.GONE
            }
        }

        ErrorHandler.errorLog(this, "hideViewerView()", javaClass.simpleName, "hideViewerView  end")
    }

    private fun portalViewerList() {
        ErrorHandler.errorLog(this, "portalViewerList()", javaClass.simpleName, "portalViewerList  start")
        addLogs("portalViewerList() :: ")
        // Before Android 6 (M) overlay permission is granted at install, so the service is bound
        // without a runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                doBindPortalViewerService()
            } else {
                Logger.d(TAG, "require onDraw permission")
            }
        } else {
            doBindPortalViewerService()
        }
        hideViewerView()
        ErrorHandler.errorLog(this, "portalViewerList()", javaClass.simpleName, "portalViewerList  end")
    }


}
