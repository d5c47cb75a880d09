package com.obvaza.android.app.voice_call

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.projection.MediaProjection
import android.os.CountDownTimer
import android.os.Handler
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.Gson
import com.obvaza.android.app.PortalTwoWayCommunication
import com.obvaza.android.app.PresenterFace
import com.obvaza.android.app.modal.ChatMessage
import com.obvaza.android.app.modal.LivePortalViewerBean
import com.obvaza.android.app.modal.PortalConfigBean
import com.obvaza.android.app.modal.ViewerModal
import com.obvaza.android.app.newdesign.widgets.SwitchView
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.adapter.PortalLiveViewerAdapter
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.widget.waitingdots.DotsTextView
import com.obvaza.android.app.voice_call.head.OnlinePortalViewerService
import com.obvaza.android.app.voice_call.head.PresenterChatService
import com.obvaza.android.app.voice_call.service.FloatingViewService
import com.obvaza.android.app.voice_call.service.PortalService
import com.obvaza.android.app.voice_call.service.ServiceCallbacks
import com.obvaza.android.app.voice_call.vf.ViewerFaceServiceVF
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionParameters
import com.obvaza.android.app.voice_call.webrtc.ProxyVideoSink
import com.obvaza.android.app.voice_call.webrtc.RTCAudioManager
import com.obvaza.android.app.voice_call.webrtc.SignalingParameters
import okhttp3.MediaType
import org.jivesoftware.smackx.muc.MultiUserChat
import org.jxmpp.jid.EntityBareJid
import org.webrtc.EglBase
import java.util.ArrayList

/**
 * Receives peer-connection, service and viewer-face callbacks directly, so this activity is the
 * listener for several services at once.
 */
class BroadCasterActivity : ParentActivity(), PeerConnectionClient.PeerConnectionEvents, ServiceCallbacks, ViewerFaceServiceVF.ViewerFaceServiceCallback {


    // Views
    var switchPIP: SwitchView? = null
    private var txtStatus: TextView? = null
    private var txtPIP: TextView? = null
    var txtSwitchCam: TextView? = null
    private var txtStopStreaming: TextView? = null
    private var txtSmallStatus: TextView? = null
    private var rvChat: androidx.recyclerview.widget.RecyclerView? = null
    private var txtContinue: TextView? = null
    private var txtCountDown: TextView? = null
    private var txtViewCountMessage: TextView? = null
    private var txtViewersCount: TextView? = null
    private var imgCloseViewer: ImageView? = null
    private var imgMenuDot: ImageView? = null
    private var frameLiveViewer: FrameLayout? = null
    private var liveViewLoader: ProgressBar? = null
    private var llShareCamera: LinearLayout? = null
    private var llViewCount: LinearLayout? = null

    private var mainLayout: RelativeLayout? = null
    private var IsCallConnected = false

    //audio recording
    private var wavRecorder: WavRecorder? = null

    private var signalingParameters: SignalingParameters? = null

    private var rootEglBase: EglBase? = null


    private var peerConnectionParameters: PeerConnectionParameters? = null
    private var isScreenVisible = false
    private var iceConnected = false
    private var isDualAudio = false
    private var audioManager: RTCAudioManager? = null


    /**
     * This is a val, so one sink object serves the activity's whole lifetime; only its target can
     * change, never the sink itself.
     */
    private val localProxyVideoSink = ProxyVideoSink()

    private var doubleBackToExitPressedOnce = false

    var presenterFace: PresenterFace? = null

    private var profileImagePath = ""
    var presenterName: String? = null
    private var displayName = ""

    private var connectionCount: Int = 0
    private val logBuilder = StringBuilder()
    private var filename: String = ""


    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that creates the
     * activity, and posted runnables run on that thread.
     */
    private val handlerViewerCount = Handler()

    /**
     * This has no initializer here, so it must be assigned exactly once in an init block before
     * first use, and it cannot be changed afterwards.
     */
    private val API_CALL_TIME: Int

    private var portalTwoWayCommunication: PortalTwoWayCommunication? = null
    private var serverRoomId: String? = null


    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var txtDotTextView: DotsTextView

