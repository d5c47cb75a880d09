/*
 * Shows one chat attachment full screen, using the file path and caption passed in the intent
 * extras. The text after the path's last '.' decides how the file is shown: a still image in a
 * zoomable view, a GIF in a separate image view, or an MKV/MP4 video in an ExoPlayer. onCreate
 * binds the views, reads the extras to pick the display path, and then wires the touch handling on
 * the player. For video, the player is created once and playback starts right away, and the
 * activity listens for buffering to toggle a spinner. Taps show or hide a bottom controller that a
 * delayed runnable hides again, and each step is logged to a buffer that onDestroy writes out
 * after releasing the player.
 */
package com.obvaza.android.app.ui.activity

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.method.ScrollingMovementMethod
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.github.ybq.android.spinkit.SpinKitView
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
import com.obvaza.android.app.newdesign.ui.adapter.NewChatAdapter
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.widget.TouchImageView

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView

import kotlin.math.abs

/**
 * Implements Player.EventListener so the player can report its state changes back to this screen;
 * only onPlayerStateChanged acts on them.
 */
class ChatMediaViewActivity : ParentActivity(), Player.EventListener {


    //region Variables
    internal var videoFullScreenPlayer: PlayerView? = null

    private var progress: SpinKitView? = null
    private var spinnerVideoDetails: ProgressBar? = null

    private var player: SimpleExoPlayer? = null

    /**
     * Exactly one of these three is true at a time, and it names the resize mode the ratio button
     * applies on its next tap. The start state fit=true means the first tap applies FIT, then
     * ZOOM, then FILL, and then FIT again.
     */
    internal var fill = false
    internal var zoom = false
    internal var fit = true

    private lateinit var imgBack: ImageView
    private var imgView: TouchImageView? = null
    private lateinit var imgDownload: ImageView

    private lateinit var txtImageCaption: EmojiconTextView

    private var mainLayout: RelativeLayout? = null

    var index = 1
    /**
     * Posts my_runnable to auto-hide the bottom controller; stopHandler removes it from the same
     * handler, so both must use this instance.
     */
    var sliderUpDown: Handler? = Handler()
    internal var btnRatio: ImageButton? = null
    internal var tvRatio: TextView? = null
    private var llBottomController: LinearLayout? = null
    private val TAG: String = ChatMediaViewActivity::class.java.simpleName

