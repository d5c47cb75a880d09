/*
 * Plays one portal's HLS video, chosen by index from a serialized list of PortalVideoSliderModel
 * passed in the fragment arguments. onCreate picks the entry and asks the server for its play URL
 * through Retrofit. On success, setUp builds the SimpleExoPlayer once, wires the aspect-ratio
 * button, and prepares an HlsMediaSource that starts playing at once. A tap on the player shows or
 * hides the toolbar and bottom controller, and sliderUpDown hides them again after five seconds.
 * Lifecycle callbacks pause, resume and release the player, and onDetach cancels the Retrofit
 * calls stored in apiRequestList.
 */
package com.obvaza.android.app.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.PortalVideoSliderModel
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

import kotlin.math.abs

/**
 * Receives its own player's events; buildMediaSource registers this fragment as the listener.
 */
class ExoPlayerFragment : BaseFragment(), Player.EventListener  {

    var TAG: String = ExoPlayerFragment::class.java.simpleName
    private lateinit var mContext: Context

    private lateinit var toolbar: View
    private lateinit var llBottomController: LinearLayout
    private var videoFullScreenPlayer: PlayerView? = null
    private lateinit var spinnerVideoDetails: ProgressBar
    private lateinit var ivVideoThumb: ImageView
    private lateinit var ivViewer: ImageView
    private lateinit var btnRatio: ImageButton
    private lateinit var tvRatio: TextView

    /**
     * Assigned only in onCreate from the arguments, yet initIUView and the share text read it, so
     * the fragment must be built with newInstance.
     */
    private lateinit var homeLivePublicPortalBean: PortalVideoSliderModel
    private var livePublicPortalList: ArrayList<PortalVideoSliderModel>? = ArrayList()

    /**
     * Created in onAttach, which runs before onCreate, so the call started in onCreate can be
     * stored for cancellation.
     */
    private lateinit var apiRequestList: ArrayList<Call<*>>
    /**
     * Created on the first ratio click and used only to hide the ratio label.
     */
    private var handler: Handler? = null

    /**
     * Position of the shown portal in livePublicPortalList, and it must be within the list's
     * bounds.
     */
    private var index: Int = 1

