package com.obvaza.android.app.voice_call

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.gson.Gson
import com.obvaza.android.app.PortalTwoWayCommunication
import com.obvaza.android.app.PresenterFaceViewer
import com.obvaza.android.app.modal.ChatMessage
import com.obvaza.android.app.newdesign.model.PortalViewerEmojiBean
import com.obvaza.android.app.newdesign.ui.adapter.EmojiListAdapter
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.adapter.PortalLiveAdapter
import com.obvaza.android.app.ui.dailog.PortalMessageDialog
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.voice_call.service.PortalService
import com.obvaza.android.app.voice_call.service.ServiceCallbacks
import com.obvaza.android.app.voice_call.vf.PeerConnectionClientVF
import com.obvaza.android.app.voice_call.vf.PortalServiceVF
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionParameters
import com.obvaza.android.app.voice_call.webrtc.PortalSurfaceViewRenderer
import com.obvaza.android.app.voice_call.webrtc.ProxyVideoSink
import com.obvaza.android.app.voice_call.webrtc.RTCAudioManager
import com.obvaza.android.app.voice_call.webrtc.SignalingParameters
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText
import java.util.ArrayList
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import org.jivesoftware.smackx.muc.MultiUserChat
import org.webrtc.EglBase
import org.webrtc.VideoCapturer
import org.webrtc.VideoSink

class ViewerActivityRTMP : ParentActivity() {

    private var simpleExoPlayerView: PlayerView? = null
    private var relativeChatLayout: FrameLayout? = null
    private var vGLSurfaceViewCall: PortalSurfaceViewRenderer? = null
    private var vGLSurfaceViewPresenterFace: PortalSurfaceViewRenderer? = null
    private var vGLSurfaceViewPresenterFaceLive: PortalSurfaceViewRenderer? = null
    private var vGLSurfaceViewCallNormal: PortalSurfaceViewRenderer? = null
    var vGLSurfaceViewPresenterFaceNormal: PortalSurfaceViewRenderer? = null
    var vGLSurfaceViewPresenterFaceLiveNormal: PortalSurfaceViewRenderer? = null
    /**
     * Remote video sinks kept in a mutable list, so sinks can be added or removed while a call is
     * running.
     */
    private val remoteSinks: MutableList<VideoSink> =
        ArrayList<VideoSink>()
    private var switchCam: Switch? = null
    var switchFrontCamera: Switch? = null
    private var btnSwitchCam: ImageView? = null
    private var overlay: View? = null

    private var switchOnAudio: Switch? = null
    private var tvOrientation: TextView? = null
    /**
     * Starts as "portrait". The presenter's orientation is kept separately in the companion.
     */
    private var viewerOrientation: String = "portrait"
    private var gifLayout: LinearLayout? = null
    private var docLayout: LinearLayout? = null
    private var galleryLayout: LinearLayout? = null
    private var cameraLayout: LinearLayout? = null
    private var tvFrontBackCam: TextView? = null
    private var mainLayout: RelativeLayout? = null

    private var simpleExoPlayerNormal: PlayerView? = null
    private var player: SimpleExoPlayer? = null

