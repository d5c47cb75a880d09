/*
 * Runs a bound foreground service that keeps a WebRTC signalling client for a portal stream open
 * and draws a floating overlay with a viewer count and a pageable viewer list. A client binds
 * through LocalBinder and registers ServiceCallbacks and PortalServiceCallbacks. It then calls
 * connectToRoom or connectToRoomViewer, after which the join, SDP, ICE and RTP-forward methods
 * pass their arguments to that same PortalRTCClient. Socket events come back through the callback
 * object built at connect time and go to either the presenter or the viewer handlers. The overlay
 * methods act only after bindView has inflated the layout, and onDestroy closes the client and
 * removes the overlay.
 */
package com.obvaza.android.app.voice_call.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvaza.android.app.R
import com.obvaza.android.app.modal.LivePortalViewerBean
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.adapter.PortalLiveViewerAdapter
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.margin.EqualSpacingItemDecoration
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.voice_call.krnt.PortalRTCClient
import com.obvaza.android.app.voice_call.utils.BaseSocketCallback
import com.obvaza.android.app.voice_call.utils.SocketService
import com.obvaza.android.app.voice_call.webrtc.PortalSurfaceViewRenderer
import com.obvaza.android.app.voice_call.webrtc.ProxyVideoSink
import com.obvaza.android.app.voice_call.webrtc.RTCPStats

import org.java_websocket.handshake.ServerHandshake
import org.json.JSONObject
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

/**
 * Lifecycle: onCreate enters the foreground and builds the SocketService, the bound client then
 * calls bindView and one connect method, and onDestroy undoes both.
 */
class PortalService : Service() {

    private val TAG: String = PortalService::class.java.simpleName

    /**
     * Handed out on every bind; its service getter returns this instance, so callers in the same
     * process call the service's methods directly.
     */
    private val mBinder: IBinder = LocalBinder()

    private var rootEglBase: EglBase? = null

    private val localProxyVideoSink = ProxyVideoSink()
    /**
     * Created lazily by either connect method and cleared by closeRTCConnection; while it is null,
     * every forwarding method below does nothing.
     */
    private var rtcClient: PortalRTCClient? = null
    private var serviceCallbacks: ServiceCallbacks? = null
    /**
     * Built in onCreate; both connect methods dereference it with !!, so they must not run before
     * onCreate.
     */
    private var socketService: SocketService? = null
    /**
     * Set to true by connectToRoom and to false by connectToRoomViewer.
     */
    private var isPresenter = false

    /**
     * Page index for the viewer list: reset to 1 each time the list is shown, then raised by one
     * on each load-more event.
     */
    private var pageNo: Int = 0
    /**
     * Gates paging: it starts false and only the show branch of hideAndShowViewerList sets it, so
     * scrolling before the list is first shown requests nothing.
     */
    private var isLoadMore: Boolean = false

    private var portalServiceCallbacks: PortalServiceCallbacks? = null
    private var mScrollListener: EndlessRecyclerOnScrollListener? = null

    private var mFloatingView: View? = null
    private var mWindowManager: WindowManager? = null

    /**
     * Window layout params of the floating overlay view
     */
    private lateinit var params: WindowManager.LayoutParams

    private var llViewCount: LinearLayout? = null
    private var txtViewersCount: TextView? = null
    private var liveViewLoader: ProgressBar? = null

    private var txtViewCountMessage: TextView? = null

    private var listLiveViewers: List<LivePortalViewerBean.Live_viewers_count>? = null

    private var frameLiveViewer: FrameLayout? = null
    private var rvChat: RecyclerView? = null
    private var imgCloseViewer: ImageView? = null

    private var portalLiveViewerAdapter: PortalLiveViewerAdapter? = null

    /**
     * Layout params of the viewer count view
     */
    private var lp: RelativeLayout.LayoutParams? = null

    // PIP
    private var vGLSurfaceViewCallPIP: PortalSurfaceViewRenderer? = null

    /** The viewer's teardown calls this; this service runs no face tracking, so nothing is left to stop. */
    fun stopFaceTracking() {}

    /**
     * Reports orientation to ServiceCallbacks as the string "Landscape" or "Portrait"; any other
     * orientation value, such as undefined, sends nothing.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (serviceCallbacks != null) {
                serviceCallbacks!!.onPresenterOrientationChanged("Landscape")
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (serviceCallbacks != null) {
                serviceCallbacks!!.onPresenterOrientationChanged("Portrait")
            }
        }
    }

    /**
     * Enters the foreground first (only on Android O and later), then creates the SocketService
     * that each PortalRTCClient built here is given.
     */
    override fun onCreate() {
        notification(true)

        socketService = SocketService(application)
    }

