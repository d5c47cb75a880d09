/*
 * Previews a chat image, GIF or video that is about to be sent, shows the recipient's name and
 * avatar, lets the user add an emoji caption and crop still images, and hands the message back to
 * the calling screen. onCreate reads a ChatMessageBean from the intent, binds the views, wires the
 * listeners and then lets setUIData pick a viewer based on the bean's sendType. Cropping goes out
 * through CropImage and returns through onActivityResult, which replaces docImage. send copies
 * docImage and the caption into the bean and finishes with RESULT_OK. Video plays in an ExoPlayer
 * that is paused in onPause and released in onDestroy, and every step is appended to logBuilder,
 * which is reported at destroy time.
 */
package com.obvaza.android.app.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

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
import com.obvaza.android.app.modal.ChatMessageBean
import com.obvaza.android.app.modal.ChatMimeType
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.widget.TouchImageView
import com.obvaza.android.app.utils.widget.cropper.CropImage

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText

import java.io.File
import java.io.Serializable

class ChatImageCaptionActivity : ParentActivity(), Player.EventListener {

    private val TAG: String = ChatImageCaptionActivity::class.java.simpleName
    /**
     * The message being previewed, read from the "chatMessageBean" extra and returned in the
     * result intent by send after its path and caption are updated.
     */
    private var chatMessageBean: ChatMessageBean? = null
    private var editCaption: EmojiconEditText? = null
    private var relativeMain: RelativeLayout? = null
    private var txtType: TextView? = null
    private var txtAddCaption: TextView? = null
    private var txtUserName: TextView? = null
    private lateinit var imgChat: TouchImageView
    private lateinit var imgProfile: ImageView
    private var imgCrop: ImageView? = null
    private lateinit var captionLay: LinearLayout
    private var imgEmoji: ImageView? = null
    /**
     * Path of the image that will be sent: it starts as the bean's filePath and is replaced by the
     * cropped file's path after a successful crop, so send always writes back the latest version.
     */
    private var docImage: String? = ""
    /**
     * Created lazily by initializePlayer and set back to null by releasePlayer, so a null value
     * means there is no live player.
     */
    private var player: SimpleExoPlayer? = null
    private var spinnerVideoDetails: ProgressBar? = null
    private var videoFullScreenPlayer: PlayerView? = null
    private var mainLayout: RelativeLayout? = null
    private lateinit var llBottomController: LinearLayout
    private var btnRatio: ImageButton? = null
    internal var tvRatio: TextView? = null

