/*
 * Runs the presenter side of a live screen-sharing portal. Binding PortalService leads to
 * initPeerConfig, which builds a send-only WebRTC client, and to a screen-capture consent request.
 * Granting consent runs startCall, and onServerConnected then creates an offer that
 * onLocalDescription sends to the server, whose answer and ICE candidates come back through
 * onPresenterServerMessage. The DTLS connect runs callConnected, which forwards the stream, and a
 * countdown then starts viewer-count polling. An XMPP room named after the presenter carries chat,
 * pause and viewer-camera events. Companion fields hold the session state that CallReceiver uses
 * to pause around phone calls.
 */
package com.obvaza.android.app.voice_call

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.obvaza.android.app.PortalTwoWayCommunication
import com.obvaza.android.app.PresenterFace
import com.obvaza.android.app.R
import com.obvaza.android.app.api.EndPortalAPI
import com.obvaza.android.app.api.GetUserIdFromNameAPI
import com.obvaza.android.app.api.SavePortalChatAPI
import com.obvaza.android.app.broadcast_receiver.PhoneCallReceiver
import com.obvaza.android.app.fcm.NotificationBroadcastReceiver
import com.obvaza.android.app.modal.ChatMessage
import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.modal.LivePortalViewerBean
import com.obvaza.android.app.modal.PortalConfigBean
import com.obvaza.android.app.modal.ViewerModal
import com.obvaza.android.app.newdesign.ui.activity.CreatePortalActivity
import com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.newdesign.widgets.SwitchView
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ChatMediaViewActivity
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.activity.VariationCameraActivity
import com.obvaza.android.app.ui.activity.VariationVideoActivity
import com.obvaza.android.app.ui.adapter.PortalLiveViewerAdapter
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.FilePath
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.image.ImagePicker
import com.obvaza.android.app.utils.image.ImageUtil
import com.obvaza.android.app.utils.margin.EqualSpacingItemDecoration
import com.obvaza.android.app.utils.network.NetworkUtil
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import com.obvaza.android.app.utils.widget.waitingdots.DotsTextView
import com.obvaza.android.app.voice_call.head.OnlinePortalViewerService
import com.obvaza.android.app.voice_call.head.PresenterChatService
import com.obvaza.android.app.voice_call.krnt.IdResponse
import com.obvaza.android.app.voice_call.krnt.ServerResponse
import com.obvaza.android.app.voice_call.krnt.TypeResponse
import com.obvaza.android.app.voice_call.service.FloatingViewService
import com.obvaza.android.app.voice_call.service.MicroPhonePortalService
import com.obvaza.android.app.voice_call.service.PortalService
import com.obvaza.android.app.voice_call.service.ServiceCallbacks
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.voice_call.utils.XMPPEvent
import com.obvaza.android.app.voice_call.utils.XMPPMessageResponse
import com.obvaza.android.app.voice_call.vf.ViewerFaceServiceVF
import com.obvaza.android.app.voice_call.webrtc.DefaultConfig
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionParameters
import com.obvaza.android.app.voice_call.webrtc.ProxyVideoSink
import com.obvaza.android.app.voice_call.webrtc.RTCAudioManager
import com.obvaza.android.app.voice_call.webrtc.SignalingParameters
import com.obvaza.android.app.voice_call.webrtc.StreamMode
import com.obvaza.android.app.xmpp.MyXMPP
import com.obvaza.android.app.xmpp.MyXMPPService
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
import java.util.Locale
import java.util.Objects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.jivesoftware.smack.MessageListener
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smackx.muc.MultiUserChat
import org.jivesoftware.smackx.muc.MultiUserChatManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.jxmpp.jid.EntityBareJid
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.jid.parts.Resourcepart
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.ScreenCapturerAndroid
import org.webrtc.SessionDescription
import org.webrtc.StatsReport
import org.webrtc.VideoCapturer
import retrofit2.Call
import rx.functions.Action1

