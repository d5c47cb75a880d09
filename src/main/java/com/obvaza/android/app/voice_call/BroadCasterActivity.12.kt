package com.obvaza.android.app.voice_call

import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.obvaza.android.app.R
import com.obvaza.android.app.fcm.NotificationBroadcastReceiver
import com.obvaza.android.app.modal.ChatMessage
import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.activity.VariationCameraActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.voice_call.head.PresenterChatService
import com.obvaza.android.app.voice_call.service.ServiceCallbacks
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.voice_call.utils.XMPPEvent
import com.obvaza.android.app.voice_call.utils.XMPPMessageResponse
import com.obvaza.android.app.voice_call.vf.ViewerFaceServiceVF
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient
import com.obvaza.android.app.xmpp.MyXMPPService
import org.jivesoftware.smack.MessageListener
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smackx.muc.MultiUserChat
import org.json.JSONException
import org.json.JSONObject
import rx.functions.Action1

class BroadCasterActivity : ParentActivity(), PeerConnectionClient.PeerConnectionEvents, ServiceCallbacks, ViewerFaceServiceVF.ViewerFaceServiceCallback {

    private val EVENT_PORTAL_BROAD_CAST = "Portal Broadcast"
    private val ACTION_XMPP_ROOM_CREATED = "XMPP Room Created"
    private val ACTION_XMPP_ROOM_ERROR = "XMPP Room Error"

    private var chatMessageArrayList: ArrayList<ChatMessage>? = null
    private var mShouldUnbindPresenterService: Boolean = false
    private var mShouldUnbindViewerFaceService: Boolean = false
    private var myUserId: String? = null
    private var portalIsPause: Boolean = false
    private var presenterChatService: PresenterChatService? = null
    var presenterName: String? = null

    override fun stopSelfViewerFaceService() {
        doUnbindViewerFaceService()
    }

    /****
     * XMPP ROOM Creation
     */
    private var isXMPPRoomCreatedORJoined: Boolean = false

