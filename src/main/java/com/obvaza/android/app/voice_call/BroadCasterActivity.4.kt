package com.obvaza.android.app.voice_call

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.PortalTwoWayCommunication
import com.obvaza.android.app.PresenterFace
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.activity.CreatePortalActivity
import com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity
import com.obvaza.android.app.newdesign.widgets.SwitchView
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.activity.VariationVideoActivity
import com.obvaza.android.app.ui.adapter.PortalLiveViewerAdapter
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.margin.EqualSpacingItemDecoration
import com.obvaza.android.app.utils.network.NetworkUtil
import com.obvaza.android.app.utils.widget.waitingdots.DotsTextView
import com.obvaza.android.app.voice_call.service.FloatingViewService
import com.obvaza.android.app.voice_call.service.ServiceCallbacks
import com.obvaza.android.app.voice_call.utils.XMPPEvent
import com.obvaza.android.app.voice_call.vf.ViewerFaceServiceVF
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient

// This file shows part 4 of 15 of the BroadCasterActivity class. It covers view setup,
// reading the intent data, binding the floating service, and the portal stop and end-alert flow.
// Members used here but declared in other parts:
//   fun doBindPresenterChatService()
//   private fun finishActivity()
//   fun disconnect(tag: String)
//   private fun portalEndAPI(portalConfigBean: PortalConfigBean?)
//   private fun bringBroadcasterActFront(tag: String)
//   private fun lazyLoading()
//   private fun pipSwitch()
//   fun addLogs(logData: String)
//   companion object Companion
class BroadCasterActivity : ParentActivity(), PeerConnectionClient.PeerConnectionEvents,
    ServiceCallbacks, ViewerFaceServiceVF.ViewerFaceServiceCallback {

    lateinit var floatingServiceCallbacks: FloatingViewService.FloatingServiceCallbacks
    private var mShouldUnbindFloatingService: Boolean = false

    private var mainLayout: RelativeLayout? = null
    private var txtPIP: TextView? = null
    private var switchPIP: SwitchView? = null
    private var txtViewersCount: TextView? = null
    private var frameLiveViewer: FrameLayout? = null
    private var llViewCount: LinearLayout? = null
    private var imgMenuDot: ImageView? = null
    private var portalLiveViewerAdapter: PortalLiveViewerAdapter? = null
    private var liveViewLoader: ProgressBar? = null
    private var txtStatus: TextView? = null
    private var txtCountDown: TextView? = null
    private var txtContinue: TextView? = null
    private var txtStopStreaming: TextView? = null
    private var txtDotTextView: DotsTextView? = null
    private var txtSmallStatus: TextView? = null
    private var llShareCamera: LinearLayout? = null
    private var txtViewCountMessage: TextView? = null
    private var imgCloseViewer: ImageView? = null

    private var isPortalStopByUser: Boolean = false
    private var rvChat: RecyclerView? = null
    private var portalTwoWayCommunication: PortalTwoWayCommunication? = null
    private var presenterFace: PresenterFace? = null

    private var isPermissionCancel: Boolean = false
    var presenterName: String? = null
    /**
     * Both callbacks are empty. The connection is held only to keep the floating service bound and
     * to pass the same instance back to unbindService.
     */
    private val floatingServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {}

        override fun onServiceDisconnected(arg0: ComponentName) {}
    }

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
        // Both lists are created here, before the adapter is built from listLiveViewers, so the
        // adapter holds this same list instance.
        listLiveViewers = ArrayList()
        oldUserList = ArrayList()
        txtViewersCount = findViewById(R.id.txtViewersCount)
        frameLiveViewer = findViewById(R.id.frameLiveViewer)
        rvChat = findViewById(R.id.rvChat)

        rvChat?.layoutManager = LinearLayoutManager(this)

        // The spacing is a dimension resource in pixels, truncated to an Int, and is applied as
        // equal spacing between chat rows.
        val spaceInPixels = resources.getDimension(R.dimen._10sdp).toInt()
        rvChat?.addItemDecoration(EqualSpacingItemDecoration(spaceInPixels, 1))
        portalLiveViewerAdapter = PortalLiveViewerAdapter(this, listLiveViewers)
        rvChat?.adapter = portalLiveViewerAdapter
        lazyLoading()

        txtStatus = findViewById(R.id.txtStatus)
        txtCountDown = findViewById(R.id.txtCountDown)
        txtContinue = findViewById(R.id.txtContinue)
        txtStopStreaming = findViewById(R.id.txtStopStreaming)
        // Continue and stop-streaming stay hidden until a later state shows them; their click
        // listeners are attached in registerForClickEvent.
        txtContinue?.visibility = View.GONE
        txtStopStreaming?.visibility = View.GONE

        txtDotTextView = findViewById(R.id.txtDotTextView)
        txtSmallStatus = findViewById(R.id.txtSmallStatus)
        // The share-camera row is shown only when a config exists and isPermissionFrontCamera is
        // exactly true; a null config or a false value hides it.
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
        pipSwitch()
        txtContinue?.setOnClickListener(this)
        txtStopStreaming?.setOnClickListener(this)
        addLogs("registerForClickEvent()")
    }

    /**
     * This is a Unit getter, so it is read only for its side effects: it loads presenterName and
     * portalConfigBean from the launch intent. The cast is non-null, so a missing
     * "portalConfigBean" extra throws instead of leaving the field null.
     */
    protected val intentData: Unit
        get() {
            ErrorHandler.errorLog(this@BroadCasterActivity, "getIntentData()", javaClass.simpleName, "getIntentData()  start")
            val intent = intent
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
     * From API 23 (M) on, binding needs the draw-over-other-apps permission; without it the call
     * only logs, and nothing else happens. Older versions bind unconditionally.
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
     * bindService returning false means the service was not found or access was denied; the flag
     * then stays false, so doUnbindFloatingViewService will not call unbindService.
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
     * mShouldUnbindFloatingService is true only after a successful bindService, so calling this
     * without a bind, or twice, does nothing. Any exception from unbindService is logged, and the
     * flag is cleared either way.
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
     * Stop is ordered: face tracking is torn down first and always, even when the network check
     * below returns early; with no network, nothing else here runs, so streaming, the two-way
     * channel and the activity stay up.
     */
    private fun portalStopManually() {
        addLogs("portalStopManually()")
        ErrorHandler.errorLog(this@BroadCasterActivity, "portalStopManually()", javaClass.simpleName, "portalStopManually  start")
        if (presenterFace != null) {
            presenterFace!!.destroy()
            presenterFace = null
        }

        if (!NetworkUtil.isNetworkAvailable(this@BroadCasterActivity)) {
            showToast(resources.getString(R.string.noInternetConnection))
            return
        }

        // The portal stop event, the end API call and the disconnect only run while a peer
        // connection exists; without one, only the finish-or-alert step and the two-way channel
        // disconnect below take place.
        if (peerConnectionClient != null) {
            // The flag is set before anything is torn down, so code reacting to the disconnect can
            // tell a presenter-initiated stop from a dropped call.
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

        // When permissions were cancelled, the activity finishes directly and no end alert is
        // shown.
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
            // The end alert waits 500 ms on a main-thread Handler, after the variation video
            // activity is finished, so the dialog is not shown over that closing screen;
            // bringBroadcasterActFront in displayEndAlert also moves this activity forward first.
            Handler().postDelayed({ this@BroadCasterActivity.displayEndAlert() }, 500)
        }

        // The two-way channel is closed on both branches above, including after the delayed alert
        // has only been scheduled, so it closes before the alert appears.
        if (portalTwoWayCommunication != null) {
            portalTwoWayCommunication!!.disconnect()
        }
        ErrorHandler.errorLog(this@BroadCasterActivity, "portalStopManually()", javaClass.simpleName, "portalStopManually  end")
    }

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
        // sessionType is used in the title, and portalConfigBean is force-unwrapped, so a null
        // config throws here even though the checks above tolerated null.
        AlertHelper.showAlertDialogOKCancel(this@BroadCasterActivity, portalConfigBean!!.sessionType + " session end", message, true, true, getString(android.R.string.ok), getString(R.string.view_history), object : AlertHelper.AlertButtonCallBacks {
            override fun onPositive() {
                addLogs("displayPortalEndAlert() :: onPositive() ")
                ErrorHandler.errorLog(this@BroadCasterActivity, "onClick()", javaClass.simpleName, "ok ")

                // OK starts a new portal setup and finishes through finishActivity.
                val i = Intent(this@BroadCasterActivity, CreatePortalActivity::class.java)
                startActivity(i)
                finishActivity()
            }

            override fun onNegative() {
                addLogs("displayPortalEndAlert() :: onNegative() ")
                // View history opens the home screen with fromView set to 92 and calls the plain
                // finish() rather than finishActivity.
                val intent = Intent(this@BroadCasterActivity, NewHomeActivity::class.java)
                intent.putExtra("fromView", 92)
                startActivity(intent)
                finish()
            }

        })
        ErrorHandler.errorLog(this@BroadCasterActivity, "displayPortalEndAlert()", javaClass.simpleName, "displayPortalEndAlert() end")

    }
    /**
     * This uses the same overlay-permission gate as displaySettingMenu, but binds the presenter
     * chat service.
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

       }