    //******Chat Related ************
    var gson: Gson? = null
    /**
     * lateinit: any read before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var chatMessageArrayList: ArrayList<ChatMessage>
    private var emojiList: RecyclerView? = null
    private var recyclerChatView: RecyclerView? = null
    private var editChat: EmojiconEditText? = null
    private var imgAttachment: ImageView? = null
    private var imgChatSend: ImageView? = null
    private var imgCloseChat: ImageView? = null
    private var imgEmoji: ImageView? = null
    private var imgMenu: ImageView? = null
    private var layoutChat: LinearLayout? = null

    private var isPortalChatEnable = false
    private var attachmentLayout: CardView? = null
    private var layoutFrontCamera: LinearLayout? = null

    private var emojiBeans: ArrayList<PortalViewerEmojiBean>? = null

    private var mCurrentPhotoPath: String? = null
    private var docImage: String? = null

    var isPresenterCameraOn = false


    private var isOne2OnePrivate = false
    private var llMenuItem: LinearLayout? = null
    var llPrivateOptions: LinearLayout? = null
    private var llPublicOptions: LinearLayout? = null
    private var portalMessageDialog: PortalMessageDialog? = null

    private var layoutAudio: LinearLayout? = null
    private var layoutScreensShot: LinearLayout? = null
    private var layoutSwitchCamera: LinearLayout? = null
    private var layoutExit: LinearLayout? = null
    private var layoutPIP: LinearLayout? = null

    var rlConnecting: RelativeLayout? = null
    var rlPrivateNormal: RelativeLayout? = null
    private var rlConnectingLive: RelativeLayout? = null
    private var rlLive: RelativeLayout? = null
    private var rlPrivate: RelativeLayout? = null
    private var rlPublicNormal: RelativeLayout? = null
    private var tvConnectingUserLive: TextView? = null

    private var displayPIP = false
    private var displayName: String = ""
    private var profileImagePath: String = ""
    private var accessUserID: String? = null
    private val logBuilder = StringBuilder()


    private val remoteProxyRendererViewerFace =
        ProxyVideoSink()
    private val localProxyVideoSinkViewerFace =
        ProxyVideoSink()

    /**
     * Drag bounds used by touchListener. They stay at 1000 x 1000 until they are reassigned.
     */
    private var surfaceWidth = 1000
    private var surfaceHeight = 1000

    private val remoteProxyRenderer =
        ProxyVideoSink()
    private val localProxyVideoSink =
        ProxyVideoSink()

    /**
     * Companion members are shared by every instance of this activity. mContext,
     * peerConnectionClientViewerFace, presenterOrientation and multiUserChat outlive any single
     * instance.
     */
    companion object {
        val TAG: String = ViewerActivityRTMP::class.java.simpleName
        // Static Context reference used for ErrorHandler logging. It holds whatever was last
        // assigned, even after that activity is gone.
        var mContext: Context? = null
        const val JUST_TRACE = "Just a stack trace, nothing to worry about"
        const val BIND_XMPP_SERVICE = "doBindXMPPService()"
        const val UN_BIND_XMPP_SERVICE = "doUnbindServiceViewer()"
        const val SEND_MESSAGE = "sendXMPPMessage()"
        var peerConnectionClientViewerFace: PeerConnectionClientVF? = null
        private var presenterOrientation: String = "portrait"
        const val COPY_FILE_STREAM = "copyFileStream()"
        const val PORTAL_JSON = "getJsonForPortalSharing"
        private var multiUserChat: MultiUserChat? = null
        const val SERVICE_CONNECTED = "onServiceConnected()"
        const val SERVICE_DISCONNECTED = "onServiceDisconnected()"
        const val CREATING_ANSWER = "Creating ANSWER..."
        const val EXCEPTION = "===EXCEPTION===()"
        const val STREAM_DEVICE_TYPE_ANDROID = "android"
        const val STREAM_DEVICE_TYPE_IOS = "ios"
        const val STREAM_TYPE_VIDEO = "video"
        const val STREAM_TYPE_AUDIO = "audio"
    }


    private var tvConnectingUser: TextView? = null
    private var portalCreatorName: String? = null
    private var portalId: String? = null
    var portalType: String? = null
    var myUserId: String? = null
    var presenterName: String? = null
    private var liveBtn: TextView? = null
    private var loading: ProgressBar? = null
    var presenterNameViewerFace: String? = null

    //Adapter
    private var portalLiveAdapter: PortalLiveAdapter? = null


    private var viewConnecting: View? = null

    //Private layout
    private var viewConnectingPrivate: View? = null


    private var portalTwoWayCommunication: PortalTwoWayCommunication? = null

    var signalingParametersViewerFace: SignalingParameters? = null
    var peerConnectionClientSubscriber: PeerConnectionClient? = null
    var peerConnectionParametersViewerFace: PeerConnectionParameters? = null
    var peerConnectionParametersSubscriber: PeerConnectionParameters? = null

    private var audioManagerViewerFace: RTCAudioManager? = null
    private var audioManager: RTCAudioManager? = null