    // Live viewer UI

    private var portalLiveViewerAdapter: PortalLiveViewerAdapter? = null
    private var liveViewerCount: Int = 0
    private var viewerUserId: String? = null
    private var viewersArrayList: ArrayList<ViewerModal>? = null

    private var onlinePortalViewerService: OnlinePortalViewerService? = null
    private var portalIsPause: Boolean = false

    /**
     * Each flag should match whether its service connection is currently bound, because unbinding
     * a connection that is not bound throws IllegalArgumentException.
     */
    private var mShouldUnbindService: Boolean = false
    private var mShouldUnbindPresenterService: Boolean = false
    private var mShouldUnbindPortalViewerService: Boolean = false
    private var mShouldUnbindFloatingService: Boolean = false
    private var mShouldUnbindViewerFaceService: Boolean = false
    private var isViewerJoin: Boolean = false
    private var mShouldUnbindServiceMicrophone: Boolean = false
    private var isXMPPRoomCreatedORJoined = false

    private lateinit var myUserId: String

    private lateinit var accessUserID: String

    private var chatMessageArrayList: ArrayList<ChatMessage>? = null
    private var countdown: CountDownTimer? = null
    private var doc_image: String? = null
    private var mChannel: NotificationChannel? = null
    private var notifManager: NotificationManager? = null

    /**
     * Members here are static, so they are shared by every instance of this activity and outlive
     * any single instance until the process ends.
     */
    companion object {

        /**
         * These values are plain text that spells method names, not references to them, so
         * renaming a method leaves these strings unchanged.
         */
        const val BIND_SERVICE = "doBindService()"
        private const val CAPTURE_PERMISSION_REQUEST_CODE = 100
        const val CONNECTION = "mConnection()"
        const val DISPLAY_SETTING_MENU = "displaySettingMenu()"
        const val EXCEPTION = "===EXCEPTION===()"
        const val FLOATING_SERVICE_CALL_BACK = "FloatingServiceCallbacks()"
        const val GET_INTENT_DATA = "getIntentData()"
        const val JUST_TRACE = "Just a stack trace, nothing to worry about"
        const val ON_CLICK = "onClick()"
        const val ON_DRAW_PERMISSION = "require onDraw permission"
        const val ON_PRESENTER_SERVER_MESSAGE = "onPresenterServerMessage()"
        const val PIP_SWITCH = "pipSwitch()"
        const val PORTAL_END_ALERT = "displayPortalEndAlert()"
        const val PORTAL_STOP = "onPortalStop()"
        const val PORTAL_STOP_MANUALLY = "portalStopManually()"
        const val PORTAL_VIDEO_URL = "getPortalVideoUrl()"
        const val PRESENTER_CHAT_SERVICE_CONNECTED = "presenterChatServiceConnection()"
        const val REQUEST_NOT_EXIST = "The requested service doesn't exist, or this client isn't allowed access to it"
        const val SAVE_PORTAL_CHAT_IMAGE = "savePortalChatImageApi()"
        const val SERVER_CONNECTED = "onServerConnected()"
        const val SERVICE_CONNECTED = "onServiceConnected()"
        const val SERVICE_DISCONNECTED = "onServiceDisconnected()"
        const val START_COUNT_DOWN = "startCountDown()"
        const val UN_BIND_SERVICE = "doUnBindService()"
        const val UPDATE_PORTAL_NAME = "updatePortalName()"
        const val USER_ID_FROM_USER_NAME = "callUserIdFromUserName()"
        const val VIEWER_SERVICE_CONNECTED = "portalViewerServiceConnection()"
        const val XMPP_MESSAGE = "handleXMPPMessage()"

        val TAG: String = BroadCasterActivity::class.java.simpleName

        // flag of application status
        private var applicationStatus: Int = 0
        private var isAppPauseFromCall: Boolean = false
        /**
         * This is lateinit inside the companion, so it stays unset across instances until first
         * assigned, and an early read throws.
         */
        private lateinit var portalMicrophoneAudio: PortalMicrophoneAudio
        var portalConfigBean: PortalConfigBean? = null

        var peerConnectionClient: PeerConnectionClient? = null

        var portalService: PortalService? = null

        /**
         * This is shared statically like the fields above, so a new activity instance sees the
         * value left by an earlier one.
         */
        private lateinit var multiUserChat: MultiUserChat

        private var variationName: String? = null
        var variationNo: Int = 0
        private var oldUserList: MutableList<LivePortalViewerBean.Live_viewers_count>? = null
        private var listLiveViewers: MutableList<LivePortalViewerBean.Live_viewers_count>? = null


        /**
         * This Context is held in a static field, so it lives as long as the process and not only
         * as long as one activity instance.
         */
        private var mContext: Context? = null

        /**
         * The projection permission result data and code are kept statically, so they stay
         * available to later instances in the same process after the request returns.
         */
        private var mediaProjectionPermissionResultData: Intent? = null

        private var mediaProjectionPermissionResultCode: Int = 0


    }