/**
 * Implements three callback interfaces: PeerConnectionEvents receives WebRTC events from
 * peerConnectionClient, ServiceCallbacks receives signaling traffic from PortalService (registered
 * in portalServiceConnection), and ViewerFaceServiceCallback lets the viewer-face overlay ask to
 * be unbound. Most view fields are nullable and stay null until initUIView runs, so code that can
 * run earlier uses safe calls.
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
    /**
     * Set true by callConnected and false by disconnect. The only reader is the WavRecorder data
     * callback, which decides from it whether to post to the UI thread.
     */
    private var IsCallConnected = false

    //audio recording
    private var wavRecorder: WavRecorder? = null

    /**
     * Stored on the UI thread by onSignalConnected. onRemoteDescription dereferences it with !!,
     * so onSignalConnected must run before any SDP answer is applied.
     */
    private var signalingParameters: SignalingParameters? = null

    /**
     * Created once in initObject and handed to PeerConnectionClient as the shared GL context.
     * disconnect asks the client to clear it before dropping the client.
     */
    private var rootEglBase: EglBase? = null


    /**
     * Built by initPeerConfig from DefaultConfig. onSignalConnected reads videoCallEnabled to
     * decide whether a screen capturer is created, and onLocalDescription reads videoMaxBitrate to
     * cap the encoder.
     */
    private var peerConnectionParameters: PeerConnectionParameters? = null
    private var isScreenVisible = false
    /**
     * Becomes true on onIceConnected and false on ICE disconnect, presenter error or
     * peer-connection error. onRestart reads it to decide whether the streaming-is-ongoing status
     * and continue button are shown.
     */
    private var iceConnected = false
    /**
     * Computed only in startAudioRecording on Android Q and later, and only when a MediaProjection
     * exists. It is true when both phone audio and microphone are permitted. callConnected binds
     * the microphone service when it is set, and getJsonForPortalSharing sends it as
     * containsDualAudio.
     */
    private var isDualAudio = false
    /**
     * Created and started in startCall after the room connect is requested. disconnect stops it
     * and clears the field.
     */
    private var audioManager: RTCAudioManager? = null


    /**
     * Local video sink given to createPeerConnection. disconnect sets its target to null before
     * the peer connection is closed, so no frame is delivered to a released target.
     */
    private val localProxyVideoSink = ProxyVideoSink()

    private var doubleBackToExitPressedOnce = false

    /**
     * Created two seconds after onCreate for non-zero variations other than 2, 3 and 4.
     * portalStopManually destroys it, and the txtSwitchCam click switches its capture camera.
     */
    var presenterFace: PresenterFace? = null

    /**
     * Profile image path and display name are read from preferences in initObject and stamped on
     * every outgoing chat message, text or file.
     */
    private var profileImagePath = ""
    /**
     * PresenterFace data
     */
    var presenterName: String? = null
    private var displayName = ""

    /**
     * Counts DTLS connects. callConnected does the one-time setup only when it is 0, then
     * increments it. The first connect sees 0 and sends notifications and forwarding; a second
     * connect after a drop sees 1 and only shows the reconnection status.
     */
    private var connectionCount: Int = 0
    /**
     * Shared log buffer filled by addLogs and logAndToast and never cleared. onDestroy sends its
     * whole text as the log summary, so it holds the full session trace.
     */
    private val logBuilder = StringBuilder()
    private var filename: String = ""


    /**
     * Created without an explicit Looper, so it posts to the thread that built the activity, the
     * main thread. It drives the viewer-count poll, and onDestroy removes its pending runnable.
     */
    private val handlerViewerCount = Handler()

    /**
     * Two-way voice channel for variation 0 only. It is created six seconds after onCreate in a
     * room named "VOICE" plus the portal id, and portalStopManually disconnects it.
     */
    private var portalTwoWayCommunication: PortalTwoWayCommunication? = null
    /**
     * Server room id taken from the join-room response. It becomes the video name "videoroom-"
     * plus the id; for example, id 1234 gives "videoroom-1234".
     */
    private var serverRoomId: String? = null


    private var txtDotTextView: DotsTextView? = null

    // Live viewer UI

    private var portalLiveViewerAdapter: PortalLiveViewerAdapter? = null
    private var liveViewerCount: Int = 0
    /**
     * User id from the latest viewerFrontCameraOn message. hideViewerView compares it, ignoring
     * case, with the ids in viewersArrayList to decide whether the viewer-face overlay still has a
     * viewer to show.
     */
    private var viewerUserId: String? = null
    /**
     * Filled from GET_ALL_PORTAL_VIEWERS server messages and passed to the viewer-list overlay as
     * an extra. hideViewerView reads it with !!, so it must be assigned first, which
     * onPresenterServerMessage does just before calling portalViewerList.
     */
    private var viewersArrayList: ArrayList<ViewerModal>? = null

    private var onlinePortalViewerService: OnlinePortalViewerService? = null
    /**
     * Tracks a pause made from the floating controls. While it is true, a viewer's
     * ViewerPortalPauseOrPlay request is answered by re-sending the pause event.
     */
    private var portalIsPause: Boolean = false

    /**
     * Each mShouldUnbind flag is set only when the matching bindService call returns true and is
     * cleared after unbindService. Unbinding a connection that is not bound throws
     * IllegalArgumentException, so the unbind helpers check the flag first.
     */
    private var mShouldUnbindService: Boolean = false
    /**
     * Also read by handleXMPPMessage: when the chat overlay is not bound, incoming chat is shown
     * as a toast instead.
     */
    private var mShouldUnbindPresenterService: Boolean = false
    private var mShouldUnbindPortalViewerService: Boolean = false
    private var mShouldUnbindFloatingService: Boolean = false
    private var mShouldUnbindViewerFaceService: Boolean = false
    /**
     * True after a viewerFrontCameraOn event and false after viewerFrontCameraOff. The continue
     * button passes it to VariationVideoActivity.
     */
    private var isViewerJoin: Boolean = false
    private var mShouldUnbindServiceMicrophone: Boolean = false
    /**
     * Guard so connectXMPPRoom creates the room at most once. It is set only after a non-null room
     * is returned, so a failed attempt leaves it false.
     */
    private var isXMPPRoomCreatedORJoined = false

    /**
     * The stored integer user id as a string. Incoming live-chat messages whose userId equals it,
     * ignoring case, are dropped as the presenter's own messages.
     */
    private var myUserId: String? = null

    /**
     * Id of the viewer asking to speak, taken from the audio_on_permission message and put into
     * the notification's broadcast intent.
     */
    private var accessUserID = ""

    /**
     * Full chat history for the session: outgoing messages get viewType 1 and incoming ones
     * viewType 2. It is copied into the chat overlay as an intent extra each time that service is
     * bound.
     */
    private var chatMessageArrayList: ArrayList<ChatMessage>? = null
    private var countdown: CountDownTimer? = null
    /**
     * Path of the attachment being sent. Picker results and copyFileStream set it, sendFile and
     * savePortalChatImageApi read it, and a successful upload resets it to an empty string.
     */
    private var doc_image: String? = null
    /**
     * The notification channel and manager are created lazily on the first audio-permission
     * notification and reused after that.
     */
    private var mChannel: NotificationChannel? = null
    private var notifManager: NotificationManager? = null

    /**
     * Static state lives here so the static pause and resume helpers and CallReceiver, which hold
     * no activity reference, can reach the active session.
     */
    companion object {

        const val BIND_SERVICE = "doBindService()"
        /**
         * Request code for the system screen-capture consent dialog. onActivityResult matches it
         * separately from the picker codes 1, 2, 4 and 5.
         */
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
        private var applicationStatus: Int = Constant.APP_STATUS_IDLE
        /**
         * Marks a pause caused by a phone call. CallReceiver resumes only when this is set, and
         * the floating pause and resume actions clear it, so a call ending never undoes a pause
         * the presenter chose.
         */
        private var isAppPauseFromCall: Boolean = false
        /**
         * Second audio path used for dual audio. mConnectionMicrophone creates it once the
         * microphone service binds, and disconnect tears it down.
         */
        private var portalMicrophoneAudio: PortalMicrophoneAudio? = null
        /**
         * Static so companion functions and CallReceiver can read it. intentData assigns it from
         * the launching intent, and most session methods dereference it with !!.
         */
        @JvmField
        var portalConfigBean: PortalConfigBean? = null

        /**
         * Static so pausePortal and resumePortal can mute and unmute without an activity instance.
         * initPeerConfig creates it and disconnect closes it and sets it to null, after which
         * those helpers do nothing.
         */
        @JvmField
        var peerConnectionClient: PeerConnectionClient? = null

        /**
         * Assigned when the portal service binds and set to null by disconnect or an unexpected
         * service disconnect. startCall returns early while it is null.
         */
        @JvmField
        var portalService: PortalService? = null

        /**
         * XMPP multi-user chat room for this portal. sendXMPPMessage does nothing while it is
         * null, so events sent before connectXMPPRoom finishes are dropped.
         */
        private var multiUserChat: MultiUserChat? = null

        var variationName: String? = null
        /**
         * Assigned from portalConfigBean 500 ms after onCreate. Until then it holds whatever an
         * earlier instance left in the companion, or 0.
         */
        var variationNo: Int = 0
        private var oldUserList: MutableList<LivePortalViewerBean.Live_viewers_count>? = null
        /**
         * Backing list of the live-viewer adapter. loadLiveViewers clears it for page 1 and
         * appends later pages, and oldUserList is pointed at this same list after a non-empty
         * page.
         */
        private var listLiveViewers: MutableList<LivePortalViewerBean.Live_viewers_count>? = null


        /**
         * Set to the activity at the start of onCreate. Companion helpers and CallReceiver use it
         * as the context for error logging.
         */
        internal var mContext: Context? = null

        /**
         * Result of the screen-capture consent dialog. The code starts at 0, which is
         * Activity.RESULT_CANCELED, so createScreenCapturer returns null until a grant stores
         * RESULT_OK (-1).
         */
        private var mediaProjectionPermissionResultData: Intent? = null

        private var mediaProjectionPermissionResultCode: Int = 0


        // Phone-call receiver and the companion helpers that pause, resume and report
        // the portal session around calls.

        fun variationData(): Int {
            // Returns the companion's variationNo, which is 0 until the delayed copy from
            // portalConfigBean in onCreate has run.
            return variationNo
        }

        /**
         * Pauses only when both the peer connection and the portal service exist; otherwise
         * nothing changes, including applicationStatus. Video is muted first, then remote and
         * microphone audio, and then the status becomes PAUSE so CallReceiver will not pause a
         * second time.
         */
        fun pausePortal() {

            if (peerConnectionClient != null && portalService != null) {
                //mute the video
                peerConnectionClient!!.setVideoEnabled(false)
                //mute the remote user audio
                pauseResumePortalAudio(false)
                pauseMicrophoneAudio(false)
                applicationStatus = Constant.APP_STATUS_PAUSE


                //send the application pause message
                val xmpp_message = XMPPEvent().portalPause()
                // Tells viewers through the XMPP room that the portal is paused. The message is
                // dropped if the room is not yet joined.
                sendXMPPMessage(xmpp_message)

            }

        }

        /**
         * Forwards the flag to the dual-audio microphone path when it exists. When single audio is
         * in use there is no such path and only the two log lines run.
         */
        private fun pauseMicrophoneAudio(enable: Boolean) {

            ErrorHandler
                .errorLog(
                    mContext,
                    "pauseMicrophoneAudio()",
                    "BroadCasterActivity.java",
                    "pauseMicrophoneAudio  start"
                )

            if (portalMicrophoneAudio != null) {
                portalMicrophoneAudio?.pauseResumePortalAudio(enable)
            }

            ErrorHandler
                .errorLog(
                    mContext,
                    "pauseMicrophoneAudio()",
                    "BroadCasterActivity.java",
                    "pauseMicrophoneAudio  end"
                )
        }

        /**
         * Mirror of pausePortal: it needs the same two objects, turns video back on, restores
         * audio according to the config's permissions, sets status LIVE and sends the resume
         * event.
         */
        private fun resumePortal() {

            if (peerConnectionClient != null && portalService != null) {

                //unmute the video
                peerConnectionClient!!.setVideoEnabled(true)
                //unmute the remote user audio
                pauseResumePortalAudio(true)
                pauseMicrophoneAudio(true)

                applicationStatus = Constant.APP_STATUS_LIVE
                //send the application resume message
                val xmpp_message = XMPPEvent().portalResume()
                sendXMPPMessage(xmpp_message)


            }

        }

        /**
         * Enabling turns audio on only when the config allows phone audio or microphone. For
         * example, phone audio false and microphone true gives audio on, while both false keeps
         * audio off even on resume. Disabling always mutes. The !! means portalConfigBean must be
         * set when enabling.
         */
        private fun pauseResumePortalAudio(isEnable: Boolean) {
            if (isEnable) {
                if (portalConfigBean?.isPermissionPhoneAudio!!
                    || portalConfigBean?.isPermissionMicroPhone!!
                ) {
                    peerConnectionClient?.setAudioEnabled(true)
                } else {
                    peerConnectionClient?.setAudioEnabled(false)
                }

            } else {
                peerConnectionClient?.setAudioEnabled(false)

            }

        }


        /**
         * Sends the JSON object's string form as the room message body. Send failures are logged
         * and swallowed, so callers never see them.
         */
        internal fun sendXMPPMessage(objMessage: JSONObject) {

            if (multiUserChat != null) {

                try {

                    multiUserChat?.sendMessage(objMessage.toString())


                } catch (e: Exception) {
                    Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
                    ErrorHandler.errorLog(
                        BroadCasterActivity.mContext,
                        "sendXMPPMessage()",
                        BroadCasterActivity.mContext?.javaClass!!.simpleName,
                        "===EXCEPTION===" + e.message
                    )

                }

            }


        }
    }

    private var gson: Gson? = null


    /**
     * lazyLoading's onLoadMore fetches the next page only while this is true. loadLiveViewers sets
     * it false when a page comes back empty.
     */
    private var isLoadMore = false
    /**
     * Current viewer page. Page 1 is reset by portalLiveViewer and by the poll; lazyLoading
     * increments it for further pages.
     */
    private var pageNo: Int = 0
    private var mScrollListener: EndlessRecyclerOnScrollListener? = null

    private var floatingViewService: FloatingViewService? = null

    private var presenterChatService: PresenterChatService? = null

    private var viewerFaceService: ViewerFaceServiceVF? = null

    /**
     * Set by portalStopManually before teardown. Close, disconnect and destroy callbacks read it
     * to log the analytics event as Info when the presenter stopped the portal and as Error
     * otherwise.
     */
    private var isPortalStopByUser: Boolean = false


    private var entityBareJid: EntityBareJid? = null


    /**
     * Absolute path of the temp file created for a camera photo. The camera result with request
     * code 1 reads it, because the camera app writes to this file and returns no data.
     */
    private var mCurrentPhotoPath: String? = null
    /**
     * Set when the presenter declines screen capture. portalStopManually then goes straight to
     * home instead of showing the session-end dialog.
     */
    private var isPermissionCancel = false

    /**
     * Projection created in startAudioRecording on Android Q and later for audio capture.
     * disconnect stops it and clears the field.
     */
    private var mMediaProjection: MediaProjection? = null

    /**
     * Interval in milliseconds for the viewer-count poll, 10000, which is ten seconds between API
     * calls.
     */
    private val API_CALL_TIME = 10000

    //region MediaType
    private val txtMediaType = "text/plain".toMediaTypeOrNull()
    private val imageMediaType = "image/jpeg".toMediaTypeOrNull()

    /**
     * Connection to the floating control overlay. On connect it registers floatingServiceCallbacks
     * so overlay buttons drive this activity.
     */
    private val floatingServiceConnection = object : ServiceConnection {

        // Called when the connection with the service is established
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // Binder casts like the one below hold only because each service is bound by explicit
            // class in this process; a binder from another process would fail the cast.
            ErrorHandler.errorLog(this@BroadCasterActivity, "onServiceConnected()", javaClass.simpleName, "floatingServiceConnection  start")
            // Because we have bound to explicit
            // service that is running in our own process, we can
            // cast its IBinder to a concrete class and directly access it.
            floatingViewService = (service as FloatingViewService.LocalBinder).getService()
            // Notifying service callback
            floatingViewService!!.setCallbacks(floatingServiceCallbacks)
            addLogs("floatingServiceConnection()  :: onServiceConnected()")
            ErrorHandler.errorLog(this@BroadCasterActivity, "onServiceConnected()", javaClass.simpleName, "floatingServiceConnection  end")
        }

        // Called when the connection with the service disconnects unexpectedly
        override fun onServiceDisconnected(className: ComponentName) {
            ErrorHandler.errorLog(this@BroadCasterActivity, "onServiceConnected()", javaClass.simpleName, "onServiceDisconnected() start")
            floatingViewService = null
            addLogs("floatingServiceConnection()  :: onServiceDisconnected()")
            ErrorHandler.errorLog(this@BroadCasterActivity, "onServiceConnected()", javaClass.simpleName, "onServiceDisconnected()  end")
        }
    }

    /**
     * Actions coming from the floating overlay: show or hide chat, pause, resume, stop and show
     * viewers.
     */
    var floatingServiceCallbacks: FloatingViewService.FloatingServiceCallbacks = object : FloatingViewService.FloatingServiceCallbacks {
        override fun onVideoClick() {
            addLogs("Click")
        }

        // Hides the viewer list and unbinds the viewer-list service first, so the viewer list and
        // chat overlays are never shown together. Then it binds or unbinds the chat overlay
        // according to the flag.
        override fun onCommentClick(isShowComment: Boolean) {
            addLogs("FloatingServiceCallbacks() :: onCommentClick()")
            if (portalService != null) {
                portalService?.hideViewerList()
            }
            /*Unbind portal viewer service*/
            doUnbindPortalViewerService()

            if (isShowComment) {
                presenterChat()
            } else {
                doUnbindFPresenterChatService()
            }
        }

        override fun onSettingClick() {
            addLogs("Click")
        }

        // Manual pause from the overlay. portalIsPause is set before pausePortal so later viewer
        // requests can re-send the pause, and isAppPauseFromCall is cleared so a phone call that
        // ends later does not resume it.
        override fun onPausePortal() {
            ErrorHandler.errorLog(this@BroadCasterActivity, "onPausePortal()", javaClass.simpleName, "onPausePortal  start")
            logAndToast("Portal pause by presenter")
            addLogs("FloatingServiceCallbacks()  :: onPausePortal()")

            portalIsPause = true
            pausePortal()

            isAppPauseFromCall = false

            //region viewer face
            if (presenterFace != null) {
                // Variations 7 and 8 also run a viewer-face peer connection whose video must
                // follow the pause.
                if (variationNo == 7 || variationNo == 8) {
                    PresenterFace.peerConnectionClientViewerFace?.setVideoEnabled(false)
                }
            }
            //endregion

            //region insert user log
            AppUtils.callInsertUserLogAPI(this@BroadCasterActivity, "INFO", "BroadCaster Activity - onPausePortal()",
                    "Portal Pause", "Portal Successfully paused by presenter", "")
            //endregion
            ErrorHandler.errorLog(this@BroadCasterActivity, "onPausePortal()", javaClass.simpleName, "onPausePortal  end")
        }

        // Manual resume: viewers are notified through the server before the stream resumes. The
        // same ordering rules as pause apply to the call flag and the viewer-face video.
        override fun onResumePortal() {
            logAndToast("Portal resume by presenter")
            addLogs("FloatingServiceCallbacks()  :: onResumePortal()")

            //Send notification to remaining users
            sendNotificationToUser()

            portalIsPause = false
            resumePortal()

            isAppPauseFromCall = false

            //region viewer face
            if (presenterFace != null) {
                if (variationNo == 7 || variationNo == 8) {
                    PresenterFace.peerConnectionClientViewerFace?.setVideoEnabled(true)
                }
            }
            //endregion

            //region insert user log
            AppUtils.callInsertUserLogAPI(this@BroadCasterActivity, "INFO", "BroadCaster Activity - onResumePortal()",
                    "Portal Resume", "Portal Successfully resumed by presenter", "")
        }

        // Stop from the overlay uses the same teardown as the stop button.
        override fun onPortalStop() {
            addLogs("FloatingServiceCallbacks()  :: onPortalStop()")
            portalStopManually()
        }

        // Opens the viewer list page 1, but only when the service reports the list state as 0; see
        // portalLiveViewer.
        override fun onGetViewers() {
            addLogs("FloatingServiceCallbacks()  :: onGetViewers()")
            portalLiveViewer()
        }
    }

    /*---- Connection to the presenter chat service -------*/
    private val presenterChatServiceConnection = object : ServiceConnection {

        // Called when the connection with the service is established
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The chat overlay only gets presenterServiceCallback; messages typed there come back
            // through onNewChatSend.
            ErrorHandler.errorLog(this@BroadCasterActivity, "presenterChatServiceConnection()", javaClass.simpleName, "onServiceConnected() start")
            presenterChatService = (service as PresenterChatService.LocalBinder).getService()
            presenterChatService!!.setCallbacks(presenterServiceCallback)
            ErrorHandler.errorLog(this@BroadCasterActivity, "presenterChatServiceConnection()", javaClass.simpleName, "onServiceConnected() end")
        }

        // Called when the connection with the service disconnects unexpectedly
        override fun onServiceDisconnected(className: ComponentName) {
            ErrorHandler.errorLog(this@BroadCasterActivity, "presenterChatServiceConnection()", javaClass.simpleName, "onServiceConnected() start")
            presenterChatService = null
            ErrorHandler.errorLog(this@BroadCasterActivity, "presenterChatServiceConnection()", javaClass.simpleName, "onServiceConnected() end")
        }
    }

    /**
     * Callbacks from the chat overlay for sending text, adding attachments, opening media and
     * opening profiles.
     */
    var presenterServiceCallback: PresenterChatService.PresenterServiceCallback = object : PresenterChatService.PresenterServiceCallback {
        // Blank or null text is ignored. A non-blank text is appended to the local history,
        // broadcast over XMPP and saved to the server, in that order. presenterName and
        // portalConfigBean are dereferenced with !!, so both must be set.
        override fun onNewChatSend(message: String) {
            ErrorHandler.errorLog(this@BroadCasterActivity, "presenterServiceCallback()", javaClass.simpleName, "onNewChatSend start")
            if (AppUtils.isStrNotNull(message)) {
                val chatVal = ChatMessage()
                chatVal.chatId = "portalLiveChat"
                chatVal.mimeType = ChatMimeType.TEXT.toString()
                chatVal.message = message
                chatVal.accessToken = AppUtils.getAccessToken(this@BroadCasterActivity)
                // The user id is the stored integer converted to text; for example, 57 becomes
                // "57". Receivers compare it with their own id to skip echoes.
                chatVal.userId = PreferenceManager.getIntPreference(this@BroadCasterActivity, "userID").toString() + ""
                chatVal.userName = displayName
                chatVal.userProfile = profileImagePath
                chatVal.roomName = presenterName!!
                chatVal.portalId = portalConfigBean!!.portalId
                chatVal.timeStamp = AppUtils.currentTime

                chatVal.nameColor = resources.getColor(R.color.chatFromUserName)
                // viewType 1 marks a message sent by the presenter; incoming messages get 2 in
                // handleXMPPMessage.
                chatVal.viewType = 1

                chatMessageArrayList!!.add(chatVal)

                //Send the text chat message
                sendAndUpdateMessage(chatVal)

                savePortalChat(chatVal)
            }
            ErrorHandler.errorLog(this@BroadCasterActivity, "presenterServiceCallback()", javaClass.simpleName, "onNewChatSend end")
        }

        // Clears the floating overlay's showComment flag so its chat toggle shows closed before
        // the chat overlay is unbound.
        override fun stopSelfPresenterChatService() {
            ErrorHandler.errorLog(this@BroadCasterActivity, "stopSelfPresenterChatService()", javaClass.simpleName, "stopSelfPresenterChatService start")
            if (floatingViewService != null) {
                floatingViewService?.showComment = false
            }
            ErrorHandler.errorLog(this@BroadCasterActivity, "stopSelfPresenterChatService()", javaClass.simpleName, "stopSelfPresenterChatService end")
            doUnbindFPresenterChatService()
        }

        // The chat overlay is closed first so the picker activity is not covered. "GIF", "Camera"
        // and "Gallery" pick those pickers and any other string opens the document picker. Results
        // return through onActivityResult with codes 5, 1, 2 (3 up to KitKat) and 4.
        override fun addAttachment(type: String) {
            stopSelfPresenterChatService()

            when (type) {
                "GIF" -> {
                    ErrorHandler.errorLog(this@BroadCasterActivity, "onClick()", javaClass.simpleName, "GIF_click  start")
                    selectGIF()
                    ErrorHandler.errorLog(this@BroadCasterActivity, "onClick()", javaClass.simpleName, "GIF_click  end")
                }
                "Camera" -> {
                    ErrorHandler.errorLog(this@BroadCasterActivity, "onClick()", javaClass.simpleName, "CAMERA_click  start")
                    OpenCamera()
                    ErrorHandler.errorLog(this@BroadCasterActivity, "onClick()", javaClass.simpleName, "CAMERA_click  end")
                }
                "Gallery" -> {
                    ErrorHandler.errorLog(this@BroadCasterActivity, "onClick()", javaClass.simpleName, "GALLERY_click  start")
                    openGallery()
                    ErrorHandler.errorLog(this@BroadCasterActivity, "onClick()", javaClass.simpleName, "GALLERY_click  end")
                }
                else -> {
                    ErrorHandler.errorLog(this@BroadCasterActivity, "onClick()", javaClass.simpleName, "default_click_openDocument  start")
                    openDocument()
                    ErrorHandler.errorLog(this@BroadCasterActivity, "onClick()", javaClass.simpleName, "default_click_openDocument  end")

                }
            }
        }

        // The extension is taken from the last dot; for example, "/x/photo.JPG" gives ".JPG",
        // which matches ignoring case and opens the in-app viewer, and other files go to an
        // ACTION_VIEW chooser. A path with no dot makes lastIndexOf return -1, and substring(-1)
        // throws. The result code makes onActivityResult reopen the chat overlay.
        override fun onViewMedia(filePath: String) {
            ErrorHandler.errorLog(this@BroadCasterActivity, "onViewMedia()", javaClass.simpleName, "onViewMedia  start")
            stopSelfPresenterChatService()
            if (AppUtils.isStrNotNull(filePath)) {
                val extention = filePath.substring(filePath.lastIndexOf("."))
                if (extention.equals(".jpg", true) ||
                        extention.equals(".jpeg", true) ||
                        extention.equals(".png", true) ||
                        extention.equals(".gif", true)) {
                    val i = Intent(this@BroadCasterActivity, ChatMediaViewActivity::class.java)
                    // Added because the viewer is started while chat is shown from a service
                    // overlay.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    i.putExtra("filePath", filePath)
                    i.putExtra("mime_type", "")
                    startActivityForResult(i, Constant.VIEW_MEDIA_ACTIVITY_RESULT_CODE)
                } else {
                    val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(filePath))
                    startActivityForResult(viewIntent, Constant.VIEW_MEDIA_ACTIVITY_RESULT_CODE)
                }
            }
            ErrorHandler.errorLog(this@BroadCasterActivity, "onViewMedia()", javaClass.simpleName, "onViewMedia  end")
        }

        // The chat overlay gives a user name; the profile needs a user id, so the id is looked up
        // first.
        override fun onViewUserProfile(userName: String) {
            ErrorHandler.errorLog(this@BroadCasterActivity, "onViewUserProfile()", javaClass.simpleName, "onViewUserProfile  start")
            callUserIdFromUserName(userName)
            ErrorHandler.errorLog(this@BroadCasterActivity, "onViewUserProfile()", javaClass.simpleName, "onViewUserProfile  end")
        }
    }

    /**
     * The order here matters: the view is bound and both callback sets are registered before
     * initPeerConfig creates the peer client. startScreenCapture then asks for consent, and its
     * result runs startCall, which needs portalService to be set.
     */
    private val portalServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            ErrorHandler.errorLog(this@BroadCasterActivity, "mConnection()", this@BroadCasterActivity.javaClass.simpleName, "onServiceConnected()  start")
            portalService = (service as PortalService.LocalBinder).service
            portalService?.bindView()
            portalService?.setCallbacks(this@BroadCasterActivity) // register
            portalService?.setPortalCallbacks(portalServiceCallbacks)
            addLogs("doBindService :: ServiceConnection")
            initPeerConfig()
            startScreenCapture()
            ErrorHandler.errorLog(this@BroadCasterActivity, "mConnection()", this@BroadCasterActivity.javaClass.simpleName, "onServiceConnected()  end")
        }

        // After this, startCall returns early and disconnect skips the RTC close because
        // portalService is null.
        override fun onServiceDisconnected(className: ComponentName) {
            ErrorHandler.errorLog(this@BroadCasterActivity, "mConnection()", this@BroadCasterActivity.javaClass.simpleName, "onServiceDisconnected() start")
            portalService = null
            addLogs("doBindService ::  onServiceDisconnected()")
            logAndToast("onServiceDisconnected()")
            ErrorHandler.errorLog(this@BroadCasterActivity, "mConnection()", this@BroadCasterActivity.javaClass.simpleName, "onServiceDisconnected()  start")
        }
    }

    /**
     * Microphone recording
     **/
    private var internalAudioCallback: WavRecorder.InternalAudioCallback = object : WavRecorder.InternalAudioCallback {
        // The WavRecorder callbacks only log; the recording itself runs inside WavRecorder.
        override fun recordingStarted() {
            ErrorHandler.errorLog(this@BroadCasterActivity, "recordingStarted()", this@BroadCasterActivity.javaClass.simpleName, "recordingStarted  start")
            Logger.d(TAG, "WavRecorder :: recordingStarted")
        }

        override fun recordingEnd() {
            Logger.d(TAG, "WavRecorder :: recordingEnd")
            ErrorHandler.errorLog(this@BroadCasterActivity, "recordingStarted()", this@BroadCasterActivity.javaClass.simpleName, "recordingEnd  end")
        }

        // Called for each recorded buffer. The data is not used here, and the UI post happens only
        // while a call is connected.
        override fun recordingData(data: ByteArray) {
            ErrorHandler.errorLog(this@BroadCasterActivity, "recordingData()", this@BroadCasterActivity.javaClass.simpleName, "recordingData  start")
            if (IsCallConnected) {
                RxScheduler.runOnUi(Action1<Any?> { })
            }
            ErrorHandler.errorLog(this@BroadCasterActivity, "recordingData()", this@BroadCasterActivity.javaClass.simpleName, "recordingData  end")
        }
    }

    /*
       This is used for viewer service
    */
    private val portalViewerServiceConnection = object : ServiceConnection {

        // Called when the connection with the service is established
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The viewer-list overlay receives portalViewerCallback so it can ask to be unbound.
            ErrorHandler.errorLog(this@BroadCasterActivity, "portalViewerServiceConnection()", this@BroadCasterActivity.javaClass.simpleName, "onServiceConnected()  start")
            onlinePortalViewerService = (service as OnlinePortalViewerService.LocalBinder).service
            onlinePortalViewerService?.setCallbacks(portalViewerCallback)
            addLogs("doBindPortalViewerService() :: onServiceConnected()")
            ErrorHandler.errorLog(this@BroadCasterActivity, "portalViewerServiceConnection()", this@BroadCasterActivity.javaClass.simpleName, "onServiceConnected()  end")
        }

        // Called when the connection with the service disconnects unexpectedly
        override fun onServiceDisconnected(className: ComponentName) {
            ErrorHandler.errorLog(this@BroadCasterActivity, "portalViewerServiceConnection()", this@BroadCasterActivity.javaClass.simpleName, "onServiceDisconnected()  start")
            onlinePortalViewerService = null
            addLogs("doBindPortalViewerService() :: onServiceConnected()")
            ErrorHandler.errorLog(this@BroadCasterActivity, "portalViewerServiceConnection()", this@BroadCasterActivity.javaClass.simpleName, "onServiceDisconnected()  end")
        }
    }

    /**
     * Lets the viewer-list overlay close itself by unbinding through the activity.
     */
    private var portalViewerCallback: OnlinePortalViewerService.PortalViewerCallback = object : OnlinePortalViewerService.PortalViewerCallback {
        // Unbinding goes through the flag check, so a second request after the unbind is a no-op.
        override fun stopSelfPortalViewerService() {
            ErrorHandler.errorLog(this@BroadCasterActivity, "portalViewerCallback()", this@BroadCasterActivity.javaClass.simpleName, "stopSelfPortalViewerService  start")
            doUnbindPortalViewerService()
            addLogs("doBindPortalViewerService() :: doUnbindPortalViewerService")
            ErrorHandler.errorLog(this@BroadCasterActivity, "portalViewerCallback()", this@BroadCasterActivity.javaClass.simpleName, "stopSelfPortalViewerService  end")
        }
    }

    /*
        This is used for viewer face service
    */
    private val viewerFaceServiceConnection = object : ServiceConnection {

        // Called when the connection with the service is established
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // The viewer-face overlay gets the activity itself as callback; its request to close
            // arrives in stopSelfViewerFaceService.
            viewerFaceService = (service as ViewerFaceServiceVF.LocalBinder).getService()
            viewerFaceService?.setCallbacks(this@BroadCasterActivity)
            addLogs("onServiceConnected() :: " + "")
        }

        // Called when the connection with the service disconnects unexpectedly
        override fun onServiceDisconnected(className: ComponentName) {
            addLogs("onServiceDisconnected() :: ")
            viewerFaceService = null
        }
    }

    /**
     * XMPP Service
     */
    private val mConnectionXMPP = object : ServiceConnection {
        // The XMPP service binding has no binder use; it keeps MyXMPPService running for the room
        // connection in MyXMPP.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            addLogs("doBindXMPPService ::  onServiceConnected()")
        }

        override fun onServiceDisconnected(name: ComponentName) {
            addLogs("doBindXMPPService ::  onServiceDisconnected()")
        }
    }

    /**
     * Event name and action labels for fabricCustomLog, grouped by what they report: socket,
     * presenter, peer connection, DTLS, portal end and XMPP room outcomes.
     */
    private val EVENT_PORTAL_BROAD_CAST = "Portal Broadcast"

    private val ACTION_SOCKET_CONNECTED = "Socket Connected"

    private val ACTION_PRESENTER_ERROR = "Presenter Error"
    private val ACTION_PRESENTER_CLOSE = "Presenter Close"
    private val ACTION_PRESENTER_AUTO_CLOSE = "Presenter AutoClose"

    private val ACTION_PEER_CONNECTION_CLOSE = "PeerConnection Close"
    private val ACTION_PEER_CONNECTION_AUTO_CLOSE = "PeerConnection AutoClose"
    private val ACTION_PEER_CONNECTION_ERROR = "PeerConnection Error"

    private val ACTION_DTLS_CONNECTED = "DTLS Connected"
    private val ACTION_DTLS_DISCONNECTED = "DTLS Disconnected"
    private val ACTION_DTLS_AUTO_DISCONNECTED = "DTLS AutoDisconnected"

    private val ACTION_PORTAL_END = "Portal End Successfully"
    private val ACTION_PORTAL_END_ERROR = "Portal End With Error"

    private val ACTION_XMPP_ROOM_CREATED = "XMPP Room Created"
    private val ACTION_XMPP_ROOM_ERROR = "XMPP Room Error"

    /**
     * Live viewer
     */
    private var viewerCountRunnable: Runnable = object : Runnable {
        // Runs every API_CALL_TIME once the countdown finishes. When the service reports list
        // state 0 it reloads page 1 of the full list without a loader; otherwise it fetches only
        // the total count. With no service it only reschedules.
        override fun run() {
            ErrorHandler.errorLog(this@BroadCasterActivity, "viewerCountRunnable()", javaClass.simpleName, "viewerCountRunnable==  start")
            if (portalService != null) {
                if (portalService?.ViewerListStatus() == 0) {
                    pageNo = 1
                    loadLiveViewers(pageNo, false)
                } else {
                    refreshCount()
                }
            }

            // Rescheduling happens even when portalService is null, so polling continues until
            // onDestroy removes the callback.
            handlerViewerCount.postDelayed(this, API_CALL_TIME.toLong())
            ErrorHandler.errorLog(this@BroadCasterActivity, "viewerCountRunnable()", javaClass.simpleName, "viewerCountRunnable==  end")
        }
    }

    /**
     * Bound only for dual audio. On connect it builds the second audio path around the microphone
     * service, configures it, registers the microphone callbacks and starts its call.
     * portalConfigBean must be set because of the !!.
     */
    private val mConnectionMicrophone = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            addLogs("onServiceConnected() :: Microphone")
            // We've bound to MicroPhonePortalService, cast the IBinder and get LocalService instance
            val binder = service as MicroPhonePortalService.LocalBinder
            val microPhonePortalService = binder.getService()

            portalMicrophoneAudio = PortalMicrophoneAudio(this@BroadCasterActivity, presenterName, microPhonePortalService, portalConfigBean!!)
            portalMicrophoneAudio!!.initPeerConfig()
            microPhonePortalService.setCallbacks(serviceCallbacksMicrophone)
            portalMicrophoneAudio!!.startCall()

        }

        override fun onServiceDisconnected(className: ComponentName) {
            addLogs("onServiceDisconnected() :: MicrophoneService")
        }
    }
    /**
     * Signaling callbacks for the microphone path. Only server connect and server messages are
     * forwarded to PortalMicrophoneAudio; the other events are just logged.
     */
    var serviceCallbacksMicrophone: ServiceCallbacks = object : ServiceCallbacks {
        override fun onServerConnected() {
            Logger.d(TAG, "onServerConnected() :: MicroPhoneService")
            addLogs("onServerConnected() :: MicroPhoneService")
            if (portalMicrophoneAudio != null) portalMicrophoneAudio!!.onServerConnected()
            ErrorHandler.errorLog(this@BroadCasterActivity, "serviceCallbacksMicrophone()", javaClass.simpleName, "onServiceConnected()  end")
        }

        override fun onPresenterServerMessage(serverResponse: String) {
            if (portalMicrophoneAudio != null) portalMicrophoneAudio!!.onPresenterServerMessage(serverResponse)
            ErrorHandler.errorLog(this@BroadCasterActivity, "serviceCallbacksMicrophone()", javaClass.simpleName,
                    "onPresenterServerMessage()  end")
        }

        override fun onPresenterClose(code: Int, reason: String, isRemote: Boolean) {
            addLogs("onPresenterClose")
        }

        override fun onPresenterError(ex: Exception) {
            addLogs("onPresenterError")
        }

        //Ignore
        override fun onPresenterOrientationChanged(deviceOrientation: String) {
            addLogs("onPresenterOrientationChanged")
        }

        override fun onViewerServerMessage(serverResponse: String) {
            addLogs("onViewerServerMessage")
        }

        override fun onViewerClose(code: Int, reason: String, isRemote: Boolean) {
            addLogs("onViewerClose")
        }

        override fun onViewerError(ex: Exception) {
            addLogs("onViewerError")
        }
    }

    //region PortalServiceCallbacks
    var portalServiceCallbacks: PortalService.PortalServiceCallbacks = object : PortalService.PortalServiceCallbacks {
        // Viewer-count tap in the portal overlay opens the viewer list through the same gate as
        // the menu.
        override fun onViewerCountClick() {
            Logger.d(TAG, "PortalServiceCallbacks")
            addLogs("onViewerCountClick")
            portalLiveViewer()
        }

        // Pagination request from the portal overlay's viewer list; the page number and loader
        // flag pass straight to loadLiveViewers.
        override fun onLoadMore(page: Int, isLoader: Boolean) {
            loadLiveViewers(page, isLoader)
        }
    }
    //endregion

    //region ViewerCameraReceiver
    private val viewerCameraReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Handles the local "com.viewer.camera" broadcast. It sends the viewerCamera event to the
        // room and hides the loader, then shows the camera-state dialog except in variation 2. The
        // debug log reads portalTwoWayCommunication with !!, so when that object is null the
        // swallowed exception also skips the dialog.
        override fun onReceive(context: Context, intent: Intent) {
            addLogs("viewerCameraReceiver:: VIEWER_CAMERA_PIP ")
            val message = XMPPEvent().viewerCamera()
            sendXMPPMessage(message)
            liveViewLoader!!.visibility = View.GONE
            try {
                Logger.d(TAG, intent.getBooleanExtra("is_viewer_camera_on", false).toString() + portalTwoWayCommunication!!.isVideoMuteStatus)
                if (!variation2) {
                    showViewerCameraDialog(intent.getBooleanExtra("is_viewer_camera_on", false))
                }
            } catch (e: Exception) {
            }
        }
    }
    /**
     * Read through a getter, so it reflects the current companion variationNo on each access.
     */
    private val variation2: Boolean get() = variationNo == 2

    /**
     * The text reports only whether the viewer camera is on; there is a single OK button and no
     * action.
     */
    private fun showViewerCameraDialog(isViewerCameraOn: Boolean) {
        AlertHelper.showAlertDialogOKCancel(this, null, "Viewer camera is " + (if (isViewerCameraOn) "on" else "off"), true, false, getString(android.R.string.ok), null, null)
    }
    //endregion


    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        // Only calls the superclass.
        super.startActivityForResult(intent, requestCode)
    }

    /**
     * Setup runs in order: intent data, views, objects, click handlers, portal service bind and
     * XMPP service bind. Everything else happens in callbacks and delayed tasks at 500 ms, 2 s and
     * 6 s. The room is created in the background at the end.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Must come first: companion logging and CallReceiver use mContext as their context.
        mContext = this
        addLogs("onCreate()")
        setContentView(R.layout.activity_broad_caster)

        // Global flag that a portal is being shared; onDestroy sets it back to false.
        Constant.IS_PORTAL_SHARING = true

        // When the activity is recreated from saved state, none of the setup below runs.
        // onRestoreInstanceState then uses the saved portal id to show an error and a stop button.
        if (savedInstanceState != null) {
            return
        }

        // intentData is a property whose getter loads presenterName and portalConfigBean; it is
        // read here only for that side effect.
        intentData
        initLocalView()
        initObject()
        initUIView()
        registerForClickEvent()
        // Binding starts the streaming chain: connect, peer setup, consent request and then call
        // start.
        doBindService()
        doBindXMPPService()
        Logger.d(TAG, "audio $portalConfigBean")

        // Copies variation settings into the companion after 500 ms. A null config or variation
        // value throws at the !! and is logged, leaving the previous values in place.
        Handler().postDelayed({
            try {
                variationNo = portalConfigBean?.variationNo!!
                variationName = portalConfigBean?.variationName!!

                 if (variationName == null)
                    variationName = ""

                addLogs("variationNo :: $variationNo  :: Variation Name :: $variationName")
                Logger.d(TAG, "VariationNO $variationNo")
            } catch (e: Exception) {
                addLogs("variationNo ===EXCEPTION===() :: ${e.printStackTrace()}" )
                ErrorHandler.errorLog(mContext, "onCreate() - variationName == null", this.javaClass.simpleName, "===EXCEPTION===()" + e.message
                )
                e.printStackTrace()
            }

        }, 500)

        // Any non-zero variation hides the camera-sharing row; variations other than 2, 3 and 4
        // also start a PresenterFace in room "PF_" followed by presenterName.
        Handler().postDelayed({
            if (variationNo != 0) {
                if (llShareCamera != null) {
                    llShareCamera!!.visibility = View.GONE
                }
                if (variationNo != 2 && variationNo != 3 && variationNo != 4) {
                    try {
                        // The PresenterFace room is "PF_" plus presenterName. A construction
                        // failure is only logged, so presenterFace stays null and camera switching
                        // does nothing.
                        presenterFace = PresenterFace(this, "PF_" + presenterName, portalConfigBean!!.portalId, variationNo)
                        addLogs("PresenterFace Service Start:: room_name" + "PF_" + presenterName)
                    }catch (e:Exception){
                        addLogs("===EXCEPTION===()  Variation No :: " + variationNo + "  " + e.message)
                    }
                }
            }
        }, 2000)
        // Registered for the session and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(viewerCameraReceiver, IntentFilter("com.viewer.camera"))

        // This check runs synchronously in onCreate, before the 500 ms task copies variationNo
        // from the config. It therefore sees the companion's existing value, which is 0 in a fresh
        // process.
        if (variationNo == 0) {
            Handler().postDelayed({
                Logger.d("PORTAL_GROUP_CALL_PRESENTER", "VOICE" + portalConfigBean?.portalId)
                // The voice room name is "VOICE" plus the portal id; for example, portal 88 uses
                // "VOICE88".
                portalTwoWayCommunication = PortalTwoWayCommunication(this, "VOICE" + portalConfigBean?.portalId, true)
                addLogs("PortalTwoWayCommunication service Start:: VOICE" + portalConfigBean?.portalId)


            }, 6000)
        }

        // Room creation needs network I/O, so it runs on a background task rather than in
        // onCreate's thread.
        createRoomBackGround()

    }

    /**
     * Used to initialized local view
     */
    override fun initLocalView() {

        // The switch-camera control is wired here because initUIView does not look it up.
        txtSwitchCam = findViewById(R.id.txtSwitchCam)
        if(txtSwitchCam != null){
            txtSwitchCam!!.setOnClickListener(this)
        }

        addLogs("initLocalView()")
    }

    /**
     * Only the portal id is saved. That is all memoryErrorClose needs to end the portal on the
     * server after recreation.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        savedInstanceState.putString("portalID", portalConfigBean?.portalId)
        addLogs("onSaveInstanceState() :: ")
        super.onSaveInstanceState(savedInstanceState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        addLogs("onRestoreInstanceState() :: ")

        // The saved id is passed on; with no saved id, the stop handler's !! throws when tapped.
        memoryErrorClose(savedInstanceState.getString("portalID"))

    }

    /**
     * Used only after recreation from saved state, when the session objects were not rebuilt. It
     * shows an error status and wires the stop button to end the portal by id and return home.
     */
    private fun memoryErrorClose(portalID: String?) {

        ErrorHandler.errorLog(this, "memoryErrorClose()", this.javaClass.simpleName, "memoryErrorClose  start")
        addLogs("memoryErrorClose() :: ")


        txtSmallStatus = findViewById(R.id.txtSmallStatus)
        if (txtSmallStatus != null)
            txtSmallStatus!!.visibility = View.VISIBLE
        if (txtSmallStatus != null)
            // trimIndent drops the blank first and last lines and the common four-space indent.
            // The result is two lines: the ADMIN_ERROR text, then the ERROR_703 text.
            txtSmallStatus!!.text = ("\n" +
                    "    " + resources.getString(R.string.ADMIN_ERROR) + "\n" +
                    "    " + resources.getString(R.string.ERROR_703) + "\n" +
                    "    ").trimIndent()
        txtStatus = findViewById(R.id.txtStatus)
        val message: String = resources.getString(R.string.strOpps)
        updateStatus(message)

        txtStopStreaming = findViewById(R.id.txtStopStreaming)
        if (txtStopStreaming != null) {
            txtStopStreaming!!.setOnClickListener {
                addLogs("PORTAL STOP BY PRESENTER :: ")
                // portalEndAPI reads only portalId, so a config holding just the saved id is
                // enough to end the portal.
                val config = PortalConfigBean()
                config.portalId = portalID!!
                portalEndAPI(config)

                finishActivity()
            }
        }

        ErrorHandler.errorLog(this, "memoryErrorClose()", this.javaClass.simpleName, "memoryErrorClose  end")

    }

    /**
     * Used to initialized all objects of class
     */
    override fun initObject() {

        // The preference is an integer, stored here as its text form for comparisons with chat
        // user ids.
        myUserId = "" + PreferenceManager.getIntPreference(this, "userID").toString()

        gson = Gson()
        // One EGL context for the session, shared with PeerConnectionClient.
        rootEglBase = EglBase.create()
        chatMessageArrayList = ArrayList()

        profileImagePath = PreferenceManager.getStringPreference(this, "userProfileImage")
        displayName = PreferenceManager.getStringPreference(this, "displayName")
        addLogs("initObject()")
    }


    /**
     * Looks up the views and sets up the viewer list. rvChat is the RecyclerView that shows live
     * viewers through PortalLiveViewerAdapter. lazyLoading must run after the adapter is set
     * because it attaches to rvChat.
     */
    override fun initUIView() {
        mainLayout = findViewById(R.id.mainLayout)
        txtPIP = findViewById(R.id.txtPIP)
        switchPIP = findViewById(R.id.switchPIP)
        llShareCamera = findViewById(R.id.llShareCamera)
        txtViewCountMessage = findViewById(R.id.txtViewCountMessage)
        llViewCount = findViewById(R.id.llViewCount)
        llViewCount?.setOnClickListener(this)
        imgMenuDot = findViewById(R.id.imgMenuDot)
        imgMenuDot?.setOnClickListener(this)
        liveViewLoader = findViewById(R.id.liveViewLoader)
        // The adapter keeps this same list instance, so clear and addAll in loadLiveViewers change
        // what it shows.
        listLiveViewers = ArrayList()
        oldUserList = ArrayList()
        txtViewersCount = findViewById(R.id.txtViewersCount)
        frameLiveViewer = findViewById(R.id.frameLiveViewer)
        rvChat = findViewById(R.id.rvChat)

        rvChat?.layoutManager = LinearLayoutManager(this)

        // The dimension is converted to whole pixels for uniform spacing between viewer rows.
        val spaceInPixels = resources.getDimension(R.dimen._10sdp).toInt()
        rvChat?.addItemDecoration(EqualSpacingItemDecoration(spaceInPixels, 1))
        portalLiveViewerAdapter = PortalLiveViewerAdapter(this, listLiveViewers)
        rvChat?.adapter = portalLiveViewerAdapter
        lazyLoading()

        txtStatus = findViewById(R.id.txtStatus)
        txtCountDown = findViewById(R.id.txtCountDown)
        txtContinue = findViewById(R.id.txtContinue)
        txtStopStreaming = findViewById(R.id.txtStopStreaming)
        txtContinue?.visibility = View.GONE
        txtStopStreaming?.visibility = View.GONE

        txtDotTextView = findViewById(R.id.txtDotTextView)
        txtSmallStatus = findViewById(R.id.txtSmallStatus)
        // The camera-share row is shown only when the config permits the front camera; with no
        // config it is hidden.
        if (portalConfigBean != null) {
        if (portalConfigBean!!.isPermissionFrontCamera==(true)){
                llShareCamera?.visibility=(View.VISIBLE)
            }else{
                llShareCamera?.visibility = View.GONE
            }
        }else{
            llShareCamera?.visibility = View.GONE
        }

        imgCloseViewer = findViewById(R.id.imgCloseViewer)
        imgCloseViewer?.setOnClickListener(this)
        addLogs("initUIView()")
    }

    override fun registerForClickEvent() {
        // pipSwitch attaches the PIP switch listener; the continue and stop buttons get the
        // activity as their click handler.
        pipSwitch()
        txtContinue?.setOnClickListener(this)
        txtStopStreaming?.setOnClickListener(this)
        addLogs("registerForClickEvent()")
    }

    /**
     * Getter with side effects. It reads "sPresenterName" and the serialized "portalConfigBean"
     * extra. The cast is to a non-null type, so a missing config extra throws here.
     */
    protected val intentData: Unit
        get() {
            ErrorHandler.errorLog(this@BroadCasterActivity, "getIntentData()", javaClass.simpleName, "getIntentData()  start")
            addLogs("getIntentData()")
            if (intent != null) {
                presenterName = intent.getStringExtra("sPresenterName")
                addLogs("Presenter Name $presenterName")
                portalConfigBean = intent.getSerializableExtra("portalConfigBean") as PortalConfigBean
                addLogs("portalConfigBean  $portalConfigBean")
            }
            ErrorHandler.errorLog(this@BroadCasterActivity, "getIntentData()", javaClass.simpleName, "getIntentData()  end")
        }

    /**
     * Binds the floating control overlay. On Android M and later this needs the draw-over-apps
     * permission; without it the overlay is skipped with only a log line. It is called on every
     * DTLS connect.
     */
    private fun displaySettingMenu() {
        addLogs("displaySettingMenu()")
        ErrorHandler.errorLog(this@BroadCasterActivity, "displaySettingMenu()", javaClass.simpleName, "displaySettingMenu()  start")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                doBindFloatingViewService()
            } else {
                Logger.d(TAG, "require onDraw permission")
            }
        } else {
            doBindFloatingViewService()
        }
        ErrorHandler.errorLog(this@BroadCasterActivity, "displaySettingMenu()", javaClass.simpleName, "displaySettingMenu() end")
    }

    /**
     * Success sets the unbind flag. A false result from bindService leaves it false and logs the
     * error.
     */
    fun doBindFloatingViewService() {
        ErrorHandler.errorLog(this@BroadCasterActivity, "doBindFloatingViewService()", javaClass.simpleName, "doBindFloatingViewService  start")
        if (bindService(
                Intent(
                    this@BroadCasterActivity,
                    FloatingViewService::class.java
                ), floatingServiceConnection, Context.BIND_AUTO_CREATE
            )
        ) mShouldUnbindFloatingService =
            true else Logger.e(TAG, "Error: The requested service doesn't exist, or this client isn't allowed access to it")

        ErrorHandler.errorLog(this@BroadCasterActivity, "doBindFloatingViewService()", javaClass.simpleName, "doBindFloatingViewService  end")

    }

    /**
     * Exceptions from unbindService are logged and the flag is cleared anyway, so later calls do
     * nothing.
     */
    fun doUnbindFloatingViewService() {
        ErrorHandler.errorLog(this@BroadCasterActivity, "doUnbindFloatingViewService()", javaClass.simpleName, "doUnbindFloatingViewService  start")
        if (mShouldUnbindFloatingService) {
            try {
                unbindService(floatingServiceConnection)
            } catch (e: Exception) {
                ErrorHandler.errorLog(mContext, "doUnbindFloatingViewService() ", javaClass.simpleName, "===EXCEPTION===()" + e.message)
                e.printStackTrace()
            }

            mShouldUnbindFloatingService = false
        }
        ErrorHandler.errorLog(this@BroadCasterActivity, "doUnbindFloatingViewService()", javaClass.simpleName, "doUnbindFloatingViewService  end")
    }


    /**
     * Stop sequence: release PresenterFace, refuse when offline, then tear down the stream if a
     * peer client exists. After that it either goes home (consent was declined) or shows the end
     * dialog. The two-way voice link is disconnected last.
     */
    private fun portalStopManually() {
        addLogs("portalStopManually()")
        ErrorHandler.errorLog(this@BroadCasterActivity, "portalStopManually()", javaClass.simpleName, "portalStopManually  start")
        // Released before the network check, so an offline attempt still drops the camera overlay
        // even though the stream stays up.
        if (presenterFace != null) {
            presenterFace!!.destroy()
            presenterFace = null
        }

        // With no network, nothing else runs; the stream, services and the XMPP room stay as they
        // were, and the user can retry.
        if (!NetworkUtil.isNetworkAvailable(this@BroadCasterActivity)) {
            showToast(resources.getString(R.string.noInternetConnection))
            return
        }

        // Teardown runs only when a peer client exists. The flag is set first so close callbacks
        // log an intentional stop. Viewers get the stop event before the server end call and the
        // local disconnect.
        if (peerConnectionClient != null) {
            isPortalStopByUser = true
            peerConnectionClient!!.setVideoEnabled(false)
            Companion.pauseResumePortalAudio(false)

            val portalStop = XMPPEvent().portalStop(true)
            Companion.sendXMPPMessage(portalStop)

            // call api-> portalEndAPI
            portalEndAPI(portalConfigBean)

            // Log->
            AppUtils.callInsertUserLogAPI(
                this@BroadCasterActivity,
                "INFO",
                "BroadCaster Activity -  onPortalStop()",
                "Portal Stop",
                "Portal Successfully stopped by presenter",
                ""
            )

            disconnect(" onPortalStop()")

        }

        // After a declined consent there is no session to summarise, so it returns home directly.
        // Otherwise it closes any open variation screen and shows the end dialog 500 ms later.
        if (isPermissionCancel) {
            finishActivity()
        } else {
            try {
                if (VariationVideoActivity.variationActivity != null) {
                    VariationVideoActivity.variationActivity?.finish()
                }
            } catch (e: Exception) {
                ErrorHandler.errorLog(mContext, "!isPermissionCancel ", javaClass.simpleName, "===EXCEPTION===()" + e.message)
                e.printStackTrace()
            }
            Handler().postDelayed({ this@BroadCasterActivity.displayEndAlert() }, 500)
        }

        if (portalTwoWayCommunication != null) {
            portalTwoWayCommunication!!.disconnect()
        }
        ErrorHandler.errorLog(this@BroadCasterActivity, "portalStopManually()", javaClass.simpleName, "portalStopManually  end")
    }

    /**
     * The dialog text depends on sessionType, compared ignoring case: private, then public, and
     * anything else uses the live message. The activity is brought to the front first so the
     * dialog is visible.
     */
    private fun displayEndAlert() {
        ErrorHandler.errorLog(this@BroadCasterActivity, "displayPortalEndAlert()", javaClass.simpleName, "displayPortalEndAlert() start")
        addLogs("displayPortalEndAlert()")
        bringBroadcasterActFront("portalStopManually()")
        var message: String?

        if (portalConfigBean?.sessionType.equals(
                getString(R.string.privateSession),
                true
            )
        ) {
            message = resources.getString(R.string.portalEndMsgPrivate)
        } else if (portalConfigBean?.sessionType.equals(
                getString(R.string.publicSession),
                true
            )
        ) {
            message = resources.getString(R.string.portalEndMsgPublic)
        } else {
            message = resources.getString(R.string.portalEndMsgLive)
        }
        // OK opens CreatePortalActivity for a new portal. The second button opens NewHomeActivity
        // with the view-history flag.
        AlertHelper.showAlertDialogOKCancel(this@BroadCasterActivity, portalConfigBean!!.sessionType + " session end", message, true, true, getString(android.R.string.ok), getString(R.string.view_history), object : AlertHelper.AlertButtonCallBacks() {
            override fun onPositive() {
                addLogs("displayPortalEndAlert() :: onPositive() ")
                ErrorHandler.errorLog(this@BroadCasterActivity, "onClick()", javaClass.simpleName, "ok ")

                val i = Intent(this@BroadCasterActivity, CreatePortalActivity::class.java)
                startActivity(i)
                finishActivity()
            }

            override fun onNegative() {
                addLogs("displayPortalEndAlert() :: onNegative() ")
                val intent = Intent(this@BroadCasterActivity, NewHomeActivity::class.java)
                intent.putExtra("fromView", Constant.FROM_END_PORTAL_BROADCAST_VIEW_HISTORY)
                startActivity(intent)
                finish()
            }

        })
        ErrorHandler.errorLog(this@BroadCasterActivity, "displayPortalEndAlert()", javaClass.simpleName, "displayPortalEndAlert() end")

    }
    /**
     * Same overlay-permission gate as displaySettingMenu, for the chat overlay.
     */
    private fun presenterChat() {
        ErrorHandler.errorLog(this@BroadCasterActivity, "presenterChat()", javaClass.simpleName, "presenterChat start")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(this)) {
                doBindPresenterChatService()
            } else {
                Logger.d(TAG, "require onDraw permission")
            }
        } else {
            doBindPresenterChatService()
        }
        ErrorHandler.errorLog(this@BroadCasterActivity, "presenterChat()", javaClass.simpleName, "presenterChat end")
    }


    /**
     * The full chat history is passed as an intent extra, so the overlay starts with every message
     * so far.
     */
    fun doBindPresenterChatService() {
        ErrorHandler.errorLog(this, "doBindPresenterChatService()", javaClass.simpleName, "doBindPresenterChatService start")
        Logger.e(TAG, " size doBindPresenterChatService --" + chatMessageArrayList!!.size)
        val bindIntent = Intent(this, PresenterChatService::class.java)
        bindIntent.putExtra("chatMessageArrayList", chatMessageArrayList)
        if (bindService(bindIntent, presenterChatServiceConnection, Context.BIND_AUTO_CREATE)) {
            mShouldUnbindPresenterService = true
        } else {
            Logger.e(
                TAG,
                "Error: The requested service doesn't " + "exist, or this client isn't allowed access to it"
            )
        }
        ErrorHandler.errorLog(this, "doBindPresenterChatService()", javaClass.simpleName, "doBindPresenterChatService end")
    }

    /**
     * Checks the flag so a repeated close request does not unbind twice.
     */
    fun doUnbindFPresenterChatService() {
        ErrorHandler.errorLog(
            this,
            "doUnbindFPresenterChatService()",
            javaClass.simpleName,
            "doUnbindFPresenterChatService start"
        )
        if (mShouldUnbindPresenterService) {
            unbindService(presenterChatServiceConnection)
            mShouldUnbindPresenterService = false
        }
        ErrorHandler.errorLog(
            this,
            "doUnbindFPresenterChatService()",
            javaClass.simpleName,
            "doUnbindFPresenterChatService end"
        )
    }

    /*-----------Look up user id from user name and navigate to profile --------------*/
    private fun callUserIdFromUserName(userName: String) {
        ErrorHandler.errorLog(this, "callUserIdFromUserName()", javaClass.simpleName, "callUserIdFromUserName()  start")
        val params = LinkedHashMap<String, String>()
        params["FriendUsername"] = userName
        Logger.d(TAG, "findUserIdFromUserName hashMap :: $params")
        // On a true status the response must contain a "Data" object; a missing one throws
        // JSONException, which is only logged. A missing FriendId becomes an empty string through
        // optString.
        GetUserIdFromNameAPI.callAPIUserId(this, params, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                if (status) {
                    try {
                        val rootObj = JSONObject(fullResponse)
                        val dataObject = rootObj.getJSONObject("Data")
                        val friendId = dataObject.optString("FriendId")
                        // Closes the chat overlay before the profile opens; the result code
                        // reopens it on return.
                        presenterServiceCallback.stopSelfPresenterChatService()
                        val profileIntent = Intent(this@BroadCasterActivity, UserProfileActivity::class.java)
                        profileIntent.putExtra("UserID", friendId)
                        profileIntent.putExtra("isFriendProfile", true)
                        profileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivityForResult(profileIntent, Constant.VIEW_PROFILE_ACTIVITY_RESULT_CODE)
                    } catch (e: JSONException) {
                        ErrorHandler.errorLog(
                            mContext,
                            "callUserIdFromUserName()",
                            javaClass.simpleName,
                            "===EXCEPTION===()" + e.message
                        )
                    }
                } else {
                    // A false status means no such user and only shows a toast.
                    Toast.makeText(
                        this@BroadCasterActivity,
                        getString(R.string.user_not_found),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                super.onFailure(call, t)
                val errorMessage = getString(R.string.ADMIN_ERROR)
                showToast(errorMessage)
            }

            override fun onResponseError(message: String) {
                super.onResponseError(message)
                val errorMessage = getString(R.string.ADMIN_ERROR)
                showToast(errorMessage)
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    val message = getString(R.string.noInternetConnection)
                    showToast(message)
                }
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast) {
                    val message = getString(R.string.internetIsSlow)
                    showToast(message)
                }
            }

        })
        ErrorHandler.errorLog(this, "callUserIdFromUserName()", javaClass.simpleName, "callUserIdFromUserName()  end")
    }

    /**---------------Save chat to Server-------------------------------**/
    private fun savePortalChat(chatMessage: ChatMessage) {
        // Saves a text message to the server as multipart fields without a file part. The empty
        // handler means the result is not acted on.
        ErrorHandler.errorLog(this, "savePortalChat()", javaClass.simpleName, "savePortalChat  start")
        val hashMap = HashMap<String, RequestBody>()
        hashMap["UserID"] = RequestBody.create(txtMediaType, "" + chatMessage.userId)
        hashMap["PortalID"] = RequestBody.create(txtMediaType, chatMessage.portalId)
        hashMap["AccessToken"] = RequestBody.create(txtMediaType, AppUtils.getAccessToken(this))
        hashMap["MessageType"] = RequestBody.create(txtMediaType, chatMessage.mimeType)
        hashMap["Message"] = RequestBody.create(txtMediaType, chatMessage.message)
        SavePortalChatAPI.savePortalChatAPI(this, hashMap, null, object : StringRequestHandler() {})
        ErrorHandler.errorLog(this, "savePortalChat()", javaClass.simpleName, "savePortalChat  end")
    }

    /**-----------Bind PORTAL service ---------------**/
    fun doBindService() {
        // BIND_AUTO_CREATE starts PortalService if needed; the rest of the setup continues in
        // portalServiceConnection.
        ErrorHandler.errorLog(this, "doBindService()", javaClass.simpleName, "doBindService()  start")
        if (bindService(
                Intent(this, PortalService::class.java),
                portalServiceConnection,
                Context.BIND_AUTO_CREATE
            )
        ) {
            mShouldUnbindService = true
            addLogs("doBindService()")
        }
        ErrorHandler.errorLog(this, "doBindService()", javaClass.simpleName, "doBindService() end")
    }

    /**---------------- unBind Portal Service ----------**/
    fun doUnbindService() {
        ErrorHandler.errorLog(this, "doUnBindService()", javaClass.simpleName, "doUnBindService()  start")
        // The flag guards against a double unbind when disconnect runs more than once.
        if (mShouldUnbindService) {
            unbindService(portalServiceConnection)
            addLogs("doUnBindService()")
            mShouldUnbindService = false
        }
        ErrorHandler.errorLog(this, "doUnBindService()", javaClass.simpleName, "doUnBindService()  end")
    }
    /**
     * Sets up a send-only screen-share stream: 720x1280 at 30 fps, "720p", bitrate value 3000,
     * hardware codec, event log on, and no audio processing. The sound setting depends on the OS
     * version and the config's permissions, and the peer client and its factory are created at the
     * end.
     */
    fun initPeerConfig() {
        ErrorHandler.errorLog(this, "initPeerConfig()", javaClass.simpleName, "initPeerConfig  start")
        addLogs("doBindService :: initPeerConfig()")
        val conf = DefaultConfig()
        conf.setUseScreencapture(true)
        conf.setAudioCallEnabled(false)
        conf.setVideoWidth(720)
        conf.setVideoHeight(1280)
        conf.setEnableRtcEventLog(true)
        conf.setVideoBitrateValue(3000)
        conf.setHwCodec(true)
        conf.setCameraFps(30)
        conf.setNoAudioProcessing(true)
        conf.setResolution("720p")

        // SEND_ONLY: the presenter only sends media and receives none.
        peerConnectionParameters = conf.createPeerConnectionParams(StreamMode.SEND_ONLY)
        var isSoundEnable = false
        if (portalConfigBean != null) {
            addLogs("doBindService :: $portalConfigBean")
            // From Android Q either phone audio or microphone permission turns sound on. Before Q
            // only the microphone setting counts, and phone audio alone leaves the stream silent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (portalConfigBean!!.isPermissionPhoneAudio || portalConfigBean!!.isPermissionMicroPhone) {
                    isSoundEnable = true
                    conf.setMicEnabled(true)
                }
            } else {
                if (portalConfigBean!!.isPermissionMicroPhone) {
                    isSoundEnable = true
                    conf.setMicEnabled(true)
                }
            }
        }
        Logger.d(TAG, "initPeerConfig :: isSoundEnable :: $isSoundEnable")
        peerConnectionClient = PeerConnectionClient(
            applicationContext, rootEglBase, peerConnectionParameters, this@BroadCasterActivity, isSoundEnable
        )
        if (peerConnectionClient != null) {
            peerConnectionClient!!.setIsPortalPresenter(true)
        }
        // The factory must exist before onSignalConnected calls createPeerConnection.
        val options = PeerConnectionFactory.Options()
        peerConnectionClient?.createPeerConnectionFactory(options)
        ErrorHandler.errorLog(this, "initPeerConfig()", javaClass.simpleName, "initPeerConfig  end")
    }


    fun logAndToast(msg: String) {
        // Appends each message to logBuilder as well as the logger. logBuilder is never cleared
        // here, so it keeps growing for the life of the activity. Other threads log too, so each
        // append takes the builder's lock.
        synchronized(logBuilder) { logBuilder.append(msg).append("\n") }
        Logger.d(TAG, msg)
    }

    /**
     * Sends the device to the home screen without finishing this activity, so the stream keeps
     * running behind other apps. It is used after pickers and at the end of the countdown.
     */
    private fun pressHomeButton() {
        addLogs("pressHomeButton()")

        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(startMain)
        exitAnimationAct()
        ErrorHandler.errorLog(
            this,
            "pressHomeButton()",
            this::class.java.simpleName,
            "pressHomeButton  end"
        )
    }

    /**
     * Results are split by cancellation first. Picker codes 1, 2, 4 and 5 send an attachment and
     * go home; view and profile results reopen chat; the capture code stores the consent and
     * starts the call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.d("RequestCode", "" + requestCode.toString())

        if (resultCode != Activity.RESULT_CANCELED) {
            when (requestCode) {
                // Gallery result. With no data the app returns to NewHomeActivity and this screen
                // finishes.
                2 -> {
                    if (data == null) {
                        redirectToHome()
                        pressHomeButton()
                        return
                    }

                    // The path is resolved through the "_data" column, falling back to the URI
                    // path.
                    doc_image = getRealPathFromURI(data.data)
                    if (AppUtils.isStrNotNull(doc_image)) {
                        Logger.e(TAG,"doc_image :: $doc_image")

                        // Picked images are decoded and saved again as JPEG at quality 50 under
                        // the app's sent-images folder. The name is "IMG_" plus a timestamp and
                        // "_.jpg", and doc_image is then pointed at that copy before upload.
                        val bitmap = ImageUtil.getBitmapFromPath(doc_image)
                        if (bitmap != null) {
                            val imageFileName = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + "_"
                            val dir = File(Environment.getExternalStorageDirectory().toString() + "/" +
                                    resources.getString(R.string.app_name) +"/"+ getString(R.string.portalImages) + "/" +
                                    (resources.getString(R.string.sent)))
                            if (!dir.exists()) {
                                dir.mkdirs()
                            }
                            doc_image = ImagePicker.saveImage(bitmap, dir, "$imageFileName.jpg", 50, this@BroadCasterActivity, doc_image)

                            sendFile()
                        }
                        if (bitmap != null) {
                            // The decoded bitmap is released after the copy is written, so only
                            // the file stays in use.
                            releaseBitMap(bitmap)
                        }
                        pressHomeButton()
                    } else {
                        showToast(this@BroadCasterActivity.resources.getString(R.string.fileDoesNotExist))
                    }
                }
                // Camera result. The photo is read from the path created before launch, because
                // the camera app writes to the FileProvider URI and returns no data.
                1 -> {
                    doc_image = mCurrentPhotoPath
                    Logger.e(TAG,"doc_image :: $doc_image")

                    if (AppUtils.isStrNotNull(doc_image)) {
                        val bitmap = ImageUtil.getBitmapFromPath(doc_image)
                        if (bitmap != null) {

                            val imageFileName = "IMG_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + "_"
                            val dir = File(Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.portalImages) + "/" + (resources.getString(R.string.sent)))
                            if (!dir.exists()) {
                                dir.mkdirs()
                            }
                            doc_image = ImagePicker.saveImage(bitmap, dir, "$imageFileName.jpg", 50, this@BroadCasterActivity, doc_image)

                            sendFile()
                        }
                        if (bitmap != null) {
                            releaseBitMap(bitmap)
                        }
                        pressHomeButton()
                    } else {
                        showToast(this@BroadCasterActivity.resources.getString(R.string.fileDoesNotExist))
                    }
                }
                // Document result. The display name comes from FilePath when the resolver has no
                // MIME type, and otherwise from the DISPLAY_NAME column. The file is copied into
                // the app's external files directory and sent from there.
                4 -> {
                    try {
                        if (data != null && data.data != null) {
                            val originalUri = data.data
                            if (contentResolver.getType(originalUri!!) == null) {
                                val path = FilePath.getPath(this@BroadCasterActivity, originalUri)
                                filename = if (path == null) {
                                    FilePath.getName(originalUri.toString())
                                } else {
                                    File(path).name// get file name from local folder
                                }
                            } else {
                                val cursor = contentResolver.query(originalUri, null, null, null, null)!!
                                val displayNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
                                cursor.moveToFirst()
                                filename = cursor.getString(displayNameIndex)//get display name from the content provider
                            }
                            val filePath = getExternalFilesDir(null).toString()
                            try {
                                val baseDir = File(filePath)
                                // File(name).name keeps only the last path part, and the
                                // canonical-path check keeps the copy inside baseDir. For example,
                                // "a/b.pdf" becomes baseDir/b.pdf and passes; ".." resolves above
                                // baseDir, fails the check and ends in the file-not-found toast.
                                val destFile = File(baseDir, File(filename).name)
                                if (!destFile.canonicalPath.startsWith(baseDir.canonicalPath + File.separator)) {
                                    throw IOException("Invalid file name: $filename")
                                }
                                // copyFileStream also sets doc_image and calls sendFile, so
                                // nothing else is needed here.
                                copyFileStream(
                                    destFile,
                                    originalUri, this@BroadCasterActivity
                                )
                            }catch (e : Exception){
                                addLogs("===EXCEPTION===() :: copyFileStream")
                                showToast(this@BroadCasterActivity.resources.getString(R.string.fileDoesNotExist))
                            }
                        }
                    } catch (e: Exception) {
                        Logger.d(TAG,"Just a stack trace, nothing to worry about" + e.message)
                        ErrorHandler.errorLog(
                            this,
                            "onActivityResult",
                            this::class.java.simpleName,
                            "===EXCEPTION===" + e.message
                        )
                    }

                    pressHomeButton()
                }

                // GIF result. The file path is used as picked, without the JPEG re-save that
                // gallery and camera images get.
                5 -> {
                    if (data != null) {
                        val selectedFileURI = data.data
                        doc_image = FilePath.getPath(this@BroadCasterActivity, selectedFileURI!!)
                        Logger.e(TAG,"doc_image :: $doc_image")

                        if (AppUtils.isStrNotNull(doc_image)) {
                            sendFile()
                        } else {
                            showToast(this@BroadCasterActivity.resources.getString(R.string.fileDoesNotExist))
                        }
                    }
                    pressHomeButton()
                }

               // Returning from the media viewer or a profile sends the device home and reopens
               // the chat overlay.
               Constant.VIEW_MEDIA_ACTIVITY_RESULT_CODE,Constant.VIEW_PROFILE_ACTIVITY_RESULT_CODE->{
                   pressHomeButton()
                   floatingServiceCallbacks.onCommentClick(true)
               }

                // The consent result and data are stored before startCall, because
                // startAudioRecording and later createScreenCapturer both read them.
                CAPTURE_PERMISSION_REQUEST_CODE -> {
                    mediaProjectionPermissionResultCode = resultCode
                    mediaProjectionPermissionResultData = data
                    startCall()
                    addLogs("onActivityResult()")
                }
            }
        } else {
            // A cancelled picker or media view also goes home and reopens chat, so the presenter
            // returns to the chat overlay.
            when (requestCode) {
                2,1,4,5,Constant.VIEW_MEDIA_ACTIVITY_RESULT_CODE -> {
                    pressHomeButton()
                    floatingServiceCallbacks.onCommentClick(true)
                }
                // Declined screen capture: the status shows the permission message and the flag
                // makes portalStopManually go home instead of showing the end dialog.
                CAPTURE_PERMISSION_REQUEST_CODE -> {
                    val permission = this@BroadCasterActivity.resources.getString(R.string.permissionRequire)
                    updateStatus(permission)
                    isPermissionCancel = true
                    portalStopManually()
                }
            }
        }
        ErrorHandler.errorLog(
            this,
            "onActivityResult()",
            this::class.java.simpleName,
            "onActivityResult  end"
        )
    }

    /**
     * Goes to NewHomeActivity and finishes this screen; used when the gallery returns no data.
     */
    private fun redirectToHome() {
        val homeIntent = Intent(this,
            NewHomeActivity::class.java)
        startActivity(homeIntent)
        finish()
    }
    /**
     * Copies in 1024-byte chunks until read returns 0 or less (-1 marks the end of the stream). It
     * then points doc_image at the copy and sends it. Copy errors are logged only.
     */
    @Throws(IOException::class)
    private fun copyFileStream(dest: File, uri: Uri, context: Context) {
        ErrorHandler.errorLog(
            this,
            "copyFileStream()",
            this::class.java.simpleName,
            "copyFileStream  start"
        )
        var `is`: InputStream? = null
        var os: OutputStream? = null
        try {
            `is` = context.contentResolver.openInputStream(uri)
            os = FileOutputStream(dest)
            val buffer = ByteArray(1024)
            var length: Int
            do{
                length = `is`!!.read(buffer)
                if(length<=0)break
                os.write(buffer, 0, length)
            }while (true)
            Log.e("> PATHS " + dest.name, "> " + dest.absolutePath)
            val pdfname = dest.name
            doc_image = dest.absolutePath
            Logger.e("> pdfname hol $pdfname", "> " + doc_image)
            if (AppUtils.isStrNotNull(doc_image)) {
                sendFile()
            } else {
                showToast(this@BroadCasterActivity.resources.getString(R.string.fileDoesNotExist))
            }
        }catch (e: Exception){
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
            addLogs("== EXCEPTION == :: copyFileStream")
        }
        finally {
            `is`!!.close()
            os!!.close()
        }
        addLogs("copyFileStream")
    }

    /**
     * The mime type comes from the extension after the last dot, ignoring case: ".gif" is GIF,
     * ".jpg", ".jpeg" and ".png" are IMAGE, and anything else is FILE, so "report.pdf" is FILE.
     * The chat overlay is opened before upload, and the message joins the history only after the
     * server returns the file path.
     */
    private fun sendFile() {

        ErrorHandler.errorLog(
            this,
            "sendFile()",
            this::class.java.simpleName,
            "sendFile  start"
        )
        if (AppUtils.isStrNotNull(this.doc_image)) {
            // A path with no dot gives -1 here, and substring(-1) throws.
            val dotIndex =  doc_image!!.lastIndexOf(".")
            val extension = doc_image?.substring(dotIndex)

            val chatMessage = ChatMessage()
            chatMessage.chatId = "portalLiveChat"
            when {
                extension.equals(".gif", true) -> chatMessage.mimeType = ChatMimeType.GIF.toString()
                extension.equals(".jpg", true) || extension.equals(".jpeg", true) ||
                        extension.equals(".png", true) -> chatMessage.mimeType = ChatMimeType.IMAGE.toString()
                else -> chatMessage.mimeType = ChatMimeType.FILE.toString()
            }

            chatMessage.message = this.doc_image!!
            chatMessage.accessToken = AppUtils.getAccessToken(this)
            chatMessage.userId = this.myUserId!!
            chatMessage.userName = displayName
            chatMessage.userProfile = profileImagePath
            chatMessage.roomName = this.presenterName!!
            chatMessage.portalId = portalConfigBean!!.portalId
            chatMessage.timeStamp = AppUtils.currentTime
            chatMessage.nameColor = this.resources.getColor(R.color.chatFromUserName)
            chatMessage.viewType = 1
            Logger.e(TAG, "before size--" + this.chatMessageArrayList!!.size)
            floatingServiceCallbacks.onCommentClick(true)
            savePortalChatImageApi(chatMessage)

        }
        ErrorHandler.errorLog(
            this,
            "sendFile()",
            this::class.java.simpleName,
            "sendFile  end"
        )
    }

    /**
     * Uploads the attachment. The text field is empty, and when the path is set and the type is
     * not TEXT the file goes in a "FilePath" multipart part under the image MIME type. doc_image
     * is read with !!, so callers must set it first, which sendFile does.
     */
    private fun savePortalChatImageApi(chatMessage: ChatMessage) {

        val params = HashMap<String, RequestBody>()
        params["UserID"] = RequestBody.create(txtMediaType,chatMessage.userId+"")
        params["PortalID"] = RequestBody.create(txtMediaType,chatMessage.portalId)
        params["AccessToken"] = RequestBody.create(txtMediaType,AppUtils.getAccessToken(this))
        params["MessageType"] = RequestBody.create(txtMediaType,chatMessage.mimeType)
        params["Message"] = RequestBody.create(txtMediaType,"")

        var sourceFileBodyPart: MultipartBody.Part? = null

        if (doc_image!!.isNotEmpty() && !chatMessage.mimeType.equals(ChatMimeType.TEXT.toString(), ignoreCase = true)) {
            val file = File(doc_image)
            val fileBody = RequestBody.create(imageMediaType, file)
            //create a multipart request body with the file key and file name as params
            sourceFileBodyPart = MultipartBody.Part.createFormData("FilePath", file.name, fileBody)
        }

        addLogs("savePortalChatImageApi()")

        SavePortalChatAPI.savePortalChatAPI(this,params, sourceFileBodyPart,
            object : StringRequestHandler(){
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    Logger.d(TAG,"savePortalChatAPI :: response :: $fullResponse")
                    if (status) {
                        try {
                            addLogs("savePortalChatImageApi() :: onSuccess "+message)
                            val responseJson = JSONObject(fullResponse)
                            // Cleared only after a successful status, so a failed upload leaves
                            // the last path in doc_image.
                            doc_image = ""
                            parseJsonData(responseJson)
                        } catch (e: JSONException) {
                            addLogs("savePortalChatImageApi() :: ===EXCEPTION===()")
                        }
                    }
                }

                // The message's local path is replaced with the server's FilePath before it is
                // stored and broadcast, so viewers receive the server's copy.
                private fun parseJsonData(json: JSONObject) {
                    val filePath = json.optString("FilePath")
                    chatMessage.message = filePath
                    chatMessageArrayList?.add(chatMessage)
                    sendAndUpdateMessage(chatMessage)
                }

            })
        ErrorHandler.errorLog(
            this,
            "savePortalChatImageApi()",
            this::class.java.simpleName,
            "savePortalChatImageApi()  end"
        )

    }

    /**
     * The room send happens only while a peer client exists, so after disconnect messages are not
     * broadcast. The open chat overlay still shows the message.
     */
    private fun sendAndUpdateMessage(chatMessage: ChatMessage) {
        if (peerConnectionClient != null) {
            addLogs("sendAndUpdateMessage()")
            sendXMPPMessage(XMPPEvent().portalChat(chatMessage))
        }

        if (presenterChatService != null && presenterChatService!= null) {
            presenterChatService!!.onMyNewMessage(chatMessage)
        }
    }


    /**
     * Runs on the UI thread. onServerConnected always marks this side as initiator, so the SDP
     * applied here is the server's answer to our offer and no answer is created in reply.
     */
    fun onRemoteDescription(sdp: SessionDescription) {
        ErrorHandler.errorLog(
            this,
            "onRemoteDescription()",
            this::class.java.simpleName,
            "onRemoteDescription  start"
        )
        RxScheduler.runOnUi(Action1<Any> {
            if (peerConnectionClient == null) {
                return@Action1
            }

            peerConnectionClient?.setRemoteDescription(sdp)

            if (!signalingParameters!!.initiator) {
                addLogs("onRemoteDescription :: Creating ANSWER...")
                logAndToast("Creating ANSWER...")
                peerConnectionClient?.createAnswer()
            }
        })
        ErrorHandler.errorLog(
            this,
            "onRemoteDescription()",
            this::class.java.simpleName,
            "onRemoteDescription  end"
        )
    }

    /**
     * Remote candidates that arrive before the peer client exists, or after it is closed, are
     * logged and dropped.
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

    /**
     * Runs after the consent grant. It does nothing until portalService is bound. Audio recording
     * starts before the room connect because it needs the consent result already stored.
     */
    fun startCall() {
        if (portalService == null) {
            Log.e(TAG, "portalService client is not allocated.")
            return
        }
        addLogs("startCall()")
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

    /**
     * The recording goes to a timestamped .wav file in the app folder on external storage. Before
     * Android Q the microphone is always recorded. From Q the choice depends on the permissions,
     * and with no projection nothing is recorded and isDualAudio stays false.
     */
    private fun startAudioRecording() {
        addLogs("startAudioRecording()")
        val filePath = File(Environment.getExternalStorageDirectory(), resources.getString(R.string.app_name)).apply {
            mkdirs()
        }


        wavRecorder = WavRecorder(this,"$filePath/${getFileName()}.wav")
        wavRecorder?.setRecordingCallback(internalAudioCallback)

        addLogs("startAudioRecording :: Version ${Build.VERSION.SDK_INT}")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mMediaProjection = createMediaProjection(mediaProjectionPermissionResultCode, mediaProjectionPermissionResultData)


            if (mMediaProjection != null) {
                // Both permissions mean dual audio. For example, phone true and microphone false
                // takes the projection branch, microphone only records plainly, and both record
                // through the projection.
                isDualAudio = portalConfigBean?.isPermissionPhoneAudio!! && portalConfigBean?.isPermissionMicroPhone!!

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
     * Turns the stored consent into a MediaProjection. The !! means consent data must exist.
     */
    private fun createMediaProjection(resultCode: Int, resultData: Intent?): MediaProjection {
        ErrorHandler.errorLog(this, "createMediaProjection()", javaClass.simpleName, "createMediaProjection ")
        val mediaProjectionManager: MediaProjectionManager = Objects.requireNonNull(getSystemService(Context.MEDIA_PROJECTION_SERVICE)) as MediaProjectionManager
        return mediaProjectionManager.getMediaProjection(resultCode, resultData!!)
    }


    /**
     * The name is the current local time as "yyyy-MM-dd-HH-mm-ss", which contains no spaces.
     */
    private fun getFileName(): String {
        ErrorHandler.errorLog(this, "getFileName()", javaClass.simpleName, "getFileName  start")
        val dateFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault())
        val date = Date(System.currentTimeMillis())
        ErrorHandler.errorLog(this, "getFileName()", javaClass.simpleName, "getFileName  end")
        return dateFormat.format(date).replace(" ", "")
    }


    /**
     * Viewer-side callbacks are part of ServiceCallbacks; the presenter only logs them.
     */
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
        // Viewers receive the new orientation through the room so they can lay out the shared
        // screen.
        val xmppEvent = XMPPEvent()
        sendXMPPMessage(xmppEvent.changeOrientation(deviceOrientation))
        ErrorHandler.errorLog(this, "onPresenterOrientationChanged()", javaClass.simpleName, "onPresenterOrientationChanged  end")
    }

    /**
     * Parses the server message on the UI thread and acts on its id: join response, remote ICE
     * candidate or viewer list. Other ids and messages with no id are ignored.
     */
    override fun onPresenterServerMessage(serverResponseData: String) {
        try {
            RxScheduler.runOnUi(object : Action1<Any> {

                override fun call(o: Any?) {
                    val serverResponse: ServerResponse = gson!!.fromJson<ServerResponse>(serverResponseData, ServerResponse::class.java)
                    Logger.d(TAG, "serverResponse :: $serverResponse")
                    addLogs("onPresenterServerMessage() :: ${serverResponse.idRes}")

                    if (serverResponse.idRes != null) {
                        when (serverResponse.idRes) {
                            IdResponse.JOINROOM_SCREEN_PRESENTER_WITH_DUAL_AUDIO_RESPONSE -> {
                                // A REJECTED join ends the session and returns home, showing the
                                // server's message in the log.
                                if (serverResponse.typeRes === TypeResponse.REJECTED) {
                                    logAndToast(serverResponse.message)
                                    addLogs("onPresenterServerMessage() :: MESSAGE ${serverResponse.message}")
                                    finishActivity()

                                } else {
                                    if (serverResponse.serverRoomId != null) {
                                        serverRoomId = serverResponse.serverRoomId
                                        addLogs("onPresenterServerMessage() :: updatePortalName videoroom-$serverRoomId")
                                        // The portal's video is renamed to "videoroom-" plus the
                                        // server room id; for example, room 31 gives
                                        // "videoroom-31".
                                        updatePortalName(portalConfigBean!!.portalId!!, "videoroom-$serverRoomId")
                                    }
                                    // The countdown starts before the answer SDP is applied, so
                                    // its four seconds overlap connection setup.
                                    startCountDown()
                                    val sdp = SessionDescription(SessionDescription.Type.ANSWER,
                                            serverResponse.sdpAnswer)
                                    onRemoteDescription(sdp)
                                }
                            }

                            IdResponse.ICE_CANDIDATE -> {
                                val candidate = serverResponse.getCandidate()
                                addLogs("onPresenterServerMessage() :: ICE_CANDIDATE ${serverResponse.candidate}")
                                // Builds the candidate in WebRTC's constructor order: sdpMid,
                                // m-line index, candidate SDP.
                                onRemoteIceCandidate(IceCandidate(candidate!!.sdpMid, candidate!!.sdpMLineIndex, candidate!!.sdp))
                            }
                            IdResponse.GET_ALL_PORTAL_VIEWERS -> {

                                Logger.d(TAG,"GET_ALL_PORTAL_VIEWERS :: $serverResponseData")
                                addLogs("onPresenterServerMessage() :: GET_ALL_PORTAL_VIEWERS  :: $serverResponseData")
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

    /**
     * Non-empty list: the viewer-face overlay is unbound and the surface hidden only when no
     * listed userId matches viewerUserId ignoring case. A null viewerUserId matches none. Empty
     * list: only the surface is hidden. Example: id "42" with ids 7 and 42 keeps the overlay.
     */
    private fun hideViewerView() {
        ErrorHandler.errorLog(this, "hideViewerView()", javaClass.simpleName, "hideViewerView  start")
        addLogs("hideViewerView() ")
        if(viewersArrayList!!.size >0) {
            val isViewerExist = (0 until viewersArrayList!!.size).any { viewerUserId.equals("${viewersArrayList!![it].userId}",true) }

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

    /**
     * Shows the viewer list overlay when drawing over apps is allowed, then checks whether the
     * viewer with the camera on is still present.
     */
    private fun portalViewerList() {
        ErrorHandler.errorLog(this, "portalViewerList()", javaClass.simpleName, "portalViewerList  start")
        addLogs("portalViewerList() :: ")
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


    /**
     * The current viewer list is passed as an extra, so each bind shows the list from the latest
     * server message.
     */
    fun doBindPortalViewerService() {
        ErrorHandler.errorLog(this, "doBindPortalViewerService()", this@BroadCasterActivity.javaClass.simpleName, "doBindPortalViewerervice  start")
        var intent = Intent(this, OnlinePortalViewerService::class.java)
        intent.putExtra("viewerBean", viewersArrayList)
        val isBound = bindService(intent, portalViewerServiceConnection, Context.BIND_AUTO_CREATE)
        if (isBound) {
            mShouldUnbindPortalViewerService = true
            addLogs("doBindPortalViewerService() :: ")
        } else {
            addLogs("doBindPortalViewerService() :: Error: The requested service doesn't "
                            + "exist, or this client isn't allowed access to it")
            Logger.e(TAG, "Error: The requested service doesn't "
                            + "exist, or this client isn't allowed access to it")
        }
        ErrorHandler.errorLog(this, "doBindPortalViewerService()", this@BroadCasterActivity.javaClass.simpleName, "doBindPortalViewerService  end")
    }

    /**
     * Guarded by the flag; the binding's state is released by unbindService.
     */
    fun doUnbindPortalViewerService() {
        ErrorHandler.errorLog(this, "doUnbindPortalViewerService()", this@BroadCasterActivity.javaClass.simpleName, "doUnbindPortalViewerService  start")
        if (mShouldUnbindPortalViewerService) {
            addLogs("doUnbindPortalViewerService() :: ")
            // Release information about the service's state.
            unbindService(portalViewerServiceConnection)
            mShouldUnbindPortalViewerService = false
        }
        ErrorHandler.errorLog(this, "doUnbindPortalViewerService()", this@BroadCasterActivity.javaClass.simpleName, "doUnbindPortalViewerService  end")
    }

    /**
     * Parses a JSON object with a "viewers" array of {userId, personName, photoURL}. A missing
     * name or photo becomes an empty string through optString, a missing userId 0 through optInt.
     * Malformed JSON or a missing "viewers" key is logged, not thrown, and returns the viewers
     * collected before the failure. This is often an empty list.
     */
    private fun getViewersList(serverResponseData: String): ArrayList<ViewerModal> {
        ErrorHandler.errorLog(this, "getViewersList()", this@BroadCasterActivity.javaClass.simpleName, "getViewersList  start")
        // The userId read below with optInt is compared later as text by hideViewerView.
        var viewerlist = ArrayList<ViewerModal>()
        try {
            var jsonMainObject = JSONObject(serverResponseData)


            var jsonArray = jsonMainObject.getJSONArray("viewers")
            if (jsonArray.length() > 0) {
                for (j in 0 until jsonArray.length()) {
                    var jSubObj = jsonArray.getJSONObject(j)
                    var viewerModal = ViewerModal()
                    viewerModal.userId = jSubObj.optInt("userId")
                    viewerModal.personName = jSubObj.optString("personName")
                    viewerModal.photoURL = jSubObj.optString("photoURL")
                    viewerlist.add(viewerModal)
                }
            }
        } catch (e: JSONException) {
            ErrorHandler.errorLog(this, "getViewersList(String serverResponse_)", this@BroadCasterActivity.javaClass.simpleName, "===EXCEPTION===" + e.message)
        }

        ErrorHandler.errorLog(this, "getViewersList()", this@BroadCasterActivity.javaClass.simpleName, "getViewersList  end")
        return viewerlist
    }

    /**
     * Replacing the callback affects only connections made afterwards; the already bound service
     * keeps the object it got in onServiceConnected.
     */
    fun getPortalViewerCallback(): OnlinePortalViewerService.PortalViewerCallback {
        return portalViewerCallback
    }

    fun setPortalViewerCallback(portalViewerCallback: OnlinePortalViewerService.PortalViewerCallback) {
        this.portalViewerCallback = portalViewerCallback
    }

    /**
     * Gson maps the whole room message body to ChatMessage. Any parse failure is logged and
     * returns null, which callers must check.
     */
    private fun getChatMessageFromJson(jsonChat: String): ChatMessage? {
        ErrorHandler.errorLog(this, "getChatMessageFromJson()", this@BroadCasterActivity.javaClass.simpleName, "getChatMessageFromJson  start")
        try {
            return Gson().fromJson(jsonChat, ChatMessage::class.java)
        } catch (e: Exception) {
            ErrorHandler.errorLog(this, "getChatMessageFromJson(String jsonChat)", this@BroadCasterActivity.javaClass.simpleName, "===EXCEPTION===" + e.message)
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
            ErrorHandler.errorLog(this, "getChatMessageFromJson()", this@BroadCasterActivity.javaClass.simpleName, "getChatMessageFromJson  end")
            return null
        }
    }

    /**
     * Signaling is up. The parameters have an empty ICE server list, initiator true and null SDP
     * and candidates, so onSignalConnected creates an offer. Analytics records the socket connect.
     */
    override fun onServerConnected() {
        addLogs("onServerConnected() ::")
        RxScheduler.runOnUi { logAndToast("Socket connected") }
        val parameters = SignalingParameters(object : ArrayList<PeerConnection.IceServer>() {}, true,
                null, null, null, null, null)
        onSignalConnected(parameters)
        fabricCustomLog(
            EVENT_PORTAL_BROAD_CAST, "Info",
            ACTION_SOCKET_CONNECTED, "Socket connected successfully"
        )
    }

    /**
     * Only analytics: Info when the presenter stopped the portal, otherwise Error for an
     * unexpected close.
     */
    override fun onPresenterClose(code: Int, reason: String, remote: Boolean) {
        ErrorHandler.errorLog(this, "onPresenterClose()", this@BroadCasterActivity.javaClass.simpleName, "onPresenterClose  start")
        RxScheduler.runOnUi {
            if (isPortalStopByUser)
                fabricCustomLog(
                    EVENT_PORTAL_BROAD_CAST, "Info",
                    ACTION_PRESENTER_CLOSE, "Presenter Close"
                )
            else
                fabricCustomLog(
                    EVENT_PORTAL_BROAD_CAST, "Error",
                    ACTION_PRESENTER_AUTO_CLOSE, "Presenter auto Close"
                )
        }
        ErrorHandler.errorLog(this, "onPresenterClose()", this@BroadCasterActivity.javaClass.simpleName, "onPresenterClose  end")
    }

    /**
     * Shows the stop button and an error text chosen from the exception message. "Connection
     * refused" (ignoring case) maps to 701; "Software caused connection abort" or "Broken pipe" to
     * 702; "failed to connect" to 806. Otherwise the code is 706 when offline and 801 when online,
     * and 802 when there is no message. Each branch leaves the continue button hidden.
     */
    override fun onPresenterError(e: Exception) {
        ErrorHandler.errorLog(this, "onPresenterError()", this@BroadCasterActivity.javaClass.simpleName, "onPresenterError  start")
        RxScheduler.runOnUi {
            txtStopStreaming?.visibility = View.VISIBLE
            iceConnected = false
            AppUtils.callInsertUserLogAPI(this, "ERROR",
                "BroadcasterActivity", "onPresenterError error",
                "Error wile streaming portal. onPresenterError() . Error - " + e.message, "")

            fabricCustomLog(
                EVENT_PORTAL_BROAD_CAST, "Error",
                ACTION_PRESENTER_ERROR, "Presenter error " + e.message
            )

            logAndToast("Connection Error :: Presenter Error : " + e.message)
            txtDotTextView?.hideAndStop()
            txtDotTextView?.visibility = View.GONE
            if (AppUtils.isStrNotNull(e.message)) {
                if (e.message.equals("Connection refused", true)) {
                    updateStatus(getString(R.string.strOpps))
                    txtContinue?.visibility = View.GONE
                    // trimIndent drops the blank lines and indentation, leaving the
                    // server-not-available text, a newline and the ERROR_701 text.
                    txtSmallStatus?.text = getString(R.string.strServerNotAvailable) +
                            ("\n                        \n                        " +
                                    resources.getString(R.string.ERROR_701) + "\n                        ").trimIndent()
                    txtSmallStatus?.visibility = View.VISIBLE
                } else if (e.message!!.contains("Software caused connection abort") || e.message!!.contains("Broken pipe")) {
                    updateStatus(resources.getString(R.string.strConnectionError))
                    txtContinue?.visibility = View.VISIBLE
                    txtSmallStatus?.visibility = View.VISIBLE
                    txtSmallStatus?.text = getString(R.string.checkInternetConnectionAndTryAgain) +
                            ("\n                        \n                        " +
                                    resources.getString(R.string.ERROR_702) + "\n                        ").trimIndent()
                    txtContinue?.visibility = View.GONE
                } else if (e.message!!.contains("failed to connect")) {
                    updateStatus(resources.getString(R.string.strOpps))
                    txtContinue?.visibility = View.VISIBLE
                    txtSmallStatus?.visibility = View.VISIBLE
                    txtSmallStatus?.text = resources.getString(R.string.SERVER_ERROR_PORTAL) +
                            ("\n                        \n                        " +
                                    resources.getString(R.string.ERROR_806) + "\n                        ").trimIndent()
                    txtContinue?.visibility = View.GONE
                } else {
                    if (!NetworkUtil.isNetworkAvailable(this@BroadCasterActivity)) { //Check Internet
                        updateStatus(resources.getString(R.string.strConnectionError))
                        txtContinue?.visibility = View.VISIBLE
                        txtSmallStatus?.visibility = View.VISIBLE
                        txtSmallStatus?.text = getString(R.string.checkInternetConnectionAndTryAgain) +
                                ("\n                            \n                            " +
                                        resources.getString(R.string.ERROR_706) + "\n                            ").trimIndent()
                        txtContinue?.visibility = View.GONE
                    } else { //unknown error
                        updateStatus(resources.getString(R.string.strOpps))
                        txtContinue?.visibility = View.VISIBLE
                        txtSmallStatus?.visibility = View.VISIBLE
                        txtSmallStatus?.text = e.message +
                                ("\n                            \n                            " +
                                        resources.getString(R.string.ERROR_801) + "\n                            ").trimIndent()
                        txtContinue?.visibility = View.GONE
                    }
                }
            } else {
                updateStatus(resources.getString(R.string.strOpps))
                txtContinue?.visibility = View.VISIBLE
                txtSmallStatus?.visibility = View.VISIBLE
                txtSmallStatus?.text = e.message +
                        ("\n                    \n                    " +
                                resources.getString(R.string.ERROR_802) + "\n                    ").trimIndent()
                txtContinue?.visibility = View.GONE
            }

            // Brings this screen back over other apps so the error is visible.
            bringBroadcasterActFront("onPresenterError")
        }
        ErrorHandler.errorLog(this, "onPresenterError()", this@BroadCasterActivity.javaClass.simpleName, "onPresenterError  end")
    }

    /**
     * Screen capture is the only video source for this stream.
     */
    fun createVideoCapturer(): VideoCapturer? {
        addLogs("createVideoCapturer() :: ")
        return createScreenCapturer()
    }


  /**
   * Stops polling and the broadcast receiver, resets the global sharing flag, logs how the portal
   * ended, and uploads the whole session log as one summary entry.
   */
  override fun onDestroy() {
    super.onDestroy()
    ErrorHandler.errorLog(this@BroadCasterActivity,
        "onDestroy()", javaClass.simpleName, "onDestroy start")

    /**
     * Stop the viewer count updates once this screen is being destroyed.
     */
    handlerViewerCount.removeCallbacks(viewerCountRunnable)
    LocalBroadcastManager.getInstance(this).unregisterReceiver(viewerCameraReceiver)

    Constant.IS_PORTAL_SHARING = false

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
    AppUtils.callInsertUserLogAPI(this, "INFO",
        "Portal Streaming", "Log summary", logBuilder.toString(), "")

    ErrorHandler.errorLog(this@BroadCasterActivity,
        "onDestroy()", javaClass.simpleName, "onDestroy Data  $logBuilder  end")
  }

  /**
   * Sets status LIVE before consent is given, so CallReceiver may already pause. The system
   * consent dialog returns to onActivityResult under CAPTURE_PERMISSION_REQUEST_CODE.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private fun startScreenCapture() {
    ErrorHandler.errorLog(this@BroadCasterActivity, "startScreenCapture()", javaClass.simpleName, "startScreenCapture  start")

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

      addLogs("doBindService :: startScreenCapture()")

      applicationStatus = Constant.APP_STATUS_LIVE

      val mediaProjectionManager = application.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
      startActivityForResult(
          mediaProjectionManager.createScreenCaptureIntent(),
          CAPTURE_PERMISSION_REQUEST_CODE)
    }

    ErrorHandler.errorLog(this@BroadCasterActivity, "startScreenCapture()", javaClass.simpleName, "startScreenCapture  end")
  }

  /**
   * Returns null until consent is stored, because the stored code must equal RESULT_OK. The
   * projection callback is empty, so a projection stopped by the system is not acted on here.
   */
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

  /**
   * The isFinishing check keeps repeated calls from opening home twice.
   */
  private fun finishActivity() {
    ErrorHandler.errorLog(this@BroadCasterActivity, "finishActivity()", javaClass.simpleName, "finishActivity  start")

    if (!isFinishing) {
      val i = Intent(this, NewHomeActivity::class.java)
      i.putExtra("fromView", Constant.FROM_VIEW_BROADCASTER)
      startActivity(i)
      finish()
    }

    ErrorHandler.errorLog(this@BroadCasterActivity, "finishActivity()", javaClass.simpleName, "finishActivity  end")
  }

  /**
   * Tears down the session. It unbinds every bound service, then stops the microphone path,
   * recorder and projection, closes the RTC link through the service, and closes the peer client.
   * Companion fields are set to null, so later pause and resume calls do nothing. Status returns
   * to IDLE, which stops CallReceiver from pausing.
   */
  @SuppressLint("all")
  fun disconnect(tag: String) {
    ErrorHandler.errorLog(this@BroadCasterActivity, "disconnect()", javaClass.simpleName, "disconnect start")

    Logger.d(TAG, "disconnect from view :: portal :: $tag")

    addLogs("disconnect ::  portal :: $tag ")
    /**Unbind all services*/
    doUnbindFloatingViewService()
    doUnbindService()
    doUnbindViewerFaceService()
    // The XMPP service is unbound here; the room object in multiUserChat is not cleared.
    doUnbindXMPPService()

    doUnbindServiceMicrophone()


    applicationStatus = Constant.APP_STATUS_IDLE

    if (portalMicrophoneAudio != null && portalMicrophoneAudio != null) {
      portalMicrophoneAudio!!.disconnect("from activity disconnect")
    }

    IsCallConnected = false

    if (wavRecorder != null && wavRecorder != null)
      wavRecorder!!.stopRecording()

    if (mMediaProjection != null) {
      if (mMediaProjection != null) {
        mMediaProjection!!.stop()
      }
      mMediaProjection = null
    }


    if (portalService != null) {
      if (portalService != null) {
        // portalService was unbound just above, but the reference is still held, so the RTC close
        // goes through before the field is cleared.
        portalService!!.closeRTCConnection()
      }
      portalService = null
    }


    // The sink target is cleared before the peer client closes, so no frame reaches a stale
    // target.
    localProxyVideoSink.setTarget(null)

    if (peerConnectionClient != null) {
      if (peerConnectionClient != null) {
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


    if (!NetworkUtil.isNetworkAvailable(this)) {
      val msg = resources.getString(R.string.checkInternetConnection)
      showToast(msg)

      addLogs("disconnect ::  isNetworkAvailable :: FALSE ")
    }

    ErrorHandler.errorLog(this@BroadCasterActivity, "disconnect()", javaClass.simpleName, "disconnect end")
  }

  /**
   * Binds the floating controls on every connect. First connect: stop the dots, send the sharing
   * notification, forward to the RTMP server, and bind the microphone service for dual audio. A
   * later connect shows the reconnection status. Stats reporting is then turned on at
   * WEB_RTC_STATS_TIME intervals.
   */
  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  private fun callConnected() {
    ErrorHandler.errorLog(this@BroadCasterActivity, "callConnected()", javaClass.simpleName, "callConnected start")

    displaySettingMenu()

    IsCallConnected = true

    if (connectionCount == 0) {
      txtDotTextView!!.hideAndStop()
      sendPortalSharingNotificationApi()

      if (portalConfigBean != null) {

        // Forward the stream to the RTMP server unless this is a private session
        if (!portalConfigBean!!.sessionType.equals(getString(R.string.privateSession), ignoreCase = true)) {
          // The codec was set in onLocalDescription from the device's hardware codecs, so it
          // matches what the offer uses.
          portalService!!.forwardRTPWithDualAudio(this@BroadCasterActivity, portalConfigBean!!.videoCodec, portalConfigBean!!.portalId, portalConfigBean!!.rtmpServer,
              portalConfigBean!!.rtmpDomain)
        }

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
    connectionCount++


    peerConnectionClient!!.enableStatsEvents(true, Constant.WEB_RTC_STATS_TIME)

    ErrorHandler.errorLog(this@BroadCasterActivity, "callConnected()", javaClass.simpleName, "callConnected end")
  }

  // Create the peer connection, then either send an offer or answer the remote offer
  // and add the remote ICE candidates.
  fun onSignalConnected(params: SignalingParameters) {
    ErrorHandler.errorLog(this@BroadCasterActivity, "onSignalConnected()", javaClass.simpleName, "onSignalConnected  start")

    addLogs("onSignalConnected() ::")

    // Runs on the UI thread because the peer client is created and driven there.
    RxScheduler.runOnUi(Action1<Any> {
      signalingParameters = params

      var videoCapturer: VideoCapturer? = null
      // The capturer is made only for video streams; with video off the peer connection gets null.
      if (peerConnectionParameters!!.videoCallEnabled) {
        videoCapturer = createVideoCapturer()
      }
      if (peerConnectionClient != null) {
        peerConnectionClient!!.createPeerConnection(
            localProxyVideoSink, ArrayList(), videoCapturer, signalingParameters)
      }

      if (signalingParameters!!.initiator) {
        logAndToast("Creating OFFER...")

        addLogs("onSignalConnected() ::Creating OFFER...")
        peerConnectionClient?.createOffer()

      } else {
        // The non-initiator branch sets the offer then answers. It adds any ICE candidates that
        // came with the signaling, whichever branch ran before.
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

  /**
   * Only analytics, split by whether the presenter stopped the portal.
   */
  override fun onPeerConnectionClosed() {
    ErrorHandler.errorLog(this@BroadCasterActivity, "onPeerConnectionClosed()", javaClass.simpleName, "onPeerConnectionClosed start")

    if (isPortalStopByUser) {
      fabricCustomLog(EVENT_PORTAL_BROAD_CAST, "Info",
          ACTION_PEER_CONNECTION_CLOSE, "Peer connection close")
    } else {
      fabricCustomLog(EVENT_PORTAL_BROAD_CAST, "Error",
          ACTION_PEER_CONNECTION_AUTO_CLOSE, "Peer connection auto close")
    }

    ErrorHandler.errorLog(this@BroadCasterActivity, "onPeerConnectionClosed()", javaClass.simpleName, "onPeerConnectionClosed end")
  }


    /*************************************************************PEER CONNECTION*/
    override fun onPeerConnectionError(description: String) {
        ErrorHandler.errorLog(this, "onPeerConnectionError()", javaClass.simpleName, "onPeerConnectionError start")
        // Runs on the UI thread. The description decides the code: "ICE connection failed."
        // (ignoring case) gives 803 when offline and 804 when online, and any other text gives
        // 805. The stop button stays visible and the continue button hidden.
        RxScheduler.runOnUi(Action1 {
            txtStopStreaming!!.visibility = View.VISIBLE
            iceConnected = false
            fabricCustomLog(EVENT_PORTAL_BROAD_CAST, "Error", ACTION_PEER_CONNECTION_ERROR, "Peer connection error : $description")
            logAndToast("Connection Error :: onPeerConnectionError :: $description")
            txtDotTextView!!.hideAndStop()
            txtDotTextView!!.visibility = View.GONE
            if (description.equals("ICE connection failed.", ignoreCase = true)) {
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    updateStatus(resources.getString(R.string.strConnectionError))
                    txtContinue!!.visibility = View.VISIBLE
                    txtSmallStatus!!.visibility = View.VISIBLE
                    // The raw string trims to a newline followed by the ERROR_803 text.
                    txtSmallStatus!!.text = getString(R.string.checkInternetConnectionAndTryAgain) + """

                        ${resources.getString(R.string.ERROR_803)}
                        """.trimIndent()
                    txtContinue!!.visibility = View.GONE
                } else {
                    txtSmallStatus!!.visibility = View.VISIBLE
                    txtSmallStatus!!.text = description + """

                        ${resources.getString(R.string.ERROR_804)}
                        """.trimIndent()
                    txtContinue!!.visibility = View.GONE
                    updateStatus(getString(R.string.strOpps))
                }
            } else {
                txtSmallStatus!!.visibility = View.VISIBLE
                txtSmallStatus!!.text = description + """

                    ${resources.getString(R.string.ERROR_805)}
                    """.trimIndent()
                txtContinue!!.visibility = View.GONE
                updateStatus(getString(R.string.strOpps))
            }
            bringBroadcasterActFront("onPeerConnectionError")
        })
        ErrorHandler.errorLog(this, "onPeerConnectionError()", javaClass.simpleName, "onPeerConnectionError end")
    }

    /**
     * Set on the UI thread so onRestart reads a value written on the same thread.
     */
    override fun onIceConnected() {
        RxScheduler.runOnUi(Action1 { iceConnected = true })
    }

    /**
     * Drops candidates the remote side withdrew.
     */
    override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>) {
        RxScheduler.runOnUi(Action1 {
            peerConnectionClient?.removeRemoteIceCandidates(candidates)
        })
    }

    /**
     * Stats go to AppUtils.updateEncoderStatistics with the portal id and a "PortalShare" label.
     */
    override fun onPeerConnectionStatsReady(reports: Array<StatsReport>) {
        RxScheduler.runOnUi(Action1 {
            AppUtils.updateEncoderStatistics(reports, this, portalConfigBean!!.portalId, "PortalShare")
        })
    }

    /**
     * Collects encoder statistics from the reports and adds them to the portal log.
     *
     * @param reports peer connection stats reports
     */
    fun updateEncoderStatistics(reports: Array<StatsReport>) {
        // Turns each report into a JSON object of its values and collects sent-video,
        // received-video, bandwidth and active-pair details. A final {"encodeStat": …} summary is
        // added and the array goes into the portal log. Example summary: "BITRATE
        // ------googFrameRateSent:  30 Fps:  30 Target BR: 2500000 Actual BR: 2400000 ".
        addLogs("updateEncoderStatistics()")
        val encoderStat = StringBuilder(128)
        val bweForVideoInfo = StringBuilder()
        val connectionStatsBuilder = StringBuilder()
        val videoSentInfo = StringBuilder()
        val contentStatsBuilder = StringBuilder()
        var targetBitrate: String? = null
        var actualBitrate: String? = null
        var fps: String? = null
        encoderStat.append("BITRATE   ------")
        val jsonArray = JSONArray()
        for (report in reports) {
            val reportMap = getReportMap(report)
            jsonArray.put(JSONObject(reportMap))
            // Outgoing video reports are those of type "ssrc" whose id contains both "ssrc" and
            // "send" and whose googTrackId contains "ARDAMSv0".
            if (report.type == "ssrc" && report.id.contains("ssrc") && report.id.contains("send")) {
                val trackId = reportMap["googTrackId"]
                if (trackId != null && trackId.contains("ARDAMSv0")) {
                    fps = reportMap["googFrameRateSent"]
                    videoSentInfo.append(report.id).append("\n")
                    var i = 0
                    val valueSize = report.values.size
                    while (i < valueSize) {
                        val value = report.values[i]
                        // Value names are kept without "goog"; for example, "googFrameRateSent"
                        // with 30 becomes "FrameRateSent=30".
                        videoSentInfo.append(value.name.replace("goog", "")).append("=").append(value.value).append("\n")
                        if (value.name.contains("googFrameRateSent")) {
                            encoderStat.append("googFrameRateSent:  ")
                                    .append(value.value).append(" ")
                        }
                        if (value.name.contains("googFrameRateInput")) {
                            encoderStat.append("googFrameRateInput:  ")
                                    .append(value.value).append(" ")
                        }
                        i++
                    }
                }
            } else if (report.type == "ssrc" && report.id.contains("ssrc") && report.id.contains("recv")) {
                // Collect incoming video track stats
                if (reportMap["googFrameWidthReceived"] != null) {
                    contentStatsBuilder.append(report.id).append("\n")
                    var i = 0
                    val valueSize = report.values.size
                    while (i < valueSize) {
                        val value = report.values[i]
                        contentStatsBuilder.append(value.name.replace("goog", "")).append("=").append(value.value).append("\n")
                        i++
                    }
                }
            } else if (report.id == "bweforvideo") {
                // The bandwidth report supplies the target and actual encoder bitrates appended to
                // the summary.
                targetBitrate = reportMap["googTargetEncBitrate"]
                actualBitrate = reportMap["googActualEncBitrate"]
                bweForVideoInfo.append(report.id).append("\n")
                var i = 0
                val valueSize = report.values.size
                while (i < valueSize) {
                    val value = report.values[i]
                    bweForVideoInfo.append(value.name.replace("goog", "")
                            .replace("Available", "")).append("=").append(value.value).append("\n")
                    i++
                }
            } else if (report.type == "googCandidatePair") {
                val activeConnection = reportMap["googActiveConnection"]
                // Only the active candidate pair, where googActiveConnection is "true", is
                // recorded.
                if (activeConnection != null && activeConnection == "true") {
                    connectionStatsBuilder.append(report.id).append("\n")
                    var i = 0
                    val valueSize = report.values.size
                    while (i < valueSize) {
                        val value = report.values[i]
                        connectionStatsBuilder.append(value.name.replace("goog", ""))
                                .append("=").append(value.value).append("\n")
                        i++
                    }
                }
            }
        }
        if (fps != null) {
            encoderStat.append("Fps:  ").append(fps).append(" ")
        }
        if (targetBitrate != null) {
            encoderStat.append("Target BR: ").append(targetBitrate).append(" ")
        }
        if (actualBitrate != null) {
            encoderStat.append("Actual BR: ").append(actualBitrate).append(" ")
        }
        val jsonObject = JSONObject()
        try {
            jsonObject.put("encodeStat", encoderStat.toString())
        } catch (e: JSONException) {
            Logger.d(TAG, "Exception")
        }
        jsonArray.put(jsonObject)
        Log.e(TAG, "encoderStat :: $encoderStat")
        AppUtils.addPortalLog(portalConfigBean!!.portalId, jsonArray.toString())
    }

    /**
     * Flattens the report values into a map; when two values share a name the later one wins.
     */
    private fun getReportMap(report: StatsReport): Map<String, String> {
        val reportMap: MutableMap<String, String> = HashMap()
        val values = report.values
        for (value in values) {
            reportMap[value.name] = value.value
        }
        return reportMap
    }

    /**
     * ICE loss is only logged; ICE may reconnect, and a later DTLS connect counts as a
     * reconnection in callConnected.
     */
    override fun onIceDisconnected() {
        RxScheduler.runOnUi(Action1 {
            logAndToast("ICE disconnected")
            iceConnected = false
        })
    }

    /**
     * DTLS is up, so media can flow; callConnected does the setup on the UI thread.
     */
    override fun onConnected() {
        RxScheduler.runOnUi(Action1 {
            fabricCustomLog(EVENT_PORTAL_BROAD_CAST, "Info", ACTION_DTLS_CONNECTED, "DTLS connected")
            logAndToast("DTLS connected :: connectionCount :: $connectionCount")
            callConnected()
        })
    }

    /**
     * Analytics only; the split follows isPortalStopByUser.
     */
    override fun onDisconnected() {
        RxScheduler.runOnUi(Action1 {
            if (isPortalStopByUser) fabricCustomLog(EVENT_PORTAL_BROAD_CAST,
                    "Info", ACTION_DTLS_DISCONNECTED, "DTLS disconnected") else fabricCustomLog(EVENT_PORTAL_BROAD_CAST, "Error",
                    ACTION_DTLS_AUTO_DISCONNECTED, "DTLS auto disconnected")
        })
    }
    /**************************************************************************/
    /*********************************************************Portal Service*/
    override fun onLocalDescription(sdp: SessionDescription, serverSessionID: String) {
        // The offer SDP is sent to the server's join request together with the portal JSON. The
        // codec name is the chosen hardware codec in lower case, for example "H264" to "h264". The
        // bitrate cap is applied only when positive.
        RxScheduler.runOnUi(Action1 {
            if (portalService != null) {
                portalConfigBean!!.videoCodec = getVideoCodec(peerConnectionClient!!.supportedHWCodec).lowercase(Locale.getDefault())
                portalService!!.joinRoomScreenPresenterWithDualAudio(sdp, presenterName, presenterName, getJsonForPortalSharing(portalConfigBean))
            }
            if (peerConnectionParameters!!.videoMaxBitrate > 0) {
                Log.d(TAG, "Set video maximum bitrate: " + peerConnectionParameters!!.videoMaxBitrate)
                peerConnectionClient!!.setVideoMaxBitrate(peerConnectionParameters!!.videoMaxBitrate)
            }
        })
    }

    /**
     * Each local candidate is relayed through the portal service with the server session id.
     */
    override fun onIceCandidate(candidate: IceCandidate, serverSessionID: String) {
        RxScheduler.runOnUi(Action1 {
            if (portalService != null) portalService!!.sendLocalIceCandidatePresenter(this@BroadCasterActivity,
                    candidate, serverSessionID)
        })
    }

    /**
     * Sorts the list in place ignoring case, then takes the first entry containing "H264" or
     * "VP8". The match is case-sensitive. For example, ["VP9","h264","VP8"] sorts to h264, VP8,
     * VP9, and "h264" does not contain "H264", so "VP8" is chosen. A null list, or a list with
     * neither name, gives "VP8".
     */
    private fun getVideoCodec(supportedHWCodec: ArrayList<String>?): String {
        if (supportedHWCodec != null) {
            var codecName = "VP8"
            Collections.sort(supportedHWCodec, String.CASE_INSENSITIVE_ORDER)
            Logger.d(TAG, "supportedHWCodec :: $supportedHWCodec")
            for (i in supportedHWCodec.indices) {
                if (supportedHWCodec[i].contains("H264")) {
                    codecName = supportedHWCodec[i]
                    break
                } else if (supportedHWCodec[i].contains("VP8")) {
                    codecName = supportedHWCodec[i]
                    break
                }
            }
            return codecName
        }
        return "VP8"
    }
    /**************************************************************************/


    //=============================PortalSharing===============================================================
    private fun getJsonForPortalSharing(config: PortalConfigBean?): JSONObject {
        // Builds the portal details sent with the join request: permissions, ids, token, file
        // name, display name, photo, codec, dual-audio flag and stream type "video". Only
        // JSONException is caught, so a null config throws at the !!.
        addLogs("Portal Sharing data $config")
        val portalDataObj = JSONObject()
        try {
            portalDataObj.put("portalName", config!!.portalName)
            portalDataObj.put("isFrontCamera", config.isPermissionFrontCamera)
            portalDataObj.put("isMicroPhone", config.isPermissionMicroPhone)
            portalDataObj.put("isPhoneAudio", config.isPermissionPhoneAudio)
            portalDataObj.put("isChat", config.isPermissionChat)
            portalDataObj.put("isOneToOneSession", config.isOneToOneSession)
            portalDataObj.put("accessToken", config.accessToken)
            portalDataObj.put("userId", config.userId)
            portalDataObj.put("fileName", config.fileName)
            portalDataObj.put("portalName", config.portalName)
            portalDataObj.put("portalId", config.portalId)
            portalDataObj.put("personName", PreferenceManager.getStringPreference(this, "displayName"))

            portalDataObj.put("photoURL", PreferenceManager.getStringPreference(this, "userProfileImage"))
            portalDataObj.put("videoCodec", config.videoCodec)
            portalDataObj.put("containsDualAudio", isDualAudio)
            portalDataObj.put("streamType", "video")
        } catch (e: JSONException) {
            ErrorHandler.errorLog(this, "getJsonForPortalSharing()", this.javaClass.simpleName, "===EXCEPTION===" + e.message)
        }

        ErrorHandler.errorLog(this, "getJsonForPortalSharing()", this.javaClass.simpleName, "getJsonForPortalSharing end")
        return portalDataObj
    }
    //=============================PortalSharing===============================================================


    //==========================Portal API starts==============================================================
    private fun sendPortalSharingNotificationApi() {

        ErrorHandler.errorLog(this, "sendPortalSharingNotificationApi()", this.javaClass.simpleName, "sendPortalSharingNotificationApi start")

        // PortalID is added only when a config exists. The result is only logged; the helper
        // reports offline or slow network as toasts.
        val params = LinkedHashMap<String, String>()
        params["AccessToken"] = AppUtils.getAccessToken(this)
        portalConfigBean?.let {
            params["PortalID"] = it.portalId
        }

        val call = ApiClient.getClient().create(APIInterface::class.java).sendCreatePortalNotification(params)
        val helper = RetrofitHelper(this)
        helper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {

            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                Logger.d(TAG, "onSuccess")
            }

            override fun onResponseError(message: String) {
                Logger.d(TAG, "onResponseError")
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Logger.d(TAG, "onFailure")
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }

            override fun isInternetFast(isFastInternet: Boolean) {
                super.isInternetFast(isFastInternet)
                if (!isFastInternet) {
                    showToast(getString(R.string.internetIsSlow))
                }
            }
        })
        ErrorHandler.errorLog(this, "sendPortalSharingNotificationApi()", this.javaClass.simpleName, "sendPortalSharingNotificationApi end")

    }

    //******************************/////Portal ENd API Start////////////********************************************
    private fun portalEndAPI(config: PortalConfigBean?) {

        // The !! requires a config, and an empty portal id ends the call early.
        ErrorHandler.errorLog(this, "portalEndAPI()", this.javaClass.simpleName, "portalEndAPI start")

        if (!AppUtils.isStrNotNull(config!!.portalId)) {
            Logger.d(TAG, "Portal id can not be null")
            return
        }
        val map: HashMap<String, String> = HashMap()
        map["PortalID"] = config.portalId
        map["AccessToken"] = AppUtils.getAccessToken(this)

        // Map minus key returns a copy without the token, so the log shows only the portal id.
        Logger.d(TAG, "callPortalEndAPI :: ${map - "AccessToken"}")
        addLogs("portalEndAPI() :: ")
        EndPortalAPI.endPortalAPI(this@BroadCasterActivity, map, object : RetrofitHelper.StringRequestHandler() {

            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                addLogs("portalEndAPI() :: onSuccess " + status + "  RESPONSE " + fullResponse)
                // On any server response the local database entry for this portal is deleted,
                // whatever the status flag says.
                DatabaseHelper.deletePortalEntry(this@BroadCasterActivity, config.portalId)
                Logger.d(TAG, "callPortalEndAPI :: $fullResponse")
            }

            override fun onException(exception: String) {
                Logger.d(TAG, "onException :: $exception")
                addLogs("portalEndAPI() :: ===EXCEPTION===() ::  $exception")
            }

            override fun onResponseError(message: String) {
                Logger.d(TAG, "onResponseError :: $message")
                addLogs("portalEndAPI() :: onResponseError $message")
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Logger.d(TAG, "onFailure :: ")
                addLogs("portalEndAPI() :: onFailure")
            }
        })


        ErrorHandler.errorLog(this, "portalEndAPI()", this.javaClass.simpleName, "portalEndAPI end")

    }
    //******************************///// Portal ENd API End////////////********************************************


    //=============================camera Handling stars=======================================================
    private fun OpenCamera() {
        // Request code 1 is used for both the permission request and the camera launch;
        // onRequestPermissionsResult launches the camera when code 1 is granted.
        val hasCameraPermission = PermissionHelper.checkPermissionGiven(this, android.Manifest.permission.CAMERA)
        if (!hasCameraPermission) {
            PermissionHelper.requestPermission(this, android.Manifest.permission.CAMERA, 1)
        } else {
            camera()
        }
    }

    /**
     * The folder is app name, portal images and sent, created if missing. createTempFile puts
     * random digits between prefix and suffix, giving names like "IMG_<timestamp>_1234.jpg", and
     * the path is kept for the camera result.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        addLogs("createImageFile()")
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "IMG_" + timeStamp + "_"
        val allDocsDir = File(Environment.getExternalStorageDirectory(), "/" + resources.getString(R.string.app_name)
                + "/" + getString(R.string.portalImages) + "/" + getString(R.string.sent))

        if (!allDocsDir.exists()) {
            allDocsDir.mkdirs()
        }
        val image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",  /* suffix */
                allDocsDir /* directory */
        )

        mCurrentPhotoPath = image.absolutePath
        return image
    }

    /**
     * Does nothing when no camera app can handle the intent. The photo file is shared with the
     * camera through FileProvider using the app's authority string.
     */
    private fun camera() {
        addLogs("camera()")
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (cameraIntent.resolveActivity(packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                ErrorHandler.errorLog(this, "camera()", this.javaClass.simpleName, "===EXCEPTION===" + ex.message)
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                val photoURI = FileProvider.getUriForFile(this,
                        getString(R.string.content_provider),  /* authority */
                        photoFile)
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(cameraIntent, 1)
            }
        }
    }

    //=============================camera Handling Ends=======================================================

    private fun openGallery() {
        // Asking for the permission uses request code 502. onRequestPermissionsResult acts only on
        // code 1, so after a grant the gallery opens only when the attachment is chosen again.
        ErrorHandler.errorLog(this, "openGallery()", this.javaClass.simpleName, "openGallery start")
        PermissionHelper.checkPermission(this, android.Manifest.permission
                .READ_EXTERNAL_STORAGE, object : PermissionHelper.PermissionCallback {
            override fun onPermissionAsk() {
                PermissionHelper.requestPermission(this@BroadCasterActivity, android.Manifest.permission.READ_EXTERNAL_STORAGE, 502)
            }

            override fun onPermissionAlreadyGranted() {
                selectGallery()
            }
        })
        ErrorHandler.errorLog(this, "openGallery()", this.javaClass.simpleName, "openGallery end")
    }

    /**
     * Up to KitKat a GET_CONTENT chooser with request code 3 is used; later versions use
     * ACTION_PICK on external images with code 2.
     */
    private fun selectGallery() {
        val galleryIntent: Intent
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            galleryIntent = Intent()
            galleryIntent.type = "image/*"
            galleryIntent.action = Intent.ACTION_GET_CONTENT
            val chooser = Intent.createChooser(galleryIntent, "Select File")
            startActivityForResult(chooser, 3)
        } else {
            galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(galleryIntent, 2)
        }
    }

    /**
     * Same permission rule as openGallery; the GIF chooser returns under code 5.
     */
    private fun selectGIF() {
        PermissionHelper.checkPermission(this, android.Manifest.permission
                .READ_EXTERNAL_STORAGE, object : PermissionHelper.PermissionCallback {
            override fun onPermissionAsk() {
                addLogs("onPermissionAsk :: PERMISSION_READ_EXTERNAL_STORAGE ")
                PermissionHelper.requestPermission(this@BroadCasterActivity, android.Manifest.permission.READ_EXTERNAL_STORAGE, 502)
            }

            override fun onPermissionAlreadyGranted() {
                addLogs("onPermissionAlreadyGranted() ")
                val intent = Intent()
                intent.type = "image/gif"
                intent.action = Intent.ACTION_GET_CONTENT
                val chooser = Intent.createChooser(intent, "Select GIF")
                startActivityForResult(chooser, 5)
            }
        })
    }

    /**
     * Same permission rule as openGallery; the document chooser opens after the permission is
     * already granted.
     */
    private fun openDocument() {
        PermissionHelper.checkPermission(this, android.Manifest.permission
                .READ_EXTERNAL_STORAGE, object : PermissionHelper.PermissionCallback {
            override fun onPermissionAsk() {
                PermissionHelper.requestPermission(this@BroadCasterActivity, android.Manifest.permission.READ_EXTERNAL_STORAGE, 502)
            }

            override fun onPermissionAlreadyGranted() {
                selectDocument()
            }
        })
    }

    private fun selectDocument() {
        val documentIntent = Intent()
        documentIntent.type = "application/*"
        documentIntent.action = Intent.ACTION_GET_CONTENT
        val chooser = Intent.createChooser(documentIntent, "Select Pdf")
        startActivityForResult(chooser, 4)
    }


    /**
     * Reads the "_data" column of the first row. If the column is missing, getColumnIndexOrThrow
     * throws. When the query returns no cursor the URI's own path is returned. A null URI gives
     * null.
     */
    private fun getRealPathFromURI(_uri: Uri?): String? {
        ErrorHandler.errorLog(this, "getRealPathFromURI()", this.javaClass.simpleName, "getRealPathFromURI start")

        if (_uri == null) {
            return null
        }

        val projection = arrayOf("_data")
        val cursor = contentResolver.query(_uri, projection, null, null, null)
        if (cursor != null) {
            cursor.use {
                val columnIndex = it.getColumnIndexOrThrow("_data")
                it.moveToFirst()
                return it.getString(columnIndex)
            }
        }
        ErrorHandler.errorLog(this, "getRealPathFromURI()", this.javaClass.simpleName, "getRealPathFromURI start")

        return _uri.path
    }

    /**
     * Only the camera request, code 1, is handled: a grant goes home and launches the camera.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            addLogs("onRequestPermissionsResult()")
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pressHomeButton()
                camera()
            }
        }


    }

    /**
     * No super call, so Back does nothing; the session ends only through the stop actions.
     */
    override fun onBackPressed() {
        addLogs("onBackPressed()")
    }

    /**
     * Stores the server video name for the portal; only a successful response is logged.
     */
    private fun updatePortalName(portalId: String, videoName: String) {
        addLogs("updatePortalName()")
        val params = HashMap<String, String>()
        params["AccessToken"] = AppUtils.getAccessToken(this)
        params["PortalId"] = portalId
        params["VideoName"] = videoName

        Logger.d(TAG, "setPortalName API :: ${params - "AccessToken"}")

        val call = ApiClient.getClient().create(APIInterface::class.java).updatePortalName(params)
        addLogs("updatePortalName() :: URL :: " + call.request().url.toString())
        val helper = RetrofitHelper(this)
        helper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                Logger.d(TAG, "onSuccess()")
                addLogs("updatePortalName() :: onSuccess :: Message :: $message")
            }
        })
    }

    /**
     * Returns null for an empty name or when the connection is missing or not authenticated. The
     * room address is the name plus the conference host, the nickname is the stored XMPP user
     * name, and create may throw to connectXMPPRoom.
     */
    @Throws(Exception::class)
    private fun createXMPPRoom(roomName: String):MultiUserChat? {
        addLogs("createXMPPRoom()")
        if (roomName == "") {
            logAndToast("Ejabberd room name can not be empty")
            return null
        }

        Logger.e(TAG, "Presenter name ::: $roomName")
        if (null != MyXMPP.connection) {
            if (MyXMPP.connection!!.isAuthenticated) {

                val roomManager = MultiUserChatManager.getInstanceFor(MyXMPP.connection)

                val roomJid = JidCreate.bareFrom(roomName + "@conference.xmpp.example")
                entityBareJid = roomJid as EntityBareJid
                val multiUserChat = roomManager.getMultiUserChat(entityBareJid)

                val nickname: Resourcepart = Resourcepart.from(PreferenceManager.getStringPreference(this, "xmppUserName"))
                multiUserChat.create(nickname)

                return multiUserChat
            }
        }
        ErrorHandler.errorLog(this, "createXMPPRoom()", this.javaClass.simpleName, "createXMPPRoom end")
        return null
    }


    /**
     * The viewer-face overlay's close request goes through the guarded unbind.
     */
    override fun stopSelfViewerFaceService() {
        doUnbindViewerFaceService()
    }

    /****
     * XMPP ROOM Creation
     */

    private fun connectXMPPRoom() {

        // Runs on the background task from createRoomBackGround. Spaces are removed from
        // presenterName to form the room name, and any exception is logged, reported to analytics
        // and to the server log.
        try {

            addLogs("connectXMPPRoom () " + presenterName)

            if (isXMPPRoomCreatedORJoined) {
                Logger.d(TAG, "xmpp group is already joined")
                return
            }

            multiUserChat = createXMPPRoom(AppUtils.removeSpace(presenterName!!))

            multiUserChat?.let { room ->

                isXMPPRoomCreatedORJoined = true

                // Smack calls this listener on its own thread; messages with a non-blank body go
                // to handleXMPPMessage, which posts view work to the UI thread.
                room.addMessageListener(object : MessageListener {
                    override fun processMessage(message: Message) {
                        if (AppUtils.isStrNotNull(message.body)) {
                            Logger.d(TAG, "processMessage xmpp :: " + message.body)
                            handleXMPPMessage(message.body)
                        }
                    }
                })

                // The join state decides whether creation is logged as success or as a room error.
                if (multiUserChat!!.isJoined) {
                    logAndToast("xmpp room created successfully :: " + presenterName)
                    addLogs(ACTION_XMPP_ROOM_CREATED)

                    fabricCustomLog(EVENT_PORTAL_BROAD_CAST, "Info", ACTION_XMPP_ROOM_CREATED, "XMPP Room created successfully")
                } else {
                    logAndToast("xmpp room not created :: " + presenterName)
                    addLogs("$ACTION_XMPP_ROOM_ERROR :: xmpp room not created")
                }
            }

        } catch (e: Exception) {

            addLogs("XMPP Room ===EXCEPTION===()  " + e.message)
            fabricCustomLog(EVENT_PORTAL_BROAD_CAST, "Error", ACTION_XMPP_ROOM_ERROR, "XMPP Room creation error : " + e.message)
            AppUtils.callInsertUserLogAPI(this, "ERROR", "BroadCast Activity", "Create Room",
                    "Error wile creating room - " + e.message, "")
            logAndToast("Exception..creating user " + e.message)
            ErrorHandler.errorLog(this, "connectXMPPRoom()", javaClass.simpleName, "===EXCEPTION===" + e.message)
        }

        ErrorHandler.errorLog(this, "connectXMPPRoom()", javaClass.simpleName, "connectXMPPRoom end")
    }

    /*************************************  XMPP Messages Handling   */


    fun handleXMPPMessage(xmppMessageStr: String) {
        // The message's id field picks the event: live chat, viewer pause query, viewer camera on
        // or off, audio permission request, or emoji chat. Unknown ids are ignored, and parse
        // errors are logged.
        try {
            val xmppMessageResponse = gson!!.fromJson(xmppMessageStr, XMPPMessageResponse::class.java)

            val event = xmppMessageResponse.id.toString()

            addLogs("handleXMPPMessage() :: Event " + event)

            when (event) {

                "portalLiveChat" -> {

                    // Chat is handled on the UI thread. The room delivers the presenter's own
                    // messages back, so a userId equal to myUserId is dropped.
                    RxScheduler.runOnUi(Action1<Any> {
                        if (AppUtils.isStrNotNull(xmppMessageStr)) {

                            val message = getChatMessageFromJson(xmppMessageStr)

                            message?.let {
                                //  Skip messages that come back from this user
                                if (message.userId.equals(myUserId, ignoreCase = true)) {
                                    return@Action1
                                }

                                message.timeStamp = AppUtils.currentTime
                                // Incoming messages are stamped with local time and viewType 2
                                // before joining the history.
                                message.viewType = 2
                                chatMessageArrayList!!.add(message)

                                presenterChatService?.onNewChatMessage(message)

                                // With no chat overlay, a toast shows "name : text" for text and
                                // "name : IMAGE" or the other mime type for files.
                                if (!mShouldUnbindPresenterService) {
                                    //  Show in toast
                                    val stringBuffer = StringBuffer(message.userName)
                                    stringBuffer.append(" : ")
                                    if (ChatMimeType.TEXT.toString().equals(message.mimeType, ignoreCase = true)) {
                                        stringBuffer.append(message.message)
                                    } else {
                                        stringBuffer.append(message.mimeType)
                                    }
                                    showCustomToast(this@BroadCasterActivity, stringBuffer.toString(), "")
                                }
                            }

                            addLogs("handleXMPPMessage() :: LIVE CHAT")
                        }
                    })
                }

                "ViewerPortalPauseOrPlay" -> {

                    // A viewer asking for the pause state gets the pause event only while paused;
                    // while live nothing is sent.
                    if (portalIsPause) {

                        val xmPPMessage = XMPPEvent().portalPause()
                        sendXMPPMessage(xmPPMessage)

                        addLogs("handleXMPPMessage() :: VIEWER_PORTAL_PAUSE_OR_PLAY ")
                    }

                }

                "viewerFrontCameraOn" -> {

                    // The viewer id comes from the message's "myUserId". If parsing fails the
                    // error is logged and the overlay is still requested.
                    try {
                        isViewerJoin = true

                        Logger.d("XMPPCameraOnUserId", "$xmppMessageStr camera On")
                        viewerUserId = JSONObject(xmppMessageStr).getString("myUserId")
                        addLogs("handleXMPPMessage() :: PORTAL_LIVE_VIEWER_FRONT_CAMERA_ON ")

                    } catch (je: JSONException) {
                        je.printStackTrace()
                        addLogs("handleXMPPMessage() :: PORTAL_LIVE_VIEWER_FRONT_CAMERA_ON EXCEPTION :: " + je.message)

                        ErrorHandler.errorLog(this@BroadCasterActivity, "case XMPPEvent.PORTAL_LIVE_VIEWER_FRONT_CAMERA_ON:", javaClass.simpleName, "===EXCEPTION===" + je.message)
                    }

                    // portalViewerFace binds the viewer-face overlay on the UI thread.
                    RxScheduler.runOnUi(Action1<Any> { portalViewerFace() })
                }

                "viewerFrontCameraOff" -> {

                    // The flag is cleared and the overlay unbound at once; hiding the surface
                    // needs the UI thread.
                    isViewerJoin = false
                    doUnbindViewerFaceService()

                    runOnUiThread(object : Runnable {
                        override fun run() {
                            try {

                                if (VariationCameraActivity.viewer_sv?.visibility == View.VISIBLE) {

                                    VariationCameraActivity.viewer_sv?.visibility = View.GONE

                                }

                            } catch (e: Exception) {
                                ErrorHandler.errorLog(this@BroadCasterActivity, "case XMPPEvent.PORTAL_LIVE_VIEWER_FRONT_CAMERA_OFF:", javaClass.simpleName, "===EXCEPTION===" + e.message)
                            }

                            addLogs("handleXMPPMessage() :: PORTAL_LIVE_VIEWER_FRONT_CAMERA_OFF ")

                        }
                    })
                }

                "audio_on_permission" -> {

                    // Builds a notification whose buttons broadcast to
                    // NotificationBroadcastReceiver with the requester's id and type
                    // "audio_accept_reject". giveAccess and accessDenied send the presenter's
                    // reply. The notification id is AppUtils.randomColor.
                    RxScheduler.runOnUi(Action1<Any> {
                        showPermission(this@BroadCasterActivity, "Request permission from user $accessUserID")
                        try {
                            val json = JSONObject(xmppMessageStr)
                            accessUserID = json.getString("userId")

                            val broadcastIntent = Intent(this@BroadCasterActivity, NotificationBroadcastReceiver::class.java)
                            broadcastIntent.putExtra("fromView", "notification")
                            broadcastIntent.putExtra("UserId", accessUserID)
                            broadcastIntent.putExtra("notificationType", "audio_accept_reject")

                            displayCustomNotificationAction(resources.getString(R.string.app_name), "Request permission for Speak", broadcastIntent, AppUtils.randomColor, "")

                            addLogs("handleXMPPMessage() :: AUDIO_ON_PERMISSION ")
                        } catch (e1: JSONException) {
                            e1.printStackTrace()

                            ErrorHandler.errorLog(this@BroadCasterActivity, "  case XMPPEvent.AUDIO_ON_PERMISSION:", javaClass.simpleName, "===EXCEPTION===" + e1.message)
                        }
                    })
                }

                "portalLiveEmojiChat" -> {
                    ErrorHandler.errorLog(this@BroadCasterActivity, "case XMPPEvent.PORTAL_LIVE_EMOJI_CHAT:", javaClass.simpleName, "case XMPPEvent.PORTAL_LIVE_EMOJI_CHAT")

                    RxScheduler.runOnUi(Action1<Any> {

                        if (AppUtils.isStrNotNull(xmppMessageStr)) {

                            // The !! means an emoji message that fails to parse throws inside this
                            // UI action.
                            val message = getChatMessageFromJson(xmppMessageStr)!!
                            // add poster emoji chat view
                            if (presenterChatService != null) {
                                presenterChatService!!.setActivityContext(this@BroadCasterActivity)

                                presenterChatService!!.onNewEmojiChatMessage(message)
                            }

                            if (!mShouldUnbindPresenterService) {
                                //  Show in toast
                                val stringBuffer = StringBuffer(message.userName).append(" : ")
                                showCustomToast(this@BroadCasterActivity, stringBuffer.toString(), message.message)
                            }
                        }

                        addLogs("handleXMPPMessage() :: PORTAL_LIVE_EMOJI_CHAT ")

                    })

                }

            }

        } catch (e: Exception) {
            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
            addLogs("handleXMPPMessage() :: ===EXCEPTION===() :: " + e.message + " ")

        }

    }

    /**
     * The overlay is bound only when drawing over apps is allowed on Android M and later;
     * otherwise nothing happens.
     */
    private fun portalViewerFace() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (Settings.canDrawOverlays(this)) {

                Logger.d("Services_call", "true")
                addLogs("portalViewerFace() :: ")
                doBindViewerFaceService()

            }
        } else {

            addLogs("portalViewerFace() :: VERSION " + Build.VERSION.SDK_INT)

            doBindViewerFaceService()
        }

    }

    /**
     * The overlay room is "VF_" plus presenterName, and the variation number and name go with it.
     * A failed bind clears the flag so no unbind is attempted.
     */
    fun doBindViewerFaceService() {

        val intent = Intent(this, ViewerFaceServiceVF::class.java)
        intent.putExtra("portalName", "VF_" + presenterName)
        Logger.d(TAG, "VatiationFromBind" + variationNo + " variation name" + variationName)
        intent.putExtra("VariationNo", variationNo)
        intent.putExtra("VariationName", variationName)

        addLogs("doBindViewerFaceService() :: VatiationFromBind :: " + variationNo + " variation name :: " + variationName)

        // BIND_AUTO_CREATE creates the service on bind if it is not running;
        // mShouldUnbindViewerFaceService records success so unbind is only called after a
        // successful bind.
        if (bindService(intent, viewerFaceServiceConnection, Context.BIND_AUTO_CREATE)) {
            mShouldUnbindViewerFaceService = true
            Logger.d("Services_call", "true")

        } else {
            mShouldUnbindViewerFaceService = false
            Logger.d("Services_call", "Error")

            Logger.e(TAG, "Error: The requested service doesn't " + "exist, or this client isn't allowed access to it")
        }
    }

    /**
     * Unbinds only after a successful bind, so repeated camera-off events are safe.
     */
    fun doUnbindViewerFaceService() {
        if (mShouldUnbindViewerFaceService) {
            addLogs("doUnbindViewerFaceService() :: ")
            unbindService(viewerFaceServiceConnection)
            mShouldUnbindViewerFaceService = false

        }
    }

    /**************************************** Bind service with XMPPService */

    fun doBindXMPPService() {
        // No flag is kept for this binding.
        addLogs("doBindXMPPService()")
        bindService(Intent(this, MyXMPPService::class.java), mConnectionXMPP, Context.BIND_AUTO_CREATE)
    }

    /**
     * Called from disconnect.
     */
    fun doUnbindXMPPService() {
        addLogs("doUnbindXMPPService()")
        unbindService(mConnectionXMPP)
    }


    /**
     * Logs one Firebase Analytics event "Portal" carrying event type, action, event name,
     * description, user id and device info. Failures are logged and ignored.
     */
    private fun fabricCustomLog(eventName: String, eventType: String, actionName: String, desc: String) {
        try {
            val params = Bundle()
            params.putString("EventType", eventType)
            params.putString("Action", actionName)
            params.putString("EventName", eventName)
            params.putString("Description", desc)
            params.putString("UserId", "" + PreferenceManager.getIntPreference(this, "userID").toString())
            params.putString("DeviceName", AppUtils.deviceInfo())

            FirebaseAnalytics.getInstance(this).logEvent("Portal", params)

        } catch (e: Exception) {

            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
            ErrorHandler.errorLog(this, "fabricCustomLog()", javaClass.simpleName, "===EXCEPTION===" + e.message)
        }

        ErrorHandler.errorLog(this, "fabricCustomLog()", javaClass.simpleName, "fabricCustomLog end")


    }


    /**
     * CountDownTimer(4000, 1000) ticks about once a second. A tick with two whole seconds left,
     * for example 2950 ms, hides the dots, and a tick under one second left finishes early.
     */
    private fun startCountDown() {
        addLogs("startCountDown()")
        countdown = object : CountDownTimer(4000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                // A tick with under one second left cancels the timer, calls onFinish directly and
                // may show the front-camera share option.
                if (seconds == 0L) {
                    countdown!!.cancel()
                    countdown!!.onFinish()
                    try {
                        if (portalConfigBean?.isPermissionFrontCamera!! && variationNo == 0) {
                            llShareCamera?.setVisibility(View.VISIBLE)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ErrorHandler.errorLog(
                            this@BroadCasterActivity,
                            "startCountDown()",
                            javaClass.simpleName,
                            "===EXCEPTION===" + e.message
                        )
                    }
                }
                // 2950 ms divided by 1000 in Long math gives 2, so the dots are hidden about two
                // seconds before the end.
                if (seconds.toInt() == 2) {
                    txtDotTextView!!.visibility = View.INVISIBLE
                }
            }

            // Shows the menu, schedules the first viewer poll, hides the countdown and status,
            // then opens VariationVideoActivity for the three camera variations or sends the
            // device home.
            override fun onFinish() {
                addLogs("startCountDown()" + " :: onFinish()")

                imgMenuDot!!.visibility = View.VISIBLE
                // API_CALL_TIME is 10000, so the first viewer-count poll runs 10 s after the
                // countdown ends.
                handlerViewerCount.postDelayed(viewerCountRunnable, API_CALL_TIME.toLong())
                txtCountDown!!.visibility = View.GONE
                txtStatus!!.visibility = View.GONE

                if (variationName != null) {
                    if (variationName!!.equals(
                            "Host front camera - Viewer front camera",
                            ignoreCase = true
                        )
                        || variationName!!.equals(
                            "Host back camera - Viewer front camera",
                            ignoreCase = true
                        )
                        || variationName!!.equals(
                            "Host back camera - Viewer back camera",
                            ignoreCase = true
                        )
                    ) {
                        Logger.d("VariationNameCamera", "FromBroadcast")
                        val intent = Intent(
                            this@BroadCasterActivity,
                            VariationVideoActivity::class.java
                        )
                        intent.putExtra("VariationName", variationName)
                        intent.putExtra("VariationNo", variationNo)
                        intent.putExtra("portalId", portalConfigBean!!.portalId)
                        intent.putExtra("voiceCallType", "voiceCallSender")
                        startActivity(intent)
                    } else {
                        pressHomeButton()
                    }
                } else {
                    pressHomeButton()
                }
            }
        }.start()
        ErrorHandler.errorLog(
            this,
            "startCountDown()",
            javaClass.simpleName,
            "startCountDown() end"
        )
    }

    /**
     * Posts to the UI thread so callers on signaling or WebRTC threads can update the status. A
     * missing view is skipped.
     */
    private fun updateStatus(status: String) {
        RxScheduler.runOnUi(object : Action1<Any?> {
            override fun call(value: Any?) {
                if (txtStatus != null) {
                    txtStatus!!.visibility = View.VISIBLE
                    txtStatus!!.text = status
                }
                addLogs("startAudioRecording" + " :: updateStatus()")
            }
        })
    }

    /**
     * On return to the screen, "streaming is ongoing" and the continue button are shown only while
     * ICE is connected; the stop button always shows.
     */
    override fun onRestart() {
        super.onRestart()
        addLogs("onRestart()")
        if (iceConnected) {
            txtContinue!!.visibility = View.VISIBLE
            txtStatus!!.text = getString(R.string.strStreamingIsOngoing)
            txtStatus!!.visibility = View.VISIBLE
        }

        txtStopStreaming!!.visibility = View.VISIBLE
    }


    /**
     * Taps on the viewer-close, switch-camera, menu, stop and continue views.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.imgCloseViewer -> {
                addLogs("onClick() :: imgCloseViewer")
                portalLiveViewer()
            }
            R.id.txtSwitchCam -> {
                addLogs("onClick() :: txtSwitchCam")
                if (presenterFace != null) {
                    presenterFace!!.switchCameraVideoCapture()
                }
            }
            R.id.imgMenuDot -> {
                addLogs("onClick() :: imgMenuDot")
                showPopupOption(view)
            }
            R.id.txtStopStreaming -> {
                addLogs("onClick() :: txtStopStreaming")
                portalStopManually()
            }
            R.id.txtContinue -> {
                addLogs("onClick() :: txtContinue")
                // Continue needs a network. For the three camera variations it unbinds the
                // viewer-face overlay and brings VariationVideoActivity to the front with the
                // session data; other variations go home.
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    showToast(
                        resources
                            .getString(R.string.noInternetConnection)
                    )
                    return
                }
                // A null variationName compares as false and goes home.
                if (variationName.equals(
                        "Host front camera - Viewer front camera",
                        ignoreCase = true
                    )
                    || variationName.equals(
                        "Host back camera - Viewer front camera",
                        ignoreCase = true
                    )
                    || variationName.equals(
                        "Host back camera - Viewer back camera",
                        ignoreCase = true
                    )
                ) {
                    doUnbindViewerFaceService()
                    addLogs(
                        "VariationNo :: $variationNo" + "  :: VariationName :: " + variationName
                    )

                    val variationVideoIntent = Intent(
                        this@BroadCasterActivity,
                        VariationVideoActivity::class.java
                    )
                    variationVideoIntent.putExtra("VariationName", variationName)
                    variationVideoIntent.putExtra("VariationNo", variationNo)
                    variationVideoIntent.putExtra("portalId", portalConfigBean!!.portalId)
                    variationVideoIntent.putExtra("isViewerJoin", isViewerJoin)
                    variationVideoIntent.putExtra("voiceCallType", "voiceCallSender")
                    variationVideoIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    startActivityIfNeeded(variationVideoIntent, 0)
                } else {
                    pressHomeButton()
                }
                ErrorHandler.errorLog(
                    this,
                    "onClick()",
                    javaClass.simpleName,
                    "txtContinue_click  end"
                )
            }
            else -> {
            }
        }
    }

    /**
     * The floating overlay is unbound so it does not cover the screen. REORDER_TO_FRONT brings
     * this existing instance forward without recreating it, so onCreate does not run again.
     */
    private fun bringBroadcasterActFront(tag: String) {
        addLogs("bringBroadcasterActFront()")
        doUnbindFloatingViewService()
        logAndToast("Connection Error :: bringBroadcasterActFront : $tag")
        val intent = Intent(this@BroadCasterActivity, BroadCasterActivity::class.java)
        // bring the existing instance to the front
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivity(intent)
        enterAnimationAct()
    }

    /**
     * Network work is not allowed on the main thread (NetworkOnMainThreadException), so room
     * creation runs in doInBackground. The result is unused.
     */
    private fun createRoomBackGround() {
        addLogs("createRoomBackGround()")
        object : AsyncTask<Void?, Void?, String?>() {

            override fun doInBackground(vararg params: Void?): String? {
                connectXMPPRoom()
                return null
            }

            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)
            }
        }.execute()
    }


    /**
     * Loads page 1 with a loader, after closing the chat overlay, only when the service reports
     * list state 0; otherwise the tap has no effect.
     */
    private fun portalLiveViewer() {
        addLogs("portalLiveViewer()")
        if (portalService != null) {
            val viewerListStatus = portalService!!.ViewerListStatus()
            if (viewerListStatus != null) {
                if (viewerListStatus == 0) {
                    doUnbindFPresenterChatService()
                    pageNo = 1
                    loadLiveViewers(1, true)
                }
            }
        }
    }

    /**
     * Attaches the paging listener to rvChat; each load-more raises pageNo by one while isLoadMore
     * allows it.
     */
    private fun lazyLoading() {
        ErrorHandler.errorLog(
            this,
            "lazyLoading()",
            javaClass.simpleName,
            "lazyLoading  start"
        )
        mScrollListener = object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                if (isLoadMore) {
                    pageNo++
                    loadLiveViewers(pageNo, false)
                }
            }
        }
        if (rvChat != null) rvChat!!.addOnScrollListener((mScrollListener)!!)
        ErrorHandler.errorLog(
            this,
            "lazyLoading()",
            javaClass.simpleName,
            "lazyLoading  end"
        )
    }

    /**
     * GET the live viewers of the current portal
     *
     * @param pageNo pagination
     */
    private fun loadLiveViewers(pageNo: Int, isLoader: Boolean) {
        // Page 1 clears the list, and later pages append. The total count is shown through
        // updateViewerCounter and the list is handed to the portal overlay. An empty page stops
        // paging, and on page 1 it shows "no viewer found". Failures hide the loader and set the
        // admin error text.
        addLogs("getPortalVideoUrl()")

        // PREPARE THE REQUEST OBJECT
        val hashMapRequest: HashMap<String, String?> = LinkedHashMap()
        // The !! means a config must exist before the viewer list can be requested.
        hashMapRequest["PortalID"] = portalConfigBean?.portalId!!
        hashMapRequest["AccessToken"] = AppUtils.getAccessToken(this)
        hashMapRequest["Page"] = pageNo.toString()
        Logger.d(TAG, "getPortalVideoUrl() :: ${hashMapRequest - "AccessToken"}")

        txtViewCountMessage?.visibility = View.GONE

        if (isLoader) liveViewLoader?.visibility = View.VISIBLE
        else liveViewLoader?.visibility = View.GONE

        // GET THE URL TO BE CALLED
        val apiService = ApiClient.getClient().create(APIInterface::class.java)
        val call = apiService.getLiveViewers(hashMapRequest)
        addLogs("getPortalVideoUrl()" + "  URL :: " + call.request().url.toString())

        // CALL THE API
        val retrofitHelper = RetrofitHelper(this)
        retrofitHelper.callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(stringResponse: String, status: Boolean, message: String) {
                addLogs("getPortalVideoUrl()" + " :: onSuccess() :: message :: " + message)
                if (status) {
                    if (pageNo == 1) {
                        if (listLiveViewers != null) listLiveViewers!!.clear()
                    }
                    val liveViewerBean =
                        Gson().fromJson(
                            stringResponse,
                            LivePortalViewerBean::class.java
                        )
                    updateViewerCounter(liveViewerBean.data!!.totalViewers)
                    if (liveViewerBean.data!!.liveViewersCount!!.size > 0) {
                        if (listLiveViewers != null) listLiveViewers!!.addAll(liveViewerBean.data!!.liveViewersCount!!)
                        // oldUserList is the same list object, not a copy.
                        oldUserList = listLiveViewers
                    } else {
                        isLoadMore = false
                        if (pageNo == 1) {
                            txtViewCountMessage?.visibility = View.VISIBLE
                            txtViewCountMessage?.text = resources
                                .getString(R.string.noViewerFound)
                        }
                    }
                    if (portalService != null) portalService?.showLiveViewers(
                        listLiveViewers
                    )
                } else {
                    txtViewCountMessage?.visibility = View.VISIBLE
                    txtViewCountMessage?.text = message
                }
                liveViewLoader?.visibility = View.GONE
            }

            override fun onException(exception: String) {
                addLogs("getPortalVideoUrl()" + " :: onException() :: " + exception)
                liveViewLoader?.visibility = View.GONE
                txtViewCountMessage?.text = resources
                    .getString(R.string.ADMIN_ERROR)
            }

            override fun onResponseError(serverError: String) {
                addLogs("getPortalVideoUrl()" + " :: onResponseError() :: " + serverError)
                liveViewLoader?.visibility = View.GONE
                txtViewCountMessage?.text = resources
                    .getString(R.string.ADMIN_ERROR)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) {
                liveViewLoader?.visibility = View.GONE
                txtViewCountMessage?.text = resources
                    .getString(R.string.ADMIN_ERROR)
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                addLogs("getPortalVideoUrl()" + " :: isInternetConnected() :: " + isInternetConnected)
                if (!isInternetConnected) liveViewLoader?.visibility = View.GONE
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast)
                    showToast(getString(R.string.internetIsSlow))
            }
        })
    }


    /**
     * isScreenVisible follows onStart and onStop.
     */
    override fun onStart() {
        super.onStart()
        addLogs("onStart")
        isScreenVisible = true
    }

    override fun onStop() {
        super.onStop()
        addLogs("onStop()")
        isScreenVisible = false
    }

    /**
     * Forces icons on the popup and aligns it to the end edge. Only the viewers item has an
     * action, and the listener returns true for every item.
     */
    private fun showPopupOption(v: View) {
        addLogs("showPopupOption()")
        val popup = PopupMenu(this, v)
        popup.menuInflater.inflate(R.menu.broadcast_menu, popup.menu)

        popup.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.menuViewers) {
                portalLiveViewer()
            }
            true
        }
        val menu = popup.menu as MenuBuilder
        val menuHelper = MenuPopupHelper(this, menu, v)
        menuHelper.setForceShowIcon(true)
        menuHelper.gravity = Gravity.END
        menuHelper.show()
    }

    /**
     * Count-only request for the poll. A missing "Data" object makes optJSONObject return null;
     * the resulting exception is caught and logged.
     */
    private fun refreshCount() {
        val map: HashMap<String, String> = LinkedHashMap()
        portalConfigBean?.let {
            map["PortalID"] = it.portalId
        }
        map["AccessToken"] = AppUtils.getAccessToken(this)
        map["IsViewerCountOnly "] = true.toString()
        val liveViewers = ApiClient.getClient().create(APIInterface::class.java).getLiveViewers(map)
        addLogs("refreshCount() :: URL  " + liveViewers.request().url.toString())
        RetrofitHelper(this).callAPI(liveViewers, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                if (status) {
                    try {
                        val rootObj = JSONObject(fullResponse)
                        val dataObject = rootObj.optJSONObject("Data")

                        val count = dataObject.optString("total_viewers")
                        updateViewerCounter(count)

                    } catch (e: Exception) {
                        Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
                        addLogs("refreshCount() :: ===EXCEPTION===() :: " + e.message)
                    }
                }
            }
        })
    }

    /**
     * A non-blank count is parsed with toInt, so non-numeric text throws, and a blank count gives
     * 0. Every path ends with llViewCount hidden; the number reaches the presenter through
     * portalService.updateCount.
     */
    private fun updateViewerCounter(strCount: String) {
        addLogs("updateViewerCounter() :: count :: $strCount")
        if (AppUtils.isStrNotNull(strCount)) {
            llViewCount?.visibility = View.VISIBLE
            liveViewerCount = strCount.toInt()
            txtViewersCount?.text = liveViewerCount.toString()
        } else {
            liveViewerCount = 0
            llViewCount?.visibility = View.GONE
        }

        portalService?.updateCount(liveViewerCount)
        llViewCount?.visibility = View.GONE
    }

    /**
     * Success sets the unbind flag; mConnectionMicrophone does the rest.
     */
    fun doBindServiceMicrophone() {
        addLogs("doBindServiceMicrophone()")
        if (bindService(Intent(this, MicroPhonePortalService::class.java), mConnectionMicrophone, Context.BIND_AUTO_CREATE)) {
            mShouldUnbindServiceMicrophone = true
        } else {
            Log.e("BROADCASTERACTIVITY", "Error: The requested service doesn't " + "exist, or this client isn't allowed access to it")
        }
    }

    /**
     * Unbinds only after a successful bind.
     */
    fun doUnbindServiceMicrophone() {
        addLogs("doUnbindServiceMicrophone()")
        if (mShouldUnbindServiceMicrophone) {
            // Release information about the service's state.
            unbindService(mConnectionMicrophone)
            mShouldUnbindServiceMicrophone = false
        }
    }

    /**
     * PipSwitchListener receives the activity and handles the PIP switch changes.
     */
    private fun pipSwitch() {
        addLogs("pipSwitch()")
        switchPIP?.setOnCheckedChangeListener(PipSwitchListener(this))
        ErrorHandler.errorLog(this, "pipSwitch()", this.javaClass.simpleName, "pipSwitch  end")
    }

    /**
     * Called on resume so viewers are notified through the server; SendNotificationHandler handles
     * the response.
     */
    private fun sendNotificationToUser() {
        val map: HashMap<String, String> = LinkedHashMap()
        map["PortalID"] = portalConfigBean!!.portalId
        map["AccessToken"] = AppUtils.getAccessToken(this)
        Logger.d(TAG, "notificationPortal :: $map")
        val sendResumePortalNotification = ApiClient.getClient().create(APIInterface::class.java).sendResumePortalNotification(map)
        addLogs("sendNotificationToUser() :: URL :: " + sendResumePortalNotification.request().url.toString())
        RetrofitHelper(this).callAPI(sendResumePortalNotification, SendNotificationHandler())
        ErrorHandler.errorLog(this, "sendNotificationToUser()", this.javaClass.simpleName, "sendNotificationToUser  end")
    }

    /**
     * An empty status marks the tap as "NotificationTap", otherwise "accept". From Android O,
     * channel "0" is created once with high importance. Request codes 10, 11 and 12 make three
     * distinct PendingIntents, and each captures the extras at creation: tap, then "reject", then
     * "accept".
     */
    private fun displayCustomNotificationAction(title: String?, message: String?, intent: Intent, notificationId: Int, status: String) {
        addLogs("displayCustomNotificationAction() :: Audio Permission")
        ErrorHandler.errorLog(this, "displayCustomNotificationAction()", this.javaClass.simpleName, "displayCustomNotificationAction  start")

        var pendingIntent: PendingIntent? = null

        if (notifManager == null) {
            notifManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }

        intent.putExtra("notification_id", notificationId)
        if (status == "") {
            intent.putExtra("requestType", "NotificationTap")
        } else {
            intent.putExtra("requestType", "accept")
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mChannel == null) {
                val importance = NotificationManager.IMPORTANCE_HIGH
                mChannel = NotificationChannel("0", title, importance)
                mChannel!!.description = message
                mChannel!!.enableVibration(true)
                notifManager!!.createNotificationChannel(mChannel!!)
            }
            val builder: NotificationCompat.Builder = NotificationCompat.Builder(this, "0")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            pendingIntent = PendingIntent.getBroadcast(this, 10, intent, PendingIntent.FLAG_UPDATE_CURRENT)

            builder.setContentTitle(title) // required

                .setSmallIcon(AppUtils.getNotificationIcon()) // required

                .setContentText(message) // required

                .setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true)

                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setBadgeIconType(R.mipmap.ic_launcher).setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(title)
                    .bigText(message))

            // The same Intent object is changed after the content PendingIntent is made; the
            // earlier PendingIntent keeps its own copy.
            intent.putExtra("requestType", "reject")
            val rejectPortalRequest: PendingIntent =
                PendingIntent.getBroadcast(this, 11, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            builder.addAction(R.drawable.ic_close, resources.getString(R.string.btnRejectPortalRequest), rejectPortalRequest)

            intent.putExtra("requestType", "accept")
            val joinPortal = PendingIntent.getBroadcast(this, 12, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            builder.addAction(R.drawable.ic_done, resources.getString(R.string.btnJoinPortal), joinPortal)
            val notification: Notification = builder.build()
            notifManager!!.notify(notificationId, notification)

        } else {

            // Before Android O there is no channel. The content intent uses code 10 and the reject
            // and accept actions codes 11 and 12.
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            var acceptPortalRequest = PendingIntent.getBroadcast(this, 10, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            val notificationBuilder = NotificationCompat.Builder(this).setContentTitle(title).setContentText(message).setAutoCancel(true)
                .setColor(ContextCompat.getColor(baseContext, R.color.colorPrimary)).setSound(defaultSoundUri).setSmallIcon(AppUtils.getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)).setBadgeIconType(R.mipmap.ic_launcher)
                .setContentIntent(acceptPortalRequest).setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message))

            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            intent.putExtra("requestType", "reject")
            acceptPortalRequest = PendingIntent.getBroadcast(this, 11, intent, PendingIntent.FLAG_UPDATE_CURRENT)

            notificationBuilder.addAction(R.drawable.ic_close, resources.getString(R.string.btnRejectPortalRequest), acceptPortalRequest)

            intent.putExtra("requestType", "accept")
            val joinPortal = PendingIntent.getBroadcast(this, 12, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            notificationBuilder.addAction(R.drawable.ic_done, resources.getString(R.string.btnJoinPortal), joinPortal)

            val notificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            notificationManager.notify(notificationId, notificationBuilder.build())
        }
    }

    /**
     * Sends the audio-access grant for the given user through the room.
     */
    fun giveAccess(accessUserID: String?) {
        addLogs("Audio Permission ::  Granted")
        val message = XMPPEvent().giveAccessAudio(accessUserID)
        Companion.sendXMPPMessage(message)
    }

    /**
     * Sends the refusal for the given user through the room.
     */
    fun accessDenied(accessUserID: String?) {
        addLogs("Audio Permission ::  accessDenied")
        val message = XMPPEvent().accessDenied(accessUserID)
        Companion.sendXMPPMessage(message)
    }


    /**
     * Appends on an IO-dispatcher coroutine, so entries may land out of call order; each append
     * takes the shared StringBuilder's lock.
     */
    internal fun addLogs(logData: String) {
        // The append uses GlobalScope, so it is not tied to the activity and can still land after
        // onDestroy has read logBuilder.
        GlobalScope.launch(Dispatchers.IO) {
            Logger.d(TAG, "addLogs : $logData")
            synchronized(logBuilder) { logBuilder.append(logData).append("\n") }

        }
    }


    /**
     * Reacts to phone call state through the static companion state, because a receiver has no
     * activity. Each handler uses mContext?.javaClass!!, so it throws if no activity has set
     * mContext in this process.
     */
    class CallReceiver : PhoneCallReceiver() {


        /**
         * Pauses only while LIVE, not IDLE or already PAUSE, and then marks the pause as
         * call-made.
         */
        override fun onIncomingCallStarted(
            ctx: Context?,
            number: String?,
            start: Date?
        ) {

            ErrorHandler
                .errorLog(
                    mContext,
                    "onIncomingCallStarted()",
                    mContext?.javaClass!!.simpleName,
                    "onIncomingCallStarted start"
                )

            // A portal the presenter paused stays PAUSE here, so the flag stays false and the
            // call's end will not resume it.
            if (BroadCasterActivity.applicationStatus != Constant.APP_STATUS_IDLE && BroadCasterActivity.applicationStatus != Constant.APP_STATUS_PAUSE) {

                BroadCasterActivity.pausePortal()
                isAppPauseFromCall = true
                Toast.makeText(ctx, R.string.portalPaused, Toast.LENGTH_LONG).show()


            }

            ErrorHandler
                .errorLog(
                    mContext,
                    "onIncomingCallStarted()",
                    mContext?.javaClass!!.simpleName,
                    "onIncomingCallStarted end"
                )

        }

        /**
         * Outgoing calls pause under the same rule as incoming ones.
         */
        override fun onOutgoingCallStarted(
            ctx: Context?,
            number: String?,
            start: Date?
        ) {

            ErrorHandler
                .errorLog(
                    mContext,
                    "onOutgoingCallStarted()",
                    mContext?.javaClass!!.simpleName,
                    "onOutgoingCallStarted start"
                )

            if (BroadCasterActivity.applicationStatus != Constant.APP_STATUS_IDLE && BroadCasterActivity.applicationStatus != Constant.APP_STATUS_PAUSE) {

                BroadCasterActivity.pausePortal()
                isAppPauseFromCall = true
                Toast.makeText(ctx, R.string.portalPaused, Toast.LENGTH_LONG).show()

            }

            ErrorHandler
                .errorLog(
                    mContext,
                    "onOutgoingCallStarted()",
                    mContext?.javaClass!!.simpleName,
                    "onOutgoingCallStarted end"
                )

        }

        /**
         * Resumes only when not idle and the pause came from a call. For example, a manual pause
         * leaves the flag false, so the portal stays paused after the call.
         */
        override fun onIncomingCallEnded(
            ctx: Context?,
            number: String?,
            start: Date?,
            end: Date?
        ) {


            ErrorHandler
                .errorLog(
                    mContext,
                    "onIncomingCallEnded()",
                    mContext?.javaClass!!.simpleName,
                    "onIncomingCallEnded start"
                )

            // The flag is cleared after resuming, so a second end event does nothing.
            if (BroadCasterActivity.applicationStatus != Constant.APP_STATUS_IDLE && isAppPauseFromCall) {

                BroadCasterActivity.resumePortal()
                Toast.makeText(ctx, R.string.portalResume, Toast.LENGTH_LONG).show()
                isAppPauseFromCall = false
            }

            ErrorHandler
                .errorLog(
                    mContext,
                    "onIncomingCallEnded()",
                    mContext?.javaClass!!.simpleName,
                    "onIncomingCallEnded end"
                )

        }

        /**
         * Same rule as an incoming call ending.
         */
        override fun onOutgoingCallEnded(
            ctx: Context?,
            number: String?,
            start: Date?,
            end: Date?
        ) {
            ErrorHandler
                .errorLog(
                    mContext,
                    "onOutgoingCallEnded()",
                    mContext?.javaClass!!.simpleName,
                    "onOutgoingCallEnded start"
                )
            if (BroadCasterActivity.applicationStatus != Constant.APP_STATUS_IDLE && isAppPauseFromCall) {

                BroadCasterActivity.resumePortal()
                Toast.makeText(ctx, R.string.portalResume, Toast.LENGTH_LONG).show()
                isAppPauseFromCall = false
            }
            ErrorHandler
                .errorLog(
                    mContext,
                    "onOutgoingCallEnded()",
                    mContext?.javaClass!!.simpleName,
                    "onOutgoingCallEnded end"
                )

        }

        /**
         * A missed call ends the call state, so it resumes a call-made pause under the same rule.
         */
        override fun onMissedCall(
            ctx: Context?,
            number: String?,
            start: Date?
        ) {

            ErrorHandler
                .errorLog(
                    mContext,
                    "onMissedCall()",
                    mContext?.javaClass!!.simpleName,
                    "onMissedCall start"
                )
            if (BroadCasterActivity.applicationStatus != Constant.APP_STATUS_IDLE && isAppPauseFromCall) {

                BroadCasterActivity.resumePortal()
                Toast.makeText(ctx, R.string.portalResume, Toast.LENGTH_LONG).show()
                isAppPauseFromCall = false
            }

            ErrorHandler
                .errorLog(
                    mContext,
                    "onMissedCall()",
                    mContext?.javaClass!!.simpleName,
                    "onMissedCall end"
                )

        }
    }


}