    private fun connectXMPPRoom() {

        try {

            addLogs("connectXMPPRoom () " + presenterName)

            // The flag is set once a room object exists, even if the join did not succeed, so
            // later calls return here and never retry the join.
            if (isXMPPRoomCreatedORJoined) {
                Logger.d(TAG, "xmpp group is already joined")
                return
            }

            // presenterName must be set before this call; a null name throws here and ends in the
            // catch block with the flag still false.
            multiUserChat = createXMPPRoom(AppUtils.removeSpace(presenterName!!))

            multiUserChat?.let { room ->

                isXMPPRoomCreatedORJoined = true

                room.addMessageListener(object : MessageListener {
                    override fun processMessage(message: Message) {
                        if (AppUtils.isStrNotNull(message.body)) {
                            Logger.d(TAG, "processMessage xmpp :: " + message.body)
                            handleXMPPMessage(message.body)
                        }
                    }
                })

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

        // Written on every path, including the early return case above and after an exception.
        ErrorHandler.errorLog(this, "connectXMPPRoom()", javaClass.simpleName, "connectXMPPRoom end")
    }

    /*************************************  XMPP Messages Handling   */

    private var gson: Gson? = null

    fun handleXMPPMessage(xmppMessageStr: String) {
        try {
            // gson must be set before any room message arrives; a null gson or invalid JSON is
            // caught at the end of this method and only logged.
            val xmppMessageResponse = gson!!.fromJson(xmppMessageStr, XMPPMessageResponse::class.java)

            val event = xmppMessageResponse.id.toString()

            addLogs("handleXMPPMessage() :: Event " + event)

            // Event ids not listed here are ignored.
            when (event) {

                "portalLiveChat" -> {

                    // The Smack listener runs off the main thread, so list updates, service calls
                    // and toasts are moved to the UI thread.
                    RxScheduler.runOnUi(Action1<Any> {
                        if (AppUtils.isStrNotNull(xmppMessageStr)) {

                            val message = getChatMessageFromJson(xmppMessageStr)

                            message?.let {
                                //  Skip messages that come back from this user
                                if (message.userId.equals(myUserId, ignoreCase = true)) {
                                    return@Action1
                                }

                                message.timeStamp = AppUtils.getCurrentTime()
                                // View type 2 marks an incoming message, as distinct from ones
                                // this user sent.
                                message.viewType = 2
                                // chatMessageArrayList must be created before messages arrive; a
                                // null list throws inside this UI action, outside the try around
                                // the message parsing.
                                chatMessageArrayList!!.add(message)

                                presenterChatService?.onNewChatMessage(message)

                                // A toast is shown only while the presenter chat service is not
                                // bound, so chat is visible in one place at a time.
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

                    // A viewer asking for the pause state gets a pause event back only while the
                    // portal is paused; when playing, no reply is sent.
                    if (portalIsPause) {

                        val xmPPMessage = XMPPEvent().portalPause()
                        sendXMPPMessage(xmPPMessage)

                        addLogs("handleXMPPMessage() :: VIEWER_PORTAL_PAUSE_OR_PLAY ")
                    }

                }

                "viewerFrontCameraOn" -> {

                    try {
                        isViewerJoin = true

                        Logger.d("XMPPCameraOnUserId", "$xmppMessageStr camera On")
                        // The viewer id is read from the "myUserId" field; if it is missing the
                        // JSONException is logged, and the viewer face is still started below.
                        viewerUserId = JSONObject(xmppMessageStr).getString("myUserId")
                        addLogs("handleXMPPMessage() :: PORTAL_LIVE_VIEWER_FRONT_CAMERA_ON ")

                    } catch (je: JSONException) {
                        je.printStackTrace()
                        addLogs("handleXMPPMessage() :: PORTAL_LIVE_VIEWER_FRONT_CAMERA_ON EXCEPTION :: " + je.message)

                        ErrorHandler.errorLog(this@BroadCasterActivity, "case XMPPEvent.PORTAL_LIVE_VIEWER_FRONT_CAMERA_ON:", javaClass.simpleName, "===EXCEPTION===" + je.message)
                    }

                    // The viewer face service is bound even when parsing the viewer id failed
                    // above.
                    RxScheduler.runOnUi(Action1<Any> { portalViewerFace() })
                }

                "viewerFrontCameraOff" -> {

                    isViewerJoin = false
                    // Unbinding happens before the overlay view is hidden, and on the message
                    // thread rather than the UI thread.
                    doUnbindViewerFaceService()

                    runOnUiThread(object : Runnable {
                        override fun run() {
                            try {

                                // viewer_sv is a static view on another activity and may be null
                                // when that screen is not open; the safe calls skip it then.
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

                    RxScheduler.runOnUi(Action1<Any> {
                        // The permission text is built before accessUserID is read from this
                        // message, so it names the previous requester, or null on the first
                        // request.
                        showPermission(this@BroadCasterActivity, "Request permission from user $accessUserID")
                        try {
                            val json = JSONObject(xmppMessageStr)
                            accessUserID = json.getString("userId")

                            val broadcastIntent = Intent(this@BroadCasterActivity, NotificationBroadcastReceiver::class.java)
                            broadcastIntent.putExtra("fromView", "notification")
                            broadcastIntent.putExtra("UserId", accessUserID)
                            broadcastIntent.putExtra("notificationType", "audio_accept_reject")

                            displayCustomNotificationAction(resources.getString(R.string.app_name), "Request permission for Speak", broadcastIntent, AppUtils.getRandomColor(), "")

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

                            // The !! makes a message that fails to parse throw inside the UI
                            // action, where the outer try in this method does not catch it.
                            val message = getChatMessageFromJson(xmppMessageStr)!!
                            // add poster emoji chat view
                            if (presenterChatService != null) {
                                // The context is set before each emoji message so the service
                                // draws with this activity.
                                presenterChatService!!.setActivityContext(this@BroadCasterActivity)

                                presenterChatService!!.onNewEmojiChatMessage(message)
                            }

                            if (!mShouldUnbindPresenterService) {
                                //  Show in toast
                                val stringBuffer = StringBuffer(message.userName).append(" : ")
                                // For emoji chat the emoji is passed as a separate toast argument
                                // instead of being appended to the text.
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

    private fun portalViewerFace() {

        // From API 23 the overlay permission must be granted, or the face service is not bound at
        // all; older versions bind without the check.
        if (Build.VERSION.SDK_INT >= 23) {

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

    fun doBindViewerFaceService() {

        val intent = Intent(this, ViewerFaceServiceVF::class.java)
        // The prefix marks the viewer-face portal name given to the service.
        intent.putExtra("portalName", "VF_" + presenterName)
        Logger.d(TAG, "VatiationFromBind" + variationNo + " variation name" + variationName)
        intent.putExtra("VariationNo", variationNo)
        intent.putExtra("VariationName", variationName)

        addLogs("doBindViewerFaceService() :: VatiationFromBind :: " + variationNo + " variation name :: " + variationName)

        // The flag value 1 is Context.BIND_AUTO_CREATE, so the service is created on bind if not
        // running; mShouldUnbindViewerFaceService records success so unbind is only called after a
        // successful bind.
        if (bindService(intent, viewerFaceServiceConnection, 1)) {
            mShouldUnbindViewerFaceService = true
            Logger.d("Services_call", "true")

        } else {
            mShouldUnbindViewerFaceService = false
            Logger.d("Services_call", "Error")

            Logger.e(TAG, "Error: The requested service doesn't " + "exist, or this client isn't allowed access to it")
        }
    }

    /**
     * Guarded by the flag because unbindService throws IllegalArgumentException for a connection
     * that is not bound; this makes repeated calls, such as from a camera-off message and
     * stopSelfViewerFaceService, harmless.
     */
    fun doUnbindViewerFaceService() {
        if (mShouldUnbindViewerFaceService) {
            addLogs("doUnbindViewerFaceService() :: ")
            unbindService(viewerFaceServiceConnection)
            mShouldUnbindViewerFaceService = false

        }
    }

    /**************************************** Bind service with XMPPService */
    private var isViewerJoin: Boolean = false
    private var viewerUserId: String? = null
    private var accessUserID: String? = null

    fun doBindXMPPService() {
        addLogs("doBindXMPPService()")
        // The result of bindService is not kept, so doUnbindXMPPService must only be called after
        // a successful bind, or unbindService throws.
        bindService(Intent(this, MyXMPPService::class.java), mConnectionXMPP, 1)
    }

    fun doUnbindXMPPService() {
        addLogs("doUnbindXMPPService()")
        unbindService(mConnectionXMPP)
    }


    /********************************
     * Binding view with ViewerFaceService
     */

    private lateinit var viewerFaceServiceConnection: ServiceConnection

    /********************************
     * Binding view with XMPP service
     */

    private lateinit var mConnectionXMPP: ServiceConnection

    companion object {

        val TAG: String = BroadCasterActivity::class.java.simpleName

        /**
         * Held in the companion object, so the room outlives this activity instance and is shared
         * by every instance of it.
         */
        private var multiUserChat: MultiUserChat? = null

        private var variationName: String? = null

        var variationNo: Int = 0
    }


    private fun fabricCustomLog(eventName: String, eventType: String, actionName: String, desc: String) {
        try {
            val params = Bundle()
            params.putString("EventType", eventType)
            params.putString("Action", actionName)
            params.putString("EventName", eventName)
            params.putString("Description", desc)
            // The int id is stored as a string; a missing preference gives whatever default
            // getIntPreference returns.
            params.putString("UserId", "" + PreferenceManager.getIntPreference(this, "userID").toString())
            params.putString("DeviceName", AppUtils.deviceInfo())

            FirebaseAnalytics.getInstance(this).logEvent("Portal", params)

        } catch (e: Exception) {

            Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
            ErrorHandler.errorLog(this, "fabricCustomLog()", javaClass.simpleName, "===EXCEPTION===" + e.message)
        }

        ErrorHandler.errorLog(this, "fabricCustomLog()", javaClass.simpleName, "fabricCustomLog end")


    }


}
