/*
 * Shows one album item, picked by position from a serialized list, as an image with user tags or
 * as a video inside a slider. The item is chosen from the arguments that newInstance writes and
 * onCreate reads; onCreateView then binds the views and calls configureTaggedPhotoViewHolder. For
 * an image, Glide loads it into the InstaTag view and its tags are placed once the view has been
 * measured. The tags start hidden and tag_indicator toggles them. A double tap plays a like
 * animation and, 1200 ms later, sends two local broadcasts carrying mainIndex. For a video, one
 * SimpleExoPlayer is prepared paused, and the fragment listens to it to drive the spinner. Taps on
 * the player show or hide a bottom controller bar, which hides itself after 5 seconds. onPause
 * pauses the player and onDestroy releases it.
 */
package com.obvaza.android.app.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.ablanco.zoomy.DoubleTapListener
import com.ablanco.zoomy.LongPressListener
import com.ablanco.zoomy.TapListener
import com.ablanco.zoomy.Zoomy
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.harsh.instatag.InstaTag
import com.harsh.instatag.TagUser
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.ui.PortalApp
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger

import kotlin.jvm.JvmStatic

/**
 * The fragment registers itself on the player in buildMediaSource, so these callbacks come from
 * ExoPlayer; of all the overrides, only onPlayerStateChanged has a body.
 */
class TaggedUserGallerySliderFragment : BaseFragment(), Player.EventListener {

    // Double tap event listener
    private val photoEvent: InstaTag.PhotoEvent = object : InstaTag.PhotoEvent {
        override fun singleTapConfirmedAndRootIsInTouch(x: Int, y: Int) {
            PortalApp.instance.currentActivity?.forcehideKeyBoard()

        }

        // Plays the like animation at once, while both broadcasts go out 1200 ms later from a
        // Handler on the current thread.
        override fun onDoubleTap(e: MotionEvent): Boolean {
            PortalApp.instance.currentActivity?.forcehideKeyBoard()
            AppUtils.preventTwoClick(insta_tag_tagged_photo)
            insta_tag_tagged_photo.animateLike()
            Handler().postDelayed(Runnable {
                val likeIntent = Intent("com.data.likePost")
                LocalBroadcastManager.getInstance(activity!!).sendBroadcast(likeIntent)
                Logger.e("hello", "mainIndex :: " + mainIndex)
                val positionIntent = Intent("com.data.likePostlist")
                // The extra carries mainIndex, the "main Position" argument, not index, the item's
                // place inside selectedMediaList.
                positionIntent.putExtra("Position", mainIndex)
                LocalBroadcastManager.getInstance(activity!!).sendBroadcast(positionIntent)
            }, 1200)
            return true
        }

        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            PortalApp.instance.currentActivity?.forcehideKeyBoard()
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            PortalApp.instance.currentActivity?.forcehideKeyBoard()
        }

