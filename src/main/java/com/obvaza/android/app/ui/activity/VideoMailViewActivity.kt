/*
 * Plays one video full screen in an ExoPlayer PlayerView, taking its address from the "MediaUrl"
 * intent extra, with a bottom control bar that a tap shows or hides. onCreate binds the views,
 * wires the listeners and only then reads the intent, because getIntentData and the player setup
 * use views that must already be bound. The activity listens to its own player and shows a spinner
 * while the player buffers. The sliderUpDown handler and my_runnable together hide the bar five
 * seconds after it is shown. onPause pauses the player and onDestroy releases it.
 */
package com.obvaza.android.app.ui.activity

import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.net.Uri

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.obvaza.android.app.R
import com.obvaza.android.app.utils.AppUtils

/**
 * The activity is registered as its own Player.EventListener in buildMediaSource. Of its
 * callbacks, only onPlayerStateChanged does any work.
 */
class VideoMailViewActivity : ParentActivity(), Player.EventListener {

    companion object {
        private val TAG = VideoMailViewActivity::class.java.simpleName
    }

    lateinit var btnRatio: ImageButton
    lateinit var tvRatio: TextView
    private var player: SimpleExoPlayer? = null
    lateinit var videoFullScreenPlayer: PlayerView
    private lateinit var mainLayout: RelativeLayout
    private lateinit var txTitle: TextView
    private var mediaUrl: String? = null
    private lateinit var imgBack: ImageView
    private lateinit var spinnerVideoDetails: ProgressBar
    /**
     * The ratio button's code keeps exactly one of fill, zoom and fit true. That flag names the
     * resize mode the next click will apply.
     */
    internal var fill = false
    internal var zoom = false
    internal var fit = true
    private lateinit var llBottomController: LinearLayout
    private lateinit var ivVideoThumb: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mediamail_view)
        initUIView()
        registerForClickEvent()
        getIntentData()
    }

    override fun initUIView() {
        super.initUIView()
        imgBack = findViewById(R.id.imgBack)
        txTitle = findViewById(R.id.txTitle)
        videoFullScreenPlayer = findViewById(R.id.videoFullScreenPlayer)
        spinnerVideoDetails = findViewById(R.id.spinnerVideoDetails)
        mainLayout = findViewById(R.id.mainLayout)
        btnRatio = findViewById(R.id.ibRatio)
        tvRatio = findViewById(R.id.tvRatio)
        llBottomController = (findViewById(R.id.llBottomController))
        ivVideoThumb = findViewById(R.id.ivVideoThumb)


    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        imgBack.setOnClickListener(this)

        // A tap on the player toggles the bottom controller
        videoFullScreenPlayer.setOnTouchListener(object : View.OnTouchListener {

            // The touch position at ACTION_DOWN is kept so that ACTION_UP can measure how far the
            // finger moved.
            private var startX: Float = 0.toFloat()
            private var startY: Float = 0.toFloat()
            // This is the most a finger may move, in pixels on each axis, for the touch to still
            // count as a tap.
            private val CLICK_ACTION_THRESHOLD = 200

            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {

                when (motionEvent.action) {

                    MotionEvent.ACTION_DOWN -> {
                        startX = motionEvent.x
                        startY = motionEvent.y
                    }

                    MotionEvent.ACTION_UP -> {

                        val endX = motionEvent.x
                        val endY = motionEvent.y
                        // Hiding the bar cancels any pending auto-hide first. Showing the bar
                        // schedules a new auto-hide five seconds later.
                        if (isAClick(startX, endX, startY, endY)) {
                            if (llBottomController.visibility == View.VISIBLE) {
                                stopHandler()
                                animateSlideDown()
                                llBottomController.visibility = View.GONE
                            } else {
                                hideViewAfterSecond()
                                animateSlideUp()
                                llBottomController.visibility = View.VISIBLE
                            }
                        }
                    }

                    MotionEvent.ACTION_MOVE -> {
                        view.performClick()
                    }

                    MotionEvent.ACTION_CANCEL -> view.parent.requestDisallowInterceptTouchEvent(false)
                }
                // Returning true for every event, ACTION_DOWN included, makes this view keep
                // receiving the rest of the gesture.
                return true
            }

            // For example, a touch from (100, 100) to (150, 320) moves 220 on Y, so it is not a
            // tap and the bar stays as it is. A move of exactly 200 still counts as a tap.
            private fun isAClick(startX: Float, endX: Float, startY: Float, endY: Float): Boolean {
                val differenceX = Math.abs(startX - endX)
                val differenceY = Math.abs(startY - endY)
                if (differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD) {
                    return false
                }
                return true
            }
        })

    }

    override fun onClick(view: View) {
        super.onClick(view)
        val viewId = view.id
        when (viewId) {
            R.id.imgBack -> {
                finish()
            }
        }
    }

    /**
     * Sizes the player to the device height, shows the main layout, starts playback and schedules
     * the first auto-hide of the bar.
     */
    fun getIntentData() {
        val intent = intent
        val bundle = intent.extras
        mediaUrl = bundle!!.getString("MediaUrl")
        videoFullScreenPlayer.minimumHeight = AppUtils.deviceHeight(this)
        mainLayout.visibility = View.VISIBLE
        setUp(mediaUrl)
        hideViewAfterSecond()
    }

    /**
     * The player is created even when the URL is null. Only a non-null URL is parsed and prepared.
     */
    private fun setUp(videoUri: String?) {
        initializePlayer()
        if (videoUri == null) {
            return
        }
        val uri = Uri.parse(videoUri)
        buildMediaSource(uri)
    }

    /**
     * The null check means repeated calls reuse the one player. The ratio button listener is
     * attached only when that player is first created.
     */
    private fun initializePlayer() {
        if (player == null) {
            val trackSelector = DefaultTrackSelector()
            player = ExoPlayerFactory.newSimpleInstance(
                this,
                trackSelector,
                DefaultLoadControl()
            )
            videoFullScreenPlayer.player = player

            // Cycle through the aspect ratio modes.
            btnRatio.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    tvRatio.visibility = View.VISIBLE
                    // Clicks cycle through the modes: the first click applies FIT, the second
                    // ZOOM, the third FILL, and the fourth FIT again. Each click also shows a
                    // label naming the mode.
                    if (fit) {
                        videoFullScreenPlayer.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                        zoom = true
                        fit = false
                        btnRatio.setImageResource(R.drawable.zoom)
                        tvRatio.text = "Aspect Ratio FIT"
                    } else if (zoom) {
                        videoFullScreenPlayer.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                        zoom = false
                        fill = true
                        btnRatio.setImageResource(R.drawable.full)
                        tvRatio.text = "Aspect Ratio Zoom"
                    } else if (fill) {
                        videoFullScreenPlayer.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                        fill = false
                        fit = true
                        tvRatio.text = "Aspect Ratio FILL"
                        btnRatio.setImageResource(R.drawable.fit)
                    }
                    // The label is hidden again 1500 ms after the click.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            tvRatio.visibility = View.GONE
                        }
                    }, 1500)
                }
            })
        }
    }

    /**
     * Builds a progressive ExtractorMediaSource whose HTTP user agent comes from the app name. It
     * then prepares the player, starts playback as soon as the player is ready and subscribes this
     * activity to player events.
     */
    private fun buildMediaSource(mUri: Uri) {
        val defaultBandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(
            this,
            Util.getUserAgent(this, getString(R.string.app_name)),
            defaultBandwidthMeter
        )
        val videoSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mUri)

        // Finally, prepare the player to play from the newly built MediaSource.
        player!!.prepare(videoSource)

        //start the played video as soon as the player is ready without user having to use play button
        player!!.playWhenReady = true
        player!!.addListener(this)
    }

    private fun hideViewAfterSecond() {
        // Posts my_runnable on the shared handler so the bar hides after 5000 ms. stopHandler
        // cancels it.
        sliderUpDown!!.postDelayed(my_runnable, 5000)
    }

    /**
     * The bar is hidden only if it is still visible, so a bar the user already hid by tapping is
     * left alone.
     */
    var my_runnable: Runnable = object : Runnable {
        override fun run() {
            if (llBottomController.visibility == View.VISIBLE) {

                animateSlideDown()
                llBottomController.visibility = View.GONE
            }
        }
    }

    fun stopHandler() {
        // removeCallbacks drops every pending post of my_runnable, so however many times the bar
        // was shown, no auto-hide runs afterwards.
        if (sliderUpDown != null) sliderUpDown!!.removeCallbacks(my_runnable)
    }

    /**
     * Plays slide_up over 500 ms. If the animation fails to load, the exception is swallowed and
     * the caller's visibility change still happens.
     */
    fun animateSlideUp() {
        try {
            val animSlideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up)
            animSlideUp.duration = 500
            llBottomController.animation = animSlideUp
            llBottomController.animate()
            animSlideUp.start()

        } catch (e: Exception) {
        }

    }

    /**
     * Handler() binds to the looper of the thread that builds the activity, which is the main
     * thread. Its posted runnables may therefore touch views.
     */
    var sliderUpDown: Handler? = Handler()


    /**
     * Plays slide_down over 500 ms on the bar. Callers set the bar to GONE right after calling
     * this.
     */
    fun animateSlideDown() {
        llBottomController.visibility = View.VISIBLE
        try {
            val animSlideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down)
            animSlideDown.duration = 500
            llBottomController.animation = animSlideDown
            llBottomController.animate()
            animSlideDown.start()
        } catch (e: Exception) {
        }

    }

    /**
     * Pausing only clears playWhenReady and keeps the player. Only onDestroy releases it.
     */
    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }

    /**
     * The field is set to null after release so that later calls to pausePlayer or releasePlayer
     * do nothing.
     */
    private fun releasePlayer() {
        if (player != null) {
            player!!.release()
            player = null
        }
    }

    private fun pausePlayer() {
        if (player != null) {
            player!!.playWhenReady = false
            player!!.playbackState
        }
    }

    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {

    }

    override fun onTracksChanged(
        trackGroups: TrackGroupArray,
        trackSelections: TrackSelectionArray
    ) {

    }

    override fun onLoadingChanged(isLoading: Boolean) {

    }

    /**
     * The spinner shows while the player buffers and hides once it is ready. The idle and ended
     * states leave the spinner as it is.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> spinnerVideoDetails.visibility = View.VISIBLE
            Player.STATE_READY -> spinnerVideoDetails.visibility = View.GONE
        }
    }

    override fun onRepeatModeChanged(repeatMode: Int) {

    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

    }

    override fun onPlayerError(error: ExoPlaybackException) {

    }

    override fun onPositionDiscontinuity(reason: Int) {

    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {

    }

    override fun onSeekProcessed() {

    }


}
