/*
 * Shows one day's events laid out by time of day, under a month or week calendar that marks event
 * days with dots. onViewCreated runs initIUView, then setUIData, then registerForClickEvent, and
 * then requests the event list for strSelectedDate. getSelectedDateEventListAPI parses the
 * date-keyed response into nodes, and onDayChange and onEventsChange turn each event into a view
 * with a minute range for DayView. getAllDotEventList separately fills dotEventList for the month
 * in strMonthYearDate, and getDotListAll places those dots on the calendar. Day clicks, the month
 * callback, the filter popup, swipe refresh and activity results all reset pageNo to 1 and refetch
 * through these same two requests.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.codewaves.stickyheadergrid.StickyHeaderGridLayoutManager
import com.google.gson.Gson
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.api.NewCalEventListApi
import com.obvaza.android.app.newdesign.calendar.CalendarView
import com.obvaza.android.app.newdesign.calendar.dayview.DayView
import com.obvaza.android.app.newdesign.calendar.listener.OnDayClickListener
import com.obvaza.android.app.newdesign.calendar.util.EventDay
import com.obvaza.android.app.newdesign.model.CalEventBean
import com.obvaza.android.app.newdesign.ui.activity.NewEventDetailActivity
import com.obvaza.android.app.newdesign.ui.adapter.PopUpWindowAdapter
import com.obvaza.android.app.newdesign.ui.dialog.CustomPopupDialog
import com.obvaza.android.app.ui.fragment.BaseFragment
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale

class DayCalendarViewFragment :
    BaseFragment() {
    /**
     * Tracks the arrow direction. onClick flips it together with isWeekView, so the two stay
     * opposite: true/false at start, then false/true after one click.
     */
    private var toggleWeek = true
    var dotEventList: MutableList<CalEventBean> = ArrayList()
    private var calenderEventList: MutableList<CalEventBean>? = null
    var datesEvent: MutableList<String>? = null
    /**
     * Sent as "Filtertype" with every event-list request; no code here changes it.
     */
    var filterType = 2
    /**
     * Set to the popup row position plus one: All gives 1, Created 2, Invited 3, Public 4, Synced
     * 5. Sent as "FilterData" by both requests.
     */
    var eventFilter = 1      // 1 for all event filter
    var currentDate: String? = null
    var formatter: DateFormat? = null
    /**
     * Held from onAttach until onDetach; used as the Intent context when an event view is tapped.
     */
    @set:JvmName("setContext")
    var context_: Context? = null
    /**
     * Every refetch path sets this to 1. When it is 1, the success handler clears nodes and
     * dateList before appending, so a new response replaces the old rows instead of adding to
     * them.
     */
    var pageNo = 1
    /**
     * Set true after a refresh or a non-empty page, and false when a page comes back empty while
     * nodes is also empty.
     */
    var isLoadMore = true
    var currentYear: String? = null
    var imgtoggleWeekview: ImageView? = null
    var tvCreatedView: TextView? = null
    var tvSelectedDate: TextView? = null
    /**
     * Selected day in yyyy-MM-dd. It is the Filter sent for the event list, and a response whose
     * filter date no longer equals it is dropped.
     */
    var strSelectedDate: String? = null
    /**
     * Shown month in yyyy-MM, sent as the Filter for the dot request.
     */
    var strMonthYearDate: String? = null
    private val currentTimeColor = "#0066FF"

    /**
     * Set to "now" in initIUView, which derives the three starting date strings from it.
     */
    lateinit var currentDt: Date

    override fun onAttach(context: Context) {
        super.onAttach(context)
        context_ = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.custom_dayview, container, false)
    }

    /**
     * initIUView must run first: setUIData and registerForClickEvent dereference the views it
     * finds with !!.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initIUView(view)
        setUIData()
        registerForClickEvent()
        pageNo = 1
        getSelectedDateEventListAPI(pageNo, strSelectedDate)
    }

    /**
     * Refetches so changes made in the detail activity show on return. On first display this
     * request overlaps the one from onViewCreated; both carry pageNo 1, so each response clears
     * nodes before filling it.
     */
    override fun onResume() {
        super.onResume()
        getSelectedDateEventListAPI(pageNo, strSelectedDate)
    }

    var compactCalendarView: CalendarView? = null

    private var swipeToRefresh: SwipeRefreshLayout? = null
    var progressEvent: ProgressBar? = null
    private var mLayoutManager: StickyHeaderGridLayoutManager? = null
    private var dateTextView: TextView? = null
    private var dayView: DayView? = null
    private var scrollView: ScrollView? = null
    /**
     * Midnight of today; only the hour field of its clone changes while the labels are built.
     */
    private var day: Calendar? = null
    private var timeFormat: DateFormat? = null
    private var isWeekView = false

    /**
     * Besides finding views, this sets today as the selected day and month and starts the dot
     * request. progressEvent is found before that request, because the request shows the progress
     * bar.
     */
    override fun initIUView(view: View) {
        super.initIUView(view)
        imgtoggleWeekview = view.findViewById(R.id.img_toggleWeekview)

        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)
        compactCalendarView = view.findViewById(R.id.compactcalendar_view)
        progressEvent = view.findViewById(R.id.progressEvent)
        progressEvent!!.isIndeterminate = true
        progressEvent!!.visibility = View.VISIBLE
        tvSelectedDate = view.findViewById(R.id.tvSelectedDate)
        tvCreatedView = view.findViewById(R.id.tvCreatedView)
        currentDt = Calendar.getInstance().time
        strSelectedDate = AppUtils.convertSimpleDateFormatEvent(currentDt, "yyyy-MM-dd")
        strMonthYearDate = AppUtils.convertSimpleDateFormatEvent(currentDt, "yyyy-MM")
        // sendSelectedDate lives in the companion object, so every instance of this fragment sees
        // the last value written.
        sendSelectedDate =
            AppUtils.convertSimpleDateFormatEvent(currentDt, "EEE, MMMM dd, yyyy")
        getAllDotEventList(strMonthYearDate)
        setSwipeToRefresh()
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault())

        dateTextView = view.findViewById(R.id.sample_date)

        dayView = view.findViewById(R.id.sample_day)

        scrollView = view.findViewById(R.id.sample_scroll)
        day = Calendar.getInstance()

        // Create the hour labels for the day view.
        day!![Calendar.HOUR_OF_DAY] = 0
        // Zeroing minutes, seconds and milliseconds makes each label show a whole hour, such as
        // "6:00 PM".
        day!![Calendar.MINUTE] = 0
        day!![Calendar.SECOND] = 0
        day!![Calendar.MILLISECOND] = 0
        val cal = day!!.clone() as Calendar
        val hourLabels: MutableList<View> = ArrayList()
        run {
            var h = dayView!!.startHour
            val n = dayView!!.endHour
            // Builds one label per hour from startHour to endHour inclusive; startHour 0 and
            // endHour 23 would give 24 labels.
            while (h <= n) {
                cal[Calendar.HOUR_OF_DAY] = h
                // Inflated against dayView only for its layout params. DayView adds the labels
                // itself in setHourLabelViews.
                val label =
                    layoutInflater.inflate(R.layout.dayhour_label, dayView, false) as TextView

                // Set the text to, for example, "6:00 PM".
                label.text = timeFormat!!.format(cal.time)
                hourLabels.add(label)
                h++
            }
        }
        dayView!!.setHourLabelViews(hourLabels)
    }

    /**
     * filterStr must be a non-null yyyy-MM-dd string, because the !! throws otherwise. The header
     * shows the weekday, month name and day.
     */
    private fun onDayChange(filterStr: String?) {
        /*Set date name*/
        dateTextView!!.text =
            AppUtils.changeDateFormat("yyyy-MM-dd", "EEEE, MMMM dd", filterStr!!)

        // Refresh the events.
        onEventsChange(filterStr)
    }

    /**
     * Turns every event in nodes into a view plus a minute range measured from midnight of the
     * selected day. DayView then lays each view out against the hour labels.
     */
    private fun onEventsChange(filterStr: String) {
        val calendar = Calendar.getInstance()
        @SuppressLint("SimpleDateFormat") val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var requireStartDate: String? = null
        val eventViews: MutableList<View> = ArrayList()
        val eventTimeRanges: MutableList<DayView.EventTimeRange> = ArrayList()
        // The old event views come back from DayView and are reused before any new view is
        // inflated.
        val eventViewQueue = dayView!!.removeEventViews()
        var queuedViewCount = eventViewQueue?.size ?: 0
        for (i in nodes.indices) {
            val columnList = nodes[i]!!
            for (j in columnList.indices) {
                try {
                    val formatDate =
                        AppUtils.getConvertedFormat(
                            nodes[i]!![j].eventStartDate,
                            "yyyy-MM-dd HH:mm:ss",
                            "yyyy-MM-dd HH:mm:ss"
                        )
                    val endDate =
                        AppUtils.getConvertedFormat(
                            nodes[i]!![j].eventEndDate,
                            "yyyy-MM-dd HH:mm:ss",
                            "yyyy-MM-dd HH:mm:ss"
                        )
                    val dateSDate = dateTimeFormat.parse(formatDate)
                    // Overwritten for each event, so after the loop it holds the start of the last
                    // event whose start date converted. The end date parse comes afterwards, so it
                    // is set even when that parse fails.
                    requireStartDate = formatDate
                    val dateEDate = dateTimeFormat.parse(endDate)
                    val requireDate =
                        AppUtils.getConvertedFormat(
                            nodes[i]!![j].eventStartDate,
                            "yyyy-MM-dd HH:mm:ss",
                            "yyyy-MM-dd"
                        )
                    Logger.d("requireDate", "requireDate requireDate :- $requireDate")
                    val eventStartDate = SimpleDateFormat("yyyy-MM-dd").parse(requireDate)
                    val selectDate = SimpleDateFormat("yyyy-MM-dd").parse(filterStr)

                    val date = SimpleDateFormat("yyyy-MM-dd").parse(filterStr)
                    println("Today is ${date.time}")

                    Logger.d("requireDate", "requireDate Today is :- ${date.time}")
                    var startTime = 0
                    val endTime: Long

                    // An event that began on an earlier day is drawn from midnight. For 22:00 the
                    // day before until 02:00, startTime is 0 and the duration runs from selected
                    // midnight to 02:00, which is 120 minutes.
                    if (selectDate.after(eventStartDate)) {
                        Logger.d("requireDate", "requireDate increase date :")
                        startTime = 0
                        endTime = dateEDate.time - date.time
                    } else {
                        // Minutes from midnight in the default time zone; a 09:30 start gives 570.
                        startTime = (dateSDate.hours * 60 + dateSDate.minutes)
                        endTime = dateEDate.time - dateSDate.time
                    }
                    var newEventView: View? = null
                    // Converts the millisecond duration to whole minutes and adds the start. A
                    // 09:30 to 11:00 event gives 570 + 90 = 660.
                    val endTimeRange = startTime + (endTime / 1000 / 60).toInt()

                    // Use a queued view if possible.
                    var color = 0
                    color = AppUtils.getColorCodeInt(nodes[i]!![j].eventTypeColour)

                    // Takes queued views from the end backward: with 3 queued, the indices used
                    // are 2, 1 and then 0.
                    if (queuedViewCount > 0) {
                        queuedViewCount--
                        newEventView = eventViewQueue!![queuedViewCount]
                    } else {
                        newEventView =
                            layoutInflater.inflate(R.layout.custom_dayevent, dayView, false)
                    }

                    val eventName = newEventView!!.findViewById<TextView>(R.id.event_title)
                    eventName.text = "" + nodes[i]!![j].eventName
                    val eventLocation =
                        newEventView!!.findViewById<TextView>(R.id.event_location)
                    eventLocation.text = nodes[i]!![j].description
                    val linear = newEventView.findViewById<LinearLayout>(R.id.layeventview)
                    newEventView!!.setBackgroundColor(color)
                    // The listener captures i and j and reads nodes again when tapped. It opens
                    // the detail screen with the eventId passed as a string.
                    newEventView!!.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            val intent = Intent(context_, NewEventDetailActivity::class.java)
                            intent.putExtra("eventId", "" + nodes[i]!![j].eventId)
                            requireContext().startActivity(intent)
                        }
                    })
                    // Both lists grow together, and only after every step for this event succeeds.
                    // Each view therefore stays paired with its range at the same index, even when
                    // a ParseException skips an event.
                    eventViews.add(newEventView)
                    eventTimeRanges.add(DayView.EventTimeRange(startTime, endTimeRange))
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }

        /*scroll to the start hour of the last loaded event*/
        val date = if (requireStartDate != null) AppUtils.changeDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            "HH:mm",
            requireStartDate
        ) else null
        // Takes the HH part of the last event's start and scrolls to the middle of the row one
        // before it. For 09:30, "09" gives row index 8 and the midpoint of that row. "00" is
        // mapped to "1" so the index never goes below 0.
        var scrollY: Int? = null
        if (date != null) {
            var requireTime = date.substring(0, 2)
            if (requireTime == "00" || requireTime == "0") {
                requireTime = "1"
            }
            val hourTop = dayView!!.getHourTop(Integer.parseInt(requireTime) - 1)
            val hourBottom = dayView!!.getHourBottom(Integer.parseInt(requireTime) - 1)
            scrollY = hourTop + (hourBottom - hourTop) * 30 / 60
        }

        // Replaces everything DayView showed before. An empty list therefore clears the day.
        dayView!!.setEventViews(eventViews, eventTimeRanges)
        if (scrollY != null) {
            scrollView!!.smoothScrollTo(0, scrollY)
        }

        val format = SimpleDateFormat("yyyy-MM-dd")
    }

    /**
     * One list per date key in the response that had events, appended across pages and cleared
     * when pageNo is 1.
     */
    var nodes: MutableList<List<CalEventBean>?> =
        ArrayList()
    /**
     * Gets every date key, including keys with empty arrays, while nodes skips those. Positions in
     * the two lists therefore need not line up.
     */
    var dateList: MutableList<String> = ArrayList()
    /**
     * The swipe spinner is stopped at once; progressEvent shows the loading state instead.
     */
    private fun setSwipeToRefresh() {
        swipeToRefresh!!.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                if (swipeToRefresh!!.isRefreshing) {
                    swipeToRefresh!!.isRefreshing = false
                }
                isLoadMore = true
                pageNo = 1
                getSelectedDateEventListAPI(pageNo, strSelectedDate)
            }
        })
    }

    var eventDotListCallback: CalendarView.EventDotListCallback = object : CalendarView.EventDotListCallback {
        // The calendar reports the month it now shows. The value is stored so later refetches and
        // filter changes use the same month.
        override fun onDotview(position: Int, monthYear: String) {

            strMonthYearDate = monthYear
            getAllDotEventList(strMonthYearDate)
        }
    }

    /**
     * Clicks on the two header views go to this fragment's onClick override.
     */
    override fun registerForClickEvent() {
        super.registerForClickEvent()
        pageNo = 1
        tvCreatedView!!.setOnClickListener(this)
        imgtoggleWeekview!!.setOnClickListener(this)
        compactCalendarView!!.setCallback(eventDotListCallback)
        compactCalendarView!!.setOnDayClickListener(object : OnDayClickListener {
            override fun onDayClick(eventDay: EventDay?) {
                // strSelectedDate is updated before the request, so a response still in flight for
                // the previous day fails the date check and is ignored.
                strSelectedDate = AppUtils.convertSimpleDateFormatEvent(eventDay!!.calendar.time, "yyyy-MM-dd")
                sendSelectedDate =
                    AppUtils.convertSimpleDateFormatEvent(eventDay.calendar.time, "EEE, MMMM dd, yyyy")
                pageNo = 1
                getSelectedDateEventListAPI(pageNo, strSelectedDate)
            }
        })
    }

    /*popup the Create And Invite menu*/
    private fun showCreaerInvitedMenu() {
        val categories: MutableList<String?> =
            ArrayList()
        categories.add(getString(R.string.all))
        categories.add("Created")
        categories.add("Invited")
        categories.add("Public")
        categories.add("Synced")
        val popupWindow =
            CustomPopupDialog(requireContext(), categories as List<String>)
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.width = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.showAsDropDown(tvCreatedView)
        popupWindow.setCategorySelectedListener(object :
            PopUpWindowAdapter.CategorySelectedListener {
            override fun onCategorySelected(position: Int, category: String) {
                popupWindow.dismiss()
                eventFilter = position + 1
                pageNo = 1
                getSelectedDateEventListAPI(pageNo, strSelectedDate)
                // Both the day's events and the month dots are refetched, because both requests
                // send eventFilter.
                tvCreatedView!!.text = "$category"
                getAllDotEventList(strMonthYearDate)
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            // The arrow turns to -90 or 90 degrees, and the calendar switches between week and
            // month layout with isWeekView.
            R.id.img_toggleWeekview -> {
                if (toggleWeek) {
                    toggleWeek = false
                    imgtoggleWeekview!!.rotation = -90f
                } else {
                    toggleWeek = true
                    imgtoggleWeekview!!.rotation = 90f
                }
                Logger.e("toggleWeek==", "" + toggleWeek)
                isWeekView = !isWeekView
                compactCalendarView!!.toggleView(isWeekView)
            }
            R.id.tvCreatedView -> {
                showCreaerInvitedMenu()
            }
        }
    }

    /**
     * API call for getting event list to be shown in calender view
     */
    private fun getSelectedDateEventListAPI(page: Int, filterDate: String?) {
        progressEvent!!.visibility = View.VISIBLE
        val hashMap = LinkedHashMap<String, String>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(requireContext())
        hashMap["Filter"] = filterDate!!
        hashMap["Page"] = "" + page
        hashMap["Filtertype"] = "" + filterType
        hashMap["FilterData"] = "" + eventFilter
        NewCalEventListApi.getUserEventist(requireContext(), hashMap, object :
            NewCalEventListApi.StringRequestHandler() {
            override fun onSuccess(
                fullResponse: String,
                status: Boolean,
                message: String,
                jsonArray: JSONArray?
            ) {
                // Drops responses that arrive after the fragment is detached or that are for a day
                // no longer selected. In that case the progress bar stays up until the current
                // day's response arrives.
                if (!isAdded || filterDate != strSelectedDate) return
                progressEvent!!.visibility = View.INVISIBLE

                if (swipeToRefresh!!.isRefreshing) {
                    swipeToRefresh!!.isRefreshing = false
                }
                if (status) {
                    // Reads the pageNo field, not the page argument.
                    if (pageNo == 1) {
                        nodes.clear()
                        dateList.clear()
                    }
                    if (jsonArray!!.length() > 0) {
                        for (i in 0 until jsonArray!!.length()) {
                            try {
                                val innerObj = jsonArray!!.getJSONObject(i)
                                if (innerObj != null) {
                                    val keysIterator =
                                        innerObj.keys() // returns an iterator with the keys (the dates)
                                    while (keysIterator.hasNext()) {
                                        val key = keysIterator.next()
                                        val keyJsonArray = innerObj.getJSONArray(key)
                                        Logger.e("jsonArray==>= ", "" + key + "==")
                                        dateList.add(key)
                                        if (keyJsonArray.length() > 0) {
                                            for (k in 0 until keyJsonArray.length()) {
                                                // The k == 0 check makes the whole array deserialize
                                                // exactly once per key.
                                                if (k == 0) {
                                                    val gson = Gson()
                                                    val type = SelectedDateEventListType().type
                                                    calenderEventList = gson.fromJson(
                                                        keyJsonArray.toString(),
                                                        type
                                                    )
                                                    nodes.add(calenderEventList)
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                        isLoadMore = true
                    } else {
                        if (nodes.isEmpty()) {
                            isLoadMore = false
                        }
                    }
                    // Runs even when the page is empty, so a day without events clears the
                    // previously drawn views. It does not run when status is false.
                    onDayChange(filterDate)
                }
            }

            override fun onResponseError(message: String) {
                // These handlers check isAdded before touching views. onSuccess checks it too.
                if (isAdded) {
                    progressEvent!!.visibility = View.INVISIBLE
                    if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing = false
                    AppUtils.hideProgressDialog()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (isAdded) {
                    progressEvent!!.visibility = View.INVISIBLE
                    if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing = false
                    AppUtils.hideProgressDialog()
                }
            }

            // Hides the loading indicators only when the connection is reported missing.
            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (isAdded) {
                    AppUtils.hideProgressDialog()
                    if (!isInternetConnected) {
                        progressEvent!!.visibility = View.INVISIBLE
                        if (swipeToRefresh!!.isRefreshing) swipeToRefresh!!.isRefreshing = false
                    }
                }
            }
        })
    }
    /**
     * API call for getting the month's event dots to be shown in calendar view
     */
    private fun getAllDotEventList(filterDate: String?) {
        progressEvent!!.visibility = View.VISIBLE

        val eventsApi: APIInterface = ApiClient.getClient().create(
            APIInterface::class.java
        )
        val hashMap = LinkedHashMap<String, String>()
        hashMap["AccessToken"] = AppUtils.getAccessToken(requireContext())
        hashMap["Filter"] = filterDate!!
        hashMap["FilterData"] = "" + eventFilter
        Logger.e("Full Hash", hashMap.toString() + "")

        val call = eventsApi.eventDotMonthList(hashMap)
        val responseHandler =
            RetrofitHelper(requireContext())
        responseHandler.callAPI(call, object : RetrofitHelper.StringRequestHandler() {

            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                progressEvent!!.visibility = View.INVISIBLE

                if (status) {
                    try {

                        val jsonObject = JSONObject(fullResponse)
                        val data = jsonObject.getJSONObject("Data")
                        val jsonArray = data.optJSONArray("EVENTLIST")
                        val gson = Gson()
                        val type = DotEventListType().type
                        // Any parse failure here falls into the catch below, which leaves the
                        // previous dots on the calendar.
                        dotEventList = gson.fromJson(jsonArray.toString(), type)
                        getDotListAll()


                    } catch (e: Exception) {
                        e.printStackTrace()
                        AppUtils.hideProgressDialog()
                    }
                }
            }

            override fun onResponseError(message: String) {
                if (isAdded) {
                    progressEvent!!.visibility = View.INVISIBLE
                    AppUtils.hideProgressDialog()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                if (isAdded) {
                    progressEvent!!.visibility = View.INVISIBLE
                    AppUtils.hideProgressDialog()
                }
            }

            override fun isInternetConnected(isInternetConnected: Boolean) {
                if (!isInternetConnected) {
                    if (isAdded) {
                        progressEvent!!.visibility = View.INVISIBLE
                        AppUtils.hideProgressDialog()
                    }
                }

            }
        })
    }

    /**
     * Builds one EventDay with the dot drawable per event start date and hands the full list to
     * the calendar, which replaces its earlier markers. Two events on one day give two entries for
     * that day.
     */
    private fun getDotListAll() {

        val events: MutableList<EventDay> = ArrayList()

        for (i in dotEventList.indices) {
            val calendarDot = Calendar.getInstance()
            var startDate: Date? = null
            try {
                startDate = dateFormatDot.parse(dotEventList[i].eventStartDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // A start date that fails to parse leaves startDate null, and the !! then throws
            // NullPointerException.
            calendarDot.time = startDate!!

            events.add(EventDay(calendarDot, R.drawable.nw_ic_dot))
        }
        compactCalendarView!!.setEvents(events)
    }

    /**
     * Declared after its use, but property initializers run when the fragment is constructed, so
     * it is ready before any response arrives.
     */
    private val dateFormatDot = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")


    override fun onDetach() {
        super.onDetach()
        context_ = null
    }

    /**
     * Refetches both the day and the month for the add-event and sync request codes, whatever
     * resultCode is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Constant.REQUEST_ADD_EVENT || requestCode == Constant.REQUEST_SYNC_EVENT) {
            pageNo = 1
            getSelectedDateEventListAPI(pageNo, strSelectedDate)
            getAllDotEventList(strMonthYearDate)
        }
    }

    /**
     * Resets the lists and stores the activity preferences in the companion. Today is built as
     * yyyy-MM-dd, adding 1 to the zero-based month, so month index 2 becomes "03".
     */
    override fun setUIData() {
        super.setUIData()
        calenderEventList = ArrayList()
        dotEventList = ArrayList()
        datesEvent = ArrayList()
        syncCalList = ArrayList()
        formatter = SimpleDateFormat("MM/dd/yyyy")

        shared = requireActivity().getPreferences(Context.MODE_PRIVATE)
        val calendar = Calendar.getInstance()
        val dayOfMonth = calendar[Calendar.DAY_OF_MONTH]
        val month = calendar[Calendar.MONTH] + 1
        val year = calendar[Calendar.YEAR]
        currentYear = "" + year
        currentDate = "" + year + "-" +
                String.format("%02d", month) + "-" + String.format("%02d", dayOfMonth)
        getSelectedDateEventListAPI(pageNo, currentDate)
    }

    /**
     * Lets outside callers refetch both the selected day and the shown month.
     */
    fun eventUpdate() {
        pageNo = 1
        getSelectedDateEventListAPI(pageNo, strSelectedDate)
        getAllDotEventList(strMonthYearDate)
    }

    /**
     * Shared by every instance of this fragment and kept after its views are destroyed.
     */
    companion object {

        var syncCalList: MutableList<CalEventBean>? = null
        var shared: SharedPreferences? = null
        var sendSelectedDate: String? = null

    }

}