    /**
     * Flags for the three service bindings (PortalService, PortalServiceVF, XMPP), kept separate
     * so each one can be unbound on its own.
     */
    private var mShouldUnbindService = false
    private var mShouldUnbindServiceViewerFace = false
    private var mShouldUnbindServiceXMPPService = false
    var presenterFaceViewer: PresenterFaceViewer? = null


    var displayUsingRTMP = false
    var containsDualAudio = false

    //WebRtc Related

    private var rootEglBase: EglBase? = null
    private var rootEglBaseViewerFace: EglBase? = null


    // For Android Device Type

    private var senderDeviceType: String = ""


    //for Double Tab to exist implementation
    private var doubleBackToExitPressedOnce = false

    var isRequireIOSAudioConnect = false


    /**
     * Starts true, so the first connection attempt can be told apart from later ones.
     */
    private var isFirstTimeConnecting = true

    var peerConnectionParameters: PeerConnectionParameters? = null

    var peerConnectionClient: PeerConnectionClient? = null
    private var videoCapturer: VideoCapturer? = null


    var isCloseByViewer = false

    /**
     * ICE state for the subscriber connection. iceConnectedVF tracks the viewer-face connection.
     */
    var iceConnected = false
    var iceConnectedVF = false

    var variationNo = 0


    /**
     * Event and action labels used when logging the portal session.
     */
    val EVENT_PORTAL_VIEW = "Portal View"
    val ACTION_SOCKET_CONNECTED = "Socket Connected"
    val ACTION_PRESENTER_ERROR = "Presenter Error"
    val ACTION_PRESENTER_CLOSE = "Presenter Close"
    val ACTION_PRESENTER_AUTO_CLOSE = "Presenter AutoClose"
    val ACTION_VIEWER_CLOSE = "Viewer Close"
    val ACTION_VIEWER_AUTO_CLOSE = "Viewer AutoClose"
    val ACTION_VIEWER_ERROR = "Viewer Error"
    private val ACTION_XMPP_ROOM_JOINED = "XMPP Room Joined"
    private val ACTION_XMPP_ROOM_JOIN_ERROR = "XMPP Room Join error"
    val ACTION_DTLS_CONNECTED = "DTLS Connected"
    val ACTION_DTLS_DISCONNECTED = "DTLS Disconnected"
    val ACTION_DTLS_AUTO_DISCONNECTED = "DTLS AutoDisconnected"

