/*
 * Lets the user pull events from the device calendars and send them to the server in one request.
 * A click on the sync button checks READ_CALENDAR and asks for confirmation while a progress
 * indicator is shown. After confirmation it collects the IDs of visible calendars on the UI
 * thread. A background thread then reads every event row, keeps those from the collected calendars
 * or calendar "1", geocodes their locations and fills the shared syncCalList. It hands a one-line
 * text form of that list back to the UI thread for the request. The network callbacks hide the
 * progress indicator. On success the sync time is stored and shown, and the screen closes when the
 * alert is dismissed with either button.
 */
package com.obvaza.android.app.newdesign.ui.activity

import android.location.Geocoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.CalendarContract
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.api.EventDetailApi
import com.obvaza.android.app.newdesign.model.CalEventBean
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AlertHelper
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import okhttp3.ResponseBody

import org.apache.commons.lang3.time.DateUtils

import retrofit2.Call

class NewCalendarSettingActivity : ParentActivity() {

    private var backBtn: ImageView? = null
    private var txHeader: TextView? = null
    var btnSyncEvent: TextView? = null
    var lastSyncDate: TextView? = null

    /**
     * Filled by syncCalendars with calendar IDs as strings and matched against each event's
     * CALENDAR_ID. Nothing here clears it, so a repeated sync appends the same IDs again, which
     * leaves the contains check unchanged.
     */
    var syncEmailList: MutableList<String?> = ArrayList()

    /**
     * Prefix placed before the stored or freshly formatted sync time in the lastSyncDate view.
     */
    var strlastSync: String="Last Synced "
    /**
     * Holds the last request body built by createMutipleEvents, in the form {"EventItems":...}.
     */
    var multipleArrayStr: String? = null

