package com.obvaza.android.app.voice_call

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import com.obvaza.android.app.PortalTwoWayCommunication
import com.obvaza.android.app.PresenterFaceViewer
import com.obvaza.android.app.R
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.adapter.PortalLiveAdapter
import com.obvaza.android.app.ui.dailog.PortalMessageDialog
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionParameters
import com.obvaza.android.app.voice_call.webrtc.PortalSurfaceViewRenderer

class ViewerActivityRTMP : ParentActivity() {

    private var mContext: Context? = null

    /**
     *initial view for Private Session
     */
    private var rlPrivate: RelativeLayout? = null
    var vGLSurfaceViewCall: PortalSurfaceViewRenderer? = null
    var vGLSurfaceViewCallNormal: PortalSurfaceViewRenderer? = null
    private var vGLSurfaceViewPresenterFace: PortalSurfaceViewRenderer? = null
    private var vGLSurfaceViewPresenterFaceNormal: PortalSurfaceViewRenderer? = null
    private var llPublicOptions: LinearLayout? = null
    private var liveBtn: TextView? = null
    private var tvOrientation: TextView? = null


    /**
     *
     *initial view for live Session
     */
    private var overlay: View? = null
    private var rlPublicNormal: RelativeLayout? = null
    private var rlConnectingLive: RelativeLayout? = null
    private var rlLive: RelativeLayout? = null
    private var vGLSurfaceViewPresenterFaceLive: PortalSurfaceViewRenderer? = null
    private var vGLSurfaceViewPresenterFaceLiveNormal: PortalSurfaceViewRenderer? = null
    private var rlConnecting: RelativeLayout? = null
    var displayUsingRTMP = false
    private var simpleExoPlayerView: PlayerView? = null

    /**
     * layout for chat view
     */
    private var relativeChatLayout: FrameLayout? = null
    private var recyclerChatView: RecyclerView? = null
    private var portalLiveAdapter: PortalLiveAdapter? = null
    private var isPortalChatEnable: Boolean = false
    var myUserId: String? = null
    private var portalMessageDialog: PortalMessageDialog? = null


    private var portalId: String? = null
    private var portalType: String? = null
    private var presenterName: String? = null
    private var presenterNameViewerFace: String? = null
    private var variationNo = 0
    private var portalTwoWayCommunication: PortalTwoWayCommunication? = null
    var presenterFaceViewer: PresenterFaceViewer? = null
    private var peerConnectionParametersViewerFace: PeerConnectionParameters? = null

    private var rlPrivateNormal: RelativeLayout? = null
    private var switchOnAudio: Switch? = null
    private var switchFrontCamera: Switch? = null
    private var switchCam: Switch? = null

    private var layoutFrontCamera: LinearLayout? = null
    private var llPrivateOptions: LinearLayout? = null

    private var viewerOrientation: String = "portrait"
    /**
     * Default surface size of 1000 by 1000 until a real size is known.
     */
    private var surfaceWidth = 1000
    private var surfaceHeight = 1000
    var doubleBackToExitPressedOnce = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        addLogs("onCreate()")
        setContentView(R.layout.activity_viewer_rtmp)
        // Global flag marking that a viewer screen is open; it is set before any session setup
        // runs.
        Constant.IS_VIEWER_ACTIVITY = true
        getIntentData()
        initObject()
        initUIView()
        registerForClickEvent()
        // Public and live sessions are played through the ExoPlayer view over RTMP, private
        // sessions through the WebRTC surfaces; a null or unrecognised type falls through to the
        // error toast and leaves both layouts in their inflated state.
        if (AppUtils.isStrNotNull(portalType) && (portalType.equals(getString(R.string.publicSession), ignoreCase = true) || portalType.equals(getString(R.string.liveSession), ignoreCase = true))) {
            initExoPlayer()
            displayUsingRTMP = true
            rlLive?.visibility = View.VISIBLE
            rlPrivate?.visibility = View.GONE
            when (variationNo) {
                // Variations 0, 2, 3 and 4 hide the whole normal public layout, while the others
                // only hide the option bar; every variation shows the connecting screen.
                2, 0, 3, 4 -> {
                    rlPublicNormal?.visibility = View.GONE
                    rlConnectingLive?.visibility = View.VISIBLE
                }
                else -> {
                    llPublicOptions?.visibility = View.GONE
                    rlConnectingLive?.visibility = View.VISIBLE
                }
            }

        } else if (portalType.equals(getString(R.string.privateSession), ignoreCase = true)) {
            displayUsingRTMP = false
            rlLive?.visibility = View.GONE
            rlPrivate?.visibility = View.VISIBLE
            when (variationNo) {
                // Variations 0, 2, 3 and 4 pass true so the "Normal" call surface is shown; every
                // other variation uses the plain call surface and hides the private options.
                0, 2, 3, 4 -> {
                    rlPrivateNormal?.visibility = View.GONE
                    rlConnecting?.visibility = View.VISIBLE
                    initSurfaceView(true)
                }
                else -> {
                    rlConnecting?.visibility = View.VISIBLE
                    llPrivateOptions?.visibility = View.GONE
                    initSurfaceView(false)
                }

            }

        } else {
            logAndToast("session type is  not correct")
        }

