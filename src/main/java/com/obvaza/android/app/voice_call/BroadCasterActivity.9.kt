package com.obvaza.android.app.voice_call

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Handler
import android.view.View
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.PortalConfigBean
import com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.NetworkUtil
import com.obvaza.android.app.utils.widget.waitingdots.DotsTextView
import com.obvaza.android.app.voice_call.service.PortalService
import com.obvaza.android.app.voice_call.service.ServiceCallbacks
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.voice_call.vf.ViewerFaceServiceVF
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionParameters
import com.obvaza.android.app.voice_call.webrtc.ProxyVideoSink
import com.obvaza.android.app.voice_call.webrtc.RTCAudioManager
import com.obvaza.android.app.voice_call.webrtc.SignalingParameters
import org.webrtc.ScreenCapturerAndroid
import org.webrtc.VideoCapturer
import rx.functions.Action1

class BroadCasterActivity : ParentActivity(),
    PeerConnectionClient.PeerConnectionEvents,
    ServiceCallbacks, ViewerFaceServiceVF.ViewerFaceServiceCallback {

  private var signalingParameters: SignalingParameters? = null
  private var mMediaProjection: MediaProjection? = null
  private val logBuilder = StringBuilder()
  var IsCallConnected = false
  private var isPortalStopByUser = false
  var peerConnectionParameters: PeerConnectionParameters? = null
  private var audioManager: RTCAudioManager? = null
  private var connectionCount = 0
  private var isDualAudio = false
  private var txtContinue: TextView? = null
  private var txtDotTextView: DotsTextView? = null
  private var txtSmallStatus: TextView? = null
  private var viewerCountRunnable: Runnable? = null

  private lateinit var EVENT_PORTAL_BROAD_CAST: String
  private lateinit var ACTION_PEER_CONNECTION_CLOSE: String
  private lateinit var ACTION_PEER_CONNECTION_AUTO_CLOSE: String
  private lateinit var ACTION_PORTAL_END: String
  private lateinit var ACTION_PORTAL_END_ERROR: String

  override fun onDestroy() {
    super.onDestroy()
    ErrorHandler.errorLog(this@BroadCasterActivity,
        "onDestroy()", javaClass.simpleName, "onDestroy start")

    /**
     * Stop the viewer count updates once this screen is being destroyed.
     */
    handlerViewerCount.removeCallbacks(viewerCountRunnable)

    // The sharing flag is cleared whenever this screen is destroyed, whatever the reason.
    Constant.IS_PORTAL_SHARING = false

    // isPortalStopByUser decides whether the end of the portal is logged as normal or as an error.
    if (isPortalStopByUser) {
      fabricCustomLog(EVENT_PORTAL_BROAD_CAST, "Info",
          ACTION_PORTAL_END, "Portal end successfully")
    } else {
      logAndToast("Portal auto disconnected")
      fabricCustomLog(EVENT_PORTAL_BROAD_CAST, "Error",
          ACTION_PORTAL_END_ERROR, "Portal end with error")
    }

    addLogs("onDestroy() :: ")

    Logger.d("BROADCASTER ACTIVITY ", "LOG_SUMMERY Data  $logBuilder ")
    // The collected log summary is sent once, when the screen is destroyed.
    AppUtils.callInsertUserLogAPI(this, "INFO",
        "Portal Streaming", "Log summary", logBuilder.toString(), "")

    ErrorHandler.errorLog(this@BroadCasterActivity,
        "onDestroy()", javaClass.simpleName, "onDestroy Data  $logBuilder  end")
  }

  val localProxyVideoSink: ProxyVideoSink = ProxyVideoSink()

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private fun startScreenCapture() {
    ErrorHandler.errorLog(this@BroadCasterActivity, "startScreenCapture()", javaClass.simpleName, "startScreenCapture  start")

    // MediaProjection exists only from API 21, so below that no capture is requested.
    if (Build.VERSION.SDK_INT >= 21) {

      addLogs("doBindService :: startScreenCapture()")

      applicationStatus = 1

      val mediaProjectionManager = application.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
      // Request code 100 identifies the screen capture permission result.
      startActivityForResult(
          mediaProjectionManager.createScreenCaptureIntent(),
          100)
    }

    ErrorHandler.errorLog(this@BroadCasterActivity, "startScreenCapture()", javaClass.simpleName, "startScreenCapture  end")
  }

  private fun createScreenCapturer(): VideoCapturer? {
    ErrorHandler.errorLog(this@BroadCasterActivity, "VideoCapturer()", javaClass.simpleName, "createScreenCapturer  start")

    addLogs("createScreenCapturer() :: ")

    // Screen capture needs the projection permission granted by the user
    return if (mediaProjectionPermissionResultCode != Activity.RESULT_OK) {
      null
    } else {
      ScreenCapturerAndroid(
          mediaProjectionPermissionResultData, object : MediaProjection.Callback() {})
    }
  }

  private fun finishActivity() {
    ErrorHandler.errorLog(this@BroadCasterActivity, "finishActivity()", javaClass.simpleName, "finishActivity  start")

    // The guard keeps the home screen from being launched a second time while this activity is
    // already finishing.
    if (!isFinishing) {
      val i = Intent(this, NewHomeActivity::class.java)
      // The value 5 for "fromView" is read by NewHomeActivity.
      i.putExtra("fromView", 5)
      startActivity(i)
      finish()
    }

    ErrorHandler.errorLog(this@BroadCasterActivity, "finishActivity()", javaClass.simpleName, "finishActivity  end")
  }

  @SuppressLint("all")
  fun disconnect(tag: String) {
    ErrorHandler.errorLog(this@BroadCasterActivity, "disconnect()", javaClass.simpleName, "disconnect start")

    Logger.d(TAG, "disconnect from view :: portal :: $tag")

    addLogs("disconnect ::  portal :: $tag ")
    /**Unbind all services*/
    doUnbindFloatingViewService()
    doUnbindService()
    doUnbindViewerFaceService()
    doUnbindXMPPService()

    doUnbindServiceMicrophone()


    // Set back to 0 here; startScreenCapture sets it to 1.
    applicationStatus = 0

    if (portalMicrophoneAudio != null && portalMicrophoneAudio != null) {
      portalMicrophoneAudio!!.disconnect("from activity disconnect")
    }

    IsCallConnected = false

    if (wavRecorder != null && wavRecorder != null)
      wavRecorder!!.stopRecording()

    // Stopping the projection ends screen capture; the reference is cleared so it is not stopped
    // twice.
    if (mMediaProjection != null) {
      if (mMediaProjection != null) {
        mMediaProjection!!.stop()
      }
      mMediaProjection = null
    }


    // The RTC connection is closed through the shared service, and the shared reference is cleared
    // for any later instance.
    if (portalService != null) {
      if (portalService != null) {
        portalService!!.closeRTCConnection()
      }
      portalService = null
    }






    // The local sink is detached before the peer connection is closed so that no further frames
    // are routed to its target.
    localProxyVideoSink.setTarget(null)

    if (peerConnectionClient != null) {
      if (peerConnectionClient != null) {
        // The connection is closed before its EGL base is cleared, and the shared reference is
        // then set to null so later calls see no client.
        peerConnectionClient!!.close()
      }
      if (peerConnectionClient != null) {
        peerConnectionClient!!.clearEglBase()
      }
      peerConnectionClient = null
    }

    if (audioManager != null) {
      audioManager!!.stop()
      audioManager = null

    }


    // When the network is down, the user is told why the broadcast ended.
    if (!NetworkUtil.isNetworkAvailable(this)) {
      val msg = resources.getString(R.string.checkInternetConnection)
      showToast(msg)

      addLogs("disconnect ::  isNetworkAvailable :: FALSE ")
    }

    ErrorHandler.errorLog(this@BroadCasterActivity, "disconnect()", javaClass.simpleName, "disconnect end")
  }

  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  private fun callConnected() {
    ErrorHandler.errorLog(this@BroadCasterActivity, "callConnected()", javaClass.simpleName, "callConnected start")

    displaySettingMenu()

    IsCallConnected = true

    // The first successful connection (count 0) starts the broadcast: it stops the waiting dots,
    // sends the sharing notification and optionally forwards RTP and binds the microphone. Any
    // later call of this method is treated as a reconnect and only updates the status views.
    if (connectionCount == 0) {
      txtDotTextView!!.hideAndStop()
      sendPortalSharingNotificationApi()

      if (portalConfigBean != null) {

        // Forward the stream to the RTMP server unless this is a private session
        if (!portalConfigBean!!.sessionType.equals(getString(R.string.privateSession), ignoreCase = true)) {
          portalService!!.forwardRTPWithDualAudio(this@BroadCasterActivity, portalConfigBean!!.videoCodec, portalConfigBean!!.portalId, portalConfigBean!!.rtmpServer,
              portalConfigBean!!.rtmpDomain)
        }

        // The microphone service is bound only on the first connection and only when a config bean
        // is present.
        if (isDualAudio) {
          doBindServiceMicrophone()
        }
      }
    } else {
      txtContinue!!.visibility = View.VISIBLE
      txtSmallStatus!!.visibility = View.VISIBLE
      txtSmallStatus!!.text = getString(R.string.strReconnectStatus)

      val msg = resources.getString(R.string.strReconnection)
      updateStatus(msg)
    }
    // Incremented after the check, so the first connection sees 0 and every later one sees 1 or
    // more.
    connectionCount++


    peerConnectionClient!!.enableStatsEvents(true, 5000)

    ErrorHandler.errorLog(this@BroadCasterActivity, "callConnected()", javaClass.simpleName, "callConnected end")
  }

  private val handlerViewerCount = Handler()

  // Create the peer connection, then either send an offer or answer the remote offer
  // and add the remote ICE candidates.
  fun onSignalConnected(params: SignalingParameters) {
    ErrorHandler.errorLog(this@BroadCasterActivity, "onSignalConnected()", javaClass.simpleName, "onSignalConnected  start")

    addLogs("onSignalConnected() ::")

    // The peer connection is built on the UI thread, so the work inside runs later than this
    // method's end log.
    RxScheduler.runOnUi(Action1<Any> {
      signalingParameters = params

      var videoCapturer: VideoCapturer? = null
      if (peerConnectionParameters!!.videoCallEnabled) {
        videoCapturer = createVideoCapturer()
      }
      if (peerConnectionClient != null) {
        peerConnectionClient!!.createPeerConnection(
            localProxyVideoSink, ArrayList(), videoCapturer, signalingParameters)
      }

      // The initiator sends an offer. Otherwise the remote offer must be set as the remote
      // description before an answer can be created, and the remote ICE candidates are added after
      // that.
      if (signalingParameters!!.initiator) {
        logAndToast("Creating OFFER...")

        addLogs("onSignalConnected() ::Creating OFFER...")
        peerConnectionClient?.createOffer()

      } else {
        // With no offer SDP, no answer is created, but any ICE candidates are still added.
        if (params.offerSdp != null) {
          peerConnectionClient?.setRemoteDescription(params.offerSdp)

          logAndToast("Creating ANSWER...")

          addLogs("onSignalConnected() ::Creating ANSWER...")

          peerConnectionClient?.createAnswer()
        }
        if (params.iceCandidates != null) {
          for (iceCandidate in params.iceCandidates) {
            peerConnectionClient?.addRemoteIceCandidate(iceCandidate)
          }
        }
      }
    })

    ErrorHandler.errorLog(this@BroadCasterActivity, "onSignalConnected()", javaClass.simpleName, "onSignalConnected  end")
  }

  override fun onPeerConnectionClosed() {
    ErrorHandler.errorLog(this@BroadCasterActivity, "onPeerConnectionClosed()", javaClass.simpleName, "onPeerConnectionClosed start")

    // As in onDestroy, the close is logged as normal only when the user stopped the portal, and
    // otherwise as an automatic close.
    if (isPortalStopByUser) {
      fabricCustomLog(EVENT_PORTAL_BROAD_CAST, "Info",
          ACTION_PEER_CONNECTION_CLOSE, "Peer connection close")
    } else {
      fabricCustomLog(EVENT_PORTAL_BROAD_CAST, "Error",
          ACTION_PEER_CONNECTION_AUTO_CLOSE, "Peer connection auto close")
    }

    ErrorHandler.errorLog(this@BroadCasterActivity, "onPeerConnectionClosed()", javaClass.simpleName, "onPeerConnectionClosed end")
  }

  /**
   * Kept in the companion object, these values are shared by every instance of this activity and
   * outlive any single one, so they must be reset explicitly rather than relying on a new activity
   * starting clean.
   */
  companion object {

    private lateinit var TAG: String
    private var applicationStatus = 0
    private var portalService: PortalService? = null
    private var portalConfigBean: PortalConfigBean? = null
    private var peerConnectionClient: PeerConnectionClient? = null

    private var portalMicrophoneAudio: PortalMicrophoneAudio? = null

    /**
     * Holds the result of the screen capture permission request; only Activity.RESULT_OK allows a
     * capturer to be created.
     */
    private var mediaProjectionPermissionResultCode: Int = 0
    private var mediaProjectionPermissionResultData: Intent? = null

  }

  private var wavRecorder: WavRecorder? = null

}
