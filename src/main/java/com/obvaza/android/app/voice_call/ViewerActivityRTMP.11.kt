package com.obvaza.android.app.voice_call

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.obvaza.android.app.R
import com.obvaza.android.app.events.Events
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.voice_call.vf.PeerConnectionClientVF
import com.obvaza.android.app.voice_call.vf.PortalServiceVF
import com.obvaza.android.app.voice_call.webrtc.PortalSurfaceViewRenderer
import com.obvaza.android.app.voice_call.webrtc.RTCAudioManager
import com.obvaza.android.app.xmpp.MyXMPPService
import org.greenrobot.eventbus.Subscribe
import org.webrtc.EglBase

/**
 * Screen that shows a presenter's stream, with ExoPlayer for playback and a bound PortalServiceVF
 * for the viewer-face call. Which views are laid out depends on variationNo.
 */
class ViewerActivityRTMP : ParentActivity() {
    private var player: SimpleExoPlayer? = null
    private var audioManagerViewerFace: RTCAudioManager? = null
    private var rootEglBaseViewerFace: EglBase? = null
    private var mShouldUnbindServiceXMPPService = false
    private var mShouldUnbindServiceViewerFace = false
    var presenterName: String? = null
    var presenterNameViewerFace: String? = null
    var portalServiceViewerFace: PortalServiceVF? = null

    var llPrivateOptions: LinearLayout? = null
    var vGLSurfaceViewPresenterFace: PortalSurfaceViewRenderer? = null
    private var viewerOrientation = "portrait"
    /**
     * The default surface size is square (1000 x 1000), so swapping width and height has no effect
     * until these values change.
     */
    private var surfaceWidth = 1000
    private var surfaceHeight = 1000

    var variationNo: Int = 0
    private var simpleExoPlayerView: PlayerView? = null
    private var llPublicOptions: LinearLayout? = null
    var vGLSurfaceViewPresenterFaceLive: PortalSurfaceViewRenderer? = null
    private var simpleExoPlayerNormal: PlayerView? = null