        addLogs("variationNo :: $variationNo")

        // Variations 7 and 8 are the only ones that start a presenter-face stream, and they are
        // also the only ones that show the overlay below.
        if (variationNo == 7 || variationNo == 8) {

            // These delayed callbacks capture the activity and still run if it is finishing, since
            // nothing cancels them.
            Handler().postDelayed({
                if (portalType.equals(getString(R.string.privateSession), ignoreCase = true)) {
                    // Both delayed branches dereference myUserId with !!, so it must be non-null
                    // by the time the 500 ms delay expires or this throws; the viewer is built on
                    // a different surface for private and live sessions.
                    presenterFaceViewer = PresenterFaceViewer(this, "PF_" + presenterName, vGLSurfaceViewPresenterFace, myUserId!!)
                    vGLSurfaceViewPresenterFace?.visibility = View.VISIBLE

                } else {
                    presenterFaceViewer = PresenterFaceViewer(this, "PF_" + presenterName, vGLSurfaceViewPresenterFaceLive, myUserId!!)
                    vGLSurfaceViewPresenterFaceLive?.visibility = View.VISIBLE
                }
                addLogs("PresenterFaceViewer :: Service started")
            }, 500)
        }
        doBindXMPPService()
        enableDisableViewerFrontCam()
        updateViewerCount(true)

        // Two seconds after creation, variations 2, 3 and 4 force the front-camera switch on and
        // hide its row so the viewer cannot turn it off, then the menu is hidden for all
        // variations.
        Handler().postDelayed({
            if (variationNo == 2 || variationNo == 3 || variationNo == 4) {
                switchFrontCamera?.isChecked = true
                layoutFrontCamera?.visibility = View.GONE
            }
            hideMenu()
        }, 2000)

        if (variationNo == 7 || variationNo == 8) {
            overlay?.visibility = View.VISIBLE
        } else
            overlay?.visibility = View.GONE
        if (variationNo == 0) {
            Logger.d("PORTAL_GROUP_CALL VIEWER", "VOICE $portalId")
            // The two-way voice channel starts six seconds after creation and only for variation
            // 0; its room name is "VOICE" followed by the portal id, so a null id yields
            // "VOICEnull".
            Handler().postDelayed({
                Logger.d("PORTAL_GROUP_CALL_PRESENTER", "VOICE$portalId")
                addLogs("PortalTwoWayCommunication :: Service start")
                // Rechecked because variationNo is a mutable field and may change during the
                // six-second delay.
                if (variationNo == 0)
                    portalTwoWayCommunication = PortalTwoWayCommunication(this, "VOICE$portalId", false)
            }, 6000)

        }
        liveBtn?.visibility = View.GONE
        joinRoomBackground()

        ErrorHandler.errorLog(this, "onClick()", javaClass.simpleName, "imgBack_click  end")

    }

    /**
     * Looks up both call surfaces every time but makes only one visible, then binds the call
     * service, so this should run once per private session.
     */
    private fun initSurfaceView(isNormal: Boolean) {
        ErrorHandler.errorLog(this, "initSurfaceView()", javaClass.simpleName, "initSurfaceView  start")
        vGLSurfaceViewCall = findViewById(R.id.vGLSurfaceViewCall)
        vGLSurfaceViewCallNormal = findViewById(R.id.vGLSurfaceViewCallNormal)
        if (isNormal)
            vGLSurfaceViewCallNormal?.visibility = View.VISIBLE
        else
            vGLSurfaceViewCall?.visibility = View.VISIBLE

        // The orientation label is shown only for private sessions, because only this path calls
        // the method.
        tvOrientation?.visibility = View.VISIBLE
        doBindService()
        ErrorHandler.errorLog(this, "initSurfaceView()", javaClass.simpleName, "initSurfaceView  end")

    }


}
