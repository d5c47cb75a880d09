package com.obvaza.android.app.voice_call

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.Gson
import com.obvaza.android.app.PortalTwoWayCommunication
import com.obvaza.android.app.PresenterFace
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ChatMessage
import com.obvaza.android.app.modal.PortalConfigBean
import com.obvaza.android.app.modal.ViewerModal
import com.obvaza.android.app.newdesign.widgets.SwitchView
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.widget.waitingdots.DotsTextView
import com.obvaza.android.app.voice_call.service.ServiceCallbacks
import com.obvaza.android.app.voice_call.vf.ViewerFaceServiceVF
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionParameters
import org.webrtc.EglBase

class BroadCasterActivity : ParentActivity(), PeerConnectionClient.PeerConnectionEvents, ServiceCallbacks, ViewerFaceServiceVF.ViewerFaceServiceCallback {

    private var doc_image: String? = null
    private var IsCallConnected: Boolean = false
    private var mShouldUnbindPresenterService: Boolean = false
    var doubleBackToExitPressedOnce = false
    var viewerUserId:String? = null
    private var liveViewLoader: ProgressBar? = null
    private var txtViewCountMessage: TextView? = null
    internal var txtSwitchCam: TextView? = null
    private var iceConnected: Boolean = false
    private var portalIsPause = false
    private var txtStopStreaming: TextView? = null
    private var txtDotTextView: DotsTextView? = null
    private var txtContinue: TextView? = null
    private var txtStatus: TextView? = null
    private var txtSmallStatus: TextView? = null

    private var countdown: CountDownTimer? = null
    private var txtCountDown: TextView? = null

    private var isPortalStopByUser: Boolean = false

    private var viewersArrayList:ArrayList<ViewerModal>? = null

    private var myUserId: String? = null
    private var gson: Gson? = null

    private var rootEglBase: EglBase? = null


    private var chatMessageArrayList:ArrayList<ChatMessage>? = null

    private var connectionCount = 0

    var presenterFace: PresenterFace? = null

    private var portalTwoWayCommunication: PortalTwoWayCommunication? = null

    private var peerConnectionParameters: PeerConnectionParameters? = null
    private var profileImagePath: String = ""

    private var imgMenuDot: ImageView? = null

    var presenterName: String? = null
    private var displayName = ""

    private var llShareCamera: LinearLayout? = null

