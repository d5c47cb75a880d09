package com.obvaza.android.app.voice_call

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.widget.Toast
import com.obvaza.android.app.R
import com.obvaza.android.app.api.GetUserIdFromNameAPI
import com.obvaza.android.app.api.SavePortalChatAPI
import com.obvaza.android.app.modal.ChatMessage
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.StringRequestHandler
import com.obvaza.android.app.voice_call.head.PresenterChatService
import com.obvaza.android.app.voice_call.service.PortalService
import com.obvaza.android.app.voice_call.service.ServiceCallbacks
import com.obvaza.android.app.voice_call.vf.ViewerFaceServiceVF
import com.obvaza.android.app.voice_call.webrtc.DefaultConfig
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionParameters
import com.obvaza.android.app.voice_call.webrtc.StreamMode
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.EglBase
import org.webrtc.PeerConnectionFactory
import retrofit2.Call

class BroadCasterActivity : ParentActivity(), PeerConnectionClient.PeerConnectionEvents, ServiceCallbacks,
    ViewerFaceServiceVF.ViewerFaceServiceCallback {

    private var chatMessageArrayList: ArrayList<ChatMessage>? = null
    private var mShouldUnbindPresenterService = false
    private var mShouldUnbindService = false

    fun doBindPresenterChatService() {
        ErrorHandler.errorLog(this, "doBindPresenterChatService()", javaClass.simpleName, "doBindPresenterChatService start")
        // Requires chatMessageArrayList to be set before binding; the !! throws
        // NullPointerException while it is still null.
        Logger.e(TAG, " size doBindPresenterChatService --" + chatMessageArrayList!!.size)
        val bindIntent = Intent(this, PresenterChatService::class.java)
        // The list goes into the bind intent as an extra, so the service receives the chat history
        // on the same intent that creates it.
        bindIntent.putExtra("chatMessageArrayList", chatMessageArrayList)
        // A false return means no binding exists. The flag stays false, so a later
        // doUnbindFPresenterChatService does not try to unbind.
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

    fun doUnbindFPresenterChatService() {
        ErrorHandler.errorLog(
            this,
            "doUnbindFPresenterChatService()",
            javaClass.simpleName,
            "doUnbindFPresenterChatService start"
        )
        // Same guard as doUnbindService: the flag is true only after a successful bindService, so
        // repeated or early calls do not throw.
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
        val hashMap1 = LinkedHashMap<String, String>()
        hashMap1["FriendUsername"] = userName
        Logger.d(TAG, "findUserIdFromUserName hashMap :: $hashMap1")
        GetUserIdFromNameAPI.callAPIUserId(this, hashMap1, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                // A false status means the name did not resolve, so only a "user not found" toast
                // is shown.
                if (status) {
                    try {
                        val rootObj = JSONObject(fullResponse)
                        // getJSONObject throws JSONException if "Data" is missing, and the catch
                        // only logs it. optString returns an empty string when "FriendId" is
                        // absent, so the profile still opens with an empty UserID.
                        val cObj = rootObj.getJSONObject("Data")
                        val friendId = cObj.optString("FriendId")
                        // The presenter chat service is stopped before the profile screen is
                        // opened.
                        presenterServiceCallback.stopSelfPresenterChatService()
                        val util = Intent(this@BroadCasterActivity, UserProfileActivity::class.java)
                        util.putExtra("UserID", friendId)
                        util.putExtra("isFriendProfile", true)
                        // FLAG_ACTIVITY_NEW_TASK is added to the profile intent, which is started
                        // with request code 204.
                        util.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivityForResult(util, 204)
                    } catch (e: JSONException) {
                        ErrorHandler.errorLog(
                            mContext,
                            "callUserIdFromUserName()",
                            javaClass.simpleName,
                            "===EXCEPTION===()" + e.message
                        )
                    }
                } else {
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

            // Only a lost connection shows a toast; a true value does nothing.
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
        ErrorHandler.errorLog(this, "savePortalChat()", javaClass.simpleName, "savePortalChat  start")
        val hashMap = HashMap<String, RequestBody>()
        // Prefixing "" turns a non-string userId into text. The other fields are passed as they
        // are, and the access token comes from AppUtils on every save.
        hashMap["UserID"] = RequestBody.create(txtMediaType, "" + chatMessage.userId)
        hashMap["PortalID"] = RequestBody.create(txtMediaType, chatMessage.portalId)
        hashMap["AccessToken"] = RequestBody.create(txtMediaType, AppUtils.getAccessToken(this))
        hashMap["MessageType"] = RequestBody.create(txtMediaType, chatMessage.mimeType)
        hashMap["Message"] = RequestBody.create(txtMediaType, chatMessage.message)
        // The handler overrides nothing, so the outcome of the save gets only the default
        // StringRequestHandler handling, and no callback from here reaches the caller.
        SavePortalChatAPI.savePortalChatAPI(this, hashMap, null, object : StringRequestHandler() {})
        ErrorHandler.errorLog(this, "savePortalChat()", javaClass.simpleName, "savePortalChat  end")
    }

    /**-----------Bind PORTAL service ---------------**/
    fun doBindService() {
        ErrorHandler.errorLog(this, "doBindService()", javaClass.simpleName, "doBindService()  start")
        // Binds PortalService with BIND_AUTO_CREATE. The unbind flag is set only when bindService
        // returns true, so doUnbindService never calls unbindService for a binding that was never
        // made.
        if (bindService(
                Intent(this, PortalService::class.java),
                mConnection,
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
        // Guarded by the flag because unbindService throws IllegalArgumentException for a
        // connection that is not bound. Clearing the flag after unbinding makes a second call a
        // no-op.
        if (mShouldUnbindService) {
            unbindService(mConnection)
            addLogs("doUnBindService()")
            mShouldUnbindService = false
        }
        ErrorHandler.errorLog(this, "doUnBindService()", javaClass.simpleName, "doUnBindService()  end")
    }
    private var rootEglBase: EglBase? = null
    fun initPeerConfig() {
        ErrorHandler.errorLog(this, "initPeerConfig()", javaClass.simpleName, "initPeerConfig  start")
        addLogs("doBindService :: initPeerConfig()")
        val conf = DefaultConfig()
        // Screen capture at 720x1280 portrait, 30 fps, bitrate value 3000, with hardware codec and
        // RTC event logging on. Audio call mode and audio processing are off.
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

        // The stream parameters are built here, before the mic check below. setMicEnabled is
        // called on conf afterwards, and peerConnectionParameters is not rebuilt; sound reaches
        // PeerConnectionClient through the isSoundEnable argument instead.
        peerConnectionParameters = conf.createPeerConnectionParams(StreamMode.SEND_ONLY)
        var isSoundEnable = false
        if (portalConfigBean != null) {
            addLogs("doBindService :: $portalConfigBean")
            // From Android Q (API 29), either phone-audio or microphone permission turns sound on.
            // Below Q, only microphone permission counts. When portalConfigBean is null, sound
            // stays off.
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
        // The client is created with the current rootEglBase, which stays null unless something
        // assigns it before this call.
        peerConnectionClient = PeerConnectionClient(
            applicationContext, rootEglBase, peerConnectionParameters, this@BroadCasterActivity, isSoundEnable
        )
        // Marks the client as the portal presenter before the peer connection factory is created.
        if (peerConnectionClient != null) {
            peerConnectionClient!!.setIsPortalPresenter(true)
        }
        val options = PeerConnectionFactory.Options()
        peerConnectionClient?.createPeerConnectionFactory(options)
        ErrorHandler.errorLog(this, "initPeerConfig()", javaClass.simpleName, "initPeerConfig  end")
    }

    private var peerConnectionParameters: PeerConnectionParameters? = null
    private val logBuilder = StringBuilder()
    private val txtMediaType: MediaType


    fun logAndToast(msg: String) {
        // Appends each message to logBuilder as well as the logger. logBuilder is never cleared
        // here, so it keeps growing for the life of the activity.
        logBuilder.append(msg).append("\n")
        Logger.d(TAG, msg)
    }


    /*---- Connection to the presenter chat service -------*/
    private val presenterChatServiceConnection: ServiceConnection
    private val mConnection: ServiceConnection
    var presenterServiceCallback: PresenterChatService.PresenterServiceCallback
}
