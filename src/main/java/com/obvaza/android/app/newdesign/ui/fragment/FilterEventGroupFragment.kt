/*
 * Shows the user's events for a chosen period and category, loaded page by page from a server and
 * drawn either as a one-day timeline or as a list of dated sections. The filter state lives in
 * filterType, eventFilter, pageNo and strSelectedDate. The menus, the date picker, pull to
 * refresh, scrolling and returning activities change that state and then call getEventList, which
 * builds the request and hands it to getUserEventListAPI. Responses fill the shared nodes and
 * dateList lists, which both the sticky adapter and onEventsChange read. Accept, reject, reminder
 * and delete actions come in through eventListCallback; accept, reject and delete reload page one
 * on success.
 */
package com.obvaza.android.app.newdesign.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.codewaves.stickyheadergrid.StickyHeaderGridLayoutManager
import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.google.common.reflect.TypeToken
import com.google.gson.Gson
import com.obvaza.android.app.R
import com.obvaza.android.app.api.EventAcceptRejectAPI
import com.obvaza.android.app.modal.EventDayBean
import com.obvaza.android.app.newdesign.api.EditReminderApi
import com.obvaza.android.app.newdesign.api.EventDetailApi
import com.obvaza.android.app.newdesign.api.NewCalEventListApi
import com.obvaza.android.app.newdesign.calendar.dayview.DayView
import com.obvaza.android.app.newdesign.model.CalEventBean
import com.obvaza.android.app.newdesign.ui.activity.NewEventDetailActivity
import com.obvaza.android.app.newdesign.ui.adapter.LatestStickyEventAdapter
import com.obvaza.android.app.newdesign.ui.adapter.PopUpWindowAdapter
import com.obvaza.android.app.newdesign.ui.dialog.CustomPopupDialog
import com.obvaza.android.app.ui.fragment.BaseFragment
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper.StringRequestHandler
import com.obvaza.android.app.utils.widget.NestedScrollingView
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

/**
 * Implements DatePickerDialog.OnDateSetListener so the day picker opened in filterOpenDatePicker
 * reports back to onDateSet on this same instance.
 */
class FilterEventGroupFragment : BaseFragment(), DatePickerDialog.OnDateSetListener {
    /**
     * Replaced by each event section parsed from a response, so after a page loads it holds the
     * last section of that page. The delete handler reads it to decide whether to show the empty
     * message.
     */
    private var calenderEventList: MutableList<CalEventBean> = arrayListOf()
    /**
     * Set in onAttach and dereferenced with !! by the popups, the alert and the event-detail
     * click, so those paths need the fragment attached.
     */
    var context_: Context? = null

    lateinit var recycleEventlist: RecyclerView
    lateinit var progressEvent: ProgressBar
    lateinit var txtFilterCreated: TextView
    lateinit var txtAll: TextView
    private lateinit var txtMessage: TextView
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    lateinit var txtFilterName: TextView
    lateinit var shimmerRecycler: ShimmerRecyclerView
    lateinit var stickyEventAdapter: LatestStickyEventAdapter
    var endWeekStr: String? = null
    var startWeekStr: String? = null
    /**
     * Gate for the scroll listener. It is cleared while a page request is pending and after an
     * empty or failed page. It is set again after a non-empty page, an error, a failure or a
     * refresh.
     */
    var isLoadMore = true
    private var loadMoreListener: RecyclerView.OnScrollListener? = null
    /**
     * One-based page index sent as "Page". Every filter change resets it to 1, and a page-1
     * response clears nodes and dateList before adding to them.
     */
    var pageNo = 1
    /**
     * Starts at "2", so the fragment first opens on the day timeline for today.
     */
    var filterType = "2"
    /**
     * One-based position in the category menu, sent as FilterData. The default 1 matches the first
     * entry, "All".
     */
    var eventFilter = 1
    /**
     * Section headers, kept index-aligned with nodes: dateList[i] is the header for nodes[i]. The
     * adapter is given this same list instance.
     */
    var dateList: MutableList<String> = arrayListOf()
    /**
     * One inner list per dated section. The timeline in onEventsChange walks every section, and
     * the adapter shows them under the headers in dateList.
     */
    var nodes: MutableList<MutableList<CalEventBean>> = arrayListOf()

    //dayView =======
    private var scrollView: NestedScrollingView? = null
    private var dayView: DayView? = null

    /**
     * Short time format for the default locale, used only to label the timeline's hour rows.
     */
    private var timeFormat: DateFormat? = null

    /**
     * Today with its time fields set to zero, used only as the base for the hour labels.
     */
    private var day: Calendar? = null
    /**
     * Selected day as yyyy-MM-dd. It is set to today in initIUView and changed only by onDateSet.
     * The Day filter sends it as "Filter", and onEventsChange compares event start days against
     * it.
     */
    lateinit var strSelectedDate: String
    lateinit var currentDt: Date
    private var mLayoutManager: StickyHeaderGridLayoutManager? = null

     /**
      * Holds the "Filter" value last built for the Month or Year filter.
      */
     var filterString: String? = null