    private val viewerCameraReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The loader is hidden before the try block, so it is hidden even when the rest of the
            // handler throws and the exception is swallowed.
            liveViewLoader!!.visibility = View.GONE
            try {
                Logger.d(TAG, intent.getBooleanExtra("is_viewer_camera_on", false).toString() + portalTwoWayCommunication!!.isVideoMuteStatus)
                // The viewer camera dialog is shown only when variation2 is false.
                if (!variation2) {
                    showViewerCameraDialog(intent.getBooleanExtra("is_viewer_camera_on", false))
                }
            } catch (e: Exception) {
            }
        }
    }

    internal var switchPIP: SwitchView? = null

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        mContext = this
        addLogs("onCreate()")
        setContentView(R.layout.activity_broad_caster)

        Constant.IS_PORTAL_SHARING = true

        // On recreation after process or memory loss, none of the setup below runs;
        // onRestoreInstanceState instead shows the error screen through memoryErrorClose.
        if (savedInstanceState != null) {
            return
        }

        getIntentData()
        initLocalView()
        initObject()
        initUIView()
        registerForClickEvent()
        doBindService()
        doBindXMPPService()
        Logger.d(TAG, "audio $portalConfigBean")

        // The variation is read after a delay rather than at once. The 2000 ms task below relies
        // on this one having run first.
        Handler().postDelayed({
            try {
                // The !! operators throw when the config or its variation number is missing. The
                // catch below logs the error, and variationNo keeps its previous value.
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

        // Any non-zero variation hides the camera-sharing row and starts a PresenterFace in room
        // "PF_" followed by presenterName.
        Handler().postDelayed({
            if (variationNo != 0) {
                if (llShareCamera != null) {
                    llShareCamera!!.visibility = View.GONE
                }
                if (variationNo != 2 || variationNo != 3 || variationNo != 4) {
                    try {
                        presenterFace = PresenterFace(this, "PF_" + presenterName, portalConfigBean!!.portalId, variationNo)
                        addLogs("PresenterFace Service Start:: room_name" + "PF_" + presenterName)
                    }catch (e:Exception){
                        addLogs("===EXCEPTION===()  Variation No :: " + variationNo + "  " + e.message)
                    }
                }
            }
        }, 2000)
        // The receiver listens only for local broadcasts with the action "com.viewer.camera".
        LocalBroadcastManager.getInstance(this).registerReceiver(viewerCameraReceiver, IntentFilter("com.viewer.camera"))

        // This reads variationNo when onCreate runs, before the 500 ms task above assigns it from
        // the config, so the voice channel depends on the value held at this point.
        if (variationNo == 0) {
            Handler().postDelayed({
                Logger.d("PORTAL_GROUP_CALL_PRESENTER", "VOICE" + portalConfigBean?.portalId)
                // The voice channel is created 6 s after onCreate. Until then
                // portalTwoWayCommunication is null, and the camera receiver's log line throws
                // inside its try block.
                portalTwoWayCommunication = PortalTwoWayCommunication(this, "VOICE" + portalConfigBean?.portalId, true)
                addLogs("PortalTwoWayCommunication service Start:: VOICE" + portalConfigBean?.portalId)


            }, 6000)
        }

        createRoomBackGround()

    }

    /**
     * Used to initialized local view
     */
    override fun initLocalView() {

        txtSwitchCam = findViewById(R.id.txtSwitchCam)
        if(txtSwitchCam != null){
            txtSwitchCam!!.setOnClickListener(this)
        }

        addLogs("initLocalView()")
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // The portal id is stored so that, after restore, memoryErrorClose can still end this
        // portal on the server.
        savedInstanceState.putString("portalID", portalConfigBean?.portalId)
        addLogs("onSaveInstanceState() :: ")
        super.onSaveInstanceState(savedInstanceState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        addLogs("onRestoreInstanceState() :: ")

        // A restored activity is not resumed. It shows the error state with only a stop action.
        memoryErrorClose(savedInstanceState.getString("portalID"))

    }

    private fun memoryErrorClose(portalID: String?) {

        ErrorHandler.errorLog(this, "memoryErrorClose()", this.javaClass.simpleName, "memoryErrorClose  start")
        addLogs("memoryErrorClose() :: ")


        txtSmallStatus = findViewById(R.id.txtSmallStatus)
        if (txtSmallStatus != null)
            txtSmallStatus!!.visibility = View.VISIBLE
        if (txtSmallStatus != null)
            // trimIndent drops the blank first and last lines and the shared four-space indent,
            // leaving the two error strings on separate lines.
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
                val config = PortalConfigBean()
                // This throws if no portal id was saved, because the bean only needs the id to end
                // the portal.
                config.portalId = portalID!!
                portalEndAPI(config)

                // The activity finishes right after the end request is issued, without waiting for
                // its result.
                finishActivity()
            }
        }

        ErrorHandler.errorLog(this, "memoryErrorClose()", this.javaClass.simpleName, "memoryErrorClose  end")

    }

    /**
     * Used to initialized all objects of class
     */
    override fun initObject() {

        // The integer user id preference is stored as its decimal string, for example 42 becomes
        // "42".
        myUserId = "" + PreferenceManager.getIntPreference(this, "userID").toString()

        gson = Gson()
        // One EGL context is created here for the activity's video rendering.
        rootEglBase = EglBase.create()
        chatMessageArrayList = ArrayList()

        profileImagePath = PreferenceManager.getStringPreference(this, "userProfileImage")
        displayName = PreferenceManager.getStringPreference(this, "displayName")
        addLogs("initObject()")
    }

}