    /**
     * The Gson and both media types are lateinit, so they must be set before any serialisation or
     * upload code reads them.
     */
    private lateinit var gson: Gson
    private lateinit var txtMediaType: MediaType
    private lateinit var imageMediaType: MediaType


    private var isLoadMore = false
    private var pageNo: Int = 0
    private lateinit var mScrollListener: EndlessRecyclerOnScrollListener
    private lateinit var floatingServiceConnection: ServiceConnection

    private var floatingViewService: FloatingViewService? = null

    private var floatingServiceCallbacks: FloatingViewService.FloatingServiceCallbacks? = null

    private lateinit var presenterChatServiceConnection: ServiceConnection

    private var presenterChatService: PresenterChatService? = null

    private var presenterServiceCallback: PresenterChatService.PresenterServiceCallback? = null

    private lateinit var mConnection: ServiceConnection

    private var internalAudioCallback: WavRecorder.InternalAudioCallback? = null

    private lateinit var portalViewerServiceConnection: ServiceConnection

    private var portalViewerCallback: OnlinePortalViewerService.PortalViewerCallback? = null

    private var viewerFaceService: ViewerFaceServiceVF? = null

    private lateinit var viewerFaceServiceConnection: ServiceConnection

    private lateinit var mConnectionXMPP: ServiceConnection

    /**
     * Every action and event name below is lateinit, so each must be assigned before a receiver or
     * filter uses it, or the read throws.
     */
    private lateinit var EVENT_PORTAL_BROAD_CAST: String

    private var isPortalStopByUser: Boolean = false
    private lateinit var ACTION_SOCKET_CONNECTED: String
    private lateinit var ACTION_PRESENTER_ERROR: String
    private lateinit var ACTION_PRESENTER_CLOSE: String
    private lateinit var ACTION_PRESENTER_AUTO_CLOSE: String
    private lateinit var ACTION_PEER_CONNECTION_CLOSE: String
    private lateinit var ACTION_PEER_CONNECTION_AUTO_CLOSE: String
    private lateinit var ACTION_PEER_CONNECTION_ERROR: String
    private lateinit var ACTION_DTLS_CONNECTED: String
    private lateinit var ACTION_DTLS_DISCONNECTED: String
    private lateinit var ACTION_DTLS_AUTO_DISCONNECTED: String
    private lateinit var ACTION_PORTAL_END: String
    private lateinit var ACTION_PORTAL_END_ERROR: String


    private var entityBareJid: EntityBareJid? = null


    private var mCurrentPhotoPath: String? = null
    private lateinit var ACTION_XMPP_ROOM_CREATED: String
    private lateinit var ACTION_XMPP_ROOM_ERROR: String

    /**
     * This stays null until a runnable is created, so any removal from handlerViewerCount has to
     * allow for null.
     */
    private var viewerCountRunnable: Runnable? = null
    private var isPermissionCancel = false

    private var mMediaProjection: MediaProjection? = null

    private lateinit var mConnectionMicrophone: ServiceConnection

    private var serviceCallbacksMicrophone: ServiceCallbacks? = null
    private var portalServiceCallbacks: PortalService.PortalServiceCallbacks? = null
    private lateinit var viewerCameraReceiver: BroadcastReceiver
}
