/*
 * Robolectric tests that drive the account screens (sign-up, login, password reset and change,
 * deactivation, deletion, logout, the remembered "Log In as" account, session expiry, shared
 * profile links and the fingerprint lock). They run against the local backend from LocalServers
 * and check results in two places: what the app shows (toasts, dialogs, started intents) and what
 * the server and stored preferences hold afterwards, read back through Accounts.post and
 * PreferenceManager. The private helpers chain together: type and tap act on views, next idles the
 * servers until an explicit intent is started, and from taps a view and hands that intent to
 * Accounts.open. Several tests depend on earlier steps having written preferences, so
 * Accounts.signIn or signInRemembered must run before any screen that needs a logged-in user.
 */
package com.obvaza.android.app.account

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ShortcutManager
import android.hardware.fingerprint.FingerprintManager
import android.net.Uri
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.obvaza.android.app.Accounts
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.activity.LoginActivity
import com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity
import com.obvaza.android.app.newdesign.ui.activity.SecurityActivity
import com.obvaza.android.app.newdesign.ui.activity.SettingActivity
import com.obvaza.android.app.newdesign.ui.activity.UserAccountActivity
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.ui.activity.ChangePasswordActivity
import com.obvaza.android.app.ui.activity.DeleteDialogueActivity
import com.obvaza.android.app.ui.activity.FingerAuthenticationActivity
import com.obvaza.android.app.ui.activity.ForgotPasswordActivity
import com.obvaza.android.app.ui.activity.LandingActivity
import com.obvaza.android.app.ui.activity.MobileVerificationActivity
import com.obvaza.android.app.ui.activity.RegisterActivity
import com.obvaza.android.app.ui.activity.SplashActivity
import com.obvaza.android.app.ui.dailog.DeActiveAccountDialogue
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.PreferenceManager
import localserver.LocalServers
import okhttp3.FormBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowToast

/**
 * Robolectric runs the activities, dialogs, toasts and system services on the JVM, so every test
 * builds its screens with Robolectric.buildActivity.
 */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * If no view with this id exists, setText fails on the missing view and the test stops with an
     * exception.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * performClick returns whether a click listener ran, but no caller checks that value.
     */
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun next(a: Activity): Intent {
        var next: Intent? = null
        // Each poll takes the next queued started intent and keeps it only if it names a
        // component, so implicit intents are consumed and skipped. Once an explicit one is found,
        // the loop ends at the next check.
        LocalServers.idleUntil { next = shadowOf(a).nextStartedActivity?.takeIf { it.component != null } ?: next; next != null }
        // If idleUntil gives up before any explicit intent appears, next is still null and the !!
        // throws.
        return next!!
    }

    /**
     * The getter reads RuntimeEnvironment again on every use instead of caching the application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Logs in straight against the backend, bypassing the UI, and returns the parsed reply. Tests
     * read Status, Message or Data from it to check server-side state. device defaults to an empty
     * string unless the caller passes one.
     */
    private fun login(email: String, password: String, device: String = "") = Accounts.post("v6/user/login",
        FormBody.Builder().add("Type", "email").add("Email", email).add("password", password).add("device_info", device).build())
    /**
     * The activity type comes from the call site, e.g. from<ForgotPasswordActivity>(login,
     * R.id.txtForgotPassword).
     */
    private fun <T : Activity> from(a: Activity, id: Int): T { a.tap(id); return Accounts.open(next(a)) }
    /**
     * The cast throws if the newest dialog is not an AlertDialog, so this only fits confirmation
     * prompts.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    /**
     * The wait ends as soon as any toast exists. A second call in the same test therefore relies
     * on an earlier wait (such as next) having already let the newer toast appear.
     */
    private fun toast(): String? { LocalServers.idleUntil { ShadowToast.getTextOfLatestToast() != null }; return ShadowToast.getTextOfLatestToast()?.toString() }
    private fun signedInAccountScreen(user: Accounts.User): UserAccountActivity {
        Accounts.signIn(user)
        // The account screen is reached the way a user would reach it: settings first, then its
        // account row.
        return from(Robolectric.buildActivity(SettingActivity::class.java).setup().get(), R.id.accountLay)
    }

    /** Logs [user] in on the login screen with "stay signed in" ticked. */
    private fun signInRemembered(user: Accounts.User) {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.etEmailPhone, user.email)
        login.type(R.id.etPassword, user.password)
        // Ticking "stay signed in" is what makes the login screen offer "Log In as" after a later
        // logout.
        login.findViewById<CheckBox>(R.id.chkStaySignIn).isChecked = true
        login.tap(R.id.loginBtn)
        // Waiting for the next screen makes sure the login reply has been handled, so the access
        // token is stored before callers read it.
        next(login)
    }

    /** Logs out from settings (confirmed): the login screen that opens next. */
    private fun logOut(): LoginActivity {
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.tap(R.id.btnLogout)
        confirm()
        // The confirmation dialog must be accepted before any screen starts. Otherwise next would
        // keep idling.
        return Accounts.open(next(settings))
    }

    @Test
    fun signUpWithMobileOtpThenLogInOpensHomeWithTheStoredAccount() {
        // The bare read of LocalServers.backend is there for its side effect: it brings up the
        // backend before the screen sends requests.
        LocalServers.backend
        // Builds a ten-digit number starting with 9 from the clock. For example, a remainder of 42
        // pads to "9000000042", giving each run a fresh number.
        val phone = "9" + (System.nanoTime() % 1000000000).toString().padStart(9, '0')
        val name = "n$phone"
        val reg = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        reg.tap(R.id.txtSwipeUseEmail)
        reg.type(R.id.editFirstName, "Ann")
        reg.type(R.id.editLastName, "Lee")
        reg.type(R.id.editUserName, name)
        reg.type(R.id.editPhoneNumber, phone)
        reg.type(R.id.editPassword, "Secret#123")
        reg.findViewById<CheckBox>(R.id.chkTnC).isChecked = true
        reg.tap(R.id.txtBtnSignUp)
        val verify = Accounts.open<MobileVerificationActivity>(next(reg))
        // The OTP exists only after the backend has handled the sign-up request, so the test waits
        // for it before typing.
        LocalServers.idleUntil { LocalServers.backend.otp(phone) != null }
        verify.type(R.id.otpView, LocalServers.backend.otp(phone))
        verify.tap(R.id.txtBtnVerify)
        assertEquals(NewHomeActivity::class.java.name, next(verify).component!!.className)
        // The id saved after verification is kept so the later sign-in can be checked against the
        // same account.
        val id = PreferenceManager.getIntPreference(verify, "userID")

        // Clearing preferences means the display name and mobile checked below can only have been
        // written by the second sign-in.
        PreferenceManager.clearAllPreferences(verify)
        val home = Accounts.signIn(Accounts.User(name, phone, "Secret#123", id))
        assertEquals(NewHomeActivity::class.java.name, home.component!!.className)
        assertEquals("Ann Lee", PreferenceManager.getStringPreference(verify, "displayName"))
        assertEquals(phone, PreferenceManager.getStringPreference(verify, "userMobile"))
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        val user = Accounts.register()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // With no remembered account, the "Log In as" shortcut stays hidden.
        assertFalse(login.findViewById<View>(R.id.txtLoginAs).isShown)
        login.type(R.id.etEmailPhone, user.email)
        login.type(R.id.etPassword, "Wrong#999")
        login.tap(R.id.loginBtn)
        LocalServers.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        // A stored userID of 0 means the failed attempt saved no user.
        assertEquals(0, PreferenceManager.getIntPreference(login, "userID"))
    }

    @Test
    fun logInFromTheLandingScreenKeepsTheServersSessionAndPublishesShortcuts() {
        val user = Accounts.register()
        val landing = Robolectric.buildActivity(LandingActivity::class.java).setup().get()
        landing.tap(R.id.txtBtnLogin)
        assertEquals(LoginActivity::class.java.name, next(landing).component!!.className)
        // The intent that Accounts.signIn returns carries fromView 1.
        assertEquals(1, Accounts.signIn(user).getIntExtra("fromView", 0))
        val token = PreferenceManager.getStringPreference(app, "accessToken")
        // Asking the server for the user with the stored token shows that the session the app
        // saved is still valid there.
        val me = Accounts.post("v6/user/get", FormBody.Builder().add("AccessToken", token).build())
        assertEquals(user.name, me.getJSONObject("Data").getString("DisplayName"))
        assertEquals(user.name, PreferenceManager.getStringPreference(app, "displayName"))
        assertTrue(PreferenceManager.getStringPreference(app, "xmppUserName").isNotEmpty())
        // A successful login must publish exactly these four dynamic shortcuts, compared as a set
        // so their order does not matter.
        assertEquals(setOf("contact", "chat", "album", "calendar"), app.getSystemService(ShortcutManager::class.java).dynamicShortcuts.map { it.id }.toSet())
    }

    @Test
    fun signUpRefusesAWeakPasswordWithoutCallingTheServer() {
        LocalServers.backend
        val reg = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        reg.type(R.id.editFirstName, "Ann")
        reg.type(R.id.editLastName, "Lee")
        reg.type(R.id.editUserName, "weakling")
        reg.type(R.id.editEmail, "weak@mail.example")
        reg.type(R.id.editPassword, "password1")
        reg.findViewById<CheckBox>(R.id.chkTnC).isChecked = true
        reg.tap(R.id.txtBtnSignUp)
        // The password error appears on the field itself.
        assertEquals(reg.getString(R.string.nw_error_password_not_valid), reg.findViewById<EditText>(R.id.editPassword).error.toString())
        // The backend replying that no account exists shows that the refused form never reached
        // it.
        assertEquals("No account is registered with this email", login("weak@mail.example", "password1").getString("Message"))
    }

    @Test
    fun forgotPasswordSendsTheResetAndReturnsToLogin() {
        val user = Accounts.register()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The unknown address typed here is what the first reset sends, so the login screen's text
        // reaches the reset screen.
        login.type(R.id.etEmailPhone, "nobody@mail.example")
        val forgot = from<ForgotPasswordActivity>(login, R.id.txtForgotPassword)
        forgot.tap(R.id.resetBtn)
        // The failed reset leaves the reset screen open; only a successful one goes back to login.
        assertEquals("No account is registered with these details", toast())
        assertFalse(forgot.isFinishing)
        forgot.type(R.id.etEmailPhone, user.email)
        forgot.tap(R.id.resetBtn)
        assertEquals(LoginActivity::class.java.name, next(forgot).component!!.className)
        assertEquals("Password reset instructions were sent", toast())
    }

    @Test
    fun changePasswordMakesTheNewPasswordTheOneThatLogsIn() {
        val user = Accounts.register()
        val change = from<ChangePasswordActivity>(signedInAccountScreen(user), R.id.btnChangePassword)
        change.type(R.id.editOldPassword, user.password)
        change.type(R.id.editNewPassword, "Newer#456")
        change.type(R.id.editConfirmPassword, "Newer#456")
        change.tap(R.id.txtBtnChangePassword)
        // The screen finishes only after the server accepts the change, and the toast is read
        // after that.
        LocalServers.idleUntil { change.isFinishing }
        assertEquals("Password changed", toast())
        // After the change, the old password gets the same "Incorrect password" reply as any wrong
        // one.
        assertEquals("Incorrect password", login(user.email, user.password, "x").getString("Message"))
        assertTrue(login(user.email, "Newer#456", "x").getBoolean("Status"))
    }

    @Test
    fun changePasswordWithAWrongCurrentPasswordShowsTheServersMessage() {
        val user = Accounts.register()
        val change = from<ChangePasswordActivity>(signedInAccountScreen(user), R.id.btnChangePassword)
        change.type(R.id.editOldPassword, "Wrong#999")
        change.type(R.id.editNewPassword, "Newer#456")
        change.type(R.id.editConfirmPassword, "Newer#456")
        change.tap(R.id.txtBtnChangePassword)
        assertEquals("Current password is incorrect", toast())
        assertFalse(change.isFinishing)
    }

    @Test
    fun deactivateLogsOutAndTheNextLogInOffersToReactivate() {
        val user = Accounts.register()
        val account = signedInAccountScreen(user)
        account.tap(R.id.btnDeactivate)
        confirm()
        // Deactivating ends on the login screen with the login flag cleared.
        val login = Accounts.open<LoginActivity>(next(account))
        assertFalse(PreferenceManager.getBooleanPreference(app, "isUserLogin"))
        login.type(R.id.etEmailPhone, user.email)
        login.type(R.id.etPassword, user.password)
        login.tap(R.id.loginBtn)
        // Logging in to a deactivated account does not go straight home. It first shows the
        // reactivation dialog, and pressing OK there reactivates the account.
        LocalServers.idleUntil { ShadowDialog.getLatestDialog() is DeActiveAccountDialogue }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOK).performClick()
        assertEquals(NewHomeActivity::class.java.name, next(login).component!!.className)
        // The server now reports the account as active again.
        assertTrue(login(user.email, user.password, "x").getJSONObject("Data").getBoolean("IsActive"))
    }

    /** The deactivated account's session token does not stay stored on the device. */
    @Test
    fun deactivateLeavesNoAccessTokenStored() {
        val account = signedInAccountScreen(Accounts.register())
        account.tap(R.id.btnDeactivate)
        confirm()
        next(account)
        // The stored token is checked for being exactly the empty string.
        assertEquals("", PreferenceManager.getStringPreference(app, "accessToken"))
    }

    @Test
    fun deleteAccountWithThePasswordRemovesItFromTheServer() {
        val user = Accounts.register()
        val delete = from<DeleteDialogueActivity>(signedInAccountScreen(user), R.id.btnDelete)
        // The delete screen fills in the signed-in user's email, so only the password is typed.
        assertEquals(user.email, delete.findViewById<EditText>(R.id.etEmail).text.toString())
        delete.type(R.id.etPassword, user.password)
        delete.tap(R.id.deleteAcc)
        assertEquals(LoginActivity::class.java.name, next(delete).component!!.className)
        assertEquals("Your account is deleted", toast())
        // Deleting also clears the stored user id back to 0.
        assertEquals(0, PreferenceManager.getIntPreference(app, "userID"))
        assertEquals("No account is registered with this email", login(user.email, user.password).getString("Message"))
    }

    @Test
    fun logoutEndsTheServerSessionAndLogInAsSignsInAgainWithTheRememberedOne() {
        val user = Accounts.register()
        signInRemembered(user)
        // The token is read before logout so the server can be asked about it afterwards.
        val token = PreferenceManager.getStringPreference(app, "accessToken")
        val again = logOut()
        assertFalse(PreferenceManager.getBooleanPreference(app, "isUserLogin"))
        val reply = Accounts.post("v6/user/get", FormBody.Builder().add("AccessToken", token).build())
        // The server marks the old token as expired, so logout ended the server session and did
        // not just clear local state.
        assertTrue(reply.getBoolean("TokenExpired"))
        // The remembered account's name is shown on the logout's login screen.
        assertEquals("Log In as ${user.name}", again.findViewById<TextView>(R.id.txtLoginAs).text.toString())
        again.tap(R.id.txtLoginAs)
        assertEquals(NewHomeActivity::class.java.name, next(again).component!!.className)
        // Tapping "Log In as" signs the same user in again without typing credentials.
        assertEquals(user.id, PreferenceManager.getIntPreference(app, "userID"))
    }

    /** Remove account on the remembered-account panel forgets it, so the next login screen no longer offers "Log In as". */
    @Test
    fun removeAccountOnTheLoginScreenStopsOfferingLogInAsNextTime() {
        val user = Accounts.register()
        signInRemembered(user)
        val again = logOut()
        assertTrue(again.findViewById<View>(R.id.txtLoginAs).isShown)
        // After removal, the email field is shown in place of the shortcut.
        again.tap(R.id.txtRemoveAccount)
        assertTrue(again.findViewById<View>(R.id.etEmailPhone).isShown)
        // A freshly built login screen shows the account is forgotten in storage, not just hidden
        // on the old screen.
        val reopened = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertFalse(reopened.findViewById<View>(R.id.txtLoginAs).isShown)
        assertTrue(reopened.findViewById<View>(R.id.etEmailPhone).isShown)
    }

    @Test
    fun aLogInOnAnotherDeviceExpiresTheSessionAndRelaunchesTheApp() {
        val user = Accounts.register()
        Accounts.signIn(user)
        // A second login for the same user with a different device string is what the app must
        // treat as being logged in elsewhere.
        login(user.email, user.password, "another phone")
        // The relaunch sends a request with the old session, and the expiry shows up as a dialog.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        var expired: AlertDialog? = null
        // All shown dialogs are searched for this message, because other dialogs may be showing at
        // the same time.
        LocalServers.idleUntil { expired = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().firstOrNull { shadowOf(it).message.toString() == "You are logged in on another device." }; expired != null }
        // The login flag is already cleared while the dialog is still up, before any button is
        // pressed.
        assertFalse(PreferenceManager.getBooleanPreference(app, "isUserLogin"))
        expired!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming relaunches the app from the splash screen.
        assertEquals(SplashActivity::class.java.name, next(splash).component!!.className)
    }

    @Test
    fun aSharedProfileLinkOpensThatProfile() {
        val friend = Accounts.register()
        Accounts.signIn(Accounts.register())
        // The web link carries its query encrypted with AppUtils.aesEncryptMessage, while the
        // app-scheme link below carries it in plain text. Both must open the same profile.
        val shared = "https://www.sample-app.example/profile?" + AppUtils.aesEncryptMessage("type=shareProfile&userId=${friend.id}")
        for (link in listOf(shared, "app://profile?type=shareProfile&userId=${friend.id}")) {
            val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()
            val profile = Accounts.open<UserProfileActivity>(next(splash))
            // The name arrives from the server after the screen opens, so the test waits for it.
            LocalServers.idleUntil { profile.findViewById<TextView>(R.id.txtDisplayName).text.toString() == friend.name }
            assertEquals(friend.name, profile.findViewById<TextView>(R.id.txtDisplayName).text.toString())
        }
    }

    @Test
    fun fingerprintLockStandsBetweenTheNextLaunchAndHome() {
        // Without a detected sensor, an enrolled fingerprint and the permission, the app would not
        // let the lock be turned on.
        val sensor = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))
        sensor.setIsHardwareDetected(true)
        sensor.setDefaultFingerprints(1)
        shadowOf(app).grantPermissions(android.Manifest.permission.USE_FINGERPRINT)
        Accounts.signIn(Accounts.register())
        val security = from<SecurityActivity>(Robolectric.buildActivity(SettingActivity::class.java).setup().get(), R.id.securityLay)
        // Turning on the switch is what makes the next launch stop at the fingerprint screen.
        security.tap(R.id.switchFingerPrint)
        val lock = Accounts.open<FingerAuthenticationActivity>(next(Robolectric.buildActivity(LandingActivity::class.java).setup().get()))
        // The sensor is simulated, so success is delivered by calling the screen's callback
        // directly.
        lock.fingerprintCallback.onAuthenticationSucceeded()
        // A successful check leads to login, which signs in on its own and goes on to home.
        val login = Accounts.open<LoginActivity>(next(lock))
        assertEquals(NewHomeActivity::class.java.name, next(login).component!!.className)
    }

    /** After "Log In as" (no login type stored), deleting the account from the email the screen shows removes it. */
    @Test
    fun deleteAccountAfterLogInAsRemovesItFromTheServer() {
        val user = Accounts.register()
        signInRemembered(user)
        val again = logOut()
        again.tap(R.id.txtLoginAs)
        // Waiting for the started screen makes sure "Log In as" has finished before settings are
        // opened.
        next(again)
        // The delete screen is reached through settings, then the account screen, then its delete
        // button.
        val delete = from<DeleteDialogueActivity>(from<UserAccountActivity>(Robolectric.buildActivity(SettingActivity::class.java).setup().get(), R.id.accountLay), R.id.btnDelete)
        // The email still fills in after "Log In as", even though that path stores no login type.
        assertEquals(user.email, delete.findViewById<EditText>(R.id.etEmail).text.toString())
        delete.type(R.id.etPassword, user.password)
        delete.tap(R.id.deleteAcc)
        assertEquals("Your account is deleted", toast())
        assertEquals("No account is registered with this email", login(user.email, user.password).getString("Message"))
    }
}