    companion object {
        private val TAG = FilterEventGroupFragment::class.java.simpleName
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passing false lets the fragment framework attach the view itself, while container still
        // supplies layout params.
        return inflater.inflate(R.layout.fragment_filtereventgroup, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters here. initIUView binds the lateinit views and sets strSelectedDate, and
        // the click registration and getEventList both read them. Calling either one first would
        // throw UninitializedPropertyAccessException.
        initIUView(view)
        setUIData()
        registerForClickEvent()
        pageNo = 1
        // The shimmer placeholder stays until the first response, error or failure handler calls
        // hideShimmerAdapter.
        shimmerRecycler.showShimmerAdapter()
        getEventList(pageNo)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Cached for later calls that need a Context outside the view lifecycle, such as the
        // popups and starting NewEventDetailActivity.
        this.context_ = context
    }

    override fun initIUView(view: View) {
        super.initIUView(view)
        // Starts each view creation with a fresh list, so a section parsed for an earlier view is
        // not carried over.
        calenderEventList = arrayListOf()
        txtFilterCreated = view.findViewById(R.id.txtFilterCreated)
        txtAll = view.findViewById(R.id.txtAll)
        txtMessage = view.findViewById(R.id.txtMessage)
        swipeToRefresh = view.findViewById(R.id.swipeToRefresh)
        progressEvent = view.findViewById(R.id.progressEvent)
        // The bar spins until a response handler makes it INVISIBLE. getUserEventListAPI shows it
        // again for each request.
        progressEvent.isIndeterminate = true
        progressEvent.visibility = View.VISIBLE
        txtFilterName = view.findViewById(R.id.txtFilterName)

        dayView = view.findViewById(R.id.sample_day)
        scrollView = view.findViewById(R.id.sample_scroll)

        shimmerRecycler = view.findViewById(R.id.shimmer_recycler_view)
        recycleEventlist = view.findViewById(R.id.recycleEventlist)
        //========sticky recycle===
        mLayoutManager = StickyHeaderGridLayoutManager(3)
        mLayoutManager?.setAutoMeasureEnabled(true)
        mLayoutManager?.setHeaderBottomOverlapMargin(5)
        // Every item returns span 3 out of 3 columns, so each row fills the full width and
        // sections lay out as one column. For example, position 0 in section 2 still takes all
        // three spans.
        mLayoutManager?.setSpanSizeLookup(object : StickyHeaderGridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(section: Int, position: Int): Int {
                return 3
            }
        })
        //3 column and header bottom overlap 5 margin
        recycleEventlist.itemAnimator = object : DefaultItemAnimator() {
            // Finishing the remove at once and returning false means removed rows vanish with no
            // animation, so no animation is pending when the whole list is replaced.
            override fun animateRemove(holder: RecyclerView.ViewHolder): Boolean {
                dispatchRemoveFinished(holder)
                return false
            }
        }

        recycleEventlist.layoutManager = mLayoutManager
        // The adapter gets the same nodes and dateList instances this fragment later clears and
        // fills in place. The cast needs the fragment to be attached to an activity at this point.
        stickyEventAdapter = LatestStickyEventAdapter(activity as Activity, nodes, dateList)
        recycleEventlist.adapter = stickyEventAdapter
        stickyEventAdapter.setCallback(eventListCallback)

        currentDt = Calendar.getInstance().time

        // Stored as yyyy-MM-dd because getEventList sends it as-is and reformats it for the label.
        strSelectedDate = AppUtils.convertSimpleDateFormatEvent(currentDt, "yyyy-MM-dd")

        // Registered once here. The refresh handler calls lazyLoading again, and lazyLoading
        // removes the old listener before adding a new one.
        lazyLoading()
        setSwipeToRefresh()

        // Configuration of the timeline format
        timeFormat = DateFormat.getTimeInstance(
            SimpleDateFormat.SHORT, Locale
                .getDefault()
        )

        // Create a calendar day that has its hour-of-day (HOUR_OF_DAY),
        // minute (MINUTE), second (SECOND), and millisecond (MILLISECOND) set to
        // 0.
        day = Calendar.getInstance()
        day?.set(Calendar.HOUR_OF_DAY, 0)
        day?.set(Calendar.MINUTE, 0)
        day?.set(Calendar.SECOND, 0)
        day?.set(Calendar.MILLISECOND, 0)

        // Set the hour label views for day view labeling
        val hourLabelViews = ArrayList<View>()
        run {
            // Works on a clone so day itself stays at midnight while the clone's hour moves
            // through the loop.
            val calendar = day!!.clone() as Calendar
            // The range is inclusive, so there is one label per hour from startHour to endHour.
            // For example, 0..23 would give 24 labels.
            for (h in dayView!!.startHour..dayView!!.endHour) {
                calendar.set(Calendar.HOUR_OF_DAY, h)

                // Inflating with dayView as parent but attach=false gives the label dayView's
                // layout params. DayView places it itself through setHourLabelViews.
                val label = layoutInflater.inflate(R.layout.dayhour_label, dayView, false) as TextView
                label.text = timeFormat!!.format(calendar.time)
                hourLabelViews.add(label)
            }
        }
        dayView!!.setHourLabelViews(hourLabelViews)
    }

