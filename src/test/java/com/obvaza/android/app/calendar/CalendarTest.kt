/*
 * Robolectric tests of the calendar screens, run against the local backend. Each test registers
 * and signs in through Accounts, then sets up events with direct backend posts (event, token). It
 * opens the activities with Robolectric, drives them with clicks and polls LocalServers.idleUntil
 * until network results reach the views or the backend's event list (events). Signing in has to
 * come first, because AppUtils.getAccessToken(ctx) reads the token that sign-in stores.
 * DeviceCalendar's static row list is shared across tests and is cleared before it is filled.
 */
package com.obvaza.android.app.calendar

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.obvaza.android.app.Accounts
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.calendar.CalendarView
import com.obvaza.android.app.newdesign.ui.activity.CustomCalViewActivity
import com.obvaza.android.app.newdesign.ui.activity.NewCreateCalEventActivity
import com.obvaza.android.app.newdesign.ui.activity.NewEventDetailActivity
import com.obvaza.android.app.newdesign.ui.activity.NewCalendarSettingActivity
import android.app.AlertDialog
import org.robolectric.shadows.ShadowDialog
import com.obvaza.android.app.utils.AppUtils
import localserver.LocalServers
import okhttp3.FormBody
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CalendarTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * Takes the current year and month and fixes the day at 15, so an event made on it falls
     * inside the month the calendar opens on, whatever today's day of the month is.
     */
    private val day = SimpleDateFormat("yyyy-MM").format(Calendar.getInstance().time) + "-15"

    /**
     * Logs in through the backend directly and leaves the app's stored session alone. This lets a
     * test get a token for an account other than the one signed in on the screens, such as an
     * event owner who invites the signed-in user.
     */
    private fun token(u: Accounts.User) = Accounts.post("v6/user/login", FormBody.Builder().add("Email", u.email).add("password", u.password)
        .add("Type", "email").add("device_info", "other").build()).getJSONObject("Data").getString("AccessToken")

    /** An event made by [owner] (its token) on the 15th of this month, 10:00 to 11:30. */
    private fun event(owner: String, name: String, members: String = "", on: String = day, colour: String = "#FF9800"): Int =
        Accounts.post("v6/eventCalender/event", FormBody.Builder().add("AccessToken", owner).add("EventAction", "Create").add("EventName", name)
            .add("Description", "Bring tea").add("StartDate", on).add("StartTime", "10:00:00").add("EndDate", on).add("EndTime", "11:30:00")
            .add("Reminder", "0:15").add("EventTypeColor", colour).add("Privacy", "1").add("EventMembers", members).build())
            .getJSONObject("Data").getInt("eventId")

    /**
     * With the default empty Filter this returns every event visible to the token's owner. The
     * tests read it to check what a screen actually sent to the backend.
     */
    private fun events(t: String, filter: String = "") = Accounts.post("v6/eventCalender/getCalendarEventList",
        FormBody.Builder().add("AccessToken", t).add("Filter", filter).build()).getJSONObject("Data").getJSONArray("EVENTLIST")

    /**
     * Treats children of the CalendarView from index 3 on as week rows of seven TextViews each. It
     * returns the first cell with the given text whose text colour is not 0, which is fully
     * transparent as an ARGB int, so hidden day cells are skipped. It throws if no cell matches.
     */
    private fun cell(cv: CalendarView, text: String): TextView =
        (3 until cv.childCount).flatMap { r -> (cv.getChildAt(r) as LinearLayout).let { row -> (0 until 7).map { row.getChildAt(it) as TextView } } }
            .first { it.text == text && it.currentTextColor != 0 }

    @Test
    fun calendarMarksEventDaysAndShowsTheDayEvents() {
        // Signing in stores the access token that the next line reads for the backend call.
        val me = Accounts.register(); Accounts.signIn(me)
        val id = event(AppUtils.getAccessToken(ctx), "Tea party")
        val screen = Robolectric.buildActivity(CustomCalViewActivity::class.java, Intent(ctx, CustomCalViewActivity::class.java)).setup().get()
        val cv = screen.findViewById<CalendarView>(R.id.compactcalendar_view)
        // compoundDrawables is ordered left, top, right, bottom, so index 3 is the marker under
        // the day number. The poll waits until the event list has arrived and the 15th is marked.
        assertTrue(LocalServers.idleUntil { cell(cv, "15").compoundDrawables[3] != null })
        assertNull(cell(cv, "16").compoundDrawables[3])
        cell(cv, "15").performClick()
        // This is a lambda so each call re-reads sample_day, whose children are rebuilt after the
        // tap. It gathers the event_title views of its direct children.
        val title = { screen.findViewById<View>(R.id.sample_day).let { v -> (v as android.view.ViewGroup).let { g -> (0 until g.childCount).mapNotNull { g.getChildAt(it).findViewById<TextView>(R.id.event_title) } } } }
        assertTrue(LocalServers.idleUntil { title().any { it.text == "Tea party" } })
        (title().first { it.text == "Tea party" }.parent as View).let { var v = it; while (!v.hasOnClickListeners()) v = v.parent as View; v.performClick() }
        // nextStartedActivity removes the intent from Robolectric's queue, so it can be read only
        // once.
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(NewEventDetailActivity::class.java.name, next.component!!.className)
        assertEquals("$id", next.getStringExtra("eventId"))
    }

    /**
     * Flattens a view tree depth-first into the texts of all its TextViews, so a test can look for
     * row contents without knowing the row layout.
     */
    private fun texts(v: View): List<String> = if (v is TextView) listOf(v.text.toString())
        else if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOf()

    @Test
    fun eventListShowsEventsUnderTheirDay() {
        Accounts.signIn(Accounts.register())
        val today = SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().time)
        event(AppUtils.getAccessToken(ctx), "Tea party", on = today)
        val screen = Robolectric.buildActivity(CustomCalViewActivity::class.java, Intent(ctx, CustomCalViewActivity::class.java)).setup().get()
        screen.findViewById<View>(R.id.imgEventList).performClick()
        // Robolectric lays nothing out on its own. Measuring and laying out at 1000x3000 makes the
        // RecyclerView bind its rows. The lambda returns null until the list view exists after the
        // tap.
        val list = { screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycleEventlist)?.also { it.measure(0, 0); it.layout(0, 0, 1000, 3000) } }
        assertTrue(LocalServers.idleUntil { list()?.let { texts(it).contains("Tea party") } == true })
        // The day header is expected as "Today - " followed by the weekday, month name and
        // two-digit day of the event's date.
        val header = SimpleDateFormat("EEEE, MMMM dd").format(SimpleDateFormat("yyyy-MM-dd").parse(today)!!)
        assertTrue(texts(list()!!).contains("Today - $header"))
    }

    @Test
    fun invitedFilterListsOnlyTheEventsOthersInvitedMeTo() {
        val me = Accounts.register()
        val today = SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().time)
        // Another account, posting with its own token, creates Picnic with the signed-in user's id
        // as its member, so that event reaches this user only by invitation.
        event(token(Accounts.register()), "Picnic", "${me.id}", today)
        Accounts.signIn(me)
        event(AppUtils.getAccessToken(ctx), "Tea party", on = today)
        val screen = Robolectric.buildActivity(CustomCalViewActivity::class.java, Intent(ctx, CustomCalViewActivity::class.java)).setup().get()
        screen.findViewById<View>(R.id.imgEventList).performClick()
        val list = { screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycleEventlist)?.also { it.measure(0, 0); it.layout(0, 0, 1000, 3000) }?.let { texts(it) } ?: listOf() }
        assertTrue(LocalServers.idleUntil { list().containsAll(listOf("Picnic", "Tea party")) })
        screen.findViewById<View>(R.id.txtFilterCreated).performClick()
        // The popup is found through the application shadow's latest popup window. It must be
        // measured and laid out before its rows exist for findViewHolderForAdapterPosition.
        val menu = shadowOf(ctx).latestPopupWindow.contentView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler_popup)
        menu.measure(0, 0); menu.layout(0, 0, 500, 500)
        menu.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // After the filter at position 2 is chosen, the list must keep the invited event and drop
        // the user's own event.
        assertTrue(LocalServers.idleUntil { list().contains("Picnic") && !list().contains("Tea party") })
    }

    @Test
    fun createEventSendsTheFormAndCloses() {
        val me = Accounts.register(); Accounts.signIn(me)
        // Hands the screen a start date in the "EEE, MMMM dd, yyyy" form, built from day.
        val create = Robolectric.buildActivity(NewCreateCalEventActivity::class.java, Intent(ctx, NewCreateCalEventActivity::class.java)
            .putExtra("showStarEndDate", SimpleDateFormat("EEE, MMMM dd, yyyy").format(SimpleDateFormat("yyyy-MM-dd").parse(day)!!))).setup().get()
        create.findViewById<EditText>(R.id.editEventName).setText("Book club")
        create.findViewById<EditText>(R.id.editDescription).setText("Chapter 3")
        // Parses back the start date the screen actually shows, so the backend value is compared
        // with what was displayed rather than with the extra that was passed in.
        val shownStart = SimpleDateFormat("yyyy-MM-dd").format(SimpleDateFormat("EEE, MMMM dd, yyyy").parse(create.findViewById<TextView>(R.id.txtStartDate).text.toString())!!)
        create.findViewById<View>(R.id.txtAllDone).performClick()
        // The activity finishes only after the create request succeeds, so a finished activity
        // means the event was stored.
        assertTrue(LocalServers.idleUntil { create.isFinishing })
        val e = events(AppUtils.getAccessToken(ctx)).getJSONObject(0)
        assertEquals("Book club", e.getString("eventName"))
        assertEquals("Chapter 3", e.getString("description"))
        assertEquals(shownStart, e.getString("startDate"))
    }

    @Test
    fun createEventWithoutNameIsRefused() {
        val me = Accounts.register(); Accounts.signIn(me)
        val create = Robolectric.buildActivity(NewCreateCalEventActivity::class.java, Intent(ctx, NewCreateCalEventActivity::class.java)).setup().get()
        create.findViewById<View>(R.id.txtAllDone).performClick()
        // A condition that never holds just lets a second pass, so any stray request would have
        // time to land before the checks.
        LocalServers.idleUntil(1000) { false }
        assertEquals(ctx.getString(R.string.error_eventtitle_required), ShadowToast.getTextOfLatestToast())
        // Besides the toast, nothing may reach the backend: the signed-in user's event list stays
        // empty.
        assertEquals(0, events(AppUtils.getAccessToken(ctx)).length())
    }

    @Test
    fun inviteeSeesTheEventAndAccepts() {
        val owner = Accounts.register(); val guest = Accounts.register()
        val id = event(token(owner), "Picnic", "${guest.id}")
        Accounts.signIn(guest)
        val detail = Robolectric.buildActivity(NewEventDetailActivity::class.java, Intent(ctx, NewEventDetailActivity::class.java).putExtra("eventId", "$id")).setup().get()
        // The title appears only once the detail request has returned, so the remaining checks
        // wait on it.
        assertTrue(LocalServers.idleUntil { detail.findViewById<TextView>(R.id.txtTitle).text == "Picnic" })
        assertEquals("Bring tea", detail.findViewById<TextView>(R.id.txtDesc).text.toString())
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.layAcceptReject).visibility)
        detail.findViewById<View>(R.id.txtAccept).performClick()
        assertTrue(LocalServers.idleUntil { detail.findViewById<View>(R.id.layAcceptReject).visibility == View.GONE })
        // After accepting, the counts show the guest as the one reply and leave no pending
        // invitees.
        assertEquals("1 RSVP 0 Pending", detail.findViewById<TextView>(R.id.txtRsvp).text.toString())
    }

    /** Stand-in for the device calendar (CalendarContract provider): one visible calendar holding the rows of [events]. */
    class DeviceCalendar : android.content.ContentProvider() {
        /**
         * This list is static, so it lives across provider instances and tests. Tests clear it
         * before adding rows.
         */
        companion object { val events = ArrayList<Array<Any?>>() }
        override fun onCreate() = true
        /**
         * Picks the result by URI path alone and ignores selection and arguments. Paths under
         * /calendars get one calendar with id 1. Any other path gets every stored row, with
         * columns in the order the rows in events are built.
         */
        override fun query(uri: android.net.Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): android.database.Cursor =
            if (uri.path!!.startsWith("/calendars")) android.database.MatrixCursor(arrayOf("_id", "name", "account_name", "account_type")).apply { addRow(arrayOf<Any?>(1L, "Home", "me@mail.example", "local")) }
            else android.database.MatrixCursor(arrayOf("_id", "calendar_id", "name", "account_name", "account_type", "title", "description", "eventLocation", "dtstart", "dtend",
                "eventTimezone", "eventColor")).apply { events.forEach { addRow(it) } }
        /**
         * Writes and type lookups do nothing, so only reads are served.
         */
        override fun getType(uri: android.net.Uri): String? = null
        override fun insert(uri: android.net.Uri, values: android.content.ContentValues?): android.net.Uri? = null
        override fun delete(uri: android.net.Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: android.net.Uri, values: android.content.ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun deviceCalendarEventsAreImported() {
        Accounts.signIn(Accounts.register())
        val start = SimpleDateFormat("yyyy-MM-dd HH:mm").parse("$day 18:00")!!.time
        DeviceCalendar.events.clear()
        // Row values follow the event cursor's column order. The end is 3600000 ms after the
        // start, one hour later, and calendar_id "1" points at the single calendar.
        DeviceCalendar.events.add(arrayOf<Any?>(7L, "1", "Home", "me@mail.example", "local", "Dentist", "Check-up", "", "$start", "${start + 3600000}", "UTC", 0))
        // Registers the provider under the calendar provider's authority so that calendar queries
        // reach it.
        Robolectric.buildContentProvider(DeviceCalendar::class.java).create("com.android.calendar")
        // Reading the device calendar needs this runtime permission, which the test grants before
        // the sync is triggered.
        shadowOf(ctx).grantPermissions(android.Manifest.permission.READ_CALENDAR)
        val screen = Robolectric.buildActivity(NewCalendarSettingActivity::class.java, Intent(ctx, NewCalendarSettingActivity::class.java)).setup().get()
        screen.findViewById<View>(R.id.btnSyncEvent).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(LocalServers.idleUntil { events(AppUtils.getAccessToken(ctx)).length() == 1 })
        val e = events(AppUtils.getAccessToken(ctx)).getJSONObject(0)
        assertEquals("Dentist", e.getString("eventName"))
        assertEquals("$day 18:00:00", e.getString("eventStartDate"))
    }

    /** An event whose colour is no colour code (a hex without its #) opens on its page and in its editor. */
    @Test
    fun eventWhoseColourIsNoColourCodeOpensAndEdits() {
        Accounts.signIn(Accounts.register())
        // The colour is sent as a bare hex with no leading #, and both screens must still open.
        val id = event(AppUtils.getAccessToken(ctx), "Choir", colour = "2196F3")
        val detail = Robolectric.buildActivity(NewEventDetailActivity::class.java, Intent(ctx, NewEventDetailActivity::class.java).putExtra("eventId", "$id")).setup().get()
        assertTrue(LocalServers.idleUntil { detail.findViewById<TextView>(R.id.txtTitle).text == "Choir" })
        assertEquals("Does not repeat", detail.findViewById<TextView>(R.id.txtRepeatType).text.toString())
        detail.findViewById<View>(R.id.imgEdit).performClick()
        // The editor is opened for a result, so its intent comes from nextStartedActivityForResult
        // rather than nextStartedActivity.
        val edit = Robolectric.buildActivity(NewCreateCalEventActivity::class.java, shadowOf(detail).nextStartedActivityForResult.intent).setup().get()
        assertTrue(LocalServers.idleUntil { edit.findViewById<EditText>(R.id.editEventName).text.toString() == "Choir" })
    }
}
