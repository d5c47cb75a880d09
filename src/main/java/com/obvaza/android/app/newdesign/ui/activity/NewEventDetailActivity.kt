/*
 * Shows one calendar event, loaded by the id passed in the starting intent, and lets the user
 * accept or reject it, edit it, share it, open its location in a maps app and watch an attached
 * video. onCreate binds the views, wires the listeners, reads the id and then calls
 * getUserEventDetailAPI. Its success callback stores the result in bean and passes it to
 * setEventDetailUI, so the edit and share actions, which read bean, depend on a load having
 * succeeded. Accepting, rejecting and returning from the edit screen all reload the detail. One
 * player is created lazily, paused in onPause and released in onDestroy, and a shared Handler
 * hides the bottom video controller five seconds after it is shown.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.shimmer.ShimmerFrameLayout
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
import com.obvaza.android.app.api.EventAcceptRejectAPI
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.newdesign.api.EventDetailApi
import com.obvaza.android.app.newdesign.model.EventDetailBean
import com.obvaza.android.app.newdesign.ui.adapter.InviteeListAdapter
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.DividerItemDecorator
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler

import okhttp3.ResponseBody

import retrofit2.Call

/**
 * Listens to the player only to toggle the buffering spinner, and every other callback is left
 * empty. buildMediaSource registers this activity as the listener.
 */
class NewEventDetailActivity : ParentActivity(), Player.EventListener {
    override fun onLoadingChanged(isLoading: Boolean) {
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
    }

    /**
     * Buffering shows the spinner and ready hides it. Other states, such as idle or ended, leave
     * the spinner as it was.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        when (playbackState) {
            Player.STATE_BUFFERING -> {
                spinnerVideoDetails.visibility = View.VISIBLE
            }

            Player.STATE_READY -> {
                spinnerVideoDetails.visibility = View.GONE
            }
        }
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
    }

    override fun onPlayerError(error: ExoPlaybackException) {
    }

    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
    }

    override fun onPositionDiscontinuity(reason: Int) {
    }

    override fun onSeekProcessed() {
    }

    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
    }

    lateinit var linAll: LinearLayout
    lateinit var imgBack: ImageView
    lateinit var txtTitle: TextView
    lateinit var txtDesc: TextView
    lateinit var txtEmail: TextView
    lateinit var txtEventStart: TextView
    lateinit var txtTimeDuration: TextView
    lateinit var imgTypecolor: ImageView
    lateinit var txtRepeatType: TextView
    private lateinit var btnRatio: ImageButton
    private lateinit var tvRatio: TextView
    lateinit var imgMap: ImageView
    lateinit var txtLocation: TextView
    lateinit var txtEditReminder: TextView
    lateinit var txtRsvp: TextView
    private lateinit var layLocation: RelativeLayout
    /**
     * Set from the "eventId" intent extra. getUserEventDetailAPI asserts it is non-null, and the
     * edit action parses it as an Int, so it must hold numeric text.
     */
    var eventId: String? = null
    /**
     * Assigned only when a detail load succeeds. Edit and share read it, so they need a successful
     * load before they run.
     */
    lateinit var bean: EventDetailBean
    lateinit var imgEdit: ImageView
    lateinit var progressEvent: ProgressBar
    lateinit var layAcceptReject: LinearLayout
    lateinit var txtAccept: TextView
    lateinit var txtReject: TextView
    lateinit var shimmer_detail: ShimmerFrameLayout
    private lateinit var mainLayout: RelativeLayout
    private lateinit var spinnerVideoDetails: ProgressBar
    private lateinit var lindesc: LinearLayout

    private lateinit var layRecycler: LinearLayout
    lateinit var recycleInvitee: RecyclerView
    private var inviteeList: List<ContactBean>? = null
    var inviteeAdapter: InviteeListAdapter? = null
    /**
     * Both are copied from the loaded bean in setEventDetailUI and sent with every accept or
     * reject request. Until a load succeeds they hold 0 and null.
     */
    var groupId = 0
    var multipleGroupId: String? = null

