package com.obvaza.android.app.voice_call

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.PictureInPictureParams
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Log
import android.util.Rational
import android.view.MotionEvent
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.obvaza.android.app.BuildConfig
import com.obvaza.android.app.PortalTwoWayCommunication
import com.obvaza.android.app.PresenterFaceViewer
import com.obvaza.android.app.R
import com.obvaza.android.app.api.GetUserIdFromNameAPI
import com.obvaza.android.app.api.SavePortalChatAPI
import com.obvaza.android.app.events.Events
import com.obvaza.android.app.modal.ChatMessage
import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.newdesign.model.PortalViewerEmojiBean
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.newdesign.ui.adapter.EmojiListAdapter
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ChatMediaViewActivity
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.adapter.PortalLiveAdapter
import com.obvaza.android.app.ui.dailog.PortalMessageDialog
import com.obvaza.android.app.ui.service.AppCloseService
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.FilePath
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.animation.Direction
import com.obvaza.android.app.utils.animation.ZeroGravityAnimation
import com.obvaza.android.app.utils.image.ImagePicker
import com.obvaza.android.app.utils.image.ImageUtil
import com.obvaza.android.app.utils.margin.EqualSpacingItemDecoration
import com.obvaza.android.app.utils.network.NetworkUtil
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import com.obvaza.android.app.voice_call.service.PortalService
import com.obvaza.android.app.voice_call.service.ServiceCallbacks
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.voice_call.utils.XMPPEvent
import com.obvaza.android.app.voice_call.utils.XMPPMessageResponse
import com.obvaza.android.app.voice_call.vf.PeerConnectionClientVF
import com.obvaza.android.app.voice_call.vf.PortalServiceVF
import com.obvaza.android.app.voice_call.webrtc.DefaultConfig
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionParameters
import com.obvaza.android.app.voice_call.webrtc.PortalSurfaceViewRenderer
import com.obvaza.android.app.voice_call.webrtc.ProxyVideoSink
import com.obvaza.android.app.voice_call.webrtc.RTCAudioManager
import com.obvaza.android.app.voice_call.webrtc.SignalingParameters
import com.obvaza.android.app.voice_call.webrtc.StreamMode
import com.obvaza.android.app.xmpp.MyXMPP
import com.obvaza.android.app.xmpp.MyXMPPService
import hani.momanii.supernova_emoji_library.Actions.EmojIconActions
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.greenrobot.eventbus.Subscribe
import org.jivesoftware.smack.MessageListener
import org.jivesoftware.smack.SmackException
import org.jivesoftware.smack.XMPPException
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smackx.muc.MultiUserChat
import org.jivesoftware.smackx.muc.MultiUserChatException
import org.jivesoftware.smackx.muc.MultiUserChatManager
import org.json.JSONException
import org.json.JSONObject
import org.jxmpp.jid.EntityBareJid
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.jid.parts.Resourcepart
import org.jxmpp.stringprep.XmppStringprepException
import org.webrtc.Camera1Enumerator
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.PeerConnectionFactory
import org.webrtc.RendererCommon
import org.webrtc.SessionDescription
import org.webrtc.StatsReport
import org.webrtc.VideoCapturer
import org.webrtc.VideoSink
import retrofit2.Call
import rx.functions.Action1

/**
 * Screen that shows a presenter's stream, with ExoPlayer for playback and a bound PortalServiceVF
 * for the viewer-face call. Which views are laid out depends on variationNo.
 * Viewer screen that only receives a presenter's stream over WebRTC; it never sends its own media.
 * Signalling goes through PortalService, and the callbacks are handed back to this activity.
 */
class ViewerActivityRTMP : ParentActivity() {

    /**
     * Player view for variations other than 0, 2, 3 and 4; initExoPlayer attaches the player to it
     * only in that case, and the presenter's pause and resume events hide and show it.
     */
    private var simpleExoPlayerView: PlayerView? = null
    private var relativeChatLayout: FrameLayout? = null
    private var vGLSurfaceViewCall: PortalSurfaceViewRenderer? = null
    /**
     * Presenter-face surface for private sessions; for variations 7 and 8 onCreate hands it to
     * PresenterFaceViewer 500 ms after start, and surfaceViewOrientation resizes it to a 200sdp
     * strip that follows the viewer's orientation.
     */
    var vGLSurfaceViewPresenterFace: PortalSurfaceViewRenderer? = null
    /**
     * Presenter-face surface used instead of the private one when the session is public or live;
     * rtmpPlayerOrientation resizes it for variations 7 and 8.
     */
    var vGLSurfaceViewPresenterFaceLive: PortalSurfaceViewRenderer? = null
    private var vGLSurfaceViewCallNormal: PortalSurfaceViewRenderer? = null
    /**
     * Shown in onRestart when the presenter camera is on, with PresenterFaceViewer drawing into it
     * again.
     */
    var vGLSurfaceViewPresenterFaceNormal: PortalSurfaceViewRenderer? = null
    var vGLSurfaceViewPresenterFaceLiveNormal: PortalSurfaceViewRenderer? = null
    /**
     * Holds remoteProxyRenderer once initPeerConfig has run; both receive connections, video in
     * onViewerSDP and audio in onViewerSDPAUDIO, are created with this list as their remote sinks.
     */
    private val remoteSinks: MutableList<VideoSink> =
        ArrayList<VideoSink>()
    private var switchCam: Switch? = null
    /**
     * Turning this on checks the camera permission and starts the viewer-face stream; turning it
     * off tells the presenter and stops the stream. For variations 2, 3 and 4 onCreate turns it on
     * by itself 2 s after start.
     */
    var switchFrontCamera: Switch? = null
    private var btnSwitchCam: ImageView? = null
    /**
     * Visible only for variations 7 and 8; onCreate decides this once.
     */
    private var overlay: View? = null

    private var switchOnAudio: Switch? = null
    private var tvOrientation: TextView? = null
    /**
     * Holds "portrait" or "landscape" only; onConfigurationChanged updates it, and both
     * orientation methods compare it, ignoring case, with presenterOrientation.
     */
    private var viewerOrientation: String = "portrait"
    private var gifLayout: LinearLayout? = null
    private var docLayout: LinearLayout? = null
    private var galleryLayout: LinearLayout? = null
    private var cameraLayout: LinearLayout? = null
    private var tvFrontBackCam: TextView? = null
    private var mainLayout: RelativeLayout? = null

    private var simpleExoPlayerNormal: PlayerView? = null
    /**
     * Created only for public and live sessions, so it stays null during a private session and the
     * RTMP paths reach it through safe calls.
     */
    private var player: SimpleExoPlayer? = null

    //******Chat Related ************
    var gson: Gson? = null
    /**
     * The same list object that portalLiveAdapter displays; it is created in initObject before the
     * adapter, and each add below is followed by notifyItemInserted at size - 1 so adapter
     * positions stay in step with it.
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

    /**
     * From the intent's "isChatEnable"; when false, toggleChatLayout does nothing and startChat
     * only shows a toast, although incoming chat is still appended to the list.
     */
    private var isPortalChatEnable = false
    private var attachmentLayout: CardView? = null
    private var layoutFrontCamera: LinearLayout? = null

    /**
     * Seven reactions built in setEmojiList; the position clickCallback receives from the adapter
     * is an index into this list.
     */
    private var emojiBeans: ArrayList<PortalViewerEmojiBean>? = null

    /**
     * Set by createImageFile just before the camera intent starts; onActivityResult with request
     * code 1 reads it back as the captured photo.
     */
    private var mCurrentPhotoPath: String? = null
    /**
     * Path of the attachment being sent: picker results set it, sendFile and
     * savePortalChatImageApi read it, and a successful upload clears it.
     */
    private var docImage: String? = null

    /**
     * Read only in onRestart, where it decides whether the presenter face is shown again on the
     * normal surface.
     */
    var isPresenterCameraOn = false


    /**
     * From the intent's "isOne2one"; with displayPIP it decides, together with an Android sender,
     * whether the front-camera option is offered.
     */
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

    /**
     * Connecting screen for private sessions, shown by onCreate until the WebRTC video arrives.
     */
    var rlConnecting: RelativeLayout? = null
    var rlPrivateNormal: RelativeLayout? = null
    private var rlConnectingLive: RelativeLayout? = null
    private var rlLive: RelativeLayout? = null
    private var rlPrivate: RelativeLayout? = null
    private var rlPublicNormal: RelativeLayout? = null
    private var tvConnectingUserLive: TextView? = null

    /**
     * From the intent's "displayPIP"; only read by enableDisableViewerFrontCam.
     */
    private var displayPIP = false
    private var displayName: String = ""
    private var profileImagePath: String = ""
    /**
     * userId of the latest audio permission event; compared with myUserId to decide whether the
     * event is meant for this viewer.
     */
    private var accessUserID: String? = null
    /**
     * In-memory log that onDestroy uploads as the viewer log summary; logAndToast and addLogs both
     * append to it under its own lock.
     */
    private val logBuilder = StringBuilder()


    //Varibale for Face Viewer screen
    private val remoteProxyRendererViewerFace =
        ProxyVideoSink()
    /**
     * Local sink passed to PeerConnectionClientVF in onSignalConnectedVF; disconnectViewer clears
     * its target together with the remote one.
     */
    private val localProxyVideoSinkViewerFace =
        ProxyVideoSink()

    /**
     * Used only until initObject replaces them with the device width and height; they bound
     * touchListener's drag and are passed, swapped when the presenter is landscape, to
     * onFrameResolutionChanged.
     */
    private var surfaceWidth = 1000
    private var surfaceHeight = 1000

    /**
     * Forwards the presenter's frames to whichever call surface initPeerConfig picks for the
     * variation; disconnectJanus clears its target before the surfaces are released.
     */
    private val remoteProxyRenderer =
        ProxyVideoSink()
    /**
     * Local sink handed to the receive-only connections; the activity never gives it a target, it
     * only clears it in disconnectJanus.
     */
    private val localProxyVideoSink =
        ProxyVideoSink()