    fun doBindXMPPService() {
        try {
            addLogs("doBindXMPPService()")
            val serviceIntent = Intent(this, MyXMPPService::class.java)
            // bindService returns false when the service can't be found or bound. The flag is then
            // left false, so doUnbindXMPPService skips unbindService, which would throw for a
            // connection that was never bound.
            if (bindService(serviceIntent, mConnectionXMPP, Context.BIND_AUTO_CREATE)) {
                mShouldUnbindServiceXMPPService = true
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            addLogs("doBindXMPPService() :: ===EXCEPTION===()  :: " + ex.message)
        }
    }


    /**
     * Safe to call more than once: the flag is cleared after the first unbind.
     */
    fun doUnbindXMPPService() {
        if (mShouldUnbindServiceXMPPService) {
            addLogs("doUnbindXMPPService()")
            unbindService(mConnectionXMPP)
            mShouldUnbindServiceXMPPService = false
        }
    }

    override fun onStart() {
        super.onStart()
        ErrorHandler.errorLog(this, "onStart()", javaClass.simpleName, "onStart start")
        // A global flag that is true only between onStart and onStop, so other code can tell that
        // this screen is visible.
        Constant.IS_VIEWER_ACTIVITY = true
        ErrorHandler.errorLog(this, "onStart()", javaClass.simpleName, "onStart end")

    }


    override fun onStop() {
        super.onStop()
        ErrorHandler.errorLog(this, "onStop()", javaClass.simpleName, "onStop start")
        Constant.IS_VIEWER_ACTIVITY = false
        ErrorHandler.errorLog(this, "onStop()", javaClass.simpleName, "onStop end")
    }




    /**
     * EventBus handler for plain string events. The match against EVENT_XMPP_AUTHENTICATED ignores
     * case. Other strings, and null or empty ones, only produce log lines.
     */
    @Subscribe
    fun onEvent(string: String) {
        ErrorHandler.errorLog(this, "onEvent()", javaClass.simpleName, "onEvent start")
        if (AppUtils.isStrNotNull(string)) {
            Logger.d("authenticate", "false")
            if (string.equals(Events.EVENT_XMPP_AUTHENTICATED.toString(), ignoreCase = true)) {
                addLogs("EVENT_XMPP_AUTHENTICATED :: true")
                Logger.d("authenticate", "true")
            }
        }
        ErrorHandler.errorLog(this, "onEvent()", javaClass.simpleName, "onEvent end")
    }

    fun initPortalViewerFace() {
        // The viewer-face name is the presenter name with a "VF_" prefix. If presenterName is
        // null, the string template yields "VF_null".
        presenterNameViewerFace = "VF_$presenterName"
        // Create the EGL context before binding, so it exists when the service connection callback
        // runs.
        rootEglBaseViewerFace = EglBase.create()
        addLogs("initPortalViewerFace()")
        doBindServiceViewer()
    }

    fun doBindServiceViewer() {
        addLogs("doBindServiceViewer()")
        val serviceIntent = Intent(this, PortalServiceVF::class.java)
        val bindResult =
            bindService(serviceIntent, mConnectionViewerFace, Context.BIND_AUTO_CREATE)
        if (bindResult) {
            mShouldUnbindServiceViewerFace = true
            addLogs("doBindServiceViewer()")
        } else {
            Logger.e(
                "VIEWER ACTIVITY",
                "Error: The requested service doesn't exist, or this client isn't allowed access to it."
            )
        }
    }


    /**
     * Only unbinds when a bind succeeded, and clears the flag so a second call does nothing.
     */
    fun doUnbindServiceViewer() {
        addLogs("doUnbindServiceViewer()")
        if (mShouldUnbindServiceViewerFace) {
            unbindService(mConnectionViewerFace)
            mShouldUnbindServiceViewerFace = false
        }
    }

    /**
     * Does nothing until the service connection has set portalServiceViewerFace. Calling this
     * before binding completes just logs and returns.
     */
    fun startCallViewer() {
        ErrorHandler.errorLog(mContext, "startCallViewer()", javaClass.simpleName, "startCallViewer start")
        if (null == portalServiceViewerFace) {
            Log.e(TAG, "portalService client is not allocated.")
            return
        }
        portalServiceViewerFace!!.connectToRoom()
        // The audio manager is created only after connectToRoom has been called on the service.
        audioManagerViewerFace = RTCAudioManager.create(applicationContext)
        Log.d(TAG, "Starting the audio manager...")


        audioManagerViewerFace?.start { audioDevice, availableAudioDevices ->
            // Audio device changes are ignored here.
        }
        ErrorHandler.errorLog(this, "startCallViewer()", javaClass.simpleName, "startCallViewer end")
    }


    /**
     * Resizes the call surfaces from the presenter and viewer orientations. presenterOrientation
     * is nullable, and the nullable equals returns false for null, so a null or unknown
     * orientation matches no branch and nothing is resized.
     */
    private fun surfaceViewOrientation() {
        ErrorHandler.errorLog(this, "surfaceViewOrientation()", javaClass.simpleName, "surfaceViewOrientation start")
        addLogs(
            "surfaceViewOrientation:: presenterOrientation " + presenterOrientation + " viewerOrientation "
                    + viewerOrientation
        )
        // View changes are posted to the UI thread, so this method can be called from any thread.
        RxScheduler.runOnUi {
            // Variations 0, 2, 3 and 4 only resize the normal call surface.
            if (variationNo == 0 || variationNo == 2 || variationNo == 3 || variationNo == 4) {
                if (presenterOrientation.equals("portrait", ignoreCase = true)
                    && viewerOrientation.equals("portrait", ignoreCase = true)
                ) {
                    // When the presenter is in portrait, width and height are passed as-is. When
                    // the presenter is in landscape, they are swapped, whatever the viewer's
                    // orientation.
                    getVGLSurfaceViewCallNormal()?.onFrameResolutionChanged(surfaceWidth, surfaceHeight, 0)
                } else if (presenterOrientation.equals("landscape", ignoreCase = true)
                    && viewerOrientation.equals("landscape", ignoreCase = true)
                ) {
                    getVGLSurfaceViewCallNormal()?.onFrameResolutionChanged(surfaceHeight, surfaceWidth, 0)
                } else if (presenterOrientation.equals("portrait", ignoreCase = true)
                    && viewerOrientation.equals("landscape", ignoreCase = true)
                ) {
                    getVGLSurfaceViewCallNormal()?.onFrameResolutionChanged(surfaceWidth, surfaceHeight, 0)
                } else if (presenterOrientation.equals("landscape", ignoreCase = true)
                    && viewerOrientation.equals("portrait", ignoreCase = true)
                ) {
                    getVGLSurfaceViewCallNormal()?.onFrameResolutionChanged(surfaceHeight, surfaceWidth, 0)
                }
            } else {
                // The remaining variations also set the options row direction: vertical for a
                // portrait viewer, where the face view is full width and _200sdp tall, and
                // horizontal for a landscape viewer, where it is _200sdp wide and full height.
                if (presenterOrientation.equals("portrait", ignoreCase = true)
                    && viewerOrientation.equals("portrait", ignoreCase = true)
                ) {
                    getVGLSurfaceViewCall()?.onFrameResolutionChanged(surfaceWidth, surfaceHeight, 0)
                    llPrivateOptions?.orientation = LinearLayout.VERTICAL
                    vGLSurfaceViewPresenterFace?.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        this@ViewerActivityRTMP.resources.getDimension(R.dimen._200sdp).toInt()
                    )
                    vGLSurfaceViewPresenterFace?.requestLayout()
                } else if (presenterOrientation.equals("landscape", ignoreCase = true)
                    && viewerOrientation.equals("landscape", ignoreCase = true)
                ) {
                    llPrivateOptions?.orientation = LinearLayout.HORIZONTAL
                    vGLSurfaceViewPresenterFace?.layoutParams = LinearLayout.LayoutParams(
                        this@ViewerActivityRTMP.resources.getDimension(R.dimen._200sdp).toInt(),
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    vGLSurfaceViewPresenterFace?.requestLayout()
                    getVGLSurfaceViewCall()?.onFrameResolutionChanged(surfaceHeight, surfaceWidth, 0)
                } else if (presenterOrientation.equals("landscape", ignoreCase = true)
                    && viewerOrientation.equals("portrait", ignoreCase = true)
                ) {
                    getVGLSurfaceViewCall()?.onFrameResolutionChanged(surfaceHeight, surfaceWidth, 0)
                    llPrivateOptions?.orientation = LinearLayout.VERTICAL
                    vGLSurfaceViewPresenterFace?.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        this@ViewerActivityRTMP.resources.getDimension(R.dimen._200sdp).toInt()
                    )
                    vGLSurfaceViewPresenterFace?.requestLayout()
                } else if (presenterOrientation.equals("portrait", ignoreCase = true)
                    && viewerOrientation.equals("landscape", ignoreCase = true)
                ) {
                    getVGLSurfaceViewCall()?.onFrameResolutionChanged(surfaceWidth, surfaceHeight, 0)
                    llPrivateOptions?.orientation = LinearLayout.HORIZONTAL
                    vGLSurfaceViewPresenterFace?.layoutParams = LinearLayout.LayoutParams(
                        this@ViewerActivityRTMP.resources.getDimension(R.dimen._200sdp).toInt(),
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    vGLSurfaceViewPresenterFace?.requestLayout()
                }
            }
        }
        ErrorHandler.errorLog(this, "surfaceViewOrientation()", javaClass.simpleName, "surfaceViewOrientation end")
    }


    /**
     * Video is turned off before disconnecting, and the service is unbound last, after
     * disconnectViewer.
     */
    private fun stopViewerFace() {
        if (peerConnectionClientViewerFace != null) {
            if (peerConnectionClientViewerFace != null) {
                peerConnectionClientViewerFace!!.setVideoEnabled(false)
            }
        }
        addLogs("stopViewerFace()")
        disconnectViewer()
        doUnbindServiceViewer()
    }


    /**
     * Picks the player scaling. Only when both presenter and viewer are in landscape does the
     * video fill the view and crop. Any other combination, including a null orientation, fits the
     * video inside the view. Variations other than 0, 2, 3, 4, 7 and 8 are left unchanged.
     */
    private fun rampPlayerOrientation() {
        addLogs("rampPlayerOrientation  RTMP  presenterOrientation ::$presenterOrientation  viewerOrientation $viewerOrientation")
        ErrorHandler.errorLog(this, "rampPlayerOrientation()", javaClass.simpleName, "rampPlayerOrientation start")
        if (variationNo == 0 || variationNo == 2 || variationNo == 3 || variationNo == 4) {
            if (presenterOrientation.equals("landscape", ignoreCase = true) && viewerOrientation.equals(
                    "landscape",
                    ignoreCase = true
                )
            ) {
                // Variations 0, 2, 3 and 4 adjust only the normal player view.
                simpleExoPlayerNormal?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                player?.videoScalingMode=C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
            } else {

                simpleExoPlayerNormal?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
        } else if (variationNo == 7 || variationNo == 8) {
            if (presenterOrientation.equals("landscape", ignoreCase = true) && viewerOrientation.equals(
                    "landscape",
                    ignoreCase = true
                )
            ) {

                // Variations 7 and 8 use the live player view.
                simpleExoPlayerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                player!!.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
            } else {

                simpleExoPlayerView!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
            // The public options layout follows the viewer's orientation only. In landscape the
            // face view is placed beside the player, _200sdp wide; in portrait it goes below,
            // _200sdp tall.
            if (viewerOrientation.equals("landscape", ignoreCase = true)) {
                llPublicOptions!!.orientation = LinearLayout.HORIZONTAL
                vGLSurfaceViewPresenterFaceLive?.layoutParams = LinearLayout.LayoutParams(
                    resources.getDimension(R.dimen._200sdp).toInt(),
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                vGLSurfaceViewPresenterFaceLive?.requestLayout()
            } else {
                llPublicOptions?.orientation = LinearLayout.VERTICAL
                vGLSurfaceViewPresenterFaceLive?.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    resources.getDimension(R.dimen._200sdp).toInt()
                )
                vGLSurfaceViewPresenterFaceLive?.requestLayout()
            }
        }
        ErrorHandler.errorLog(
            this,
            "rampPlayerOrientation()",
            javaClass.simpleName,
            "rampPlayerOrientation start"
        )

    }


    /**
     * Companion fields are static, so they are shared by every instance of this activity and
     * outlive any single one. presenterOrientation is read by both orientation methods.
     */
    companion object {
        var mContext: Context? = null
        var peerConnectionClientViewerFace: PeerConnectionClientVF? = null
        val TAG: String = ViewerActivityRTMP::class.java.simpleName
        private var presenterOrientation: String? = null
    }
}