    private lateinit var imgShare: ImageView
    private lateinit var videoFullScreenPlayer: PlayerView
    private var player: SimpleExoPlayer? = null
    var bmp: Bitmap? = null

    private lateinit var llBottomController: LinearLayout
    /**
     * Schedules and cancels my_runnable, which auto-hides llBottomController. hideViewAfterSecond
     * and stopHandler share this one instance.
     */
    var sliderUpDown: Handler? = Handler()
    /**
     * The three flags drive the resize button. The flag that is true names the mode the next tap
     * applies, and the cycle runs FIT, then ZOOM, then FILL, then back to FIT. Starting with fit
     * true means the first tap applies FIT.
     */
    private var zoom = false
    private var fill = false
    private var fit = true
    /**
     * Filled in setEventDetailUI only when the event has a non-blank location, and read by the map
     * tap to build the maps query.
     */
    var strLatitude: String? = null
    var strLongitude: String? = null
    var strLocation: String? = null
    /**
     * Uses the "maps.static.url" system property when it is set, otherwise BASE_URL plus the
     * static map path. The value ends in "?", so query parameters are appended directly.
     */
    var URL = System.getProperty("maps.static.url") ?: ApiClient.BASE_URL + "maps/api/staticmap?"

    /**
     * Hold the formatted start and end date and time pieces that setEventDetailUI builds for the
     * date and time labels.
     */
    var strDate: String? = null
    var strTime: String? = null
    var endTime: String? = null
    var endDate: String? = null

    /**
     * The order matters. setUIData creates inviteeList before initUIView hands it to the adapter,
     * and click registration needs the views already bound. The id is also read before the detail
     * request that needs it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_caleventdetail)
        setUIData()
        initUIView()
        registerForClickEvent()
        getIntentData()
        // The shimmer acts as a placeholder until one of the load callbacks hides it.
        shimmer_detail.startShimmer()
        getUserEventDetailAPI()
    }

    fun getIntentData() {
        if (intent != null) {
            // Left null if the extra is absent.
            eventId = intent.getStringExtra("eventId")

        }

    }

    override fun initUIView() {
        super.initUIView()
        imgBack = findViewById(R.id.imgBack)

        txtAccept = findViewById(R.id.txtAccept)
        layAcceptReject = findViewById(R.id.layAcceptReject)
        txtEmail = findViewById(R.id.txtEmail)
        layRecycler = findViewById(R.id.layRecycler)
        txtReject = findViewById(R.id.txtReject)

        imgMap = findViewById(R.id.imgMap)
        txtTitle = findViewById(R.id.txtTitle)
        txtDesc = findViewById(R.id.txtDesc)
        txtRepeatType = findViewById(R.id.txtRepeatType)
        txtTimeDuration = findViewById(R.id.txtTimeDuration)
        imgTypecolor = findViewById(R.id.imgTypecolor)

        shimmer_detail = findViewById(R.id.shimmer_detail)
        lindesc = findViewById(R.id.lindesc)
        progressEvent = findViewById(R.id.progressEvent)
        // The spinner shows from the start, and every load callback sets it back to INVISIBLE.
        progressEvent.isIndeterminate = true
        progressEvent.visibility = View.VISIBLE

        imgEdit = findViewById(R.id.imgEdit)
        linAll = findViewById(R.id.linAll)
        txtLocation = findViewById(R.id.txtLocation)
        txtRsvp = findViewById(R.id.txtRsvp)
        txtEditReminder = findViewById(R.id.txtEditReminder)
        videoFullScreenPlayer = findViewById(R.id.videoFullScreenPlayer)
        spinnerVideoDetails = findViewById(R.id.spinnerVideoDetails)
        mainLayout = findViewById(R.id.mainLayout)
        btnRatio = findViewById(R.id.ibRatio)
        tvRatio = findViewById(R.id.tvRatio)

        // Makes the player view at least as tall as the device screen reports.
        videoFullScreenPlayer?.setMinimumHeight(AppUtils.deviceHeight(this))

        // Schedules the controller auto-hide before llBottomController is bound. The runnable
        // reads that field only when it runs five seconds later, by which time the field is
        // assigned.
        hideViewAfterSecond()
        txtEventStart = findViewById(R.id.txtEventStart)
        llBottomController = findViewById(R.id.llBottomController)
        layLocation = findViewById(R.id.layLocation)

        recycleInvitee = findViewById(R.id.recycleInvitee)
        // The divider drawable must exist, because the assertion throws on null.
        val itemDecorator = DividerItemDecorator(ContextCompat.getDrawable(this, R.drawable.divider)!!)
        recycleInvitee.addItemDecoration(itemDecorator)
        recycleInvitee.setLayoutManager(LinearLayoutManager(this))
        // The adapter starts with the empty list from setUIData. setEventDetailUI later replaces
        // its contents through setInviteeList.
        inviteeAdapter = InviteeListAdapter(this, inviteeList)
        recycleInvitee.setAdapter(inviteeAdapter)

        imgShare = findViewById(R.id.imgShare)

    }

    override fun setUIData() {
        super.setUIData()
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        // Must run before initUIView, which passes this list to the adapter.
        inviteeList = ArrayList()
    }

    /**
     * Builds the accept or reject form. status is "accept" or "reject", and EditType is always
     * "2". Numbers become text, so an eventId of "42" with groupId 0 sends eventId "42" and
     * GroupId "0". A progress dialog is shown here and hidden in the request's success callback.
     */
    private fun handleEventRequest(status: String) {
        val map = LinkedHashMap<String, String>()
        map["AccessToken"] = AppUtils.getAccessToken(this@NewEventDetailActivity)
        map["UserId"] = PreferenceManager.getIntPreference(this@NewEventDetailActivity, "userID").toString() + ""
        map["eventId"] = eventId.toString() + ""
        map["Action"] = status + ""
        map["EditType"] = "2"
        map["GroupId"] = groupId.toString() + ""
        map["MultipleGroupId"] = multipleGroupId.toString() + ""

        // Logs every field except AccessToken.
        Logger.d("acceptRejectEventAPI", map.filterKeys { it != "AccessToken" }.toString() + "==")
        AppUtils.showProgress(this@NewEventDetailActivity)
        acceptRejectEventAPI(map)
    }

