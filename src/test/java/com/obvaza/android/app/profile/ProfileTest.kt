/*
 * Robolectric tests that drive the profile, settings, privacy, blocked-users, about/report and
 * cache screens against a local backend, and then check the server's state through direct form
 * posts. Most tests start with signIn, which fills the lateinit fields that the token and
 * navigation helpers read. Screens are reached by tapping a view, taking the intent Robolectric
 * recorded as started, checking its target class, and opening it with Accounts.open. Waits for
 * asynchronous work go through LocalServers.idleUntil, which is polled with a condition that is
 * checked after each round of work.
 */
package com.obvaza.android.app.profile

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.obvaza.android.app.Accounts
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.activity.AboutActivity
import com.obvaza.android.app.newdesign.ui.activity.EditProfileActivity
import com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity
import com.obvaza.android.app.newdesign.ui.activity.NotificationSettingActivity
import com.obvaza.android.app.newdesign.ui.activity.PrivacyActivity
import com.obvaza.android.app.newdesign.widgets.SwitchView
import com.obvaza.android.app.newdesign.ui.activity.SettingActivity
import com.obvaza.android.app.newdesign.ui.activity.UserInfoActivity
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.newdesign.ui.fragment.UserGalleryListFragment
import com.obvaza.android.app.ui.activity.BlockedFriendsActivity
import com.obvaza.android.app.ui.activity.ReportIssueActivity
import com.obvaza.android.app.ui.activity.ViewAllFollowersActivity
import com.obvaza.android.app.ui.fragment.FollowerListFragment
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.PreferenceManager
import localserver.LocalServers
import okhttp3.FormBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Each test gets a new instance, so me and home never carry over between tests.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * Set only by signIn, so reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var me: Accounts.User
    private lateinit var home: NewHomeActivity

    /**
     * The backend property is read and its value discarded, so only its evaluation matters here.
     * It is forced before a new account is registered and signed in.
     */
    private fun signIn(): NewHomeActivity {
        LocalServers.backend
        me = Accounts.register()
        home = Accounts.open(Accounts.signIn(me))
        return home
    }

    /**
     * Adds the pairs to the form in the order given, and a repeated key is sent twice. Returns the
     * parsed JSON reply that Accounts.post gives back.
     */
    private fun api(path: String, vararg form: Pair<String, String>): JSONObject =
        Accounts.post(path, FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) } }.build())

    /**
     * Reads the token stored for the signed-in app, so it needs signIn to have set home.
     */
    private fun token() = AppUtils.getAccessToken(home)

    /**
     * Signs in as another account through the API only, without touching the UI. getJSONObject and
     * getString throw if Data or AccessToken is missing from the reply.
     */
    private fun tokenOf(user: Accounts.User) =
        api("v6/user/login", "Type" to "email", "Email" to user.email, "password" to user.password).getJSONObject("Data").getString("AccessToken")

    /**
     * nextStartedActivity removes the intent from the shadow's queue, so each started intent can
     * be taken only once, and the result is null when nothing was started.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity

    /**
     * The class-name check runs before opening, so a tap that started the wrong screen fails here
     * and not later. A null intent fails on the !! instead.
     */
    private fun <T : Activity> openFrom(a: Activity, screen: Class<T>): T {
        val next = started(a)
        assertEquals(screen.name, next.component!!.className)
        return Accounts.open(next)
    }

    /**
     * The user id is passed as a string extra, together with the flag that marks the profile as
     * someone else's.
     */
    private fun profileOf(user: Accounts.User): UserProfileActivity = Accounts.open(Intent(home, UserProfileActivity::class.java)
        .putExtra("isFriendProfile", true).putExtra("UserID", "${user.id}"))

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** [other]'s profile, opened by a signed-in user who then follows them. */
    private fun followedProfile(other: Accounts.User): UserProfileActivity {
        signIn()
        val profile = profileOf(other)
        assertTrue(LocalServers.idleUntil { text(profile, R.id.txtDisplayName).equals(other.name, true) })
        profile.findViewById<View>(R.id.txtBtnFollow).performClick()
        assertTrue(LocalServers.idleUntil { text(profile, R.id.txtBtnFollow) == profile.getString(R.string.strUnfollow) })
        return profile
    }

    /**
     * Goes through the fragment currently in home's fragment_container. The !! fails if no
     * fragment is attached there.
     */
    private fun myProfile(): UserProfileActivity {
        home.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView().findViewById<View>(R.id.profileBtn).performClick()
        return openFrom(home, UserProfileActivity::class.java)
    }

    private fun settings(): SettingActivity {
        val profile = myProfile()
        profile.findViewById<View>(R.id.settingBtn).performClick()
        return openFrom(profile, SettingActivity::class.java)
    }

    /**
     * Each call walks home, then my profile, then settings again, so every call opens a fresh
     * chain of screens.
     */
    private fun <T : Activity> fromSettings(item: Int, screen: Class<T>): T {
        val settings = settings()
        settings.findViewById<View>(item).performClick()
        return openFrom(settings, screen)
    }

    /**
     * Gives the list a fixed 1080 by 4000 size and lays it out, so that its view holders get
     * bound. findViewHolderForAdapterPosition returns null for a position with no bound holder,
     * and the !! then throws. Callers that poll therefore wrap this in runCatching.
     */
    private fun row(list: RecyclerView, i: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Looks for the last showing dialog that has a positive button and waits for one to appear. It
     * then taps that button and idles the main looper, so any work the tap posts runs before the
     * caller asserts.
     */
    private fun yes() {
        val asked = { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(android.R.id.button1) != null } }
        assertTrue(LocalServers.idleUntil { asked() != null })
        asked()!!.findViewById<View>(android.R.id.button1).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * The follow button stays hidden on one's own profile, and the tab count is fixed at 5.
     */
    @Test
    fun ownProfileShowsMyNameAndFiveTabsAndOpensSettings() {
        signIn()
        val profile = myProfile()
        assertTrue(LocalServers.idleUntil { text(profile, R.id.txtDisplayName).equals(me.name, true) })
        assertFalse(profile.findViewById<View>(R.id.txtBtnFollow).isShown)
        assertEquals(5, profile.findViewById<TabLayout>(R.id.tabLayout).tabCount)
        profile.findViewById<View>(R.id.settingBtn).performClick()
        assertEquals(SettingActivity::class.java.name, started(profile).component!!.className)
    }

    /**
     * After one follow the counter reads "1 Followers". After the request is sent, the server
     * reports isFriend as 1.
     */
    @Test
    fun followAndAddFriendOnAnotherProfileChangeItsButtons() {
        val other = Accounts.register()
        val profile = followedProfile(other)
        assertEquals("1 Followers", text(profile, R.id.txtFollowers))
        profile.findViewById<View>(R.id.txtBtnRequest).performClick()
        assertTrue(LocalServers.idleUntil { text(profile, R.id.txtBtnRequest) == profile.getString(R.string.strRequested) })
        assertEquals(1, api("v6/user/get", "AccessToken" to token(), "FriendId" to "${other.id}").getJSONObject("Data").getInt("isFriend"))
    }

    /** The followers screen of a profile, rebuilt by the system (a rotation), comes back and lists my follow again. */
    @Test
    fun followersScreenSurvivesARotation() {
        // The list lambda looks the fragment up again on each poll, because recreate replaces the
        // activity and its fragments. The list counts as shown once row 0 can be bound.
        val profile = followedProfile(Accounts.register())
        profile.findViewById<View>(R.id.txtFollowers).performClick()
        val followers = Robolectric.buildActivity(ViewAllFollowersActivity::class.java, started(profile)).setup()
        followers.recreate()
        val list = { followers.get().supportFragmentManager.fragments.filterIsInstance<FollowerListFragment>().firstOrNull()?.view?.findViewById<RecyclerView>(R.id.followerList) }
        assertTrue(LocalServers.idleUntil { list()?.let { runCatching { row(it, 0) }.getOrNull() } != null })
    }

    /** My profile, rebuilt by the system (a rotation), comes back with its gallery tab. */
    @Test
    fun ownProfileSurvivesARotation() {
        signIn()
        home.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView().findViewById<View>(R.id.profileBtn).performClick()
        // Built from the intent home started, so the recreated activity keeps the same extras as
        // the one the profile button opened.
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java, started(home)).setup()
        profile.recreate()
        assertTrue(LocalServers.idleUntil { profile.get().supportFragmentManager.fragments.any { it is UserGalleryListFragment && it.view != null } })
    }

    /**
     * The block is made through the API before the profile opens, so the screen loads already in
     * the blocked state.
     */
    @Test
    fun addFriendOnABlockedProfileAsksToUnblockFirstAndSendsNoRequest() {
        val other = Accounts.register()
        signIn()
        api("v6/user/block_unblock", "AccessToken" to token(), "blockUserId" to "${other.id}", "action" to "block")
        val profile = profileOf(other)
        assertTrue(LocalServers.idleUntil { text(profile, R.id.txtDisplayName).equals(other.name, true) })
        profile.findViewById<View>(R.id.txtBtnRequest).performClick()
        assertTrue(LocalServers.idleUntil { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text.toString().startsWith("Unblock") } })
        // The dialog text starting with "Unblock" is the only sign of the prompt. isFriend staying
        // 0 shows that no request was sent.
        assertEquals(0, api("v6/user/get", "AccessToken" to token(), "FriendId" to "${other.id}").getJSONObject("Data").getInt("isFriend"))
    }

    @Test
    fun aRequestReceivedIsAnsweredFromTheSendersProfile() {
        val other = Accounts.register()
        signIn()
        api("v6/user/send_friend_request", "AccessToken" to tokenOf(other), "FriendID" to "${me.id}", "Type" to "1")
        val profile = profileOf(other)
        assertTrue(LocalServers.idleUntil { text(profile, R.id.txtBtnRequest) == profile.getString(R.string.strRespond) })
        profile.findViewById<View>(R.id.txtBtnRequest).performClick()
        yes()
        assertTrue(LocalServers.idleUntil { text(profile, R.id.txtBtnRequest) == profile.getString(R.string.strUnfreind) })
        assertEquals(2, api("v6/user/get", "AccessToken" to token(), "FriendId" to "${other.id}").getJSONObject("Data").getInt("isFriend"))
    }

    @Test
    fun editProfileRefusesAnEmptyNameAndSendsNothing() {
        signIn()
        val edit = Accounts.open<EditProfileActivity>(Intent(home, EditProfileActivity::class.java))
        val name = edit.findViewById<EditText>(R.id.etDisplayName)
        name.setText("")
        edit.findViewById<View>(R.id.txtBtn).performClick()
        assertEquals(edit.getString(R.string.error_field_required), name.error?.toString())
        LocalServers.idleUntil(300) { false }
        assertEquals(me.name, api("v6/user/get", "AccessToken" to token()).getJSONObject("Data").getString("DisplayName"))
    }

    /** Taps [field] until its searchable list opens, then picks [item] from it. */
    private fun choose(a: Activity, field: Int, item: String) {
        val before = ShadowDialog.getLatestDialog()
        assertTrue(LocalServers.idleUntil { a.findViewById<View>(field).performClick(); ShadowDialog.getLatestDialog().let { it != before && it.isShowing } })
        val list = find(ShadowDialog.getLatestDialog().window!!.decorView, ListView::class.java)!!
        val at = (0 until list.adapter.count).first { list.adapter.getItem(it) == item }
        list.performItemClick(list.adapter.getView(at, null, list), at, 0)
    }

    /**
     * Searches depth first and returns the first match in child order, or null when the tree has
     * none.
     */
    private fun <T : View> find(v: View, type: Class<T>): T? =
        if (type.isInstance(v)) type.cast(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), type) } }

    /**
     * Country, state and city are picked in that order from their own lists. The saved fields are
     * joined city-first to compare against "Mysuru, Karnataka, India".
     */
    @Test
    fun editProfileSavesANewNameBioAndPlace() {
        signIn()
        val profile = myProfile()
        profile.findViewById<View>(R.id.editBtn).performClick()
        val edit = openFrom(profile, EditProfileActivity::class.java)
        edit.findViewById<EditText>(R.id.etDisplayName).setText("Renamed Person")
        edit.findViewById<EditText>(R.id.etBio).setText("Likes harbours")
        choose(edit, R.id.etCountryName, "India")
        choose(edit, R.id.etStateName, "Karnataka")
        choose(edit, R.id.etCityName, "Mysuru")
        edit.findViewById<View>(R.id.txtBtn).performClick()
        assertTrue(LocalServers.idleUntil { ShadowToast.getTextOfLatestToast() == "Profile updated" })
        val saved = api("v6/user/get", "AccessToken" to token()).getJSONObject("Data")
        assertEquals("Renamed Person", saved.getString("DisplayName"))
        assertEquals("Likes harbours", saved.getString("Biography"))
        assertEquals("Mysuru, Karnataka, India", saved.getString("City") + ", " + saved.getString("State") + ", " + saved.getString("Country"))
    }

    @Test
    fun choosingAGenderInPersonalInfoIsSaved() {
        signIn()
        val profile = myProfile()
        profile.findViewById<View>(R.id.txtUserInfo).performClick()
        val info = openFrom(profile, UserInfoActivity::class.java)
        LocalServers.idleUntil(300) { false }
        info.findViewById<View>(R.id.editGender).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.femaleGender).performClick()
        assertTrue(LocalServers.idleUntil { api("v6/user/get_updated_profile_details", "AccessToken" to token()).getJSONObject("Data").getInt("gender") == 2 })
    }

    @Test
    fun privacySwitchesAndNotificationAudienceReachTheServer() {
        signIn()
        val privacy = fromSettings(R.id.privacyLay, PrivacyActivity::class.java)
        privacy.findViewById<View>(R.id.switchPrivate).performClick()
        privacy.findViewById<View>(R.id.switchDND).performClick()
        assertEquals(privacy.getString(R.string.startRecievingNotification), text(privacy, R.id.txtDND))
        // the calendar-sync switch leaves the album lock alone, so Privacy opens again
        privacy.findViewById<View>(R.id.switchCalendarSync).performClick()
        // The second fromSettings opens a new Privacy screen, so the album-lock switch is read as
        // freshly loaded.
        assertFalse(fromSettings(R.id.privacyLay, PrivacyActivity::class.java).findViewById<SwitchView>(R.id.switchAlbumSecure).isChecked)
        val mine = { api("v6/user/get", "AccessToken" to token()).getJSONObject("Data") }
        assertTrue(LocalServers.idleUntil { mine().getBoolean("IsPrivate") })
        val audience = fromSettings(R.id.notificationLay, NotificationSettingActivity::class.java)
        audience.findViewById<View>(R.id.rBtnNotiFriendsofFriends).performClick()
        // The audience choice is checked twice: in the local preference as 2, and in the
        // notificationSetting that a new login returns.
        assertTrue(LocalServers.idleUntil { PreferenceManager.getIntPreference(home, "NotificationSettingType") == 2 })
        assertEquals(2, api("v6/user/login", "Type" to "email", "Email" to me.email, "password" to me.password).getJSONObject("Data").getInt("notificationSetting"))
    }

    @Test
    fun blockedUsersAreListedAndUnblocked() {
        val other = Accounts.register()
        signIn()
        api("v6/user/block_unblock", "AccessToken" to token(), "blockUserId" to "${other.id}", "action" to "block")
        val blocked = fromSettings(R.id.blockedContactLay, BlockedFriendsActivity::class.java)
        val list = blocked.findViewById<RecyclerView>(R.id.recyclerBlocked)
        assertTrue(LocalServers.idleUntil { (list.adapter?.itemCount ?: 0) == 1 })
        assertTrue(row(list, 0).findViewById<TextView>(R.id.txtName).text.toString().equals(other.name, true))
        row(list, 0).findViewById<View>(R.id.txtBlockUnblock).performClick()
        assertTrue(LocalServers.idleUntil { !api("v6/user/get", "AccessToken" to token(), "FriendId" to "${other.id}").getJSONObject("Data").getBoolean("IsBlocked") })
    }

    @Test
    fun aboutOpensReportAnIssueWhichSendsTheReport() {
        signIn()
        val about = fromSettings(R.id.aboutLay, AboutActivity::class.java)
        about.findViewById<View>(R.id.btnReport).performClick()
        val report = openFrom(about, ReportIssueActivity::class.java)
        report.findViewById<View>(R.id.txtBtn).performClick()
        assertEquals(report.getString(R.string.error_field_required), report.findViewById<EditText>(R.id.editReportTitle).error?.toString())
        report.findViewById<EditText>(R.id.editReportTitle).setText("Profile photo does not load")
        report.findViewById<View>(R.id.rbIssue).performClick()
        report.findViewById<View>(R.id.cbMyProfile).performClick()
        report.findViewById<View>(R.id.txtBtn).performClick()
        assertTrue(LocalServers.idleUntil { report.isFinishing })
        assertEquals("Thanks, your report was sent", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun settingsShareTheAppAndClearTheCache() {
        signIn()
        val settings = settings()
        settings.findViewById<View>(R.id.shareLay).performClick()
        val share = started(settings)
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals(Intent.ACTION_SEND, share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        val junk = java.io.File(settings.cacheDir, "thumb.jpg").apply { writeText("x") }
        settings.findViewById<View>(R.id.storageAndUsageLay).performClick()
        val cache = openFrom(settings, com.obvaza.android.app.newdesign.ui.activity.ClearCacheActivity::class.java)
        cache.findViewById<View>(R.id.btnClear).performClick()
        yes()
        assertFalse(junk.exists())
    }
}