        override fun onSingleTapEvent(e: MotionEvent?): Boolean {
            PortalApp.instance.currentActivity?.forcehideKeyBoard()
            return true
        }
    }

    lateinit var insta_tag_tagged_photo: InstaTag
    private lateinit var mainLay: RelativeLayout
    private lateinit var rlTag: RelativeLayout
    private lateinit var llBottomController: LinearLayout
    lateinit var tag_indicator: ImageView

    /*Video player */
    private lateinit var videoFullScreenPlayer: PlayerView
    private lateinit var spinnerVideoDetails: ProgressBar

    /**
     * Index into selectedMediaList of the item shown; the default 1 is replaced whenever arguments
     * carry "Position" (getInt gives 0 if the key is absent).
     */
    var index = 1
    private var player: SimpleExoPlayer? = null
    private var selectedMediaList: ArrayList<AlbumDetailBean>? = null
    private var isMultipleImage = false
    private var mContext: Context? = null
    private lateinit var btnRatio: ImageButton
    private lateinit var tvRatio: TextView
    private var mainLayout: RelativeLayout? = null
    /**
     * The zoom, fill and fit flags encode the resize cycle of btnRatio; it starts with only fit
     * true, and each click moves the single true flag on to the next one.
     */
    internal var zoom = false
    internal var fill = false
    internal var fit = true
    private lateinit var bluerImg: ImageView
    private lateinit var imgView: ImageView
    var deviceWidth = 0
    /**
     * Holds the image URLs whose tags are shown at the moment, so two items with the same URL
     * would share one show or hide state; it is created in onCreate only when arguments exist.
     */
    private var tagsShowHideHelper: HashSet<String>? = null

    /**
     * Hides the controller bar only if it is still visible; hideViewAfterSecond posts it and
     * stopHandler cancels it.
     */
    var my_runnable: Runnable = object : Runnable {
        override fun run() {
            if (llBottomController.visibility == View.VISIBLE) {
                animateSlideDown()
                llBottomController.visibility = View.GONE
            }
        }
    }
    var sliderUpDown: Handler = Handler()
    /**
     * The placeholder and error set later in the Glide chain replace these defaults for each load,
     * while DiskCacheStrategy.ALL keeps both the source and the resized result on disk.
     */
    private val requestOptions = RequestOptions()
            .placeholder(0)
            .fallback(0)
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.ALL)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Set from "main Position" and read only when building the like broadcasts.
     */
    private var mainIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read here, before any view exists, because configureTaggedPhotoViewHolder needs it to
        // size the frame of a single image.
        deviceWidth = AppUtils.deviceWidth(requireContext())
        arguments?.let {
            index = it.getInt("Position")
            mainIndex = it.getInt("main Position")
            // The cast is unchecked; if the key is missing the list is null, and initIUView's
            // selectedMediaList!! then throws.
            selectedMediaList = it.getSerializable("albumArray") as ArrayList<AlbumDetailBean>?
            tagsShowHideHelper = HashSet<String>()

        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.tagged_album_media_view, container, false)
        // initIUView must run first, since the touch listener in registerForClickEvent uses
        // videoFullScreenPlayer and llBottomController, which it binds.
        initIUView(root)
        registerForClickEvent()
        return root
    }

    override fun initIUView(view: View) {
        super.initIUView(view)
        // More than one item switches every page to a fixed-height frame with a blurred
        // background.
        isMultipleImage = selectedMediaList!!.size > 1
        tagListData = ArrayList()
        videoFullScreenPlayer = view.findViewById(R.id.videoFullScreenPlayer)
        spinnerVideoDetails = view.findViewById(R.id.spinnerVideoDetails)
        mainLayout = view.findViewById(R.id.mainLayout)
        btnRatio = view.findViewById(R.id.ibRatio)
        tvRatio = view.findViewById(R.id.tvRatio)
        llBottomController = view.findViewById(R.id.llBottomController)
        rlTag = view.findViewById(R.id.rlTag)
        imgView = view.findViewById(R.id.imgView)
        insta_tag_tagged_photo = view.findViewById(R.id.insta_tag_tagged_photo)
        bluerImg = view.findViewById(R.id.bluerImg)
        tag_indicator = view.findViewById(R.id.tagUserBtn)
        videoFullScreenPlayer.minimumHeight = AppUtils.deviceHeight(requireContext())
        // Must stay after the findViewById calls above, because it touches rlTag, bluerImg, the
        // tag view, tag_indicator, mainLayout, btnRatio and llBottomController.
        configureTaggedPhotoViewHolder(index)
        mainLay = view.findViewById(R.id.mainLay)

        // This click listener is reached only through performClick, which the touch listener calls
        // on ACTION_MOVE; that listener returns true for every event, so the view's own click
        // handling never runs.
        videoFullScreenPlayer.setOnClickListener {
            PortalApp.instance.currentActivity?.forcehideKeyBoard()

        }
        // toggles the tags of the current image
        tag_indicator.setOnClickListener {
            val selectedMedia = selectedMediaList!![index]
            // First tap on an image shows its tags and records its URL; the next tap hides them
            // and removes the URL, and so on.
            if (!tagsShowHideHelper!!.contains(selectedMedia.imageUrl)) {
                insta_tag_tagged_photo.showTags()
                tagsShowHideHelper!!.add(selectedMedia.imageUrl)
            } else {
                insta_tag_tagged_photo.hideTags()
                tagsShowHideHelper!!.remove(selectedMedia.imageUrl)
            }
        }
        insta_tag_tagged_photo.setLikeDrawable(
                ResourcesCompat.getDrawable(
                        resources,
                        R.drawable.ic_fire,
                        null
                )
        )
        insta_tag_tagged_photo.setLikeColor(ContextCompat.getColor(mContext!!, R.color.transparent))
        // Called last, once the InstaTag view is bound, because Zoomy targets its inner
        // tagImageView.
        setZoom()
    }

    private fun setZoom() {
        // Needs the fragment's context to be an Activity, or the cast throws; the double-tap
        // branch below repeats photoEvent's like flow but uses mContext.
        Zoomy.Builder(context as Activity)
                .target(insta_tag_tagged_photo.tagImageView)
                .tapListener(object : TapListener {
                    override fun onTap(v: View?) {
                        PortalApp.instance.currentActivity?.forcehideKeyBoard()
                    }
                })
                .longPressListener(object : LongPressListener {
                    override fun onLongPress(v: View?) {
                        PortalApp.instance.currentActivity?.forcehideKeyBoard()
                    }
                })
                .doubleTapListener(object : DoubleTapListener {
                    override fun onDoubleTap(v: View?) {
                        PortalApp.instance.currentActivity?.forcehideKeyBoard()
                        AppUtils.preventTwoClick(insta_tag_tagged_photo)
                        insta_tag_tagged_photo.animateLike()
                        Handler().postDelayed(Runnable {
                            val likeIntent = Intent("com.data.likePost")
                            LocalBroadcastManager.getInstance(mContext!!)
                                    .sendBroadcast(likeIntent)
                            Logger.e("hello", "mainIndex :: " + mainIndex)
                            val positionIntent = Intent("com.data.likePostlist")
                            positionIntent.putExtra("Position", mainIndex)
                            LocalBroadcastManager.getInstance(mContext!!)
                                    .sendBroadcast(positionIntent)
                        }, 1200)
                    }
                })
                .register()
    }


    var tagListData: ArrayList<TagUser>? = null

    // Function to set up the data on view holder
    private fun configureTaggedPhotoViewHolder(position: Int) {
        val selectedMedia = selectedMediaList!![position]
        bluerImg.visibility = View.GONE
        insta_tag_tagged_photo.visibility = View.GONE
        tag_indicator.visibility = View.GONE
        val selectedColorCode = AppUtils.getColorCodeInt(selectedMedia.colorCode)
        // With several items, or a height of zero or less, the frame gets the fixed _300sdp height
        // and a blurred copy of the image behind it. Otherwise its height comes from deviceWidth
        // and the item's height and width.
        if (isMultipleImage || selectedMedia.height <= 0) {
            rlTag.layoutParams.height = resources.getDimension(R.dimen._300sdp).toInt()
            rlTag.requestLayout()
            bluerImg.visibility = View.VISIBLE
            AppUtils.loadBlurImage(
                    requireContext(),
                    bluerImg,
                    selectedMedia.imageUrl,
                    R.drawable.coverpic,
                    R.drawable.coverpic
            )
        } else {
            rlTag.layoutParams.height = AppUtils.getAspectHeight(
                    deviceWidth,
                    selectedMedia.height,
                    selectedMedia.width
            )
            rlTag.requestLayout()
        }
        // mediaType is matched exactly against "Image" and "Video"; any other value leaves only
        // the frame and, if set above, the blur.
        if (selectedMedia.mediaType == "Image") {
            insta_tag_tagged_photo.visibility = View.VISIBLE
            // thumbnail(0.1f) first shows a copy at 10% of full size while the full image loads.
            Glide.with(this)
                    .load(selectedMedia.imageUrl)
                    .apply(requestOptions)
                    .placeholder(ColorDrawable(selectedColorCode))
                    .error(ColorDrawable(selectedColorCode))
                    .thumbnail(0.1f)
                    .dontAnimate()
                    .into(insta_tag_tagged_photo.tagImageView)

            // A null tag list throws here, so every image item needs a list, even an empty one;
            // the indicator shows only when it holds at least one tag.
            val tagSize = selectedMedia.tagToBeTaggeds!!.size
            tagListData = selectedMedia.tagToBeTaggeds
            if (tagSize > 0) {
                tag_indicator.visibility = View.VISIBLE
            }
            // tags are placed once the view has been measured
            insta_tag_tagged_photo.viewTreeObserver.addOnPreDrawListener(object :
                    ViewTreeObserver.OnPreDrawListener {
                // Before the first draw the view's width and height are 0, so tags added earlier
                // would be placed against a zero-size frame; onPreDraw runs after layout, with the
                // real size.
                override fun onPreDraw(): Boolean {
                    /*removing the listener so that you dont end up in recursion.*/
                    insta_tag_tagged_photo.viewTreeObserver.removeOnPreDrawListener(this)
                    // screenHeight and screenWidth hold the measured size of the tag view, not of
                    // the device screen.
                    screenHeight = insta_tag_tagged_photo.height
                    screenWidth = insta_tag_tagged_photo.width
                    // Tag adding is switched off before the saved tags are laid out. They are then
                    // hidden to match tagsShowHideHelper, which starts empty.
                    insta_tag_tagged_photo.setCanWeAddTags(false)
                    insta_tag_tagged_photo.addTagViewFromTags(
                            tagListData,
                            screenWidth,
                            screenHeight
                    )
                    insta_tag_tagged_photo.hideTags()
                    return true
                }
            })
        } else if (selectedMedia.mediaType == "Video") {
            // For a video the player is set up paused, and the controller bar's auto-hide is
            // scheduled at once.
            mainLayout!!.visibility = View.VISIBLE
            setUp(selectedMedia.imageUrl)
            hideViewAfterSecond()
        }
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        videoFullScreenPlayer.setOnTouchListener(object : View.OnTouchListener {
            private var startX = 0f
            private var startY = 0f
            private val CLICK_ACTION_THRESHHOLD = 200
            // Separates a tap from a drag by the distance between down and up.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        startX = event.x
                        startY = event.y
                    }
                    MotionEvent.ACTION_MOVE -> v.performClick()
                    MotionEvent.ACTION_UP -> {
                        val endX = event.x
                        val endY = event.y
                        // With the 200 px threshold, down at (100,100) and up at (250,120) differ
                        // by 150 and 20, so it is a tap. Up at (350,100) differs by 250 on x, so
                        // it is not.
                        if (isAClick(startX, endX, startY, endY)) {
                            // A visible bar is hidden at once, and its pending auto-hide is
                            // cancelled. A hidden bar is shown and a new 5 s hide is posted.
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
                    // On cancel the parent may intercept touches again.
                    MotionEvent.ACTION_CANCEL ->
                        v.parent.requestDisallowInterceptTouchEvent(false)
                }
                return true
            }

            private fun isAClick(startX: Float, endX: Float, startY: Float, endY: Float): Boolean {
                val differenceX = Math.abs(startX - endX)
                val differenceY = Math.abs(startY - endY)
                return !(differenceX > CLICK_ACTION_THRESHHOLD || differenceY > CLICK_ACTION_THRESHHOLD)
            }
        })
    }

    /**
     * The player is created and bound even when the URI is null; in that case it is simply never
     * prepared.
     */
    private fun setUp(videoUri: String?) {
        initializePlayer()
        if (videoUri == null) {
            return
        }
        val uri = Uri.parse(videoUri)
        buildMediaSource(uri)
    }

    private fun initializePlayer() {
        // Reuses an existing player, so repeated calls create at most one instance until
        // releasePlayer nulls it.
        if (player == null) {
            val trackSelector: TrackSelector = DefaultTrackSelector()
            player = ExoPlayerFactory.newSimpleInstance(
                    mContext!!,
                    trackSelector,
                    DefaultLoadControl()
            )
        }
        videoFullScreenPlayer.player = player
            // Each click applies the mode named on tvRatio and advances the flags: FIT, then ZOOM,
            // then FILL, then FIT again. The icon set in each branch stands for the next mode, and
            // the label hides after 1500 ms.
            btnRatio.setOnClickListener {
                tvRatio.visibility = View.VISIBLE
                if (fit) {
                    //fit -> zoom
                    videoFullScreenPlayer.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    zoom = true
                    fit = false
                    btnRatio.setImageResource(R.drawable.zoom)
                    tvRatio.text = "Aspect Ratio FIT"
                } else if (zoom) {
                    //zoom -> fill
                    videoFullScreenPlayer.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    zoom = false
                    fill = true
                    btnRatio.setImageResource(R.drawable.full)
                    tvRatio.text = "Aspect Ratio Zoom"
                } else if (fill) {
                    //fill -> fit
                    videoFullScreenPlayer.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                    fill = false
                    fit = true
                    tvRatio.text = "Aspect Ratio FILL"
                    btnRatio.setImageResource(R.drawable.fit)
                }
                Handler().postDelayed({ tvRatio.visibility = View.GONE }, 1500)
            }
    }

    private fun buildMediaSource(mUri: Uri) {
        val bandwidthMeter = DefaultBandwidthMeter()
        // Produces DataSource instances through which media data is loaded.
        val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
                mContext!!,
                Util.getUserAgent(mContext!!, getString(R.string.app_name)), bandwidthMeter
        )
        // This is the MediaSource representing the media to be played.
        val videoSource: MediaSource = ExtractorMediaSource.Factory(dataSourceFactory)
                .createMediaSource(mUri)

        // Prepare the player with the source.
        player!!.prepare(videoSource)
        // playWhenReady is false, so the video loads but waits for the user to press play.
        player!!.playWhenReady = false
        // Removing before adding keeps a single registration of this fragment if buildMediaSource
        // runs again on the same player.
        player!!.removeListener(this)
        player!!.addListener(this)

    }

    private fun hideViewAfterSecond() {
        // Each call posts another copy of my_runnable 5000 ms later; removeCallbacks in
        // stopHandler drops every pending copy.
        sliderUpDown.postDelayed(my_runnable, 5000)
    }

    private fun stopHandler() {
        if (sliderUpDown != null) {
            sliderUpDown.removeCallbacks(my_runnable)
        }
    }

    private fun animateSlideUp() {
        // Any exception while loading or starting the 500 ms animation is swallowed, so the bar
        // still changes visibility, just without the slide.
        try {
            val slideAnimation: Animation =
                    AnimationUtils.loadAnimation(mContext, R.anim.slide_up)
            slideAnimation.duration = 500
            llBottomController.animation = slideAnimation
            llBottomController.animate()
            slideAnimation.start()
        } catch (e: Exception) {
        }

    }

    private fun animateSlideDown() {
        // The bar is made visible before the slide-down starts; callers set it to GONE right after
        // this returns.
        llBottomController.visibility = View.VISIBLE
        try {
            val slideAnimation: Animation =
                    AnimationUtils.loadAnimation(mContext, R.anim.slide_down)
            slideAnimation.duration = 500
            llBottomController.animation = slideAnimation
            llBottomController.animate()
            slideAnimation.start()
        } catch (e: Exception) {
        }

    }

    companion object {
        /**
         * Converts using the system display density and truncates, so 10 dp at density 2.75 gives
         * 27.5, which becomes 27.
         */
        fun dpToPx(dp: Float): Int {
            return (dp * Resources.getSystem().displayMetrics.density).toInt()
        }

        @JvmStatic
        fun newInstance(
                index: Int,
                selectedMediaList: ArrayList<AlbumDetailBean>,
                mainPosition: Int
        ) = TaggedUserGallerySliderFragment().apply {
            arguments = Bundle().apply {
                putInt("Position", index)
                putInt("main Position", mainPosition)
                putSerializable("albumArray", selectedMediaList)

            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Only pauses, so the prepared source and position survive until onDestroy.
        pausePlayer()
    }



    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }

    /**
     * Method to release the player
     */
    private fun releasePlayer() {
        // Setting player to null after release lets initializePlayer build a fresh instance and
        // keeps later pause calls harmless.
        if (player != null) {
            player!!.release()
            player = null
        }
    }

    /**
     * Method to pause the player
     */
    private fun pausePlayer() {
        player?.playWhenReady = false
        player?.playbackState
    }

    /**
     * Written in onPreDraw from the tag view's measured size, then passed to addTagViewFromTags.
     */
    var screenHeight = 0
    var screenWidth = 0

    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {}

    override fun onTracksChanged(
            trackGroups: TrackGroupArray,
            trackSelections: TrackSelectionArray
    ) {
    }

    override fun onLoadingChanged(isLoading: Boolean) {}

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // BUFFERING shows the spinner and READY hides it; IDLE and ENDED leave it as it was.
        when (playbackState) {
            Player.STATE_READY -> {
                spinnerVideoDetails.visibility = View.GONE
            }
            Player.STATE_BUFFERING -> spinnerVideoDetails.visibility = View.VISIBLE
        }
    }

    override fun onRepeatModeChanged(repeatMode: Int) {}

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}

    override fun onPlayerError(error: ExoPlaybackException) {}

    override fun onPositionDiscontinuity(reason: Int) {}

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}

    override fun onSeekProcessed() {}
}
