package com.obvaza.android.app.portals

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.widget.RadioButton
import com.obvaza.android.app.fcm.NotificationBroadcastReceiver
import com.obvaza.android.app.modal.PortalConfigBean
import com.obvaza.android.app.voice_call.ViewerActivityRTMP
import android.view.View
import android.widget.EditText
import com.obvaza.android.app.Accounts
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.activity.CreatePortalActivity
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.voice_call.BroadCasterActivity
import com.obvaza.android.app.voice_call.head.OnlinePortalViewerService
import com.obvaza.android.app.voice_call.service.AudioCallService
import com.obvaza.android.app.voice_call.service.FloatingViewService
import com.obvaza.android.app.voice_call.service.MicroPhonePortalService
import com.obvaza.android.app.voice_call.service.PortalService
import com.obvaza.android.app.xmpp.MyXMPPService
import localserver.LocalServers
import okhttp3.FormBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class PortalsTest {
    @org.junit.After
    fun endSharing() {
        Constant.IS_PORTAL_SHARING = false
    }

    private val app = RuntimeEnvironment.getApplication()

    private fun bind(type: Class<out android.app.Service>, binder: IBinder) =
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, type), ComponentName(app, type), binder)

    /** bindService creates no service under Robolectric: each screen gets its own PortalService. */
    private fun services() {
        android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef")
        for (type in listOf(PortalService::class.java, FloatingViewService::class.java, MicroPhonePortalService::class.java, AudioCallService::class.java,
                OnlinePortalViewerService::class.java))
            bind(type, Robolectric.buildService(type).create().get().onBind(Intent(app, type))!!)
        bind(MyXMPPService::class.java, Binder())
    }

    /** Makes two users friends through the backend, each signed in elsewhere and signed out again. */
    private fun befriend(a: Accounts.User, b: Accounts.User) {
        val ta = token(a)
        val tb = token(b)
        Accounts.post("v6/user/send_friend_request", FormBody.Builder().add("AccessToken", ta).add("FriendID", "${b.id}").add("Type", "1").build())
        Accounts.post("v6/user/fried_request_accept_reject", FormBody.Builder().add("AccessToken", tb).add("FriendID", "${a.id}").add("RequestType", "accept").build())
        for (t in listOf(ta, tb)) Accounts.post("v6/user/logout", FormBody.Builder().add("AccessToken", t).build())
    }

    /** The other member's device: its session is the one stored in the app's preferences from here on. */
    private fun switchTo(user: Accounts.User) {
        PreferenceManager.setIntPreference(app, "userID", user.id)
        PreferenceManager.setStringPreference(app, "accessToken", token(user))
        PreferenceManager.setStringPreference(app, "displayName", user.name)
    }

    private fun token(user: Accounts.User): String = Accounts.post("v6/user/login", FormBody.Builder().add("Type", "email")
        .add("Email", user.email).add("password", user.password).build()).getJSONObject("Data").getString("AccessToken")

    /** The presenter fills in the create-portal screen and starts it; returns the broadcaster screen's intent. */
    private fun startPortal(name: String, session: Int): Intent {
        Constant.IS_PORTAL_SHARING = false
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowSettings.setCanDrawOverlays(true)
        PreferenceManager.setIntPreference(app, "keyDialogue", 1)
        val create = Robolectric.buildActivity(CreatePortalActivity::class.java).setup().get()
        create.findViewById<EditText>(R.id.editPortalName).setText(name)
        create.findViewById<RadioButton>(session).isChecked = true
        create.findViewById<View>(R.id.txtBtn).performClick()
        var next: Intent? = null
        assertTrue(LocalServers.idleUntil { next = shadowOf(create).nextStartedActivity ?: next; next?.component != null })
        return next!!
    }

    @Test
    fun presenterStartsAPortalRoomAndAViewerJoinsIt() {
        LocalServers.backend
        val presenter = Accounts.register()
        val viewer = Accounts.register()
        befriend(presenter, viewer)
        Accounts.signIn(presenter)
        val intent = startPortal("Live demo", R.id.rbPrivate)
        assertEquals(BroadCasterActivity::class.java.name, intent.component!!.className)
        services()
        val b = Robolectric.buildActivity(BroadCasterActivity::class.java, intent).setup().get()
        var capture: Intent? = null
        assertTrue(LocalServers.idleUntil { capture = shadowOf(b).nextStartedActivityForResult?.intent; capture != null })
        // The system's screen-capture consent: a granted projection token.
        val granted = Intent().putExtras(Bundle().apply { putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", Binder()) })
        shadowOf(b).receiveResult(capture, Activity.RESULT_OK, granted)
        assertTrue(LocalServers.idleUntil { LocalServers.signal.received.any { it.get("id").asString.startsWith("joinRoomScreenPresenter") } })
        val portalId = intent.getSerializableExtra("portalConfigBean").let { (it as PortalConfigBean).portalId!! }

        switchTo(viewer)
        services()
        NotificationBroadcastReceiver().onReceive(app, Intent().putExtra("notificationType", "CreatePortal").putExtra("requestType", "accept")
            .putExtra("portalId", portalId).putExtra("sPresenterName", "Live demo"))
        var open: Intent? = null
        assertTrue(LocalServers.idleUntil { open = shadowOf(app).nextStartedActivity; open?.component?.className == ViewerActivityRTMP::class.java.name })
        val v = Robolectric.buildActivity(ViewerActivityRTMP::class.java, open).setup().get()
        assertTrue(LocalServers.idleUntil { v.findViewById<View>(R.id.rlConnecting).visibility == View.GONE })
        val answer = LocalServers.signal.received.last { it.get("id").asString == "viewerAnswerSDP" }
        assertEquals("Live demo$portalId", answer.get("roomName").asString)
        assertEquals("${viewer.id}", answer.get("userId").asString)
    }
}