    /**
     * Installs the paging scroll listener. When the adapter's lastPosition equals the index of the
     * last section in nodes, it asks for the next page, but only while isLoadMore is true.
     */
    fun lazyLoading() {
        // Removing the earlier listener first keeps a second refresh from stacking two listeners,
        // which would each advance pageNo on the same scroll.
        loadMoreListener?.let { recycleEventlist.removeOnScrollListener(it) }
        loadMoreListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (isLoadMore) {
                    val layoutManager =
                        recyclerView.layoutManager as StickyHeaderGridLayoutManager?
                    if (stickyEventAdapter.lastPosition == nodes.size - 1) {
                        pageNo++
                        isLoadMore = false
                        Logger.d(
                            "lastItemVisible Page",
                            pageNo.toString() + "==headerpos--" +
                                    layoutManager!!.lastVisibleHeaderPosition.toString() + "  Nodes " + dateList.size + " "
                        )
                        getEventList(pageNo)
                    }
                }
            }
        }
        recycleEventlist.addOnScrollListener(loadMoreListener!!)
    }

    // Pull to refresh reloads the first page
    private fun setSwipeToRefresh() {
        swipeToRefresh.setColorSchemeResources(R.color.colorAccent)
        swipeToRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The refresh spinner stops at once, and progressEvent shows the request instead.
                // The response handlers also check isRefreshing, so the state stays consistent
                // either way.
                if (swipeToRefresh.isRefreshing) {
                    swipeToRefresh.isRefreshing = false
                }
                isLoadMore = true
                pageNo = 1
                // Re-registers the paging listener after pageNo and isLoadMore are reset, so the
                // next scroll starts from page 1.
                lazyLoading()
                getEventList(pageNo)
            }
        })
    }

    //Open months and week list filter
    private fun showMonthWeekFilterMenu() {
        // filterType: 0 = Month, 1 = Year, 2 = Day, 3 = Week
        val serviceTypeList: MutableList<String> = arrayListOf()
        serviceTypeList.add("Day")
        serviceTypeList.add("Week")
        serviceTypeList.add("Month")
        serviceTypeList.add("Year")

        // The menu entries are in the order listed above, so the click position maps straight to
        // the server code below.
        val menu = CustomPopupDialog(context_!!, serviceTypeList)
        menu.height = ViewGroup.LayoutParams.WRAP_CONTENT
        menu.width = ViewGroup.LayoutParams.WRAP_CONTENT
        menu.isOutsideTouchable = true
        menu.isFocusable = true
        menu.showAsDropDown(txtAll)
        menu.setCategorySelectedListener(object : PopUpWindowAdapter.CategorySelectedListener {
            override fun onCategorySelected(position: Int, category: String) {
                menu.dismiss()
                // Picking "Week" at position 1 gives "3", and "Month" at position 2 gives "0". The
                // label is updated after the request starts, and getEventList overwrites
                // txtFilterName for that period.
                filterType = if (position == 0) "2" else if (position == 1) "3" else if (position == 2) "0" else "1"
                // A new period always starts again from page 1, which clears the old sections when
                // the response arrives.
                pageNo = 1
                getEventList(pageNo)
                txtAll.text = "$category"
            }
        })
    }

    //Open creater invite filter
    private fun showCreaerInvitedMenu() {
        val serviceTypeList: MutableList<String> = arrayListOf()
        serviceTypeList.add("All")
        serviceTypeList.add("Created")
        serviceTypeList.add("Invited")
        serviceTypeList.add("Public")
        serviceTypeList.add("Synced")

        val menu = CustomPopupDialog(context_!!, serviceTypeList)
        menu.height = ViewGroup.LayoutParams.WRAP_CONTENT
        menu.width = ViewGroup.LayoutParams.WRAP_CONTENT
        menu.isOutsideTouchable = true
        menu.isFocusable = true
        menu.showAsDropDown(txtFilterCreated)
        menu.setCategorySelectedListener(object : PopUpWindowAdapter.CategorySelectedListener {
            override fun onCategorySelected(position: Int, category: String) {
                menu.dismiss()
                // "Created" at position 1 becomes FilterData 2, and "Synced" at position 4 becomes
                // 5.
                eventFilter = position + 1
                txtFilterCreated.text = "$category"
                pageNo = 1
                getEventList(pageNo)
            }
        })
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        // The fragment itself is the listener. The view ids are routed in onClick below.
        txtFilterCreated.setOnClickListener(this)
        txtAll.setOnClickListener(this)
        txtFilterName.setOnClickListener(this)


    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.txtFilterCreated -> {
                showCreaerInvitedMenu()
            }
            R.id.txtAll -> {
                showMonthWeekFilterMenu()
            }
            R.id.txtFilterName -> {
                filterOpenDatePicker()
            }
        }
    }

    private fun filterOpenDatePicker() {
        // The day picker only opens for the Day filter. For other periods, tapping the label does
        // nothing.
        if (filterType.equals("2", true)) {
            val now = Calendar.getInstance()
            val calDateString = txtFilterName.text.toString()

            // Turns the displayed label back into day, month and year by reformatting it to "dd MM
            // yyyy", then splitting on spaces into three fields.
            val formateDateFromstring = AppUtils.changeDateFormat(
                "EEE, MMMM dd, yyyy", "dd MM yyyy",
                calDateString
            )//"20 05 2021"

            val dd = formateDateFromstring.split(" ")[0]
            val mm = formateDateFromstring.split(" ")[1]
            val yy = formateDateFromstring.split(" ")[2]
            val dpd = DatePickerDialog.newInstance(
                this,
                yy.toIntOrNull()!!, mm.toIntOrNull()!! - 1, dd.toIntOrNull()!!
            )
            dpd.accentColor = resources.getColor(R.color.color_field_background)
            // Shown through the activity's support fragment manager, so the fragment must be
            // attached.
            dpd.show(activity!!.supportFragmentManager, "Datepickerdialog")
        }
    }

    /**
     * Redraws the day timeline for filterStr, which must be yyyy-MM-dd.
     */
    private fun onDayChange(filterStr: String) {
        onEventsChange(filterStr)
    }

    /**
     * Rebuilds the day timeline from every event in nodes. Each event becomes one view and one
     * minute range on DayView. Views removed from the previous draw are reused before new ones are
     * inflated. At the end, the scroll view moves near the start hour of the last event parsed.
     */
    @SuppressLint("SetTextI18n")
    private fun onEventsChange(filterStr: String) {
        val cal = Calendar.getInstance()
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var lastEventStart: String? = null
        val eventViews = ArrayList<View>()
        val timeRanges = ArrayList<DayView.EventTimeRange>()
        var scrollTo = 0
        // Remove all the event views
        val removedList = dayView!!.removeEventViews()

        var removedViewIndex = 0

        if (null != removedList) {
            removedViewIndex = removedList.size
        }

        val eventDayBeanList: ArrayList<EventDayBean> = ArrayList()

        var calDate = Calendar.getInstance()
        // Every section is drawn, not only the one for the selected day, so the timeline reflects
        // whatever the server returned for the Day filter.
        for (g in nodes.indices) {
            for (c in nodes[g].indices) {
                try {
                    // Converted with the same pattern on both sides, so the result is the stored
                    // start in yyyy-MM-dd HH:mm:ss for the sdf parse just below.
                    lastEventStart =  AppUtils.getConvertedFormat(nodes[g][c].eventStartDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss")
                    val endDate =  AppUtils.getConvertedFormat(nodes[g][c].eventEndDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss")
                    val from = sdf.parse(lastEventStart)
                    val eventEnd = sdf.parse(endDate)
                    // Only the calendar day of the start, so the comparison below ignores the time
                    // of day.
                    val requireDayDateFromNode = AppUtils.getConvertedFormat(nodes[g][c].eventStartDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")

                    Logger.d("requireDate","requireDate requireDate :-"+" "+requireDayDateFromNode)

                    val eventStartDay = SimpleDateFormat("yyyy-MM-dd").parse(
                           requireDayDateFromNode
                    )
                    var selectedDay = SimpleDateFormat("yyyy-MM-dd").parse(
                        filterStr
                    )

                  selectedDay = SimpleDateFormat("yyyy-MM-dd").parse(
                      filterStr
                  )!!
                    println("Today is ${selectedDay.time}")
                    Logger.d("requireDate","requireDate Today is :- "+selectedDay.time)

                    var requireHours = 1

                    var start = from
                    var end = eventEnd

                    // An event that began before the selected day is drawn from midnight
                    if (selectedDay.after(eventStartDay)) {
                        Logger.d("requireDate", "requireDate increase date :")
                        // An event that starts on the selected day or later keeps its own start.
                        // One that started earlier is clipped to midnight of selectedDay, and its
                        // span is then counted from midnight.
                        start = selectedDay
                        end = eventEnd
                        requireHours = 0
                    }


                    val eventColor =  AppUtils.getColorCodeInt(nodes[g][c].eventTypeColour)
                    val hour = from.hours
                    val minute = from.minutes

                    // Number of minutes the event spans
                    val timeSpanMinutes = ((end.time - start.time) / 1000 / 60).toInt()
                    // For an event at 10:15 to 11:45, the span is 90, the start is 10*60+15 = 615
                    // and the end is 705. For one carried over from the day before and ending at
                    // 02:30, the start is 0 and the span is 150.
                    val startTimeMinutes = if (requireHours == 0) {
                        requireHours * 60
                    } else {
                        hour * 60 + minute
                    }
                    val endTimeMinutes = startTimeMinutes + timeSpanMinutes

                    eventDayBeanList.add(
                        EventDayBean(
                            appointment = nodes[g][c].eventName,
                            address = nodes[g][c].description,
                            startTime = cal[Calendar.HOUR],
                            minute = cal[Calendar.MINUTE],
                            duration = timeSpanMinutes,
                            color = eventColor
                        )
                    )

                    // Reuse an existing view if there is one otherwise create a new one
                    val eventView: View
                    // Reuses the last removed view while any remain, otherwise inflates a fresh
                    // custom_dayevent view. This keeps view churn down when the timeline is
                    // redrawn.
                    if (removedViewIndex <= 0) {
                        eventView = layoutInflater.inflate(
                            R.layout.custom_dayevent,
                            dayView, false
                        )
                    } else {
                        // Pre-decrement pops from the end. With 3 removed views, indexes 2, 1 and
                        // 0 are used, then inflation takes over.
                        eventView = removedList!![--removedViewIndex]
                    }
                    val eventtitle = eventView.findViewById(R.id.event_title) as TextView
                    val eventLocation = eventView.findViewById(R.id.event_location) as TextView
                    eventtitle.text = "" + nodes[g][c].eventName
                    eventLocation.text = nodes[g][c].description
                    eventView.setBackgroundColor(eventColor)

                    // Opens NewEventDetailActivity with the event's id as a String extra
                    // "eventId". The node is read from nodes[g][c] when tapped.
                    eventView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            val intent = Intent(context_, NewEventDetailActivity::class.java)
                            intent.putExtra("eventId", "" + nodes[g][c].eventId)
                            context_!!.startActivity(intent)
                        }
                    })
                    eventViews.add(eventView)

                    // DayView gets ranges in minutes from midnight, index-aligned with eventViews.
                    val eventTimeRange = DayView.EventTimeRange(startTimeMinutes, endTimeMinutes)
                    timeRanges.add(eventTimeRange)

                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
        }
        // Scroll to the half hour of the start hour of the last parsed event
        if (lastEventStart != null) {
            // Reduced to "HH:mm", so the first two characters are the 24-hour start hour.
            val formattedEarliestTime =  AppUtils.changeDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                "HH:mm",
               lastEventStart
            )

            var startHour = formattedEarliestTime.substring(0, 2)
            // Hour zero is treated as 1 so the row index below, startHour minus 1, never goes
            // negative.
            if (startHour == "00" || startHour == "0")
                startHour = "1"
            // An event at 09:xx uses row index 8 as DayView numbers its hour rows.
            val start = dayView!!.getHourTop(Integer.parseInt(startHour) - 1)
            val end = dayView!!.getHourBottom(Integer.parseInt(startHour) - 1)

            // Scrolls to half an hour into that row. With a top of 600 and a bottom of 720, the
            // result is 120*30/60 = 60, so scrollTo becomes 660.
            val minValue = (end - start) * 30
            val minutes = minValue / 60
            val firstHalfHour = start + minutes
            scrollTo = firstHalfHour
        }
        // eventViews[i] is drawn over timeRanges[i], so both lists must stay the same length and
        // order.
        dayView!!.setEventViews(eventViews, timeRanges)
        scrollView!!.smoothScrollTo(0, scrollTo)
        dayView!!.setEventViews(eventViews, timeRanges)
    }

    override fun onDateSet(
        view: DatePickerDialog,
        year: Int,
        monthOfYear: Int,
        dayOfMonth: Int
    ) {
        // Rebuilds the pick as yyyy-MM-dd. monthOfYear is zero based, so 0 becomes "01", and a
        // dayOfMonth of 7 becomes "07".
        val date = "" + year + "-" + String.format(
            "%02d",
            (monthOfYear + 1)
        ) + "-" + String.format("%02d", dayOfMonth)
        // Stored before the request because getEventList reads strSelectedDate for the Day
        // filter's "Filter" and label.
        strSelectedDate = date
        val dateFormatForDisplaying =  AppUtils.changeDateFormat(
            "yyyy-MM-dd",
            "EEEE, MMMM dd, yyyy",
           date
        )
        txtFilterName.text = dateFormatForDisplaying
        pageNo = 1
        getEventList(pageNo)
    }

    /**
     * Builds the request parameters for the current filterType, and also sets txtFilterName to
     * match the period. Month and Year always use the current month or year, Week the current
     * Monday-to-Sunday span, and Day strSelectedDate. Only Month, Week and Year send "Page".
     */
    fun getEventList(page: Int) {
        val params: MutableMap<String, String> = LinkedHashMap()
        // LinkedHashMap keeps insertion order, so the logged map lists the parameters in the order
        // set here.
        params["AccessToken"] =  AppUtils.getAccessToken(requireContext())
        params["Filtertype"] = filterType
        params["FilterData"] = eventFilter.toString() + ""
        if (filterType.equals("0", true)) {
            val now = Calendar.getInstance()
            val year = now[Calendar.YEAR]
            val month = now[Calendar.MONTH] + 1 // Note: zero based!

            // Month index 4 plus one gives 5, padded to "05" after the year and a dash, matching
            // the "yyyy-MM" pattern used for the label.
            filterString = year.toString() + "-" + String.format("%02d", month)
            params["Filter"] = filterString!!
            params["Page"] = "" + page.toString() + ""
            txtFilterName.text =
                filterString?.let {
                   AppUtils.changeDateFormat(
                        "yyyy-MM",
                        "MMMM yyyy",
                        it
                    )
                }
        } else if (filterType.equals("3", true)) {
            val calendar: Calendar = Calendar.getInstance()
            // Moves to Monday within the current week as Calendar defines weeks for the default
            // locale. This day becomes startWeekStr.
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
            val format: DateFormat = SimpleDateFormat("yyyy-MM-dd")

            startWeekStr = format.format(calendar.getTime())
            // The range 0..5 runs six times, so the end date is six days after the Monday, which
            // is Sunday.
            for (i in 0..5) {
                calendar.add(Calendar.DATE, 1)
            }

            endWeekStr = format.format(calendar.getTime())
            Logger.e("Starttt", "$startWeekStr \n EndDate$endWeekStr")

            params["Page"] = "" + page.toString() + ""
            params["weekStartDate"] = startWeekStr.toString() + ""
            params["weekEndDate"] = endWeekStr!!

            // The label reads "start to end". Example: "05/17/2021 to 05/23/2021".
            val weekEndLabel = AppUtils.changeDateFormat(
                "yyyy-MM-dd",
                "MM/dd/yyyy",
                endWeekStr!!
            )

            val weekStartLabel = AppUtils.changeDateFormat(
                "yyyy-MM-dd",
                "MM/dd/yyyy",
                startWeekStr!!
            )
            txtFilterName.text = "$weekStartLabel to $weekEndLabel"
        } else if (filterType.equals("1", true)) {
            val now = Calendar.getInstance()
            val year = now[Calendar.YEAR]
            // Only the four-digit current year is sent, and the label shows the same text.
            filterString = year.toString()
            params["Page"] = "" + page.toString() + ""
            params["Filter"] = filterString!!
            txtFilterName.text = filterString
        } else if (filterType.equals("2", true)) {
            // The Day filter sends no "Page", so later pages request the same day again.
            params["Filter"] = strSelectedDate
            val dateFormatForDisplaying =  AppUtils.changeDateFormat(
                "yyyy-MM-dd",
                "EEEE, MMMM dd, yyyy",
                strSelectedDate
            )
            txtFilterName.text = dateFormatForDisplaying
        }
        getUserEventListAPI(page, params)
    }

    /**
     * Sends the list request and handles each outcome on the fragment's views. Success fills nodes
     * and dateList and chooses timeline or list. Errors and failures show a message and turn
     * paging back on. A missing connection shows its own message.
     */
    private fun getUserEventListAPI(pageNumber: Int, hashMap: Map<String, String>) {
        txtMessage.visibility = View.GONE
        progressEvent.visibility = View.VISIBLE
        Logger.e("EventHashmap","" + hashMap.toString())
        NewCalEventListApi.getUserEventist(
            requireContext(), hashMap, object : NewCalEventListApi.StringRequestHandler() {

                override fun onSuccess(
                    fullResponse: String,
                    status: Boolean,
                    message: String,
                    jsonArray: JSONArray?
                ) {
                    // The response can arrive after the fragment is detached. Touching views or
                    // resources then would fail, so the handler stops here.
                    if (!isAdded) return
                    progressEvent.visibility = View.INVISIBLE
                    if (swipeToRefresh.isRefreshing) {
                        swipeToRefresh.isRefreshing = false
                    }
                    shimmerRecycler.hideShimmerAdapter()
                    if (status) {
                        // Only page 1 starts from empty. Later pages append sections after the
                        // existing ones.
                        if (pageNumber == 1) {
                            nodes.clear()
                            dateList.clear()
                        }

                        // On a true status the array is assumed present. A null array throws here.
                        if (jsonArray!!.length() > 0) {
                            for (i in 0 until jsonArray!!.length()) {
                                try {
                                    val jsonobject: JSONObject = jsonArray!!.getJSONObject(i)
                                    // Each array element is an object keyed by date header. Each
                                    // key with events adds one header to dateList and one event
                                    // section to nodes, so the two lists stay index-aligned for
                                    // the sticky adapter.
                                    val keysItr = jsonobject.keys()
                                    while (keysItr.hasNext()) {
                                        val key: String = keysItr.next()
                                        val eventArray: JSONArray = jsonobject.getJSONArray(key)

                                        Logger.e("jsonArray==>= ", "$key==")

                                        // A key whose array is empty adds no header. The j==0
                                        // branch below also never runs for it, so dateList and
                                        // nodes grow together.
                                        if (eventArray.length() > 0) dateList.add(key)
                                        for (j in 0 until eventArray.length()) {
                                            // The loop only does work at j == 0, where the whole
                                            // array is parsed at once with Gson. Each key
                                            // therefore adds exactly one section.
                                            if (j == 0) {
                                                val gson = Gson()
                                                val listType = object :
                                                    TypeToken<List<CalEventBean?>?>() {}.type
                                                calenderEventList =
                                                    gson.fromJson<Any>(
                                                        eventArray.toString(),
                                                        listType
                                                    ) as MutableList<CalEventBean>
                                                nodes.add(calenderEventList)
                                            }
                                        }

                                    }

                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }
                            // A non-empty page keeps paging enabled. Paging stops when a page
                            // comes back empty, or when the server reports failure.
                            isLoadMore = true
                            Logger.d("NodeList", "" + nodes.size + "  dateList " + dateList.size)
                            // The adapter already holds these same list instances. setEventList
                            // and the section notify make it redraw from their current contents.
                            stickyEventAdapter.setEventList(nodes, dateList)
                            stickyEventAdapter.notifyAllSectionsDataSetChanged()

                            Logger.e("Date==>= ", "" + dateList.toString())
                            Logger.e("EventList==>= ", "" + nodes.toString())
                            // The Day filter shows the timeline built from all loaded nodes and
                            // hides the list. Every other filter shows the sectioned list instead.
                            if (filterType.equals("2", true)) {
                                onDayChange(strSelectedDate)
                                recycleEventlist.visibility = View.GONE
                                dayView!!.visibility = View.VISIBLE
                            } else {
                                dayView!!.visibility = View.GONE
                                recycleEventlist.visibility = View.VISIBLE
                            }
                            txtMessage.visibility = View.GONE
                        } else {
                            // An empty page after earlier pages changes nothing on screen.
                            // isLoadMore stays false, so scrolling stops asking.
                            if (nodes.isEmpty()) {
                                if (filterType.equals("2", true)) {
                                    // With the Day filter, an empty result still redraws the
                                    // timeline, which clears the old event views.
                                    onDayChange(strSelectedDate)
                                    dayView?.visibility = View.VISIBLE
                                    recycleEventlist.visibility = View.GONE
                                } else {
                                    recycleEventlist.visibility = View.GONE
                                    dayView?.visibility = View.GONE
                                    txtMessage.visibility = View.VISIBLE
                                    txtMessage.text = resources.getString(R.string.noEvent)
                                }
                                isLoadMore = false
                            }
                        }
                    } else {
                        // A false status hides the list and stops paging until a refresh or a
                        // filter change resets it.
                        recycleEventlist.visibility = View.GONE
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = resources.getString(R.string.noEvent)
                        isLoadMore = false
                    }
                }


                override fun onResponseError(message: String) {
                    if (isAdded) {
                        progressEvent.visibility = View.INVISIBLE
                        shimmerRecycler.hideShimmerAdapter()
                        if (swipeToRefresh.isRefreshing) {
                            swipeToRefresh.isRefreshing = false
                        }
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                        // Paging is turned back on, so a later scroll to the end sends another
                        // request.
                        isLoadMore = true
                    }
                }


                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    if (isAdded) {
                        progressEvent.visibility = View.INVISIBLE
                        shimmerRecycler.hideShimmerAdapter()
                        if (swipeToRefresh.isRefreshing) {
                            swipeToRefresh.isRefreshing = false
                        }
                        txtMessage.visibility = View.VISIBLE
                        txtMessage.text = resources.getString(R.string.ADMIN_ERROR)
                        isLoadMore = true
                    }
                }


                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (isAdded) {
                        // Only a lost connection is acted on. A true value leaves the view
                        // unchanged.
                        if (!isInternetConnected) {
                            progressEvent.visibility = View.INVISIBLE
                            shimmerRecycler.hideShimmerAdapter()
                            if (swipeToRefresh.isRefreshing) {
                                swipeToRefresh.isRefreshing = false
                            }
                            txtMessage.visibility = View.VISIBLE
                            txtMessage.text = resources.getString(R.string.noInternetConnection)
                        }
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.e(TAG, "devuser on Activity result")
        // Returning from adding or syncing an event reloads page 1 so the new or synced events
        // appear.
        if (requestCode == Constant.REQUEST_ADD_EVENT || requestCode == Constant.REQUEST_SYNC_EVENT) {
            pageNo = 1
            getEventList(pageNo)
        }
    }

    /**
     * Handlers for the actions on each row of the sticky list. Each one forwards the row's event
     * ids and group ids to the matching request.
     */
    var eventListCallback: LatestStickyEventAdapter.EventListCallback =
        object : LatestStickyEventAdapter.EventListCallback {
            override fun onReminder(pos: Int, reminderBefore: String, bean: CalEventBean) {
                editRemiderApi(
                    bean.eventId,
                    reminderBefore,
                    bean.multipleGroupId,
                    bean.groupId
                )
            }

            override fun onAceeptReject(pos: Int, acceptRejectFlag: String, bean: CalEventBean) {
                acceptRejectEventAPI(
                    bean.eventId,
                    acceptRejectFlag,
                    bean.multipleGroupId,
                    bean.groupId
                )
            }

            override fun onDelete(pos: Int, type: Int, bean: CalEventBean) {
                callDeleteEventApi(
                    bean.eventId,
                    type,
                    bean.multipleGroupId,
                    bean.groupId
                )
            }

            override fun onEditEvent(position: Int) {

            }
        }

    /**
     * Sends the accept or reject action for one event with EditType "2", and reloads page 1 when
     * the server reports success.
     */
    private fun acceptRejectEventAPI(eventid: Int, flag: String?, multipleGroupid: String?, groupId: Int) {
        val params: MutableMap<String, String> = LinkedHashMap()
        params["AccessToken"] = AppUtils.getAccessToken(requireContext())
        params["eventId"] = eventid.toString() + ""
        params["Action"] = flag + ""
        params["EditType"] = "2"
        params["GroupId"] = groupId.toString() + ""
        params["MultipleGroupId"] = multipleGroupid + ""
        AppUtils.showProgress(requireContext())

       Logger.d("acceptRejectEventAPI", "" + params.toString() + "==")


        EventAcceptRejectAPI.acceptRejectEventRequestAPI(requireContext(), params, object :
            StringRequestHandler() {
            // A false status hides the progress dialog without a toast or a reload.
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                AppUtils.hideProgressDialog()
                if (status) {
                    showToast("$message")
                    pageNo = 1
                    getEventList(pageNo)
                }


            }
        })

    }

    /**
     * Sends a new reminder value for one event. reminderTime must be non-null, because the !!
     * below throws before any request is made.
     */
    fun editRemiderApi(id: Int, reminderTime: String?, multipleGroupid: String?, groupId: Int) {
        Logger.d("reminderrrevent", "$reminderTime==")

        val params: MutableMap<String, String> = LinkedHashMap()
        params["AccessToken"] = AppUtils.getAccessToken(requireContext())
        params["EventID"] = id.toString() + ""
        params["Reminder"] = reminderTime!!
        params["MultipleGroupId"] = multipleGroupid + ""
        params["GroupId"] = groupId.toString() + ""
        params["EditType"] = "2"


        AppUtils.showProgress(requireContext())
        EditReminderApi.editReminderEventist(
            requireContext(),
            params,
            object : RetrofitHelper.StringRequestHandler() {
                // The server message is shown whatever the status, and the list is not reloaded
                // after a reminder change.
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    AppUtils.hideProgressDialog()
                    showToast("" + message)
                    Logger.e("respoEditEvent", "" + fullResponse)
                }

                override fun onException(exception: String) {
                    if (isAdded) {
                        AppUtils.hideProgressDialog()
                    }
                }

                override fun onResponseError(message: String) {
                    if (isAdded) {
                        AppUtils.hideProgressDialog()
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    if (isAdded) {
                        AppUtils.hideProgressDialog()
                    }
                }
            })
    }


    fun getConfirmationforDelete(id: Int, series: Int) {


        AlertHelper.showAlertDialogOKCancel(context_,
            getString(R.string.delete_event),
            "Are you sure you want to delete event from list?",
            true,
            true,
            "DELETE",
            "CANCEL",
            object : AlertHelper.AlertButtonCallBacks() {

                override fun onPositive() {
                }

                override fun onNegative() {}

            })
    }


    /**
     * Sends a delete for one event. seriesType is forwarded as DeleteSeries, and the list reloads
     * from page 1 on success.
     */
    fun callDeleteEventApi(deleteId: Int, seriesType: Int, multipleGroupid: String?, groupid: Int) {
        Logger.e("delete eventlist", "==$deleteId")
        // The adapter is refreshed before the request, so the rows redraw from the current lists.
        stickyEventAdapter.notifyDataSetChanged()
        txtMessage.visibility = View.GONE
        val params: MutableMap<String, String> = LinkedHashMap()
        params["AccessToken"] = AppUtils.getAccessToken(requireContext())
        params["EventAction"] = "Delete"
        params["EventID"] = deleteId.toString() + ""
        params["DeleteSeries"] = seriesType.toString() + ""
        params["MultipleGroupId"] = multipleGroupid + ""
        params["GroupId"] = groupid.toString() + ""

        Logger.e(TAG, "delete event hashmap :: $params")

        // The progress dialog stays up until one of the handlers below hides it.
        AppUtils.showProgress(requireContext())

        EventDetailApi.deleteEventItem(
            requireContext(),
            params,
            object : RetrofitHelper.StringRequestHandler() {
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                    try {
                        AppUtils.hideProgressDialog()
                        if (status) {
                            showToast("Event deleted successfully")
                            pageNo = 1
                            getEventList(pageNo)
                            // The reload above is still pending here, so this checks
                            // calenderEventList as it stood before the delete.
                            if (!calenderEventList.isNullOrEmpty()) {
                                txtMessage.visibility = View.GONE
                            } else {
                                txtMessage.visibility = View.VISIBLE
                                txtMessage.text = resources.getString(R.string.noEvent)
                            }
                            stickyEventAdapter.notifyDataSetChanged()
                        } else {
                            showToast(message)
                        }
                    } catch (e: Exception) {
                        Logger.d(TAG, "" + e.message)
                        AppUtils.hideProgressDialog()
                    }
                }

                override fun onException(exception: String) {
                    if (isAdded) {
                        AppUtils.hideProgressDialog()
                    }
                }

                override fun onResponseError(message: String) {
                    if (isAdded) {
                        AppUtils.hideProgressDialog()
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    if (isAdded) {
                        AppUtils.hideProgressDialog()
                    }
                }
            })
    }


    override fun setUIData() {
        super.setUIData()

    }
}
