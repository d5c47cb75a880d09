/*
 * Drives a screen that creates a calendar event or, when started with groupMode set to MODE_EDIT,
 * loads an existing event and updates it. onCreate binds the views and fills in defaults: a start
 * 30 minutes from now, an end 30 minutes after that, a 15-minute reminder, no repeat and the
 * device time zone. In edit mode the event is then fetched, and setEventDetailUI overwrites those
 * fields. The date, time, repeat, reminder, colour, time zone, place, member and video pickers
 * each write into shared fields. Each value is kept twice: as display text in a view, and as a
 * machine string such as HH:mm:ss. On Done, validateUserInputs checks the name and the time order,
 * builds a parameter map and compresses any recorded video, then callCreateEventAPI posts it and
 * closes the screen on success.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.text.format.Formatter
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListAdapter
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.ListPopupWindow
import androidx.core.app.ActivityCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obvaza.android.app.R
import com.obvaza.android.app.events.Events
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.modal.TimezoneList
import com.obvaza.android.app.newdesign.api.EventDetailApi
import com.obvaza.android.app.newdesign.model.EventDetailBean
import com.obvaza.android.app.newdesign.ui.adapter.CalColorListAdapter
import com.obvaza.android.app.newdesign.ui.adapter.NewAddGroupMemberAdapter
import com.obvaza.android.app.newdesign.ui.adapter.NewTimeZoneAdapter
import com.obvaza.android.app.newdesign.ui.adapter.PopUpWindowAdapter
import com.obvaza.android.app.newdesign.ui.adapter.TimeZoneAdapter
import com.obvaza.android.app.newdesign.ui.dialog.CustomPopupDialog
import com.obvaza.android.app.newdesign.ui.dialog.ReminderPopupView
import com.obvaza.android.app.newdesign.widgets.SimpleDividerItemDecoration
import com.obvaza.android.app.newdesign.widgets.SwitchView
import com.obvaza.android.app.ui.ErrorHandler
import com.obvaza.android.app.ui.activity.GroupMemberSelectionActivity
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.ui.activity.SharePortalWithActivityNew
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.FilePath
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.video_compressor.VideoCompress
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.Serializable
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.Locale

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.apache.commons.lang3.time.DateUtils
import org.greenrobot.eventbus.EventBus

import retrofit2.Call

class NewCreateCalEventActivity : ParentActivity(), DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener {
    /**
     * Shown when no video is attached; tapping it runs cameraPermission. It is swapped with
     * rlAttachVideo whenever a video is attached or removed.
     */
    private lateinit var btnAttachVideo: TextView
    private lateinit var ivClose: ImageView
    private lateinit var rlAttachVideo: RelativeLayout
    private lateinit var txtVideoShow: TextView
    /**
     * Path of the compressed copy of the recorded video. It is written in validateUserInputs just
     * before compression starts, and the compression success callback reads it back to upload that
     * file.
     */
    private var outputFilePath: String? = null
    /**
     * Calendar taken once in initUIView to read the device's default time zone and the current
     * year.
     */
    private lateinit var currentCalendar: Calendar
    var currentYear: Int = 0
    /**
     * Which date view the open date picker belongs to: 0 start, 1 end, 2 repeat-until. It is set
     * in openCalenderForDateSelection and read in onDateSet, so each picker must set it before it
     * shows.
     */
    private var flagDate: Int = 0
    /**
     * Which time view the open time picker belongs to: 0 start, 1 end, 2 reminder, 3 till date. It
     * is set in openTimePickerForTimeSelection and read in onTimeSet.
     */
    private var flagTime: Int = 0
    /**
     * MODE_ADD or MODE_EDIT, read from the groupMode extra. It decides whether the event is
     * fetched, whether the recurrence edit-type menu is offered, and whether EventAction is Create
     * or Update.
     */
    private var mode: Int = 0
    /**
     * Start date in yyyy-MM-dd, kept beside the display text in txtStartDate. The request itself
     * is built from the display text, not from this field.
     */
    private var selectedStartDate: String? = null
    private var selectedEndDate: String? = null
    private var txtSpecificDateSelected: String? = null
    /**
     * The view that onDateSet writes the start date into. openCalenderForDateSelection sets it,
     * and also points it at txtTillDate when the till date is picked.
     */
    private lateinit var txtStartDateSelected: TextView
    private lateinit var txtEndDateSelected: TextView
    private lateinit var txtStartTime: TextView
    private lateinit var txtEndTime: TextView
    /**
     * Reminder offset sent to the server as two zero-padded parts, hours:minutes. For example, 0
     * hours and 15 minutes is "00:15", and 1 hour 30 minutes is "01:30".
     */
    private var reminderBefore: String = ""
    /**
     * Start time in 24-hour HH:mm:ss, for example "14:30:00". It is combined with the start date
     * text for parsing and for the request, while txtStartTime shows the 12-hour form.
     */
    private var eventTimeCalender: String? = null
    /**
     * End time in 24-hour HH:mm:ss. It pairs with txtEndDate the same way eventTimeCalender pairs
     * with txtStartDate.
     */
    private var eventEndTimeCalendar: String? = null
    private lateinit var txtRepeatMode: TextView
    private lateinit var headerTitle: TextView
    private lateinit var ivVideoThumbnail: ImageView
    private lateinit var progressEvent: ProgressBar

    private lateinit var mainScroll: NestedScrollView
    private lateinit var addButton: TextView
    private lateinit var bottmSheet: RelativeLayout
    private lateinit var imgBack: ImageView
    private lateinit var txtStartDate: TextView
    private lateinit var txtEndDate: TextView
    private lateinit var txtTillDate: TextView
    private lateinit var relTillDate: RelativeLayout
    private lateinit var txtReminder: TextView
    private lateinit var txtLocation: TextView
    private lateinit var txtTimezone: TextView
    private lateinit var txtAllDone: TextView
    private lateinit var editEventName: EditText
    private lateinit var editDescription: EditText
    private lateinit var recyclerViewers: RecyclerView
    private lateinit var recyclelistView: RecyclerView
    private lateinit var editSearchFriend: EditText
    private lateinit var privateswitch: SwitchView
    private lateinit var imgTypecolor: ImageView
    private lateinit var relColor: RelativeLayout
    private lateinit var imgRing: ImageView
    /**
     * These five hold the request's date and time parts, produced in validateUserInputs by
     * reformatting the display texts through AppUtils.changeDateFormat.
     */
    private var utcEventDate: String? = null
    private var utcEventTime: String? = null
    private var utcEndDate: String? = null
    private var utcEndTime: String? = null
    private var utcTillDate: String? = null

    private var timezoneAdapter: NewTimeZoneAdapter? = null

    /**
     * Coordinates sent as EventLatitude and EventLongitude. They are filled by the place picker or
     * the loaded event, and must be set whenever txtLocation has text, because validateUserInputs
     * unwraps them with !! in that case.
     */
    private var strLatitude: String? = null
    private var strLongitude: String? = null
    /**
     * Sent as Privacy. The switch maps on to 0 and off to 1, and setEventDetailUI sets the switch
     * the same way.
     */
    private var privacyStatus: Int = 0
    /**
     * Colour string sent as EventTypeColor. The colour popup replaces it with the chosen item's
     * text, and the loaded event replaces it with the server colour.
     */
    private var eventColorcode: String = "#2ad4df"
    /**
     * Repeat mode: 0 never, 1 daily, 2 weekly, 3 monthly, 4 yearly. Above 0 it adds
     * RecurrenceEndDate to the request and, in edit mode, the edit-type menu.
     */
    private var recurrenceType: Int = 0
    /**
     * Repeat-until date in the display pattern "EEE, MMMM dd, yyyy". validateUserInputs appends
     * the start time to it to build RecurrenceEndDate.
     */
    private var strRecurrenceTillDate: String? = null
    private var eventId: Int = 0
    /**
     * Which occurrences an edit of a repeating event applies to. It is set from the menu in
     * validateWithRecurrenceEvent as position plus one, so 1 to 3, and is sent as EditType.
     */
    private var eventEditType: Int = 0
    private var groupId: Int = 0
    private var multipleGroupId: String? = null
    private var selectedshow: String? = null
    /**
     * Local file path of a newly recorded video. Only when it is non-null does saving compress the
     * video and send a multipart request.
     */
    private var videoPathString: String? = null
    /**
     * Video and thumbnail URLs of an already-saved event, taken from the detail response. Closing
     * the video preview clears them together with videoPathString.
     */
    private var videoUrlstr: String? = null
    private var thumbUrlstr: String? = null
    private var finalThumbnail: String? = null

    /**
     * Request code matched in onActivityResult to pick out the place autocomplete result.
     */
    private val AUTOCOMPLETE_REQUEST_CODE = 1

    private lateinit var currentDt: Date
    private lateinit var currentEndDt: Date
    private var listColorpopup: ListPopupWindow? = null
    /**
     * Toggle for the colour popup: true means the next tap on relColor shows it, false means the
     * next tap dismisses it.
     */
    private var isColoropen: Boolean = true

    var timezoneList: MutableList<TimezoneList> = ArrayList()
    private var timezoneData: String = ""

    /**
     * Time zone ID sent as EventTimeZone. It starts as the device's default zone ID and is
     * replaced by the ID of a zone picked from the bottom sheet.
     */
    private var timezoneIdStr: String? = null

    /**
     * Shared clock that the default-time setters push forward in 30-minute steps. Each call to
     * setCurrentStartTime, setCurrentEndtime or initAutoCompleteTextView moves it on, so their
     * order decides the times.
     */
    private var calCurrent = Calendar.getInstance()
    private var adapter: TimeZoneAdapter? = null
    /**
     * Selected members. The same list object is handed to NewAddGroupMemberAdapter, so removals
     * through groupAdapterCallBacks change both the adapter and what getViewerIds sends.
     */
    private var contactBeanArrayList: MutableList<ContactBean>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.frgment_newcreate_calevent)
        // Lifts all StrictMode thread checks for this thread, so the synchronous asset read, file
        // creation and thumbnail work done on the main thread are not reported or penalised.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
        // initUIView must come first: it assigns the lateinit views and the timezone list that
        // getIntentData and the edit-mode loading use.
        initUIView()
        getIntentData()
        setUIData()
        registerForClickEvent()
        hide()
    }

    /**
     * Reads the launch extras. Every launch starts Places, but only MODE_EDIT retitles the header
     * and Done button, requests the event's details and resets the default times.
     */
    fun getIntentData() {
        initPlace()
        intent?.let {
            // A missing groupMode extra means create mode.
            mode = it.getIntExtra("groupMode", MODE_ADD)
            // Display-format date string, parsed in initAutoCompleteTextView to choose the default
            // start date.
            selectedshow = it.getStringExtra("showStarEndDate")

            if (mode == MODE_EDIT) {
                eventId = it.getIntExtra("eventId", 0)
                headerTitle.text = resources.getString(R.string.update_event)
                txtAllDone.text = resources.getString(R.string.Update)
                // This starts the detail request; its success handler runs setEventDetailUI, which
                // replaces the dates, times and other fields set here.
                getUserEventDetail(eventId)
                initAutoCompleteTextView()
            }
        }

    }

    /**
     * Starts the Places SDK once per process when the key resource is non-empty. With an empty key
     * it logs and returns, and the place picker depends on Places having been started.
     */
    private fun initPlace() {
        val mapApiKey: String = getString(R.string.api_key)
        if (mapApiKey.isEmpty()) {
            Logger.e("PLACE ERROR-->", getString(R.string.errorPlacemissing).toString() + "")
            return
        }
        if (!Places.isInitialized()) {
            Places.initialize(this, getString(R.string.api_key))
        }
    }

    /**
     * Resets the default dates and times for edit mode. calCurrent has already moved 60 minutes in
     * initUIView, so it moves another 30 here for the start and 30 more for the end. For example,
     * at 10:00 the start becomes 11:30 and the end 12:00.
     */
    private fun initAutoCompleteTextView() {
        calCurrent.add(Calendar.MINUTE, 30)
        currentDt = calCurrent.time
        try {
            val dateFormat = SimpleDateFormat("EEE, MMMM dd, yyyy")
            // selectedshow must be present in edit mode. The !! throws NullPointerException when
            // the extra is missing, and the ParseException handler below does not catch that.
            val passedDate: Date = dateFormat.parse(selectedshow!!)
            // After parse, the formatter's internal calendar holds the parsed date, so this is
            // passedDate as a Calendar.
            val calendar: Calendar = dateFormat.calendar

            // The parsed date is at midnight, so it wins only when it falls on a later day than
            // calCurrent. For example, at 10:00 the current value is 11:30 today: a passed date of
            // tomorrow is used for both start and end, while a passed date of today falls back to
            // the current dates.
            if (calCurrent.before(calendar)) {
                Logger.e("date1is big", "${calCurrent}==${calendar}")
                txtStartDate.text = AppUtils.convertSimpleDateFormatEvent(
                    passedDate,
                    "EEE, MMMM dd, yyyy"
                )
                selectedStartDate =
                    AppUtils.convertSimpleDateFormatEvent(passedDate, "yyyy-MM-dd")
                txtEndDate.text = AppUtils.convertSimpleDateFormatEvent(
                    passedDate,
                    "EEE, MMMM dd, yyyy"
                )
                selectedEndDate =
                    AppUtils.convertSimpleDateFormatEvent(passedDate, "yyyy-MM-dd")
            } else {
                Logger.e("date1is small", "${calCurrent}==${calendar}")
                txtStartDate.text = AppUtils.convertSimpleDateFormatEvent(
                    currentDt,
                    "EEE, MMMM dd, yyyy"
                )
                selectedStartDate =
                    AppUtils.convertSimpleDateFormatEvent(currentDt, "yyyy-MM-dd")

                // In this branch the end date is read from a fresh Calendar (now), while the start
                // date comes from currentDt.
                txtEndDate.text = AppUtils.convertSimpleDateFormatEvent(
                    Calendar.getInstance().time,
                    "EEE, MMMM dd, yyyy"
                )
                selectedEndDate =
                    AppUtils.convertSimpleDateFormatEvent(
                        Calendar.getInstance().time,
                        "yyyy-MM-dd"
                    )
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Runs after the try, so the start time is filled in even when selectedshow fails to
        // parse.
        txtStartTime.text = AppUtils.convertSimpleDateFormatEvent(currentDt, "hh : mm a")
        eventTimeCalender =
            AppUtils.convertSimpleDateFormatEvent(currentDt, "HH:mm:ss")
        calCurrent.add(Calendar.MINUTE, 30)
        currentEndDt = calCurrent.time
        txtEndTime.text = AppUtils.convertSimpleDateFormatEvent(currentEndDt, "hh : mm a")
        eventEndTimeCalendar =
            AppUtils.convertSimpleDateFormatEvent(currentEndDt, "HH:mm:ss")
        // Builds "00:15" for a 15-minute reminder, and the text reads "15 minutes before".
        reminderBefore = String.format("%02d", 0) + ":" + String.format("%02d", 15)
        txtReminder.text = setReminderMessage(0, 15)

        // With no repeat chosen, the repeat-until date equals the start date, so RecurrenceEndDate
        // has a value even before a repeat mode is picked.
        strRecurrenceTillDate = txtStartDate.text.toString()
        txtTillDate.text = resources.getString(R.string.neverrepeat)
    }

    /**
     * Binds every view, wires the date, time and till-date pickers, loads the time zone list and
     * fills in the create-mode defaults. Later methods assume all of these lateinit views are
     * assigned.
     */
    override fun initUIView() {
        imgTypecolor = findViewById(R.id.imgTypecolor)
        relColor = findViewById(R.id.relColor)
        imgRing = findViewById(R.id.imgRing)
        headerTitle = findViewById(R.id.header_title)
        txtRepeatMode = findViewById(R.id.txtRepeatMode)
        progressEvent = findViewById(R.id.progressEvent)
        // The inline bar stays hidden until getUserEventDetail shows it during the edit-mode
        // fetch.
        progressEvent.isIndeterminate = true
        progressEvent.visibility = View.INVISIBLE
        mainScroll = findViewById(R.id.mainScroll)
        AppUtils.setScrollTop(mainScroll)

        addButton = findViewById(R.id.addButton)
        bottmSheet = findViewById(R.id.bottmSheet)
        imgBack = findViewById(R.id.imgBack)
        txtStartDate = findViewById(R.id.txtStartDate)
        // The start and end date views open the date picker, the time views open the time picker,
        // and the till-date view opens the date picker with flag 2.
        setEventDate(txtStartDate)
        txtEndDate = findViewById(R.id.txtEndDate)
        setEventDate(txtEndDate)
        txtStartTime = findViewById(R.id.txtStartTime)
        setEventTime(txtStartTime)
        txtEndTime = findViewById(R.id.txtEndTime)
        setEventTime(txtEndTime)
        txtTillDate = findViewById(R.id.txtTillDate)
        setSelectEventTillDate(txtTillDate)
        relTillDate = findViewById(R.id.relTillDate)

        editEventName = findViewById(R.id.editEventName)
        txtReminder = findViewById(R.id.txtReminder)
        txtLocation = findViewById(R.id.txtLocation)
        txtTimezone = findViewById(R.id.txtTimezone)
        privateswitch = findViewById(R.id.privateswitch)
        editSearchFriend = findViewById(R.id.editSearchFriend)
        recyclerViewers = findViewById(R.id.recyclerViewers)
        // Members are shown as a horizontal strip.
        recyclerViewers.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        contactBeanArrayList = ArrayList()
        // The adapter and contactBeanArrayList share one list object, which groupAdapterCallBacks
        // relies on when it removes a member by position.
        recyclerViewers.adapter = NewAddGroupMemberAdapter(this, groupAdapterCallBacks, contactBeanArrayList as ArrayList<ContactBean>)
        editDescription = findViewById(R.id.editDescription)

        txtAllDone = findViewById(R.id.txtAllDone)
        btnAttachVideo = findViewById(R.id.btnAttachVideo)
        rlAttachVideo = findViewById(R.id.rlAttachVideo)
        ivClose = findViewById(R.id.ivClose)
        ivVideoThumbnail = findViewById(R.id.ivVideoThumbnail)
        txtVideoShow = findViewById(R.id.txtVideoShow)

        currentCalendar = Calendar.getInstance()
        val currentTimezone = currentCalendar.timeZone
        Logger.d("Timezone", "=" + currentTimezone.displayName)
        // The default time zone is the device's own. Its ID is what gets sent; its display name is
        // only shown.
        timezoneIdStr = "" + currentTimezone.id
        txtTimezone.text = "" + currentTimezone.displayName
        currentYear = currentCalendar.get(Calendar.YEAR)

        // Reading this property runs its getter, which loads the time zone JSON and builds the
        // time zone list. setEventDetailUI later searches timezoneList, so this must run during
        // initUIView.
        assetJsonData

        // The start time and end time calls each add 30 minutes to calCurrent, so the order
        // matters. For example, at 10:00 the start is 10:30 and the end is 11:00.
        // The dates are those of the default start and end, so a time past midnight falls on the
        // next day.
        setCurrentStartTime(txtStartTime)
        setCurrentEndtime(txtEndTime)
        txtStartDate.text = AppUtils.convertSimpleDateFormatEvent(currentDt, "EEE, MMMM dd, yyyy")
        txtEndDate.text = AppUtils.convertSimpleDateFormatEvent(currentEndDt, "EEE, MMMM dd, yyyy")
        // Sets the 15-minute reminder and the never-repeat till text, the same defaults that
        // initAutoCompleteTextView applies in edit mode.
        setReminderByDefault()

    }

    private fun setReminderByDefault() {
        reminderBefore = String.format("%02d", 0) + ":" + String.format("%02d", 15)
        txtReminder.text = setReminderMessage(0, 15)
        strRecurrenceTillDate = txtStartDate.text.toString()
        txtTillDate.text = resources.getString(R.string.neverrepeat)
    }

    /**
     * Moves calCurrent on by 30 minutes and makes that the start. The time is stored as "HH:mm:ss"
     * for parsing and shown as "hh : mm a"; for example 14:05 becomes "14:05:00" and "02 : 05 PM".
     */
    fun setCurrentStartTime(txtStartTime: TextView?) {
        calCurrent.add(Calendar.MINUTE, 30)
        currentDt = calCurrent.time
        eventTimeCalender =
            AppUtils.convertSimpleDateFormatEvent(currentDt, "HH:mm:ss")
        txtStartTime?.text = AppUtils.convertSimpleDateFormatEvent(currentDt, "hh : mm a")

    }

    /**
     * Moves calCurrent another 30 minutes and makes that the end, so it must run after
     * setCurrentStartTime to land 30 minutes after the start.
     */
    fun setCurrentEndtime(txtEndTime: TextView?) {
        calCurrent.add(Calendar.MINUTE, 30)
        currentEndDt = calCurrent.time
        eventEndTimeCalendar =
            AppUtils.convertSimpleDateFormatEvent(currentEndDt, "HH:mm:ss")
        txtEndTime?.text = AppUtils.convertSimpleDateFormatEvent(currentEndDt, "hh : mm a")
    }

    /**
     * Puts today's date into the given view in the display pattern, using
     * AppUtils.getCurrentTimeForDate.
     */
    fun setCurrentDate(txtDate: TextView?) {
        txtDate?.text = AppUtils.getCurrentTimeForDate("EEE, MMMM dd, yyyy")
    }

    /**
     * Sends each registered click to its action. The date and time views are not handled here
     * because they have their own listeners from initUIView.
     */
    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.imgBack -> onBackPressed()
            R.id.addButton -> {
                // Opens member selection with the current list. Its result is taken in
                // onActivityResult from the branch that checks a resultCode of 201.
                val intent = Intent(this, GroupMemberSelectionActivity::class.java)
                intent.putExtra("selectedContactList", contactBeanArrayList as Serializable?)
                intent.putExtra("fromView", "createGroup")
                startActivityForResult(intent, 201)
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
            }
            R.id.txtReminder -> setReminder()
            R.id.btnAttachVideo -> cameraPermission()
            // Removing the video clears the local path and both server URLs, so the next save
            // sends File and Thumbnail as empty strings.
            R.id.ivClose -> {
                txtVideoShow.text = resources.getString(R.string.attach_video_invite)
                btnAttachVideo.visibility = View.VISIBLE
                rlAttachVideo.visibility = View.GONE
                videoPathString = null
                videoUrlstr = null
                thumbUrlstr = null
                finalThumbnail = null
            }
            R.id.relColor -> showListPopupWindow(imgTypecolor)
            // Each tap toggles the time zone bottom sheet open or closed.
            R.id.txtTimezone -> doAnimation(bottmSheet)
            R.id.txtLocation -> getLocation()
            R.id.txtRepeatMode -> showRepeateMenu()
            R.id.txtAllDone -> {
                // Guards the Done button against a second tap before the save starts.
                AppUtils.preventTwoClick(txtAllDone)
                validateWithRecurrenceEvent()
            }
        }
    }

    /**
     * Property whose getter loads the bundled time zone list and builds the searchable list in the
     * bottom sheet. Its only result is these side effects, and each read repeats them and adds
     * another divider decoration.
     */
    val assetJsonData: Unit
        get() {
            var json: String? = null
            try {
                val inputStream: InputStream = assets.open("timezon.json")
                // Sizes the buffer from available() and fills it with a single read, taking that
                // as the whole asset.
                val size: Int = inputStream.available()
                val buffer = ByteArray(size)
                inputStream.read(buffer)
                inputStream.close()
                // If the read throws IOException, json stays null and the Gson parse below
                // receives the text "null".
                json = String(buffer, Charset.forName("UTF-8"))
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
            val gson = Gson()
            val timezoneListType: Type = object : TypeToken<ArrayList<TimezoneList>>() {}.type
            Logger.e("data==", json + "")
            timezoneList = ArrayList()
            timezoneList = gson.fromJson(json + "", timezoneListType)

            recyclelistView = findViewById(R.id.recycleViewZone)
            recyclelistView.layoutManager = LinearLayoutManager(this)
            recyclelistView.addItemDecoration(SimpleDividerItemDecoration(this))
            timezoneAdapter = NewTimeZoneAdapter(this, timezoneList)

            timezoneAdapter?.setCallback(object : NewTimeZoneAdapter.TimeZoneClick {
                // catName is the zone ID that gets stored and sent, while catValue is the label
                // shown in txtTimezone. Choosing one closes the sheet.
                override fun onCategoryClick(i: Int, catName: String, catValue: String) {
                    Logger.e("onItemClick", catName + "")
                    hideSoftKeyBoard(this@NewCreateCalEventActivity)
                    txtTimezone.text = catValue + ""
                    timezoneIdStr = catName
                    doAnimation(bottmSheet)
                }
            })

            recyclelistView.adapter = timezoneAdapter
        }


    /**
     * Opens the place picker only when fine location is already granted. Otherwise it requests
     * fine and coarse location with request code 512, and this method does not open the picker
     * after that request.
     */
    private fun getLocation() {
        //Requesting runtime permission
        PermissionHelper.checkPermission(this,
            Manifest.permission.ACCESS_FINE_LOCATION,
            object : PermissionHelper.PermissionCallback {
                override fun onPermissionAsk() {
                    ActivityCompat.requestPermissions(
                        this@NewCreateCalEventActivity,
                        arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ),
                        512
                    )
                }

                override fun onPermissionAlreadyGranted() {
                    placePickerSelect()
                }
            })
    }

    /**
     * Records a video of up to 60 seconds at quality 1 once the camera permission is granted.
     * Otherwise it asks for the permission with request code 510.
     */
    private fun cameraPermission() {
        //Requesting runtime permission
        PermissionHelper.checkPermission(this,
            Manifest.permission.CAMERA,
            object : PermissionHelper.PermissionCallback {
                override fun onPermissionAsk() {
                    requestPermissions(arrayOf(Manifest.permission.CAMERA), 510)
                }

                override fun onPermissionAlreadyGranted() {
                    val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60)
                    takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                    takeVideoIntent.putExtra("android.intent.extras.CAMERA_FACING", 1)
                    takeVideoIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1)
                    takeVideoIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true)
                    // Starting the capture only when some app resolves it avoids the
                    // ActivityNotFoundException that startActivityForResult throws when nothing
                    // handles the intent.
                    if (takeVideoIntent.resolveActivity(packageManager) != null) {
                        startActivityForResult(takeVideoIntent, Constant.CAMERA_REQUEST_CODE_VEDIO)
                    }
                }
            })

    }

    /**
     * Opens the full-screen Places autocomplete. LAT_LNG must stay among the requested fields,
     * because the result handler unwraps place.latLng with !!.
     */
    private fun placePickerSelect() {
        // Set the fields to specify which types of place data to
        // return after the user has made a selection.
        val placeFields =
            Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG)

        // Start the autocomplete intent.
        val intent = Autocomplete.IntentBuilder(
            AutocompleteActivityMode.FULLSCREEN, placeFields
        ).build(this)
        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE)
    }

    /**
     * Shows the repeat menu and, from the choice, sets recurrenceType, the repeat-until date and
     * the till text. The until date is the start date plus a fixed span: 3 months for daily, 6 for
     * weekly, 12 for monthly, or 10 years for yearly.
     */
    private fun showRepeateMenu() {
        hideSoftKeyBoard(this)
        val eventTiming = arrayListOf<String>()
        eventTiming.add(resources.getString(R.string.neverrepeat))
        eventTiming.add(resources.getString(R.string.everyDay))
        eventTiming.add(resources.getString(R.string.everyWeek))
        eventTiming.add(resources.getString(R.string.everyMonth))
        eventTiming.add(resources.getString(R.string.everyYear))
        val newTimeFormat = SimpleDateFormat("EEE, MMMM dd, yyyy")
        val cal = Calendar.getInstance()
        try {
            // Starts the span from the start date as shown when the menu opens. If the text
            // doesn't parse, cal keeps the current moment.
            cal.time = newTimeFormat.parse(txtStartDate.text.toString())
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val menu = CustomPopupDialog(this, eventTiming)
        menu.height = WindowManager.LayoutParams.WRAP_CONTENT
        menu.width = WindowManager.LayoutParams.WRAP_CONTENT
        menu.isOutsideTouchable = true
        menu.isFocusable = true
        menu.showAsDropDown(txtRepeatMode)
        menu.setCategorySelectedListener(object : PopUpWindowAdapter.CategorySelectedListener {
            override fun onCategorySelected(pos: Int, category: String) {
                menu.dismiss()
                txtRepeatMode.text = category + ""
                if (category.equals(resources.getString(R.string.neverrepeat), true)) {
                    relTillDate.visibility = View.GONE
                    recurrenceType = 0
                    strRecurrenceTillDate = txtStartDate.text.toString()
                } else if (category.equals(resources.getString(R.string.everyDay), true)) {
                    relTillDate.visibility = View.VISIBLE
                    recurrenceType = 1
                    // Calendar.add clamps to the end of the month; for example, a start on the
                    // 31st plus 3 months that lands in a 30-day month gives the 30th.
                    cal.add(Calendar.MONTH, 3)
                    strRecurrenceTillDate = newTimeFormat.format(cal.time)
                } else if (category.equals(resources.getString(R.string.everyWeek), true)) {
                    relTillDate.visibility = View.VISIBLE
                    recurrenceType = 2
                    cal.add(Calendar.MONTH, 6)
                    strRecurrenceTillDate = newTimeFormat.format(cal.time)
                } else if (category.equals(resources.getString(R.string.everyMonth), true)) {
                    recurrenceType = 3
                    relTillDate.visibility = View.VISIBLE
                    cal.add(Calendar.MONTH, 12)
                    strRecurrenceTillDate = newTimeFormat.format(cal.time)
                } else if (category.equals(resources.getString(R.string.everyYear), true)) {
                    recurrenceType = 4
                    relTillDate.visibility = View.VISIBLE
                    cal.add(Calendar.YEAR, 10)
                    strRecurrenceTillDate = newTimeFormat.format(cal.time)
                } else {
                    relTillDate.visibility = View.GONE
                    recurrenceType = 0
                    strRecurrenceTillDate = txtStartDate.text.toString()
                }
                // Formats cal rather than strRecurrenceTillDate. For never-repeat, cal is
                // unchanged, so the text names the start date, while relTillDate is hidden.
                txtTillDate.text =
                    "Repeats " + txtRepeatMode.text.toString() + " Until " + newTimeFormat.format(
                        cal.time
                    )
            }
        })
    }

    /**
     * Toggles the time zone sheet with a 200 ms slide. Clearing the search text first fires the
     * TextWatcher, so the zone list is unfiltered every time the sheet opens or closes.
     */
    private fun doAnimation(bottomSheet: RelativeLayout) {
        editSearchFriend.setText("")

        if (bottomSheet.visibility == View.VISIBLE) {
            bottomSheet.visibility = View.GONE
            val slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_down)
            slideDown.duration = 200
            bottomSheet.animation = slideDown

        } else {
            bottomSheet.visibility = View.VISIBLE
            val bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up)
            bottomUp.duration = 200
            bottomSheet.animation = bottomUp
        }
    }

    /**
     * Back closes an open time zone sheet first. Only when the sheet is hidden does it leave the
     * screen, and this includes the call made after a successful save.
     */
    override fun onBackPressed() {
        hideSoftKeyBoard(this)
        if (bottmSheet.visibility == View.VISIBLE) {
            doAnimation(bottmSheet)
            return
        }
        super.onBackPressed()
    }

    private fun setEventDate(eventDate: TextView) {
        eventDate.setOnClickListener { view ->
            openCalenderForDateSelection(
                eventDate
            )
        }
    }

    private fun setEventTime(eventTime: TextView) {
        eventTime.setOnClickListener { openTimePickerForTimeSelection(eventTime) }
    }

    /**
     * The till-date view reuses the date picker, and openCalenderForDateSelection marks it with
     * flag 2.
     */
    private fun setSelectEventTillDate(eventTill: TextView) {
        eventTill.setOnClickListener { openCalenderForDateSelection(eventTill) }
    }

    //Set the reminder time on event
    private fun setReminder() {
        hideSoftKeyBoard(this)
        val startdate = txtStartDate.text.toString()
        if (startdate.isNotEmpty()) {
            // eventTimeCalender is always set by initUIView, so the !! holds, and an empty string
            // skips the popup.
            eventTimeCalender!!.let {
                if (it.isNotEmpty()) {
                    val eventTiming = arrayListOf<String>()
                    eventTiming.add(resources.getString(R.string.fifteenminutBefore))
                    eventTiming.add(resources.getString(R.string.thirtyBefore))
                    eventTiming.add(resources.getString(R.string.onehourBefore))
                    eventTiming.add(resources.getString(R.string.sixhourBefore))
                    eventTiming.add(resources.getString(R.string.onedayBefore))
                    eventTiming.add(resources.getString(R.string.threedayBefore))
                    eventTiming.add(resources.getString(R.string.customBefore))

                    val menu = ReminderPopupView(this, eventTiming, startdate, it)
                    menu.height = WindowManager.LayoutParams.WRAP_CONTENT
                    menu.width = WindowManager.LayoutParams.WRAP_CONTENT
                    menu.isOutsideTouchable = true
                    menu.isFocusable = true
                    menu.showAsDropDown(txtReminder)
                    menu.setReminderCallback(object : ReminderPopupView.ConvertToHourListener {
                        override fun onReminderSelected(timeHr: Int, timeMin: Int, type: String) {
                            menu.dismiss()
                            Logger.d("reminderrr", "$timeHr==$timeMin==$type")
                            // For example, 6 hours 0 minutes gives "06:00" and "6 hours before".
                            reminderBefore =
                                String.format("%02d", timeHr) + ":" + String.format("%02d", timeMin)
                            txtReminder.text = setReminderMessage(timeHr, timeMin)
                        }
                    })
                }
            }
        }
    }

    /**
     * Only edits of repeating events first ask which occurrences to change. If that menu is
     * dismissed without a choice, nothing is saved.
     */
    private fun validateWithRecurrenceEvent() {
        if (recurrenceType > 0 && mode == MODE_EDIT) {
            hideSoftKeyBoard(this)
            val eventTiming = arrayListOf<String>()
            eventTiming.add(resources.getString(R.string.seriesOfAll))
            eventTiming.add(resources.getString(R.string.thisEvent))
            eventTiming.add(resources.getString(R.string.thisandFollowingEvent))

            val menu = CustomPopupDialog(this, eventTiming)
            menu.height = WindowManager.LayoutParams.WRAP_CONTENT
            menu.width = WindowManager.LayoutParams.WRAP_CONTENT
            menu.isOutsideTouchable = true
            menu.isFocusable = true
            menu.showAsDropDown(txtAllDone)
            menu.setCategorySelectedListener(object : PopUpWindowAdapter.CategorySelectedListener {
                override fun onCategorySelected(pos: Int, category: String) {
                    menu.dismiss()
                    // Menu positions 0 to 2 become edit types 1 to 3, in the order whole series,
                    // this event, this and following.
                    eventEditType = pos + 1
                    validateUserInputs()
                }
            })
        } else {
            validateUserInputs()
        }
    }

    /**
     * Opens the share screen with the current members under request code 201, the same code used
     * by the member picker.
     */
    private fun selectFriendScreen() {
        val intent = Intent(this, SharePortalWithActivityNew::class.java)
        intent.putExtra("selectedContactList", contactBeanArrayList as Serializable?)
        intent.putExtra("fromView", "createPortal")
        startActivityForResult(intent, 201)
    }

    override fun registerForClickEvent() {
        txtReminder.setOnClickListener(this)
        txtAllDone.setOnClickListener(this)
        btnAttachVideo.setOnClickListener(this)
        ivClose.setOnClickListener(this)
        addButton.setOnClickListener(this)
        imgBack.setOnClickListener(this)
        relColor.setOnClickListener(this)
        txtTimezone.setOnClickListener(this)
        txtRepeatMode.setOnClickListener(this)
        txtLocation.setOnClickListener(this)

        // Typing in the search box filters the time zone list through the adapter's Filter.
        editSearchFriend.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                timezoneAdapter?.filter?.filter(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        privateswitch.setOnCheckedChangeListener(object : SwitchView.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchView, isOn: Boolean) {
                // privacy flag is the inverse of the switch state
                privacyStatus =
                    if (isOn) 0 else 1
            }
        })


    }

    /**
     * Only delegates to the parent.
     */
    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Shows or hides the colour list. The item strings serve both as the labels and as the colour
     * values, so each resource string must be a colour that Color.parseColor accepts; otherwise
     * the selection throws IllegalArgumentException.
     */
    private fun showListPopupWindow(anchor: View) {
        val listPopupItems = arrayListOf<String>()
        listPopupItems.add(resources.getString(R.string.color_red))
        listPopupItems.add(resources.getString(R.string.color_pink))
        listPopupItems.add(resources.getString(R.string.color_orange))
        listPopupItems.add(resources.getString(R.string.color_yellow))
        listPopupItems.add(resources.getString(R.string.color_parrot))
        listPopupItems.add(resources.getString(R.string.color_green))
        listPopupItems.add(resources.getString(R.string.color_skybue))
        listPopupItems.add(resources.getString(R.string.color_blue))
        listPopupItems.add(resources.getString(R.string.color_purple))
        listPopupItems.add(resources.getString(R.string.color_white))

        // A new popup is created on every tap, and createListPopupWindow configures this same
        // instance, so it must be assigned before that call.
        listColorpopup = ListPopupWindow(this)
        listColorpopup = createListPopupWindow(anchor, ListPopupWindow.WRAP_CONTENT, listPopupItems)
        listColorpopup?.setOnItemClickListener(
            AdapterView.OnItemClickListener { parent, view, position, id ->
                listColorpopup?.dismiss()
                // The chosen colour text is what gets sent as EventTypeColor.
                eventColorcode = listPopupItems[position]
                imgRing.visibility = View.VISIBLE
                // After a pick, the next tap on relColor shows a fresh popup again.
                isColoropen = true
                imgTypecolor.setColorFilter(
                    Color.parseColor(listPopupItems[position]),
                    PorterDuff.Mode.SRC_ATOP
                )
            })

        // The toggle decides between show and dismiss. Because the dismiss path acts on the popup
        // just created rather than a visible one, the toggle alone tracks whether the list
        // appears.
        isColoropen = if (isColoropen) {
            listColorpopup?.show()
            false
        } else {
            listColorpopup?.dismiss()
            true
        }

    }

    /**
     * Sets the anchor, width and colour adapter on listColorpopup and returns it. listColorpopup
     * must not be null when this is called.
     */
    private fun createListPopupWindow(
        anchor: View,
        width: Int,
        items: List<String>
    ): ListPopupWindow? {
        val adapter: ListAdapter = CalColorListAdapter(this, items)
        listColorpopup!!.anchorView = anchor
        listColorpopup!!.width = width
        listColorpopup!!.setAdapter(adapter)
        return listColorpopup
    }

    /**
     * Handles the member selection, place picker and video capture results. The member branch
     * checks only resultCode, so it runs for whichever request returns 201.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 201) {
            // The selected list is read from the "fromView" extra, and data must be non-null here.
            // Replacing contactBeanArrayList and building a new adapter on it keeps the adapter
            // and the removal callback on the same list.
            contactBeanArrayList = data!!.getSerializableExtra("fromView") as MutableList<ContactBean>
            if (contactBeanArrayList!!.isNotEmpty()) {
                recyclerViewers.visibility = View.VISIBLE
                recyclerViewers.adapter = NewAddGroupMemberAdapter(this, groupAdapterCallBacks, contactBeanArrayList!!)
            } else {
                recyclerViewers.visibility = View.GONE
            }
        }


        // The autocomplete result returns early, so the camera check below never sees this request
        // code.
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val place = Autocomplete.getPlaceFromIntent(data!!)
                txtLocation.text = place.name.toString() + ""
                val latLng = place.latLng
                // Coordinates are kept as decimal strings for the request; they are built with
                // string concatenation from the double values.
                strLongitude = "" + latLng!!.longitude
                strLatitude = "" + latLng.latitude
                Logger.i(TAG, "AUTOCOMPLETE_REQUEST_CODE: " + place.name + ", " + place.id)
                Logger.i(TAG, "REQUEST_CODE: " + latLng.latitude + ", " + latLng.longitude)
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                val status = Autocomplete.getStatusFromIntent(data!!)
                Logger.i(TAG, "AUTOCOMPLETE_REQUEST_CODE" + status.statusMessage)
            }
            return
        }

        // A capture that returns an Intent is shown as attached, but only if its duration metadata
        // can be read. A null Intent resets the attach UI.
        if (requestCode == Constant.CAMERA_REQUEST_CODE_VEDIO) {
            if (data != null) {
                val videoPath = data.data
                // The capture URI is turned into a file path, which is needed later for the
                // thumbnail and compression.
                videoPathString = AppUtils.getRealPathFromURI(this@NewCreateCalEventActivity, videoPath!!)
                try {
                    val mmr = MediaMetadataRetriever()
                    mmr.setDataSource(this, videoPath)
                    // The duration is in milliseconds. A missing value throws here and is caught,
                    // so the attach UI stays unchanged.
                    val time: String = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    val milliseconds = time.toLong()
                    // Whole hours of the clip: integer division of the milliseconds by 1000 and
                    // then by 3600.
                    val hours = milliseconds / 1000 / 3600
                    rlAttachVideo.visibility = View.VISIBLE
                    btnAttachVideo.visibility = View.GONE
                    AppUtils.loadImage(this@NewCreateCalEventActivity, ivVideoThumbnail, videoPathString!!, R.drawable.coverpic, R.drawable.coverpic)
                    txtVideoShow.text = resources.getString(R.string.send_video_invite)
                } catch (e: Exception) {
                    Logger.d(TAG, "Just a stack trace, nothing to worry about" + e.message)
                }
            } else {
                txtVideoShow.text = resources.getString(R.string.attach_video_invite)
                rlAttachVideo.visibility = View.GONE
                btnAttachVideo.visibility = View.VISIBLE
            }

        }
    }

    /**
     * Validates the form and then submits it. It requires a non-empty name, a start before the end
     * and a logged-in user. After those checks it builds the request map and either compresses a
     * local video first or calls the API straight away.
     */
    private fun validateUserInputs() {
        hideSoftKeyBoard(this@NewCreateCalEventActivity)

        val eventName = editEventName.text.toString()
        val startDate = txtStartDate.text.toString()
        val endDate = txtEndDate.text.toString()
        val reminder = txtReminder.text.toString()
        // Each combined value is the display date, a space and the 24-hour time, matching the
        // "EEE, MMMM dd, yyyy HH:mm:ss" pattern used below.
        val bothCombinedStartDate = startDate + " " + eventTimeCalender
        val bothCombinedEndDate = endDate + " " + eventEndTimeCalendar

        var isWithError: Boolean = false
        var errorEditText: View? = null
        val fmt = SimpleDateFormat("EEE, MMMM dd, yyyy HH:mm:ss")
        // The repeat-until value takes the start time of day on the till date.
        val tillCombinedEndDate = "$strRecurrenceTillDate $eventTimeCalender"

        if (!AppUtils.isStrNotNull(eventName)) {
            showToast(resources.getString(R.string.error_eventtitle_required))
            isWithError = true
            errorEditText = editEventName
            mainScroll.scrollTo(0, editEventName.y.toInt())
        }

        try {
            // If either value fails to parse, the time-order check is skipped and the save goes
            // ahead.
            val startDateTime = fmt.parse("$startDate $eventTimeCalender")
            val endDateTime = fmt.parse("$endDate $eventEndTimeCalendar")
            // Equal start and end also fail, because before() is strict.
            if (!startDateTime.before(endDateTime)) {
                Logger.e("date1is small", "${startDateTime}==${endDateTime}")
                Toast.makeText(
                    this@NewCreateCalEventActivity,
                    "Start time at least 1 minute \nafter current time",
                    Toast.LENGTH_LONG
                ).show()
                isWithError = true
            }

        } catch (e: ParseException) {
            e.printStackTrace()
        }



        // Only a missing name sets errorEditText. A time-order error alone returns after its
        // toast, with nothing focused.
        if (isWithError) {
            if (errorEditText == null)
                return

            errorEditText.requestFocus()

        } else {
            // A stored userID of 0 counts as logged out and stops the save before any progress is
            // shown.
            if (PreferenceManager.getIntPreference(
                    this@NewCreateCalEventActivity,
                    "userID"
                ) == 0
            ) {
                showToast(resources.getString(R.string.WARNING_PLEASE_LOGIN))
                return
            }

            // Every path below must hide this progress dialog, including a compression failure.
            AppUtils.showProgress(this)

            val viewerIDS = getViewerIds(contactBeanArrayList)
            // The four parts split the combined strings; for example, a start of 14:30 yields a
            // StartDate in yyyy-MM-dd and a StartTime of "14:30:00".
            utcEventDate =
                AppUtils.changeDateFormat(
                    "EEE, MMMM dd, yyyy HH:mm:ss",
                    "yyyy-MM-dd",
                    bothCombinedStartDate
                )
            utcEventTime =
                AppUtils.changeDateFormat(
                    "EEE, MMMM dd, yyyy HH:mm:ss",
                    "HH:mm:ss",
                    bothCombinedStartDate
                )
            utcEndDate =
                AppUtils.changeDateFormat(
                    "EEE, MMMM dd, yyyy HH:mm:ss",
                    "yyyy-MM-dd",
                    bothCombinedEndDate
                )
            utcEndTime =
                AppUtils.changeDateFormat(
                    "EEE, MMMM dd, yyyy HH:mm:ss",
                    "HH:mm:ss",
                    bothCombinedEndDate
                )
            utcTillDate = AppUtils.changeDateFormat(
                "EEE, MMMM dd, yyyy HH:mm:ss",
                "yyyy-MM-dd HH:mm:ss",
                tillCombinedEndDate
            )

            val params = LinkedHashMap<String, String>()
            params["AccessToken"] =
                AppUtils.getAccessToken(this@NewCreateCalEventActivity)
            // These unwrap values that AppUtils.changeDateFormat returned; a null from it would
            // throw here.
            params["StartDate"] = utcEventDate!!
            params["StartTime"] = utcEventTime!!
            params["EndDate"] = utcEndDate!!
            params["EndTime"] = utcEndTime!!
            params["EventName"] = eventName
            params["Description"] = editDescription.text.toString()
            params["Location"] = txtLocation.text.toString()
            params["EventTypeColor"] = eventColorcode
            params["Privacy"] = "" + privacyStatus
            // timezoneIdStr is set in initUIView, so it is present on every save.
            params["EventTimeZone"] = timezoneIdStr!!
            params["Recurrence"] = "" + recurrenceType
            if (recurrenceType > 0) {
                params["RecurrenceEndDate"] = utcTillDate!!
            } else {
                params["RecurrenceEndDate"] = ""
            }


            // Reminder is sent only when AppUtils.isStrNotNull accepts the reminder text.
            if (AppUtils.isStrNotNull(reminder))
                params["Reminder"] = reminderBefore

            // A comma-separated list of unique IDs from getViewerIds, or an empty string when
            // there are no members.
            params["EventMembers"] = viewerIDS
            // A location text with no coordinates set would throw on the !!. The picker and
            // setEventDetailUI are what set them.
            if (txtLocation.text.toString().isNotEmpty()) {
                params["EventLatitude"] = strLatitude!!
                params["EventLongitude"] = strLongitude!!
            } else {
                params["EventLatitude"] = ""
                params["EventLongitude"] = ""
            }


            if (mode == MODE_EDIT) {
                params["EventID"] = "" + eventId
                params["GroupId"] = "" + groupId
                params["MultipleGroupId"] = multipleGroupId + ""
                params["EventAction"] = "Update"
                if (recurrenceType > 0)
                    // EditType is sent only for repeating events, with the value chosen in
                    // validateWithRecurrenceEvent.
                    params["EditType"] = "" + eventEditType
            } else {
                params["EventAction"] = "Create"
            }

            // Compress the attached video before uploading it
            if (videoPathString != null) {
                // A mini thumbnail is taken from the local video, saved through MediaStore and
                // resolved back to a file path, so it can be uploaded as the Thumbnail part.
                val bitmapThumb: Bitmap =
                    ThumbnailUtils.createVideoThumbnail(videoPathString!!, MediaStore.Images.Thumbnails.MINI_KIND)

                val thumbnailUri = getImageUri(bitmapThumb)
                finalThumbnail = FilePath.getPath(this, thumbnailUri)
                Logger.e(TAG, "finalThumbnail :: " + finalThumbnail)

                // The compressed copy goes into a dot-prefixed folder named after the app in
                // external storage, which is created on first use.
                val media = File(
                    Environment.getExternalStorageDirectory(),
                    "/." + getString(R.string.app_name)
                )

                val media_path: String = Environment.getExternalStorageDirectory().toString() + "/." + getString(R.string.app_name) + "/"

                if (!media.exists()) {
                    media.mkdirs()
                }

                // Named "VID_" plus the local date and time to the second, so two saves in the
                // same second share a name.
                val saveName = "VID_" + SimpleDateFormat("yyyyMMdd_HHmmss").format(Date()) + ".mp4"

                outputFilePath = media_path + saveName

                Logger.e(TAG, "outputFilePath :: " + outputFilePath)
                // Compression runs through a callback, so this method returns with the progress
                // dialog still showing. Only onSuccess or onFail ends that wait.
                VideoCompress.compressVideoLow(videoPathString, outputFilePath, object : VideoCompress.CompressListener {
                    override fun onStart() {
                    }

                    override fun onSuccess() {
                        Logger.e(TAG, "input size ::" + Formatter.formatFileSize(this@NewCreateCalEventActivity, File(videoPathString!!).length()))
                        Logger.e(TAG, "outputFile size ::" + Formatter.formatFileSize(this@NewCreateCalEventActivity, File(outputFilePath!!).length()))

                        // Uploads the compressed file, not the original recording, along with the
                        // thumbnail path.
                        callCreateEventAPI(params, outputFilePath, finalThumbnail, false)
                    }

                    override fun onFail() {
                        AppUtils.hideProgressDialog()
                        showToast(this@NewCreateCalEventActivity.getString(R.string.error_while_upload_media))
                    }

                    override fun onProgress(percent: Float) {
                    }
                })
            } else if (videoPathString == null) {
                params["File"] = ""
                params["Thumbnail"] = ""

                Logger.e("nohasshvideo", "   $videoUrlstr $thumbUrlstr ".trimIndent())
                callCreateEventAPI(params, "", "", false)

            } else {
                Logger.e("Else hasshvideo", " $videoUrlstr $thumbUrlstr ".trimIndent())
                callCreateEventAPI(params, videoUrlstr, thumbUrlstr, true)
            }

        }
    }

    /**
     * Saves the bitmap into the device's MediaStore image collection under the title "Title" and
     * returns the URI that MediaStore gives back.
     */
    fun getImageUri(inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path = MediaStore.Images.Media.insertImage(contentResolver, inImage, "Title", null)
        return Uri.parse(path)
    }

    /**
     * Sends the create or update request. It is multipart when a local video exists and
     * isVideoString is false; otherwise it is a plain form. The response is handled by hiding the
     * progress dialog, showing a toast and, on success, announcing the change and leaving.
     */
    private fun callCreateEventAPI(
        params: Map<String, String>, videoPath: String?, thumbnil: String?, isVideoString: Boolean
    ) {
        // Subtracting the key from the map leaves the access token out of the log.
        Logger.e(TAG, "$videoPath==$thumbnil\nCreate event: ${params - "AccessToken"}")
        var thumbnailPic: MultipartBody.Part? = null

        val createevent: Call<ResponseBody>

        // The test reads the videoPathString field, not the videoPath argument, so the multipart
        // path depends on a recording still being attached.
        if (videoPathString != null && !isVideoString) {
            // The thumbnail part is optional: without a usable path it stays null and only the
            // video part is sent.
            if (AppUtils.isStrNotNull(thumbnil)) {

                val file_thumbnil = File(thumbnil!!)
                val requestFile_thumbnail = RequestBody.create(
                    "image/jpg".toMediaTypeOrNull(), file_thumbnil)
                thumbnailPic = MultipartBody.Part.createFormData("Thumbnail", file_thumbnil.name, requestFile_thumbnail)
            }
            val file = File(videoPath!!)
            val requestFile = RequestBody.create("video/*".toMediaTypeOrNull(), file)
            // The part names "File" and "Thumbnail" match the keys the plain request puts in the
            // map.
            val vfile = MultipartBody.Part.createFormData("File", file.name, requestFile)

            val apiService = ApiClient.getClient().create(APIInterface::class.java)
            createevent = apiService.createEditEventWithVideo(params, vfile, thumbnailPic)
        } else {
            val apiService = ApiClient.getClient().create(APIInterface::class.java)
            createevent = apiService.createEditEvent(params)
        }

        val handler = object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(
                fullResponse: String, status: Boolean, message: String
            ) {
                AppUtils.hideProgressDialog()
                try {
                    Logger.e("fullResponse", "" + fullResponse)
                    if (status) {
                        showToast(message)
                        // Posts the EVENT_UPDATED name as a String on the default EventBus, so
                        // subscribers for String events can refresh before this screen closes.
                        EventBus.getDefault().post(Events.EVENT_UPDATED.toString())
                        onBackPressed()

                    } else {
                        showToast(message)
                    }
                } catch (e: Exception) {
                    // An exception while handling the response only hides the dialog again.
                    AppUtils.hideProgressDialog()
                }

            }

            override fun onResponseError(message: String) {
                AppUtils.hideProgressDialog()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                AppUtils.hideProgressDialog()
                showToast(resources.getString(R.string.ADMIN_ERROR))
            }

            // A connected result does nothing here; a lost connection hides the dialog and shows a
            // toast.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.noInternetConnection))
                }
            }
        }
        RetrofitHelper(this).callAPI(
            createevent,
            handler
        )

    }

    /**
     * Builds the EventMembers value. Contacts add their userId, groups add their groupMember
     * value, and everything is joined with commas and then de-duplicated. For example, contacts 5
     * and 5 plus a group "7,9" give "5,5,7,9", then the set {5,7,9}, in set order.
     */
    private fun getViewerIds(contactBeanArrayList: MutableList<ContactBean>?): String {
        var viewerIds = StringBuilder()

        if (contactBeanArrayList != null && contactBeanArrayList.isNotEmpty()) {
            for (bean in contactBeanArrayList) {
                if (bean.contactType == ContactBean.CONTACT_TYPE_CONTACT) {
                    viewerIds.append(bean.userId).append(",")
                } else if (bean.contactType == ContactBean.CONTACT_TYPE_GROUP) {
                    viewerIds.append(bean.groupMember).append(",")
                }
            }

            // Drops the trailing comma so that the split below gives no empty entry.
            if (viewerIds.toString().endsWith(",")){
                viewerIds = StringBuilder(viewerIds.substring(0, viewerIds.length - 1))
            }
        }

        if (viewerIds.isNotEmpty()) {
            // drop duplicate ids
            val uniqueIds = HashSet(viewerIds.split(",", ignoreCase = false))
            viewerIds = StringBuilder()
            for (key in uniqueIds) {
                viewerIds.append(key).append(",")
            }
            if (viewerIds.toString().endsWith(",")) {
                viewerIds = StringBuilder(viewerIds.substring(0, viewerIds.length - 1))
            }
        }

        return viewerIds.toString()
    }

    /**
     * Opens the date picker at the date shown in the given view and records which view it is for,
     * through flagDate and the selected-view fields. onDateSet uses those to decide where the
     * result goes.
     */
    private fun openCalenderForDateSelection(textView: TextView) {
        hideSoftKeyBoard(this)
        try {
            // Reformats the display date to "dd MM yyyy" so that it splits into day, month and
            // year. For example, a date on the 7th of March gives "07 03 Y".
            val formattedDate = AppUtils.changeDateFormat("EEE, MMMM dd, yyyy", "dd MM yyyy", textView.text.toString())

            val splitedDate = formattedDate.split(" ")
            val day = splitedDate[0]
            val month = splitedDate[1]
            val year = splitedDate[2]
            val datePickerDialog = DatePickerDialog.newInstance(
                this@NewCreateCalEventActivity,
                year.toInt(),
                month.toInt() - 1, // picker months are zero-based
                day.toInt()
            )
            if (textView === txtStartDate) {
                flagDate = 0
                txtStartDateSelected = textView
            } else if (textView === txtEndDate) {
                flagDate = 1
                txtEndDateSelected = textView
            } else if (textView === txtTillDate) {
                flagDate = 2
                txtStartDateSelected = textView
            }
            datePickerDialog.accentColor = resources.getColor(R.color.color_field_background)
            datePickerDialog.show(supportFragmentManager, "Datepickerdialog")

        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    /**
     * Writes the picked date into the view chosen by flagDate. After a start or end pick, an end
     * that is not after the start is set to the start date, so the end date never precedes the
     * start date.
     */
    override fun onDateSet(
        view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int
    ) {
        // its important because the month start from zero.
        val newMonth = monthOfYear + 1
        if (flagDate == 0) {
            // Builds the yyyy-MM-dd form with zero padding; for example, month index 2 and day 7
            // give "Y-03-07".
            selectedStartDate = year.toString() + "-" + String.format(
                "%02d",
                newMonth
            ) + "-" + String.format("%02d", dayOfMonth)
            txtStartDateSelected.text = AppUtils.changeDateFormat(
                "yyyy-MM-dd",
                "EEE, MMMM dd, yyyy",
                selectedStartDate!!
            )
            val dateFormat = SimpleDateFormat("EEE, MMMM dd, yyyy")
            try {
                val startDate: Date = dateFormat.parse(txtStartDate.text.toString())
                val endDate: Date = dateFormat.parse(txtEndDate.text.toString())
                // Equal dates also take this branch; that rewrites the end text with the same
                // value.
                if (!startDate.before(endDate)) {
                    txtEndDate.text = txtStartDate.text.toString()
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        } else if (flagDate == 1) {
            selectedEndDate = year.toString() + "-" + String.format(
                "%02d",
                newMonth
            ) + "-" + String.format("%02d", dayOfMonth)
            txtEndDateSelected.text = AppUtils.changeDateFormat(
                "yyyy-MM-dd",
                "EEE, MMMM dd, yyyy",
                selectedEndDate!!
            )
            val dateFormat = SimpleDateFormat("EEE, MMMM dd, yyyy")
            try {
                val startDate: Date = dateFormat.parse(txtStartDate.text.toString())
                val endDate: Date = dateFormat.parse(txtEndDateSelected.text.toString())
                if (!startDate.before(endDate)) {
                    txtEndDate.text = txtStartDate.text.toString()
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        }

        // This check is separate from the chain above, but flagDate 2 matches neither earlier
        // branch, so only one branch runs.
        if (flagDate == 2) {
            val fulldate = year.toString() + "-" + String.format(
                "%02d",
                newMonth
            ) + "-" + String.format("%02d", dayOfMonth)
            Logger.e("Tilldate==>", fulldate)
            txtSpecificDateSelected = AppUtils.changeDateFormat(
                "yyyy-MM-dd",
                "EEE, MMMM dd, yyyy",
                fulldate
            )
            // Stored in the display pattern, which validateUserInputs joins with the start time
            // for RecurrenceEndDate.
            strRecurrenceTillDate = AppUtils.changeDateFormat(
                "yyyy-MM-dd",
                "EEE, MMMM dd, yyyy",
                fulldate
            )
            txtTillDate.text =
                "Repeats " + txtRepeatMode.text.toString() + " Until " + txtSpecificDateSelected
        }

    }

    /**
     * Sets flagTime for the tapped view and opens a 12-hour time picker at the time it shows. The
     * text is parsed as "hh : mm a" in US locale; text that doesn't parse throws ParseException,
     * which is caught, and no picker opens.
     */
    private fun openTimePickerForTimeSelection(textView: TextView) {
        hideSoftKeyBoard(this)
        if (textView === txtStartTime) {
            flagTime = 0
            txtStartTime = textView
        } else if (textView === txtEndTime) {
            flagTime = 1
            txtEndTime = textView
        } else if (textView === txtReminder) {
            flagTime = 2
        } else if (textView === txtTillDate) {
            flagTime = 3
        }
        val sdf = SimpleDateFormat("hh : mm a", Locale.US)
        var date: Date
        try {
            val calendar = Calendar.getInstance()
            date = sdf.parse("" + textView.text.toString())
            calendar.time = date
            // HOUR_OF_DAY gives 24-hour values; for example, "02 : 05 PM" opens at 14 and 5.
            val timePickerDialog = TimePickerDialog.newInstance(
                this@NewCreateCalEventActivity, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), false
            )
            timePickerDialog.accentColor = resources.getColor(R.color.color_field_background)
            timePickerDialog.show(supportFragmentManager, "TimePicker")
        } catch (e: ParseException) {
            e.printStackTrace()
        }

    }

    /**
     * Stores the picked time for the field chosen by flagTime. When a new start is not before the
     * end, the end time is moved to 30 minutes after the start; an end that is not after the start
     * is kept but warned about.
     */
    override fun onTimeSet(view: TimePickerDialog, hourOfDay: Int, minute: Int, second: Int) {
        if (flagTime == 0) {
            eventTimeCalender =
                String.format("%02d", hourOfDay) + ":" + String.format(
                    "%02d",
                    minute
                ) + ":" + String.format("%02d", second)

            val sdf = SimpleDateFormat("EEE, MMMM dd, yyyy HH:mm:ss")
            val currentDateTime = sdf.format(Date())
            try {
                val startDateTime = sdf.parse(txtStartDate.text.toString() + " " + eventTimeCalender)
                val endDateTime = sdf.parse(txtEndDate.text.toString() + " " + eventEndTimeCalendar + "")
                Logger.e(
                    "date1is START",
                    txtStartDate.text.toString() + " " + eventTimeCalender + "==" + currentDateTime
                )
                // Compares the full start and end date-times, so a later time on an earlier day
                // still counts as before.
                if (startDateTime.before(endDateTime)) {
                    txtStartTime.text = AppUtils.changeDateFormat(
                        "HH:mm:ss",
                        "hh : mm a",
                        eventTimeCalender!!
                    )
                } else {
                    // For example, with the end at 11:00 on the same day, choosing a start of
                    // 11:15 moves the end to 11:45. Only the time moves; the end date stays as it
                    // was.
                    val newEndDateTime = DateUtils.addMinutes(startDateTime, 30)
                    eventEndTimeCalendar = SimpleDateFormat("HH:mm:ss").format(newEndDateTime)
                    txtEndTime.text = AppUtils.changeDateFormat(
                        "HH:mm:ss",
                        "hh : mm a",
                        eventEndTimeCalendar!!
                    )
                    txtStartTime.text = AppUtils.changeDateFormat(
                        "HH:mm:ss",
                        "hh : mm a",
                        eventTimeCalender!!
                    )

                }
                Logger.e("txtStartTime ==", eventTimeCalender + "==")
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        } else if (flagTime == 1) {
            eventEndTimeCalendar =
                String.format("%02d", hourOfDay) + ":" + String.format(
                    "%02d",
                    minute
                ) + ":" + String.format("%02d", second)
            val sdf = SimpleDateFormat("EEE, MMMM dd, yyyy HH:mm:ss")
            try {
                val startDateTime = sdf.parse(txtStartDate.text.toString() + " " + eventTimeCalender)
                val endDateTime = sdf.parse(txtEndDate.text.toString() + " " + eventEndTimeCalendar + "")
                if (startDateTime.before(endDateTime)) {
                    txtEndTime.text = AppUtils.changeDateFormat(
                        "HH:mm:ss",
                        "hh : mm a",
                        eventEndTimeCalendar!!
                    )
                } else {
                    // The end is shown even when it is not after the start; validateUserInputs
                    // blocks the save later.
                    txtEndTime.text = AppUtils.changeDateFormat(
                        "HH:mm:ss",
                        "hh : mm a",
                        eventEndTimeCalendar!!
                    )
                    showToast(resources.getString(R.string.endTime_one_min_before))
                }
            } catch (e: ParseException) {
                ErrorHandler.errorLog(
                    this@NewCreateCalEventActivity,
                    "onTimeSet",
                    javaClass.simpleName,
                    "onTimeSet exception Message " + e.message
                )
            }

        } else if (flagTime == 2) {
            // Only a 00:00 reminder is flagged; no reminder state is changed here.
            if (hourOfDay == 0 && minute == 0) {
                showToast("Select proper hours")
            }
        }
    }

    /**
     * Fetches the event by ID and shows both the inline bar and the progress dialog. Every
     * callback hides the dialog; a successful status hands the event to setEventDetailUI.
     */
    private fun getUserEventDetail(eventId: Int) {
        progressEvent.visibility = View.VISIBLE
        AppUtils.showProgress(this@NewCreateCalEventActivity)
        val params = LinkedHashMap<String, String>()
        params["EventId"] = "" + eventId
        params["AccessToken"] =
            AppUtils.getAccessToken(this@NewCreateCalEventActivity)

        EventDetailApi.getDetailEvent(
            this@NewCreateCalEventActivity,
            params,
            object : EventDetailApi.StringRequestHandler() {
                override fun onSuccess(
                    fullResponse: String, status: Boolean, message: String, detailBean: EventDetailBean
                ) {
                    AppUtils.hideProgressDialog()
                    progressEvent.visibility = View.INVISIBLE
                    if (status) {
                        setEventDetailUI(detailBean)
                    }
                }

                override fun onResponseError(message: String) {
                    progressEvent.visibility = View.INVISIBLE
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.ADMIN_ERROR))
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    progressEvent.visibility = View.INVISIBLE
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.ADMIN_ERROR))

                }

                override fun isInternetConnected(isInternetConnected: Boolean) {
                    // The dialog is hidden for either flag value. Only a lost connection also
                    // hides the inline bar and shows a toast.
                    AppUtils.hideProgressDialog()
                    if (!isInternetConnected) {
                        progressEvent.visibility = View.INVISIBLE
                        showToast(resources.getString(R.string.noInternetConnection))
                    }
                }
            })

    }

    /**
     * Copies a loaded event into the form. Server date-times in "yyyy-MM-dd HH:mm:ss" are split
     * into display dates, 24-hour times and 12-hour text. The method then sets the repeat mode,
     * colour, privacy, place, description, group IDs, name, time zone label, members, video
     * preview and reminder.
     */
    private fun setEventDetailUI(detailBean: EventDetailBean) {
        // Start date
        val fullDate = detailBean.eventStartDate
        val eventDate =
            AppUtils.getConvertedFormat(fullDate, "yyyy-MM-dd HH:mm:ss", "EEE, MMMM dd, yyyy")
        // For example, a server time of "14:30:00" becomes eventTimeCalender "14:30:00" and the
        // text "02 : 30 PM".
        val eventTIme =
            AppUtils.getConvertedFormat(fullDate, "yyyy-MM-dd HH:mm:ss", "HH:mm:ss")
        selectedStartDate = AppUtils.changeDateFormat(
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", fullDate
        )
        eventTimeCalender = eventTIme
        txtStartDate.text = eventDate
        txtStartTime.text = AppUtils.changeDateFormat(
            "HH:mm:ss", "hh : mm a", eventTIme
        )

        // End date
        val fullEndDate = detailBean.eventEndDate
        val endDate =
            AppUtils.getConvertedFormat(fullEndDate, "yyyy-MM-dd HH:mm:ss", "EEE, MMMM dd, yyyy")
        val endTIme =
            AppUtils.getConvertedFormat(fullEndDate, "yyyy-MM-dd HH:mm:ss", "HH:mm:ss")
        selectedEndDate = AppUtils.changeDateFormat(
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", fullEndDate
        )
        eventEndTimeCalendar = endTIme
        txtEndDate.text = endDate
        txtEndTime.text = AppUtils.changeDateFormat(
            "HH:mm:ss", "hh : mm a", endTIme
        )

        recurrenceType = detailBean.eventReccurrence
        // The till date is kept in the same display pattern as the date fields.
        strRecurrenceTillDate = AppUtils.getConvertedFormat(
            "" + detailBean.reccurrenceTillDate, "yyyy-MM-dd HH:mm:ss", "EEE, MMMM dd, yyyy"
        )
        // The view shows the raw server value, while strRecurrenceTillDate holds the converted
        // display date.
        txtTillDate.text = "" + detailBean.reccurrenceTillDate
        imgRing.visibility = View.VISIBLE
        eventColorcode = "" + detailBean.eventTypeColour

        // A server colour that Color.parseColor does not accept gets getColorCodeInt's default.
        imgTypecolor.setColorFilter(AppUtils.getColorCodeInt(detailBean.eventTypeColour), PorterDuff.Mode.SRC_ATOP)
        // Values outside 0 to 4 leave the repeat text as it was.
        when (recurrenceType) {
            0 -> txtRepeatMode.text = resources.getString(R.string.neverrepeat)
            1 -> txtRepeatMode.text = resources.getString(R.string.everyDay)
            2 -> txtRepeatMode.text = resources.getString(R.string.everyWeek)
            3 -> txtRepeatMode.text = resources.getString(R.string.everyMonth)
            4 -> txtRepeatMode.text = resources.getString(R.string.everyYear)
        }

        privacyStatus = detailBean.privacy
        // A value of 1 turns the switch off, matching the switch listener's mapping of off to 1.
        if (privacyStatus == 1) {
            privateswitch.isChecked = false

        }else{
            privateswitch.isChecked = true
        }
        txtLocation.text = detailBean.location
        strLatitude = "" + detailBean.eventLatitude
        strLongitude = "" + detailBean.eventLongitude
        editDescription.setText(detailBean.description)

        groupId = detailBean.groupId
        // Group IDs are kept only so that an update can send them back as GroupId and
        // MultipleGroupId.
        multipleGroupId = "" + detailBean.multipleGroupId

        editEventName.setText(detailBean.eventName)
        if (detailBean.eventTimeZone.isNotEmpty()) {
            timezoneData = detailBean.eventTimeZone
            if (timezoneData.isNotEmpty()) {
                // Matches the server's zone ID against utcTimeID ignoring case; if several match,
                // the last one sets the label.
                for (value in timezoneList) {
                    if (value.utcTimeID.equals(timezoneData, true)) {
                        txtTimezone.text = "" + value.value
                    }
                }
            }
        }

        // The list is refilled in place, then wrapped in a new adapter, so the removal callback
        // and the adapter share it.
        contactBeanArrayList!!.clear()
        val lstuser = detailBean.lstuser
        // lstuser must not be null; an event with no members is expected to come as an empty list.
        for (index in lstuser!!.indices) {
            val memberid = lstuser[index].userId
            val membername = lstuser[index].displayName
            val memberimage = lstuser[index].userImage
            contactBeanArrayList!!.add(ContactBean(memberid, membername, memberimage))
        }
        recyclerViewers.visibility = View.VISIBLE
        recyclerViewers.adapter = NewAddGroupMemberAdapter(this,
            groupAdapterCallBacks,
            contactBeanArrayList!!
        )
        videoUrlstr = AppUtils.properString(detailBean.videoUrl)
        thumbUrlstr = AppUtils.properString(detailBean.thumbnail)
        // A null, "null" or empty thumbnail shows the attach button. Otherwise the saved video's
        // thumbnail is loaded and the preview is shown.
        if (thumbUrlstr.equals(null, true) || thumbUrlstr.equals("null", true) || thumbUrlstr.equals(
                "",
                true
            )
        ) {
            txtVideoShow.text = resources.getString(R.string.attach_video_invite)
            rlAttachVideo.visibility = View.GONE
            btnAttachVideo.visibility = View.VISIBLE
        } else {
            AppUtils.loadImage(this@NewCreateCalEventActivity, ivVideoThumbnail, thumbUrlstr!!, R.drawable.coverpic, R.drawable.coverpic)
            rlAttachVideo.visibility = View.VISIBLE
            btnAttachVideo.visibility = View.GONE
            txtVideoShow.text = resources.getString(R.string.send_video_invite)
        }

        if (AppUtils.isStrNotNull(detailBean.reminder)) {
            // The reminder is expected as "H:M" with two numeric parts; for example, "01:30" gives
            // reminderBefore "01:30" and the text "1 hour 30 minutes before".
            val parts = detailBean.reminder!!.split(":")
            val timeHr = parts[0]
            val timeMin = parts[1]
            Logger.e(TAG, ("$timeHr:$timeMin"))
            reminderBefore = "$timeHr:$timeMin"
            txtReminder.text = setReminderMessage(timeHr.toInt(), timeMin.toInt())
        }

    }

    /**
     * Callbacks from the member strip. This property is initialised when the object is built,
     * before onCreate, so it exists when initUIView hands it to the adapter.
     */
    var groupAdapterCallBacks: NewAddGroupMemberAdapter.GroupAdapterCallBacks = object : NewAddGroupMemberAdapter.GroupAdapterCallBacks {
        override fun onDrag(newPosition: Int) {
        }
        // Removes by position from the shared list and notifies the current adapter, which holds
        // the same list object.
        override fun onRemoveMember(position: Int) {
            contactBeanArrayList!!.removeAt(position)
            if (recyclerViewers.adapter != null) {
                recyclerViewers.adapter!!.notifyItemRemoved(position)
            }
        }

        override fun onAddMemberClick() {
        }
    }



    companion object {

        private val TAG = NewCreateCalEventActivity::class.java.simpleName
        /**
         * Values of the groupMode launch extra; a missing extra means MODE_ADD.
         */
        const val MODE_ADD = 0
        const val MODE_EDIT = 1

        /**
         * Turns an hours and minutes offset into the reminder label: zero hours gives minutes
         * only, zero minutes gives hours only, otherwise both. For example, (0, 15) gives "15
         * minutes before", (2, 0) gives "2 hours before", and (1, 30) gives "1 hour 30 minutes
         * before".
         */
        fun setReminderMessage(hourOfDay: Int, minute: Int): String {
            val messageBuilder = StringBuilder()
            if (hourOfDay == 0) {
                messageBuilder.append(minute).append(" minutes before")
            } else if (minute == 0) {
                messageBuilder.append(hourOfDay).append(" hours before")
            } else {
                messageBuilder.append(hourOfDay).append(" hour ").append(minute).append(" minutes before")
            }
            return messageBuilder.toString()
        }

    }
}
