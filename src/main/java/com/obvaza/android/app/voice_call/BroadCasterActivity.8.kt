package com.obvaza.android.app.voice_call

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ChatMessage
import com.obvaza.android.app.modal.ViewerModal
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.NetworkUtil
import com.obvaza.android.app.utils.widget.waitingdots.DotsTextView
import com.obvaza.android.app.voice_call.head.OnlinePortalViewerService
import com.obvaza.android.app.voice_call.service.ServiceCallbacks
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.voice_call.vf.ViewerFaceServiceVF
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient
import com.obvaza.android.app.voice_call.webrtc.SignalingParameters
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.PeerConnection
import org.webrtc.VideoCapturer

class BroadCasterActivity : ParentActivity(),
    PeerConnectionClient.PeerConnectionEvents,
    ServiceCallbacks, ViewerFaceServiceVF.ViewerFaceServiceCallback {

    internal lateinit var TAG: String

    private var mShouldUnbindPortalViewerService = false
    private var iceConnected: Boolean = false

    private var isPortalStopByUser: Boolean = false

    //GUI
    private var txtDotTextView: DotsTextView? = null
    private var txtSmallStatus: TextView? = null
    private var txtContinue: TextView? = null
    private var txtStopStreaming: TextView? = null

    //Portal viewer service
    private lateinit var portalViewerServiceConnection: ServiceConnection

    private lateinit var portalViewerCallback: OnlinePortalViewerService.PortalViewerCallback

    private lateinit var viewersArrayList: ArrayList<ViewerModal>

    private lateinit var EVENT_PORTAL_BROAD_CAST: String
    private lateinit var ACTION_SOCKET_CONNECTED: String
    private lateinit var ACTION_PRESENTER_AUTO_CLOSE: String
    private lateinit var ACTION_PRESENTER_CLOSE: String
    private lateinit var ACTION_PRESENTER_ERROR: String

    /**
     * Binds with BIND_AUTO_CREATE, so the service is created if it is not already running. The
     * unbind flag is set only when bindService returns true, which lets
     * doUnbindPortalViewerService skip a binding that never happened.
     */
    fun doBindPortalViewerService() {
        ErrorHandler.errorLog(this, "doBindPortalViewerService()", this@BroadCasterActivity.javaClass.simpleName, "doBindPortalViewerervice  start")
        var intent = Intent(this, OnlinePortalViewerService::class.java)
        // ViewerModal objects travel in the extra as a Serializable ArrayList. The service reads
        // them under the key "viewerBean".
        intent.putExtra("viewerBean", viewersArrayList)
        val flag = bindService(intent, portalViewerServiceConnection, Context.BIND_AUTO_CREATE)
        if (flag) {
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

    fun doUnbindPortalViewerService() {
        ErrorHandler.errorLog(this, "doUnbindPortalViewerService()", this@BroadCasterActivity.javaClass.simpleName, "doUnbindPortalViewerService  start")
        // unbindService throws IllegalArgumentException for a connection that is not bound. The
        // flag guards against that and makes repeated calls harmless.
        if (mShouldUnbindPortalViewerService) {
            addLogs("doUnbindPortalViewerService() :: ")
            // Release information about the service's state.
            unbindService(portalViewerServiceConnection)
            mShouldUnbindPortalViewerService = false
        }
        ErrorHandler.errorLog(this, "doUnbindPortalViewerService()", this@BroadCasterActivity.javaClass.simpleName, "doUnbindPortalViewerService  end")
    }

    /**
     * Parses a JSON object with a "viewers" array of {personName, photoURL}. A missing field
     * becomes an empty string through optString. Malformed JSON or a missing "viewers" key is
     * logged, not thrown, and returns the viewers collected before the failure. This is often an
     * empty list.
     */
    private fun getViewersList(serverResponseData: String): ArrayList<ViewerModal> {
        ErrorHandler.errorLog(this, "getViewersList()", this@BroadCasterActivity.javaClass.simpleName, "getViewersList  start")
        var viewerlist = ArrayList<ViewerModal>()
        try {
            var jsonMainObject = JSONObject(serverResponseData)


            // getJSONArray throws when "viewers" is absent or is not an array. That exception
            // lands in the catch block below.
            var jsonArray = jsonMainObject.getJSONArray("viewers")
            if (jsonArray.length() > 0) {
                for (j in 0 until jsonArray.length()) {
                    var jSubObj = jsonArray.getJSONObject(j)
                    var viewerModal = ViewerModal()
                    viewerModal.setPersonName(jSubObj.optString("personName"))
                    viewerModal.setPhotoURL(jSubObj.optString("photoURL"))
                    viewerlist.add(viewerModal)
                }
            }
        } catch (e: JSONException) {
            ErrorHandler.errorLog(this, "getViewersList(String serverResponse_)", this@BroadCasterActivity.javaClass.simpleName, "===EXCEPTION===" + e.message)
        }

        ErrorHandler.errorLog(this, "getViewersList()", this@BroadCasterActivity.javaClass.simpleName, "getViewersList  end")
        return viewerlist
    }

    fun getPortalViewerCallback(): OnlinePortalViewerService.PortalViewerCallback {
        return portalViewerCallback
    }

    fun setPortalViewerCallback(portalViewerCallback: OnlinePortalViewerService.PortalViewerCallback) {
        this.portalViewerCallback = portalViewerCallback
    }

    /**
     * Returns null on any parse failure, so callers must handle null. The "end" log is written
     * only on the failure path.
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
     * The server link is up, so signalling starts with an empty ICE server list. Fabric logging
     * happens after onSignalConnected returns.
     */
    override fun onServerConnected() {
        addLogs("onServerConnected() ::")
        RxScheduler.runOnUi { logAndToast("Socket connected") }
        // The empty anonymous ArrayList subclass serves as the ICE server list. No servers are
        // supplied here.
        val parameters = SignalingParameters(object : ArrayList<PeerConnection.IceServer>() {}, true,
                null, null, null, null, null)
        onSignalConnected(parameters)
        fabricCustomLog(
            EVENT_PORTAL_BROAD_CAST, "Info",
            ACTION_SOCKET_CONNECTED, "Socket connected successfully"
        )
    }

    /**
     * Logs the close as an Info event when the user stopped the portal and as an Error "auto
     * close" otherwise. The log call runs on the UI thread.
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
     * Turns a presenter failure into a status screen. The exception message is matched in this
     * order: an exact "Connection refused" (ignoring case), then case-sensitive substrings for an
     * aborted or broken connection, then "failed to connect". Anything else falls through to a
     * network check.
     */
    override fun onPresenterError(e: Exception) {
        ErrorHandler.errorLog(this, "onPresenterError()", this@BroadCasterActivity.javaClass.simpleName, "onPresenterError  start")
        // All view changes and the reset of iceConnected happen inside this UI-thread block. This
        // callback may arrive on another thread.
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
                    // trimIndent drops the blank first and last lines and the indentation, so the
                    // text is the status string plus "\n" plus the error-code string, for example
                    // "Server not available\n<ERROR_701 text>".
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
                    // An unrecognised message is reported as a connectivity problem only when the
                    // device has no network. Otherwise the raw message is shown with ERROR_801.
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
                // This branch handles exceptions whose message failed isStrNotNull, and shows code
                // ERROR_802.
                updateStatus(resources.getString(R.string.strOpps))
                txtContinue?.visibility = View.VISIBLE
                txtSmallStatus?.visibility = View.VISIBLE
                txtSmallStatus?.text = e.message +
                        ("\n                    \n                    " +
                                resources.getString(R.string.ERROR_802) + "\n                    ").trimIndent()
                txtContinue?.visibility = View.GONE
            }

            // Every error path ends by bringing this activity to the front, so the status screen
            // is visible to the user.
            bringBroadcasterActFront("onPresenterError")
        }
        ErrorHandler.errorLog(this, "onPresenterError()", this@BroadCasterActivity.javaClass.simpleName, "onPresenterError  end")
    }

    /**
     * Capture always comes from the screen, through createScreenCapturer.
     */
    fun createVideoCapturer(): VideoCapturer? {
        addLogs("createVideoCapturer() :: ")
        return createScreenCapturer()
    }

}