    private var player: SimpleExoPlayer? = null
    private var portalVideoUrl: String? = null
    /**
     * The first true flag, checked in the order fit, zoom, fill, picks the mode the next ratio
     * click applies. setDefaultRatio leaves fit true and sets fill true, so the first click
     * applies FIT, then ZOOM, then FILL, and the cycle repeats.
     */
    private var fit: Boolean = true
    private var zoom: Boolean = false
    private var fill: Boolean = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        apiRequestList = ArrayList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments no portal is chosen and no URL is requested.
        arguments?.let {
            index = it.getInt(ARG_SECTION_NUMBER)
            // The cast is unchecked, and the !! throws if the list is absent.
            livePublicPortalList = it.getSerializable(LIVE_PORTAL_LIST) as ArrayList<PortalVideoSliderModel>?
            homeLivePublicPortalBean = livePublicPortalList!![index]
            // Asynchronous: the URL comes back later in onSuccess, usually after the view exists.
            getPortalVideoUrl(homeLivePublicPortalBean.portalID)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.activity_exo_player, container, false)
        initIUView(rootView)
        // portalVideoUrl is set only by setUp, so this rebuilds playback for a recreated view
        // after onDestroyView has released the old player.
        portalVideoUrl?.let { setUp(it) }
        // Starts the five-second auto-hide of the bars when the view is first shown.
        hideViewAfterSecond()
        return rootView
    }

    override fun initIUView(view: View) {
        videoFullScreenPlayer = view.findViewById(R.id.videoFullScreenPlayer)
        spinnerVideoDetails = view.findViewById(R.id.spinnerVideoDetails)
        val backBtn: ImageView = view.findViewById(R.id.backBtn)
        val headerTitle: TextView = view.findViewById(R.id.headerTitle)
        toolbar = view.findViewById(R.id.toolbar)
        btnRatio = view.findViewById(R.id.ibRatio)
        tvRatio = view.findViewById(R.id.tvRatio)
        ivVideoThumb = view.findViewById(R.id.ivVideoThumb)
        backBtn.setImageResource(R.drawable.nw_ic_back)
        ivViewer = view.findViewById(R.id.ivViewer)
        llBottomController = view.findViewById(R.id.llBottomController)
        backBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Closes the whole host activity, not just this fragment.
                activity!!.finish()
            }
        })
        headerTitle.text = homeLivePublicPortalBean.portalName
        // Asks the player view to be at least the device's size so the video area covers the
        // screen.
        videoFullScreenPlayer?.setMinimumHeight(AppUtils.deviceHeight(mContext))
        videoFullScreenPlayer?.setMinimumWidth(AppUtils.deviceWidth(mContext))
        // The thumbnail covers the player until the first buffering or ready state hides it in
        // onPlayerStateChanged.
        if (AppUtils.isStrNotNull(homeLivePublicPortalBean.thumbPortalVideo)) {
            ivVideoThumb.visibility = View.VISIBLE
            AppUtils.loadImage(
                mContext,
                ivVideoThumb,
                homeLivePublicPortalBean.thumbPortalVideo,
                0,
                0
            )
        }

        // isStrNotNull gives a Boolean, takeUnless turns it into null when the session type equals
        // "Private" in any letter case, and the elvis turns that null into false. "Public" gives
        // true and shows the share icon, "PRIVATE" gives false, and a type that isStrNotNull
        // rejects also gives false.
        val viewer = AppUtils.isStrNotNull(homeLivePublicPortalBean.portalSessionType)
            .takeUnless {
                homeLivePublicPortalBean.portalSessionType.equals(
                    "Private",
                    ignoreCase = true
                )
            } ?: false
        if (!viewer) {
            ivViewer.visibility = View.GONE
        } else {
            ivViewer.visibility = View.VISIBLE
            ivViewer.setImageResource(R.drawable.nw_ic_share)
        }
        // The listener is always set, but a GONE view gets no clicks, so sharing only happens for
        // non-private portals.
        ivViewer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val stringBuilder =
                    "Portal :" + homeLivePublicPortalBean.portalName + "\n\nLook at the shared Portal created by " + homeLivePublicPortalBean.userName + " with PM APP!" + getString(
                        R.string.share_app_content
                    )

                // Shares the thumbnail URL together with text built from the portal name, the
                // creator's user name and the app's share string.
                AppUtils.shareAndDownloadMedia(
                    requireContext(),
                    homeLivePublicPortalBean.thumbPortalVideo,stringBuilder
                )
            }
        })
        videoTouchEvent()
    }

    /**
     * The listener returns true for every event, so PlayerView's own touch handling never sees
     * them and this code alone decides whether the bars are shown.
     */
    private fun videoTouchEvent() {
        videoFullScreenPlayer!!.setOnTouchListener(object : View.OnTouchListener {
            private var startX = 0f
            private var startY = 0f
            // Maximum movement in pixels, on each axis, for a touch to still count as a tap.
            private val CLICK_ACTION_THRESHOLD = 200

            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        startX = event.x
                        startY = event.y
                    }
                    MotionEvent.ACTION_MOVE -> {
                        v.performClick()
                    }
                    MotionEvent.ACTION_UP -> {
                        val endX = event.x
                        val endY = event.y
                        // Example: a down at (100,100) and an up at (250,120) differ by 150 and
                        // 20, both within 200, so this counts as a tap. An up at (350,100) differs
                        // by 250 and is ignored.
                        if (isAClick(startX, endX, startY, endY)) {
                            // Hiding removes any pending auto-hide first. Showing posts another
                            // auto-hide five seconds ahead, and stopHandler later removes every
                            // pending one.
                            if (toolbar.visibility == View.VISIBLE) {
                                stopHandler()
                                toolbar.visibility = View.GONE
                                llBottomController.visibility = View.GONE
                            } else {
                                hideViewAfterSecond()
                                toolbar.visibility = View.VISIBLE
                                llBottomController.visibility = View.VISIBLE
                            }
                        }
                    }

                    MotionEvent.ACTION_CANCEL -> {
                        // Lets a parent such as a pager intercept touches again after a gesture is
                        // cancelled.
                        v.parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
                return true
            }

            // Each axis is checked on its own rather than by straight-line distance, and a
            // difference of exactly 200 still counts as a tap.
            private fun isAClick(startX: Float, endX: Float, startY: Float, endY: Float): Boolean {
                val differenceX = abs(startX - endX)
                val differenceY = abs(startY - endY)
                return !(differenceX > CLICK_ACTION_THRESHOLD
                        || differenceY > CLICK_ACTION_THRESHOLD)
            }
        })
    }

    /**
     * Stores the URL so onCreateView can replay it, ensures a player exists, then prepares the
     * stream. A null URL leaves the player created but with nothing to play.
     */
    private fun setUp(videoUrl: String?) {
        Logger.d(TAG,"setUp :: " + videoUrl)
        portalVideoUrl = videoUrl
        initializePlayer()
        videoUrl?.let {
            val uri = Uri.parse(videoUrl)
            buildMediaSource(uri)
        }

    }

    private fun initializePlayer() {
       // Only the first call per player builds it and wires the ratio button. After releasePlayer
       // nulls the field, the next call builds a fresh player.
       if (player == null) {
           val trackSelector: TrackSelector = DefaultTrackSelector()
           player = ExoPlayerFactory.newSimpleInstance(
               mContext,
               trackSelector,
               DefaultLoadControl()
           )

           // Binds the new player to the on-screen view so frames and controls go to it.
           videoFullScreenPlayer?.player = player

           btnRatio.setOnClickListener {
               tvRatio.visibility = View.VISIBLE
               when {
                   fit -> {
                       videoFullScreenPlayer?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                       fit = false
                       zoom = true
                       btnRatio.setImageResource(R.drawable.zoom)
                       tvRatio.text = "FIT"
                   }
                   zoom -> {
                       videoFullScreenPlayer?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                       zoom = false
                       fill = true
                       btnRatio.setImageResource(R.drawable.full)
                       tvRatio.text = "ZOOM"
                   }

                   fill -> {
                       videoFullScreenPlayer?.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                       fill = false
                       fit = true
                       tvRatio.text = "FILL"
                       btnRatio.setImageResource(R.drawable.fit)
                   }
               }
               // Clears any earlier hide of the label, so the label stays visible for one second
               // after the last click rather than the first.
               if (handler != null) {
                   handler!!.removeCallbacksAndMessages(null)
               } else {
                   handler = Handler()
               }
               handler?.postDelayed({ tvRatio.visibility = View.GONE }, 1000)
           }
           // Each new player starts in ZOOM mode, whatever mode was chosen before.
           setDefaultRatio()
       }
    }

    /**
     * Applies ZOOM and shows the icon for FILL. It leaves fit untouched, and the combination
     * decides the next click in the ratio cycle.
     */
    private fun setDefaultRatio(){
        videoFullScreenPlayer?.resizeMode  = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        zoom = false
        fill = true
        btnRatio.setImageResource(R.drawable.full)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        releasePlayer()
    }


    /**
     * Treats every URL as HLS. Segments are fetched over HTTP with a user agent built from the app
     * name.
     */
    private fun buildMediaSource(mUri: Uri) {
        val userAgent = Util.getUserAgent(mContext, getString(R.string.app_name))
        val mediaDataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(mContext, userAgent)
        val hlsExtractorFactory: HlsExtractorFactory = DefaultHlsExtractorFactory()

        val videoSource: HlsMediaSource = HlsMediaSource.Factory(mediaDataSourceFactory)
            .setExtractorFactory(hlsExtractorFactory).createMediaSource(mUri)
        // Replaces whatever source the player had. Playback starts as soon as enough is buffered,
        // because playWhenReady is set right after.
        player?.prepare(videoSource)
        player?.playWhenReady = true
        // Each call adds this fragment as a listener again on the same player.
        player?.addListener(this)

    }

    /**
     * Called from onDestroyView, onDestroy and onDetach; the player is nulled, so a later call does
     * nothing and a recreated view builds a new one.
     */
    private fun releasePlayer(){
        player?.release()
        player = null
    }

    /**
     * Setting playWhenReady to false pauses but keeps the buffered media, so resumePlayer can
     * continue from the same point.
     */
    private fun pausePlayer(){
        if (player != null) {
            player?.playWhenReady = false
            player?.playbackState
        }
    }

    private fun resumePlayer(){
        if (player != null) {
            player?.playWhenReady = true
            player?.playbackState
        }
    }

    /**
     * Pauses whenever the fragment leaves the foreground, for example when it is off screen in a
     * pager or the app is backgrounded.
     */
    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    override fun onResume() {
        super.onResume()
        resumePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }

    /**
     * Releases again in case the earlier callbacks did not, then cancels each stored call through
     * RetrofitHelper and empties the list.
     */
    override fun onDetach() {
        super.onDetach()
        releasePlayer()
        cancelAllRequest()
    }

    private fun cancelAllRequest() {
        Logger.d(TAG,"cancelAllRequest :: ")
        for(call in apiRequestList){
            if (call != null)
                RetrofitHelper.cancelRequest(call)
        }
        apiRequestList.clear()
    }

    //Listener
    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
        Logger.d(TAG,"onTimelineChanged :: " + timeline)

    }

    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
        Logger.d(TAG,"onTracksChanged")

    }

    override fun onLoadingChanged(isLoading: Boolean) {
        Logger.d(TAG,"onLoadingChanged :: isLoading :: " + isLoading)
    }

    /**
     * Shows the spinner while buffering and hides it once ready. Both states hide the thumbnail,
     * while the idle and ended states change no views.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        Logger.d(TAG,"onPlayerStateChanged :: playWhenReady :: " + playWhenReady + " :: playbackState :: " + playbackState)
        when (playbackState) {
            Player.STATE_IDLE -> {

            }
            Player.STATE_BUFFERING -> {
                spinnerVideoDetails.visibility = View.VISIBLE
                ivVideoThumb.visibility = View.GONE

            }
            Player.STATE_READY -> {
                spinnerVideoDetails.visibility = View.GONE
                ivVideoThumb.visibility = View.GONE
            }
            Player.STATE_ENDED -> {

            }
        }
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        Logger.d(TAG,"onRepeatModeChanged :: " + repeatMode)
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        Logger.d(TAG,"onShuffleModeEnabledChanged :: " + shuffleModeEnabled)
    }

    /**
     * Playback errors are only logged, so the spinner or thumbnail stays as the last state left
     * it.
     */
    override fun onPlayerError(error: ExoPlaybackException) {
        Logger.d(TAG,"onPlayerError :: " + error.message)
    }

    override fun onPositionDiscontinuity(reason: Int) {
        Logger.d(TAG,"onPositionDiscontinuity :: " + reason)

    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        Logger.d(TAG,"onPlaybackParametersChanged :: " + playbackParameters)

    }

    override fun onSeekProcessed() {
        Logger.d(TAG,"onSeekProcessed :: ")

    }

    companion object {
        /**
         * The same keys appear as string literals in newInstance, so a change must be made in both
         * places.
         */
        private const val ARG_SECTION_NUMBER = "section_number"

        private const val LIVE_PORTAL_LIST = "livePortalList"

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        @JvmStatic
        fun newInstance(index: Int, livePublicPortalList: ArrayList<PortalVideoSliderModel>, portalID : String): ExoPlayerFragment {
            // Stores the index, the portal id and the whole portal list in the arguments, so every
            // page gets its own copy of the list.
            val fragment =  ExoPlayerFragment()
            val args = Bundle()
            args.putInt("section_number", index)
            args.putString("portalId", portalID)
            args.putSerializable("livePortalList", livePublicPortalList)
            fragment.arguments = args
            return fragment
        }
    }

    private fun animateSlideUp() {
        try {
            val bottomUp = AnimationUtils.loadAnimation(
                mContext, R.anim.slide_up
            )
            bottomUp.duration = 500
            llBottomController.animation = bottomUp
            llBottomController.animate()
            bottomUp.start()
        } catch (ignored: Exception) {
            Logger.d(TAG, "" + ignored.message)
        }
    }

    /**
     * Created when the fragment is constructed, on that thread's looper, and shared by the
     * auto-hide scheduling and stopHandler.
     */
    private val sliderUpDown = Handler()
    // Hides the toolbar and bottom controller when it fires.
    private val my_runnable = object : Runnable {
        override fun run() {
            // Acts only when the controller is visible, so a run that fires after the user has
            // already hidden the bars does nothing.
            if (llBottomController.visibility == View.VISIBLE) {
                animateSlideDown()
                llBottomController.visibility = View.GONE
                toolbar.visibility = View.GONE
            }
        }
    }

    /**
     * Each call schedules one more run five seconds later, and earlier pending runs are not
     * removed here.
     */
    private fun hideViewAfterSecond() {
        sliderUpDown.postDelayed(my_runnable, 5000)
    }

    private fun stopHandler() {
        sliderUpDown.removeCallbacks(my_runnable)
    }

    private fun animateSlideDown() {
        // The controller is made visible so the slide-down animation can be seen, but the
        // auto-hide run sets it GONE right after calling this.
        llBottomController.visibility = View.VISIBLE
        try {
            val bottomDown = AnimationUtils.loadAnimation(
                mContext, R.anim.slide_down
            )
            bottomDown.duration = 500
            llBottomController.animation = bottomDown
            llBottomController.animate()
            bottomDown.start()
        } catch (ignored: Exception) {
            Logger.d(TAG, "" + ignored.message)
        }
    }

    /**
     * Builds an ordered form of portal id, access token and device id, and the !! throws on a null
     * id. Only a response whose status is true is parsed: Data.video_play_url goes to setUp, and a
     * missing Data object yields null.
     */
    private fun getPortalVideoUrl(portalID : String?) {
        val fields: HashMap<String, String> = LinkedHashMap()
        fields.put("PortalID", portalID!!)
        fields.put("AccessToken", AppUtils.getAccessToken(mContext))
        fields.put("UniqueDeviceId", AppUtils.getDeviceId(mContext))
        Logger.d(TAG,"getPortalVideoUrl :: " + fields)
        val call = ApiClient.getClient().create(APIInterface::class.java).gerPortalVideoLink(fields)
        // Guards against a call made before onAttach has created the list.
        if (this::apiRequestList.isInitialized)
            apiRequestList.add(call)
        RetrofitHelper(mContext).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                Logger.d(TAG,"getPortalVideoUrl :: fullResponse :: " + portalID + " - " + fullResponse )
                try {
                    if (status) {
                        val jsonData = JSONObject(fullResponse)
                        val videoUrl  =  jsonData.optJSONObject("Data")?.optString("video_play_url")
                        // Starts playback from the network callback, using the views that
                        // initIUView set up.
                        setUp(videoUrl)
                    }

                } catch (ex: JSONException) {
                }
            }
        })
    }
}