    /**
     * These three flags act as a rotating cursor for the ratio button, and exactly one of them is
     * true at a time: the true flag names the resize mode the next press applies.
     */
    internal var zoom = false
    internal var fit = true
    internal var fill = false
    var index = 1
    var sliderUpDown = Handler()
    /**
     * Collects one line per lifecycle or UI step through logBuilderData, and is emitted as a
     * single summary in onDestroy.
     */
    private val logBuilder = StringBuilder()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_image_caption)

        // The order matters: initUIView must bind the views before initLocalView dereferences them
        // with !!, and setUIData needs both the bean and the bound views.
        logBuilderData("on create")
        getIntentData()
        initUIView()
        initLocalView()
        registerForClickEvent()
        setUIData()
    }

    fun getIntentData() {
        logBuilderData("on create")
        intent?.let {
            chatMessageBean = (it.getSerializableExtra("chatMessageBean") as ChatMessageBean?)!!
        }
    }

    override fun initLocalView() {
        logBuilderData("init local view")
        findViewById<View>(R.id.img_send).setOnClickListener(this)
        findViewById<View>(R.id.img_back).setOnClickListener(this)
        imgCrop!!.setOnClickListener(this)
        txtAddCaption!!.setOnClickListener(this)

        // When the caption field loses focus while the caption area is shown, an empty caption
        // collapses the area back to the "add caption" label, so a blank caption row never stays
        // on screen.
        editCaption!!.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus && captionLay.visibility == View.VISIBLE) {
                    if (!AppUtils.isStrNotNull(editCaption!!.text.toString())) {
                        txtAddCaption!!.visibility = View.VISIBLE
                        captionLay.visibility = View.GONE
                    }
                }
            }
        }

        // Handles only the keyboard's Done action and returns true for it, marking the action as
        // consumed. For example, tapping the label, typing nothing and pressing Done hides the
        // caption area and shows the label again, while non-empty text keeps the area open.
        editCaption!!.setOnEditorActionListener (object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                var handled = false
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!AppUtils.isStrNotNull(editCaption!!.text.toString())) {
                        txtAddCaption!!.visibility = View.VISIBLE
                        captionLay.visibility = View.GONE
                    }
                    handled = true

                }
                return handled
            }
        })
    }

    override fun initUIView() {
        logBuilderData("init UI view")
        relativeMain = findViewById(R.id.rl_main)
        txtType = findViewById(R.id.tv_type)
        txtUserName = findViewById(R.id.tv_user_name)
        imgChat = findViewById(R.id.img_chat)
        imgProfile = findViewById(R.id.img_profile)
        txtAddCaption = findViewById(R.id.tv_add_caption)
        captionLay = findViewById(R.id.caption_lay)
        imgEmoji = findViewById(R.id.img_emoji)
        editCaption = findViewById<EmojiconEditText>(R.id.et_caption)
        imgCrop = findViewById(R.id.img_crop)

        setEmojis()
        // The caption area starts hidden, and only the tv_add_caption click in onClick reveals it.
        captionLay.visibility = View.GONE

        videoFullScreenPlayer = findViewById(R.id.video_player)
        spinnerVideoDetails = findViewById(R.id.spinner_detail)
        mainLayout = findViewById<View>(R.id.main_layout) as RelativeLayout?
        btnRatio = findViewById<View>(R.id.ibRatio) as ImageButton?
        llBottomController = findViewById<View>(R.id.llBottomController) as LinearLayout
        // The bottom controller row is hidden from the start and is not shown again anywhere in
        // this class.
        llBottomController.visibility = View.GONE
    }

    private fun setEmojis() {
        logBuilderData("set emojis")
        // Attaches the emoji popup to the root layout, the caption field and the emoji button, and
        // the two drawables passed below are used for the popup's toggle icon. The keyboard open
        // and close callbacks do nothing.
        val popup = EmojIconActions(this, relativeMain, editCaption, imgEmoji)
        popup.ShowEmojIcon()
        popup.setIconsIds(R.drawable.ic_keyboard, R.drawable.ic_tag_faces)

        popup.setKeyboardListener(object : EmojIconActions.KeyboardListener {
            override fun onKeyboardOpen() {
            }

            override fun onKeyboardClose() {
            }
        })
    }

    override fun setUIData() {
        logBuilderData("set UI data")
        docImage = chatMessageBean!!.filePath
        if (chatMessageBean != null) {
            // contactType 2 selects the group placeholder avatar. A value of 1, or any other
            // value, falls back to the single-user placeholder, which is used for both the loading
            // and the error image.
            var defaultUserImage: Int
            if (chatMessageBean!!.contactType == 1) {
                defaultUserImage = R.drawable.default_user
            } else if (chatMessageBean!!.contactType == 2) {
                defaultUserImage = R.drawable.default_user_group
            } else {
                defaultUserImage = R.drawable.default_user
            }
            AppUtils.loadUserImageCircleWithName(
                this, imgProfile, chatMessageBean!!.userProfile,
                chatMessageBean!!.userName, chatMessageBean!!.toUserId.toInt(),
                defaultUserImage, defaultUserImage
            )
            txtUserName!!.text = chatMessageBean!!.userName

            // sendType is compared to the ChatMimeType names without regard to case. IMAGE and GIF
            // are loaded into the zoomable image view, and only IMAGE shows the crop button. Any
            // other type is treated as a video and played through setUp.
            if (chatMessageBean!!.sendType.equals(ChatMimeType.IMAGE.toString(), true)) {
                imgChat.visibility = View.VISIBLE
                AppUtils.loadChatImage(
                    this, imgChat, chatMessageBean!!.filePath,
                    R.drawable.chat_thumbnail_,
                    R.drawable.chat_thumbnail_
                )
                imgCrop!!.visibility = View.VISIBLE
            } else if (chatMessageBean!!.sendType.equals(ChatMimeType.GIF.toString(), true)) {
                imgChat.visibility = View.VISIBLE
                AppUtils.loadGIFImage(
                    this, imgChat, chatMessageBean!!.filePath,
                    R.drawable.chat_thumbnail_,
                    R.drawable.chat_thumbnail_
                )
                imgCrop!!.visibility = View.GONE
            } else {
                mainLayout!!.visibility = View.VISIBLE
                setUp(chatMessageBean!!.filePath)
                imgCrop!!.visibility = View.GONE
            }
        } else
            showToast(resources.getString(R.string.ADMIN_ERROR))
    }

    override fun onClick(v: View) {
        logBuilderData("on click")
        // ParentActivity's onClick runs first, and then the view id chooses the local action.
        super.onClick(v)
        when (v.id) {
            R.id.img_back -> {
                back()
            }
            R.id.img_send -> {
                send()
            }
            R.id.img_crop -> {
                // Hands the original file, not docImage, to the cropper, and its result comes back
                // through onActivityResult.
                val iFile = File(chatMessageBean!!.filePath)
                CropImage.activity(Uri.fromFile(iFile))
                    .start(this)
            }
            R.id.tv_add_caption -> {
                // Swaps the label for the caption area, focuses the field and forces the soft
                // keyboard open so the user can type at once.
                txtAddCaption!!.visibility = View.GONE
                captionLay.visibility = View.VISIBLE
                editCaption!!.requestFocus()
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        back()
    }

    fun back() {
        logBuilderData("back")
        // Returns an empty intent with RESULT_CANCELED, so the caller gets no message bean when
        // the user backs out.
        setResult(Activity.RESULT_CANCELED, Intent())
        finish()
    }

    private fun send() {
        logBuilderData("send")
        hideSoftKeyBoard(this)

        Logger.e(TAG, "caption text :: " + editCaption!!.text.toString())
        chatMessageBean!!.filePath = docImage!!
        // Prefixing with an empty string makes the caption a plain String, which is empty when
        // nothing was typed.
        chatMessageBean!!.caption = "" + editCaption!!.text.toString()

        if (chatMessageBean != null) {
            val intent = Intent()
            // The bean travels back under the same "chatMessageBean" key that getIntentData reads.
            intent.putExtra("chatMessageBean", chatMessageBean as Serializable?)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            showToast(resources.getString(R.string.ADMIN_ERROR))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        logBuilderData("on Activity Result")

        when (requestCode) {
            // Request code 203 is the one whose data is read with CropImage.getActivityResult. On
            // RESULT_OK the cropped file's path becomes docImage and is shown in place of the
            // original, and on result code 204 only the error is logged.
            203 -> {
                var result = CropImage.getActivityResult(data);
                if (resultCode == Activity.RESULT_OK) {
                    val imageUri: Uri? = result.getUri()

                    docImage = getRealPathFromURI(imageUri)

                    AppUtils.loadChatImage(
                        this, imgChat, docImage!!,
                        R.drawable.coverpic,
                        R.drawable.coverpic
                    )
                } else if (resultCode == 204) {
                    val error = result.getError()
                    Logger.e(TAG, "Exception error :: " + error)
                }
            }
        }
    }

    /**
     * Resolves a content Uri to a file path by reading the MediaStore DATA column of the first
     * row. When the query returns no cursor it falls back to the Uri's own path, and a null Uri
     * gives null.
     */
    private fun getRealPathFromURI(selectedImageUri: Uri?): String? {
        logBuilderData("get Real Path From URI")
        if (selectedImageUri == null) return null
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor: Cursor? = contentResolver.query(selectedImageUri, proj, null, null, null)
        if (cursor != null) {
            val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            return cursor.getString(column_index)
        }

        return selectedImageUri.path
    }


    /**
     * The player is created before the null check, so a video message with a null path still gets
     * an empty player bound to the view, with no media source prepared.
     */
    private fun setUp(videoUri: String?) {
        logBuilderData("set up")
        initializePlayer()

        if (videoUri == null) return
        val mUri = Uri.parse(videoUri)

        buildMediaSource(mUri)
    }

    /**
     * Does its work only when no player exists, so calling it again reuses the player and does not
     * add a second ratio listener.
     */
    private fun initializePlayer() {
        logBuilderData("initialize player")
        if (player == null) {
            // 1. Create a default TrackSelector
            val trackSelector = DefaultTrackSelector()

            // 2. Create the player
            player = ExoPlayerFactory.newSimpleInstance(
                this,
                trackSelector,
                DefaultLoadControl()
            )

            videoFullScreenPlayer!!.setPlayer(player)

            // Each press applies the mode named by the true flag and moves the cursor on in the
            // order FIT, ZOOM, FILL and back to FIT. Starting from fit=true, the first press sets
            // FIT and shows the zoom icon, the second sets ZOOM and the third sets FILL.
            btnRatio!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    tvRatio?.visibility = View.VISIBLE
                    if (fit) {
                        videoFullScreenPlayer!!.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)
                        zoom = true
                        fit = false
                        btnRatio!!.setImageResource(R.drawable.zoom)
                        tvRatio?.setText("Aspect Ratio FIT")
                    } else if (zoom) {
                        videoFullScreenPlayer!!.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM)
                        zoom = false
                        fill = true
                        btnRatio!!.setImageResource(R.drawable.full)
                        tvRatio?.setText("Aspect Ratio Zoom")
                    } else if (fill) {
                        videoFullScreenPlayer!!.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL)
                        fill = false
                        fit = true
                        tvRatio?.setText("Aspect Ratio FILL")
                        btnRatio!!.setImageResource(R.drawable.fit)
                    }
                    // Hides the ratio label 1500 ms after each press. The label is only reached
                    // through safe calls, so nothing happens to it while tvRatio is null.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            tvRatio?.setVisibility(View.GONE)
                        }
                    }, 1500)


                }
            })
        }
    }

    private fun buildMediaSource(mUri: Uri) {
        logBuilderData("build media source")
        // The user agent is built from the app name and is sent by the data source when media is
        // loaded over the network.
        val userAgent: String = Util.getUserAgent(this, getString(R.string.app_name))
        val bandwidthMeter = DefaultBandwidthMeter()
        // Produces DataSource instances through which media data is loaded.
        val dataSourceFactory = DefaultDataSourceFactory(
            this, userAgent, bandwidthMeter
        )

        // ExtractorMediaSource handles progressive files, which fits a single local or remote
        // video path.
        val videoSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mUri)
        // Prepare the player with the source.
        player!!.prepare(videoSource)
        // Setting playWhenReady after prepare starts playback as soon as enough data is buffered.
        // Registering this activity as the listener lets onPlayerStateChanged drive the spinner.
        player!!.playWhenReady = true
        player!!.addListener(this)
    }

    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    private fun releasePlayer() {
        logBuilderData("release player")
        if (player != null) {
            player!!.release()
            player = null
        }
    }

    /**
     * Only clears playWhenReady, so the player keeps its media and position for resuming, and it
     * is still released in onDestroy.
     */
    private fun pausePlayer() {
        logBuilderData("pause player")
        if (player != null) {
            player!!.playWhenReady = false
            player!!.playbackState
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // releasePlayer sets player to null, so a second release does nothing.
        releasePlayer()

        // Emits the accumulated step log once, both to the local logger and through
        // ErrorHandler.errorLog.
        Logger.d("CHAT IMAGE CAPTION SCREEN ", "LOG_SUMMERY  Data  $logBuilder ")
        ErrorHandler.errorLog(
            this,
            "onDestroy() GROUP AUDIO CALL SCREEN  LOG_SUMMERY ",
            this::class.java.simpleName,
            "onDestroy Data  $logBuilder  end"
        )
    }

    /**
     * These callbacks are required by Player.EventListener and are left empty because only state
     * changes matter here.
     */
    override fun onPositionDiscontinuity(reason: Int) {}
    override fun onTracksChanged(
        trackGroups: TrackGroupArray,
        trackSelections: TrackSelectionArray
    ) {
    }
    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}
    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}
    override fun onSeekProcessed() {}
    override fun onPlayerError(error: ExoPlaybackException) {}
    override fun onLoadingChanged(isLoading: Boolean) {}
    override fun onRepeatModeChanged(repeatMode: Int) {}


    /**
     * Shows the spinner while buffering and hides it once playback is ready. The ended and idle
     * states leave the spinner as it is.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> spinnerVideoDetails!!.visibility = View.VISIBLE
            Player.STATE_ENDED -> {
            }
            Player.STATE_IDLE -> {
            }
            Player.STATE_READY -> spinnerVideoDetails!!.visibility = View.GONE
            else -> {
            }
        }
    }

    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
    }

    /**
     * Appends one step name per line, and onDestroy prints them together.
     */
    fun logBuilderData(logData: String) {
        logBuilder.append(logData)
            .append("\n")
    }

}