    //endregion
    //region Functions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_media_view)
        logBuilderData("on create")
        // Order matters: initUIView assigns the lateinit caption view and the image views that
        // getIntentData and openFile write to. registerForClickEvent dereferences
        // videoFullScreenPlayer, so it must run after the views are bound.
        initUIView()
        getIntentData()
        registerForClickEvent()


    }

    override fun initUIView() {
        super.initUIView()
        logBuilderData("init UI view")
        imgBack = findViewById(R.id.img_back)
        imgView = findViewById(R.id.img_view)
        progress = findViewById(R.id.progress)
        imgDownload = findViewById(R.id.img_download)
        // The download button starts hidden; nothing in this activity makes it visible again.
        imgDownload.visibility = View.GONE
        videoFullScreenPlayer = findViewById(R.id.video_player)
        spinnerVideoDetails = findViewById(R.id.sp_video_details)
        mainLayout = findViewById(R.id.main_layout)
        btnRatio = findViewById(R.id.ibRatio)
        tvRatio = findViewById(R.id.tv_ratio)
        llBottomController = findViewById(R.id.llBottomController)

        // set caption text view
        txtImageCaption = findViewById(R.id.tv_image_caption)
        // Lets a caption longer than the view's height scroll inside the text view instead of
        // being cut off.
        txtImageCaption.movementMethod = ScrollingMovementMethod()
        imgBack.setOnClickListener { back() }
        imgDownload.setOnClickListener {
            AppUtils.preventTwoClick(it)
            // The path is read from the extras again at click time rather than kept in a field; a
            // missing bundle throws here.
            val fileName = intent.extras!!.getString("filePath")
            externalStoragePermission(fileName)

        }
    }

    private fun back() {
        logBuilderData("back")
        // Returns result code 203 with an empty Intent to the caller before closing.
        setResult(203, Intent())
        finish()
    }

    override fun onBackPressed() {
        // back() sets the result and finishes the activity first. super.onBackPressed() then
        // calls finish() again. The result still arrives because it is set before the first
        // finish().
        back()
        super.onBackPressed()
    }

    private fun externalStoragePermission(filePath: String?) {
        logBuilderData("external storage permission")
        PermissionHelper.checkPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE",
            object : PermissionHelper.PermissionCallback {
                override fun onPermissionAsk() {
                    // When the permission is not yet granted, this asks for it with request code
                    // 503; the download itself is not started on this path.
                    PermissionHelper.requestPermission(
                        this@ChatMediaViewActivity,
                        "android.permission.WRITE_EXTERNAL_STORAGE",
                        503
                    )
                }

                override fun onPermissionAlreadyGranted() {
                    when {
                        // Uses the same last-'.' suffix rule as openFile, here including ".gif".
                        // For example "photo.GIF" passes false and "clip.mp4" passes true. A null
                        // path or a path with no '.' throws.
                        filePath!!.substring(
                            filePath.lastIndexOf(".")
                        ).run {
                            equals(
                                ".jpg",
                                true
                            ) || equals(
                                ".png", true
                            ) || equals(
                                ".jpeg", true
                            ) || equals(
                                ".gif", true
                            )
                        } -> {
                            AppUtils.getFileImageDownload(this@ChatMediaViewActivity, filePath,false)
                        }
                        else -> {
                            AppUtils.getFileImageDownload(this@ChatMediaViewActivity, filePath,true)
                        }
                    }

                    // The toast is shown after either branch, once the download call returns.
                    showToast("Downloading started")
                }
            })
    }

    fun getIntentData() {
        logBuilderData("get Intent data")
        // The activity cannot work without extras: a missing bundle throws here. A blank or
        // missing "filePath", or one with no '.', shows a toast and closes the screen instead.
        val extras = intent.extras!!
        val fileName = extras.getString("filePath")
        val caption = extras.getString("Caption")
        Logger.e(TAG, "caption :: $caption")
        // The caption view is shown only when AppUtils.isStrNotNull accepts the caption; otherwise
        // it is removed from layout.
        if (AppUtils.isStrNotNull(caption)) {
            txtImageCaption.text = caption
            txtImageCaption.visibility = View.VISIBLE
        } else {
            txtImageCaption.visibility = View.GONE
        }
        // For example "a/b/video.mp4" is opened, while "a/b/video" or an empty string leads to the
        // toast and finish().
        if (AppUtils.isStrNotNull(fileName) && fileName?.contains(".") == true) {
            openFile(fileName)
        } else {
            val strNotFound = getString(R.string.fileCantOpen)
            showToast(strNotFound)
            finish()
        }
    }

    private fun openFile(filePath: String?) {
        logBuilderData("open file")
        // A suffix that matches none of the three branches, such as ".pdf", falls through with no
        // branch taken. Nothing is shown and the screen stays open.
        when {
            // Matching uses the text from the last '.' onward, ignoring case, so "a.JPG" counts as
            // an image. A path with no '.' would make lastIndexOf return -1 and substring throw.
            // getIntentData rejects such paths before calling this.
            filePath!!.substring(filePath.lastIndexOf(".")).run {
                equals(".jpg", true) || equals(".png", true) || equals(
                    ".jpeg", true
                )
            } -> {
                imgView!!.visibility = View.VISIBLE
                Glide.with(this).load(filePath).apply(RequestOptions().dontAnimate())
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any,
                            target: Target<Drawable>,
                            isFirstResource: Boolean
                        ): Boolean {
                            val massage = getString(R.string.fileCantOpen)
                            showToast(massage)
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any,
                            target: Target<Drawable>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean = false
                    })
                    .into(imgView!!)
            }
            filePath.substring(filePath.lastIndexOf(".")).equals(".gif", true) -> {
                imgView!!.visibility = View.GONE
                // This local shadows the imgView field; the GIF goes into the separate iv_gif
                // view, and the zoomable view is hidden.
                val imgView: ImageView = findViewById(R.id.iv_gif)
                imgView.visibility = View.VISIBLE

                AppUtils.loadGIFImage(this, imgView, filePath, R.drawable.coverpic, R.drawable.coverpic)
            }
            filePath.substring(filePath.lastIndexOf(".")).run {
                // The video suffixes come from NewChatAdapter constants and are compared
                // case-insensitively, like the image suffixes.
                equals(NewChatAdapter.VIDEO_FILE_EXT_MKV, true) ||
                        equals(NewChatAdapter.VIDEO_FILE_EXT_MP4, true)
            } -> {
                imgView!!.visibility = View.GONE
                progress!!.visibility = View.GONE
                mainLayout!!.visibility = View.VISIBLE
                setUp(filePath)
                // Starts the 5-second timer that hides the bottom controller if it is showing.
                hideViewAfterSecond()
            }
        }
    }

    /**
     * initializePlayer runs before the null check so the player exists even without a URI.
     * buildMediaSource dereferences player!! and depends on it being created first.
     */
    private fun setUp(videoUri: String?) {
        logBuilderData("set up")
        initializePlayer()
        if (videoUri == null)
            return
        val vUri = Uri.parse(videoUri)
        buildMediaSource(vUri)
    }

    private fun initializePlayer() {
        logBuilderData("initialize player")
        // The guard keeps this to one player per activity. The ratio button listener is attached
        // only when the player is first created.
        if (player == null) {
            val trackSelector = DefaultTrackSelector()

            player = ExoPlayerFactory.newSimpleInstance(
                this, trackSelector, DefaultLoadControl()
            )
            videoFullScreenPlayer!!.player = player
            btnRatio!!.setOnClickListener {
                AppUtils.preventTwoClick(it)
                tvRatio!!.visibility = View.VISIBLE
                when {
                    fit -> {
                        videoFullScreenPlayer!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                        zoom = true
                        fit = false
                        btnRatio!!.setImageResource(R.drawable.zoom)
                        tvRatio!!.text = "Aspect Ratio FIT"

                    }
                    zoom -> {
                        videoFullScreenPlayer!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                        zoom = false
                        fill = true
                        btnRatio!!.setImageResource(R.drawable.full)
                        tvRatio!!.text = "Aspect Ratio Zoom"



                    }
                    fill -> {
                        videoFullScreenPlayer!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                        fill = false
                        fit = true
                        tvRatio!!.text = "Aspect Ratio FILL"
                        btnRatio!!.setImageResource(R.drawable.fit)

                    }

                }
                // Hides the ratio label 1.5 s after each tap. Every tap posts its own runnable, so
                // an earlier one can hide the label that a later tap just showed.
                Handler().postDelayed({
                    tvRatio!!.visibility = View.GONE
                }, 1500)
            }
        }

    }

    private fun buildMediaSource(mUri: Uri) {
        logBuilderData("build media source")
        val bandwidthMeter = DefaultBandwidthMeter()

        // The user agent is built from the app name string; the bandwidth meter is handed to the
        // data sources so they can report transfer data to it.
        val dataSourceFactory = DefaultDataSourceFactory(
            this,
            Util.getUserAgent(this, getString(R.string.app_name)), bandwidthMeter
        )
        // This is the MediaSource representing the media to be played.
        val mediaSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mUri)
        // prepare followed by playWhenReady=true makes playback start as soon as enough data is
        // buffered.
        player!!.prepare(mediaSource)

        player!!.playWhenReady = true
        // The listener is added after prepare, so any state change reported before this line does
        // not reach onPlayerStateChanged.
        player!!.addListener(this@ChatMediaViewActivity)
    }

    private fun hideViewAfterSecond() {
        logBuilderData("hide view after second")
        // The controller is hidden 5000 ms after this call unless stopHandler removes the callback
        // first.
        sliderUpDown!!.postDelayed(my_runnable, 5000)
    }

    private fun stopHandler() {
        logBuilderData("stop handler")
        // Removes every pending post of my_runnable from sliderUpDown, so a tap that hides the
        // controller manually cancels the timed hide.
        sliderUpDown?.removeCallbacks(my_runnable)
    }

    /**
     * Acts only if the controller is still visible when the timer fires, so a timer that fires
     * after a manual hide does nothing.
     */
    var my_runnable: Runnable = Runnable {
        if (llBottomController!!.visibility == View.VISIBLE) {
            animateSlideDown()
            llBottomController!!.visibility = View.GONE
        }


    }

    private fun animateSlideUp() {
        logBuilderData("animate slide up")
        // Loads the slide-up animation, sets it to 500 ms, and attaches it to the controller. Any
        // exception is logged rather than thrown, so a failed animation does not block the
        // visibility change that follows.
        try {
            val animSlideUp =
                AnimationUtils.loadAnimation(this, R.anim.slide_up)
            animSlideUp.duration = 500
            llBottomController!!.animation = animSlideUp
            llBottomController!!.animate()
            animSlideUp.start()
        } catch (e: Exception) {
            Logger.e(TAG, "animate Slide up exception :: ${e.message}")
        }

    }

    private fun animateSlideDown() {
        logBuilderData("animate slide down")
        // Forces the controller visible before the animation is attached; each caller sets it to
        // GONE right after this returns.
        llBottomController!!.visibility = View.VISIBLE
        try {
            val animSlideDown =
                AnimationUtils.loadAnimation(this, R.anim.slide_down)
            animSlideDown.duration = 500
            llBottomController!!.animation = animSlideDown
            llBottomController!!.animate()

            animSlideDown.start()
        } catch (e: Exception) {
            Logger.e(TAG, "animate Slide down exception :: ${e.message}")
        }

    }

    public override fun onPause() {
        super.onPause()
        logBuilderData("on pause")
        // Playback is only paused here; the player and its buffered media are kept until onDestroy
        // releases them.
        pausePlayer()
    }

    private fun releasePlayer() {
        logBuilderData("release player")
        // Clearing the reference after release lets initializePlayer build a new player if setUp
        // is called again.
        if (player != null) {
            player!!.release()
            player = null
        }

    }

    private fun pausePlayer() {
        logBuilderData("pause player")
        if (player != null) {
            // Setting playWhenReady to false pauses playback but keeps the current position.
            player!!.playWhenReady = false
            player!!.playbackState
        }

    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // READY hides the spinner and BUFFERING shows it; IDLE and ENDED leave it as it was.
        when (playbackState) {
            Player.STATE_READY -> {
                spinnerVideoDetails!!.visibility = View.GONE
            }
            Player.STATE_BUFFERING -> {
                spinnerVideoDetails!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The remaining listener callbacks are empty, so these player events have no effect on the
     * screen, including playback errors.
     */
    override fun onLoadingChanged(isLoading: Boolean) {}

    override fun onPositionDiscontinuity(reason: Int) {

    }

    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {


    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {

    }

    override fun onSeekProcessed() {}

    override fun onTracksChanged(
        trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray
    ) {

    }

    override fun onPlayerError(error: ExoPlaybackException) {

    }

    override fun onRepeatModeChanged(repeatMode: Int) {

    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        logBuilderData("register for click event")
        // Returning true from onTouch consumes every event, so the PlayerView's own touch handling
        // never receives them.
        videoFullScreenPlayer!!.setOnTouchListener(object : View.OnTouchListener {
            private var startX: Float = 0.toFloat()
            private var startY: Float = 0.toFloat()
            private val CLICK_ACTION_THRESHOLD = 200

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {

                    MotionEvent.ACTION_DOWN -> {
                        // Records where the finger went down; ACTION_UP compares the lift point
                        // against it.
                        startX = event.x
                        startY = event.y
                    }

                    MotionEvent.ACTION_CANCEL -> {
                        // On cancel, the parent may intercept touch events again.
                        v.parent.requestDisallowInterceptTouchEvent(false)
                    }

                    MotionEvent.ACTION_UP -> {
                        val endX = event.x
                        val endY = event.y
                        // A tap counts as a click when the finger moved at most 200 px on each
                        // axis. For example, down at (100,100) and up at (250,180) gives 150 and
                        // 80, which is a click. Up at (350,100) gives 250 on x, which is not.
                        if (isAClick(startX, endX, startY, endY)) {
                            if (llBottomController!!.visibility == View.VISIBLE) {
                                // The controller is visible, so the pending auto-hide is cancelled
                                // and the controller is hidden now.
                                stopHandler()
                                animateSlideDown()
                                llBottomController!!.visibility = View.GONE

                            } else {
                                // The controller is hidden, so the 5-second hide is scheduled and
                                // the controller is shown.
                                hideViewAfterSecond()
                                animateSlideUp()
                                llBottomController!!.visibility = View.VISIBLE
                            }

                        }
                    }

                    // Each move event calls performClick on the player view.
                    MotionEvent.ACTION_MOVE -> v.performClick()

                }
                return true
            }

            private fun isAClick(startX: Float, endX: Float, startY: Float, endY: Float): Boolean {
                val differenceX = abs(startX - endX)
                val differenceY = abs(startY - endY)
                return !(differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD)
            }

        })
    }

    /**
     * Collects one line per logBuilderData call for the whole life of the activity; it is never
     * cleared and is dumped in onDestroy.
     */
    private val logBuilder = StringBuilder()
    fun logBuilderData(logData: String) {
        logBuilder.append(logData).append("\n")
    }


    override fun onDestroy() {
        super.onDestroy()
        // Releases the player first, then writes the collected step log both to Logger and through
        // ErrorHandler.errorLog.
        releasePlayer()
        Logger.d("CHAT MEDIA VIEW SCREEN ", "LOG_SUMMERY  Data  ${logBuilder.toString()} ")
        ErrorHandler.errorLog(
            this,
            "onDestroy() GROUP AUDIO CALL SCREEN  LOG_SUMMERY ",
            this.javaClass.simpleName, "onDestroy Data  $logBuilder  end"
        )

    }
}
