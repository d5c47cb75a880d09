package com.obvaza.android.app.portals

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import com.obvaza.android.app.Accounts
import com.obvaza.android.app.R
import com.obvaza.android.app.fcm.NotificationBroadcastReceiver
import com.obvaza.android.app.modal.ContactBean
import com.obvaza.android.app.modal.PortalConfigBean
import com.obvaza.android.app.modal.PortalVideoSliderModel
import com.obvaza.android.app.newdesign.ui.activity.CreatePortalActivity
import com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity
import com.obvaza.android.app.newdesign.ui.activity.PortalListActivity
import com.obvaza.android.app.ui.activity.HistoryActivity
import com.obvaza.android.app.ui.activity.PipVariationSelectionActivity
import com.obvaza.android.app.ui.activity.SharePortalActivity
import com.obvaza.android.app.ui.activity.SharePortalWithActivity
import com.obvaza.android.app.ui.activity.SharePortalWithActivityNew
import com.obvaza.android.app.ui.activity.VariationVideoActivity
import com.obvaza.android.app.ui.activity.VideoSliderViewActivity
import com.obvaza.android.app.ui.activity.ViewAllFriendPortalActivity
import com.obvaza.android.app.ui.activity.ViewAllSubscriptionActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.video_call.service.VideoCallService
import com.obvaza.android.app.voice_call.BroadCasterActivity
import com.obvaza.android.app.voice_call.ViewerActivityRTMP
import com.obvaza.android.app.voice_call.head.OnlinePortalViewerService
import com.obvaza.android.app.voice_call.service.AudioCallService
import com.obvaza.android.app.voice_call.service.FloatingViewService
import com.obvaza.android.app.voice_call.service.MicroPhonePortalService
import com.obvaza.android.app.voice_call.service.PortalService
import com.obvaza.android.app.voice_call.utils.XMPPEvent
import com.obvaza.android.app.voice_call.vf.PortalServiceVF
import com.obvaza.android.app.voice_call.vf.ViewerFaceServiceVF
import com.obvaza.android.app.xmpp.MyXMPP
import com.obvaza.android.app.xmpp.MyXMPPService
import java.io.File
import java.time.Duration
import localserver.LocalServers
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smackx.muc.MultiUserChatManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowCameraManager
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PortalsTest {
    private val app = RuntimeEnvironment.getApplication()
    private var presenterXmpp: XMPPTCPConnection? = null

    /** DatabaseHelper keeps its first instance statically; each test has a new application whose database the last one closed. */
    @Before
    fun freshDatabase() {
        DatabaseHelper::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, DatabaseHelper(app))
        // The broadcaster keeps its microphone peer statically, registered with an earlier test's application.
        BroadCasterActivity::class.java.getDeclaredField("portalMicrophoneAudio").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun endSharing() {
        Constant.IS_PORTAL_SHARING = false
        Constant.IS_VIEWER_ACTIVITY = false
        presenterXmpp?.disconnect()
        MyXMPP.disconnect()
        MyXMPPService.myXMPP = null
    }

    private fun bind(type: Class<out android.app.Service>, binder: IBinder) =
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, type), ComponentName(app, type), binder)

    /** bindService creates no service under Robolectric: each screen gets its own PortalService. */
    private fun services() {
        android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef")
        for (type in listOf(PortalService::class.java, FloatingViewService::class.java, MicroPhonePortalService::class.java, AudioCallService::class.java,
                OnlinePortalViewerService::class.java, PortalServiceVF::class.java))
            bind(type, Robolectric.buildService(type).create().get().onBind(Intent(app, type))!!)
        bind(MyXMPPService::class.java, Binder())
    }

    /** Makes two users friends through the backend, each signed in elsewhere and signed out again. */
    private fun befriend(a: Accounts.User, b: Accounts.User) {
        api("v6/user/send_friend_request", a, "FriendID" to b.id, "Type" to 1)
        api("v6/user/fried_request_accept_reject", b, "FriendID" to a.id, "RequestType" to "accept")
    }

    /** The other member's device: its session is the one stored in the app's preferences from here on. */
    private fun switchTo(user: Accounts.User) {
        val data = login(user)
        PreferenceManager.setIntPreference(app, "userID", user.id)
        PreferenceManager.setStringPreference(app, "accessToken", data.getString("AccessToken"))
        PreferenceManager.setStringPreference(app, "displayName", user.name)
        PreferenceManager.setStringPreference(app, "firstName", data.getString("FirstName"))
        PreferenceManager.setStringPreference(app, "xmppUserName", data.getString("EjjaberUserName"))
        PreferenceManager.setStringPreference(app, "xmppUserPassword", data.getString("EjjaberPassword"))
    }

    private fun login(user: Accounts.User): JSONObject = Accounts.post("v6/user/login", FormBody.Builder().add("Type", "email")
        .add("Email", user.email).add("password", user.password).build()).getJSONObject("Data")

    private fun token(user: Accounts.User): String = login(user).getString("AccessToken")

    /** A request of [user]'s other device to the backend, signed in for it and out again. */
    private fun api(path: String, user: Accounts.User, vararg fields: Pair<String, Any>): JSONObject {
        val t = token(user)
        val reply = Accounts.post(path, FormBody.Builder().add("AccessToken", t).apply { fields.forEach { add(it.first, "${it.second}") } }.build())
        Accounts.post("v6/user/logout", FormBody.Builder().add("AccessToken", t).build())
        return reply
    }

    /** A portal [user] broadcast elsewhere and, unless [live], ended; returns its id. */
    private fun portal(user: Accounts.User, name: String, session: String, live: Boolean = false, invite: Accounts.User? = null): Int {
        val id = api("v8/portal/start", user, "PortalName" to name, "sessionType" to session, "InviteViewers" to (invite?.id ?: ""))
            .getJSONObject("Data").getInt("PortalID")
        if (!live) api("v6/portal/end", user, "PortalID" to id)
        return id
    }

    /** The messages the signalling server got so far (it adds to them on its own threads). */
    private fun signals() = LocalServers.signal.received.toTypedArray()

    private fun name(prefix: String) = prefix + System.nanoTime() % 100000000

    /** Runs the work the screens posted for [millis] ahead (Robolectric's clock stands still). */
    private fun later(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun layout(list: RecyclerView) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
    }

    /** The row of [list] that shows [text], after a layout pass. */
    private fun row(list: RecyclerView, text: String): View? {
        layout(list)
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { shows(it, text) }
    }

    private fun shows(v: View, text: String): Boolean =
        (v is TextView && v.text.toString() == text) || (v is ViewGroup && (0 until v.childCount).any { shows(v.getChildAt(it), text) })

    /** The lists in [v]'s view tree. */
    private fun lists(v: View): List<RecyclerView> =
        if (v is RecyclerView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { lists(g.getChildAt(it)) } } ?: emptyList()

    /** Taps [item] in the option popup of the row showing [text]. */
    private fun menu(list: RecyclerView, text: String, item: Int) {
        row(list, text)!!.findViewById<View>(R.id.menuBtn).performClick()
        val popup = shadowOf(app).latestPopupWindow.contentView
        val items = if (popup is RecyclerView) popup else popup.findViewById<RecyclerView>(R.id.recycler_popup)
        row(items, app.getString(item))!!.performClick()
    }

    /** The next screen [from] started that is a [type]. */
    private fun started(from: Activity, type: Class<*>): Intent {
        var next: Intent? = null
        assertTrue(LocalServers.idleUntil { next = shadowOf(from).nextStartedActivity ?: next; next?.component?.className == type.name })
        return next!!
    }

    /** The presenter fills in the create-portal screen ([choose] sets its options) and starts it; returns the broadcaster screen's intent. */
    private fun startPortal(name: String, choose: (CreatePortalActivity) -> Unit = {}): Intent {
        Constant.IS_PORTAL_SHARING = false
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowSettings.setCanDrawOverlays(true)
        PreferenceManager.setIntPreference(app, "keyDialogue", 1)
        val create = Robolectric.buildActivity(CreatePortalActivity::class.java).setup().get()
        create.findViewById<EditText>(R.id.editPortalName).setText(name)
        create.findViewById<RadioButton>(R.id.rbPrivate).isChecked = true
        choose(create)
        create.findViewById<View>(R.id.txtBtn).performClick()
        return started(create, BroadCasterActivity::class.java)
    }

    /** Starts [name] and grants the screen capture, as the presenter does; returns the broadcaster screen and the portal id. */
    private fun broadcast(name: String, choose: (CreatePortalActivity) -> Unit = {}): Pair<ActivityController<BroadCasterActivity>, String> {
        val intent = startPortal(name, choose)
        services()
        val screen = Robolectric.buildActivity(BroadCasterActivity::class.java, intent).setup()
        val b = screen.get()
        var capture: Intent? = null
        assertTrue(LocalServers.idleUntil { capture = shadowOf(b).nextStartedActivityForResult?.intent; capture != null })
        // The system's screen-capture consent: a granted projection token.
        val granted = Intent().putExtras(Bundle().apply { putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", Binder()) })
        shadowOf(b).receiveResult(capture, Activity.RESULT_OK, granted)
        assertTrue(LocalServers.idleUntil { signals().any { it.get("id").asString.startsWith("joinRoomScreenPresenter") && "$it".contains(name) } })
        return screen to (intent.getSerializableExtra("portalConfigBean") as PortalConfigBean).portalId!!
    }

    /** The viewer accepts the invitation to [portalId] from its notification; returns the viewer screen. */
    private fun accept(portalId: String, name: String): ViewerActivityRTMP {
        services()
        NotificationBroadcastReceiver().onReceive(app, Intent().putExtra("notificationType", "CreatePortal").putExtra("requestType", "accept")
            .putExtra("portalId", portalId).putExtra("sPresenterName", name))
        var open: Intent? = null
        assertTrue(LocalServers.idleUntil { open = shadowOf(app).nextStartedActivity; open?.component?.className == ViewerActivityRTMP::class.java.name })
        return Robolectric.buildActivity(ViewerActivityRTMP::class.java, open).setup().get()
    }

    /** Creates the XMPP service as Android does for the signed-in user and waits for its login. */
    private fun xmpp() {
        Robolectric.buildService(MyXMPPService::class.java).create()
        assertTrue(LocalServers.idleUntil(15000) { MyXMPP.connection?.isAuthenticated == true })
    }

    @Test
    fun presenterStartsAPortalRoomAndAViewerJoinsIt() {
        LocalServers.backend
        val presenter = Accounts.register()
        val viewer = Accounts.register()
        befriend(presenter, viewer)
        Accounts.signIn(presenter)
        val (_, portalId) = broadcast("Live demo")

        switchTo(viewer)
        val v = accept(portalId, "Live demo")
        assertTrue(LocalServers.idleUntil { v.findViewById<View>(R.id.rlConnecting).visibility == View.GONE })
        val answer = signals().last { it.get("id").asString == "viewerAnswerSDP" }
        assertEquals("Live demo$portalId", answer.get("roomName").asString)
        assertEquals("${viewer.id}", answer.get("userId").asString)
    }

    /** A viewer's chat line goes through the portal's chat room to the presenter's screen. */
    @Test
    fun viewerChatReachesThePresenter() {
        LocalServers.backend
        val presenter = Accounts.register()
        val viewer = Accounts.register()
        befriend(presenter, viewer)
        Accounts.signIn(presenter)
        xmpp()
        val name = name("Chat")
        val (_, portalId) = broadcast(name) { it.findViewById<CheckBox>(R.id.chkChat).isChecked = true }
        val room = { c: XMPPTCPConnection -> MultiUserChatManager.getInstanceFor(c).joinedRooms.any { it.localpart.toString().equals(name + portalId, true) } }
        assertTrue(LocalServers.idleUntil(15000) { room(MyXMPP.connection!!) })
        // The presenter's phone keeps its connection; the viewer's phone has its own.
        presenterXmpp = MyXMPP.connection
        MyXMPP.connection = null

        switchTo(viewer)
        xmpp()
        val v = accept(portalId, name)
        assertTrue(LocalServers.idleUntil(15000) { room(MyXMPP.connection!!) })
        v.findViewById<EditText>(R.id.editChat).setText("Hello presenter")
        v.findViewById<View>(R.id.imgChatSend).performClick()
        assertTrue(LocalServers.idleUntil(15000) {
            ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.txtMessage)?.text.toString() == "${viewer.name} : Hello presenter"
        })
    }

    /** Stopping the broadcast ends the portal; the end alert's "View history" opens the portal list, which shows its recording. */
    @Test
    fun endingAPortalKeepsItsRecordingInTheList() {
        LocalServers.backend
        Accounts.signIn(Accounts.register())
        val name = name("Rec")
        val (screen, _) = broadcast(name)
        // Once connected, the presenter's microphone joins the portal's room too.
        assertTrue(LocalServers.idleUntil { signals().count { it.get("id").asString == "joinRoomScreenPresenterWithDualAudio" && "$it".contains(name) } >= 2 })
        // Back on the broadcaster screen, the presenter stops streaming; the end alert comes 500 ms later.
        screen.pause().stop().restart().start().resume()
        screen.get().findViewById<View>(R.id.txtStopStreaming).performClick()
        later(500)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        val home = Accounts.open<NewHomeActivity>(started(screen.get(), NewHomeActivity::class.java))
        val history = Accounts.open<HistoryActivity>(started(home, HistoryActivity::class.java))
        val list = history.findViewById<RecyclerView>(R.id.portalList)
        assertTrue(LocalServers.idleUntil { row(list, name) != null })
        // Its Download fetches the recording the media server kept.
        menu(list, name, R.string.download)
        val url = app.getSystemService(DownloadManager::class.java).query(DownloadManager.Query()).use {
            assertTrue(it.count == 1 && it.moveToFirst())
            it.getString(it.getColumnIndexOrThrow(DownloadManager.COLUMN_URI))
        }
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
            assertArrayEquals(File("stubs/server/localserver/portal-recording.mp4").readBytes(), it.body!!.bytes())
        }
    }

    /** The library row's Share picks a friend; the recording is then in the friend's Shared tab. */
    @Test
    fun aRecordingIsSharedWithAFriend() {
        LocalServers.backend
        val me = Accounts.register()
        val friend = Accounts.register()
        befriend(me, friend)
        val name = name("Shared")
        portal(me, name, "Private session")
        Accounts.signIn(me)
        // Signing in stores the friends the share picker lists (a background task, queued behind the earlier ones).
        assertTrue(LocalServers.idleUntil(30000) {
            runCatching { DatabaseHelper.getInstance(app).readableDatabase.rawQuery("SELECT 1 FROM pm_friend WHERE friend_user_id = ?", arrayOf("${friend.id}")).use { it.count } > 0 }.getOrDefault(false)
        })
        val library = Robolectric.buildActivity(PortalListActivity::class.java).setup().get()
        val list = library.findViewById<RecyclerView>(R.id.portalList)
        assertTrue(LocalServers.idleUntil { row(list, name) != null })
        menu(list, name, R.string.share)
        val share = Accounts.open<SharePortalActivity>(started(library, SharePortalActivity::class.java))
        share.findViewById<View>(R.id.addButton).performClick()
        val pickIntent = started(share, SharePortalWithActivityNew::class.java)
        val pick = Accounts.open<SharePortalWithActivityNew>(pickIntent)
        val contacts = pick.findViewById<RecyclerView>(R.id.myPortalContacts)
        assertTrue(LocalServers.idleUntil(30000) { row(contacts, friend.name) != null })
        row(contacts, friend.name)!!.performClick()
        pick.findViewById<View>(R.id.txtInvite).performClick()
        shadowOf(share).receiveResult(pickIntent, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        share.findViewById<View>(R.id.txtBtn).performClick()
        assertTrue(LocalServers.idleUntil { share.isFinishing })

        switchTo(friend)
        val shared = Robolectric.buildActivity(PortalListActivity::class.java, Intent(app, PortalListActivity::class.java).putExtra("From View", "sharedPortal")).setup().get()
        assertTrue(LocalServers.idleUntil { row(shared.findViewById(R.id.portalList), name) != null })
    }

    /** The library lists my private portals, its Missed tab the portal I was invited to and missed; a row replays, Save puts it in the Saved tab, Delete removes it. */
    @Test
    fun libraryTabsListMyPortalsAndDeleteOne() {
        LocalServers.backend
        val me = Accounts.register()
        val friend = Accounts.register()
        befriend(me, friend)
        val mine = name("Mine")
        val public = name("Open")
        val missed = name("Missed")
        val mineId = portal(me, mine, "Private session")
        portal(me, public, "Public session")
        portal(friend, missed, "Private session", invite = me)
        switchTo(me)
        val history = Robolectric.buildActivity(HistoryActivity::class.java, Intent(app, HistoryActivity::class.java).putExtra("from", "activity")).setup().get()
        val list = { history.findViewById<RecyclerView>(R.id.portalList) }
        assertTrue(LocalServers.idleUntil { row(list(), mine) != null })
        assertEquals(null, row(list(), public))
        row(list(), mine)!!.findViewById<View>(R.id.mainLayout).performClick()
        assertEquals("$mineId", started(history, VideoSliderViewActivity::class.java).getStringExtra("portalId"))

        // Save downloads the recording into the app's files; when the download manager reports it done, the Saved tab lists it.
        menu(list(), mine, R.string.save)
        val downloads = app.getSystemService(DownloadManager::class.java)
        val id = downloads.query(DownloadManager.Query()).use { assertTrue(it.moveToFirst()); it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)) }
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL)
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        history.findViewById<View>(R.id.imgDownloadedPortal).performClick()
        assertTrue(LocalServers.idleUntil { history.findViewById<RecyclerView>(R.id.savedPortalList)?.let { row(it, mine) } != null })

        history.findViewById<View>(R.id.imgMissedPortal).performClick()
        assertTrue(LocalServers.idleUntil { history.findViewById<RecyclerView>(R.id.missedPortalList)?.let { row(it, missed) } != null })

        history.findViewById<View>(R.id.imgPortalList).performClick()
        assertTrue(LocalServers.idleUntil { list()?.let { row(it, mine) } != null })
        menu(list(), mine, R.string.label_delete)
        // The row's confirmation, then the list's.
        repeat(2) {
            val confirm = ShadowAlertDialog.getLatestAlertDialog()
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            assertTrue(LocalServers.idleUntil { !confirm.isShowing })
        }
        assertTrue(LocalServers.idleUntil { row(list(), mine) == null })
        val left = api("v7/portal/list", me, "Type" to "").getJSONObject("Data").getJSONArray("lstVideos")
        assertEquals(1, left.length())
        assertEquals(public, left.getJSONObject(0).getString("PortalName"))
    }

    /** My portal library the system rebuilds (a rotation) lists my portals again. */
    @Test
    fun libraryListSurvivesARotation() {
        LocalServers.backend
        val me = Accounts.register()
        val mine = name("Kept")
        portal(me, mine, "Private session")
        switchTo(me)
        val library = Robolectric.buildActivity(PortalListActivity::class.java).setup()
        assertTrue(LocalServers.idleUntil { row(library.get().findViewById(R.id.portalList), mine) != null })
        library.recreate()
        assertTrue(LocalServers.idleUntil { row(library.get().findViewById(R.id.portalList), mine) != null })
    }

    /** A friend's live portal is listed under friends' portals, a followed user's under subscriptions. */
    @Test
    fun friendsAndSubscribedLivePortalsAreListed() {
        LocalServers.backend
        val me = Accounts.register()
        val friend = Accounts.register()
        val followed = Accounts.register()
        befriend(me, friend)
        api("v6/user/follow", me, "SubscribeId" to followed.id)
        val ofFriend = name("Friend")
        val ofFollowed = name("Follow")
        portal(friend, ofFriend, "Public session", live = true)
        portal(followed, ofFollowed, "Public session", live = true)
        switchTo(me)
        val friends = Robolectric.buildActivity(ViewAllFriendPortalActivity::class.java).setup().get()
        assertTrue(LocalServers.idleUntil { row(friends.findViewById(R.id.friendPortalList), ofFriend) != null })
        assertEquals(null, row(friends.findViewById(R.id.friendPortalList), ofFollowed))
        val subscribed = Robolectric.buildActivity(ViewAllSubscriptionActivity::class.java).setup().get()
        assertTrue(LocalServers.idleUntil { row(subscribed.findViewById(R.id.recyclerPortalList), ofFollowed) != null })
        assertEquals(null, row(subscribed.findViewById(R.id.recyclerPortalList), ofFriend))
    }

    /** A camera variation picked on the create screen starts the presenter's camera room 2 s into the broadcast. */
    @Test
    fun aChosenCameraVariationStartsThePresenterCamera() {
        LocalServers.backend
        Accounts.signIn(Accounts.register())
        val name = name("Cam")
        // The phone's front camera.
        val front = ShadowCameraCharacteristics.newCameraCharacteristics()
        Shadow.extract<ShadowCameraCharacteristics>(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
        Shadow.extract<ShadowCameraCharacteristics>(front).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
        Shadow.extract<ShadowCameraManager>(app.getSystemService(CameraManager::class.java)).addCamera("1", front)
        broadcast(name) { create ->
            create.findViewById<View>(R.id.txtViewVariation).performClick()
            val pickIntent = started(create, PipVariationSelectionActivity::class.java)
            val pick = Accounts.open<PipVariationSelectionActivity>(pickIntent)
            val variations = pick.findViewById<RecyclerView>(R.id.recyclerVariaion)
            layout(variations)
            variations.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<View>(R.id.cardView).performClick()
            pick.findViewById<View>(R.id.txtBtn).performClick()
            shadowOf(create).receiveResult(pickIntent, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
            assertEquals("Host PM session - Host front camera", create.findViewById<TextView>(R.id.txtSelectedVariation).text.toString())
        }
        assertTrue(signals().none { "$it".contains("PF_$name") })
        later(2000)
        assertTrue(LocalServers.idleUntil { signals().any { it.get("id").asString == "joinRoomScreenPresenter" && "$it".contains("PF_$name") } })
    }

    /** The presenter's accept on a viewer's request to speak, from its notification, is handled by the running broadcaster screen. */
    @Test
    fun acceptingARequestToSpeakFromItsNotificationReachesTheBroadcaster() {
        LocalServers.backend
        Accounts.signIn(Accounts.register())
        val (screen, _) = broadcast(name("Speak"))
        NotificationBroadcastReceiver().onReceive(app, Intent().putExtra("notificationType", "audio_accept_reject").putExtra("requestType", "accept").putExtra("UserId", "7"))
        val log = BroadCasterActivity::class.java.getDeclaredField("logBuilder").apply { isAccessible = true }.get(screen.get()) as StringBuilder
        assertTrue(LocalServers.idleUntil { synchronized(log) { log.contains("Audio Permission ::  Granted") } })
    }

    /** Picking who a new portal is shared with lists my groups too; a picked group comes back as a group. */
    @Test
    fun aNewPortalCanBeSharedWithAGroup() {
        LocalServers.backend
        val me = Accounts.register()
        val group = name("Crew")
        api("v6/group/create_edit_group", me, "GroupName" to group, "GroupMembers" to Accounts.register().id)
        switchTo(me)
        val pick = Robolectric.buildActivity(SharePortalWithActivity::class.java, Intent(app, SharePortalWithActivity::class.java)
            .putExtra("selectedContactList", ArrayList<ContactBean>()).putExtra("fromView", "createPortal")).setup().get()
        var groupRow: View? = null
        assertTrue(LocalServers.idleUntil { groupRow = lists(pick.window.decorView).firstNotNullOfOrNull { row(it, group) }; groupRow != null })
        groupRow!!.performClick()
        pick.findViewById<View>(R.id.txtInvite).performClick()
        @Suppress("UNCHECKED_CAST")
        val picked = shadowOf(pick).resultIntent.getSerializableExtra("fromView") as ArrayList<ContactBean>
        assertEquals(listOf(group to 2), picked.map { it.userDisplayName to it.contactType })
    }

    /** The camera variation screen, opened without the camera permission, asks for it; its dialog only pauses the screen, and once the camera is allowed the call joins its room. */
    @Test
    fun theCameraVariationScreenStartsItsCallOnceTheCameraIsAllowed() {
        LocalServers.backend
        // The signalling server that the portal's start hands out; the broadcaster opens this screen once its portal runs.
        AppUtils.setDynemicServer(System.getProperty("signal.host"))
        bind(VideoCallService::class.java, Robolectric.buildService(VideoCallService::class.java).create().get().onBind(Intent(app, VideoCallService::class.java))!!)
        val portalId = name("")
        val screen = Robolectric.buildActivity(VariationVideoActivity::class.java, Intent(app, VariationVideoActivity::class.java)
            .putExtra("VariationName", "Host front camera - Viewer front camera").putExtra("VariationNo", 1).putExtra("portalId", portalId)
            .putExtra("voiceCallType", "voiceCallSender")).setup()
        val request = shadowOf(screen.get()).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
        screen.pause()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        screen.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        screen.resume()
        later(2000)
        assertTrue(LocalServers.idleUntil { signals().any { it.get("id").asString == "joinRoomPresenter" && "$it".contains("PORTAL_VIDEO_$portalId") } })
    }

    private fun field(o: Any, name: String): Any? = o.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(o)

    /** Whether each receive-only connection of [voice] (a PortalTwoWayCommunication: one for each other member's voice) is connected. */
    private fun hears(voice: Any): Boolean = (field(voice, "subscribedClients") as List<*>).let { clients ->
        clients.isNotEmpty() && clients.all { c -> field(c!!, "peerConnection")?.let { "${field(it, "ice")}" } == "CONNECTED" }
    }

    /** A private portal's voice channel, 6 s in: the presenter and a viewer each connect to the other's voice. */
    @Test
    fun thePresenterAndAViewerHearEachOtherOnTheVoiceChannel() {
        LocalServers.backend
        val presenter = Accounts.register()
        val viewer = Accounts.register()
        befriend(presenter, viewer)
        Accounts.signIn(presenter)
        val name = name("Voice")
        val (screen, portalId) = broadcast(name)
        later(6000)
        assertTrue(LocalServers.idleUntil { signals().any { it.get("id").asString == "joinRoomPresenter" && "$it".contains("VOICE$portalId") } })
        switchTo(viewer)
        val v = accept(portalId, name)
        later(6000)
        val voices = listOf(field(screen.get(), "portalTwoWayCommunication")!!, field(v, "portalTwoWayCommunication")!!)
        assertTrue(LocalServers.idleUntil { voices.all { hears(it) } })
    }

    /** A new user's own recorded portal, opened as its library row opens it; returns the replay screen once its player plays. */
    private fun replay(): ActivityController<VideoSliderViewActivity> {
        LocalServers.backend
        val me = Accounts.register()
        val name = name("Replay")
        val id = portal(me, name, "Private session")
        switchTo(me)
        android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef")
        val list = arrayListOf(PortalVideoSliderModel().apply { portalID = "$id"; portalName = name })
        val screen = Robolectric.buildActivity(VideoSliderViewActivity::class.java, Intent(app, VideoSliderViewActivity::class.java)
            .putExtra("portalId", "$id").putExtra("livePortalList", list)).setup()
        assertTrue(LocalServers.idleUntil { player(screen)?.playWhenReady == true })
        return screen
    }

    private fun player(screen: ActivityController<VideoSliderViewActivity>) = screen.get().findViewById<PlayerView>(R.id.videoFullScreenPlayer)?.player

    /** A replay plays without putting its stream link on the clipboard. */
    @Test
    fun aReplayLeavesTheClipboardAlone() {
        replay()
        assertEquals(false, app.getSystemService(ClipboardManager::class.java).hasPrimaryClip())
    }

    /** A replay paused while the app is in the background plays on when it comes back. */
    @Test
    fun aReplayPlaysOnWhenTheAppReturns() {
        val screen = replay()
        screen.pause().stop().restart().start().resume()
        assertTrue(player(screen)!!.playWhenReady)
    }

    /** A viewer whose front camera is on stays on the presenter's screen when another viewer joins. */
    @Test
    fun aViewersCameraStaysOnWhenAnotherViewerJoins() {
        LocalServers.backend
        val presenter = Accounts.register()
        val first = Accounts.register()
        val second = Accounts.register()
        befriend(presenter, first)
        befriend(presenter, second)
        Accounts.signIn(presenter)
        val name = name("Face")
        val (screen, portalId) = broadcast(name)
        val b = screen.get()
        bind(ViewerFaceServiceVF::class.java, Robolectric.buildService(ViewerFaceServiceVF::class.java).create().get().onBind(Intent(app, ViewerFaceServiceVF::class.java))!!)
        switchTo(first)
        accept(portalId, name)
        assertTrue(LocalServers.idleUntil { (field(b, "viewersArrayList") as List<*>?)?.size == 1 })
        // The first viewer's front camera connects: its app tells the portal's room, as it does then.
        b.handleXMPPMessage(XMPPEvent().frontCameraON("${first.id}").toString())
        assertTrue(LocalServers.idleUntil { field(b, "mShouldUnbindViewerFaceService") == true })
        // The second viewer's phone has no viewer screen open yet.
        Constant.IS_VIEWER_ACTIVITY = false
        switchTo(second)
        accept(portalId, name)
        assertTrue(LocalServers.idleUntil { (field(b, "viewersArrayList") as List<*>).size == 2 })
        assertEquals(true, field(b, "mShouldUnbindViewerFaceService"))
        assertTrue(shadowOf(app).unboundServiceConnections.none { it === field(b, "viewerFaceServiceConnection") })
    }

    /** The presenter opens the live viewer list on its screen and scrolls it to its end: the next page of viewers is added and the list stays open. */
    @Test
    fun theViewerListLoadsItsNextPageAtItsEnd() {
        LocalServers.backend
        val presenter = Accounts.register()
        Accounts.signIn(presenter)
        val (_, portalId) = broadcast(name("Crowd"))
        // One viewer more than a page holds.
        repeat(21) { api("v6/portal/viewersCount", Accounts.register(), "PortalID" to portalId, "IsViewerJoin" to true) }
        val overlay = field(BroadCasterActivity.portalService!!, "mFloatingView") as View
        val frame = overlay.findViewById<View>(R.id.frameLiveViewer1)
        val list = overlay.findViewById<RecyclerView>(R.id.rvChat1)
        // The list starts open in this layout: a tap on the count closes it, the next opens it on page 1.
        repeat(2) { overlay.findViewById<View>(R.id.llViewCount).performClick() }
        assertTrue(LocalServers.idleUntil { list.adapter!!.itemCount == 20 })
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 600)
        list.scrollBy(0, 100000)
        assertTrue(LocalServers.idleUntil { list.adapter!!.itemCount == 21 })
        assertEquals(View.VISIBLE, frame.visibility)
    }

    /** The Missed tab opened again, its stored rows fewer than the missed portals the server now has, loads the server's next page at its end. */
    @Test
    fun theMissedTabLoadsItsNextPageBeyondItsStoredRows() {
        LocalServers.backend
        val me = Accounts.register()
        val friend = Accounts.register()
        befriend(me, friend)
        portal(friend, name("Missed"), "Private session", invite = me)
        switchTo(me)
        val history = Robolectric.buildActivity(HistoryActivity::class.java, Intent(app, HistoryActivity::class.java).putExtra("from", "activity")).setup().get()
        val list = { history.findViewById<RecyclerView>(R.id.missedPortalList) }
        history.findViewById<View>(R.id.imgMissedPortal).performClick()
        assertTrue(LocalServers.idleUntil {
            runCatching { DatabaseHelper.getInstance(app).readableDatabase.rawQuery("SELECT 1 FROM pm_missed_portal_list WHERE user_id = ?", arrayOf("${me.id}")).use { it.count } == 1 }.getOrDefault(false)
        })
        // One missed portal more than a page holds.
        repeat(20) { portal(friend, name("Missed"), "Private session", invite = me) }
        history.findViewById<View>(R.id.imgMissedPortal).performClick()
        assertTrue(LocalServers.idleUntil { list()?.adapter?.itemCount == 20 })
        layout(list())
        list().scrollBy(0, 100000)
        assertTrue(LocalServers.idleUntil { list().adapter!!.itemCount == 21 })
    }
}