    /**
     * Inflates the overlay, adds it to the window manager and wires its views, and every overlay
     * method below depends on this having run. Adding the view needs the draw-over-other-apps
     * permission, and WindowManager.addView throws without it.
     */
    fun bindView() {
        val inflater = LayoutInflater.from(this)
        mFloatingView = inflater.inflate(R.layout.layout_presenter_service, null)

        // TYPE_APPLICATION_OVERLAY is the overlay window type from Android O on, and TYPE_PHONE is
        // used below it; FLAG_NOT_FOCUSABLE leaves key input with the window underneath.
        params = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT)
        } else {
            WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT)
        }

        //Specify the view position
        params.gravity = Gravity.BOTTOM or Gravity.RIGHT
        // With BOTTOM|RIGHT gravity, x and y are offsets inward from the bottom-right corner, so
        // the overlay sits 30 pixels from each of those edges.
        params.x = 30
        params.y = 30

        //Add the view to the window
        mWindowManager = getSystemService(WINDOW_SERVICE) as WindowManager?
        mWindowManager!!.addView(mFloatingView, params)

        llViewCount = mFloatingView?.findViewById(R.id.llViewCount)
        txtViewersCount = mFloatingView?.findViewById(R.id.txtViewersCount)
        liveViewLoader = mFloatingView?.findViewById(R.id.liveViewLoader1)
        txtViewCountMessage = mFloatingView?.findViewById(R.id.txtViewCountMessage1)
        // This starts as an empty list so the adapter has data before showLiveViewers supplies
        // the real list.
        listLiveViewers = ArrayList()
        frameLiveViewer = mFloatingView?.findViewById(R.id.frameLiveViewer1)
        rvChat = mFloatingView?.findViewById(R.id.rvChat1)
        imgCloseViewer = mFloatingView?.findViewById(R.id.imgCloseViewer1)


        // One-column list with an equal gap of the _10sdp dimension around items.
        rvChat?.layoutManager = LinearLayoutManager(this)
        val spacingInPixels = resources.getDimension(R.dimen._10sdp).toInt()
        rvChat?.addItemDecoration(EqualSpacingItemDecoration(spacingInPixels, 1))

        // The adapter starts with the empty list; showLiveViewers later passes it the real data
        // through setViewerData.
        portalLiveViewerAdapter = PortalLiveViewerAdapter(this, listLiveViewers)

        rvChat?.adapter = portalLiveViewerAdapter

        lazyLoading()

        imgCloseViewer?.setOnClickListener {
            hideViewerList()
        }

        // This cast is non-null, so llViewCount must exist and sit in a RelativeLayout parent, or
        // this line throws; addRemoveRule edits these same params.
        lp = llViewCount?.layoutParams as RelativeLayout.LayoutParams

        // A click toggles the list and then notifies the host, but only when
        // PortalServiceCallbacks is registered; with none registered the click does nothing.
        llViewCount?.setOnClickListener {

            if (portalServiceCallbacks != null) {

                hideAndShowViewerList()

                portalServiceCallbacks?.onViewerCountClick()
            }

        }

    }

    /**
     * Shows the raw number with no formatting; it does nothing before bindView.
     */
    fun updateCount(count: Int) {
        Logger.d(TAG, "updateCount :: $count")
        txtViewersCount?.text = count.toString()
    }

    /**
     * Attaches the load-more listener to the viewer list, and the ErrorHandler.errorLog calls
     * record the start and end of the setup.
     */
    private fun lazyLoading() {

        ErrorHandler.errorLog(
            this,
            "lazyLoading()",
            javaClass.simpleName,
            "lazyLoading  start"
        )

        mScrollListener = object : EndlessRecyclerOnScrollListener() {

            // Worked case: once the list is shown pageNo is 1, so the first load-more event raises
            // it to 2 and asks the host for page 2 with isLoader false; the next event asks for
            // page 3.
            override fun onLoadMore() {

                if (isLoadMore) {

                    pageNo++
                    if (portalServiceCallbacks != null) {

                        portalServiceCallbacks?.onLoadMore(pageNo, false)
                    }

                }


            }
        }
        rvChat?.addOnScrollListener(mScrollListener!!)
        ErrorHandler.errorLog(
            this,
            "lazyLoading()",
            javaClass.simpleName,
            "lazyLoading  end"
        )

    }


    /**
     * Registers the host that loads viewer pages and reacts to count clicks; passing null turns
     * off both click handling and paging requests.
     */
    fun setPortalCallbacks(portalServiceCallbacks: PortalServiceCallbacks?) {
        this.portalServiceCallbacks = portalServiceCallbacks
    }

    /**
     * Implemented by the host: onViewerCountClick follows each toggle from the count view, and
     * onLoadMore receives the page number to fetch, always with isLoader false from this class.
     */
    interface PortalServiceCallbacks {

        fun onViewerCountClick()

        fun onLoadMore(pageNo: Int, isLoader: Boolean)
    }

    override fun onBind(intent: Intent): IBinder {
        return mBinder
    }

    /**
     * Starts a presenter session: it reuses the existing client or builds one on the shared
     * SocketService, then connects to ApiClient.STREAM_HOST. Messages, close and error go to the
     * presenter handlers of ServiceCallbacks, while open goes to onServerConnected, which the
     * viewer path shares.
     */
    fun connectToRoom() {
        isPresenter = true
        if (rtcClient == null)
            rtcClient = PortalRTCClient(socketService!!)

        rtcClient?.connectToRoom(ApiClient.STREAM_HOST, object : BaseSocketCallback() {
            override fun onOpen(serverHandshake: ServerHandshake) {
                super.onOpen(serverHandshake)
                serviceCallbacks?.onServerConnected()
            }

            override fun onMessage(serverResponseData: String) {
                super.onMessage(serverResponseData)
                serviceCallbacks?.onPresenterServerMessage(serverResponseData)
            }

            override fun onClose(i: Int, s: String, b: Boolean) {
                super.onClose(i, s, b)
                serviceCallbacks?.onPresenterClose(i, s, b)
            }

            override fun onError(e: Exception) {
                super.onError(e)
                serviceCallbacks?.onPresenterError(e)
            }
        })
    }

    /**
     * Viewer counterpart of connectToRoom: same client reuse and host, but messages, close and
     * error go to the viewer handlers. A client left over from a presenter session is reused,
     * since only closeRTCConnection clears it.
     */
    fun connectToRoomViewer() {
        isPresenter = false
        if (rtcClient == null)
            rtcClient = PortalRTCClient(socketService!!)

        rtcClient?.connectToRoom(ApiClient.STREAM_HOST, object : BaseSocketCallback() {
            override fun onOpen(serverHandshake: ServerHandshake) {
                super.onOpen(serverHandshake)
                serviceCallbacks?.onServerConnected()
            }

            override fun onMessage(serverResponseData: String) {
                super.onMessage(serverResponseData)
                serviceCallbacks?.onViewerServerMessage(serverResponseData)
            }

            override fun onClose(i: Int, s: String, b: Boolean) {
                super.onClose(i, s, b)
                serviceCallbacks?.onViewerClose(i, s, b)
            }

            override fun onError(e: Exception) {
                super.onError(e)
                serviceCallbacks?.onViewerError(e)
            }
        })
    }


    /**
     * Closes the client and drops it so the next connect builds a fresh PortalRTCClient; a second
     * call does nothing.
     */
    fun closeRTCConnection() {
        if (rtcClient != null)  {
            rtcClient!!.close()
            rtcClient = null
        }
    }

    /**
     * From here on, each method passes its arguments unchanged to the current client and does
     * nothing when no client exists.
     */
    fun sendQualityReportsToServer(rtcpStats: RTCPStats?) {
        rtcClient?.qualityReporMessage(rtcpStats)
    }

    fun sendRTPForwardToServer(
        context: Context?,
        videoCodec: String?,
        portalId: String?,
        streamServer: String?,
        streamDomain: String?
    ) {
        rtcClient?.sendRTPForwardMessage(
            context,
            videoCodec,
            portalId,
            streamServer,
            streamDomain
        )
    }

    fun joinRoomPresenter(
        sdp: SessionDescription?,
        roomName: String?,
        userName: String?,
        jsonForPortalSharing: JSONObject?
    ) {
        rtcClient?.joinRoomScreenPresenter(sdp, roomName, userName, jsonForPortalSharing)
    }

    fun joinRoomViewer(
        roomName: String?,
        userName: String?,
        jsonForPortalSharing: JSONObject?,
        streamType: String?
    ) {
        rtcClient?.joinRoomScreenViewer(roomName, userName, jsonForPortalSharing, streamType)
    }

    fun sendAnswerSdpViewer(
        sdp: SessionDescription?,
        roomName: String?,
        userName: String?,
        jsonForPortalSharing: JSONObject?
    ) {
        rtcClient?.sendAnswerSdpViewer(
            sdp,
            roomName,
            userName,
            jsonForPortalSharing
        )
    }

    fun sendLocalIceCandidatePresenter(
        context: Context?,
        iceCandidate: IceCandidate?,
        serverSessionID: String?
    ) {
        rtcClient?.sendLocalIceCandidatePresenter(context, iceCandidate, serverSessionID)
    }

    fun sendLocalIceCandidateViewer(context: Context?, iceCandidate: IceCandidate?) {
        rtcClient?.sendLocalIceCandidateViewer(context, iceCandidate)
    }

    fun sendLocalIceCandidateRemovals(candidates: Array<IceCandidate>) {}

    fun forwardRTPWithDualAudio(context: Context?, videoCodec: String?, portalId: String?, streamServer: String?,
            streamDomain: String?) {
        rtcClient?.forwardRTPWithDualAudio(context, videoCodec, portalId, streamServer, streamDomain)
    }

    fun joinRoomScreenPresenterWithDualAudio(sdp: SessionDescription?, roomName: String?, userName: String?,
            jsonForPortalSharing: JSONObject?) {
        rtcClient?.joinRoomScreenPresenterWithDualAudio(sdp, roomName, userName, jsonForPortalSharing)
    }


    /**
     * Registers the receiver of socket and orientation events; the connect callbacks read this
     * field when each event arrives, so it can be set before or after connecting.
     */
    fun setCallbacks(callbacks: ServiceCallbacks?) {
        serviceCallbacks = callbacks
    }

    inner class LocalBinder : Binder() {
        // Returns this PortalService instance
        val service: PortalService
            get() = this@PortalService
    }

    /**
     * START_NOT_STICKY means the system does not recreate the service on its own after killing the
     * process.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        return START_NOT_STICKY
    }

    /**
     * Creates a silent channel (IMPORTANCE_NONE) and puts the service in the foreground with an
     * ongoing notification; below Android O, or when the flag is false, nothing happens and the
     * service stays in the background.
     */
    private fun notification(shouldShowNotification: Boolean) {
        if (shouldShowNotification && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val NOTIFICATION_CHANNEL_ID = "001"
            val notificationChannel: NotificationChannel
            val importance = NotificationManager.IMPORTANCE_NONE
            notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, "RecordChannel", importance)
            notificationChannel.lightColor = Color.BLUE
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
            val notificationBuilder =
                Notification.Builder(applicationContext, NOTIFICATION_CHANNEL_ID)
            val notification: Notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("PM App")
                .setContentText("PM App is running")
                .build()
            startForeground(191, notification)
        }
    }

    /**
     * Closes the RTC client, then removes the overlay only if bindView inflated one.
     */
    public override fun onDestroy() {
        closeRTCConnection()
        super.onDestroy()

        mFloatingView?.let { mWindowManager?.removeView(it) }
    }

    /**
     * Hides the loader, shows the no-viewers message for an empty list and hands the list to the
     * adapter; the list must be non-null, because the !! throws otherwise. Example: a list of 3
     * hides the message, and a list of 0 shows noViewerFound.
     */
    fun showLiveViewers(list: List<LivePortalViewerBean.Live_viewers_count>?) {
        liveViewLoader?.visibility = View.GONE
        if (list!!.size >= 1) {
            txtViewCountMessage?.visibility = View.GONE
        } else {
            txtViewCountMessage?.visibility = View.VISIBLE
            txtViewCountMessage?.text = resources.getString(R.string.noViewerFound)
        }
        listLiveViewers = list
        portalLiveViewerAdapter?.setViewerData(listLiveViewers)
    }

    fun getPortalViewer(roomName: String?) {
    }

    fun hideAndShowViewerList(): Int? {

        // Toggles the viewer list: when it is showing, the count view is pinned back to the right
        // and the list is hidden; otherwise the list is shown and the count view moves to the
        // left, and paging starts again after page 1, which the host loads for a shown list. The
        // returned value is the list visibility after the toggle, or null before bindView has run.
        if (frameLiveViewer != null && frameLiveViewer?.visibility == View.VISIBLE) {
            addRemoveRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_RIGHT)
            frameLiveViewer?.visibility = View.GONE
        } else {
            frameLiveViewer?.visibility = View.VISIBLE
            addRemoveRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_LEFT)
            pageNo = 1
            isLoadMore = true
            mScrollListener?.setLoading(true)
        }

        return frameLiveViewer?.visibility
    }

    /**
     * Reports the current list visibility without changing it; returns null until bindView has
     * run.
     */
    fun ViewerListStatus(): Int? {
        return frameLiveViewer?.visibility
    }

    /**
     * Hides the list without touching the paging state; the count view gets ALIGN_PARENT_LEFT and
     * loses ALIGN_PARENT_RIGHT, as in the hide branch of hideAndShowViewerList.
     */
    fun hideViewerList() {
        addRemoveRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_RIGHT)
        frameLiveViewer?.visibility = View.GONE
    }

    /**
     * Removes one RelativeLayout rule before adding the other, so the two alignments never hold at
     * once. It then reassigns the params so the view lays out again, and both steps do nothing
     * before bindView.
     */
    fun addRemoveRule(addRule: Int, removeRule: Int) {
        lp?.removeRule(removeRule)
        lp?.addRule(addRule)

        llViewCount?.layoutParams = lp

    }

}
