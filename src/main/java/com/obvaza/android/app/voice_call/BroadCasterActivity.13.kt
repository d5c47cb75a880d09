package com.obvaza.android.app.voice_call

import android.content.Intent
import android.os.AsyncTask
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obvaza.android.app.PresenterFace
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.LivePortalViewerBean
import com.obvaza.android.app.modal.PortalConfigBean
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.activity.VariationVideoActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.EndlessRecyclerOnScrollListener
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.NetworkUtil
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.widget.waitingdots.DotsTextView
import com.obvaza.android.app.voice_call.service.PortalService
import com.obvaza.android.app.voice_call.service.ServiceCallbacks
import com.obvaza.android.app.voice_call.utils.RxScheduler
import com.obvaza.android.app.voice_call.vf.ViewerFaceServiceVF
import com.obvaza.android.app.voice_call.webrtc.PeerConnectionClient
import okhttp3.ResponseBody
import retrofit2.Call
import rx.functions.Action1

class BroadCasterActivity : ParentActivity(), PeerConnectionClient.PeerConnectionEvents, ServiceCallbacks, ViewerFaceServiceVF.ViewerFaceServiceCallback {

    private var txtStatus: TextView? = null
    private var txtDotTextView: DotsTextView? = null
    var txtSwitchCam: TextView? = null
    private var txtStopStreaming: TextView? = null
    private var txtContinue: TextView? = null
    private var txtCountDown: TextView? = null
    private var txtViewCountMessage: TextView? = null
    private var llShareCamera: LinearLayout? = null

    private var imgMenuDot: ImageView? = null
    private var isViewerJoin = false
    private var iceConnected = false
    private var countdown: CountDownTimer? = null
    private var rvChat: RecyclerView? = null
    private var imgCloseViewer: ImageView? = null
    private var liveViewLoader: ProgressBar? = null
    var presenterFace: PresenterFace? = null
    private var mScrollListener: EndlessRecyclerOnScrollListener? = null
    private var pageNo: Int = 0
    private var isLoadMore = false
    private var isScreenVisible: Boolean = false

    private val handlerViewerCount = Handler()
    private val API_CALL_TIME = 0


    /**
     * These fields live in the companion, so their values are shared by every instance of this
     * activity and stay set after one instance is destroyed.
     */
    companion object {
        val TAG: String = BroadCasterActivity::class.java.simpleName

        /**
         * This list is never created here. While it is null, page results are neither cleared nor
         * stored, and null is what gets passed on to the service.
         */
        private var listLiveViewers: MutableList<LivePortalViewerBean.Live_viewers_count>? = null
        private var oldUserList: List<LivePortalViewerBean.Live_viewers_count>? = null
        var portalConfigBean: PortalConfigBean? = null
        var portalService: PortalService? = null
        var variationNo = 0
        var variationName: String? = null
    }