    companion object {
        /**
         * Lives in the companion object, so every instance of this screen shares it. setUIData
         * replaces it, and the background thread in ListSelectedCalendars adds to it.
         */
        var syncCalList: MutableList<CalEventBean>? = null
        private val TAG: String = NewCalendarSettingActivity::class.java.simpleName

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendarsetting)
        initUIView()
        setUIData()
        registerForClickEvent()
    }

    override fun initUIView() {
        super.initUIView()
        txHeader = findViewById(R.id.headerTxt)

        backBtn = findViewById(R.id.backBtn)
        lastSyncDate = findViewById(R.id.lastSyncDate)
        btnSyncEvent = findViewById(R.id.btnSyncEvent)
    }

    override fun setUIData() {
        super.setUIData()
        // Replaces any list left over from an earlier instance, since the list is static rather
        // than per activity.
        syncCalList = ArrayList()
        backBtn!!.setImageResource(R.drawable.nw_ic_back)
        txHeader!!.text = getString(R.string.calendarsetting)
            var caldate  =
                PreferenceManager.getStringPreference(this, "LastSyncDate")

        // Text is set only when OnSuccessSync has stored a sync time earlier; otherwise the view
        // keeps its layout text.
        if (!(caldate.isNullOrEmpty() || caldate.equals("", true)))
            lastSyncDate!!.text = strlastSync + PreferenceManager.getStringPreference(this, "LastSyncDate")
    }

    override fun registerForClickEvent() {
        super.registerForClickEvent()
        btnSyncEvent!!.setOnClickListener(this)
        backBtn!!.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        super.onClick(view)

        when (view.id) {
            R.id.backBtn -> {

                onBackPressed()

            }

            R.id.btnSyncEvent -> {

                calendarPermission()
            }
        }

    }

    //--------------read calendar -------
    private fun calendarPermission() {
        // If the permission is already held, the confirmation dialog opens at once. Otherwise the
        // system prompt is requested with code 513, and this method does not itself start the
        // sync.
        PermissionHelper.checkPermission(this,
            android.Manifest.permission.READ_CALENDAR,
            object : PermissionHelper.PermissionCallback {
                override fun onPermissionAsk() {
                    requestPermissions(
                        arrayOf(android.Manifest.permission.READ_CALENDAR),
                        513
                    )
                }

                override fun onPermissionAlreadyGranted() {
                    getConfirmationforSync()
                }
            })
    }

    fun getConfirmationforSync() {
        // The progress indicator is shown before the dialog and stays up through the whole sync.
        // Cancel hides it; after a confirmed sync, the callbacks in createMutipleEvents hide it.
        AppUtils.showProgress(this)



        AlertHelper.showAlertDialogOKCancel(this, getString(R.string.sync_events),
            "Are you sure you want to sync events from default/google calendar?" , true, true,"Sync",
            getString(R.string.cancel)
            , object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                    syncCalendars()
                }

                override fun onNegative() {
                    AppUtils.hideProgressDialog()
                }
            })
    }

    fun syncCalendars() {
        // Queries only visible calendars, sorted by ID ascending, and reads the ID, name, account
        // name and type by column positions 0 to 3 in this projection order.
        val projection = arrayOf(
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.NAME,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.ACCOUNT_TYPE
        )
        val selection: String =
            CalendarContract.Calendars.VISIBLE + " = 1"
        val selectionArgs: Array<String>? = null
        val sortOrder: String =
            CalendarContract.Calendars._ID + " ASC"
        val cur = contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI, projection, selection,
            selectionArgs, sortOrder
        )

        var accountType: String?
        var name: String?
        var accountname: String?
        if (cur!!.moveToFirst()) {
            do {
                val id = cur?.getLong(0)
                name = cur.getString(1)
                accountname = cur.getString(2)
                accountType = cur.getString(3)
                // Rows with a null NAME add no ID, so their events are kept only when their
                // calendar ID is 1.
                if (name != null) {
                    // IDs are stored as strings because ListSelectedCalendars reads CALENDAR_ID
                    // with getString and compares the two strings.
                    syncEmailList.add("" + id.toString());
                    Log.d(
                        "calliddd++--", """
     Refreshing calendars for: $id
     $name
     $accountname
     $accountType
     """.trimIndent()
                    )
                }
            } while (cur?.moveToNext()!!)
        }
        // Runs even when no calendar matched, because events from calendar "1" are always taken.
        // The events are read and geocoded on a background thread, off the UI thread.
        Thread { ListSelectedCalendars() }.start()

    }

    /**
     * Runs on the worker thread started by syncCalendars. It reads all event columns with no
     * filter, builds a CalEventBean for each kept row and posts the list text to
     * createMutipleEvents on the UI thread. It updates no views itself.
     */
    private fun ListSelectedCalendars() {
        val geocoder = Geocoder(this)
        val uri: Uri
        // Uses the older calendar authority on API level 7 and below, and com.android.calendar on
        // all later levels.
        if (Build.VERSION.SDK_INT <= 7) { // (< Android 2.2)
            uri = Uri.parse("content://calendar/events")
        } else {
            uri = Uri.parse("content://com.android.calendar/events")
        }

        //Fetch data from cursor ::
        val cursor = contentResolver.query(uri, null, null, null, null)
        // With an empty events table nothing is added, and the empty list is still sent to the
        // server.
        if (cursor!!.moveToFirst()) {
            // Column indexes are looked up once by name before the loop, because the query asked
            // for all columns without a projection.
            val projection = arrayOf<String>(
                "_id",
                CalendarContract.Events.CALENDAR_ID,
                CalendarContract.Calendars.NAME,
                CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.ACCOUNT_TYPE,
                CalendarContract.Events.TITLE,
                CalendarContract.Events.DESCRIPTION,
                CalendarContract.Events.EVENT_LOCATION,
                CalendarContract.Events.DTSTART,
                CalendarContract.Events.DTEND,
                CalendarContract.Events.EVENT_TIMEZONE,
                CalendarContract.Events.EVENT_COLOR,
            )
            val idCol = cursor.getColumnIndex(projection[0])
            val calenderId = cursor.getColumnIndex(projection[1])
            cursor.getColumnIndex(projection[2])
            cursor.getColumnIndex(projection[3])
            cursor.getColumnIndex(projection[4])
            val title = cursor.getColumnIndex(projection[5])
            val description = cursor.getColumnIndex(projection[6])
            val location = cursor.getColumnIndex(projection[7])
            val beginVal = cursor.getColumnIndex(projection[8])
            val endVal = cursor.getColumnIndex(projection[9])
            val timeZone = cursor.getColumnIndex(projection[10])
            val colorVal = cursor.getColumnIndex(projection[11])
            // lat and lon are declared outside the loop and cleared for each event, so an event
            // whose geocoding fails is sent with empty coordinates.
            var lat = "";
            var lon = "";
            do {
                lat = ""
                lon = ""

                val eventId = cursor.getString(idCol)
                val eventTitle = cursor.getString(title)
                var detail = cursor.getString(description)
                val eventLocation = cursor.getString(location)
                val startDate = cursor.getString(beginVal)
                val endDateStr = cursor.getString(endVal)
                val calenId = cursor.getString(calenderId)
                val tzone = cursor.getString(timeZone)
                var eventcolor = cursor.getInt(colorVal)
                var colorstr: String
                // For an opaque color such as 0xFF3366CC, toHexString gives ff3366cc and
                // substring(2) keeps 3366cc, giving #3366cc. A color of 0 gets the fixed default
                // instead.
                if (eventcolor != 0) {
                    var hexString = Integer.toHexString(eventcolor);
                    var justColor: String = hexString.substring(2);
                    colorstr = "#" + justColor;
                } else {
                    colorstr = "#2ad4df";
                }
                var timezonStr: String?
                if (tzone == null || tzone.isEmpty()) {
                    val tz = TimeZone.getDefault()
                    timezonStr = tz.id
                } else
                    timezonStr = tzone
                // A null or empty description becomes a single space, so the bean never holds an
                // empty detail.
                if (detail == null || detail.isEmpty() || detail == "") {
                    detail = " "

                }
                if (eventLocation != null && eventLocation.isNotEmpty()) {
                    try {
                        // Geocoder does a blocking lookup for the first match only; any failure is
                        // logged and the coordinates stay empty.
                        val addresses = geocoder.getFromLocationName(eventLocation, 1);
                        if (addresses != null && addresses.size > 0) {
                            lat = "" + addresses[0].getLatitude()
                            try {
                                lon = "" + addresses[0].getLongitude().toString();
                                Logger.e("lat-", lat + " long" + lon)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }


                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {

                    lat = ""
                    lon = ""
                }
                val calendar =
                    Calendar.getInstance()
                // DTSTART holds epoch milliseconds. It is turned into a Date and split into a
                // yyyy-MM-dd date and an HH:mm:ss time by AppUtils.convertSimpleDateFormatEvent.
                calendar.timeInMillis = java.lang.Long.valueOf(startDate)
                val date = calendar.time


                var eventdate = AppUtils.convertSimpleDateFormatEvent(date, "yyyy-MM-dd")
                var eventtime = AppUtils.convertSimpleDateFormatEvent(date, "HH:mm:ss")
                var endDate: String?
                var endtime : String
                // A present DTEND is moved 30 minutes later, so an end at 10:00:00 is sent as
                // 10:30:00, possibly on the next date. With no DTEND, the end date and time equal
                // the start.
                if (endDateStr != null && endDateStr.isNotEmpty()) {
                    val calendar =
                        Calendar.getInstance()
                    calendar.timeInMillis = java.lang.Long.valueOf(endDateStr)
                    var date = calendar.time
                    date = DateUtils.addMinutes(date, 30);


                    endDate = AppUtils.convertSimpleDateFormatEvent(date, "yyyy-MM-dd")
                    endtime = AppUtils.convertSimpleDateFormatEvent(date, "HH:mm:ss")

                } else {
                    endDate = eventdate
                    endtime = eventtime
                }



                // Keeps the event when its calendar ID was collected from a visible calendar with
                // a name, or when the ID is exactly 1.
                if (syncEmailList.contains(calenId) || calenId.equals("1", true)) {
                    syncCalList?.add(
                        CalEventBean(
                            eventId,
                            eventTitle,
                            detail,
                            eventLocation,
                            "00:00",
                            eventdate,
                            eventtime,
                            endDate,
                            endtime,
                            colorstr,
                            timezonStr,
                            "0",
                            lat,
                            lon
                        )
                    )
                }

            } while (cursor.moveToNext())
            cursor.close()
        }

        Logger.e(TAG, "synced event size :: " + syncCalList!!.size)
        // Newlines are replaced by spaces so the list's toString text becomes a single line, and
        // the request is started back on the UI thread.
        runOnUiThread { createMutipleEvents("" + syncCalList.toString().replace("\n", " ")) }

    }

    /**
     * Wraps the given text as {"EventItems":<text>} and posts it together with the access token,
     * IsAppEvent=false and EventAction=Create. The LinkedHashMap keeps these parameters in
     * insertion order.
     */
    private fun createMutipleEvents(syncEventlist: String) {
        multipleArrayStr = "{" + "\"" + "EventItems" + "\"" + ":" + syncEventlist + "}"
        val urlParams: MutableMap<String, String> = LinkedHashMap()
        urlParams["AccessToken"] = AppUtils.getAccessToken(this)
        urlParams["IsAppEvent"] = "false"
        urlParams["EventAction"] = "Create"
        urlParams["EventArray"] = multipleArrayStr.toString()

        Logger.d("createMutipleEvents", "" + urlParams.toString())

        EventDetailApi.createMutipleEventsFromGoogle(this, urlParams,
            object : RetrofitHelper.StringRequestHandler() {
                // A false status only shows the server message; the sync time is stored and shown
                // only when the status is true.
                override fun onSuccess(fullResponse: String, status: Boolean, message: String) {

                    AppUtils.hideProgressDialog()
                    if (status) {
                        Logger.e("onSuccessEvent", "" + message)
                        OnSuccessSync(message)
                    } else
                        showToast(message)

                }

                override fun onResponseError(message: String) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.ADMIN_ERROR))
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    AppUtils.hideProgressDialog()
                    showToast(resources.getString(R.string.ADMIN_ERROR))
                }

                // When a connection is present this callback does nothing, and the progress
                // indicator is left to the other callbacks.
                override fun isInternetConnected(isInternetConnected: Boolean) {
                    if (!isInternetConnected) {
                        AppUtils.hideProgressDialog()
                        showToast(resources.getString(R.string.noInternetConnection))
                    }
                }


            })
    }

    /**
     * Formats the current local time as MMM dd, yyyy hh : mm a. That text is shown on screen and
     * also saved in the LastSyncDate preference that setUIData reads on the next visit. The server
     * message is then shown, and either button finishes the screen; the negative button also runs
     * an exit transition.
     */
    fun OnSuccessSync(message: String) {
        val dateFormrmat = SimpleDateFormat(
            "MMM dd, yyyy hh : mm a",
            Locale.getDefault()
        ).format(Date())
        lastSyncDate!!.setText(strlastSync + dateFormrmat)
        PreferenceManager.setStringPreference(this, "LastSyncDate", dateFormrmat)
        AlertHelper.showAlertDialogOKCancel(this, getString(R.string.sync_events), message, false, true,"ok",getString(R.string.ok)
            , object : AlertHelper.AlertButtonCallBacks() {
                override fun onPositive() {
                    finish()

                }

                override fun onNegative() {
                    finish()
                    overridePendingTransitionExit()
                }
            })
    }

}
