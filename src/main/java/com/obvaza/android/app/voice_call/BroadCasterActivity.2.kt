package com.obvaza.android.app.voice_call

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Handler
import android.os.IBinder
import com.obvaza.android.app.PresenterFace
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ChatMessage
import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.modal.PortalConfigBean
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ChatMediaViewActivity
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.voice_call.head.OnlinePortalViewerService
import com.obvaza.android.app.voice_call.head.PresenterChatService
import com.obvaza.android.app.voice_call.service.FloatingViewService
import com.obvaza.android.app.voice_call.service.MicroPhonePortalService
import com.obvaza.android.app.voice_call.service.PortalService
import com.obvaza.android.app.voice_call.service.ServiceCallbacks
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.voice_call.utils.XMPPEvent
import com.obvaza.android.app.voice_call.vf.ViewerFaceServiceVF
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient
import java.util.ArrayList
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import rx.functions.Action1

class BroadCasterActivity : ParentActivity(),
        PeerConnectionClient.PeerConnectionEvents, ServiceCallbacks, ViewerFaceServiceVF.ViewerFaceServiceCallback {

    companion object {

        private val TAG: String = BroadCasterActivity::class.java.simpleName

        /**
         * Shared across instances in the companion. The values 7 and 8 turn on viewer-face video
         * handling.
         */
        var variationNo = 0

        /**
         * Held statically so code outside this activity can reach the bound service. It is cleared
         * only in onServiceDisconnected.
         */
        var portalService: PortalService? = null

        var portalConfigBean: PortalConfigBean? = null

        private var portalMicrophoneAudio: PortalMicrophoneAudio? = null

        /**
         * Static, so the flag outlives a recreated activity.
         */
        private var isAppPauseFromCall = false
    }

    private var IsCallConnected = false
    var presenterFace: PresenterFace? = null
    private var floatingViewService: FloatingViewService? = null
    private var chatMessageArrayList: ArrayList<ChatMessage>? = null
    private var pageNo = 0
    private var portalIsPause = false
    private var profileImagePath = ""
    private var displayName = ""
    /**
     * Handler() with no Looper binds to the creating thread's looper, here the main thread.
     */
    private val handlerViewerCount = Handler()

    /**
     * Polling interval in milliseconds for viewerCountRunnable.
     */
    private val API_CALL_TIME = 10000

    private var presenterChatService: PresenterChatService? = null
    private var onlinePortalViewerService: OnlinePortalViewerService? = null

    /**
     * PresenterFace data
     */
    var presenterName: String? = null

    private var viewerFaceService: ViewerFaceServiceVF? = null

    private var isViewerJoin = true
    private var accessUserID = ""

    //region MediaType
    private val txtMediaType = "text/plain".toMediaTypeOrNull()
    private val imageMediaType = "image/jpeg".toMediaTypeOrNull()

    private val floatingServiceConnection = object : ServiceConnection {

        // Called when the connection with the service is established
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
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

    var floatingServiceCallbacks: FloatingViewService.FloatingServiceCallbacks = object : FloatingViewService.FloatingServiceCallbacks {
        override fun onVideoClick() {
            addLogs("Click")
        }

        // The viewer list is hidden and its service unbound first, so the viewer list and the chat
        // overlay never show together.
        override fun onCommentClick(isShowComment: Boolean) {
            addLogs("FloatingServiceCallbacks() :: onCommentClick()")
            if (portalService != null) {
                portalService?.hideViewerList()
            }
            /*Unbind portal viewer service*/
            doUnbindPortalViewerService()

            // isShowComment decides between binding the presenter chat and unbinding it.
            if (isShowComment) {
                presenterChat()
            } else {
                doUnbindFPresenterChatService()
            }
        }

        override fun onSettingClick() {
            addLogs("Click")
        }

        override fun onPausePortal() {
            ErrorHandler.errorLog(this@BroadCasterActivity, "onPausePortal()", javaClass.simpleName, "onPausePortal  start")
            logAndToast("Portal pause by presenter")
            addLogs("FloatingServiceCallbacks()  :: onPausePortal()")

            // The pause flag is set before pausePortal() runs, so code that reads portalIsPause
            // during the pause sees the new state.
            portalIsPause = true
            pausePortal()

            // Both pause and resume clear isAppPauseFromCall, because these are explicit presenter
            // actions.
            isAppPauseFromCall = false

            //region viewer face
            if (presenterFace != null) {
                // Viewer-face video is toggled only for variations 7 and 8, and only while
                // presenterFace exists.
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

        override fun onResumePortal() {
            logAndToast("Portal resume by presenter")
            addLogs("FloatingServiceCallbacks()  :: onResumePortal()")

            //Send notification to remaining users
            sendNotificationToUser()

            // The flag is cleared before resumePortal(), mirroring the order in onPausePortal().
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

        override fun onPortalStop() {
            addLogs("FloatingServiceCallbacks()  :: onPortalStop()")
            portalStopManually()
        }

        override fun onGetViewers() {
            addLogs("FloatingServiceCallbacks()  :: onGetViewers()")
            portalLiveViewer()
        }
    }

    private val presenterChatServiceConnection = object : ServiceConnection {

        // Called when the connection with the service is established
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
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

    var presenterServiceCallback: PresenterChatService.PresenterServiceCallback = object : PresenterChatService.PresenterServiceCallback {
        override fun onNewChatSend(message: String) {
            ErrorHandler.errorLog(this@BroadCasterActivity, "presenterServiceCallback()", javaClass.simpleName, "onNewChatSend start")
            if (AppUtils.isStrNotNull(message)) {
                val chatVal = ChatMessage()
                chatVal.chatId = "portalLiveChat"
                chatVal.mimeType = ChatMimeType.TEXT.toString()
                chatVal.message = message
                chatVal.accessToken = AppUtils.getAccessToken(this@BroadCasterActivity)
                // The int preference is turned into a string, because ChatMessage carries userId
                // as text.
                chatVal.userId = PreferenceManager.getIntPreference(this@BroadCasterActivity, "userID").toString() + ""
                chatVal.userName = displayName
                chatVal.userProfile = profileImagePath
                // presenterName and portalConfigBean are force-unwrapped, so a chat send before
                // both are set throws.
                chatVal.roomName = presenterName!!
                chatVal.portalId = portalConfigBean!!.portalId
                chatVal.timeStamp = AppUtils.getCurrentTime()

                chatVal.nameColor = resources.getColor(R.color.chatFromUserName)
                chatVal.viewType = 1

                // The message is appended locally before it is sent and saved. A null
                // chatMessageArrayList throws here, before anything goes out.
                chatMessageArrayList!!.add(chatVal)

                //Send the text chat message
                sendAndUpdateMessage(chatVal)

                savePortalChat(chatVal)
            }
            ErrorHandler.errorLog(this@BroadCasterActivity, "presenterServiceCallback()", javaClass.simpleName, "onNewChatSend end")
        }

        override fun stopSelfPresenterChatService() {
            ErrorHandler.errorLog(this@BroadCasterActivity, "stopSelfPresenterChatService()", javaClass.simpleName, "stopSelfPresenterChatService start")
            // A null floatingViewService is tolerated, and the unbind below still runs.
            if (floatingViewService != null) {
                floatingViewService?.showComment = false
            }
            ErrorHandler.errorLog(this@BroadCasterActivity, "stopSelfPresenterChatService()", javaClass.simpleName, "stopSelfPresenterChatService end")
            doUnbindFPresenterChatService()
        }

        override fun addAttachment(type: String) {
            // The chat overlay is closed first, before the picker for the chosen attachment type
            // opens.
            stopSelfPresenterChatService()

            // An unrecognised type, including an empty one, falls through to openDocument().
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

        override fun onViewMedia(filePath: String) {
            ErrorHandler.errorLog(this@BroadCasterActivity, "onViewMedia()", javaClass.simpleName, "onViewMedia  start")
            stopSelfPresenterChatService()
            if (AppUtils.isStrNotNull(filePath)) {
                // Takes everything from the last dot on, dot included, so "a/b.JPG" yields ".JPG".
                // A path with no dot makes lastIndexOf return -1 and substring throws.
                val extention = filePath.substring(filePath.lastIndexOf("."))
                // The case-insensitive match covers jpg, jpeg, png and gif, which open in
                // ChatMediaViewActivity. Every other extension goes to an ACTION_VIEW intent built
                // from the raw path.
                if (extention.equals(".jpg", true) ||
                        extention.equals(".jpeg", true) ||
                        extention.equals(".png", true) ||
                        extention.equals(".gif", true)) {
                    val i = Intent(this@BroadCasterActivity, ChatMediaViewActivity::class.java)
                    // FLAG_ACTIVITY_NEW_TASK is added on the in-app media viewer. Both branches
                    // use request code 203.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    i.putExtra("filePath", filePath)
                    i.putExtra("mime_type", "")
                    startActivityForResult(i, 203)
                } else {
                    val intend = Intent(Intent.ACTION_VIEW, Uri.parse(filePath))
                    startActivityForResult(intend, 203)
                }
            }
            ErrorHandler.errorLog(this@BroadCasterActivity, "onViewMedia()", javaClass.simpleName, "onViewMedia  end")
        }

        override fun onViewUserProfile(userName: String) {
            ErrorHandler.errorLog(this@BroadCasterActivity, "onViewUserProfile()", javaClass.simpleName, "onViewUserProfile  start")
            callUserIdFromUserName(userName)
            ErrorHandler.errorLog(this@BroadCasterActivity, "onViewUserProfile()", javaClass.simpleName, "onViewUserProfile  end")
        }
    }

    private val mConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            ErrorHandler.errorLog(this@BroadCasterActivity, "mConnection()", this@BroadCasterActivity.javaClass.simpleName, "onServiceConnected()  start")
            // Once bound, the view is attached and both callback sets are registered before
            // initPeerConfig() and startScreenCapture(). Any event the service raises during setup
            // therefore already has a listener.
            portalService = (service as PortalService.LocalBinder).getService()
            portalService?.bindView()
            portalService?.setCallbacks(this@BroadCasterActivity) // register
            portalService?.setPortalCallbacks(portalServiceCallbacks)
            addLogs("doBindService :: ServiceConnection")
            initPeerConfig()
            startScreenCapture()
            ErrorHandler.errorLog(this@BroadCasterActivity, "mConnection()", this@BroadCasterActivity.javaClass.simpleName, "onServiceConnected()  end")
        }

        override fun onServiceDisconnected(className: ComponentName) {
            ErrorHandler.errorLog(this@BroadCasterActivity, "mConnection()", this@BroadCasterActivity.javaClass.simpleName, "onServiceDisconnected() start")
            // Only the reference is cleared. Peer setup and screen capture are not torn down here.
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
        override fun recordingStarted() {
            ErrorHandler.errorLog(this@BroadCasterActivity, "recordingStarted()", this@BroadCasterActivity.javaClass.simpleName, "recordingStarted  start")
            Logger.d(TAG, "WavRecorder :: recordingStarted")
        }

        override fun recordingEnd() {
            Logger.d(TAG, "WavRecorder :: recordingEnd")
            ErrorHandler.errorLog(this@BroadCasterActivity, "recordingStarted()", this@BroadCasterActivity.javaClass.simpleName, "recordingEnd  end")
        }

        override fun recordingData(data: ByteArray) {
            ErrorHandler.errorLog(this@BroadCasterActivity, "recordingData()", this@BroadCasterActivity.javaClass.simpleName, "recordingData  start")
            // The audio bytes are not forwarded here. Only an empty UI action is scheduled, and
            // only while IsCallConnected is true.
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
            ErrorHandler.errorLog(this@BroadCasterActivity, "portalViewerServiceConnection()", this@BroadCasterActivity.javaClass.simpleName, "onServiceConnected()  start")
            onlinePortalViewerService = (service as OnlinePortalViewerService.LocalBinder).getService()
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

    var portalViewerCallback: OnlinePortalViewerService.PortalViewerCallback = object : OnlinePortalViewerService.PortalViewerCallback {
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
            viewerFaceService = (service as ViewerFaceServiceVF.LocalBinder).service
            // The activity itself is the callback, since it implements ViewerFaceServiceCallback.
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
        // The XMPP binding is only logged, and no service reference is kept.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            addLogs("doBindXMPPService ::  onServiceConnected()")
        }

        override fun onServiceDisconnected(name: ComponentName) {
            addLogs("doBindXMPPService ::  onServiceDisconnected()")
        }
    }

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

    private val ACTION_XMPP_ROOM_CREATED = "XMPP Room created"
    private val ACTION_XMPP_ROOM_ERROR = "XMPP Room creating error"

    /**
     * Live viewer
     */
    private var viewerCountRunnable: Runnable? = object : Runnable {
        override fun run() {
            ErrorHandler.errorLog(this@BroadCasterActivity, "viewerCountRunnable()", javaClass.simpleName, "viewerCountRunnable==  start")
            if (portalService != null) {
                // A ViewerListStatus() of 0 restarts the viewer list from page 1; any other value
                // only refreshes the count.
                if (portalService?.ViewerListStatus() == 0) {
                    pageNo = 1
                    getPortalVideoUrl(pageNo, false)
                } else {
                    refreshCount()
                }
            }

            // Re-posts itself every API_CALL_TIME ms (10000 ms, so every 10 s), even when
            // portalService is null, so polling keeps going until the runnable is removed from
            // handlerViewerCount.
            handlerViewerCount.postDelayed(this, API_CALL_TIME.toLong())
            ErrorHandler.errorLog(this@BroadCasterActivity, "viewerCountRunnable()", javaClass.simpleName, "viewerCountRunnable==  end")
        }
    }

    private val mConnectionMicrophone = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            addLogs("onServiceConnected() :: Microphone")
            // We've bound to MicroPhonePortalService, cast the IBinder and get LocalService instance
            val binder = service as MicroPhonePortalService.LocalBinder
            val microPhonePortalService = binder.service

            // portalConfigBean is force-unwrapped, so it must be set before the microphone service
            // connects. The instance is held in the companion, so it is shared across activity
            // instances.
            portalMicrophoneAudio = PortalMicrophoneAudio(this@BroadCasterActivity, presenterName, microPhonePortalService, portalConfigBean!!)
            // The microphone peer is configured and the service callbacks are registered before
            // startCall(). Otherwise server events from the call would arrive with no handler.
            portalMicrophoneAudio!!.initPeerConfig()
            microPhonePortalService.setCallbacks(serviceCallbacksMicrophone)
            portalMicrophoneAudio!!.startCall()

        }

        override fun onServiceDisconnected(className: ComponentName) {
            addLogs("onServiceDisconnected() :: MicrophoneService")
        }
    }
    var serviceCallbacksMicrophone: ServiceCallbacks = object : ServiceCallbacks {
        override fun onServerConnected() {
            Logger.d(TAG, "onServerConnected() :: MicroPhoneService")
            addLogs("onServerConnected() :: MicroPhoneService")
            // Server events are dropped while portalMicrophoneAudio is still null, that is, before
            // the microphone service has connected.
            if (portalMicrophoneAudio != null) portalMicrophoneAudio!!.onServerConnected()
            ErrorHandler.errorLog(this@BroadCasterActivity, "serviceCallbacksMicrophone()", javaClass.simpleName, "onServiceConnected()  end")
        }

        override fun onPresenterServerMessage(serverResponse: String) {
            if (portalMicrophoneAudio != null) portalMicrophoneAudio!!.onPresenterServerMessage(serverResponse)
            ErrorHandler.errorLog(this@BroadCasterActivity, "serviceCallbacksMicrophone()", javaClass.simpleName,
                    "onPresenterServerMessage()  end")
        }

        // The microphone stream's close, error and viewer events are only logged here and trigger
        // no teardown.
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
        override fun onViewerCountClick() {
            Logger.d(TAG, "PortalServiceCallbacks")
            addLogs("onViewerCountClick")
            portalLiveViewer()
        }

        // Paging comes straight from the service and is forwarded with its own page number and
        // loader flag.
        override fun onLoadMore(page: Int, isLoader: Boolean) {
            getPortalVideoUrl(page, isLoader)
        }
    }
    //endregion

    //region ViewerCameraReceiver
    private val viewerCameraReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            addLogs("viewerCameraReceiver:: VIEWER_CAMERA_PIP ")
            // Each receipt of this broadcast sends a fresh viewer-camera XMPP message.
            val message = XMPPEvent().viewerCamera()
            sendXMPPMessage(message)
        }
    }
    //endregion

}