    /**
     * Runs a 4 s countdown with 1 s ticks, then shows the menu, starts viewer-count polling and
     * either opens VariationVideoActivity or goes home.
     */
    private fun startCountDown() {
        addLogs("startCountDown()")
        countdown = object : CountDownTimer(4000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division rounds down, so 2999 ms left gives 2 and 999 ms left gives 0.
                val seconds = millisUntilFinished / 1000
                // A tick with under one second left calls onFinish directly and may show the
                // front-camera share option.
                if (seconds == 0L) {
                    countdown!!.onFinish()
                    try {
                        // The !! throws when portalConfigBean or its flag is null, and the catch
                        // below logs that case.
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
                // With a 4000 ms timer this hides the waiting dots about halfway through, when
                // 2000 to 2999 ms remain.
                if (seconds.toInt() == 2) {
                    txtDotTextView!!.visibility = View.INVISIBLE
                }
            }

            override fun onFinish() {
                addLogs("startCountDown()" + " :: onFinish()")

                imgMenuDot!!.visibility = View.VISIBLE
                // API_CALL_TIME is 0, so the viewer-count runnable is posted to run on the next
                // pass of the main loop with no delay.
                handlerViewerCount.postDelayed(getViewerCountRunnable(), API_CALL_TIME.toLong())
                txtCountDown!!.visibility = View.GONE
                txtStatus!!.visibility = View.GONE

                // Only these three camera variations open VariationVideoActivity. Any other name,
                // or null, sends the app to the home screen.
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
                        // The !! throws if portalConfigBean was never set before the countdown
                        // ends.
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

    private fun updateStatus(stats: String) {
        // Status changes may come from non-UI callbacks, so the view update is moved onto the UI
        // thread.
        RxScheduler.runOnUi(object : Action1<Any?> {
            override fun call(value: Any?) {
                if (txtStatus != null) {
                    txtStatus!!.visibility = View.VISIBLE
                    txtStatus!!.text = stats
                }
                addLogs("startAudioRecording" + " :: updateStatus()")
            }
        })
    }

    override fun onRestart() {
        super.onRestart()
        addLogs("onRestart()")
        // When returning to the activity with ICE already connected, the activity shows Continue
        // and the ongoing-streaming status. Stop is shown in every case.
        if (iceConnected) {
            txtContinue!!.visibility = View.VISIBLE
            txtStatus!!.text = getString(R.string.strStreamingIsOngoing)
            txtStatus!!.visibility = View.VISIBLE
        }

        txtStopStreaming!!.visibility = View.VISIBLE
    }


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
                // Without a network connection, the activity only shows a toast and does not
                // change screens.
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    showToast(
                        resources
                            .getString(R.string.noInternetConnection)
                    )
                    return
                }
                // Using equals on a nullable receiver means a null variationName matches none of
                // these, so the else branch runs.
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
                    // The viewer-face service is unbound before the video screen comes forward.
                    doUnbindViewerFaceService()
                    addLogs(
                        "VariationNo :: $variationNo" + "  :: VariationName :: " + variationName
                    )

                    val cheapIntent = Intent(
                        this@BroadCasterActivity,
                        VariationVideoActivity::class.java
                    )
                    cheapIntent.putExtra("VariationName", variationName)
                    cheapIntent.putExtra("VariationNo", variationNo)
                    cheapIntent.putExtra("portalId", portalConfigBean!!.portalId)
                    cheapIntent.putExtra("isViewerJoin", isViewerJoin)
                    cheapIntent.putExtra("voiceCallType", "voiceCallSender")
                    // REORDER_TO_FRONT brings an existing VariationVideoActivity forward instead
                    // of stacking a new copy.
                    cheapIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    // With request code 0, startActivityIfNeeded may return false when this
                    // activity would itself be the target. That result is not checked.
                    startActivityIfNeeded(cheapIntent, 0)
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

    private fun createRoomBackGround() {
        addLogs("createRoomBackGround()")
        // connectXMPPRoom runs off the main thread, and no result is used afterwards.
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
     * The viewer list loads from page 1 only when the service reports a ViewerListStatus of 0. A
     * null service or status, or any other value, does nothing.
     */
    private fun portalLiveViewer() {
        addLogs("portalLiveViewer()")
        if (portalService != null) {
            val viewerListStatus = portalService!!.ViewerListStatus()
            if (viewerListStatus != null) {
                if (viewerListStatus == 0) {
                    doUnbindFPresenterChatService()
                    pageNo = 1
                    getPortalVideoUrl(1, true)
                }
            }
        }
    }

    private fun lazyLoading() {
        ErrorHandler.errorLog(
            this,
            "lazyLoading()",
            javaClass.simpleName,
            "lazyLoading  start"
        )
        // Further pages are requested only while isLoadMore is true. An empty page sets it to
        // false and stops paging.
        mScrollListener = object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore() {
                if (isLoadMore) {
                    // pageNo moves up before the request, so a second page is requested as 2 after
                    // page 1.
                    pageNo++
                    getPortalVideoUrl(pageNo, false)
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
    private fun getPortalVideoUrl(pageNo: Int, isLoader: Boolean) {
        addLogs("getPortalVideoUrl()")

        // PREPARE THE REQUEST OBJECT
        val hashMapRequest: HashMap<String, String?> = LinkedHashMap()
        // The !! throws when there is no portal config, so the request is never sent in that case.
        hashMapRequest["PortalID"] = portalConfigBean?.portalId!!
        hashMapRequest["AccessToken"] = AppUtils.getAccessToken(this)
        hashMapRequest["Page"] = pageNo.toString()
        // The access token is left out of the request shown in the debug log.
        Logger.d(TAG, "getPortalVideoUrl() :: ${hashMapRequest - "AccessToken"}")

        txtViewCountMessage?.visibility = View.GONE

        // The spinner is shown only on a first load. Loads from scrolling keep it hidden.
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
                    // Page 1 replaces the list, while later pages append to it.
                    if (pageNo == 1) {
                        if (listLiveViewers != null) listLiveViewers!!.clear()
                    }
                    val liveVideo =
                        Gson().fromJson(
                            stringResponse,
                            LivePortalViewerBean::class.java
                        )
                    // The total count is updated from every successful page, even one with no
                    // viewers in it.
                    updateViewerCounter(liveVideo.data!!.totalViewers)
                    if (liveVideo.data!!.liveViewersCount!!.size > 0) {
                        if (listLiveViewers != null) listLiveViewers!!.addAll(liveVideo.data!!.liveViewersCount!!)
                        // oldUserList refers to the same list object, not a copy.
                        oldUserList = listLiveViewers
                    } else {
                        isLoadMore = false
                        // The no-viewers message appears only when the first page is empty. An
                        // empty later page just ends paging.
                        if (pageNo == 1) {
                            txtViewCountMessage?.visibility = View.VISIBLE
                            txtViewCountMessage?.text = resources
                                .getString(R.string.noViewerFound)
                        }
                    }
                    if (portalService != null) portalService?.getViewersDetails(
                        listLiveViewers
                    )
                } else {
                    // When the status is false, the server's message is shown in place of the
                    // viewer list.
                    txtViewCountMessage?.visibility = View.VISIBLE
                    txtViewCountMessage?.text = message
                }
                liveViewLoader?.visibility = View.GONE
            }

            override fun onException(exception: String) {
                addLogs("getPortalVideoUrl()" + " :: onException() :: " + exception)
                liveViewLoader?.visibility = View.GONE
                // This sets the error text but not the visibility, so the text shows only if the
                // view is already visible.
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
                // The spinner is hidden only when there is no connection. A connected state leaves
                // it for the other callbacks to handle.
                if (!isInternetConnected) liveViewLoader?.visibility = View.GONE
            }

            override fun isInternetFast(isInternetFast: Boolean) {
                super.isInternetFast(isInternetFast)
                if (!isInternetFast)
                    showToast(getString(R.string.internetIsSlow))
            }
        })
    }



    override fun onStart() {
        super.onStart()
        addLogs("onStart")
        // isScreenVisible is true from onStart until onStop.
        isScreenVisible = true
    }

    override fun onStop() {
        super.onStop()
        addLogs("onStop()")
        isScreenVisible = false
    }
}