    /**
     * Static state shared by every instance: mContext points at the most recently created viewer
     * and multiUserChat at the joined room, so sendXMPPMessage works without an instance.
     */
    companion object {
        val TAG: String = ViewerActivityRTMP::class.java.simpleName
        @SuppressLint("StaticFieldLeak")
        @JvmStatic
        var mContext: Context? = null
        const val JUST_TRACE = "Just a stack trace, nothing to worry about"
        const val BIND_XMPP_SERVICE = "doBindXMPPService()"
        const val UN_BIND_XMPP_SERVICE = "doUnbindServiceViewer()"
        const val SEND_MESSAGE = "sendXMPPMessage()"
        // Kept in the companion, so a second viewer instance sees the same client;
        // disconnectViewer closes it and sets it back to null.
        var peerConnectionClientViewerFace: PeerConnectionClientVF? = null
        // Last orientation the presenter reported over XMPP, "portrait" until the first report;
        // being static, it carries over to the next viewer opened in the same process.
        private var presenterOrientation: String = "portrait"
        const val COPY_FILE_STREAM = "copyFileStream()"
        const val PORTAL_JSON = "getJsonForPortalSharing"
        // Room joined by joinRoom on a background thread; until that succeeds it is null and
        // sendXMPPMessage sends nothing.
        private var multiUserChat: MultiUserChat? = null
        const val SERVICE_CONNECTED = "onServiceConnected()"
        const val SERVICE_DISCONNECTED = "onServiceDisconnected()"
        const val CREATING_ANSWER = "Creating ANSWER..."
        const val EXCEPTION = "===EXCEPTION===()"
        const val STREAM_DEVICE_TYPE_ANDROID = "android"
        const val STREAM_DEVICE_TYPE_IOS = "ios"
        const val STREAM_TYPE_VIDEO = "video"
        const val STREAM_TYPE_AUDIO = "audio"

        // Sends the JSON text as the body of a group message to the joined room. A
        // NotConnectedException is only printed and an InterruptedException only logged, so
        // callers get no result telling them whether the message left.
        internal fun sendXMPPMessage(objMessage: JSONObject) {

            Logger.e(TAG, "xmpp json ::$objMessage")

            ErrorHandler.errorLog(mContext, "sendXMPPMessage()", mContext!!.javaClass.simpleName, "sendXMPPMessage() start")

            if (multiUserChat != null) {

                try {

                    multiUserChat?.sendMessage(objMessage.toString())

                    Logger.d(TAG, "sendMessage$objMessage")

                } catch (e: SmackException.NotConnectedException) {

                    e.printStackTrace()

                } catch (e: InterruptedException) {

                    ErrorHandler.errorLog(mContext, "sendXMPPMessage()", mContext!!.javaClass.simpleName, "===EXCEPTION===()${e.message}")

                    Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)

                }

            }

            ErrorHandler.errorLog(mContext, "sendXMPPMessage()", mContext!!.javaClass.simpleName, "sendXMPPMessage() end")

        }
    }


    private var tvConnectingUser: TextView? = null
    /**
     * Presenter's user name from the intent, shown in the "Connecting..." text of both connecting
     * screens.
     */
    private var portalCreatorName: String? = null
    /**
     * From the intent; appended to presenterName, carried in every chat message and the viewer
     * count request, and passed to AppCloseService once the room is joined.
     */
    private var portalId: String? = null
    var portalType: String? = null
    var myUserId: String? = null
    /**
     * The intent's "sPresenterName" with portalId appended, e.g. "host" and "42" give "host42"; it
     * is the chat room name, the RTMP stream key after spaces are removed, the WebRTC room and the
     * base of the "PF_" and "VF_" names.
     */
    var presenterName: String? = null
    private var liveBtn: TextView? = null
    private var loading: ProgressBar? = null
    /**
     * "VF_" + presenterName, set in initPortalViewerFace; sent as portalName and inside fileName
     * in the viewer-face join payload.
     */
    var presenterNameViewerFace: String? = null

    //Adapter
    private var portalLiveAdapter: PortalLiveAdapter? = null


    private var viewConnecting: View? = null

    //Private layout
    private var viewConnectingPrivate: View? = null


    /**
     * Created only for variation 0, 6 s after onCreate, with the name "VOICE" + portalId; every
     * other use goes through safe calls because it may still be null.
     */
    private var portalTwoWayCommunication: PortalTwoWayCommunication? = null

    var signalingParametersViewerFace: SignalingParameters? = null
    var peerConnectionClientSubscriber: PeerConnectionClient? = null
    var peerConnectionParametersViewerFace: PeerConnectionParameters? = null
    var peerConnectionParametersSubscriber: PeerConnectionParameters? = null

    private var audioManagerViewerFace: RTCAudioManager? = null
    private var audioManager: RTCAudioManager? = null


    /**
     * True only between a successful bindService for PortalService and the matching unbind;
     * doUnbindService checks it so unbindService runs only after a successful bind, and once per
     * bind.
     */
    private var mShouldUnbindService = false
    /**
     * Same guard for the PortalServiceVF binding, checked by doUnbindServiceViewer.
     */
    private var mShouldUnbindServiceViewerFace = false
    /**
     * Same guard for the MyXMPPService binding, checked by doUnbindXMPPService.
     */
    private var mShouldUnbindServiceXMPPService = false
    /**
     * Created for variations 7 and 8 only; disConnectAll disconnects it and sets it to null.
     */
    var presenterFaceViewer: PresenterFaceViewer? = null


    /**
     * True for public and live sessions; it sends screenshots and orientation changes to the
     * ExoPlayer paths instead of the WebRTC surface ones.
     */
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
     * True until the player first reaches STATE_READY; before that, buffering shows the full
     * connecting screen, afterwards buffering only shows the small spinner.
     */
    private var isFirstTimeConnecting = true

    var peerConnectionParameters: PeerConnectionParameters? = null

    var peerConnectionClient: PeerConnectionClient? = null
    private var videoCapturer: VideoCapturer? = null


    /**
     * Set by disConnectAll; in the "gxb" flavour onStop and onStart skip their teardown and rejoin
     * once it is true.
     */
    var isCloseByViewer = false

    var iceConnected = false
    var iceConnectedVF = false

    /**
     * Layout variant parsed from the intent's "VariationNo" string, 0 if absent or "null".
     * Variations 0, 2, 3 and 4 use the views suffixed Normal, 7 and 8 the alternative views with
     * presenter-face panes, and other values fall into the else branches.
     */
    var variationNo = 0


    /**
     * Event and action names passed to fabricCustomLog for analytics.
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
        // Raw screen coordinates of the previous touch event; each move measures its delta from
        // here and then stores the new position.
        private var lastX = 0
        private var lastY = 0

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastX = event.rawX.toInt()
                    lastY = event.rawY.toInt()
                }
                MotionEvent.ACTION_MOVE -> {
                    // Delta since the previous event, e.g. a finger going from x 300 to x 320
                    // gives dx 20, which shifts all four edges right by 20.
                    val dx = event.rawX.toInt() - lastX
                    val dy = event.rawY.toInt() - lastY
                    var left = v.left + dx
                    var top = v.top + dy
                    var right = v.right + dx
                    var bottom = v.bottom + dy
                    // Each edge that leaves 0..surfaceWidth or 0..surfaceHeight is pulled back and
                    // the opposite edge is set from the view's size, so the view keeps its width
                    // and height: with width 200 and surfaceWidth 1080, a right edge of 1100
                    // becomes 1080 and left becomes 880.
                    if (left < 0) {
                        right = v.width
                        left = 0
                    }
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
                    // Moves the view by laying it out directly, without changing its layout
                    // params.
                    v.layout(left, top, right, bottom)
                    lastX = event.rawX.toInt()
                    lastY = event.rawY.toInt()
                }
            }
            // Consumes every event so the view keeps receiving moves after ACTION_DOWN.
            return true
        }
    }


    /**
     * A tap both sends the emoji to the room and flies it locally, because handleXMPPMessage drops
     * emoji whose userId equals myUserId and so would never show this viewer's own reaction.
     */
    private var clickCallback: EmojiListAdapter.ClickCallback = object : EmojiListAdapter.ClickCallback {
        override fun OnClick(pos: Int) {
            val emoji = emojiBeans!![pos].emojiName
            sendEmoji(emoji)
            setFlyingEmoji(emoji)
        }
    }


    /**
     * Binding keeps MyXMPPService running for this screen; the returned binder is not used, only
     * logged.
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

    /**
     * Once PortalServiceVF is bound, callbacks are registered and the peer connection factory is
     * built before startCallViewer connects, because onSignalConnectedVF dereferences
     * peerConnectionClientViewerFace with !! when signalling arrives.
     */
    private val mConnectionViewerFace: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(
            className: ComponentName,
            service: IBinder
        ) {
            portalServiceViewerFace = (service as PortalServiceVF.LocalBinder).service
            portalServiceViewerFace?.setCallbacks(serviceCallbacks) //register listener
            addLogs("doBindServiceViewer() :: " + SERVICE_CONNECTED)
            initPeerConfigViewer()
            startCallViewer()
        }

        // Android calls this only when the connection to the service is lost, not after
        // unbindService, so a normal stop clears portalServiceViewerFace in disconnectViewer
        // instead.
        override fun onServiceDisconnected(className: ComponentName) {
            ErrorHandler.errorLog(
                mContext,SERVICE_CONNECTED,
                this.javaClass.simpleName,
                "onServiceDisconnected() start"
            )
            portalServiceViewerFace = null
            Logger.d(TAG, "viewerTest 4")
            addLogs("doBindServiceViewer() :: " + SERVICE_DISCONNECTED)
            ErrorHandler.errorLog(
                mContext,SERVICE_DISCONNECTED, this.javaClass.simpleName,
                "onServiceDisconnected() end"
            )
        }
    }

    /**
     * Listener given to PeerConnectionClientVF in initPeerConfigViewer; the getter and setter
     * further down can replace it before that call.
     */
    private var peerConnectionEventsVF: PeerConnectionClientVF.PeerConnectionEventsVF =
        PeerConnectionClientVFListener(this@ViewerActivityRTMP)

    /**
     * Callbacks registered on PortalServiceVF once it is bound.
     */
    var serviceCallbacks: ServiceCallbacks = ViewerServiceCallbacks(this@ViewerActivityRTMP)

    /**
     * Bound PortalService for the private-session receive path; null before the bind completes and
     * after disconnectJanus.
     */
    var portalService: PortalService? = null
    var portalServiceViewerFace: PortalServiceVF? = null

    /**
     * Same sequence for PortalService: register portalServiceCallbacks, build the receive-only
     * factory and renderers in initPeerConfig, then connectToRoomViewer in startCall.
     */
    private val mConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(
            className: ComponentName,
            service: IBinder
        ) {
            addLogs(SERVICE_CONNECTED)
            // The binder is cast to PortalService.LocalBinder, so the service must run in this
            // process.
            portalService = (service as PortalService.LocalBinder).service
            portalService?.setCallbacks(portalServiceCallbacks) // register

            initPeerConfig()
            startCall()

        }

        override fun onServiceDisconnected(className: ComponentName) {
            addLogs(SERVICE_DISCONNECTED)
            portalService = null
        }
    }

    // Signalling callbacks.
    var portalServiceCallbacks: ServiceCallbacks = PortalServiceCallbacksListener(this@ViewerActivityRTMP)

    /**
     * Media types for the multipart parts of the chat save requests; file uploads use
     * imageMediaType whatever kind of file is sent.
     */
    private val txtMediaType: MediaType? = "text/plain".toMediaTypeOrNull()
    private val imageMediaType: MediaType? = "image/jpeg".toMediaTypeOrNull()

    // Peer connection events.
    private var peerConnectionEvents: PeerConnectionClient.PeerConnectionEvents = PeerConnectionEventsListener(this@ViewerActivityRTMP)

    /**
     * Events for the audio-only subscriber connection built in getIOSAudioStream.
     */
    private var iosAudioCallback: PeerConnectionClient.PeerConnectionEvents = IosAudioCallback(this@ViewerActivityRTMP)

    /**
     * Both flags are reset to false in onResume.
     */
    var isPopUpWindowActive = false
    var isBottomDialogActive = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first so that sendXMPPMessage and the ErrorHandler calls that use mContext have a
        // context from here on.
        mContext = this
        addLogs("onCreate()")
        setContentView(R.layout.activity_viewer_rtmp)
        Constant.IS_VIEWER_ACTIVITY = true
        // The intent has to be read before initObject and initUIView: the views use variationNo
        // and portalCreatorName, and the chat code uses presenterName and portalId.
        intentData
        initObject()
        initUIView()
        registerForClickEvent()
        // Public and live sessions play over RTMP and private sessions go over WebRTC; a
        // portalType matching none of the three sets up neither and only logs a message.
        if (AppUtils.isStrNotNull(portalType) && (portalType.equals(getString(R.string.publicSession), ignoreCase = true) || portalType.equals(getString(R.string.liveSession), ignoreCase = true))) {
            initExoPlayer()
            displayUsingRTMP = true
            rlLive?.visibility = View.VISIBLE
            rlPrivate?.visibility = View.GONE
            when (variationNo) {
                // The normal variations hide their whole option overlay until the player reports
                // ready, other variations hide only the option row; both show the live connecting
                // screen.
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
            // Private sessions never create the player, so player stays null and the screenshot
            // and orientation code takes the surface paths.
            displayUsingRTMP = false
            rlLive?.visibility = View.GONE
            rlPrivate?.visibility = View.VISIBLE
            when (variationNo) {
                0, 2, 3, 4 -> {
                    rlPrivateNormal?.visibility = View.GONE
                    rlConnecting?.visibility = View.VISIBLE
                    // initSurfaceView also binds PortalService, which starts the WebRTC receive
                    // path once the bind completes.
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

        // For variations 7 and 8 the presenter face starts 500 ms later in a room named "PF_" +
        // presenterName, drawn on the private or live face surface depending on the session type.
        if (variationNo == 7 || variationNo == 8) {

            Handler().postDelayed({
                if (portalType.equals(getString(R.string.privateSession), ignoreCase = true)) {
                    // myUserId was filled in by initObject, so the !! holds at this point.
                    presenterFaceViewer = PresenterFaceViewer(this, "PF_" + presenterName, vGLSurfaceViewPresenterFace, myUserId!!)
                    vGLSurfaceViewPresenterFace?.visibility = View.VISIBLE

                } else {
                    presenterFaceViewer = PresenterFaceViewer(this, "PF_" + presenterName, vGLSurfaceViewPresenterFaceLive, myUserId!!)
                    vGLSurfaceViewPresenterFaceLive?.visibility = View.VISIBLE
                }
                addLogs("PresenterFaceViewer :: Service started")
            }, 500)
        }
        // Binds MyXMPPService; the room itself is joined by joinRoomBackground further down.
        doBindXMPPService()
        enableDisableViewerFrontCam()
        // Tells the server this device joined the portal, identified by token, device id and
        // portalId.
        updateViewerCount(true)

        // After 2 s, variations 2, 3 and 4 turn the viewer camera on by checking the switch, which
        // runs its listener, and hide the option; hideMenu runs last in every variation, so the
        // menu toggle made by that listener does not leave the menu open.
        Handler().postDelayed({
            if (variationNo == 2 || variationNo == 3 || variationNo == 4) {
                switchFrontCamera?.isChecked = true
                layoutFrontCamera?.visibility = View.GONE
            }
            hideMenu()
        }, 2000)

        // Presenter-face variations show the overlay; all others hide it.
        if (variationNo == 7 || variationNo == 8) {
            overlay?.visibility = View.VISIBLE
        } else
            overlay?.visibility = View.GONE
        if (variationNo == 0) {
            Logger.d("PORTAL_GROUP_CALL VIEWER", "VOICE $portalId")
            // Variation 0 is the voice variant: 6 s after start it creates a two-way audio channel
            // named "VOICE" + portalId, testing the variation again when the delay runs out.
            Handler().postDelayed({
                Logger.d("PORTAL_GROUP_CALL_PRESENTER", "VOICE$portalId")
                addLogs("PortalTwoWayCommunication :: Service start")
                if (variationNo == 0)
                    portalTwoWayCommunication = PortalTwoWayCommunication(this, "VOICE$portalId", false)
            }, 6000)

        }
        // Stays hidden until the player first reports ready.
        liveBtn?.visibility = View.GONE
        // Joins the chat room off the main thread; onStart, which runs right after onCreate,
        // starts another join, and a second join that finds the room already joined ends in the
        // MucAlreadyJoinedException branch of joinRoom.
        joinRoomBackground()

        ErrorHandler.errorLog(this, "onClick()", javaClass.simpleName, "imgBack_click  end")

    }

    /**
     * Shows the call surface that matches the variation and binds PortalService; the surface is
     * only initialised with an EGL context later, in initPeerConfig, after the bind completes.
     */
    private fun initSurfaceView(isNormal: Boolean) {
        ErrorHandler.errorLog(this, "initSurfaceView()", javaClass.simpleName, "initSurfaceView  start")
        vGLSurfaceViewCall = findViewById(R.id.vGLSurfaceViewCall)
        vGLSurfaceViewCallNormal = findViewById(R.id.vGLSurfaceViewCallNormal)
        if (isNormal)
            vGLSurfaceViewCallNormal?.visibility = View.VISIBLE
        else
            vGLSurfaceViewCall?.visibility = View.VISIBLE

        tvOrientation?.visibility = View.VISIBLE
        // Binding starts the chain: onServiceConnected runs initPeerConfig and then startCall.
        doBindService()
        ErrorHandler.errorLog(this, "initSurfaceView()", javaClass.simpleName, "initSurfaceView  end")

    }
    // Viewer screen that plays a presenter's RTMP live stream.

    private fun initExoPlayer() {
        ErrorHandler.errorLog(this, "initExoPlayer()", javaClass.simpleName, "initExoPlayer  start")
        // The stream key is presenterName with spaces removed, so it already carries portalId as
        // intentData left it, e.g. "host 42" becomes "host42" after the base URL.
        val streamUrl = AppUtils.getRTMPStreamURL() + AppUtils.removeSpace(presenterName!!)
        this.simpleExoPlayerView = findViewById<View>(R.id.simpleExoPlayer) as PlayerView?
        this.simpleExoPlayerNormal = findViewById<View>(R.id.simpleExoPlayerNormal) as PlayerView?
        this.loading = findViewById<View>(R.id.loading) as ProgressBar?
        simpleExoPlayerView?.setOnClickListener(this)
        simpleExoPlayerNormal?.setOnClickListener(this)
        loading?.visibility = View.GONE
        val bandwidthMeter = DefaultBandwidthMeter()
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
        val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector)
        // Only one of the two views gets the player: variations 0, 2, 3 and 4 use
        // simpleExoPlayerNormal, all others simpleExoPlayerView.
        if (variationNo != 0 && variationNo != 2 && variationNo != 3 && variationNo != 4) {
            simpleExoPlayerView?.player = player
        } else {
            simpleExoPlayerNormal?.player = player
        }

        // RTMP is read through the ExoPlayer RTMP extension and parsed by the extractor source,
        // not an adaptive source.
        val rtmpDataSourceFactory = RtmpDataSourceFactory()
        val mediaSourceFactory = ExtractorMediaSource.Factory(rtmpDataSourceFactory)
        val videoSource = mediaSourceFactory.createMediaSource(Uri.parse(streamUrl))
        // The source is prepared here and again in playerListener after the listener is added, so
        // the listener sees the state changes of that second preparation.
        player?.prepare(videoSource)
        player?.playWhenReady = true
        playerListener(player, videoSource)
        ErrorHandler.errorLog(this, "initExoPlayer()", javaClass.simpleName, "initExoPlayer  end")
    }

    /**
     * Releases the player but leaves the field pointing at it; only the two view references are
     * dropped, and disConnectAll finishes the activity right after.
     */
    private fun releasePlayer() {
        addLogs("releasePlayer()")
        if (player != null) {
            player!!.release()
        }
        if (simpleExoPlayerView != null) {
            simpleExoPlayerView = null
        }
        if (simpleExoPlayerNormal != null) {
            simpleExoPlayerNormal = null
        }
    }

    private fun playerListener(exo_player: SimpleExoPlayer?, videoSource: MediaSource) {
        ErrorHandler.errorLog(this, "playerListener()", javaClass.simpleName, "playerListener  start")

        // Drives the connecting screen, live badge and spinner from the player's state; ENDED and
        // IDLE change nothing.
        exo_player?.addListener(object : Player.EventListener {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    // Before the first ready, buffering keeps the connecting screen up and hides
                    // the live badge and options; once playback has started, rebuffering only
                    // shows the small spinner.
                    Player.STATE_BUFFERING -> {
                        if (isFirstTimeConnecting) {
                            rlConnectingLive?.visibility = View.VISIBLE
                            liveBtn?.visibility = View.GONE
                            if (variationNo == 0 || variationNo == 2 || variationNo == 3 || variationNo == 4) {
                                rlPublicNormal?.visibility = View.GONE
                            } else if (variationNo != 0) {
                                llPublicOptions?.visibility = View.GONE
                            }
                        } else {
                            loading?.visibility = View.VISIBLE
                        }
                    }
                    Player.STATE_ENDED -> {
                    }
                    Player.STATE_IDLE -> {
                    }
                    // Ready always hides the spinner and connecting screen and shows the live
                    // badge.
                    Player.STATE_READY -> {
                        loading?.visibility = View.GONE
                        liveBtn?.visibility = View.VISIBLE
                        rlConnectingLive?.visibility = View.GONE
                        // The first ready also reveals the options, stops the connecting-circle
                        // animations and clears isFirstTimeConnecting, so later readies skip this
                        // block.
                        if (isFirstTimeConnecting) {
                            if (variationNo == 0 || variationNo == 2 || variationNo == 3 || variationNo == 4) {
                                rlPublicNormal?.visibility = View.VISIBLE
                            } else if (variationNo != 0) {
                                llPublicOptions?.visibility = View.VISIBLE
                            }
                            clearAnimation()
                            isFirstTimeConnecting = false
                        }
                    }
                }
            }
        })

        // Seeks to the start of window 0 and prepares again with resetPosition true and resetState
        // false, now with the listener attached.
        exo_player?.seekTo(0, 0)
        exo_player?.prepare(videoSource, true, false)
        ErrorHandler.errorLog(this, "playerListener()", javaClass.simpleName, "playerListener  end")
    }


    /**
     * A property whose getter reads the intent; onCreate evaluates it for that side effect, and it
     * has to run before anything uses presenterName, portalId, portalType or variationNo.
     */
    protected val intentData: Unit
        get() {
            presenterName = intent.getStringExtra("sPresenterName")
            portalId = intent.getStringExtra("portalId")
            // presenterName becomes the name followed by portalId, e.g. "host" and "42" give
            // "host42"; when either extra is absent, Kotlin's nullable string concatenation writes
            // the text "null" in its place.
            presenterName += portalId
            isOne2OnePrivate = intent.getBooleanExtra("isOne2one", false)
            displayPIP = intent.getBooleanExtra("displayPIP", false)
            isPortalChatEnable = intent.getBooleanExtra("isChatEnable", false)
            portalType = intent.getStringExtra("SessionType")
            senderDeviceType = intent.getStringExtra("DeviceType")
            portalCreatorName = intent.getStringExtra("UserName")
            // The extra is a string: absent or the literal "null", ignoring case, leaves
            // variationNo at 0; otherwise it has to parse as an integer or parseInt throws.
            if (intent.hasExtra("VariationNo")
                && !intent.getStringExtra("VariationNo").equals("null", ignoreCase = true)
            ) {
                variationNo = Integer.parseInt(intent.getStringExtra("VariationNo"))
            }
            Logger.d(TAG, variationNo)

            addLogs(
                "getIntent() PresenterName :: $presenterName"
                    .plus("  portalID :: $portalId")
                    .plus("  portalType :: $portalType")
                    .plus("  senderDeviceType :: $senderDeviceType")
            )
        }

    /**
     * Loads identity from preferences and builds the chat list and adapter; it runs before
     * initUIView, which attaches this adapter to the chat RecyclerView.
     */
    override fun initObject() {
        addLogs("initObject()")
        // surface Width
        surfaceWidth = AppUtils.deviceWidth(this)
        surfaceHeight = AppUtils.deviceHeight(this)

        gson = Gson()
        // The user id is stored as an int preference and kept here as a string, e.g. 57 becomes
        // "57"; onStart later overwrites it from AppUtils.getUserId.
        myUserId = PreferenceManager.getIntPreference(this@ViewerActivityRTMP, "userID").toString() + ""
        profileImagePath = PreferenceManager.getStringPreference(this@ViewerActivityRTMP, "userProfileImage")
        displayName = PreferenceManager.getStringPreference(this@ViewerActivityRTMP, "displayName")
        // Must exist before the adapter is built, since the adapter keeps this same list.
        chatMessageArrayList = ArrayList()

        portalLiveAdapter = PortalLiveAdapter(this, chatMessageArrayList)
        portalLiveAdapter?.setChatCallback(object : PortalLiveAdapter.PortalLiverCallback {
            override fun onUserNameClick(userName: String) {
                callUserIdFromUserName(userName)
            }

            override fun onViewMedia(filePath: String?) {
                // The extension is everything from the last dot, matched ignoring case, e.g.
                // ".../photo.JPG" gives ".JPG"; images open in ChatMediaViewActivity, any other
                // file goes to whichever app handles ACTION_VIEW for the path.
                val extension = filePath!!.substring(filePath!!.lastIndexOf('.'))
                if (extension.equals(".jpg", true) || extension.equals(".jpeg", true) || extension.equals(
                        ".png",
                        true
                    ) || extension.equals(".gif", true)
                ) {
                    // Started with NEW_TASK and a result code; the result itself is not handled in
                    // onActivityResult.
                    val intent = Intent(this@ViewerActivityRTMP, ChatMediaViewActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("filePath", filePath)
                    intent.putExtra("mime_type", "")
                    startActivityForResult(intent, Constant.VIEW_MEDIA_ACTIVITY_RESULT_CODE)
                } else {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(filePath))
                    startActivity(intent)
                }
            }

            override fun onItemClick() {
                // Tapping a chat row closes both the menu and the attachment picker.
                hideMenu()
                hideAttachmentLayout()
            }
        })
    }

    /**
     * Looks up a tapped user name on the server and, when the status is true, opens that user's
     * profile with Data.FriendId; a false status shows "user not found", and network failures,
     * errors or slow connections each show their own toast.
     */
    private fun callUserIdFromUserName(userName: String) {
        addLogs("callUserIdFromUserName()")
        val hashMapAPI = LinkedHashMap<String, String>()
        hashMapAPI["FriendUsername"] = userName
        Logger.d(TAG, "findUserIdFromUserName hashMap :: $hashMapAPI")
        GetUserIdFromNameAPI.callAPIUserId(this, hashMapAPI, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                if (status) {
                    try {
                        // FriendId is read with optString, so an absent field gives an empty id
                        // instead of an exception; a missing "Data" object throws and is logged by
                        // the catch.
                        val jObject = JSONObject(fullResponse)
                        val itemData = jObject.getJSONObject("Data")
                        val FriendId = itemData.optString("FriendId")
                        val intent = Intent(this@ViewerActivityRTMP, UserProfileActivity::class.java)
                        intent.putExtra("UserID", FriendId)
                        intent.putExtra("isFriendProfile", true)
                        startActivityForResult(intent, Constant.VIEW_PROFILE_ACTIVITY_RESULT_CODE)

                    } catch (e: JSONException) {
                        ErrorHandler.errorLog(
                            mContext, "callUserIdFromUserName()", javaClass.simpleName,
                            "===EXCEPTION===()" + e.message
                        )
                    }
                } else {
                    Toast.makeText(this@ViewerActivityRTMP, getString(R.string.user_not_found), Toast.LENGTH_SHORT).show()
                }
            }


            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                super.onFailure(call, t)
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun onResponseError(message: String) {
                super.onResponseError(message)
                showToast(getString(R.string.ADMIN_ERROR))
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    showToast(getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })


    }

    /**
     * Finds and prepares every view, so it must follow initObject (adapter) and intentData
     * (variationNo, portalCreatorName) and come before registerForClickEvent, which attaches
     * listeners to these views.
     */
    override fun initUIView() {
        addLogs("initUIView()")

        vGLSurfaceViewPresenterFace =
            findViewById(R.id.vGLSurfaceViewPresenterFace)
        vGLSurfaceViewPresenterFaceNormal =
            findViewById(R.id.vGLSurfaceViewPresenterFaceNormal)
        vGLSurfaceViewPresenterFaceLive =
            findViewById(R.id.vGLSurfaceViewPresenterFaceLive)
        vGLSurfaceViewPresenterFaceLiveNormal =
            findViewById(R.id.vGLSurfaceViewPresenterFaceLiveNormal)

        imgMenu = findViewById(R.id.imgMenu)

        llMenuItem = findViewById(R.id.llMenuItem)
        // The option menu starts hidden; showHideMenu and hideMenu assume it exists afterwards and
        // use !!.
        llMenuItem?.visibility = View.GONE
        layoutChat = findViewById(R.id.layoutChat)
        layoutScreensShot = findViewById(R.id.layoutScreensShot)
        layoutScreensShot?.setVisibility(View.GONE)
        layoutPIP = findViewById(R.id.layoutPIP)
        layoutExit = findViewById(R.id.layoutExit)
        switchFrontCamera = findViewById(R.id.switchFrontCamera)

        rlLive = findViewById(R.id.rlLive)
        rlPrivate = findViewById(R.id.rlPrivate)

        layoutPIP = findViewById(R.id.layoutPIP)
        layoutFrontCamera = findViewById(R.id.layoutFrontCamera)
        layoutSwitchCamera = findViewById(R.id.layoutSwitchCamera)
        layoutExit = findViewById(R.id.layoutExit)
        switchCam = findViewById(R.id.switchCam)
        btnSwitchCam = findViewById(R.id.btnSwitchCam)

        rlLive = findViewById(R.id.rlLive)
        rlPublicNormal = findViewById(R.id.rlPublicNormal)
        rlPrivate = findViewById(R.id.rlPrivate)
        rlPrivateNormal = findViewById(R.id.rlPrivateNormal)
        llPrivateOptions = findViewById(R.id.llPrivateOptions)
        llPublicOptions = findViewById(R.id.llPublicOptions)
        rlConnecting = findViewById(R.id.rlConnecting)

        imgEmoji = findViewById(R.id.imgEmoji)

        relativeChatLayout = findViewById(R.id.relativeChatLayout)
        // The chat panel starts hidden and is sized to the full device width.
        relativeChatLayout?.visibility = View.GONE
        relativeChatLayout?.layoutParams?.width = AppUtils.deviceWidth(this)

        imgCloseChat = findViewById(R.id.imgCloseChat)

        editChat = findViewById(R.id.editChat)

        // setEmojis needs relativeChatLayout and editChat, so it runs after both have been found.
        setEmojis()

        imgChatSend = findViewById(R.id.imgChatSend)

        recyclerChatView = findViewById(R.id.recyclerChatView)

        val manager = LinearLayoutManager(this)
        recyclerChatView?.layoutManager = manager
        // stackFromEnd keeps the newest messages at the bottom of the list.
        manager.stackFromEnd = true
        recyclerChatView?.adapter = portalLiveAdapter

        val mSpace = resources.getDimension(R.dimen._5sdp).toInt()
        recyclerChatView?.addItemDecoration(EqualSpacingItemDecoration(mSpace, 1))

        imgAttachment = findViewById(R.id.imgAttachment)
        attachmentLayout = findViewById(R.id.attachmentLayout)
        attachmentLayout?.visibility = View.GONE
        cameraLayout = findViewById(R.id.camera_layout)
        galleryLayout = findViewById(R.id.gallery_layout)
        gifLayout = findViewById(R.id.gif_layout)
        docLayout = findViewById(R.id.doc_layout)
        overlay = findViewById(R.id.overlay)


        rlConnectingLive = findViewById(R.id.rlConnectingLive)

        tvConnectingUser = findViewById(R.id.tvConnectingUser)
        tvConnectingUserLive = findViewById(R.id.tvConnectingUserLive)
        viewConnectingPrivate = findViewById(R.id.viewConnectingPrivate)
        viewConnecting = findViewById(R.id.viewConnecting)

        // For a creator named "host" the text reads "host's Live Portal", a blank line, then
        // "Connecting...".
        tvConnectingUser?.setText(portalCreatorName + "'s Live Portal\n\n Connecting...")
        tvConnectingUserLive?.setText(portalCreatorName + "'s Live Portal\n\n Connecting...")

        Logger.d(TAG, "Build.VERSION.SDK_INT :: ${Build.VERSION.SDK_INT}")
        // Picture-in-picture needs API 26 and is not offered for some variations
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (variationNo == 2 || variationNo == 3 || variationNo == 4 || variationNo == 7 || variationNo == 8) {
                layoutPIP?.setVisibility(View.GONE)

            } else {
                layoutPIP?.setVisibility(View.VISIBLE)
            }

        } else {
            layoutPIP?.setVisibility(View.GONE)
        }


        mainLayout = findViewById(R.id.mainLayout)

        tvOrientation = findViewById(R.id.tvOrientation)
        tvFrontBackCam = findViewById(R.id.tvFrontBackCam)

        layoutAudio = findViewById(R.id.layoutAudio)
        switchOnAudio = findViewById(R.id.switchOnAudio)

        layoutAudio?.setVisibility(View.GONE)
        // The audio toggle appears only for variation 0, the only variation that creates
        // portalTwoWayCommunication.
        if (variationNo == 0) {
            layoutAudio?.setVisibility(View.VISIBLE)
        }

        liveBtn = findViewById(R.id.liveBtn)

        val mEmojiSpace = Math.round(resources.getDimension(R.dimen._5sdp))
        emojiList = findViewById(R.id.emojiList)
        emojiList?.visibility = View.VISIBLE
        emojiList?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        emojiList?.addItemDecoration(EqualSpacingItemDecoration(mEmojiSpace, 0))
        emojiList?.isHorizontalScrollBarEnabled = false

        // Runs after emojiList has its layout manager and decoration, then gives it an adapter.
        setEmojiList()

        // Needs viewConnecting and viewConnectingPrivate found above; the circles keep spinning
        // until clearAnimation runs at the first player ready.
        startCircle1Rotation()
        startCircle2Rotation()
        startCircle3Rotation()

    }

    /**
     * Builds the reactions with ids 1 to 7 in a fixed order; names come from the same string
     * resources setFlyingEmoji compares against, so a sent name always maps back to its drawable.
     */
    private fun setEmojiList() {
        emojiBeans = ArrayList<PortalViewerEmojiBean>()
        val emojiBean1 = PortalViewerEmojiBean()
        emojiBean1.setId(1)
        emojiBean1.setEmojiName(getString(R.string.emoji_like))

        val emojiBean2 = PortalViewerEmojiBean()
        emojiBean2.setId(2)
        emojiBean2.setEmojiName(getString(R.string.emoji_love))

        val emojiBean3 = PortalViewerEmojiBean()
        emojiBean3.setId(3)
        emojiBean3.setEmojiName(getString(R.string.emoji_care))

        val emojiBean4 = PortalViewerEmojiBean()
        emojiBean4.setId(4)
        emojiBean4.setEmojiName(getString(R.string.emoji_haha))

        val emojiBean5 = PortalViewerEmojiBean()
        emojiBean5.setId(5)
        emojiBean5.setEmojiName(getString(R.string.emoji_surprise))

        val emojiBean6 = PortalViewerEmojiBean()
        emojiBean6.setId(6)
        emojiBean6.setEmojiName(getString(R.string.emoji_sad))

        val emojiBean7 = PortalViewerEmojiBean()
        emojiBean7.setId(7)
        emojiBean7.setEmojiName(getString(R.string.emoji_anger))

        // Insertion order is the order shown in the emoji bar and the index clickCallback
        // receives.
        emojiBeans!!.add(emojiBean1)
        emojiBeans!!.add(emojiBean2)
        emojiBeans!!.add(emojiBean3)
        emojiBeans!!.add(emojiBean4)
        emojiBeans!!.add(emojiBean5)
        emojiBeans!!.add(emojiBean6)
        emojiBeans!!.add(emojiBean7)

        val mAdapter = EmojiListAdapter(this, emojiBeans!!)
        mAdapter.setCallback(clickCallback)
        emojiList!!.adapter = mAdapter
    }


    /**
     * Maps a reaction name back to its drawable by comparing, ignoring case, with the string
     * resources used in setEmojiList; a name matching none of them shows nothing.
     */
    private fun setFlyingEmoji(emojiName: String) {
        addLogs("setFlyingEmoji :: emojiName " + emojiName)

        if (emojiName.equals(getString(R.string.emoji_like), ignoreCase = true)) {
            flyEmoji(R.drawable.emoji_like)
        } else if (emojiName.equals(getString(R.string.emoji_love), ignoreCase = true)) {
            flyEmoji(R.drawable.emoji_love)
        } else if (emojiName.equals(getString(R.string.emoji_care), ignoreCase = true)) {
            flyEmoji(R.drawable.emoji_care)
        } else if (emojiName.equals(getString(R.string.emoji_haha), ignoreCase = true)) {
            flyEmoji(R.drawable.emoji_haha)
        } else if (emojiName.equals(getString(R.string.emoji_surprise), ignoreCase = true)) {
            flyEmoji(R.drawable.emoji_surprise)
        } else if (emojiName.equals(getString(R.string.emoji_sad), ignoreCase = true)) {
            flyEmoji(R.drawable.emoji_sad)
        } else if (emojiName.equals(getString(R.string.emoji_anger), ignoreCase = true)) {
            flyEmoji(R.drawable.emoji_anger)
        }
    }

    /**
     * Emoji travel as a ChatMessage whose chatId is "portalLiveEmojiChat", the id
     * handleXMPPMessage dispatches on; unlike text, they are not added to the local list nor saved
     * through the API.
     */
    private fun sendEmoji(message: String?) {

        val chat = ChatMessage()
        // The receiving side routes on this value, so it has to stay equal to the
        // "portalLiveEmojiChat" case in handleXMPPMessage.
        chat.chatId = "portalLiveEmojiChat"
        chat.mimeType = ChatMimeType.EMOJI.toString()
        chat.message = message!!
        chat.accessToken = AppUtils.getAccessToken(this)
        chat.userId = myUserId!!
        chat.userName = displayName
        chat.userProfile = profileImagePath
        chat.roomName = presenterName!!
        chat.portalId = portalId!!
        chat.timeStamp = AppUtils.currentTime
        chat.nameColor = resources.getColor(R.color.chatFromUserName)
        chat.viewType = 1

        Logger.e(TAG, "chat json emoji : " + chat)

        val chatJson = XMPPEvent().portalChat(chat)
        sendXMPPMessage(chatJson)

    }

    /**
     * Plays a single image at 0.4 scale rising from the bottom to the top of mainLayout.
     */
    private fun flyEmoji(icon: Int) {
        val animation = ZeroGravityAnimation()
        animation.count = 1
        animation.scalingFactor = 0.4f
        animation.originationDirection = Direction.BOTTOM
        animation.destinationDirection = Direction.TOP
        animation.image = icon
        animation.play(this, mainLayout)
    }

    /**
     * Attaches this activity as click listener for every tappable view and wires the switches; the
     * views must already have been found by initUIView.
     */
    override fun registerForClickEvent() {
        addLogs("registerForClickEvent()")
        mainLayout?.setOnClickListener(this)
        imgMenu?.setOnClickListener(this)
        layoutChat?.setOnClickListener(this)
        layoutScreensShot?.setOnClickListener(this)
        layoutExit?.setOnClickListener(this)
        layoutPIP?.setOnClickListener(this)
        imgChatSend?.setOnClickListener(this)
        setChatSendAction()
        imgCloseChat?.setOnClickListener(this)
        imgAttachment?.setOnClickListener(this)
        cameraLayout?.setOnClickListener(this)
        galleryLayout?.setOnClickListener(this)
        gifLayout?.setOnClickListener(this)
        docLayout?.setOnClickListener(this)
        // Each change first toggles the menu, then turns the viewer's camera stream on or off.
        switchFrontCamera?.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                showHideMenu()
                addLogs("switchFrontCamera() :: $isChecked")
                if (isChecked) {
                    // With the camera permission granted, the viewer-face stream starts and the
                    // switch-camera option appears; variation 4 also checks switchCam, whose
                    // listener flips the capturer to the other camera.
                    if (PermissionHelper.checkPermissionGiven(this@ViewerActivityRTMP, "android.permission.CAMERA")) {
                        addLogs("switchFrontCamera() PERMISSION_CAMERA:: Given")
                        setFrontCameraOn()
                        layoutSwitchCamera!!.visibility = View.VISIBLE
                        if (variationNo == 4) {
                            switchCam!!.isChecked = true
                        }
                    } else {
                        addLogs("switchFrontCamera() PERMISSION_CAMERA:: Not given")
                        // Request code 6 comes back in onRequestPermissionsResult: a grant starts
                        // the stream, a refusal unchecks this switch, which runs this listener
                        // again with false and so sends frontCameraOFF.
                        PermissionHelper.requestPermission(this@ViewerActivityRTMP, "android.permission.CAMERA", 6)
                    }
                } else {
                    // Turning off hides the switch-camera option, unchecks switchCam and stops the
                    // stream; unchecking switchCam does nothing else, since its listener only acts
                    // on true.
                    layoutSwitchCamera!!.visibility = View.GONE
                    if (switchCam != null) switchCam!!.isChecked = false
                    setFrontCameraOff()
                }
            }
        })
        // Only the move to checked switches the camera; unchecking leaves the capturer as it is.
        switchCam?.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                showHideMenu()
                if (isChecked) {
                    switchCameraVideoCapture()
                }
            }
        })
        // Each tap on the switch-camera row flips between cameras, independent of switchCam's
        // state.
        layoutSwitchCamera?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                showHideMenu()
                switchCameraVideoCapture()
            }
        })
        // Turning audio on asks the presenter for permission to talk; turning it off only mutes
        // the local voice channel and sends nothing to the room.
        switchOnAudio?.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                addLogs("switchOnAudio :: isChecked $isChecked")
                ErrorHandler.errorLog(mContext, "onClick()",
                    javaClass.simpleName, "switchOnAudio_click  start")
                // Below API 23 permissions are granted at install, so the request goes straight to
                // the presenter; from API 23 the RECORD_AUDIO runtime permission is checked first,
                // with request code 504.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (isChecked) {
                        val xmppEvent =
                            XMPPEvent().setAudioPermissionON(myUserId, PreferenceManager.getStringPreference(this@ViewerActivityRTMP, "displayName"))
                        sendXMPPMessage(xmppEvent)
                    } else {
                        portalTwoWayCommunication?.setAudioEnable(false)
                    }
                } else {
                    if (isChecked) {
                        audioRecordPermission(isChecked)
                    } else {
                        portalTwoWayCommunication?.setAudioEnable(false)
                    }

                }

                ErrorHandler.errorLog(mContext, "onClick()",
                    javaClass.simpleName, "switchOnAudio_click  end")
            }
        })
    }

    // set front camera
    private fun setFrontCameraOn() {
        // Starting the viewer face binds PortalServiceVF; the peer connection is built once the
        // bind completes.
        addLogs("setFrontCameraOn()")
        initPortalViewerFace()
    }

    private fun setFrontCameraOff() {
        addLogs("setFrontCameraOff()")
        // The presenter is told first, then the local stream is stopped and PortalServiceVF
        // unbound.
        val xmppEvent: JSONObject = XMPPEvent().frontCameraOFF()
        sendXMPPMessage(xmppEvent)
        stopViewerFace()
    }

    private fun setChatSendAction() {
        ErrorHandler.errorLog(this, "onLoginDone()", javaClass.simpleName, "onLoginDone  start")
        if (editChat != null) {
            // The keyboard's send action hides the keyboard and sends, returning true to consume
            // it; any other action returns false so the editor handles it as usual.
            editChat!!.setOnEditorActionListener { textView, actionId, keyEvent ->
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    hideSoftKeyBoard(this)
                    sendMessage()
                    return@setOnEditorActionListener true
                }
                false
            }
        }
        ErrorHandler.errorLog(this, "onLoginDone()", javaClass.simpleName, "onLoginDone  end")
    }

    /**
     * Sends the typed text as a chat message: trims it, shows it locally, sends it to the room,
     * clears the field and saves it on the server.
     */
    private fun sendMessage() {
        ErrorHandler.errorLog(this, "sendMessage()", javaClass.simpleName, "sendMessage  start")
        var body = editChat!!.text.toString()
        // Strip leading and trailing whitespace and control characters
        var start = 0
        // Example: "  hi " has length 5; start moves past the two spaces to 2, then end steps back
        // from 4 to 3, giving subSequence(2, 4), which is "hi".
        var end = body.length - 1
        var startFound = false
        while (start <= end) {
            val c = body[if (startFound) end else start]
            // A character counts as blank when its code is 32 or less.
            val isSpaceChar = c.code <= ' '.code
            if (!startFound) {
                if (!isSpaceChar) {
                    startFound = true
                } else {
                    start++
                }
            } else {
                if (!isSpaceChar) {
                    break
                }
                end--
            }
        }
        // When the text is all whitespace or empty, start ends at length and end at start-1, so the
        // subsequence is empty and nothing is sent.
        body = body.subSequence(start, end + 1).toString()
        // Only a non-empty body is shown, sent and saved; the field is cleared only in that case,
        // so text that is only blanks stays in the box.
        if (AppUtils.isStrNotNull(body)) {
            val chatMessage = ChatMessage()
            chatMessage.chatId = "portalLiveChat"
            chatMessage.mimeType = ChatMimeType.TEXT.toString()
            chatMessage.message = body
            chatMessage.accessToken = AppUtils.getAccessToken(this)
            chatMessage.userId = myUserId!!
            chatMessage.userName = displayName
            chatMessage.userProfile = profileImagePath;
            chatMessage.roomName = presenterName!!
            chatMessage.portalId = portalId!!;
            chatMessage.timeStamp = AppUtils.currentTime
            chatMessage.nameColor = resources.getColor(R.color.chatFromUserName)
            // viewType 1 marks this viewer's own rows; messages from others get 2 in
            // handleXMPPMessage.
            chatMessage.viewType = 1
            // The row is added before the room send, so it appears even when sendXMPPMessage
            // fails, which it does without telling the caller.
            chatMessageArrayList!!.add(chatMessage)
            // The notified position is the index of the item just added (size - 1).
            if (portalLiveAdapter != null) portalLiveAdapter!!.notifyItemInserted(
                chatMessageArrayList!!.size - 1
            )
            if (recyclerChatView != null) recyclerChatView!!.scrollToPosition(
                chatMessageArrayList!!.size - 1
            )
            // Other viewers receive the message through the room; the API call below only stores
            // it.
            val xmppEvent: JSONObject = XMPPEvent().portalChat(chatMessage)
            sendXMPPMessage(xmppEvent)
            editChat!!.setText("")
            // Text has no file part, so it goes through savePortalChat rather than
            // savePortalChatImageApi.
            savePortalChat(chatMessage)
        }
        ErrorHandler.errorLog(this, "sendMessage()", javaClass.simpleName, "sendMessage  end")
    }

    /**
     * Saves the sent chat message through the save portal chat API.
     * @param chatMessage
     */

    private fun savePortalChat(chatMessage: ChatMessage) {
        // Sends the text as multipart text fields with no file part; both callbacks are empty, so
        // a failed save goes unnoticed by the screen.
        ErrorHandler.errorLog(this, "savePortalChat()",
            javaClass.simpleName, "savePortalChat  start")
        val userInputs = HashMap<String, RequestBody>()
        // userId is turned into a string first, so a null id is written as the text "null".
        userInputs["UserID"] =
            RequestBody.create(txtMediaType, "" + chatMessage.userId)
        userInputs["PortalID"] =
            RequestBody.create(txtMediaType, chatMessage.portalId)
        userInputs["AccessToken"] =
            RequestBody.create(txtMediaType, AppUtils.getAccessToken(this))
        userInputs["MessageType"] =
            RequestBody.create(txtMediaType, chatMessage.mimeType)
        userInputs["Message"] =
            RequestBody.create(txtMediaType, chatMessage.message)
        SavePortalChatAPI.savePortalChatAPI(
            this,
            userInputs, null, object : StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                }
            }
        )

        ErrorHandler.errorLog(this, "savePortalChat()",
            javaClass.simpleName, "savePortalChat  end")
    }
    private fun setEmojis() {
        ErrorHandler.errorLog(this, "setEmojis()", javaClass.simpleName, "setEmojis  start")
        // The emoji keyboard types into editChat within relativeChatLayout, and imgEmoji switches
        // between the keyboard icon and the face icon.
        val emojIconActions = EmojIconActions(this, relativeChatLayout, editChat, imgEmoji)
        emojIconActions.ShowEmojIcon()
        emojIconActions.setIconsIds(
            R.drawable.ic_keyboard,
            R.drawable.ic_tag_faces
        )
        ErrorHandler.errorLog(this, "setEmojis()", javaClass.simpleName, "setEmojis  end")
    }

    /**
     * No toast is shown: the message only goes to the debug log and to logBuilder.
     */
    fun logAndToast(msg: String?) {
        Logger.d(TAG, msg)
        // Every message is also collected in memory and uploaded as one summary when the activity
        // is destroyed. Socket and IO threads log too, so each append takes the builder's lock.
        synchronized(logBuilder) { logBuilder.append(msg).append("\n") }
    }

    override
    /**
     * Uploads everything collected in logBuilder as one INFO entry; addLogs appends from IO
     * coroutines, so entries launched just before may not yet be in the snapshot taken here.
     */
    fun onDestroy() {

        super.onDestroy()
        ErrorHandler.errorLog(this, "onDestroy()",
            javaClass.simpleName, "onDestroy Data  $logBuilder  end")
        // Read into a string without the builder's lock, while coroutines from addLogs may still
        // be appending.
        val logString = logBuilder.toString()
        AppUtils.callInsertUserLogAPI(
            this,
            "INFO",
            "View Portal Streaming screen",
            "Viewer log summary",
            logString,
            ""
        )
    }

    /**
     * The first press only arms a 2 s window and shows a toast; a second press inside that window
     * tears everything down through disConnectAll before the default back handling.
     */
    override fun onBackPressed() {
        addLogs("onBackPressed()")
        ErrorHandler.errorLog(this, "onBackPressed()",
            javaClass.simpleName, "onBackPressed  start")
        if (doubleBackToExitPressedOnce) {
            disConnectAll()
            super.onBackPressed()
            return
        }
        // The flag resets itself 2 s later, so presses farther apart than that each count as a
        // first press.
        doubleBackToExitPressedOnce = true
        Toast.makeText(
            this,
            "Please click back again to close",
            Toast.LENGTH_LONG
        ).show()
        Handler().postDelayed(
            {
                doubleBackToExitPressedOnce = false
            }, 2000
        )
        ErrorHandler.errorLog(this, "onBackPressed()",
            javaClass.simpleName, "onBackPressed  end")
    }

    /**
     * Returns null when the JSON does not parse; it also replaces the shared gson field with a new
     * instance on each call.
     */
    private fun getChatMessageFromJson(jsonChat: String): ChatMessage? {
        ErrorHandler.errorLog(this, "ChatMessage()",
            javaClass.simpleName, "getChatMessageFromJson  start")
        try {
            gson = Gson()
            return gson!!.fromJson(jsonChat, ChatMessage::class.java)
        } catch (e: Exception) {
            ErrorHandler.errorLog(
                mContext, "getChatMessageFromJson()",
                javaClass.simpleName, "===EXCEPTION===()" + e.message
            )
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
        }
        ErrorHandler.errorLog(this, "ChatMessage()",
            javaClass.simpleName, "getChatMessageFromJson  end")
        return null
    }

    /**
     * The front-camera option is offered only for one-to-one or PIP sessions whose sender device
     * type equals "Android" ignoring case, e.g. "ios" hides it; variations 2, 3 and 4 hide it
     * again after 2 s in onCreate.
     */
    private fun enableDisableViewerFrontCam() {
        ErrorHandler.errorLog(
            this, "enableDisableViewerFrontCam()",
            javaClass.simpleName, "enableDisableViewerFrontCam  start"
        )

        //For PIP
        if ((isOne2OnePrivate || displayPIP) && senderDeviceType.equals(
                "Android",
                ignoreCase = true
            )
        ) layoutFrontCamera?.visibility =
            View.VISIBLE
        else layoutFrontCamera?.visibility = View.GONE
        ErrorHandler.errorLog(
            this,
            "enableDisableViewerFrontCam()",
            javaClass.simpleName,
            "enableDisableViewerFrontCam  end"
        )
    }

    /**
     * Shows a non-cancellable pause dialog whose only action ends the session, closes the chat and
     * mutes what this viewer sends.
     */
    private fun portalPauseDialog() {
        ErrorHandler.errorLog(
            this, "portalPauseDialog()",
            javaClass.simpleName, "portalPauseDialog  start"
        )
        // A new dialog is made on each call; callers dismiss the previous one first.
        portalMessageDialog = PortalMessageDialog(this)
        val window = portalMessageDialog!!.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Not cancellable, so back or an outside tap cannot close it; it goes away on a resume
        // event or by exiting.
        portalMessageDialog?.setCancelable(false)
        portalMessageDialog?.show()
        hideSoftKeyBoard(this)
        showHideChatLayout(false)
        portalMessageDialog!!.setCallback(object : PortalMessageDialog.ClickEvent {
            override fun exitPortal() {
                disConnectAll()
            }
        })
        // Variation 0 mutes the voice channel and unchecks its switch; otherwise, when the receive
        // connection exists, the viewer-face client's video and audio are turned off.
        if (variationNo == 0) {
            //Voice call
            portalTwoWayCommunication?.setAudioEnable(false)
            switchOnAudio?.isChecked = false
        } else if (peerConnectionClient != null) {
            //Face to Face Call
            peerConnectionClientViewerFace?.setVideoEnabled(false)
            peerConnectionClientViewerFace?.setAudioEnabled(false)
        }
        ErrorHandler.errorLog(
            this,
            "portalPauseDialog()",
            javaClass.simpleName,
            "portalPauseDialog  end"
        )
    }

    /**
     * Dispatches taps on the views registered in registerForClickEvent and initExoPlayer; ids not
     * listed are ignored.
     */
    override fun onClick(view: View) {
        when (view.id) {
            // Enters picture-in-picture and toggles the menu, which was open for this tap.
            R.id.layoutPIP -> {
                minimise()
                showHideMenu()
            }

            // Tapping the main area closes both the menu and the attachment picker, then toggles the chat layout.
            R.id.mainLayout -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "mainLayout_click  start"
                )
                // A tap on the background closes the menu and attachment picker, then toggles the
                // chat panel.
                hideMenu()
                hideAttachmentLayout()
                toggleChatLayout()
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "mainLayout_click  end"
                )
            }

            // A tap on the video toggles the chat panel and closes the attachment picker but
            // leaves the menu as it is.
            R.id.simpleExoPlayer -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "simpleExoPlayer_click  start"
                )
                hideAttachmentLayout()
                toggleChatLayout()
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "simpleExoPlayer_click  end"
                )
            }

            // A tap on the WebRTC surface only closes an open chat panel, it never opens it.
            R.id.vGLSurfaceViewCall -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "vGLSurfaceViewCall_click  start"
                )
                if (relativeChatLayout!!.visibility == View.VISIBLE) {
                    showHideChatLayout(false)
                }
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "vGLSurfaceViewCall_click  end"
                )
            }

            R.id.vGLSurfaceViewCallNormal -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "vGLSurfaceViewCallNormal_click  start"
                )
                if (relativeChatLayout!!.visibility == View.VISIBLE) {
                    showHideChatLayout(false)
                }
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "vGLSurfaceViewCallNormal_click  end"
                )
            }

            R.id.layoutChat -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "layoutChat_click  start"
                )
                startChat()
                showHideMenu()
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "layoutChat_click  end"
                )
            }

            R.id.imgCloseChat -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "imgCloseChat_click  start"
                )
                hideSoftKeyBoard(this)
                showHideChatLayout(false)
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "imgCloseChat_click  end"
                )
            }

            R.id.imgMenu -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "imgMenu_click  start"
                )
                showHideMenu()
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "imgMenu_click  end"
                )
            }

            // The menu closes before the capture; public sessions capture the window, private ones
            // copy the surface pixels.
            R.id.layoutScreensShot -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "layoutScreensShot_click  start"
                )
                showHideMenu()
                // The window capture is used for RTMP and PixelCopy for the WebRTC surface.
                if (displayUsingRTMP) takeScreenshotExoPlayer() else takeScreenshotsSurfaceView()
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "layoutScreensShot_click  end"
                )
            }

            // The exit option tears everything down and finishes without the double-back
            // confirmation.
            R.id.layoutExit -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "layoutExit_click  start"
                )
                disConnectAll()
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "layoutExit_click  end"
                )
            }

            R.id.imgChatSend -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "imgChatSend_click  start"
                )
                // The attachment picker is hidden before sending, so it is already closed
                // whatever sendMessage does.
                hideAttachmentLayout()
                sendMessage()
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "imgChatSend_click  end"
                )
            }

            // Opens or closes the attachment picker; each picker result later closes it again.
            R.id.imgAttachment -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "imgAttachment_click  start"
                )
                hideShowLayout(attachmentLayout)
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "imgAttachment_click  end"
                )
            }

            /*** AttachmentLayout Click Event***/
            R.id.camera_layout -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "camera_layout_click  start"
                )
                openCamera()
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "camera_layout_click  end"
                )
            }

            R.id.gallery_layout -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "gallery_layout_click  start"
                )
                openGallery()
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "gallery_layout_click  end"
                )
            }

            R.id.doc_layout -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "doc_layout_click  start"
                )
                openDocument()
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "doc_layout_click  end"
                )
            }

            R.id.gif_layout -> {
                ErrorHandler.errorLog(
                    this, "onClick()",
                    javaClass.simpleName, "gif_layout_click  start"
                )
                selectGIF()
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "gif_layout_click  end"
                )
            }
        }
    }

    /**
     * Dismisses portalMessageDialog whenever the argument is non-null; the argument only serves as
     * that check.
     */
    private fun dismiss(dialog: Dialog?) {
        ErrorHandler.errorLog(this, "dismiss()", javaClass.simpleName, "dismiss  start")
        if (dialog != null) portalMessageDialog?.dismiss()
        ErrorHandler.errorLog(this, "dismiss()", javaClass.simpleName, "dismiss  end")
    }

    /*******************  Chat functionalities  ********************/

    private fun showHideChatLayout(showHideLayout: Boolean) {
        ErrorHandler.errorLog(
            this, "showHideChatLayout()",
            javaClass.simpleName, "showHideChatLayout  start"
        )
        if (showHideLayout) relativeChatLayout?.visibility = View.VISIBLE
        else relativeChatLayout?.visibility = View.GONE
        ErrorHandler.errorLog(
            this,
            "showHideChatLayout()",
            javaClass.simpleName,
            "showHideChatLayout  end"
        )
    }

    /**
     * Join payload for the viewer-face stream: every feature flag is false and fileName is
     * portalId + "_" + presenterNameViewerFace, e.g. "42_VF_host42"; videoCodec carries the codec
     * name passed in.
     */
    internal fun getJsonForPortalSharing(hwCodec: String?): JSONObject {
        logAndToast("getJsonForPortalSharing :: $hwCodec")
        val jsonObject = JSONObject()
        try {
            jsonObject.put("portalName", presenterNameViewerFace)
            jsonObject.put("isFrontCamera", false)
            jsonObject.put("isMicroPhone", false)
            jsonObject.put("isPhoneAudio", false)
            jsonObject.put("isChat", false)
            jsonObject.put("isOneToOneSession", false)
            jsonObject.put("accessToken", AppUtils.getAccessToken(this))
            jsonObject.put("userId", PreferenceManager.getIntPreference(this, "userID"))
            // portalId is prefixed with an empty string, so a null id becomes the text "null".
            jsonObject.put("fileName", "" + portalId + "_" + presenterNameViewerFace)
            jsonObject.put("portalId", "" + portalId)
            jsonObject.put("personName", PreferenceManager.getStringPreference(this, "displayName"))
            jsonObject.put("photoURL", PreferenceManager.getStringPreference(this, "userProfileImage"))
            jsonObject.put("videoCodec", hwCodec)
        } catch (e: JSONException) {
            logAndToast("getJsonForPortalSharing :: Exception :: " + e.message)
        }
        return jsonObject
    }

    /**
     * Does nothing while chat is disabled; otherwise flips between VISIBLE and GONE, with
     * INVISIBLE treated as hidden.
     */
    private fun toggleChatLayout() {

        if (!isPortalChatEnable) return

        if (relativeChatLayout!!.visibility == View.VISIBLE) {

            relativeChatLayout!!.visibility = View.GONE

        } else {

            relativeChatLayout!!.visibility = View.VISIBLE

        }
    }

    /**
     * Enters picture-in-picture with the aspect ratio of the view in use, e.g. 1080 by 1920 gives
     * 1080/1920; does nothing below API 26.
     */
    private fun minimise() {
        ErrorHandler.errorLog(this, "minimise()", javaClass.simpleName, "minimise  start")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // For a variation outside 0, 2, 3, 4, 7 and 8 no branch sets this, so the builder is
            // given null.
            var rational: Rational? = null
            if (displayUsingRTMP) {

                when (variationNo) {

                    0, 2, 3, 4 -> {
                        rational = Rational(
                            simpleExoPlayerNormal!!.width,
                            simpleExoPlayerNormal!!.height
                        )
                    }
                    7, 8 ->
                        rational =
                            Rational(simpleExoPlayerView!!.width, simpleExoPlayerView!!.height)
                }
            } else {

                when (variationNo) {

                    0, 2, 3, 4 -> {
                        rational = Rational(
                            vGLSurfaceViewCallNormal!!.width,
                            vGLSurfaceViewCallNormal!!.height
                        )
                    }
                    7, 8 ->
                        rational = Rational(vGLSurfaceViewCall!!.width, vGLSurfaceViewCall!!.height)
                }
            }
            // PIP is entered with these params; the option is only shown for variations allowed in
            // initUIView.
            val mPictureInPictureParamsBuilder = PictureInPictureParams.Builder()
            val pictureInPictureParams =
                mPictureInPictureParamsBuilder.setAspectRatio(rational).build()
            this@ViewerActivityRTMP.enterPictureInPictureMode(pictureInPictureParams)
        }
        ErrorHandler.errorLog(this, "minimise()", javaClass.simpleName, "minimise  end")
    }

    /**
     * Copying pixels from a SurfaceView with PixelCopy needs API 24, so older devices only get a
     * warning toast.
     */
    private fun takeScreenshotsSurfaceView() {
        ErrorHandler.errorLog(
            this,
            "takeScreenshotsSurfaceView()",
            javaClass.simpleName,
            "takeScreenshotsSurfaceView  start"
        )
        // The surface copied follows the same variation split as initPeerConfig.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            when (variationNo) {

                0, 2, 3, 4 -> takePhoto(vGLSurfaceViewCallNormal)

                else -> takePhoto(vGLSurfaceViewCall)

            }

        } else {
            showToast(resources.getString(R.string.screenWarnLowerVersion))
        }
        ErrorHandler.errorLog(
            this,
            "takeScreenshotsSurfaceView()",
            javaClass.simpleName,
            "takeScreenshotsSurfaceView  end"
        )
    }

    /**
     * Captures the whole window through its drawing cache and writes it as a full-quality JPEG
     * under the app-name/screenShots folder on external storage.
     */
    private fun takeScreenshotExoPlayer() {
        addLogs("takeScreenshotExoPlayer()")
        try {
            // image naming and path  to include sd card  appending name you choose for file
            val mPath =
                "/" + resources.getString(R.string.app_name) + "/" + getString(
                    R.string.screenShots
                )
            // The folder is created on demand; mkdirs failing is not checked and surfaces later as
            // a write error in the catch.
            val imageDirectory = File(Environment.getExternalStorageDirectory(), mPath)
            if (!imageDirectory.exists()) {
                imageDirectory.mkdirs()
            }
            // The file name is presenterName followed by the time in the given pattern and ".jpg".
            val imagePath = imageDirectory.toString() + "/" + presenterName + AppUtils.getCurrentTimeForDate(
                "dd_mm_yyyy_hh:mm:ss"
            ) + ".jpg"
            Logger.d(TAG, "takeScreenshot path :: $imagePath")
            // create bitmap screen capture
            val rootView = window.decorView.rootView
            // The drawing cache is enabled only long enough to copy it into a new bitmap and then
            // disabled again.
            rootView.isDrawingCacheEnabled = true
            val bitmap = Bitmap.createBitmap(rootView.drawingCache)
            rootView.isDrawingCacheEnabled = false
            val imageFile = File(imagePath)
            // The stream is closed only on success; an exception jumps straight to the catch.
            val outputStream = FileOutputStream(imageFile)
            val quality = 100
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
            outputStream.flush()
            outputStream.close()
            toastMessage(resources.getString(R.string.screenCapture))
        } catch (e: Throwable) {
            // Several error may come out with file handling or OOM
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
            showToast("Screen shot error " + e.message)
            addLogs("===EXCEPTION===() :: " + e.message)
        }
    }

    /**
     * Copies the surface's pixels asynchronously into a bitmap of the surface's size; the copy
     * result and the JPEG writing run on a one-off HandlerThread.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    private fun takePhoto(view: SurfaceView?) {
        ErrorHandler.errorLog(this, "takePhoto()", javaClass.simpleName, "takePhoto  start")
        // Create a bitmap the size of the scene view.
        val bitmap = Bitmap.createBitmap(
            view!!.width, view.height,
            Bitmap.Config.ARGB_8888
        )

        // Create a handler thread to offload the processing of the image.
        val handlerThread = HandlerThread("PixelCopier")
        // PixelCopy delivers its result on the handler given below, so the thread has to be
        // started before the request.
        handlerThread.start()

        // Make the request to copy.
        PixelCopy.request(view, bitmap, { copyResult ->
            if (copyResult == PixelCopy.SUCCESS) {
                // image naming and path  to include sd card  appending name you choose for file
                val mPath =
                    "/" + resources.getString(R.string.app_name) + "/" + getString(
                        R.string.screenShots
                    )
                val imageDirectory = File(Environment.getExternalStorageDirectory(), mPath)
                if (!imageDirectory.exists()) {
                    imageDirectory.mkdirs()
                }
                val imagePath = imageDirectory.toString() + "/" + presenterName + AppUtils.getCurrentTimeForDate(
                    "dd_mm_yyyy_hh:mm:ss"
                ) + ".jpg"
                val imageFile = File(imagePath)

                try {
                    val outputStream = FileOutputStream(imageFile)
                    val quality = 100
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
                    outputStream.flush()
                    outputStream.close()
                    toastMessage(resources.getString(R.string.screenCapture))

                } catch (e: Exception) {
                    Logger.e(TAG, "error while screen shot capture :: " + e.message)
                    toastMessage(resources.getString(R.string.ADMIN_ERROR))
                    ErrorHandler.errorLog(
                        this, "takePhoto", javaClass.simpleName,
                        "===EXCEPTION===" + e.message
                    )
                }
            } else {
                Logger.e(TAG, "error while screen shot capture :: ")
                toastMessage(resources.getString(R.string.ADMIN_ERROR))
            }
            // Quits the thread after every outcome, success, write error or failed copy, so each
            // screenshot leaves no thread behind.
            handlerThread.quitSafely()
        }, Handler(handlerThread.looper))
        ErrorHandler.errorLog(this, "takePhoto()", javaClass.simpleName, "takePhoto  end")
    }

    /**
     * Posts to the UI thread because takePhoto calls it from the PixelCopier thread.
     */
    private fun toastMessage(message: String) {
        runOnUiThread { Toast.makeText(this@ViewerActivityRTMP, message, Toast.LENGTH_LONG).show() }
    }

    /**
     * Flips only between GONE and VISIBLE, so an INVISIBLE layout becomes GONE; each picker result
     * calls it to close the picker.
     */
    private fun hideShowLayout(attachmentLayout: CardView?) {
        if (attachmentLayout!!.visibility == View.GONE) {
            attachmentLayout.visibility = View.VISIBLE
        } else {
            attachmentLayout.visibility = View.GONE
        }
    }

    /**
     * Opens or closes the chat panel from the menu, with a toast instead when chat is disabled for
     * this portal.
     */
    private fun startChat() {
        ErrorHandler.errorLog(this, "startChat()", javaClass.simpleName, "startChat  start")
        hideSoftKeyBoard(this@ViewerActivityRTMP)
        // The keyboard is already hidden by then, so a disabled chat leaves it closed.
        if (!isPortalChatEnable) {
            showToast(resources.getString(R.string.chatDisable))
            return
        }
        // Visible closes, GONE opens, and INVISIBLE falls to the last branch and closes.
        if (relativeChatLayout != null && relativeChatLayout!!.visibility == View.VISIBLE)
            showHideChatLayout(false)
        else if (relativeChatLayout != null && relativeChatLayout!!.visibility == View.GONE)
            showHideChatLayout(true)
        else
            showHideChatLayout(false)
        ErrorHandler.errorLog(this, "startChat()", javaClass.simpleName, "startChat  end")
    }

    /**
     * Closes the attachment picker if it is open; attachmentLayout must have been found by
     * initUIView.
     */
    private fun hideAttachmentLayout() {
        ErrorHandler.errorLog(this, "hideChatLayout()", javaClass.simpleName, "hideChatLayout  start")
        if (attachmentLayout!!.visibility == View.VISIBLE) {
            attachmentLayout!!.visibility = View.GONE
        }
        ErrorHandler.errorLog(this, "hideChatLayout()", javaClass.simpleName, "hideChatLayout  end")
    }

    /**
     * Toggles the option menu between VISIBLE and GONE; an INVISIBLE menu matches neither branch
     * and stays as it is.
     */
    private fun showHideMenu() {
        ErrorHandler.errorLog(this, "showHideMenu()", javaClass.simpleName, "showHideMenu  start")
        if (llMenuItem!!.visibility == View.VISIBLE)
            llMenuItem!!.visibility = View.GONE
        else if (llMenuItem!!.visibility == View.GONE)
            llMenuItem!!.visibility = View.VISIBLE
        ErrorHandler.errorLog(this, "showHideMenu()", javaClass.simpleName, "showHideMenu  end")
    }

    /**
     * Forces the menu closed whatever its state.
     */
    private fun hideMenu() {
        llMenuItem!!.visibility = View.GONE
    }

    /**
     * Without the camera permission it only asks, with request code 1; onRequestPermissionsResult
     * calls camera() when that is granted, so the user need not tap again.
     */
    private fun openCamera() {
        if (!PermissionHelper.checkPermissionGiven(
                this@ViewerActivityRTMP,
                Manifest.permission.CAMERA
            )
        ) {
            PermissionHelper.requestPermission(
                this@ViewerActivityRTMP, Manifest.permission.CAMERA,
                1
            )
        } else {
            camera()
        }
    }

    /*  Camera work */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "IMG_" + timeStamp + "_"
        val storageDir = File(
            Environment.getExternalStorageDirectory(),
            "/" + resources.getString(R.string.app_name) + "/" + getString(
                R.string.portalImages
            ) + "/" + getString(R.string.sent)
        )

        if (!storageDir.exists()) {
            storageDir.mkdirs()
        }

        // Throws IOException when the folder cannot be written; camera() catches it and opens no
        // camera.
        val image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir      /* directory */
        )

        // Stored before the camera starts because the camera app writes to this file and the
        // result intent does not carry the path.
        mCurrentPhotoPath = image.absolutePath
        Logger.e(TAG, "From create File ::" + mCurrentPhotoPath)
        return image
    }

    /*  Camera work */
    private fun camera() {
        // Starts the camera only when some app handles ACTION_IMAGE_CAPTURE and the target file
        // was created; the photo goes to that file through a FileProvider URI.
        Logger.e(TAG, "in open method")
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
                ErrorHandler.errorLog(
                    this,
                    "camera()",
                    javaClass.simpleName,
                    "===EXCEPTION===()" + ex.message
                )
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority comes from the content_provider string resource and has to match
                // the FileProvider declared for the app.
                val photoURI = FileProvider.getUriForFile(
                    this,
                    getString(R.string.content_provider),
                    photoFile
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)

                // Request code 1 routes the result to the mCurrentPhotoPath branch of
                // onActivityResult.
                startActivityForResult(takePictureIntent, 1)
            }
        }
        ErrorHandler.errorLog(this, "camera()", javaClass.simpleName, "camera  end")
    }

    /**
     * Opens the gallery if storage read permission is already granted; otherwise it only asks with
     * code 502, which onRequestPermissionsResult does not handle, so the user has to tap again
     * after granting.
     */
    private fun openGallery() {
        ErrorHandler.errorLog(this, "openGallery()", javaClass.simpleName, "openGallery  start")
        PermissionHelper.checkPermission(
            this@ViewerActivityRTMP,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            object : PermissionHelper.PermissionCallback {
                override fun onPermissionAsk() {
                    PermissionHelper.requestPermission(
                        this@ViewerActivityRTMP,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        502
                    )
                }

                override fun onPermissionAlreadyGranted() {
                    selectGallery()
                }
            })
        ErrorHandler.errorLog(this, "openGallery()", javaClass.simpleName, "openGallery  end")
    }
    // Handles choosing files and images from the gallery, documents and GIFs, handling the
    // results of those pickers, and copying a picked file into app storage.

    //For Gallery
    private fun selectGallery() {
        ErrorHandler.errorLog(this@ViewerActivityRTMP, "selectGallery()", javaClass.simpleName, "selectGallery  start")
        // API 19 and below use a chooser over ACTION_GET_CONTENT with request code 3; newer
        // devices pick straight from MediaStore images with code 2, and the two codes resolve the
        // path differently in onActivityResult.
        if (Build.VERSION.SDK_INT <= 19) {
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            startActivityForResult(Intent.createChooser(intent, "Select File"), 3)
        } else {
            startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2)
        }
        ErrorHandler.errorLog(this@ViewerActivityRTMP, "selectGallery()", javaClass.simpleName, "selectGallery  end")
    }

    /**
     * Same permission flow as openGallery; with permission it picks an image/gif through a chooser
     * and reports on request code 4's neighbour, code 5.
     */
    private fun selectGIF() {
        ErrorHandler.errorLog(this@ViewerActivityRTMP, "selectGIF()", javaClass.simpleName, "selectGIF  start")
        PermissionHelper.checkPermission(this@ViewerActivityRTMP, Manifest.permission.READ_EXTERNAL_STORAGE, object : PermissionHelper.PermissionCallback {
            override fun onPermissionAsk() {
                PermissionHelper.requestPermission(this@ViewerActivityRTMP, Manifest.permission.READ_EXTERNAL_STORAGE, 502)
            }

            override fun onPermissionAlreadyGranted() {
                val intent = Intent()
                intent.type = "image/gif"
                intent.action = Intent.ACTION_GET_CONTENT
                // Code 5 sends the GIF as it is, without re-encoding.
                startActivityForResult(Intent.createChooser(intent, "Select GIF"), 5)
            }
        })

        ErrorHandler.errorLog(this@ViewerActivityRTMP, "selectGIF()", javaClass.simpleName, "selectGIF  end")
    }

    private fun openDocument() {
        ErrorHandler.errorLog(this@ViewerActivityRTMP, "openDocument()", javaClass.simpleName, "openDocument  start")
        PermissionHelper.checkPermission(this@ViewerActivityRTMP, Manifest.permission.READ_EXTERNAL_STORAGE, object : PermissionHelper.PermissionCallback {
            override fun onPermissionAsk() {
                PermissionHelper.requestPermission(this@ViewerActivityRTMP, Manifest.permission.READ_EXTERNAL_STORAGE, 502)
            }

            override fun onPermissionAlreadyGranted() {
                selectDocument()
            }
        })

        ErrorHandler.errorLog(this@ViewerActivityRTMP, "openDocument()", javaClass.simpleName, "openDocument  end")
    }

    private fun selectDocument() {
        ErrorHandler.errorLog(this@ViewerActivityRTMP, "selectDocument()", javaClass.simpleName, "selectDocument  start")
        val intent = Intent()
        intent.type = "application/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, "Select Pdf"), 4)
        ErrorHandler.errorLog(this@ViewerActivityRTMP, "selectDocument()", javaClass.simpleName, "selectDocument  end")
    }

    /**
     * Returns the DATA column of the first row the provider gives for the URI, null for a null
     * URI, and the URI's own path when the query returns no cursor.
     */
    private fun getRealPathFromURI(selectedImageUri: Uri?): String? {
        ErrorHandler.errorLog(this@ViewerActivityRTMP, "getRealPathFromURI()", javaClass.simpleName, "getRealPathFromURI  start")
        if (selectedImageUri == null) {
            return null
        }
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = contentResolver.query(selectedImageUri, projection, null, null, null)
        if (cursor != null) {
            val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            return cursor.getString(column_index)
        }

        ErrorHandler.errorLog(this@ViewerActivityRTMP, "getRealPathFromURI()", javaClass.simpleName, "getRealPathFromURI  end")
        // Reached only when the query gave no cursor.
        return selectedImageUri.path
    }

    /**
     * Same DATA lookup as getRealPathFromURI but with no fallback: a null intent, URI or cursor
     * throws.
     */
    private fun getImagePathFromGallery(data: Intent?): String {
        val selectedImage = data!!.data
        val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)

        val cursor = contentResolver.query(selectedImage!!, filePathColumn, null, null, null)
        cursor!!.moveToFirst()
        val columnIndex = cursor.getColumnIndex(filePathColumn[0])
        val filePath = cursor.getString(columnIndex)
        cursor.close()
        return filePath
    }


    //Handles the results of the camera, gallery, document and GIF pickers
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        ErrorHandler.errorLog(this@ViewerActivityRTMP, "onActivityResult()", javaClass.simpleName, "onActivityResult  start")
        // Request codes: 1 camera photo, 2 MediaStore pick, 3 chooser pick, 4 document, 5 GIF; a
        // cancelled result skips everything, including the super call, and results other than OK
        // do nothing more.
        if (resultCode != Activity.RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, data)
            if (resultCode == Activity.RESULT_OK) {
                // Every branch first toggles the attachment picker, which closes it since it was
                // open when the pick began.
                if (requestCode == 3) {
                    hideShowLayout(attachmentLayout!!)
                    var timeStamp: String
                    docImage = getImagePathFromGallery(data)
                    if (AppUtils.isStrNotNull(docImage)) {
                        // The picked image is decoded, written again through ImagePicker.saveImage
                        // into portalImages/sent, and docImage is replaced by what saveImage
                        // returns before sendFile; an image that fails to decode is silently
                        // skipped.
                        if (AppUtils.isStrNotNull(docImage)) {
                            val original_bm = ImageUtil.getBitmapFromPath(docImage)
                            if (original_bm != null) {
                                timeStamp = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + "_"
                                val APP_PATH_SD_CARD = File(Environment.getExternalStorageDirectory(), "/" + getString(R.string.portalImages) + "/" + resources.getString(R.string.sent))
                                if (!APP_PATH_SD_CARD.exists()) {
                                    APP_PATH_SD_CARD.mkdirs()
                                }
                                docImage = ImagePicker.saveImage(original_bm, APP_PATH_SD_CARD, "$timeStamp.jpg", 50, this@ViewerActivityRTMP, docImage)
                                sendFile()
                            }
                        }
                    } else {
                        showToast(resources.getString(R.string.fileDoesNotExist))
                    }
                } else if (requestCode == 2) {
                    hideShowLayout(attachmentLayout!!)
                    var timeStamp: String
                    // Code 2 returns a content URI, so the path comes from the provider's DATA
                    // column.
                    docImage = getRealPathFromURI(data!!.data)
                    if (AppUtils.isStrNotNull(docImage)) {
                        val original_bm = ImageUtil.getBitmapFromPath(docImage)
                        if (original_bm != null) {
                            timeStamp = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + "_"
                            // This branch saves under app name/portalImages/sent; codes 3 and 1
                            // save under portalImages/sent at the storage root.
                            val APP_PATH_SD_CARD = File(Environment.getExternalStorageDirectory(), "/" + resources.getString(R.string.app_name) + "/" + getString(R.string.portalImages) + "/" + resources.getString(R.string.sent))
                            if (!APP_PATH_SD_CARD.exists()) {
                                APP_PATH_SD_CARD.mkdirs()
                            }
                            docImage = ImagePicker.saveImage(original_bm, APP_PATH_SD_CARD, "$timeStamp.jpg", 50, this@ViewerActivityRTMP, docImage)
                            sendFile()
                        }
                    } else {
                        showToast(resources.getString(R.string.fileDoesNotExist))
                    }
                } else if (requestCode == 1) {
                    hideShowLayout(attachmentLayout!!)
                    var timeStamp: String
                    // The camera result intent carries no path, so the file created before the
                    // camera started is used.
                    docImage = mCurrentPhotoPath
                    if (AppUtils.isStrNotNull(docImage)) {
                        val original_bm = ImageUtil.getBitmapFromPath(docImage)
                        if (original_bm != null) {
                            timeStamp = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + "_"
                            val APP_PATH_SD_CARD = File(Environment.getExternalStorageDirectory(), "/" + getString(R.string.portalImages) + "/" + resources.getString(R.string.sent))
                            if (!APP_PATH_SD_CARD.exists()) {
                                APP_PATH_SD_CARD.mkdirs()
                            }
                            docImage = ImagePicker.saveImage(original_bm, APP_PATH_SD_CARD, "$timeStamp.jpg", 50, this@ViewerActivityRTMP, docImage)
                            sendFile()
                        }
                    } else {
                        showToast(resources.getString(R.string.fileDoesNotExist))
                    }
                } else if (requestCode == 4) {
                    // Documents are copied into the app's own folder and sent from that copy.
                    hideShowLayout(attachmentLayout!!)
                    if (data != null) {
                        try {
                            if (data.data != null) {
                                var fileName: String? = null
                                val uri = data.data
                                // When the resolver knows no type for the URI the name comes from
                                // a file path lookup, or the URI text when that fails; otherwise
                                // it comes from the provider's DISPLAY_NAME column.
                                if (contentResolver.getType(uri!!) == null) {
                                    val filePath = FilePath.getPath(this, uri)
                                    fileName = if (filePath == null) {
                                        FilePath.getName(uri.toString())
                                    } else {
                                        val file = File(filePath)
                                        file.name
                                    }
                                } else {
                                    val returnCursor = contentResolver.query(data.data!!, null, null, null, null)
                                    val nameIndex = returnCursor!!.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                                    returnCursor.moveToFirst()
                                    fileName = returnCursor.getString(nameIndex)
                                }

                                // The copy goes to the app's external files directory under the
                                // same name as the source.
                                val destDir = getExternalFilesDir(null).toString()
                                try {
                                    val dest = File("$destDir/$fileName")
                                    // Rejects any name whose canonical path falls outside destDir,
                                    // e.g. "../x.pdf" resolves one level up, so the IOException is
                                    // thrown and the catch shows the file-not-found toast.
                                    if (!dest.canonicalPath.startsWith(File(destDir).canonicalPath + File.separator)) {
                                        throw IOException("Invalid file name: $fileName")
                                    }
                                    // copyFileStream sends the file itself once the copy is
                                    // written.
                                    copyFileStream(dest, data.data!!, this)
                                } catch (e: Exception) {
                                    showToast(resources.getString(R.string.fileDoesNotExist))
                                    ErrorHandler.errorLog(this@ViewerActivityRTMP, "sourcePath", javaClass.simpleName, "===EXCEPTION===" + e.message)
                                }

                            }
                        } catch (e: Exception) {
                            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
                            ErrorHandler.errorLog(this@ViewerActivityRTMP, "on Activity result()", javaClass.simpleName, "===EXCEPTION===()" + e.message)
                        }

                    }
                } else if (requestCode == 5) {
                    hideShowLayout(attachmentLayout!!)
                    if (data != null) {
                        // A null data URI throws here, and that exception leaves onActivityResult.
                        val mediaUri = data.data!!
                        // The GIF is sent from the path FilePath resolves, without copying or
                        // re-encoding.
                        docImage = FilePath.getPath(this@ViewerActivityRTMP, mediaUri)
                        if (AppUtils.isStrNotNull(docImage)) {
                            sendFile()
                        } else {
                            showToast(resources.getString(R.string.fileDoesNotExist))
                        }
                    }
                }
            }
        }
        ErrorHandler.errorLog(this@ViewerActivityRTMP, "onActivityResult()", javaClass.simpleName, "onActivityResult  end")
    }

    /**
     * Copies the URI's content into dest, points docImage at the copy and sends it; errors inside
     * are logged and swallowed, and the finally closes both streams.
     */
    @Throws(IOException::class)
    private fun copyFileStream(dest: File, uri: Uri, context: Context) {
        ErrorHandler.errorLog(this@ViewerActivityRTMP, "copyFileStream()", javaClass.simpleName, "copyFileStream()  start")
        var `is`: InputStream? = null
        var os: OutputStream? = null
        try {
            `is` = context.contentResolver.openInputStream(uri)
            os = FileOutputStream(dest)
            // Copies in 1024-byte chunks.
            val buf = ByteArray(1024)
            var len: Int
            // read returns -1 at the end of the stream, which ends the loop.
            while (`is`!!.read(buf).also { len = it } > 0) {
                os.write(buf, 0, len)
            }
            Log.e("> PATHS " + dest.name, "> " + dest.absolutePath)
            val fileName = dest.name
            docImage = dest.absolutePath
            Logger.e("> pdfname hol $fileName", "> $docImage")
            if (AppUtils.isStrNotNull(docImage)) {
                sendFile()
            } else {
                showToast(resources.getString(R.string.fileDoesNotExist))
            }
        } catch (e: Exception) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
            ErrorHandler.errorLog(this@ViewerActivityRTMP, "copyFileStream()", javaClass.simpleName, "===EXCEPTION===()" + e.message)
        } finally {
            // Both streams are closed with !!, so a failure before either was opened throws from
            // the finally.
            `is`!!.close()
            os!!.close()
        }
        ErrorHandler.errorLog(this@ViewerActivityRTMP, "copyFileStream()", javaClass.simpleName, "copyFileStream()  end")
    }


   /**
    * Sends the attachment at docImage: the row shows the local path at once, then the upload
    * replaces it with the server path and sends it to the room.
    */
   private fun sendFile() {
    ErrorHandler.errorLog(this, "sendFile()", this::class.java.simpleName, "sendFile  start")

    if (AppUtils.isStrNotNull(docImage)) {
      // The type comes from the text after the last dot: ".gif" is GIF, ".jpg", ".jpeg" and ".png"
      // are IMAGE, anything else FILE, all ignoring case; e.g. "/x/report.PDF" gives ".PDF", hence
      // FILE.
      val docType = docImage!!.substring(docImage!!.lastIndexOf("."))
      Logger.d(TAG, "extension :: $docType")
      val chatMessage = ChatMessage()
      chatMessage.chatId = "portalLiveChat"
      // The chatId matches the text chat, so receivers list attachments in the same chat list as
      // text.
      if (docType.equals(".gif", ignoreCase = true)) {
        chatMessage.mimeType = ChatMimeType.GIF.toString()
      } else if (docType.equals(".jpg", ignoreCase = true) ||
        docType.equals(".jpeg", ignoreCase = true) ||
        docType.equals(".png", ignoreCase = true)
      ) {
        chatMessage.mimeType = ChatMimeType.IMAGE.toString()
      } else {
        chatMessage.mimeType = ChatMimeType.FILE.toString()
      }

      // The local path is shown until the upload answers with the server path.
      chatMessage.message = docImage!!
      chatMessage.accessToken = AppUtils.getAccessToken(this)
      chatMessage.userId = myUserId!!
      chatMessage.userName = displayName
      chatMessage.userProfile = profileImagePath
      chatMessage.roomName = presenterName!!
      chatMessage.portalId = portalId!!
      chatMessage.timeStamp = AppUtils.currentTime
      chatMessage.nameColor = resources.getColor(R.color.chatFromUserName)
      chatMessage.viewType = 1
      // Added to the list before the upload; savePortalChatImageApi updates this same object
      // afterwards.
      chatMessageArrayList.add(chatMessage)
      portalLiveAdapter!!.notifyItemInserted(chatMessageArrayList.size - 1)
      recyclerChatView!!.scrollToPosition(chatMessageArrayList.size - 1)
      // Unlike text, the room only hears about the file after the upload succeeds, in
      // sendAndUpdateMessage.
      savePortalChatImageApi(chatMessage)
    }
    ErrorHandler.errorLog(this, "sendFile()", this::class.java.simpleName, "sendFile  end")
  }

  /**
   * Uploads the attachment with an empty Message field and the file as part "FilePath"; on success
   * the returned path goes into the message, which is then sent to the room.
   */
  private fun savePortalChatImageApi(sendMessage: ChatMessage) {
    ErrorHandler.errorLog(this, "savePortalChatImageApi()", this::class.java.simpleName, "savePortalChatImageApi  start")
    val partMap: MutableMap<String, RequestBody> = HashMap()
    // userId is turned into a string first, so a null id is written as the text "null".
    partMap["UserID"] = RequestBody.create(txtMediaType, "" + sendMessage.userId)
    partMap["PortalID"] = RequestBody.create(txtMediaType, sendMessage.portalId)
    partMap["AccessToken"] = RequestBody.create(txtMediaType, AppUtils.getAccessToken(this))
    partMap["MessageType"] = RequestBody.create(txtMediaType, sendMessage.mimeType)
    // Message is empty for files; the server's answer supplies the path used as the message.
    partMap["Message"] = RequestBody.create(txtMediaType, "")

    // Stays null, and the request goes without a file, when docImage is empty.
    var imagePart: MultipartBody.Part? = null
    if (docImage!!.isNotEmpty() && sendMessage.mimeType !== ChatMimeType.TEXT.toString()) {
      val imageFile = File(docImage)
      val requestBody = RequestBody.create(imageMediaType, imageFile)
      imagePart = MultipartBody.Part.createFormData("FilePath", imageFile.name, requestBody)
    }

    // A false status or a failure leaves the row showing the local path and the message unsent to
    // the room.
    SavePortalChatAPI.savePortalChatAPI(
      this, partMap, imagePart,
      object : StringRequestHandler() {
        override fun onSuccess(fullResponse: String, status: Boolean, message: String) {

            Logger.d(TAG, "savePortalChatAPI :: response :: $fullResponse")
            if (status) {
              try {
                val jObj = JSONObject(fullResponse)
                // docImage is cleared only after a successful upload, so after a failure it still
                // holds the previous path.
                docImage = ""
                parseJsonData(jObj)
              } catch (e: JSONException) {
                ErrorHandler.errorLog(mContext, "SavePortalChatAPI.savePortalChatAPI", this::class.java.simpleName, "===EXCEPTION===" + e.message)
              }
            }

        }

        // Puts the uploaded file path into the last chat message and sends it to the room
        private fun parseJsonData(json: JSONObject) {
          // optString returns an empty string when FilePath is absent, and that empty text then
          // becomes the message.
          val path = json.optString("FilePath")
          // Takes the message sendFile appended for this upload, whatever else was added to the
          // list before the upload returned.
          sendMessage.message = path
          sendAndUpdateMessage(sendMessage)
        }
      })

    ErrorHandler.errorLog(this, "savePortalChatImageApi()", this::class.java.simpleName, "savePortalChatImageApi  end")
  }


   /**
    * Refreshes this message's row at its current index, scrolls to the end and sends the message,
    * now carrying the server path, to the room.
    */
   private fun sendAndUpdateMessage(sendMessage: ChatMessage) {
    addLogs("sendAndUpdateMessage() ")
    ErrorHandler.errorLog(this, "sendAndUpdateMessage()", this::class.java.simpleName, "sendAndUpdateMessage  start")
    // The message was appended by sendFile, so its index is found by identity in the same list.
    portalLiveAdapter!!.notifyItemChanged(chatMessageArrayList.indexOf(sendMessage))
    recyclerChatView!!.scrollToPosition(chatMessageArrayList.size - 1)
    // Other viewers receive the server FilePath rather than this device's local path.
    val xmppEventData = XMPPEvent().portalChat(sendMessage)
    sendXMPPMessage(xmppEventData)
    ErrorHandler.errorLog(this, "sendAndUpdateMessage()", this::class.java.simpleName, "sendAndUpdateMessage  end")
  }

   /**
    * Marks the viewer screen as active again and clears both popup flags each time the screen
    * returns.
    */
   override fun onResume() {
    super.onResume()
    addLogs("onResume() ")
    ErrorHandler.errorLog(this, "onResume()", this::class.java.simpleName, "onResume start")
    Constant.IS_VIEWER_ACTIVITY = true
    // The "gxb" flavour keeps the system UI; every other flavour hides it on each resume.
    if (BuildConfig.FLAVOR_language != "gxb") {
        hideSystemUI()
    }
    addLogs("Viewer onResume()")
    isPopUpWindowActive = false
    isBottomDialogActive = false
    ErrorHandler.errorLog(this, "onResume()", this::class.java.simpleName, "onResume end")
  }

  /**
   * Joins the room named roomName at the conference subdomain with the stored firstName as
   * nickname and no history; returns null for an empty name or when the shared connection is
   * absent or not authenticated. join blocks, so callers run it off the main thread.
   */
  @Throws(XmppStringprepException::class, XMPPException.XMPPErrorException::class, MultiUserChatException.NotAMucServiceException::class,
    SmackException.NotConnectedException::class, InterruptedException::class, SmackException.NoResponseException::class,
    MultiUserChatException.MucAlreadyJoinedException::class)
  /**
   * Every Smack exception listed above reaches the caller, which catches each one.
   */
  private fun joinRoom(roomName: String?): MultiUserChat? {
    Logger.e(TAG, "Presenter name ::: $roomName")
    ErrorHandler.errorLog(this, "MultiUserChat()", this::class.java.simpleName, "joinRoom start")
    // Only the exact empty string is rejected; a null name goes on to the connection check.
    if (roomName == "") {
      logAndToast("Enter room name")
      return null
    } else if (MyXMPP.getConnection() != null && MyXMPP.getConnection()!!.isAuthenticated) {
      // Uses the single connection held by MyXMPP, so the room shares the login of MyXMPPService.
      val manager =
        MultiUserChatManager.getInstanceFor(MyXMPP.getConnection())
      val jid =
        JidCreate.bareFrom(roomName + "@conference." + "xmpp.example") as EntityBareJid
      val multiUserChat = manager.getMultiUserChat(jid)
      // The nickname comes from the firstName preference; Resourcepart.from throws
      // XmppStringprepException for a name it cannot prepare.
      val builder = multiUserChat.getEnterConfigurationBuilder(
          Resourcepart.from(PreferenceManager.getStringPreference(this,"firstName"))
      )
      // Join without receiving the room's earlier messages
      builder.requestNoHistory()
      // Blocks until the server confirms the join or the request fails.
      multiUserChat.join(builder.build())
      return multiUserChat
    }
    ErrorHandler.errorLog(this, "MultiUserChat()", this::class.java.simpleName, "joinRoom end")
    return null
  }

  /**
   * Stores the room in the shared multiUserChat, forwards every incoming body to
   * handleXMPPMessage, and once joined sends the isPortalPause event and starts AppCloseService
   * with Status 0 and the portalID.
   */
  private fun joinRoom() {
    ErrorHandler.errorLog(this, "joinRoom()", this::class.java.simpleName, "joinRoom start")
    try {
      addLogs("joinRoom ")
      // Spaces are removed from the name, matching the RTMP stream key built in initExoPlayer.
      multiUserChat = joinRoom(AppUtils.removeSpace(presenterName!!))
      if (multiUserChat != null) {
        // Messages arrive on a Smack thread, which is why handleXMPPMessage posts each screen
        // change through RxScheduler.runOnUi.
        multiUserChat?.addMessageListener(object : MessageListener {
          override fun processMessage(message: Message) {
            Logger.d("authenticate", "message send")
            handleXMPPMessage(message.body)
          }
        })

        // Joined rooms get the start-up event and the close service; otherwise only a log line is
        // written.
        if (multiUserChat!!.isJoined) {
          logAndToast("join xmpp room successfully")
          fabricCustomLog(EVENT_PORTAL_VIEW, "Info", ACTION_XMPP_ROOM_JOINED, "XMPP room join successfully")
          // Sent right after joining, ahead of any chat from this viewer.
          val xmppEventData = XMPPEvent().isPortalPause()
          sendXMPPMessage(xmppEventData)
          // AppCloseService is started only when portalId is known.
          if (portalId!= null) {
            val serviceIntent = Intent(this, AppCloseService::class.java)
            serviceIntent.putExtra("Status", 0)
            serviceIntent.putExtra("portalID",portalId)
            startService(serviceIntent)
          }
        } else {
          logAndToast("join xmpp room not joined")
        }
      }
    } catch (e : MultiUserChatException.MucAlreadyJoinedException) {
      // A second join, such as the one onStart starts after onCreate's, lands here and is only
      // logged.
      ErrorHandler.errorLog(this, "MultiUserChatException.MucAlreadyJoinedException", this::class.java.simpleName, "===EXCEPTION===" + e.message)
    } catch (e: XmppStringprepException) {
      e.printStackTrace()
      ErrorHandler.errorLog(this, "XmppStringprepException", this::class.java.simpleName, "===EXCEPTION===" + e.message)
    }catch (e: SmackException.NotConnectedException) {
      e.printStackTrace()
      ErrorHandler.errorLog(this, "SmackException.NotConnectedException", this::class.java.simpleName, "===EXCEPTION===" + e.message)
    }catch (e: MultiUserChatException.NotAMucServiceException) {
      e.printStackTrace()
      ErrorHandler.errorLog(this, "MultiUserChatException.NotAMucServiceException", this::class.java.simpleName, "===EXCEPTION===" + e.message)
    }catch (e: XMPPException.XMPPErrorException) {
      e.printStackTrace()
      ErrorHandler.errorLog(this, "XMPPException.XMPPErrorException", this::class.java.simpleName, "===EXCEPTION===" + e.message)
    }catch (e: SmackException.NoResponseException) {
      e.printStackTrace()
      ErrorHandler.errorLog(this, "SmackException.NoResponseException", this::class.java.simpleName, "===EXCEPTION===" + e.message)
    }catch (e: InterruptedException) {
      Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
      ErrorHandler.errorLog(this, "InterruptedException", this::class.java.simpleName, "===EXCEPTION===" + e.message)
    }

    ErrorHandler.errorLog(this, "joinRoom()", this::class.java.simpleName, "joinRoom end")
  }

    /**
     * Parses the JSON body into XMPPMessageResponse and dispatches on its id; an unknown id does
     * nothing. Parsing runs on the calling thread, each screen change is posted through
     * RxScheduler.runOnUi, and exceptions raised here are logged and dropped.
     */
    fun handleXMPPMessage(xmppMessageStr: String?) {
        ErrorHandler.errorLog(this@ViewerActivityRTMP, "handleXMPPMessage()", javaClass.simpleName, "handleXMPPMessage start")
        try {
            // Empty or null bodies are ignored before parsing.
            if (!AppUtils.isStrNotNull(xmppMessageStr)) {
                return
            }
            addLogs("handleXMPPMessage $xmppMessageStr")
            // gson is created in initObject, so before that the safe call yields null.
            val xmppResponseData = gson?.fromJson(xmppMessageStr, XMPPMessageResponse::class.java)
            Logger.d("xmppResponseData", xmppResponseData.toString())
            // A null id becomes the text "null", which matches no case.
            when (xmppResponseData?.id.toString()) {
                "presenterFrontPIP" -> {
                    addLogs("handleXMPPMessage :: PRESENTER_FRONT_CAMERA_PIP")
                    ErrorHandler.errorLog(this@ViewerActivityRTMP, " case XMPPEvent.PRESENTER_FRONT_CAMERA_PIP:", javaClass.simpleName, " case XMPPEvent.PRESENTER_FRONT_CAMERA_PIP:")

                    // The presenter front-camera PIP event is handled by PresenterFrontPipHandler
                    // on the UI thread.
                    RxScheduler.runOnUi(PresenterFrontPipHandler(this, xmppResponseData))
                }
                "portalLiveChat" -> {
                    addLogs("handleXMPPMessage :: PORTAL_LIVE_CHAT")
                    ErrorHandler.errorLog(this@ViewerActivityRTMP, "case XMPPEvent.PORTAL_LIVE_CHAT:", javaClass.simpleName, "case XMPPEvent.PORTAL_LIVE_CHAT:")

                    RxScheduler.runOnUi(object : Action1<Any> {
                        override fun call(`object`: Any) {
                            if (AppUtils.isStrNotNull(xmppMessageStr)) {
                                val liveChat = getChatMessageFromJson(xmppMessageStr!!)!!
                                // The room echoes this viewer's own messages back; they are
                                // skipped by userId, ignoring case, because sendMessage already
                                // added them locally.
                                if (liveChat.userId.equals(myUserId, true))
                                    return
                                liveChat.timeStamp = AppUtils.currentTime
                                liveChat.nameColor = resources.getColor(R.color.chatToUserName)
                                // incoming message from another user
                                liveChat.viewType = 2
                                // Appended and announced at size - 1, as in sendMessage, so the
                                // adapter's positions stay in step with the list.
                                chatMessageArrayList!!.add(liveChat)
                                // The position passed is the index of the item just added, the
                                // same last index the scroll below uses.
                                portalLiveAdapter!!.notifyItemInserted(chatMessageArrayList!!.size - 1)
                                recyclerChatView!!.scrollToPosition(chatMessageArrayList!!.size - 1)

                                // With chat enabled but the panel hidden, a toast previews "name :
                                // text", or the mime type string in place of the text for anything
                                // that is not TEXT.
                                if (isPortalChatEnable && relativeChatLayout!!.visibility == View.GONE) {
                                    val stringBuffer = StringBuffer(liveChat.userName)
                                    stringBuffer.append(" : ")
                                    if (liveChat.mimeType.equals(ChatMimeType.TEXT.toString(), true)) {
                                        stringBuffer.append(liveChat.message)
                                    } else {
                                        stringBuffer.append(liveChat.mimeType)
                                    }
                                    showCustomToast(this@ViewerActivityRTMP, stringBuffer.toString(), "")
                                }
                            }
                        }
                    })
                }

                "portalLiveEmojiChat" -> {
                    ErrorHandler.errorLog(this@ViewerActivityRTMP, "case XMPPEvent.PORTAL_LIVE_EMOJI_CHAT:", javaClass.simpleName, "case XMPPEvent.PORTAL_LIVE_EMOJI_CHAT")

                    RxScheduler.runOnUi(object : Action1<Any> {
                        override fun call(`object`: Any) {
                            if (AppUtils.isStrNotNull(xmppMessageStr)) {
                                // A body that does not parse makes getChatMessageFromJson return
                                // null and the !! throw inside the posted action.
                                var chatMessage = getChatMessageFromJson(xmppMessageStr!!)!!
                                if(chatMessage.userId.equals(myUserId, true))
                                    return

                                // Only other viewers' emoji reach this point, since this viewer
                                // flew its own when it tapped.
                                setFlyingEmoji(chatMessage!!.message)

                                // The toast shows only "name : ", without the emoji.
                                if (isPortalChatEnable && relativeChatLayout!!.visibility == View.GONE) {
                                    val stringBuffer = StringBuffer(chatMessage.userName).append(" : ")
                                    showCustomToast(this@ViewerActivityRTMP, stringBuffer.toString(), "")
                                }
                            }
                        }
                    })
                }

                "presenterPortalResume" -> {
                    addLogs("handleXMPPMessage :: PRESENTER_PORTAL_RESUME")
                    RxScheduler.runOnUi(object : Action1<Any> {
                        override fun call(`object`: Any) {
                            // Resume shows the presenter's video view for the session type, closes
                            // the pause dialog and turns viewer-face video back on.
                            if (portalType.equals(getString(R.string.privateSession), true)) {
                                vGLSurfaceViewCall?.visibility = View.VISIBLE
                            } else {
                                simpleExoPlayerView?.visibility = View.VISIBLE
                            }
                            dismiss(portalMessageDialog)
                            peerConnectionClientViewerFace?.setVideoEnabled(true)
                            // Viewer-face audio comes back only for variations 2, 3 and 4; video
                            // comes back for every variation.
                            if (variationNo == 2 || variationNo == 3 || variationNo == 4) {
                                peerConnectionClientViewerFace?.setAudioEnabled(true)
                            }
                            showToast(resources.getString(R.string.portalResumedByPresenter))
                        }
                    })
                }

                "presenterPortalPause" -> {
                    addLogs("handleXMPPMessage :: PRESENTER_PORTAL_PAUSE")
                    RxScheduler.runOnUi(object : Action1<Any> {
                        override fun call(`object`: Any) {
                            // Pause hides the presenter's video view for the session type.
                            if (portalType.equals(getString(R.string.privateSession), true))
                                vGLSurfaceViewCall?.visibility = View.GONE
                            else
                                simpleExoPlayerView?.visibility = View.GONE

                            // Dismissing the current dialog first keeps repeated pause events from
                            // stacking dialogs, since portalPauseDialog creates a new one each
                            // time.
                            dismiss(portalMessageDialog)
                            portalPauseDialog()
                            peerConnectionClientViewerFace?.setVideoEnabled(false)
                        }
                    })
                }

                "viewer_camera_pip" -> {
                    addLogs("handleXMPPMessage :: VIEWER_CAMERA_PIP")
                    RxScheduler.runOnUi(object : Action1<Any> {
                        override fun call(`object`: Any) {
                            // Drops any current viewer-face binding before binding again, so the
                            // service reconnects with a new peer connection.
                            doUnbindServiceViewer()
                            setFrontCameraOn()
                        }
                    })
                }

                "presenterOrientationChanged" -> {
                    addLogs("handleXMPPMessage :: PRESENTER_ORIENTATION_CHANGED")

                    RxScheduler.runOnUi(object : Action1<Any> {
                        override fun call(`object`: Any) {
                            // Stored in the static presenterOrientation, then applied by the
                            // player or surface method for the session type.
                            presenterOrientation = xmppResponseData?.message!!
                            if (displayUsingRTMP) {
                                rtmpPlayerOrientation()
                            } else {
                                surfaceViewOrientation()
                            }
                        }
                    })
                }

                "audio_permission_denied" -> {
                    addLogs("handleXMPPMessage :: AUDIO_PERMISSION_DENIED")
                    ErrorHandler.errorLog(this@ViewerActivityRTMP, "case XMPPEvent.AUDIO_PERMISSION_DENIED:", javaClass.simpleName, "case XMPPEvent.AUDIO_PERMISSION_DENIED:")

                    // The userId is read before posting; a missing field throws JSONException, the
                    // outer catch logs it and no action is posted.
                    accessUserID = JSONObject(xmppMessageStr).getString("userId")
                    RxScheduler.runOnUi(object : Action1<Any> {
                        override fun call(`object`: Any) {
                            // Only the viewer whose id matches reacts to a refusal: it mutes and
                            // unchecks its audio switch.
                            if (myUserId.equals(accessUserID, true)) {
                                Toast.makeText(this@ViewerActivityRTMP, "Permission denied for audio", Toast.LENGTH_SHORT).show()
                                portalTwoWayCommunication!!.setAudioEnable(false)
                                switchOnAudio!!.isChecked = false
                            }
                        }
                    })
                }

                "audio_permission_given" -> {
                    addLogs("handleXMPPMessage :: AUDIO_PERMISSION_GIVEN")
                    ErrorHandler.errorLog(this@ViewerActivityRTMP, "case XMPPEvent.AUDIO_PERMISSION_GIVEN:", javaClass.simpleName, "case XMPPEvent.AUDIO_PERMISSION_GIVEN:")

                    accessUserID = JSONObject(xmppMessageStr).getString("userId")
                    RxScheduler.runOnUi(object : Action1<Any> {
                        override fun call(`object`: Any) {
                            // The matching viewer turns its audio on; every other viewer that
                            // receives a grant mutes and unchecks its switch.
                            if (myUserId.equals(accessUserID, true)) {
                                Toast.makeText(this@ViewerActivityRTMP, "Permission given for audio", Toast.LENGTH_SHORT).show()
                                portalTwoWayCommunication?.setAudioEnable(true)
                            } else {
                                portalTwoWayCommunication?.setAudioEnable(false)
                                switchOnAudio!!.isChecked = false
                            }
                        }
                    })
                }

                //Will be called while we are closing the portal
                "presenterPortalStop" -> {
                    // The presenter stopping the portal is handled by PortalStopHandler on the UI
                    // thread.
                    RxScheduler.runOnUi(PortalStopHandler(this))
                }
            }
        } catch (e: Exception) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
            ErrorHandler.errorLog(this@ViewerActivityRTMP, "handleXMPPMessage", javaClass.simpleName, "===EXCEPTION===" + e.message)
        }
        ErrorHandler.errorLog(this@ViewerActivityRTMP, "handleXMPPMessage()", javaClass.simpleName, "handleXMPPMessage end")
    }



    /**
     * Binds MyXMPPService and records the bind; any exception is only logged.
     */
    fun doBindXMPPService() {
        try {
            addLogs("doBindXMPPService()")
            val serviceIntent = Intent(this, MyXMPPService::class.java)
            // BIND_AUTO_CREATE starts the service if it is not running.
            if (bindService(serviceIntent, mConnectionXMPP, Context.BIND_AUTO_CREATE)) {
                mShouldUnbindServiceXMPPService = true
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            addLogs("doBindXMPPService() :: ===EXCEPTION===()  :: " + ex.message)
        }
    }


    /**
     * Unbinds only if a bind succeeded, then clears the flag so a second call does nothing.
     */
    fun doUnbindXMPPService() {
        if (mShouldUnbindServiceXMPPService) {
            addLogs("doUnbindXMPPService()")
            unbindService(mConnectionXMPP)
            mShouldUnbindServiceXMPPService = false
        }
    }





    /**
     * Logs when the XMPP authenticated event string arrives; any other string is only traced and
     * nothing else happens.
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

    /**
     * Names the viewer-face room "VF_" + presenterName, e.g. "VF_host42", and binds
     * PortalServiceVF; the rest continues in mConnectionViewerFace once bound.
     */
    fun initPortalViewerFace() {
        presenterNameViewerFace = "VF_$presenterName"
        // initPeerConfigViewer creates another EGL base after the bind and replaces this one.
        rootEglBaseViewerFace = EglBase.create()
        addLogs("initPortalViewerFace()")
        doBindServiceViewer()
    }

    /**
     * Binds PortalServiceVF; a failed bind is logged and nothing else happens, so no viewer face
     * starts.
     */
    fun doBindServiceViewer() {
        addLogs("doBindServiceViewer()")
        val serviceIntent = Intent(this, PortalServiceVF::class.java)
        val bindResult =
            bindService(serviceIntent, mConnectionViewerFace, Context.BIND_AUTO_CREATE)
        // The flag lets doUnbindServiceViewer unbind exactly once.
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
     * Unbinds PortalServiceVF only after a successful bind, then clears the flag.
     */
    fun doUnbindServiceViewer() {
        addLogs("doUnbindServiceViewer()")
        if (mShouldUnbindServiceViewerFace) {
            unbindService(mConnectionViewerFace)
            mShouldUnbindServiceViewerFace = false
        }
    }

    /**
     * Connects the bound PortalServiceVF to its room and starts an audio manager; returns early
     * when the service is not bound.
     */
    fun startCallViewer() {
        ErrorHandler.errorLog(mContext, "startCallViewer()", javaClass.simpleName, "startCallViewer start")
        if (null == portalServiceViewerFace) {
            Log.e(TAG, "portalService client is not allocated.")
            return
        }
        // Connecting first lets signalling start before the audio manager is set up.
        portalServiceViewerFace!!.connectToRoom()
        audioManagerViewerFace = RTCAudioManager.create(applicationContext)
        Log.d(TAG, "Starting the audio manager...")


        // Device-change events are received but not acted on.
        audioManagerViewerFace?.start { audioDevice, availableAudioDevices ->
            // Audio device changes are ignored here.
        }
        ErrorHandler.errorLog(this, "startCallViewer()", javaClass.simpleName, "startCallViewer end")
    }


    /**
     * Resizes the WebRTC call surface for the presenter's and viewer's orientations; runs the
     * changes on the UI thread.
     */
    private fun surfaceViewOrientation() {
        ErrorHandler.errorLog(this, "surfaceViewOrientation()", javaClass.simpleName, "surfaceViewOrientation start")
        addLogs(
            "surfaceViewOrientation:: presenterOrientation " + presenterOrientation + " viewerOrientation "
                    + viewerOrientation
        )
        // Posted to the UI thread because XMPP events call this from other threads.
        RxScheduler.runOnUi {
            // Variations 0, 2, 3 and 4 only resize the normal call surface.
            if (variationNo == 0 || variationNo == 2 || variationNo == 3 || variationNo == 4) {
                // The frame size depends only on the presenter: with surfaceWidth 1080 and
                // surfaceHeight 2280, a portrait presenter gives 1080 by 2280 and a landscape
                // presenter 2280 by 1080, whatever the viewer's orientation.
                if (presenterOrientation.equals("portrait", ignoreCase = true)
                    && viewerOrientation.equals("portrait", ignoreCase = true)
                ) {
                    vGLSurfaceViewCallNormal?.onFrameResolutionChanged(surfaceWidth, surfaceHeight, 0)
                } else if (presenterOrientation.equals("landscape", ignoreCase = true)
                    && viewerOrientation.equals("landscape", ignoreCase = true)
                ) {
                    vGLSurfaceViewCallNormal?.onFrameResolutionChanged(surfaceHeight, surfaceWidth, 0)
                } else if (presenterOrientation.equals("portrait", ignoreCase = true)
                    && viewerOrientation.equals("landscape", ignoreCase = true)
                ) {
                    vGLSurfaceViewCallNormal?.onFrameResolutionChanged(surfaceWidth, surfaceHeight, 0)
                } else if (presenterOrientation.equals("landscape", ignoreCase = true)
                    && viewerOrientation.equals("portrait", ignoreCase = true)
                ) {
                    vGLSurfaceViewCallNormal?.onFrameResolutionChanged(surfaceHeight, surfaceWidth, 0)
                }
            } else {
                // Variations with presenter-face panes also lay out the options row by the
                // viewer's orientation: portrait stacks it vertically with a 200sdp-tall face
                // pane, landscape lays it out horizontally with a 200sdp-wide pane.
                if (presenterOrientation.equals("portrait", ignoreCase = true)
                    && viewerOrientation.equals("portrait", ignoreCase = true)
                ) {
                    vGLSurfaceViewCall?.onFrameResolutionChanged(surfaceWidth, surfaceHeight, 0)
                    // Viewer portrait here, so the row is vertical.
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
                    vGLSurfaceViewCall?.onFrameResolutionChanged(surfaceHeight, surfaceWidth, 0)
                } else if (presenterOrientation.equals("landscape", ignoreCase = true)
                    && viewerOrientation.equals("portrait", ignoreCase = true)
                ) {
                    vGLSurfaceViewCall?.onFrameResolutionChanged(surfaceHeight, surfaceWidth, 0)
                    llPrivateOptions?.orientation = LinearLayout.VERTICAL
                    vGLSurfaceViewPresenterFace?.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        this@ViewerActivityRTMP.resources.getDimension(R.dimen._200sdp).toInt()
                    )
                    vGLSurfaceViewPresenterFace?.requestLayout()
                } else if (presenterOrientation.equals("portrait", ignoreCase = true)
                    && viewerOrientation.equals("landscape", ignoreCase = true)
                ) {
                    vGLSurfaceViewCall?.onFrameResolutionChanged(surfaceWidth, surfaceHeight, 0)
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
     * Turns off viewer-face video, closes its connection and unbinds PortalServiceVF, in that
     * order.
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
     * Sets the player's resize mode from both orientations; variations 7 and 8 also lay out the
     * options row and face pane by the viewer's orientation.
     */
    private fun rtmpPlayerOrientation() {
        addLogs("rampPlayerOrientation  RTMP  presenterOrientation ::$presenterOrientation  viewerOrientation $viewerOrientation")
        ErrorHandler.errorLog(this, "rampPlayerOrientation()", javaClass.simpleName, "rampPlayerOrientation start")
        // Both landscape fills and crops; any other pair fits the whole frame inside the view.
        if (variationNo == 0 || variationNo == 2 || variationNo == 3 || variationNo == 4) {
            if (presenterOrientation.equals("landscape", ignoreCase = true) && viewerOrientation.equals(
                    "landscape",
                    ignoreCase = true
                )
            ) {
                // Fill is paired with the scale-to-fit-with-cropping video mode; the fit branches
                // leave the video scaling mode unchanged.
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

                simpleExoPlayerView?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                player!!.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
            } else {

                simpleExoPlayerView!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
            // Landscape viewer: horizontal row with a 200sdp-wide face pane; portrait viewer:
            // vertical row with a 200sdp-tall pane.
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
     * Closes the viewer-face WebRTC connection and its audio; each part is nulled so repeated
     * calls only repeat the network check.
     */
    fun disconnectViewer() {
        addLogs("disconnectViewer()")

        // The service field is cleared here, so a later unbind does not depend on
        // onServiceDisconnected to clear it.
        portalServiceViewerFace?.closeRTCConnection()
        portalServiceViewerFace = null


        // Sinks are detached before the client closes.
        remoteProxyRendererViewerFace.setTarget(null)
        localProxyVideoSinkViewerFace.setTarget(null)

        // The EGL base is cleared after the connection closes.
        peerConnectionClientViewerFace?.let {
            it.close()
            it.clearEglBase()
            peerConnectionClientViewerFace = null
        }

        audioManagerViewerFace?.let {
            it.stop()
            audioManagerViewerFace = null
        }

        // Closing without a network shows a connection toast.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            val msg = resources.getString(R.string.checkInternetConnection)
            this.showToast(msg)
        }
    }


    /**
     * Builds the viewer-face sender: send-only, video only, 200 by 350 at 30 fps with a bitrate
     * value of 3000 and hardware codec, on a new EGL context.
     */
    fun  initPeerConfigViewer() {
        addLogs("doBindServiceViewer() :: initPeerConfigViewer")
        // Replaces the EGL base created in initPortalViewerFace.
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

        // SEND_ONLY makes this connection carry the viewer's camera to the presenter and receive
        // nothing.
        peerConnectionParametersViewerFace = mDefaultConfig.createPeerConnectionParams(StreamMode.SEND_ONLY)
        peerConnectionClientViewerFace = PeerConnectionClientVF(
            applicationContext, rootEglBaseViewerFace!!, peerConnectionParametersViewerFace!!, peerConnectionEventsVF, true
        )
        val options = PeerConnectionFactory.Options()
        peerConnectionClientViewerFace!!.createPeerConnectionFactory(options)
        ErrorHandler.errorLog(this, "initPeerConfigViewer()", javaClass.simpleName, "initPeerConfigViewer end")
        addLogs("doBindServiceViewer() :: initPeerConfigViewer Done");
    }


     /**
      * Sorts the list in place ignoring case and returns the first entry containing "H264" or
      * "VP8", whichever comes first after sorting; null, empty or neither gives "VP8". E.g.
      * ["VP8", "H264"] sorts to ["H264", "VP8"] and returns "H264".
      */
     fun getVideoCodec( supportedHWCodec: ArrayList<String>?):String {
         ErrorHandler.errorLog(this, "getVideoCodec()", javaClass.simpleName, "getVideoCodec start")
         var result  = "VP8"
         if(supportedHWCodec != null){
             // The caller's list is reordered by this sort.
             Collections.sort<String>(supportedHWCodec, String.CASE_INSENSITIVE_ORDER)
             Logger.d(TAG, "supportedHWCodec :: $supportedHWCodec")
             // contains is case-sensitive, so "h264" does not match.
             for(index in 0 until supportedHWCodec.size){
                 if(supportedHWCodec.get(index).contains("H264"))
                     return supportedHWCodec.get(index)
                 if(supportedHWCodec.get(index).contains("VP8"))
                     return supportedHWCodec.get(index)

             }
         }

         ErrorHandler.errorLog(this, "getVideoCodec()", javaClass.simpleName, "getVideoCodec end")
         // Reached only when nothing matched.
         return result
     }

    /**
     * Accessors for the listener that initPeerConfigViewer passes to PeerConnectionClientVF; a
     * replacement set after that call does not reach the existing client.
     */
    fun getPeerConnectionEventsVF(): PeerConnectionClientVF.PeerConnectionEventsVF {
        return peerConnectionEventsVF
    }

    fun setPeerConnectionEventsVF(peerConnectionEventsVF: PeerConnectionClientVF.PeerConnectionEventsVF) {
        this.peerConnectionEventsVF = peerConnectionEventsVF
    }

    /**
     * Uses the Camera2 API where the device supports it, otherwise Camera1 without capture to
     * texture.
     */
    private fun createVideoCapturer(): VideoCapturer? {
        addLogs("createVideoCapturer()")
        return if (Camera2Enumerator.isSupported(this)) {
                    createCameraCapturer(Camera2Enumerator(this))
                }else {
                    createCameraCapturer(Camera1Enumerator(false))
            }
    }

    /**
     * Except for variation 4, the first front camera that yields a capturer wins; otherwise, or
     * when none does, the first non-front camera; null when neither gives one.
     */
    private fun createCameraCapturer(enumerator: CameraEnumerator): VideoCapturer? {
        val deviceNames = enumerator.deviceNames
        addLogs("createCameraCapturer()")
        // Variation 4 skips front cameras, so it starts on a back camera and switchCam can flip to
        // the front.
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
            // Reached for variation 4, or when no front camera produced a capturer.
            if (!enumerator.isFrontFacing(deviceName)) {
                val videoCapturer = enumerator.createCapturer(deviceName, null)
                if (videoCapturer != null) {
                    return videoCapturer
                }
            }
        }
        // With no camera, a null capturer is passed on to createPeerConnection.
        return null
    }

    /**
     * Only a CameraVideoCapturer can switch; a null or other capturer makes this do nothing, and
     * the null handler means the result is not reported.
     */
    fun switchCameraVideoCapture() {

        val cameraVideoCapturer: VideoCapturer? = videoCapturer
        if (cameraVideoCapturer is CameraVideoCapturer) {
            cameraVideoCapturer.switchCamera(null)
        }
    }

    /**
     * Creates the viewer-face connection once signalling is ready; as initiator it makes an offer,
     * otherwise it applies the room's offer, answers and adds the room's ICE candidates.
     */
    fun onSignalConnectedVF(params: SignalingParameters) {

        RxScheduler.runOnUi(Action1<Any> {

            // Kept in a field for later use by the connection events.
            signalingParametersViewerFace = params
            // When video is disabled in the peer parameters, videoCapturer keeps its previous
            // value, which may be null; it is then passed on as null.
            if (peerConnectionParametersViewerFace!!.videoCallEnabled) {
                videoCapturer = createVideoCapturer()
            }

            // No remote sinks are passed, matching the send-only parameters.
            peerConnectionClientViewerFace!!.createPeerConnection(
                localProxyVideoSinkViewerFace,
                ArrayList(), videoCapturer, signalingParametersViewerFace!!
            )

            // The initiator flag from signalling picks offer or answer; the answer and ICE paths
            // are skipped when the room sent no offer or candidates.
            if (signalingParametersViewerFace!!.initiator) {
                logAndToast("Creating OFFER...")
                peerConnectionClientViewerFace!!.createOffer()
            } else {

                // The remote offer must be set before createAnswer, since the answer is built
                // against it.
                if (params.offerSdp != null) {
                    peerConnectionClientViewerFace!!.setRemoteDescription(params.offerSdp!!)
                    logAndToast("Creating ANSWER...")
                    // Create answer. Answer SDP will be sent to offering client in
                    // PeerConnectionEvents.onLocalDescription event.
                    peerConnectionClientViewerFace!!.createAnswer()

                }
                if (params.iceCandidates != null) {

                    // Add remote ICE candidates from room.
                    for (iceCandidate in params.iceCandidates) {
                        peerConnectionClientViewerFace!!.addRemoteIceCandidate(iceCandidate!!)
                    }
                }
            }
        })
    }

    /**
     * Request codes: 6 camera for the viewer face, 504 microphone for two-way audio, 1 camera for
     * a chat photo; other codes, including 502, do nothing here.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Refusal unchecks switchFrontCamera, whose listener then sends frontCameraOFF and stops
        // the viewer face.
        if (requestCode == 6) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setFrontCameraOn()
            } else {
                switchFrontCamera!!.isChecked = false
            }
        } else if (requestCode == 504) {

            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // After the microphone grant, the request goes to the presenter only if the switch
                // is still on.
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
        // Checked after the other branches; code 1 opens the camera once granted.
        if (requestCode == 1) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                camera()
            }
        }
    }

    /**
     * Stops sending the viewer's camera while the screen is not in front; onRestart turns it back
     * on.
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)

    override fun onPause() {
        super.onPause()
        // Only acts when both the viewer-face service and its client exist.
        if (portalServiceViewerFace != null && peerConnectionClientViewerFace != null) {
            peerConnectionClientViewerFace!!.setVideoEnabled(false)
        }

    }

    /**
     * Restores viewer-face video and, when the presenter camera is on, shows the presenter face
     * again on the normal surface.
     */
    override fun onRestart() {
        super.onRestart()
        if (portalServiceViewerFace != null && peerConnectionClientViewerFace != null) {
            peerConnectionClientViewerFace!!.setVideoEnabled(true)
        }
        // presenterFaceViewer exists only for variations 7 and 8.
        if (isPresenterCameraOn && presenterFaceViewer != null) {
            presenterFaceViewer!!.showPresenterFace(vGLSurfaceViewPresenterFaceNormal!!)
            if (vGLSurfaceViewPresenterFaceNormal != null)
                vGLSurfaceViewPresenterFaceNormal!!.visibility = View.VISIBLE
        }
    }

    /**
     * Records the viewer's new orientation and re-applies the layout for the session type.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        addLogs("onConfigurationChanged() :: config :: $newConfig")

        // Orientations other than portrait and landscape keep the previous value.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewerOrientation = "landscape"
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            viewerOrientation = "portrait"
        }
        // Public and live sessions adjust the player, private sessions the call surface.
        if (displayUsingRTMP)
            rtmpPlayerOrientation()
        else
            surfaceViewOrientation()
    }

    /**
     * Binds PortalService; a failed bind is logged and the private stream never starts.
     */
    fun doBindService() {
        addLogs("doBindService()")
        val intent = Intent(this, PortalService::class.java)
        // The bind result sets the flag doUnbindService checks.
        if (bindService(intent, mConnection!!, Context.BIND_AUTO_CREATE)) {
            mShouldUnbindService = true
        } else {
            Log.e("VIEWERACTIVITY", "Error: The requested service doesn't " + "exist, or this client isn't allowed access to it.")
        }
    }
    /**
     * Unbinds PortalService only after a successful bind, then clears the flag.
     */
    fun doUnbindService() {
        addLogs("doUnbindService()")
        if (mShouldUnbindService) {
            if (mConnection != null) {
                addLogs("doUnbindService()")
                unbindService(mConnection)
                mShouldUnbindService = false
            }
        }
    }

     var isMediaStream = false

     /**
      * Builds the receive path: a receive-only video configuration with bitrate value 6000, 30 fps
      * and hardware codec, the call surface for the variation on a new EGL context, and the peer
      * connection factory; startCall runs after it.
      */
     fun initPeerConfig() {
        addLogs("initPeerConfig()")
        val config = DefaultConfig()
        config.videoBitrateValue = 6000
        config.cameraFps = 30
        config.setUseScreencapture(true)
        config.setAudioCallEnabled(false)
        config.setHwCodec(true)

        // The surface must be initialised with this EGL context before frames are routed to it.
        rootEglBase = EglBase.create()
        // Adds the proxy to the sink list used when the connection is created.
        remoteSinks.add(remoteProxyRenderer)

        // The surface initialised follows the same variation split as initSurfaceView.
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

        // RECV_ONLY makes this connection receive the presenter's stream without sending any
        // media.
        peerConnectionParameters =
            config.createPeerConnectionParams(StreamMode.RECV_ONLY)
        // peerConnectionEvents receives the connection's callbacks.
        peerConnectionClient = PeerConnectionClient(
            applicationContext,
            rootEglBase,
            peerConnectionParameters,
            peerConnectionEvents,
            false
        )
        val options = PeerConnectionFactory.Options()
        peerConnectionClient!!.createPeerConnectionFactory(options)

    }

    /**
     * Connects the bound PortalService to the viewer room and starts an audio manager on the
     * speakerphone; returns early when the service is not bound.
     */
    fun startCall() {
        if (portalService == null) {
            Log.e(ViewerActivityRTMP.TAG, "AppRTC client is not allocated for a call.")
            return
        }
        addLogs("startCall()")

        // Connecting starts signalling; onSignalConnected then joins the presenter's room for
        // "video".
        portalService?.connectToRoomViewer();


        // Audio defaults to the speakerphone.
        audioManager = RTCAudioManager.create(applicationContext)
        audioManager?.setDefaultAudioDevice(RTCAudioManager.AudioDevice.SPEAKER_PHONE)
        Log.d(ViewerActivityRTMP.TAG, "Starting the audio manager...")

        // Called when the audio manager reports an audio device change,
        // e.g. from wired headset to speakerphone.
        audioManager?.start(RTCAudioManager.AudioManagerEvents { newAudioState, availableAudioDevices ->
            Log.d(ViewerActivityRTMP.TAG, "Audio device changed: $newAudioState $availableAudioDevices")
        })

    }



    /**
     * Tears down the private receive path: detaches sinks, closes the signalling service, the
     * receive and audio-only connections and the audio manager, and releases both call surfaces;
     * each part is nulled so a second call has nothing left to do.
     */
    private fun disconnectJanus() {
        addLogs("disconnectJanus()")
        // Sinks are detached before the connections close and the surfaces are released.
        remoteProxyRenderer.setTarget(null)
        localProxyVideoSink.setTarget(null)
        if (portalService != null) {
            portalService?.closeRTCConnection()
            portalService = null
        }

        // Audio is muted before the connection closes.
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

        // Released surfaces are nulled, so later code using them through safe calls does nothing.
        if (vGLSurfaceViewCall != null) {
            vGLSurfaceViewCall?.release()
            vGLSurfaceViewCall = null
        }

        if (vGLSurfaceViewCallNormal != null) {
            vGLSurfaceViewCallNormal?.release()
            vGLSurfaceViewCallNormal = null
        }

        // The audio-only subscriber from getIOSAudioStream is closed without clearing its EGL
        // base; it shares rootEglBase with the video connection.
        if (peerConnectionClientSubscriber != null) {
            peerConnectionClientSubscriber?.setAudioEnabled(false)
            peerConnectionClientSubscriber?.close()
            peerConnectionClientSubscriber = null
        }

    }


    /**
     * Finishes with RESULT_OK unless the activity is already finishing, so repeated teardown paths
     * finish only once.
     */
    private fun finishActivity(){
        addLogs("finishActivity()")
        if(!isFinishing) {
            setResult(RESULT_OK, Intent())
            finish()
        }
    }

    // Activity interfaces
    override fun onStop() {
        // Each stop ends face tracking, capture, the voice channel and the XMPP binding and closes
        // the receive connection; in the "gxb" flavour only while the viewer has not closed the
        // session.
        super.onStop()
        ErrorHandler.errorLog(this, "onStop()", javaClass.simpleName, "onStop start")

        // A NullPointerException during teardown is logged and ignored.
        try {
            if (BuildConfig.FLAVOR_language == "gxb") {
                if (!isCloseByViewer) {

                    portalService?.stopFaceTracking()
                    peerConnectionClient?.videoCapturer?.stopCapture()
                    portalTwoWayCommunication?.disconnect()
                    doUnbindXMPPService()
                    peerConnectionClient?.close()
                    Constant.IS_VIEWER_ACTIVITY = false
                }
            } else {

                portalService?.stopFaceTracking()
                peerConnectionClient?.videoCapturer?.stopCapture()
                portalTwoWayCommunication?.disconnect()
                doUnbindXMPPService()
                peerConnectionClient?.close()
                Constant.IS_VIEWER_ACTIVITY = false
            }
        }catch (ne: NullPointerException){
            addLogs("Null Pointer for peer connection object in viewer")
        }
        // Cleared in every case, even after the NPE path.
        Constant.IS_VIEWER_ACTIVITY = false
        ErrorHandler.errorLog(this, "onStop()", javaClass.simpleName, "onStop end")

    }

    /**
     * Each start refreshes myUserId, unbinds the XMPP service if bound and joins the room again in
     * the background; in the "gxb" flavour only while the viewer has not closed the session.
     */
    override fun onStart() {
        ErrorHandler.errorLog(mContext, "onStart()", javaClass.simpleName, "onStart start")
        super.onStart()
        Constant.IS_VIEWER_ACTIVITY = true
        // Overwrites the value initObject read from preferences.
        myUserId = AppUtils.getUserId(mContext).toString()
        if (BuildConfig.FLAVOR_language == "gxb") {
            if (!isCloseByViewer) {
                doUnbindXMPPService()
                joinRoomBackground()
            }
        } else {
            doUnbindXMPPService()
            joinRoomBackground()
        }
        ErrorHandler.errorLog(mContext, "onStart()", javaClass.simpleName, "onStart end")
    }


    /**
     * Runs joinRoom off the main thread because the Smack join blocks; the result is not used.
     */
    private fun joinRoomBackground() {
        ErrorHandler.errorLog(this, "joinRoomBackground()", javaClass.simpleName, "joinRoomBackground start")
        // An anonymous AsyncTask per call, executed once.
        object : AsyncTask<Void?, Void?, String?>() {

            override fun doInBackground(vararg params: Void?): String? {
                joinRoom()
                return null
            }

            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)
            }
        }.execute()
        ErrorHandler.errorLog(this, "joinRoomBackground()", javaClass.simpleName, "joinRoomBackground end")
    }

     var isFaceTrackingStarted = false

    /**
     * Only logs; a null receive client means the connection was already closed or failed.
     */
    internal fun callConnected() {
        if (peerConnectionClient == null) {
            Log.w(ViewerActivityRTMP.TAG, "Call is connected in closed or error state")
            return
        }
        Log.w(ViewerActivityRTMP.TAG, "Call is connected")

    }


    /**
     * Joins the presenter's room a second time for "audio" and builds a receive-only, audio-only
     * subscriber connection; onViewerSDPAUDIO needs the subscriber created here.
     */
    internal fun getIOSAudioStream() {
        addLogs("getIOSAudioStream()")
        // Uses the same presenterName twice, as in onSignalConnected, but with the "audio" type.
        portalService!!.joinRoomViewer(
            presenterName,
            presenterName,
            getJsonForPortalSharing(),
            "audio"

        )

        // Audio on, video off, so only sound is received.
        val config = DefaultConfig()
        config.setUseScreencapture(true)
        config.setAudioCallEnabled(true)
        config.setVideoCallEnabled(false)
        config.setHwCodec(true)
        peerConnectionParametersSubscriber =
            config.createPeerConnectionParams(
                StreamMode.RECV_ONLY
            )
        // Shares rootEglBase, created in initPeerConfig, with the video connection.
        peerConnectionClientSubscriber = PeerConnectionClient(
            applicationContext,
            rootEglBase,
            peerConnectionParametersSubscriber,
            iosAudioCallback,
            true
        )

        with(peerConnectionClientSubscriber) {
            val options = PeerConnectionFactory.Options()
            peerConnectionClientSubscriber?.createPeerConnectionFactory(options)
            peerConnectionClientSubscriber?.setAudioEnabled(true)
        }
        addLogs("getIOSAudioStream() ::  end ")
    }

        /**
         * Writes the event name to the Crashlytics log and sends a Portal_viewer analytics event
         * with type, action, name, description, user id and device info; any error is only logged.
         */
        internal fun fabricCustomLog(
            eventName: String,
            eventType: String,
            actionName: String,
            desc: String
        ) {
            ErrorHandler.errorLog(this, "fabricCustomLog()", javaClass.simpleName, "fabricCustomLog start")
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
                ErrorHandler.errorLog(this, "fabricCustomLog", javaClass.simpleName, "===EXCEPTION===" + e.message)
            }
            ErrorHandler.errorLog(this, "fabricCustomLog()", javaClass.simpleName, "fabricCustomLog end")
        }

     // Disconnect from remote resources, dispose of local resources, and exit.
    internal fun disConnectAll() {
        // Disconnects from remote resources, releases local ones, and finishes the activity.
        addLogs("disConnectAll()")
        if (portalTwoWayCommunication != null) {
            if (portalTwoWayCommunication != null)
                portalTwoWayCommunication?.disconnect()
        }
        // Order: voice channel, XMPP binding, PortalService binding, viewer face, WebRTC receive
        // path and player.
        doUnbindXMPPService()
        doUnbindService()
        stopViewerFace()
        disconnectJanus()

        releasePlayer()
        // Set before finishing so that, in the "gxb" flavour, the onStop that follows skips its
        // teardown.
        isCloseByViewer = true
        Constant.IS_VIEWER_ACTIVITY = false
        if (presenterFaceViewer != null) {
            presenterFaceViewer?.disConnectAll()
            presenterFaceViewer = null
        }
        // finishActivity guards against finishing twice.
        finishActivity()

    }


    /**
     * Identity payload for joinRoomViewer: access token, myUserId, display name and photo URL from
     * preferences.
     */
    internal fun getJsonForPortalSharing(): JSONObject {
        val json = JSONObject()
        try {
            json.put("accessToken", AppUtils.getAccessToken(this))
            json.put("userId", myUserId)
            json.put("personName", PreferenceManager.getStringPreference(this, "displayName"))
            json.put("photoURL", PreferenceManager.getStringPreference(this, "userProfileImage"))

        } catch (e: JSONException) {
            ErrorHandler.errorLog(mContext, "getJsonForPortalSharing", javaClass.simpleName, "===EXCEPTION===()" + e.message)
        }
        return json
    }


     /**
      * Builds non-initiator signalling parameters around the presenter's sdp, creates the receive
      * connection with remoteSinks and no capturer, and answers when the parameters carry an
      * offer; remote candidates can also arrive later through onRemoteIceCandidate.
      */
     fun onViewerSDP(sdp: SessionDescription) {
        RxScheduler.runOnUi(Action1<Any> {
            // Runs on the UI thread, the same thread as the other connection calls.
            val signalingParams =
                SignalingParameters(
                    IceServerList(),
                    false,
                    null,
                    null,
                    null,
                    sdp,
                    null
                )

            // No capturer is passed, matching the receive-only parameters.
            peerConnectionClient!!.createPeerConnection(
                localProxyVideoSink,
                remoteSinks,
                null,
                signalingParams
            )
            // The answer is created only after the remote description is set.
            if (signalingParams.offerSdp != null) {
                peerConnectionClient?.setRemoteDescription(sdp)
                addLogs("Creating ANSWER...")
                peerConnectionClient?.createAnswer()
            }
            if (signalingParams.iceCandidates != null) {
                addLogs("Adding ICE Candidate" + signalingParams.iceCandidates)
                for (iceCandidate in signalingParams.iceCandidates) {
                    peerConnectionClient?.addRemoteIceCandidate(iceCandidate)
                }
            }
        })
    }


     /**
      * Same sequence as onViewerSDP for the audio-only subscriber; getIOSAudioStream must have
      * created peerConnectionClientSubscriber first, since it is dereferenced with !!.
      */
     fun onViewerSDPAUDIO(sdp: SessionDescription) {
        RxScheduler.runOnUi(Action1<Any> {
            val signalingParams =
                SignalingParameters(
                    IceServerList(),
                    false,
                    null,
                    null,
                    null,
                    sdp,
                    null
                )
            // Uses the same local sink and remoteSinks as the video connection.
            peerConnectionClientSubscriber!!.createPeerConnection(
                localProxyVideoSink,
                remoteSinks,
                null,
                signalingParams
            )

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

    /**
     * Only logs.
     */
    fun stopCommunication() {
        logAndToast("stopCommunication called")
    }

     /**
      * Once signalling is up, joins the presenter's room for "video" with this viewer's identity
      * payload; portalService must still be bound, as it is dereferenced with !!.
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

     /**
      * Adds a candidate to the receive connection; a candidate arriving before initPeerConfig or
      * after teardown is only logged.
      */
     fun onRemoteIceCandidate(candidate: IceCandidate?) {
        RxScheduler.runOnUi(Action1<Any> {
            // Checked on the UI thread, where teardown also nulls the client.
            if (peerConnectionClient == null) {
                Log.e(ViewerActivityRTMP.TAG, "Received ICE candidate for a non-initialized peer connection.")
                return@Action1
            }
            peerConnectionClient?.addRemoteIceCandidate(candidate)
        })
    }

    /**
     * Tells the server whether this device joined or left the portal, identified by token and
     * device id; only success is logged.
     */
    private fun updateViewerCount(isViewerJoin: Boolean) {

        ErrorHandler.errorLog(this@ViewerActivityRTMP, "updateViewerCount()", this@ViewerActivityRTMP.javaClass.simpleName, "updateViewerCount start")

        val map: MutableMap<String, String> = LinkedHashMap()

        map["AccessToken"] = AppUtils.getAccessToken(this@ViewerActivityRTMP)

        map["UniqueDeviceId"] = AppUtils.getDeviceId(this@ViewerActivityRTMP)

        // portalId is dereferenced with !!, so the intent must have supplied it.
        map["PortalID"] = portalId!!

        // Sent as the text "true" or "false".
        map["IsViewerJoin"] = isViewerJoin.toString()

        Logger.d(TAG, "updateViewerCount :: $map")

        val call = ApiClient.getClient().create(APIInterface::class.java).viewersCount(map)

        val objRetrofitHelper = RetrofitHelper(this@ViewerActivityRTMP)

        // RetrofitHelper runs the call; the other handler callbacks keep their base behaviour.
        objRetrofitHelper.callAPI(

            call, object : RetrofitHelper.StringRequestHandler() {

                override fun onSuccess(

                    fullResponse: String,

                    status: Boolean,

                    message: String

                ) {

                    addLogs("onSuccess()")

                }

            })

        ErrorHandler.errorLog(this@ViewerActivityRTMP, "updateViewerCount()", this@ViewerActivityRTMP.javaClass.simpleName, "updateViewerCount end")

    }

    //  RECORD AUDIO PERMISSION CHECK
    private fun audioRecordPermission(isChecked: Boolean) {

        // With the microphone already granted the request goes to the presenter; otherwise it asks
        // with code 504, handled in onRequestPermissionsResult.
        PermissionHelper.checkPermission(this@ViewerActivityRTMP, Manifest.permission.RECORD_AUDIO, object : PermissionHelper.PermissionCallback {

            override fun onPermissionAsk() {

                addLogs("onPermissionAsk()")

                // Uses the activity's own requestPermissions; the result comes back through
                // onRequestPermissionsResult.
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 504)

            }

            override fun onPermissionAlreadyGranted() {

                addLogs("onPermissionAlreadyGranted()")

                if (isChecked) {

                    val objEvents = XMPPEvent().setAudioPermissionON(myUserId, PreferenceManager.getStringPreference(this@ViewerActivityRTMP, "displayName"))

                    sendXMPPMessage(objEvents)

                    addLogs("onPermissionAlreadyGranted() :: Event $objEvents")

                } else {

                    switchOnAudio?.isChecked = false

                    portalTwoWayCommunication?.setAudioEnable(false)

                }

            }

        })

    }

    /**
     * Spins the first circle of both connecting screens clockwise, one turn per 2.5 s, forever.
     */
    private fun startCircle1Rotation() {

        val privateCircle = viewConnectingPrivate!!.findViewById<ImageView>(R.id.imgCircle1)

        val connectingCircle = viewConnecting!!.findViewById<ImageView>(R.id.imgCircle1)

        // One animation object is shared by both screens, so their circles turn in step.
        val rotateAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

        rotateAnimation.interpolator = LinearInterpolator()

        rotateAnimation.duration = 2500

        rotateAnimation.repeatCount = Animation.INFINITE

        privateCircle.startAnimation(rotateAnimation)

        connectingCircle.startAnimation(rotateAnimation)

    }

    /**
     * Spins the second circle counter-clockwise, one turn per 5 s.
     */
    private fun startCircle2Rotation() {

        val privateCircle = viewConnectingPrivate!!.findViewById<ImageView>(R.id.imgCircle2)

        val connectingCircle = viewConnecting!!.findViewById<ImageView>(R.id.imgCircle2)

        val rotateAnimation = RotateAnimation(360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

        rotateAnimation.interpolator = LinearInterpolator()

        rotateAnimation.duration = 5000

        rotateAnimation.repeatCount = Animation.INFINITE

        privateCircle.startAnimation(rotateAnimation)

        connectingCircle.startAnimation(rotateAnimation)

    }

    /**
     * Spins the third circle clockwise, one turn per 5 s.
     */
    private fun startCircle3Rotation() {

        val privateCircle = viewConnectingPrivate!!.findViewById<ImageView>(R.id.imgCircle3)

        val connectingCircle = viewConnecting!!.findViewById<ImageView>(R.id.imgCircle3)

        val rotateAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

        rotateAnimation.interpolator = LinearInterpolator()

        rotateAnimation.duration = 5000

        rotateAnimation.repeatCount = Animation.INFINITE

        privateCircle.startAnimation(rotateAnimation)

        connectingCircle.startAnimation(rotateAnimation)

    }

    /**
     * Stops all six circle animations on both connecting screens; called at the first player
     * ready.
     */
    internal fun clearAnimation() {

        val privateCircle1 = viewConnectingPrivate!!.findViewById<ImageView>(R.id.imgCircle1)

        val privateCircle2 = viewConnectingPrivate!!.findViewById<ImageView>(R.id.imgCircle2)

        val privateCircle3 = viewConnectingPrivate!!.findViewById<ImageView>(R.id.imgCircle3)

        val connectingCircle1 = viewConnecting!!.findViewById<ImageView>(R.id.imgCircle1)

        val connectingCircle2 = viewConnecting!!.findViewById<ImageView>(R.id.imgCircle2)

        val connectingCircle3 = viewConnecting!!.findViewById<ImageView>(R.id.imgCircle3)

        privateCircle1.clearAnimation()

        privateCircle2.clearAnimation()

        privateCircle3.clearAnimation()

        connectingCircle1.clearAnimation()

        connectingCircle2.clearAnimation()

        connectingCircle3.clearAnimation()

    }

    fun addLogs(logData: String) {

        // Each call starts its own coroutine on the IO pool, so appends can run out of call order;
        // each takes the builder's lock, as StringBuilder has no locking of its own.
        GlobalScope.launch(Dispatchers.IO) {

            // The debug log line is also written on the IO coroutine, not on the caller's thread.
            Logger.d(TAG, "addLogs : $logData")

            synchronized(logBuilder) { logBuilder.append(logData).append("\n") }

        }

    }
}
