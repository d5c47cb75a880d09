/*
 * Drives the app's call features end to end under Robolectric against the local backend. Users are
 * registered, and one side's screens are opened from real buttons or intents. Pushes the backend
 * records for the other user are then fed into a fresh FCM service to play that user's device.
 * Several devices share one process, so switchTo swaps the stored session and callService binds a
 * new call service before each call screen. Static state (DatabaseHelper's instance and the
 * call-running flags in Constant) is reset around every test. Helpers assert conditions through
 * LocalServers.idleUntil so network and looper work can finish before assertions run.
 */
package com.obvaza.android.app.calls

import android.Manifest
import android.app.Activity
import android.app.Service
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.obvaza.android.app.Accounts
import com.obvaza.android.app.R
import com.google.firebase.messaging.RemoteMessage
import com.obvaza.android.app.fcm.FCM
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.newdesign.ui.activity.VoicemailListActivity
import com.obvaza.android.app.ui.activity.CallDetailsActivity
import com.obvaza.android.app.ui.activity.InviteMemberForCall
import com.obvaza.android.app.ui.activity.UserCallHistoryActivity
import com.obvaza.android.app.ui.fragment.BottomSheetGroupMemberFragment
import com.obvaza.android.app.ui.fragment.GroupListFragment
import com.obvaza.android.app.ui.fragment.NotificationsFragment
import com.obvaza.android.app.ui.fragment.VoiceMailFragment
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.video_call.GroupVideoCallActivity
import com.obvaza.android.app.video_call.service.VideoCallService
import com.obvaza.android.app.voice_call.AudioCallActivity
import com.obvaza.android.app.voice_call.GroupAudioCallActivity
import com.obvaza.android.app.voice_call.service.AudioCallService
import localserver.LocalServers
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CallsTest {
    /**
     * Read when JUnit creates the instance, which JUnit 4 does once per test method, so this is
     * the application of the test that is running.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** DatabaseHelper keeps its first instance statically; each test has a new application whose database the last one closed. */
    @Before
    fun freshDatabase() {
        // Reflection is needed because the field is private; passing null as the receiver works
        // only because the field is static, and the new helper is bound to this test's
        // application.
        DatabaseHelper::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, DatabaseHelper(app))
    }

    /** A call screen left open keeps its running-call flag set (a static, kept from test to test): no call runs after a test. */
    @After
    fun noCallRunning() {
        Constant.IS_VOICE_GROUP_CALLING_RUNNING = false
        Constant.IS_VIDEO_CALLING_RUNNING = false
        Constant.IS_VIDEO_GROUP_CALLING_RUNNING = false
    }

    /** bindService creates no service under Robolectric: each call member gets its own call service. */
    private fun callService(type: Class<out Service> = AudioCallService::class.java) {
        // The service goes through create so that onBind can hand out its binder; a second call
        // screen in the same test calls this again and gets a separate service.
        val service = Robolectric.buildService(type).create().get()
        // Any bindService whose Intent matches Intent(app, type) now receives that binder, so the
        // call screen built afterwards connects to the service just created.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, type), ComponentName(app, type), service.onBind(Intent()))
    }

    /** The other member's device: its session is the one stored in the app's preferences from here on. */
    private fun switchTo(user: Accounts.User) {
        // These three preference keys make up the session as this test sets it; the token comes
        // from a fresh login, not from the earlier sign-in.
        PreferenceManager.setIntPreference(app, "userID", user.id)
        PreferenceManager.setStringPreference(app, "accessToken", token(user))
        PreferenceManager.setStringPreference(app, "displayName", user.name)
    }

    /**
     * Each call logs the user in again by email through v6/user/login and returns Data.AccessToken
     * from the reply, so callers that need the token twice log in twice.
     */
    private fun token(user: Accounts.User): String = Accounts.post("v6/user/login", FormBody.Builder().add("Type", "email")
        .add("Email", user.email).add("password", user.password).build()).getJSONObject("Data").getString("AccessToken")

    /**
     * Every call screen used here shows its state in a TextView with id txtStatus, which the waits
     * below read.
     */
    private fun status(a: Activity) = a.findViewById<TextView>(R.id.txtStatus).text.toString()

    /**
     * A side counts as connected when its status shows the connected string or a two-digit pair
     * timer such as "00:07".
     */
    private fun connected(a: Activity) = status(a).let { it == a.getString(R.string.callConnected) || it.matches(Regex("\\d\\d:\\d\\d")) }

    private fun push(data: Map<String, String>) {
        // Values are put in as strings because that is how the backend's stored pushes come back
        // from awaitPush.
        val bundle = android.os.Bundle()
        data.forEach { (k, v) -> bundle.putString(k, v) }
        // A freshly created FCM service receives the bundle as a RemoteMessage, so the app's own
        // push handling runs in this process as on the receiving phone.
        Robolectric.buildService(FCM::class.java).create().get().onMessageReceived(RemoteMessage(bundle))
    }

    private fun awaitPush(user: Accounts.User, type: String): Map<String, String> {
        var found: Map<String, String>? = null
        // The backend's pushes for the user are read again on each poll, and the last one in the
        // list with a matching Type is kept. If none ever arrives, the assertion fails instead of
        // returning null.
        assertTrue(LocalServers.idleUntil { found = LocalServers.backend.pushes(user.id).lastOrNull { it["Type"] == type }; found != null })
        return found!!
    }

    /** The call screen, not made visible: its members' endless fade animation would keep Robolectric's looper busy forever. */
    private fun screen(intent: Intent) = Robolectric.buildActivity(GroupAudioCallActivity::class.java, intent).create().start().resume().get()

    /** The caller taps a call button (they all go through AppUtils.getAudioVideoCallIntent): the call screen opens for a one-to-one call. */
    private fun callFromButton(caller: Accounts.User, callee: Accounts.User): GroupAudioCallActivity {
        Accounts.signIn(caller)
        // A bare Activity is enough to start the call from, because only the intent it starts is
        // used.
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The empty string and false are passed as they stand; "Profile Activity" is the caller
        // label given by this test.
        AppUtils.getAudioVideoCallIntent(screen, callee.name, "", callee.id, false, "Profile Activity")
        // The intent started by the helper is taken off the shadow's queue; it is not launched,
        // and it is built into a screen below.
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(GroupAudioCallActivity::class.java.name, intent.component!!.className)
        // A one-to-one call is expected to carry groupId "0", which matches the IsGroupCall "0"
        // checked on the callee's ring.
        assertEquals("0", intent.getStringExtra("groupId"))
        // Bound before the screen is built, so the screen's bind finds a service.
        callService()
        return screen(intent)
    }

    @Test
    fun callButtonRingsTheFriendAndHangingUpLeavesAMissedCall() {
        // The value is discarded, so only the effect of LocalServers.backend's getter counts here;
        // it runs before any account is registered.
        LocalServers.backend
        val caller = Accounts.register()
        val callee = Accounts.register()
        val a = callFromButton(caller, callee)
        // The callee's ring push carries the VoiceCallId that later pushes for this call are
        // matched against.
        val ring = awaitPush(callee, "GroupCall")
        assertEquals("0", ring["IsGroupCall"])
        assertTrue(LocalServers.idleUntil { status(a) == app.getString(R.string.ringing) })
        // The caller hangs up while still ringing, so nobody answered and the backend's next push
        // to the callee is a MissedCall for the same id.
        a.findViewById<View>(R.id.relativeCloseCall).performClick()
        assertTrue(a.isFinishing)
        assertEquals(ring["VoiceCallId"], awaitPush(callee, "MissedCall")["VoiceCallId"])
    }

    @Test
    fun incomingCallPushRingsAndAcceptingConnectsBothSides() {
        LocalServers.backend
        val caller = Accounts.register()
        val callee = Accounts.register()
        val a = callFromButton(caller, callee)
        val ring = awaitPush(callee, "GroupCall")
        // From here on the app's preferences hold the callee's session, so the push handler and
        // the second screen act as the callee.
        switchTo(callee)
        // The caller's open screen set this static flag in the same process; clearing it makes the
        // callee look like a phone with no call running.
        Constant.IS_VOICE_GROUP_CALLING_RUNNING = false
        push(ring)
        var open: Intent? = null
        // Each poll takes the next started activity; any start that is not the group audio screen
        // is consumed and dropped.
        assertTrue(LocalServers.idleUntil { open = shadowOf(app).nextStartedActivity; open?.component?.className == GroupAudioCallActivity::class.java.name })
        // The callee's screen gets its own service, separate from the one the caller's screen is
        // bound to.
        callService()
        val b = screen(open!!)
        assertEquals(app.getString(R.string.ringing), status(b))
        // The callee's ringing reaches the caller as a GroupCallStatus push whose Status is
        // Ringing.
        assertEquals("Ringing", awaitPush(caller, "GroupCallStatus")["Status"])
        b.findViewById<View>(R.id.relativeReceiverAcceptButton).performClick()
        // Both screens must reach the connected state, from the same accept tap on the callee's
        // side.
        assertTrue(LocalServers.idleUntil { connected(a) && connected(b) })
    }

    private fun api(path: String, token: String, vararg kv: Pair<String, Any>): JSONObject {
        // AccessToken always goes first. Each pair's value is sent as its toString, so an Int id
        // such as 42 goes as "42".
        val form = FormBody.Builder().add("AccessToken", token)
        kv.forEach { form.add(it.first, it.second.toString()) }
        return Accounts.post(path, form.build())
    }

    private fun next(started: () -> Intent?): Intent {
        var next: Intent? = null
        // Started intents without a component are consumed and skipped; only an explicit intent
        // ends the wait.
        assertTrue(LocalServers.idleUntil { next = started(); next?.component != null })
        return next!!
    }

    private fun laidOut(list: RecyclerView): RecyclerView {
        // A RecyclerView that was never measured and laid out has no children. An exact 1080x4000
        // pass binds as many rows as fit that height, and rows beyond it are not searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list
    }

    /** The row of [list] that shows [text], after a layout pass. */
    private fun row(list: RecyclerView, text: String): View? =
        laidOut(list).let { l -> (0 until l.childCount).map { l.getChildAt(it) }.firstOrNull { shows(it, text) } }

    /**
     * Matching uses contains, so a row whose text includes the name as part of a longer text also
     * matches.
     */
    private fun shows(v: View, text: String): Boolean =
        (v is TextView && v.text.toString().contains(text)) || (v is ViewGroup && (0 until v.childCount).any { shows(v.getChildAt(it), text) })

    /**
     * The fragment comes before its children, one level at a time, so a match at the top level
     * wins over a nested one.
     */
    private fun all(l: List<Fragment>): List<Fragment> = l + l.flatMap { all(it.childFragmentManager.fragments) }

    /**
     * The first fragment of type T in that order, or null while none exists yet.
     */
    private inline fun <reified T : Fragment> fragment(activity: FragmentActivity): T? =
        all(activity.supportFragmentManager.fragments).firstNotNullOfOrNull { it as? T }

    /** A group of [owner]'s with [members], made on the backend; the owner's session there ends again (the app signs in next). */
    private fun group(owner: Accounts.User, name: String, vararg members: Accounts.User) {
        // The owner's login here is separate from the app's session that groupCall signs in later.
        val t = token(owner)
        // Member ids are joined with commas, for example "12,13".
        api("v6/group/create_edit_group", t, "GroupName" to name, "GroupMembers" to members.joinToString(",") { "${it.id}" })
        // Logging out ends the session just made; the app signs in for the owner afterwards.
        api("v6/user/logout", t)
    }

    /** [caller] taps [button] on a group's row in the contacts tab, picks [members] in the member sheet and taps [call]: the call screen's intent. */
    private fun groupCall(caller: Accounts.User, group: String, button: Int, members: List<Accounts.User>, call: Int): Intent {
        // The sign-in intent is opened with fromView 6, the value this test pairs with the groups
        // tab below.
        val intent = Accounts.signIn(caller).putExtra("fromView", 6)
        // The local database has to list the caller's groups first; runCatching counts a query
        // that throws as not ready yet.
        assertTrue(LocalServers.idleUntil { runCatching { DatabaseHelper.getInstance(app).getAllPMGroups(caller.id, "").isNotEmpty() }.getOrDefault(false) })
        val home = Accounts.open<FragmentActivity>(intent)
        // Tab index 1 is the tab that shows GroupListFragment.
        home.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        assertTrue(LocalServers.idleUntil { fragment<GroupListFragment>(home)?.view != null })
        val groups = fragment<GroupListFragment>(home)!!.requireView().findViewById<RecyclerView>(R.id.friendList)
        assertTrue(LocalServers.idleUntil { row(groups, group) != null })
        // The call or video button of that group's row opens BottomSheetGroupMemberFragment.
        row(groups, group)!!.findViewById<View>(button).performClick()
        assertTrue(LocalServers.idleUntil { fragment<BottomSheetGroupMemberFragment>(home)?.view != null })
        val sheet = fragment<BottomSheetGroupMemberFragment>(home)!!.requireView()
        val list = sheet.findViewById<RecyclerView>(R.id.recyclerGroupMember)
        for (m in members) {
            assertTrue(LocalServers.idleUntil { row(list, m.name) != null })
            // Each tap on a member's row picks that member; members are picked in the order given.
            row(list, m.name)!!.findViewById<View>(R.id.rlGroupMember).performClick()
        }
        sheet.findViewById<View>(call).performClick()
        // The call screen's intent is returned unlaunched, so the test can bind a service before
        // building the screen.
        return next { shadowOf(home).nextStartedActivity }
    }

    /** The member picked in InviteMemberForCall, handed back to the call screen that opened it. */
    private fun invite(call: Activity, user: Accounts.User) {
        val invite = next { shadowOf(call).nextStartedActivity }
        assertEquals(InviteMemberForCall::class.java.name, invite.component!!.className)
        // The result answers the exact invite intent with RESULT_OK and a ContactBean that carries
        // only the user's id and name.
        shadowOf(call).receiveResult(invite, Activity.RESULT_OK, Intent().putExtra("contactBean", ContactBean().apply { userId = user.id; userDisplayName = user.name }))
    }

    /** A group row's call button rings the picked members; on the call screen the caller mutes, adds a member and removes one. */
    @Test
    fun groupVoiceCallMutesAddsAndRemovesMembers() {
        LocalServers.backend
        // Four new users: a owns the group and calls, b and c are picked members, and d is added
        // during the call.
        val (a, b, c, d) = List(4) { Accounts.register() }
        group(a, "Band", b, c)
        val intent = groupCall(a, "Band", R.id.imgGroupCall, listOf(b, c), R.id.rlGroupCall)
        callService()
        val call = screen(intent)
        val id = awaitPush(b, "GroupCall")["VoiceCallId"]!!
        // Both members' rings carry the same VoiceCallId, so one call rang them both.
        assertEquals(id, awaitPush(c, "GroupCall")["VoiceCallId"])
        // b accepts through the API, not through a screen of its own, so only the caller's screen
        // is on show.
        api("v8/audio_call/accept_reject_end_group_audio", token(b), "GroupAudioCallID" to id, "Status" to "Accept")
        // The accept reaches the caller only when its GroupCallStatus push is fed to the FCM
        // service here.
        push(awaitPush(a, "GroupCallStatus"))
        val add = call.findViewById<View>(R.id.imgAddMember)
        // The caller's add-member button has to be visible before the mute, add and remove steps
        // begin.
        assertTrue(LocalServers.idleUntil { add.visibility == View.VISIBLE })

        call.findViewById<View>(R.id.imgMute).performClick()
        val mute = awaitPush(b, "GroupCallMute")
        // The mute push to b carries Status "1" and the muting caller's id as text.
        assertEquals("1" to "${a.id}", mute["Status"] to mute["UserID"])

        add.performClick()
        invite(call, d)
        // The invited member is rung into the same call, with the same VoiceCallId.
        assertEquals(id, awaitPush(d, "GroupCall")["VoiceCallId"])

        val members = call.findViewById<RecyclerView>(R.id.recyclerGroupAudioCall)
        // The row with c's name is found after a layout pass, and its cancel icon removes c.
        row(members, c.name)!!.findViewById<View>(R.id.iv_cancel_user).performClick()
        // The removed member is told with a GroupCallStatus push whose Status is RemoveByCreator.
        assertEquals("RemoveByCreator", awaitPush(c, "GroupCallStatus")["Status"])
        // The row of the removed member then leaves the caller's list.
        assertTrue(LocalServers.idleUntil { row(members, c.name) == null })
    }

    /** A group row's video button calls the picked member; both video screens connect, receive each other's stream and count the call time; the caller adds a member and removes it. */
    @Test
    fun groupVideoCallConnectsCountsTimeAndTheCallerAddsAndRemovesAMember() {
        LocalServers.backend
        val (a, b, c) = List(3) { Accounts.register() }
        group(a, "Crew", b, c)
        // Only b is picked, so c stays out of the call until the caller invites it.
        val intent = groupCall(a, "Crew", R.id.imgVideoCall, listOf(b), R.id.rlGroupVideoCall)
        callService(VideoCallService::class.java)
        val caller = Robolectric.buildActivity(GroupVideoCallActivity::class.java, intent).create().start().resume().get()
        val ring = awaitPush(b, "GroupVideoCall")
        switchTo(b)
        // Both flags are cleared, because the caller's open video screen shares this process with
        // the callee's.
        Constant.IS_VIDEO_CALLING_RUNNING = false
        Constant.IS_VOICE_GROUP_CALLING_RUNNING = false
        push(ring)
        val open = next { shadowOf(app).nextStartedActivity }
        assertEquals(GroupVideoCallActivity::class.java.name, open.component!!.className)
        callService(VideoCallService::class.java)
        val callee = Robolectric.buildActivity(GroupVideoCallActivity::class.java, open).create().start().resume().get()
        callee.findViewById<View>(R.id.relativeReceiverAcceptButton).performClick()
        // Matches a status of 00:00:01 through 00:00:09, so both timers are in
        // hours:minutes:seconds form and already past zero.
        val ticking = Regex("00:00:0[1-9]")
        assertTrue(LocalServers.idleUntil { status(caller).matches(ticking) && status(callee).matches(ticking) })
        // Each side must have exactly one receive-only connection, and it must be connected.
        assertTrue(LocalServers.idleUntil { hears(caller) == listOf(true) && hears(callee) == listOf(true) })

        // The caller's session is restored before the caller acts again.
        switchTo(a)
        caller.findViewById<View>(R.id.imgAddMember).performClick()
        invite(caller, c)
        assertEquals(ring["VoiceCallId"], awaitPush(c, "GroupVideoCall")["VoiceCallId"])
        val tiles = caller.findViewById<RecyclerView>(R.id.recyclerGroupVideoCall)
        // The tile count rises to 3 once c is added.
        assertTrue(LocalServers.idleUntil { tiles.adapter!!.itemCount == 3 })
        // Position 2 is the tile the test treats as c's; the layout pass lets a holder exist for
        // it before its cancel icon is tapped.
        laidOut(tiles).findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.ivCancelUser).performClick()
        // The removal reaches c as a GroupCallVideoStatus push whose Status is RemoveByCreator.
        assertEquals("RemoveByCreator", awaitPush(c, "GroupCallVideoStatus")["Status"])
        assertTrue(LocalServers.idleUntil { tiles.adapter!!.itemCount == 2 })
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    private fun field(o: Any, name: String): Any? = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)

    /** For each receive-only connection [call] made for another member's voice or video: whether it is connected. */
    private fun hears(call: Activity): List<Boolean> = field(call, "subscribedClients").let { if (it is Map<*, *>) it.values else it as List<*> }.map { c ->
        field(c!!, "peerConnection")?.let { "${field(it, "ice")}" } == "CONNECTED"
    }

    /** [user]'s phone gets [ring]: the push opens the call screen and they accept. */
    private fun answer(user: Accounts.User, ring: Map<String, String>): GroupAudioCallActivity {
        switchTo(user)
        // The caller's screen in this process set the flag, so it is cleared as it would be on the
        // answering phone.
        Constant.IS_VOICE_GROUP_CALLING_RUNNING = false
        push(ring)
        val open = next { shadowOf(app).nextStartedActivity }
        assertEquals(GroupAudioCallActivity::class.java.name, open.component!!.className)
        callService()
        // The screen is created and its accept button tapped before it is returned.
        return screen(open).also { it.findViewById<View>(R.id.relativeReceiverAcceptButton).performClick() }
    }

    /** The last member to answer a group voice call joins two members at once and hears each of them. */
    @Test
    fun theLastMemberToAnswerAGroupVoiceCallHearsBothOthers() {
        LocalServers.backend
        val (a, b, c) = List(3) { Accounts.register() }
        group(a, "Trio", b, c)
        val intent = groupCall(a, "Trio", R.id.imgGroupCall, listOf(b, c), R.id.rlGroupCall)
        callService()
        // The caller's screen is kept only for its side effects; nothing below reads it.
        screen(intent)
        // c's ring is taken before b answers, because answer switches the session to b.
        val ringC = awaitPush(c, "GroupCall")
        val first = answer(b, awaitPush(b, "GroupCall"))
        // After b alone answers, b hears exactly one member, the caller.
        assertTrue(LocalServers.idleUntil { hears(first) == listOf(true) })
        val last = answer(c, ringC)
        // c answers last and must hear two members at once, the caller and b.
        assertTrue(LocalServers.idleUntil { hears(last) == listOf(true, true) })
    }

    /** On the one-to-one audio call screen, once the callee accepts, each side's connection for the other's voice connects. */
    @Test
    fun bothSidesOfAOneToOneAudioCallHearEachOther() {
        LocalServers.backend
        val (a, b) = List(2) { Accounts.register() }
        Accounts.signIn(a)
        callService()
        // An AudioCallActivity given only friendId acts as the calling side.
        val caller = Robolectric.buildActivity(AudioCallActivity::class.java, Intent(app, AudioCallActivity::class.java).putExtra("friendId", b.id))
            .create().start().resume().get()
        val ring = awaitPush(b, "GroupCall")
        switchTo(b)
        callService()
        // The callee's screen is built straight from the ring's VoiceCallId and ServerIp with type
        // voiceCallReceiver, not through the FCM service.
        val callee = Robolectric.buildActivity(AudioCallActivity::class.java, Intent(app, AudioCallActivity::class.java).putExtra("voiceCallType", "voiceCallReceiver")
            .putExtra("VoiceCallId", ring["VoiceCallId"]).putExtra("ServerIp", ring["ServerIp"])).create().start().resume().get()
        // Work posted while the screens were created runs before the accept tap.
        shadowOf(Looper.getMainLooper()).idle()
        callee.findViewById<View>(R.id.relativeReceiverAcceptButton).performClick()
        assertTrue(LocalServers.idleUntil { hears(caller) == listOf(true) && hears(callee) == listOf(true) })
    }

    /** [user] opens the Notifications tab and picks item [position] of its menu (0 call history, 1 voicemail): the screen's intent. */
    private fun notificationsMenu(user: Accounts.User, position: Int): Intent {
        // fromView 4 is the value this test uses to land on the Notifications tab.
        val home = Accounts.open<FragmentActivity>(Accounts.signIn(user).putExtra("fromView", 4))
        assertTrue(LocalServers.idleUntil { fragment<NotificationsFragment>(home)?.view != null })
        fragment<NotificationsFragment>(home)!!.requireView().findViewById<View>(R.id.menuBtn).performClick()
        // The menu is the content of the latest popup window the application shows.
        val menu = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recycler_popup)
        // measure(0, 0) passes UNSPECIFIED specs; the 500x500 layout gives the list rows so
        // holders exist for the click below.
        menu.measure(0, 0); menu.layout(0, 0, 500, 500)
        menu.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return next { shadowOf(home).nextStartedActivity }
    }

    /** A call from a new user to another that nobody answered; returns the caller and the callee's call history once it lists the call. */
    private fun missedCallHistory(): Pair<Accounts.User, UserCallHistoryActivity> {
        LocalServers.backend
        val (a, b) = List(2) { Accounts.register() }
        val t = token(a)
        // The call is started straight through the API, and its AudioCallID is kept for ending it.
        val id = api("v6/audio_call/start_audio_call", t, "ReceiverID" to b.id).getJSONObject("Data").getInt("AudioCallID")
        // Ending the call right away with no answer is what makes it a missed call for b.
        api("v6/audio_call/end_audio_call", t, "VoiceCallID" to id)
        // Position 0 of the Notifications menu opens the call history, as b.
        val history = Accounts.open<UserCallHistoryActivity>(notificationsMenu(b, 0))
        // The history fills from the network, so the caller's row is awaited.
        assertTrue(LocalServers.idleUntil { row(history.findViewById(R.id.recyclerCall), a.name) != null })
        return a to history
    }

    /** A voicemail that a new user leaves for another; returns the sender and the receiver. */
    private fun voicemail(): Pair<Accounts.User, Accounts.User> {
        LocalServers.backend
        val (a, b) = List(2) { Accounts.register() }
        // The multipart form has the sender's token, the receiver's id, Type "1" and Duration "4".
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("AccessToken", token(a)).addFormDataPart("ReceiverUserID", "${b.id}")
            .addFormDataPart("Type", "1").addFormDataPart("Duration", "4")
            .addFormDataPart("file", "message.m4a", ByteArray(64).toRequestBody("audio/mp4".toMediaType())).build()
        // The response is closed without being read, and its status is not checked.
        OkHttpClient().newCall(Request.Builder().url(LocalServers.backend.baseUrl() + "v6/voice_mail/save_audio_file").post(body).build()).execute().close()
        return a to b
    }

    /** A call nobody answered is in the callee's call history, the row's info button opens the call's details, and Remove there takes it out of the history. */
    @Test
    fun callHistoryListsAMissedCallAndItsInfoOpensTheDetails() {
        // b is signed in and its call history already lists a's missed call.
        val (a, history) = missedCallHistory()
        val list = history.findViewById<RecyclerView>(R.id.recyclerCall)
        // The info button of a's row opens CallDetailsActivity.
        row(list, a.name)!!.findViewById<View>(R.id.callInfo).performClick()
        val open = next { shadowOf(history).nextStartedActivity }
        val details = Accounts.open<CallDetailsActivity>(open)
        assertEquals(a.name, details.findViewById<TextView>(R.id.txtName).text.toString())
        // The details show the caller's name and the missed call type.
        assertEquals(app.getString(R.string.missed), details.findViewById<TextView>(R.id.txtCallType).text.toString())
        details.findViewById<View>(R.id.btnMenu).performClick()
        val menu = shadowOf(app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recycler_popup)
        menu.measure(0, 0); menu.layout(0, 0, 500, 500)
        // Menu position 0 on the details screen is Remove.
        menu.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(LocalServers.idleUntil { details.isFinishing })
        // The details' result code and intent are handed to the history, as Android would when the
        // details close.
        shadowOf(history).receiveResult(open, shadowOf(details).resultCode, shadowOf(details).resultIntent)
        // Once its only call is removed, the history shows the no-history message.
        assertTrue(LocalServers.idleUntil { history.findViewById<TextView>(R.id.txtMessage).text == app.getString(R.string.no_history_found) })
    }

    /** The call history the system rebuilds (a rotation) comes back and lists its calls again. */
    @Test
    fun callHistorySurvivesARotation() {
        val (a, history) = missedCallHistory()
        // A second controller is built on the same intent, because recreate needs a controller
        // that drove the activity's lifecycle.
        val screen = Robolectric.buildActivity(UserCallHistoryActivity::class.java, history.intent).setup()
        // recreate destroys the activity and makes a new one, as after a rotation, so screen.get()
        // then returns the new instance.
        screen.recreate()
        assertTrue(LocalServers.idleUntil { row(screen.get().findViewById(R.id.recyclerCall), a.name) != null })
    }

    /** A voicemail left for me is listed, with its sender, on the voicemail screen. */
    @Test
    fun voicemailListShowsAMessageLeftForMe() {
        val (a, b) = voicemail()
        val mail = Accounts.open<VoicemailListActivity>(notificationsMenu(b, 1))
        val list = fragment<VoiceMailFragment>(mail)!!.requireView().findViewById<RecyclerView>(R.id.missedPortalList)
        assertTrue(LocalServers.idleUntil { row(list, a.name) != null })
    }

    /** A long press on a call in the history selects it: the delete button shows once the finger is lifted. */
    @Test
    fun longPressOnACallInTheHistorySelectsIt() {
        val (a, history) = missedCallHistory()
        val list = history.findViewById<RecyclerView>(R.id.recyclerCall)
        val info = row(list, a.name)!!.findViewById<View>(R.id.llInfo)
        // Both events share this down time, so they form one gesture.
        val at = SystemClock.uptimeMillis()
        info.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // The clock moves past the long-press timeout by 200 ms, so the view's posted long-press
        // check fires while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200L))
        // The up event ends the gesture after the long press has already been recognised.
        info.dispatchTouchEvent(MotionEvent.obtain(at, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10f, 10f, 0))
        shadowOf(Looper.getMainLooper()).idle()
        // The delete button becomes visible once a call is selected.
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.deleteBtn).visibility)
    }

    /** Voicemails cleared on another device leave the list when I pull it to refresh. */
    @Test
    fun voicemailsClearedElsewhereLeaveTheListOnRefresh() {
        val (a, b) = voicemail()
        // b's session is the app's session here, since notificationsMenu signs b in.
        val mail = fragment<VoiceMailFragment>(Accounts.open<VoicemailListActivity>(notificationsMenu(b, 1)))!!.requireView()
        val list = mail.findViewById<RecyclerView>(R.id.missedPortalList)
        assertTrue(LocalServers.idleUntil { row(list, a.name) != null })
        // All of b's voicemails of MediaType 1 are cleared with the app's own token, as another
        // device of b would.
        api("v6/voice_mail/clear_voice_call_file", AppUtils.getAccessToken(app), "Type" to "All", "MediaType" to 1)
        // setRefreshing(true) shows the spinner without telling the listener, so the private
        // listener is read by reflection and called directly.
        val swipe = mail.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).apply { isRefreshing = true }
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // After the refresh the sender's row is gone.
        assertTrue(LocalServers.idleUntil { row(list, a.name) == null })
    }

    /** A blocked friend's row in my call history asks me to unblock them first; once unblocked there, the next tap on the row calls them. */
    @Test
    fun aFriendUnblockedFromTheCallHistoryIsCalledOnTheNextTap() {
        val (a, history) = missedCallHistory()
        // The app's token is b's, the callee signed in by missedCallHistory.
        val me = AppUtils.getAccessToken(app)
        // a asks the signed-in user for friendship with Type 1, and the next call accepts it.
        api("v6/user/send_friend_request", token(a), "FriendID" to PreferenceManager.getIntPreference(app, "userID"), "Type" to 1)
        api("v6/user/fried_request_accept_reject", me, "FriendID" to a.id, "RequestType" to "accept")
        // The signed-in user blocks a, so a's row in the history now belongs to a blocked friend.
        api("v6/user/block_unblock", me, "action" to "block", "blockUserId" to a.id)
        // A refresh is triggered the same way as above, so the list loads a's blocked state.
        val swipe = history.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).apply { isRefreshing = true }
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Waits until the refresh has ended.
        assertTrue(LocalServers.idleUntil { !swipe.isRefreshing })
        // The microphone permission is granted before the row is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val list = history.findViewById<RecyclerView>(R.id.recyclerCall)
        // The first tap on a blocked friend's row shows an alert dialog instead of calling.
        row(list, a.name)!!.findViewById<View>(R.id.llInfo).performClick()
        // The positive button unblocks a.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Success shows as a toast naming a.
        assertTrue(LocalServers.idleUntil { ShadowToast.getTextOfLatestToast() == "${a.name} has been unblocked" })
        // Pending work posted within the next second runs before the second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        row(list, a.name)!!.findViewById<View>(R.id.llInfo).performClick()
        // The second tap starts the group audio call screen.
        assertEquals(GroupAudioCallActivity::class.java.name, next { shadowOf(history).nextStartedActivity }.component!!.className)
    }
}
