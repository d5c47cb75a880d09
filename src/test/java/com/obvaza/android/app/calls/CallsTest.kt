package com.obvaza.android.app.calls

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.obvaza.android.app.Accounts
import com.obvaza.android.app.R
import com.google.firebase.messaging.RemoteMessage
import com.obvaza.android.app.fcm.FCM
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.voice_call.GroupAudioCallActivity
import com.obvaza.android.app.voice_call.service.AudioCallService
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

@RunWith(RobolectricTestRunner::class)
class CallsTest {
    private val app = RuntimeEnvironment.getApplication()

    /** bindService creates no service under Robolectric: each call member gets its own AudioCallService. */
    private fun callService() {
        val service = Robolectric.buildService(AudioCallService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, AudioCallService::class.java),
            ComponentName(app, AudioCallService::class.java), service.onBind(Intent()))
    }

    /** The other member's device: its session is the one stored in the app's preferences from here on. */
    private fun switchTo(user: Accounts.User) {
        PreferenceManager.setIntPreference(app, "userID", user.id)
        PreferenceManager.setStringPreference(app, "accessToken", token(user))
        PreferenceManager.setStringPreference(app, "displayName", user.name)
    }

    private fun token(user: Accounts.User): String = Accounts.post("v6/user/login", FormBody.Builder().add("Type", "email")
        .add("Email", user.email).add("password", user.password).build()).getJSONObject("Data").getString("AccessToken")

    private fun status(a: Activity) = a.findViewById<TextView>(R.id.txtStatus).text.toString()

    private fun connected(a: Activity) = status(a).let { it == a.getString(R.string.callConnected) || it.matches(Regex("\\d\\d:\\d\\d")) }

    private fun push(data: Map<String, String>) {
        val bundle = android.os.Bundle()
        data.forEach { (k, v) -> bundle.putString(k, v) }
        Robolectric.buildService(FCM::class.java).create().get().onMessageReceived(RemoteMessage(bundle))
    }

    private fun awaitPush(user: Accounts.User, type: String): Map<String, String> {
        var found: Map<String, String>? = null
        assertTrue(LocalServers.idleUntil { found = LocalServers.backend.pushes(user.id).lastOrNull { it["Type"] == type }; found != null })
        return found!!
    }

    /** The call screen, not made visible: its members' endless fade animation would keep Robolectric's looper busy forever. */
    private fun screen(intent: Intent) = Robolectric.buildActivity(GroupAudioCallActivity::class.java, intent).create().start().resume().get()

    /** The caller taps a call button (they all go through AppUtils.getAudioVideoCallIntent): the call screen opens for a one-to-one call. */
    private fun callFromButton(caller: Accounts.User, callee: Accounts.User): GroupAudioCallActivity {
        Accounts.signIn(caller)
        val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
        AppUtils.getAudioVideoCallIntent(screen, callee.name, "", callee.id, false, "Profile Activity")
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(GroupAudioCallActivity::class.java.name, intent.component!!.className)
        assertEquals("0", intent.getStringExtra("groupId"))
        callService()
        return screen(intent)
    }

    @Test
    fun callButtonRingsTheFriendAndHangingUpLeavesAMissedCall() {
        LocalServers.backend
        val caller = Accounts.register()
        val callee = Accounts.register()
        val a = callFromButton(caller, callee)
        val ring = awaitPush(callee, "GroupCall")
        assertEquals("0", ring["IsGroupCall"])
        assertTrue(LocalServers.idleUntil { status(a) == app.getString(R.string.ringing) })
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
        switchTo(callee)
        Constant.IS_VOICE_GROUP_CALLING_RUNNING = false
        push(ring)
        var open: Intent? = null
        assertTrue(LocalServers.idleUntil { open = shadowOf(app).nextStartedActivity; open?.component?.className == GroupAudioCallActivity::class.java.name })
        callService()
        val b = screen(open!!)
        assertEquals(app.getString(R.string.ringing), status(b))
        assertEquals("Ringing", awaitPush(caller, "GroupCallStatus")["Status"])
        b.findViewById<View>(R.id.relativeReceiverAcceptButton).performClick()
        assertTrue(LocalServers.idleUntil { connected(a) && connected(b) })
    }
}