    /**
     * Only success is handled. The dialog is hidden whatever the status, and a true status reloads
     * the detail so the attendance controls reflect the new answer.
     */
    private fun acceptRejectEventAPI(hashMap: MutableMap<String, String>) {
        EventAcceptRejectAPI.acceptRejectEventRequestAPI(this, hashMap, object : StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                if (status) {
                    getUserEventDetailAPI()
                }
                AppUtils.hideProgressDialog()
            }

        })
    }

    /**
     * Every listed view routes to onClick, while the player view gets its own touch listener that
     * tells taps from drags.
     */
    override fun registerForClickEvent() {
        super.registerForClickEvent()
        txtEditReminder.setOnClickListener(this)
        imgBack!!.setOnClickListener(this@NewEventDetailActivity)
        txtAccept.setOnClickListener(this@NewEventDetailActivity)
        txtReject.setOnClickListener(this@NewEventDetailActivity)
        imgEdit.setOnClickListener(this@NewEventDetailActivity)
        imgMap.setOnClickListener(this@NewEventDetailActivity)
        imgShare.setOnClickListener(this@NewEventDetailActivity)
        videoFullScreenPlayer!!.setOnTouchListener(object : View.OnTouchListener{
            // The allowed movement, in pixels, on each axis for a touch to still count as a tap.
            private val CLICK_ACTION_THRESHOLD = 200
            private var startX: Float = 0.toFloat()
            private var startY: Float = 0.toFloat()

            // Always returns true, so the listener consumes the whole gesture and keeps receiving
            // MOVE and UP after DOWN.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        startX = event.x
                        startY = event.y
                    }
                    MotionEvent.ACTION_UP -> {
                        val endX = event.x
                        val endY = event.y
                        // Example: a touch down at (100,100) and up at (150,300) moves 50 and 200
                        // pixels, both within 200, so it counts as a tap. Lifting at (100,301)
                        // moves 201 vertically, which is a drag.
                        if (isAClick(startX, endX, startY, endY)) {
                            // Hiding cancels the pending auto-hide first. Showing schedules a
                            // fresh one, so the bar disappears again five seconds later.
                            if (llBottomController.getVisibility() == View.VISIBLE) {
                                stopHandler()
                                animateSlideDown()
                                llBottomController.setVisibility(View.GONE)
                            } else {
                                hideViewAfterSecond()
                                animateSlideUp()
                                llBottomController.setVisibility(View.VISIBLE)
                            }
                        }


                    }
                    // While the finger moves, the view's click action is triggered.
                    MotionEvent.ACTION_MOVE -> v.performClick()
                    MotionEvent.ACTION_CANCEL -> {
                        // On cancel, the parent may intercept touch events again.
                        v.parent.requestDisallowInterceptTouchEvent(false)
                    }

                    R.id.imgBack -> finish()
                }
                return true
            }

            // Both the horizontal and the vertical distance must be at most the threshold.
            private fun isAClick(startX: Float, endX: Float, startY: Float, endY: Float): Boolean {
                val differenceX = Math.abs(startX - endX)
                val differenceY = Math.abs(startY - endY)
                return !(differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD)
            }
        });

    }

    /**
     * Dispatches the taps registered in registerForClickEvent by view id.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.imgBack -> onBackPressed()

            // The edit screen receives the event id as an Int. It also gets the start date,
            // converted from the loaded "yyyy-MM-dd HH:mm:ss" value to "EEE, MMMM dd, yyyy". That
            // requires a detail to have been loaded first.
            R.id.imgEdit -> {
                val iNewEvent = Intent(this@NewEventDetailActivity, NewCreateCalEventActivity::class.java)
                iNewEvent.putExtra("groupMode", 1)
                iNewEvent.putExtra("eventId", eventId?.toInt())
                iNewEvent.putExtra("showStarEndDate", AppUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "EEE, MMMM dd, yyyy", bean.eventStartDate))
                startActivityForResult(iNewEvent, Constant.REQUEST_ADD_EVENT)
            }

            R.id.imgMap -> {
                // Builds a maps query with the latitude, longitude and the location text as a
                // label in parentheses. Those values are set only when the event has a location.
                val uri = "http://maps.google.com/maps?q=loc:$strLatitude,$strLongitude ($strLocation)"
                val intent = Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri))
                // Pins the intent to the Google Maps activity rather than letting the system
                // choose an app.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
                startActivity(intent)
            }
            R.id.txtAccept -> handleEventRequest("accept")
            R.id.txtReject -> handleEventRequest("reject")
            R.id.imgShare -> shareEvent()


        }
    }
    /**
     * Converts the loaded start and end timestamps into a month, day, year and 12-hour time form,
     * then sends name, times and the app's share text through the system share sheet. It needs
     * bean to have been loaded.
     */
    private fun shareEvent() {
        val startDate = AppUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "MMM dd, yyyy hh : mm a", bean.eventStartDate)
        val endDate = AppUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "MMM dd, yyyy hh : mm a", bean.eventEndDate)

        // trimIndent removes the shared leading indentation, so each line of the shared text
        // starts flush.
        val shareBody = """
            Event Name : ${bean.eventName}
            Event Start Time: $startDate
            Event End Time: $endDate
            Look at the shared Event created with PM APP!${getString(R.string.share_app_content)}
            """.trimIndent()
        val sharingIntent = Intent()
        sharingIntent.action = Intent.ACTION_SEND
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        sharingIntent.type = "text/plain"
        // Opens a chooser with no title.
        startActivity(Intent.createChooser(sharingIntent, null))
    }

    /**
     * Only delegates to the default back behavior.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Any result from the edit screen, including a cancel, triggers a reload.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.REQUEST_ADD_EVENT) {
            getUserEventDetailAPI()
        }
    }

    /**
     * Posts the token and event id, then drives the UI from four callbacks. Success with a true
     * status stores the bean and fills the screen. Every other path hides the content and shows a
     * toast.
     */
    private fun getUserEventDetailAPI() {
        progressEvent.visibility = View.VISIBLE
        val map = LinkedHashMap<String, String>()
        map["AccessToken"] = AppUtils.getAccessToken(this@NewEventDetailActivity)
        // Throws if no eventId arrived in the intent.
        map["EventId"] = eventId!!
        EventDetailApi.getDetailEvent(this, map, object : EventDetailApi.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String, detailBean: EventDetailBean) {
                progressEvent.visibility = View.INVISIBLE
                // The success path hides the shimmer without stopping it, while the error paths
                // also stop it.
                shimmer_detail.visibility = View.GONE

                // A false status hides the content and leaves any earlier bean in place.
                if (status) {
                    bean = detailBean
                    linAll.visibility = View.VISIBLE
                    setEventDetailUI(bean)
                } else {
                    showToast(message + "")
                    linAll.visibility = View.GONE
                }
            }

            override fun onResponseError(message: String) {
                progressEvent.visibility = View.INVISIBLE
                linAll.visibility = View.GONE

                shimmer_detail.stopShimmer()
                shimmer_detail.visibility = View.GONE

                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                progressEvent.visibility = View.INVISIBLE
                linAll.visibility = View.GONE

                shimmer_detail.stopShimmer()
                shimmer_detail.visibility = View.GONE

                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            // Acts only when the connection check fails. A connected result changes nothing here.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    progressEvent.visibility = View.INVISIBLE
                    linAll.visibility = View.GONE

                    shimmer_detail.stopShimmer()
                    shimmer_detail.visibility = View.GONE

                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }
        })

    }

    /**
     * Copies one loaded event into the views and chooses which sections show. It also fills the
     * fields that later actions read: groupId, multipleGroupId, and the date, time and location
     * strings.
     */
    private fun setEventDetailUI(bean: EventDetailBean) {
        txtTitle.text = bean.eventName
        // The description block shows only when the text passes AppUtils.isStrNotNull and is not
        // empty.
        if (AppUtils.isStrNotNull(bean.description) && !bean.description.equals("", true)) {
            lindesc!!.visibility = View.VISIBLE
        } else lindesc!!.visibility = View.GONE
        txtDesc.text = bean.description

        // Sharing is offered only when privacy equals 1.
        if (bean.privacy == 1)
            imgShare.visibility = View.VISIBLE
        else imgShare.visibility = View.GONE

        groupId = bean.groupId
        // The concatenation turns the value into text for the accept and reject form.
        multipleGroupId = "" + bean.multipleGroupId


        // With rsvp "3" and pending "2", the label reads "3 RSVP 2 Pending".
        txtRsvp.text = bean.rsvp + " RSVP " + bean.pending + " Pending"
        strDate = AppUtils.getConvertedFormat(bean.eventStartDate, "yyyy-MM-dd HH:mm:ss", "EEEE, MMMM dd")
        strTime = AppUtils.getConvertedFormat(bean.eventStartDate, "yyyy-MM-dd HH:mm:ss", "hh : mm a")
        endDate = AppUtils.getConvertedFormat(bean.eventEndDate, "yyyy-MM-dd HH:mm:ss", "EEEE, MMMM dd")
        endTime = AppUtils.getConvertedFormat(bean.eventEndDate, "yyyy-MM-dd HH:mm:ss", "hh : mm a")
        txtEmail.text = bean.userEmailID + ""



        // If the start and end day texts match, ignoring case, the day is shown once. Otherwise
        // the label shows "start - end". The format has no year, so only weekday, month and day
        // are compared.
        txtEventStart.text = if (strDate.equals(endDate, true)) strDate else strDate + " - " + endDate
        txtTimeDuration.text = strTime + " - " + endTime + " "


        imgTypecolor.setColorFilter(AppUtils.getColorCodeInt(bean.eventTypeColour), PorterDuff.Mode.SRC_ATOP)
        txtRepeatType.text = bean.eventReccurDisplay + ""

        // An attendStatus of 3 hides accept and reject and shows the invitee list when it has
        // entries. An attendStatus of 0 shows accept and reject. Any other value hides both.
        if (bean.attendStatus == 3) {
            layAcceptReject.visibility = View.GONE
            // lstuser must be non-null here, because the assertion throws otherwise.
            if (bean.lstuser!!.isNotEmpty()) {
                layRecycler.visibility = View.VISIBLE
                inviteeAdapter?.setInviteeList(bean.lstuser)
                inviteeAdapter?.notifyDataSetChanged()
            } else layRecycler.visibility = View.GONE
        } else if (bean.attendStatus == 0) {
            layRecycler.visibility = View.GONE
            layAcceptReject.visibility = View.VISIBLE
        } else {
            layRecycler.visibility = View.GONE
            layAcceptReject.visibility = View.GONE
        }


        // The video area shows only for a non-empty URL. Each load with a video re-prepares the
        // player, so a reload restarts playback, and the controller auto-hide is scheduled again.
        if (bean.videoUrl == null || bean.videoUrl!!.length == 0) mainLayout!!.visibility = View.GONE else {
            mainLayout!!.visibility = View.VISIBLE
            setUp(bean.videoUrl)
            hideViewAfterSecond()

        }


        /* HERE FETCH REMINDER FROM AND TO FOR EVENT DETAIL */
        val reminderStr = bean.reminder!!.split(":".toRegex()).toTypedArray()
        // The reminder must be two integers joined by ":". For example, "10:2" passes 10 and 2 to
        // setReminderMessage. A missing second part or non-numeric text throws.
        val fromReminder = reminderStr[0]
        val toReminder = reminderStr[1]
        txtEditReminder.text = NewCreateCalEventActivity.setReminderMessage(fromReminder.toInt(), toReminder.toInt())




        // The edit icon appears only when the event is not completed, is modifiable, is an app
        // event and has attendStatus 3. If the first three hold but the status differs, the icon's
        // visibility is left unchanged.
        if (!bean.isCompleted && bean.isModify && bean.isAppEvent) {
            if (bean.attendStatus == 3) {
                imgEdit.visibility = View.VISIBLE
            }
        } else
            imgEdit.visibility = View.GONE

        // The location block shows only when the location text passes AppUtils.isStrNotNull and is
        // not empty. The coordinates are then kept for the map tap.
        if (AppUtils.isStrNotNull(bean.location) && !bean.location.equals("", true)) {
            this.strLatitude = bean.eventLatitude + ""
            this.strLongitude = bean.eventLongitude + ""
            this.strLocation = bean.location + ""

            txtLocation.text = bean.location
            layLocation!!.visibility = View.VISIBLE

            // Requests a 400x400 static map centred on the event coordinates at zoom 10, and loads
            // it into imgMap with the field background colour as placeholder and error image.
            val url = (URL + "center=" + bean.eventLatitude + "," + bean.eventLongitude
                    + "&zoom=" + 10 + "&size=400x400&key=YOUR_GOOGLE_MAPS_API_KEY")
            AppUtils.loadImage(this, imgMap, url, R.color.color_field_background, R.color.color_field_background)

        } else
            layLocation!!.visibility = View.GONE
    }

    /**
     * The player is created before the null check, so it exists even when there is no URL to play.
     */
    private fun setUp(videoUri: String?) {
        initializePlayer()
        if (videoUri == null) return
        val uri = Uri.parse(videoUri)
        buildMediaSource(uri)

    }

    /**
     * Creates the player only once, then attaches it to the view and wires the resize button.
     * Later calls reuse the same instance until releasePlayer clears it.
     */
    private fun initializePlayer() {
        if (player == null) {
            val trackSelector = DefaultTrackSelector()
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, DefaultLoadControl())
            videoFullScreenPlayer!!.player = player

            // Each tap applies the mode its flag names and moves the flag to the next mode. The
            // label shows that mode for 1.5 seconds.
            btnRatio.setOnClickListener {
                tvRatio.visibility = View.VISIBLE
                if (fit) {
                    videoFullScreenPlayer!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                    zoom = true
                    fit = false
                    btnRatio.setImageResource(R.drawable.zoom)
                    tvRatio.text = "Aspect Ratio FIT"
                } else if (zoom) {

                    videoFullScreenPlayer!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    zoom = false
                    fill = true
                    btnRatio.setImageResource(R.drawable.full)
                    tvRatio.text = "Aspect Ratio Zoom"
                } else if (fill) {
                    videoFullScreenPlayer!!.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
                    fill = false
                    fit = true
                    tvRatio.text = "Aspect Ratio FILL"
                    btnRatio.setImageResource(R.drawable.fit)
                }
                val handler = Handler()
                handler.postDelayed({ tvRatio!!.visibility = View.GONE }, 1500)
            }
        }
    }

    /**
     * Wraps the URI in an extractor-based progressive source, prepares the player and starts
     * playback once it is ready. It also adds this activity as a listener on each call.
     */
    private fun buildMediaSource(mUri: Uri) {
        val bandwidthMeter = DefaultBandwidthMeter()
        val dataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)), bandwidthMeter)
        val videoSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(mUri)

        player?.prepare(videoSource)
        player?.playWhenReady = true
        player?.addListener(this)
    }

    /**
     * Hides the bottom controller with the slide-down animation, but only if it is still visible
     * when the delay expires.
     */
    var my_runnable = Runnable {
        if (llBottomController.visibility == View.VISIBLE) {
            animateSlideDown()
            llBottomController.visibility = View.GONE
        }
    }

    /**
     * Runs my_runnable after 5000 ms on the shared handler. Calls do not cancel earlier posts, so
     * stopHandler removes every pending one.
     */
    private fun hideViewAfterSecond() {
        sliderUpDown?.postDelayed(my_runnable, 5000)
    }

    /**
     * Removes every pending my_runnable, so a manual hide is not followed by a second hide.
     */
    private fun stopHandler() {
        sliderUpDown?.removeCallbacks(my_runnable)
    }

    /**
     * Plays the slide-up animation on the controller over 500 ms, and any exception from loading
     * or starting it is ignored.
     */
    private fun animateSlideUp() {
        try {
            val animate = AnimationUtils.loadAnimation(this, R.anim.slide_up)
            animate.duration = 500
            llBottomController.animation = animate
            llBottomController.animate()
            animate.start()
        } catch (e: Exception) {

        }

    }

    /**
     * Makes the bar visible before attaching the 500 ms slide-down animation. Callers set it to
     * GONE right afterwards, and exceptions are ignored.
     */
    private fun animateSlideDown() {
        llBottomController.visibility = View.VISIBLE
        try {
            val animate = AnimationUtils.loadAnimation(this, R.anim.slide_down)
            animate.duration = 500
            llBottomController.animation = animate
            llBottomController.animate()
            animate.start()
        } catch (e: Exception) {

        }

    }

    /**
     * Stops playback when the screen leaves the foreground, but keeps the player so it can
     * continue later.
     */
    public override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    /**
     * Frees the player when the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }

    /**
     * Setting the field to null lets initializePlayer build a new player if setUp is called again.
     */
    private fun releasePlayer() {
        if (player != null) {
            player!!.release()
            player = null
        }
    }

    /**
     * Only clears playWhenReady, which keeps the current position and buffers.
     */
    private fun pausePlayer() {
        if (player != null) {
            player!!.playWhenReady = false
            player!!.playbackState
        }
    }
}