    // Drags the touched view, keeping it inside the surface bounds
    private var touchListener: View.OnTouchListener = object : View.OnTouchListener {
        // Raw screen coordinates from the previous event, so each move applies only the distance
        // since that event.
        private var lastX = 0
        private var lastY = 0

        // Clamps the dragged view inside surfaceWidth x surfaceHeight while keeping its size. For
        // a 200-pixel-wide view with surfaceWidth 1000, a move that would put left at 950 gives
        // right 1150, which is clamped to right 1000 and left 800.
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastX = event.rawX.toInt()
                    lastY = event.rawY.toInt()
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX.toInt() - lastX
                    val dy = event.rawY.toInt() - lastY
                    var left = v.left + dx
                    var top = v.top + dy
                    var right = v.right + dx
                    var bottom = v.bottom + dy
                    // Past the left or top edge the view is pinned at 0 and the far edge is reset
                    // to the view's own width or height, so the view never shrinks.
                    if (left < 0) {
                        right = v.width
                        left = 0
                    }
                    // The right and bottom checks run after the left and top checks, so the far
                    // edge is the last one enforced.
                    if (right > surfaceWidth) {
                        right = surfaceWidth
                        left = right - v.width
                    }
                    if (top < 0) {
                        bottom = v.height
                        top = 0
                    }
                    if (bottom > surfaceHeight) {
                        bottom = surfaceHeight
                        top = bottom - v.height
                    }
                    v.layout(left, top, right, bottom)
                    // Taken after layout so the next ACTION_MOVE measures from this position, not
                    // from ACTION_DOWN.
                    lastX = event.rawX.toInt()
                    lastY = event.rawY.toInt()
                }
            }
            // The touch is always consumed. Returning false on ACTION_DOWN would stop the view
            // from receiving the following ACTION_MOVE events.
            return true
        }
    }


    private var clickCallback: EmojiListAdapter.ClickCallback = object : EmojiListAdapter.ClickCallback {
        override fun OnClick(pos: Int) {
            // emojiBeans must be loaded before any click, and pos must be a valid index into it.
            // Otherwise this throws.
            val emoji = emojiBeans!![pos].emojiName
            // The emoji is sent to the others first, then shown flying locally.
            sendEmoji(emoji)
            setFlyingEmoji(emoji)
        }
    }


    /**
     * This binding only logs connect and disconnect. The binder it receives is never used.
     */
    private val mConnectionXMPP: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(
            name: ComponentName,
            service: IBinder
        ) {

            addLogs(SERVICE_CONNECTED)
        }

        override fun onServiceDisconnected(name: ComponentName) {

            addLogs(SERVICE_DISCONNECTED)
        }
    }

    private val mConnectionViewerFace: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(
            className: ComponentName,
            service: IBinder
        ) {
            // The binder must be a PortalServiceVF.LocalBinder. Any other binder makes this cast
            // throw.
            portalServiceViewerFace = (service as PortalServiceVF.LocalBinder).service
            // Callbacks are registered before the peer config and the call start, so events raised
            // while the call starts reach this activity.
            portalServiceViewerFace?.setCallbacks(serviceCallbacks) //register listener
            addLogs("doBindServiceViewer() :: " + SERVICE_CONNECTED)
            initPeerConfigViewer()
            startCallViewer()
        }

        override fun onServiceDisconnected(className: ComponentName) {
            ErrorHandler.errorLog(
                mContext,SERVICE_CONNECTED,
                this.javaClass.simpleName,
                "onServiceDisconnected() start"
            )
            // Only the reference is dropped. Nothing here rebinds or ends the viewer-face call.
            portalServiceViewerFace = null
            Logger.d(TAG, "viewerTest 4")
            addLogs("doBindServiceViewer() :: " + SERVICE_DISCONNECTED)
            ErrorHandler.errorLog(
                mContext,SERVICE_DISCONNECTED, this.javaClass.simpleName,
                "onServiceDisconnected() end"
            )
        }
    }

    private var peerConnectionClientVF: PeerConnectionClientVF.PeerConnectionEventsVF =
        PeerConnectionClientVFEventsListener(this@ViewerActivityRTMP)

    var serviceCallbacks: ServiceCallbacks = ViewerServiceCallbacks(this@ViewerActivityRTMP)

    var portalService: PortalService? = null
    var portalServiceViewerFace: PortalServiceVF? = null

    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(
            className: ComponentName,
            service: IBinder
        ) {
            addLogs(SERVICE_CONNECTED)
            // The binder must be a PortalService.LocalBinder. Any other binder makes this cast
            // throw.
            portalService = (service as PortalService.LocalBinder).service
            // Same order as the viewer-face binding: register callbacks, then initPeerConfig, then
            // startCall.
            portalService?.setCallbacks(portalServiceCallbacks) // register

            initPeerConfig()
            startCall()

        }

        override fun onServiceDisconnected(className: ComponentName) {
            addLogs(SERVICE_DISCONNECTED)
            // Later calls through portalService become no-ops through the safe calls until the
            // service connects again.
            portalService = null
        }
    }

    var portalServiceCallbacks: ServiceCallbacks = ViewerPortalServiceCallbacks(this@ViewerActivityRTMP)

    /**
     * toMediaTypeOrNull returns null for a malformed type. These literals are well-formed, so the
     * values are not null.
     */
    private val txtMediaType: MediaType? = "text/plain".toMediaTypeOrNull()
    private val imageMediaType: MediaType? = "image/jpeg".toMediaTypeOrNull()

    private var peerConnectionEvents: PeerConnectionClient.PeerConnectionEvents = ViewerPeerConnectionEvents(this@ViewerActivityRTMP)

    private var iosAudioCallback: PeerConnectionClient.PeerConnectionEvents = ViewerIosAudioCallback(this@ViewerActivityRTMP)

}
