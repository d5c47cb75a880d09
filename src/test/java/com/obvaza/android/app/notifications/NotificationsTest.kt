/*
 * Robolectric tests that drive the app's notification paths against local servers: backend form
 * posts set up social events (friend requests, follows, removals), then the notification tab, the
 * FCM service, broadcast receivers, the splash alarm and the download receiver are run, and their
 * notifications, rows or server state are checked. The token and api helpers build form posts for
 * Accounts.post, and notificationTypes reads the server's list back. The row and shows helpers
 * find a rendered list row by its text after a forced layout. Asynchronous results are awaited by
 * polling conditions through LocalServers.idleUntil.
 */
package com.obvaza.android.app.notifications

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.obvaza.android.app.Accounts
import com.obvaza.android.app.R
import com.obvaza.android.app.activityModule.ActivityFragment
import com.obvaza.android.app.activityModule.BottomSheetActivityFilterFragment
import com.obvaza.android.app.broadcast_receiver.DownloadReceiver
import com.obvaza.android.app.fcm.AlarmReceiver
import com.obvaza.android.app.fcm.FCM
import com.obvaza.android.app.fcm.NotificationBroadcastReceiver
import com.obvaza.android.app.newdesign.ui.activity.LoginActivity
import com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity
import com.obvaza.android.app.ui.activity.SplashActivity
import com.obvaza.android.app.ui.fragment.NotificationsFragment
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import localserver.LocalServers
import okhttp3.FormBody
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    /**
     * A getter rather than an initializer, so each access returns the current test's application
     * instead of one captured earlier.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()

    /** DatabaseHelper keeps its first instance statically; each test has a new application whose database the last one closed. */
    @Before
    fun freshDatabase() {
        // The null receiver sets the static field; the new helper is built on this test's
        // application.
        DatabaseHelper::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, DatabaseHelper(app))
    }

    /**
     * Logs in by email and takes Data.AccessToken; a reply without these keys throws a
     * JSONException, which fails the test.
     */
    private fun token(u: Accounts.User): String = Accounts.post("v6/user/login", FormBody.Builder().add("Email", u.email)
        .add("password", u.password).add("Type", "email").add("device_info", "test").build()).getJSONObject("Data").getString("AccessToken")

    /**
     * Every request carries AccessToken first, then each pair as a form field.
     */
    private fun api(path: String, token: String, vararg kv: Pair<String, Any>): JSONObject {
        val form = FormBody.Builder().add("AccessToken", token)
        // Values are stringified with toString, so "Type" to 1 is sent as "1".
        kv.forEach { form.add(it.first, it.second.toString()) }
        return Accounts.post(path, form.build())
    }

    private fun notificationTypes(token: String): List<String> {
        val l = api("v7/user/notifications", token).getJSONObject("Data").getJSONArray("IstNotifications")
        // Keeps the server's order, so a caller comparing with a list also checks the order.
        return (0 until l.length()).map { l.getJSONObject(it).getString("NotificationType") }
    }

    private fun row(list: RecyclerView, text: String): View? {
        // An exact 1080 by 4000 measure and layout makes the list attach its rows as children; the
        // tall height lets several rows attach at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // Only attached children are searched, so a row laid out below 4000 px is not found.
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { shows(it, text) }
    }

    /**
     * Matches a substring, searching depth first through nested view groups.
     */
    private fun shows(v: View, text: String): Boolean =
        (v is TextView && v.text.toString().contains(text)) || (v is ViewGroup && (0 until v.childCount).any { shows(v.getChildAt(it), text) })

    /**
     * Throws NoSuchElementException if the notifications fragment is not among the activity's
     * fragments.
     */
    private fun notifications(home: FragmentActivity): NotificationsFragment =
        home.supportFragmentManager.fragments.first { it is NotificationsFragment } as NotificationsFragment

    /** Hands the pushes the backend queued for [user] to the app's FCM service, as Firebase would. */
    private fun deliverPushes(user: Accounts.User): List<Map<String, String>> {
        // The pushes the local backend recorded for this user id.
        val pushes = LocalServers.backend.pushes(user.id)
        // setupService runs the service's creation lifecycle, as the system would before
        // delivering a message.
        val fcm = Robolectric.setupService(FCM::class.java)
        // Each push map becomes a Bundle of string extras, the form RemoteMessage reads its data
        // from; pushes are delivered in the backend's order.
        pushes.forEach { p -> fcm.onMessageReceived(RemoteMessage(Bundle().apply { p.forEach { (k, v) -> putString(k, v) } })) }
        // Returned so callers can assert which push types were delivered.
        return pushes
    }

    /** The notification tab lists what others did; selecting one and deleting it removes it on the server, the rest stay. */
    @Test
    fun notificationTabListsNotificationsAndDeletesTheSelectedOne() {
        val a = Accounts.register()
        val b = Accounts.register()
        val c = Accounts.register()
        // b's friend request and c's follow give a two entries made by others.
        api("v6/user/send_friend_request", token(b), "FriendID" to a.id, "Type" to 1)
        api("v6/user/follow", token(c), "SubscribeId" to a.id)
        val home = Accounts.open<NewHomeActivity>(Accounts.signIn(a).putExtra("fromView", 4))
        val fragment = notifications(home)
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.activityList)
        // fromView 4 makes the tab ask for page 1 twice: select only once both replies were handled
        val http = (ApiClient.getClient().callFactory() as OkHttpClient).dispatcher
        // Requires that the app's OkHttp client has no running or queued calls and that the main
        // looper is idle, besides both rows being shown, so no late reply rebinds the list
        // afterwards.
        assertTrue(LocalServers.idleUntil { http.runningCallsCount() + http.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle &&
            row(list, "${b.name} sent you a friend request") != null && row(list, "${c.name} started following you") != null })
        // A long click on the row's mainLayout selects it; deleteBtn then asks for confirmation in
        // an AlertDialog.
        row(list, "started following you")!!.findViewById<View>(R.id.mainLayout).performLongClick()
        fragment.view!!.findViewById<View>(R.id.deleteBtn).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The app's stored token is used so the check reads the list of the signed-in user.
        val t = AppUtils.getAccessToken(app)
        // Only the friend request remains once the follow entry is deleted on the server.
        assertTrue(LocalServers.idleUntil { notificationTypes(t) == listOf("FriendRequest") })
    }

    /** A FriendRequest push shows a notification with Accept; its action makes the two users friends. */
    @Test
    fun friendRequestPushShowsANotificationWhoseAcceptMakesUsFriends() {
        val a = Accounts.register()
        val b = Accounts.register()
        // a is signed in before the pushes arrive, so the app has a session to handle them.
        Accounts.signIn(a)
        api("v6/user/send_friend_request", token(b), "FriendID" to a.id, "Type" to 1)
        assertEquals(listOf("FriendRequest"), deliverPushes(a).map { it["Type"] })
        val manager = app.getSystemService(NotificationManager::class.java)
        // single() fails if no notification or more than one was posted.
        val posted = shadowOf(manager).allNotifications.single()
        val accept = posted.actions.first { it.title == app.getString(R.string.btnAcceptFriendRequest) }
        val intent = shadowOf(accept.actionIntent).savedIntent
        assertEquals(NotificationBroadcastReceiver::class.java.name, intent.component!!.className)
        // The receiver is called directly with the action's saved intent; the action's pending
        // intent is not sent.
        NotificationBroadcastReceiver().onReceive(app, intent)
        val tb = token(b)
        assertTrue(LocalServers.idleUntil {
            // The trailing comma ends the id's match, so an id of 12 does not match a user 123.
            api("v6/user/friendlist", tb).getJSONObject("Data").getJSONArray("lstContact").toString().contains("\"UserID\":${a.id},")
        })
    }

    /** A DeleteFriend push removes that friend from the local friend table. */
    @Test
    fun deleteFriendPushRemovesTheFriendLocally() {
        val a = Accounts.register()
        val b = Accounts.register()
        api("v6/user/send_friend_request", token(b), "FriendID" to a.id, "Type" to 1)
        val t = token(a)
        // a accepts on a separate session and logs out before the app signs in as a.
        api("v6/user/fried_request_accept_reject", t, "FriendID" to b.id, "RequestType" to "accept")
        api("v6/user/logout", t)
        Accounts.signIn(a)
        // runCatching turns a failing read into null, so the poll keeps waiting instead of
        // failing.
        val friends = { runCatching { DatabaseHelper.getInstance(app).getAllPMFriends(a.id, 1, "", 200).map { it.userId } }.getOrNull() }
        assertTrue(LocalServers.idleUntil { friends() == listOf(b.id) })
        api("v6/user/remove_friend", token(b), "FriendID" to a.id)
        // Earlier pushes for a are delivered too, in order; only the last must be DeleteFriend.
        assertEquals("DeleteFriend", deliverPushes(a).last()["Type"])
        // The friend must leave the local table, not just the server.
        assertTrue(LocalServers.idleUntil { friends() == emptyList<Int>() })
    }

    /** The splash screen sets the 3-day alarm; when it fires in the background it posts a reminder that opens the login screen. */
    @Test
    fun splashSetsTheThreeDayAlarmWhoseReminderOpensLogin() {
        // Only the access matters: the expression's value is unused.
        LocalServers.backend
        Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
        // 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms; single fails unless exactly one alarm repeats
        // at that interval.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single { it.interval == 3L * 24 * 60 * 60 * 1000 }
        val fired = shadowOf(alarm.operation).savedIntent
        // With no running processes listed, the receiver sees the app as in the background.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(emptyList())
        // The alarm's saved intent is handed to the receiver directly.
        AlarmReceiver().onReceive(app, fired)
        val reminder = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(LoginActivity::class.java.name, shadowOf(reminder.contentIntent).savedIntent.component!!.className)
    }

    /** When a download the app started finishes, DownloadReceiver posts a notification that opens the Downloads list. */
    @Test
    fun finishedDownloadPostsANotificationThatOpensDownloads() {
        AppUtils.getFileImageDownload(app, LocalServers.backend.baseUrl() + "files/photo.jpg", true)
        val downloads = app.getSystemService(DownloadManager::class.java)
        // use closes the cursor; the first row holds the id of the download just started.
        val id = downloads.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID)) }
        // Robolectric's download manager never finishes on its own, so the request is marked
        // successful by hand.
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL)
        // The completion broadcast is delivered directly, with the download's id as its extra.
        DownloadReceiver().onReceive(app, Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        val done = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(done.contentIntent).savedIntent.action)
    }

    /** A row held down starts selecting and stays selected when the finger lifts. */
    @Test
    fun rowHeldDownStaysSelectedWhenTheFingerLifts() {
        val a = Accounts.register()
        // The follow gives a exactly one row to select.
        api("v6/user/follow", token(Accounts.register()), "SubscribeId" to a.id)
        val fragment = notifications(Accounts.open<NewHomeActivity>(Accounts.signIn(a).putExtra("fromView", 4)))
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.activityList)
        val http = (ApiClient.getClient().callFactory() as OkHttpClient).dispatcher
        assertTrue(LocalServers.idleUntil { http.runningCallsCount() + http.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle &&
            row(list, "started following you") != null })
        val held = row(list, "started following you")!!.findViewById<View>(R.id.mainLayout)
        // A down event at (1, 1) in the row's own coordinates.
        held.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // Idling twice the long-press timeout lets the long-press callback run before the finger
        // lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2L * ViewConfiguration.getLongPressTimeout()))
        held.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // Lets work posted after the up event run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // A visible deleteLay means selection mode is still on.
        assertEquals(View.VISIBLE, fragment.view!!.findViewById<View>(R.id.deleteLay).visibility)
    }

    /** The activity feed's filter sheet, open while the screen is recreated (a rotation), comes back with its twelve filters. */
    @Test
    fun activityFilterSheetComesBackWhenTheScreenIsRecreated() {
        val home = Robolectric.buildActivity(NewHomeActivity::class.java, Accounts.signIn(Accounts.register())).setup()
        // no tab hosts the activity feed: it is put where a tab's page goes
        val feed = ActivityFragment()
        // commitNow adds the fragment synchronously, so its view exists for the next line.
        home.get().supportFragmentManager.beginTransaction().replace(R.id.fragment_container, feed).commitNow()
        feed.requireView().findViewById<View>(R.id.menuBtn).performClick()
        // A function rather than a value, since the fragment is looked up again after recreate
        // replaces it.
        val sheet = { home.get().supportFragmentManager.fragments.firstOrNull { it is BottomSheetActivityFilterFragment } }
        // The sheet appears asynchronously after the click.
        assertTrue(LocalServers.idleUntil { sheet()?.view != null })
        // Destroys and rebuilds the activity; the restored fragment manager brings the sheet back.
        home.recreate()
        // The double-bang fails the test if the sheet or its list adapter was not restored.
        assertEquals(12, sheet()!!.requireView().findViewById<RecyclerView>(R.id.recyclerFilterList).adapter!!.itemCount)
    }
}
