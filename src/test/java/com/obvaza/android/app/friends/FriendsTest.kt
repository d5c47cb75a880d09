/*
 * Robolectric tests for the friends, groups, notifications and invite screens, run against local
 * servers. Helpers call the server API directly to set up users, friendships, calls and groups,
 * then each test opens the screens from intents, taps views, and polls with LocalServers.idleUntil
 * until the screen or server shows the result. Started activities are never launched by
 * themselves: the test reads each recorded intent and builds or opens that activity. The static
 * DatabaseHelper is reset before every test so reads of the local store use that test's
 * application.
 */
package com.obvaza.android.app.friends

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.obvaza.android.app.Accounts
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.ChatMemberBean
import com.obvaza.android.app.newdesign.ui.activity.NewGroupCreateActivity
import com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity
import com.obvaza.android.app.ui.activity.AddFriendActivity
import com.obvaza.android.app.ui.activity.ChatActivity
import com.obvaza.android.app.ui.activity.ContactListActivity
import com.obvaza.android.app.ui.activity.GroupDetailActivity
import com.obvaza.android.app.ui.activity.GroupMemberSelectionActivity
import com.obvaza.android.app.ui.activity.InviteFriendActivity
import com.obvaza.android.app.ui.fragment.FriendListFragmentNew
import com.obvaza.android.app.ui.fragment.GroupListFragment
import com.obvaza.android.app.ui.fragment.NewFriendGroupFragment
import com.obvaza.android.app.ui.fragment.NotificationsFragment
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.database.DatabaseHelper
import localserver.LocalServers
import okhttp3.FormBody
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FriendsTest {

    /** DatabaseHelper keeps its first instance statically; each test has a new application whose database the last one closed. */
    @Before
    fun freshDatabase() {
        // Reflection replaces the static field with a helper built on the current application, so
        // the later getInstance calls read this test's database and not a closed one.
        DatabaseHelper::class.java.getDeclaredField("dbHelper").apply { isAccessible = true }.set(null, DatabaseHelper(RuntimeEnvironment.getApplication()))
    }

    /**
     * Logs the user in with the email form and returns Data.AccessToken; every call is a fresh
     * login, so tokens from separate calls can differ.
     */
    private fun token(u: Accounts.User): String = Accounts.post("v6/user/login", FormBody.Builder().add("Email", u.email)
        .add("password", u.password).add("Type", "email").add("device_info", "test").build()).getJSONObject("Data").getString("AccessToken")

    /**
     * The token goes in first, then each pair in order; values pass through toString, so an Int id
     * like 42 is sent as "42".
     */
    private fun api(path: String, token: String, vararg kv: Pair<String, Any>): JSONObject {
        val form = FormBody.Builder().add("AccessToken", token)
        kv.forEach { form.add(it.first, it.second.toString()) }
        return Accounts.post(path, form.build())
    }

    /**
     * b sends the request to a, then a accepts it. Only a's session is logged out afterwards; b's
     * stays open.
     */
    private fun befriend(a: Accounts.User, b: Accounts.User) {
        api("v6/user/send_friend_request", token(b), "FriendID" to a.id, "Type" to 1)
        val t = token(a)
        api("v6/user/fried_request_accept_reject", t, "FriendID" to b.id, "RequestType" to "accept")
        api("v6/user/logout", t)
    }

    /**
     * Reads u's friend list from the server and maps each lstContact entry to its UserID; an empty
     * array gives an empty list.
     */
    private fun friendIds(u: Accounts.User): List<Int> {
        val l = api("v6/user/friendlist", token(u)).getJSONObject("Data").getJSONArray("lstContact")
        return (0 until l.length()).map { l.getJSONObject(it).getInt("UserID") }
    }

    /** Signs [a] in and opens the contacts tab once the friends the login loads are stored. */
    private fun contactsTab(a: Accounts.User): NewHomeActivity {
        val intent = Accounts.signIn(a).putExtra("fromView", 6)
        // Polls the local store for a's friends (arguments a.id, 1, "", 200). runCatching turns
        // any exception while reading into false, so the wait keeps going instead of failing.
        LocalServers.idleUntil { runCatching { DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getAllPMFriends(a.id, 1, "", 200).isNotEmpty() }.getOrDefault(false) }
        // Opening only after the wait means the contacts tab's first load already finds the stored
        // friends.
        return Accounts.open(intent)
    }

    /** The row of [list] that shows [text], after a layout pass. */
    private fun row(list: RecyclerView, text: String): View? {
        // RecyclerView only creates children for rows that fit, so the fixed 1080×4000 px pass
        // decides which rows can be found. Rows below 4000 px are not children and give null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // Returns the first laid-out child whose subtree shows the text, or null when none does.
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { shows(it, text) }
    }

    /**
     * Recursive and substring-based: "Dana" matches a row reading "Dana Phone", and any TextView
     * at any depth in the row counts.
     */
    private fun shows(v: View, text: String): Boolean =
        (v is TextView && v.text.toString().contains(text)) || (v is ViewGroup && (0 until v.childCount).any { shows(v.getChildAt(it), text) })

    /**
     * Every fragment in l comes first, then the descendants of each, found recursively through
     * child fragment managers.
     */
    private fun all(l: List<Fragment>): List<Fragment> = l + l.flatMap { all(it.childFragmentManager.fragments) }

    /**
     * reified lets the `as? T` cast check the real type; the first match in the order that all
     * gives is returned, or null.
     */
    private inline fun <reified T : Fragment> fragment(activity: FragmentActivity): T? =
        all(activity.supportFragmentManager.fragments).firstNotNullOfOrNull { it as? T }

    private fun next(activity: Activity): Intent? {
        var next: Intent? = null
        // Each nextStartedActivity call consumes one recorded intent, so intents without a
        // component are dropped while polling. If the wait gives up, the last polled value is
        // returned, which may be null.
        LocalServers.idleUntil { next = shadowOf(activity).nextStartedActivity; next?.component != null }
        return next
    }

    /** The contacts tab lists my friends and recent callers; the search keeps the friend it names; a friend row's chat button opens the chat with that friend. */
    @Test
    fun contactsTabListsFriendsAndRecentCallersAndOpensAChat() {
        val a = Accounts.register()
        val b = Accounts.register()
        val c = Accounts.register()
        befriend(a, b)
        befriend(a, c)
        // b starts an audio call to a, which is what puts b in a's recent callers list.
        api("v6/audio_call/start_audio_call", token(b), "ReceiverID" to a.id)
        val home = contactsTab(a)
        val friends = fragment<FriendListFragmentNew>(home)!!
        val list = friends.view!!.findViewById<RecyclerView>(R.id.friendList)
        assertTrue(LocalServers.idleUntil { row(list, b.name) != null && row(list, c.name) != null })
        // Typing b's name into the search field on the parent fragment filters the friend list
        // held by the child fragment.
        fragment<NewFriendGroupFragment>(home)!!.view!!.findViewById<EditText>(R.id.et_search).setText(b.name)
        // Waiting for c's row to go confirms the filter ran; only then is b's row checked to still
        // be there.
        assertTrue(LocalServers.idleUntil { row(list, c.name) == null })
        assertTrue(row(list, b.name) != null)
        val recent = friends.view!!.findViewById<RecyclerView>(R.id.recycleFav)
        assertTrue(LocalServers.idleUntil { row(recent, b.name) != null })
        // The chat button on b's row must start ChatActivity carrying a ChatMemberBean whose
        // userId is b's id.
        row(list, b.name)!!.findViewById<View>(R.id.imgChat).performClick()
        val chat = next(home)!!
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(b.id, (chat.getSerializableExtra("chatMemberBean") as ChatMemberBean).userId)
    }

    /** [a]'s Add friend screen, opened by "+" on the friends tab, searching [b]'s name. */
    private fun addFriendSearch(a: Accounts.User, b: Accounts.User): ActivityController<AddFriendActivity> {
        val home = Accounts.open<NewHomeActivity>(Accounts.signIn(a).putExtra("fromView", 6))
        home.findViewById<View>(R.id.img_add).performClick()
        // The "+" tap only records an intent; the test builds and sets up AddFriendActivity itself
        // from that intent.
        val add = Robolectric.buildActivity(AddFriendActivity::class.java, next(home)).setup()
        // The search icon is tapped before typing, because the search field is entered only after
        // it.
        add.get().findViewById<View>(R.id.imgSearch).performClick()
        add.get().findViewById<EditText>(R.id.etSearchContact).setText(b.name)
        return add
    }

    /** "+" on the friends tab opens Add friend; searching a user by name and tapping Add sends that user a request. */
    @Test
    fun searchingAUserAndTappingAddSendsAFriendRequest() {
        val a = Accounts.register()
        val b = Accounts.register()
        val add = addFriendSearch(a, b).get()
        // The result list lives in the fragment placed in fragment_container, which may not have a
        // view yet when the search is typed.
        LocalServers.idleUntil { add.supportFragmentManager.findFragmentById(R.id.fragment_container)?.view != null }
        val list = add.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.view!!.findViewById<RecyclerView>(R.id.friendList)
        assertTrue(LocalServers.idleUntil { row(list, b.name) != null })
        row(list, b.name)!!.findViewById<View>(R.id.txtAdd).performClick()
        // Re-fetched on each poll with a new login as b, so the wait sees the server's current
        // list of requests to b.
        val requests = { api("v6/user/getRequested", token(b)).getJSONObject("Data").getJSONArray("lstContact").toString() }
        // The trailing comma pins the whole id: for a.id 12 it matches "UserID":12, but not
        // "UserID":123,.
        assertTrue(LocalServers.idleUntil { requests().contains("\"UserID\":${a.id},") })
    }

    /** Add friend's search the system rebuilds (a rotation) comes back with its result list. */
    @Test
    fun addFriendSearchSurvivesARotation() {
        val a = Accounts.register()
        val b = Accounts.register()
        val add = addFriendSearch(a, b)
        // A lambda, because recreate replaces the activity and its fragments; each call looks up
        // the current instance's list.
        val list = { add.get().supportFragmentManager.findFragmentById(R.id.fragment_container)?.view?.findViewById<RecyclerView>(R.id.friendList) }
        assertTrue(LocalServers.idleUntil { list()?.let { row(it, b.name) } != null })
        add.recreate()
        // After recreate only the list's presence is asserted, not b's row.
        assertTrue(LocalServers.idleUntil { list() != null })
    }

    /** A friend request shows in the notification list with Accept; accepting makes both users friends. */
    @Test
    fun acceptingAFriendRequestFromTheNotificationListMakesUsFriends() {
        val a = Accounts.register()
        val b = Accounts.register()
        // The request is sent before a signs in, so the notification list loads it on opening.
        api("v6/user/send_friend_request", token(b), "FriendID" to a.id, "Type" to 1)
        val home = Accounts.open<NewHomeActivity>(Accounts.signIn(a).putExtra("fromView", 4))
        val list = fragment<NotificationsFragment>(home)!!.view!!.findViewById<RecyclerView>(R.id.activityList)
        assertTrue(LocalServers.idleUntil { row(list, b.name) != null })
        val request = row(list, b.name)!!
        assertEquals(View.VISIBLE, request.findViewById<View>(R.id.llAcceptRejectButtons).visibility)
        // Without item animations, the changed row is laid out in its new state at once instead of
        // as an animating copy.
        list.itemAnimator = null
        request.findViewById<View>(R.id.btnAccept).performClick()
        // Checked from b's side: the accept must have reached the server and added a to b's
        // friends.
        assertTrue(LocalServers.idleUntil { friendIds(b).contains(a.id) })
        // `?.` on a missing row yields null, not false, so this needs the row to stay while its
        // Accept button is hidden.
        assertTrue(LocalServers.idleUntil { row(list, b.name)?.findViewById<View>(R.id.btnAccept)?.isShown == false })
    }

    /**
     * Returns the JSON array as text; an account with no groups gives "[]".
     */
    private fun groups(token: String): String = api("v6/group/list", token).getJSONObject("Data").getJSONArray("lstPortalGroups").toString()

    private fun groupsTab(home: FragmentActivity): GroupListFragment {
        // Selects the tab at index 1, then waits until the GroupListFragment has a view.
        home.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        LocalServers.idleUntil { fragment<GroupListFragment>(home)?.view != null }
        return fragment<GroupListFragment>(home)!!
    }

    /** On the groups tab "+" opens the group editor; a name and a friend picked in the member screen create the group on the server. */
    @Test
    fun groupsTabCreatesAGroupWithAPickedFriend() {
        val a = Accounts.register()
        val b = Accounts.register()
        befriend(a, b)
        val home = Accounts.open<NewHomeActivity>(Accounts.signIn(a).putExtra("fromView", 6))
        groupsTab(home)
        home.findViewById<View>(R.id.img_add).performClick()
        // Opens the editor from the intent the "+" tap recorded, then fills in the name.
        val create = Accounts.open<NewGroupCreateActivity>(next(home)!!)
        create.findViewById<EditText>(R.id.etGroupName).setText("Hikers")
        create.findViewById<View>(R.id.addMember).performClick()
        val pickIntent = next(create)!!
        val pick = Accounts.open<GroupMemberSelectionActivity>(pickIntent)
        val contacts = pick.findViewById<RecyclerView>(R.id.myPortalContacts)
        assertTrue(LocalServers.idleUntil { row(contacts, b.name) != null })
        row(contacts, b.name)!!.performClick()
        pick.findViewById<View>(R.id.txtInvite).performClick()
        // The member screen must finish with result code 201 after Invite.
        assertEquals(201, shadowOf(pick).resultCode)
        // Robolectric does not pass results between these activities, so the picked result is
        // handed to the editor by hand with the same intent.
        shadowOf(create).receiveResult(pickIntent, 201, shadowOf(pick).resultIntent)
        create.findViewById<View>(R.id.txtBtn).performClick()
        // Checked with b's token, so the group must exist on the server with b as a member.
        assertTrue(LocalServers.idleUntil { groups(token(b)).contains("\"GroupName\":\"Hikers\"") })
        // the server stores the group before its reply reaches the screen, which then closes
        assertTrue(LocalServers.idleUntil { create.isFinishing })
    }

    /** A group row opens its details with the members; "leave group" takes me out of it on the server; then I can still clear its chat. */
    @Test
    fun groupDetailsListMembersAndLeavingRemovesMe() {
        val a = Accounts.register()
        val b = Accounts.register()
        // b creates "Climbers" with a as the only other member, before a signs in.
        api("v6/group/create_edit_group", token(b), "GroupName" to "Climbers", "GroupMembers" to a.id)
        val intent = Accounts.signIn(a).putExtra("fromView", 6)
        // As in contactsTab, the home screen is opened only once the group is in the local store.
        LocalServers.idleUntil { runCatching { DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getAllPMGroups(a.id, "").isNotEmpty() }.getOrDefault(false) }
        val home = Accounts.open<NewHomeActivity>(intent)
        val list = groupsTab(home).view!!.findViewById<RecyclerView>(R.id.friendList)
        assertTrue(LocalServers.idleUntil { row(list, "Climbers") != null })
        row(list, "Climbers")!!.findViewById<View>(R.id.mainLayout).performClick()
        val open = next(home)!!
        val details = Accounts.open<GroupDetailActivity>(open)
        val members = details.findViewById<RecyclerView>(R.id.recyclerGroupMember)
        assertTrue(LocalServers.idleUntil { row(members, b.name) != null && row(members, a.name) != null })
        details.findViewById<View>(R.id.leaveGroup).performClick()
        // Uses the session the app holds instead of a new login, to query a's groups after
        // leaving.
        val mine = AppUtils.getAccessToken(home)
        assertTrue(LocalServers.idleUntil { !groups(mine).contains("Climbers") })
        // Leaving must remove only a; the group still exists for b.
        assertTrue(groups(token(b)).contains("Climbers"))
        // Reopens the same details intent after leaving, which must now show the exit button.
        val left = Accounts.open<GroupDetailActivity>(open)
        assertTrue(LocalServers.idleUntil { left.findViewById<View>(R.id.exitGroup).visibility == View.VISIBLE })
        left.findViewById<View>(R.id.exitGroup).performClick()
        assertTrue(LocalServers.idleUntil { left.isFinishing })
        // The finished screen's result intent must carry DELETE_STATUS as true; it defaults to
        // false when the extra is absent.
        assertTrue(shadowOf(left).resultIntent.getBooleanExtra(Constant.DELETE_STATUS, false))
    }

    /** Chatting with a friend I blocked asks to unblock first and opens no chat. */
    @Test
    fun chattingWithABlockedFriendAsksToUnblockFirst() {
        val a = Accounts.register()
        val b = Accounts.register()
        befriend(a, b)
        val t = token(a)
        // a blocks b through the API, then logs out, so the block is in place before sign-in.
        api("v6/user/block_unblock", t, "action" to "block", "blockUserId" to b.id)
        api("v6/user/logout", t)
        val home = contactsTab(a)
        val list = fragment<FriendListFragmentNew>(home)!!.view!!.findViewById<RecyclerView>(R.id.friendList)
        assertTrue(LocalServers.idleUntil { row(list, b.name) != null })
        row(list, b.name)!!.findViewById<View>(R.id.imgChat).performClick()
        assertTrue(LocalServers.idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        // The dialog text must match exactly, with b's name filled in.
        assertEquals("Unblock ${b.name} first to start chat", shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).message.toString())
        // The home screen may ask for permissions meanwhile; no screen (chat) opens.
        assertTrue(generateSequence { shadowOf(home).nextStartedActivity }.none { it.component != null })
    }

    /** A group with a name but no members is refused before anything is sent. */
    @Test
    fun groupWithoutMembersIsRefused() {
        val a = Accounts.register()
        Accounts.signIn(a)
        // Opened straight from an intent with groupMode 0, without the home screen, after signing
        // in.
        val create = Accounts.open<NewGroupCreateActivity>(Intent(RuntimeEnvironment.getApplication(), NewGroupCreateActivity::class.java).putExtra("groupMode", 0))
        create.findViewById<EditText>(R.id.etGroupName).setText("Alone")
        create.findViewById<View>(R.id.txtBtn).performClick()
        assertEquals(create.getString(R.string.selectGroupMember), ShadowToast.getTextOfLatestToast())
        // The server still has no groups for a, so nothing was created.
        assertEquals("[]", groups(AppUtils.getAccessToken(create)))
    }

    /** The invite screen lists the phone's contacts; syncing the selected one stores it on the server and opens the contact list. */
    @Test
    fun inviteScreenSyncsSelectedPhoneContacts() {
        val a = Accounts.register()
        Accounts.signIn(a)
        val app = RuntimeEnvironment.getApplication()
        // Granting READ_CONTACTS lets the invite screen query the contacts provider.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS)
        // Registers PhoneBook under the contacts authority, so contacts queries from the app reach
        // it.
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        val invite = Accounts.open<InviteFriendActivity>(Intent(app, InviteFriendActivity::class.java))
        val list = invite.findViewById<RecyclerView>(R.id.contactList)
        assertTrue(LocalServers.idleUntil { row(list, "Dana Phone") != null })
        row(list, "Dana Phone")!!.findViewById<View>(R.id.btnSelect).performClick()
        invite.findViewById<View>(R.id.btnSync).performClick()
        assertEquals(ContactListActivity::class.java.name, next(invite)!!.component!!.className)
        // The first synced entry on the server must carry the selected contact's name.
        val synced = api("v6/sync/userSyncContactList", AppUtils.getAccessToken(app)).getJSONObject("Data").getJSONArray("sync_contact_list")
        assertEquals("Dana Phone", synced.getJSONObject(0).getString("Name"))
    }

    /** The phone's address book (the device's contacts provider) with one contact. */
    class PhoneBook : ContentProvider() {
        /**
         * Returns true so the provider counts as created.
         */
        override fun onCreate() = true
        /**
         * Chooses by a substring of the URI. Any URI with "phones" gets one number row, "emails"
         * an empty cursor, and every other URI the single contact with _id 1. data1 and data2 are
         * the column names behind the number/address and type fields.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor = when {
            uri.toString().contains("phones") -> MatrixCursor(arrayOf("data1", "data2")).apply { addRow(arrayOf("+1 202 555 0143", "2")) }
            uri.toString().contains("emails") -> MatrixCursor(arrayOf("data1", "data2"))
            else -> MatrixCursor(arrayOf("_id", "display_name", "has_phone_number")).apply { addRow(arrayOf("1", "Dana Phone", "1")) }
        }
        /**
         * Writes and type lookups are not supported: each returns null or 0 rows.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, v: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /** A recent caller's chat button opens the chat with that caller. */
    @Test
    fun aRecentCallersChatButtonOpensTheChatWithThatCaller() {
        val a = Accounts.register()
        val b = Accounts.register()
        befriend(a, b)
        // As in the contacts tab test, the call makes b a recent caller.
        api("v6/audio_call/start_audio_call", token(b), "ReceiverID" to a.id)
        val home = contactsTab(a)
        val recent = fragment<FriendListFragmentNew>(home)!!.view!!.findViewById<RecyclerView>(R.id.recycleFav)
        assertTrue(LocalServers.idleUntil { row(recent, b.name) != null })
        // Same check as the friend row, but through the chat button on the recent-callers row.
        row(recent, b.name)!!.findViewById<View>(R.id.imgChat).performClick()
        val chat = next(home)!!
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(b.id, (chat.getSerializableExtra("chatMemberBean") as ChatMemberBean).userId)
    }

    /** Add friend opened twice (a double tap on "+"): once the second is closed, search on the first still opens the first's search field. */
    @Test
    fun addFriendOpenedTwiceKeepsTheFirstScreensSearchField() {
        val home = Accounts.open<NewHomeActivity>(Accounts.signIn(Accounts.register()).putExtra("fromView", 6))
        // Two taps record two intents, read in order by next.
        home.findViewById<View>(R.id.img_add).performClick()
        home.findViewById<View>(R.id.img_add).performClick()
        // The first screen is set up and then paused and stopped, as it would be once covered by
        // the second.
        val first = Robolectric.buildActivity(AddFriendActivity::class.java, next(home)).setup().pause().stop()
        val second = Robolectric.buildActivity(AddFriendActivity::class.java, next(home)).setup()
        // Back closes the second screen, which is then fully torn down before the first returns.
        second.get().findViewById<View>(R.id.imgBack).performClick()
        second.pause().stop().destroy()
        // Restarts and resumes the first screen; its search icon must still show its own search
        // field.
        first.restart().resume()
        first.get().findViewById<View>(R.id.imgSearch).performClick()
        assertTrue(first.get().findViewById<View>(R.id.etSearchContact).isShown)
    }

    /** The invite screen's search finds a phone contact by its name as written, capital letter and all. */
    @Test
    fun inviteSearchFindsAContactByItsCapitalisedName() {
        Accounts.signIn(Accounts.register())
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS)
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        val invite = Accounts.open<InviteFriendActivity>(Intent(app, InviteFriendActivity::class.java))
        val list = invite.findViewById<RecyclerView>(R.id.contactList)
        assertTrue(LocalServers.idleUntil { row(list, "Dana Phone") != null })
        invite.findViewById<View>(R.id.imgSearch).performClick()
        val search = invite.findViewById<EditText>(R.id.editSearchFriend)
        // "Zed" matches no contact, so the row must disappear.
        search.setText("Zed")
        assertTrue(LocalServers.idleUntil { row(list, "Dana Phone") == null })
        // Typing "Dana" with its capital must bring the row back.
        search.setText("Dana")
        assertTrue(LocalServers.idleUntil { row(list, "Dana Phone") != null })
    }
}
