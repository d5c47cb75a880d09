/*
 * Drives the app's home screen end to end under Robolectric: each test signs in a freshly
 * registered account through Accounts, opens activities, clicks real views and checks the fragment
 * shown or the Intent started next. Setup and checks go through the local backend from
 * LocalServers, either by form posts through api or by a raw multipart upload in postGallery.
 * Asynchronous results are awaited with LocalServers.idleUntil, which gets either a predicate to
 * poll or a constant false used only as a pause. Robolectric queues each started Intent on the
 * shadow of the activity that started it, so started reads them one by one.
 */
package com.obvaza.android.app.home

import android.app.Activity
import android.view.DragEvent
import android.text.Spanned
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvaza.android.app.Accounts
import com.obvaza.android.app.R
import com.obvaza.android.app.ui.activity.AddCategoryActivity
import com.obvaza.android.app.newdesign.ui.activity.CreatePortalActivity
import com.obvaza.android.app.newdesign.ui.activity.DashboardActivity
import com.obvaza.android.app.newdesign.ui.activity.NewAddCreateActivity
import com.obvaza.android.app.newdesign.ui.activity.NewCreateCalEventActivity
import com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity
import com.obvaza.android.app.newdesign.ui.activity.NewHomeSearchActivity
import com.obvaza.android.app.newdesign.ui.activity.ReorderingTabActivity
import com.obvaza.android.app.newdesign.ui.bottomsheet.BottomSheetChooseMediaOptionFragment
import com.obvaza.android.app.newdesign.ui.bottomsheet.BottomSheetHideView
import com.obvaza.android.app.newdesign.ui.fragment.NewHomeFragment
import com.obvaza.android.app.ui.activity.AddAlbumActivity
import com.obvaza.android.app.ui.activity.SeasonCategoryActivity
import com.obvaza.android.app.ui.activity.HashTagDetailActivity
import com.obvaza.android.app.ui.activity.SingleGalleryDetailActivity
import com.obvaza.android.app.ui.activity.SplashActivity
import com.obvaza.android.app.utils.widget.hasthtag.HashtagColor
import com.obvaza.android.app.ui.fragment.NewChatFragment
import com.obvaza.android.app.ui.fragment.NewFriendGroupFragment
import com.obvaza.android.app.ui.fragment.NotificationsFragment
import com.obvaza.android.app.ui.fragment.UserPortalListFragment
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.PreferenceManager
import localserver.LocalServers
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Returns a signed-in home screen for a new account, and fails early if sign-in routes
     * anywhere other than NewHomeActivity.
     */
    private fun home(): NewHomeActivity {
        // The value is discarded; the property is read only for the side effects of accessing it
        // before any Accounts call reaches the backend.
        LocalServers.backend
        val next = Accounts.signIn(Accounts.register())
        assertEquals(NewHomeActivity::class.java.name, next.component!!.className)
        return Accounts.open(next)
    }

    /**
     * Robolectric does not lay out views by itself, so a RecyclerView has no bound rows until it
     * is measured and laid out; this forces a 1080 by 4000 pixel pass so that the rows near the
     * top exist.
     */
    private fun rows(list: RecyclerView): RecyclerView {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list
    }

    /**
     * Fails with a NullPointerException if position i was not bound by that layout pass, for
     * example a row lying below the 4000 pixel height.
     */
    private fun row(list: RecyclerView, i: Int) = rows(list).findViewHolderForAdapterPosition(i)!!.itemView

    /**
     * Tabs are rows of recyclerTabs, and the click goes to each row's icon. The tests use index 0
     * for the home feed, 1 for chat, 2 for the create menu (which starts an activity instead of
     * swapping fragments), 3 for notifications and 4 for friends and groups.
     */
    private fun NewHomeActivity.clickTab(i: Int) {
        row(findViewById(R.id.recyclerTabs), i).findViewById<ImageView>(R.id.imageIcon).performClick()
        LocalServers.idleUntil(200) { false }
    }

    /**
     * Fails if the container holds no fragment; the default is home's container, and search
     * screens pass their own id.
     */
    private fun AppCompatActivity.shown(id: Int = R.id.fragment_container): Fragment = supportFragmentManager.findFragmentById(id)!!

    /**
     * Each call takes the next queued Intent off that activity's shadow, so reading it twice does
     * not return the same Intent twice.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity

    private fun token(a: Activity) = AppUtils.getAccessToken(a)

    /**
     * Posts the map as a url-encoded form and hands back what Accounts.post returns, which the
     * tests read as JSON with a Data object.
     */
    private fun api(path: String, form: Map<String, String>) = Accounts.post(path, FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) } }.build())

    /** A gallery post with one photo, made on the backend as GalleryPostActivity's upload does. */
    private fun postGallery(token: String, caption: String): Int {
        // For a caption such as "Sunset at the pier123 #calm", the regex finds "#calm", so the
        // HashTag part is "#calm"; with two tags they would be joined as "#a,#b". The photo is 64
        // zero bytes sent as image/jpeg.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("AccessToken", token)
            .addFormDataPart("Caption", caption).addFormDataPart("Privacy", "1").addFormDataPart("HashTag", Regex("#\\w+").findAll(caption).joinToString(",") { it.value })
            .addFormDataPart("MediaFile[]", "photo.jpg", ByteArray(64).toRequestBody("image/jpeg".toMediaType())).build()
        val request = Request.Builder().url(LocalServers.backend.baseUrl() + "v8/gallery/createGallery").post(body).build()
        // Throws if the response has no body, or no Data.GalleryId that reads as an int.
        OkHttpClient().newCall(request).execute().use { return JSONObject(it.body!!.string()).getJSONObject("Data").getInt("GalleryId") }
    }

    /**
     * Tab 2 is checked through the Intent it starts, since the create menu is a separate activity
     * and leaves the shown fragment unchanged.
     */
    @Test
    fun logInOpensHomeWithItsTabsAndEachTabShowsItsFragment() {
        val home = home()
        assertTrue(home.shown() is NewHomeFragment)
        home.clickTab(1); assertTrue(home.shown() is NewChatFragment)
        home.clickTab(3); assertTrue(home.shown() is NotificationsFragment)
        home.clickTab(4); assertTrue(home.shown() is NewFriendGroupFragment)
        home.clickTab(2)
        assertEquals(NewAddCreateActivity::class.java.name, started(home).component!!.className)
        home.clickTab(0); assertTrue(home.shown() is NewHomeFragment)
    }

    /**
     * The first register call creates a second account before sign-in, so the feed has someone
     * other than the signed-in user to suggest.
     */
    @Test
    fun homeFeedSuggestsAFriendAndAddSendsTheRequest() {
        Accounts.register()
        val home = home()
        val feed = home.shown() as NewHomeFragment
        val list = feed.requireView().findViewById<RecyclerView>(R.id.recyclerFriends)
        // Waits until the feed's suggestion list has loaded before reading its first user id.
        assertTrue(LocalServers.idleUntil { feed.friendPortalList!!.isNotEmpty() })
        val other = feed.friendPortalList!![0].userId
        row(list, 0).findViewById<View>(R.id.userProfile).performClick()
        row(list, 0).findViewById<View>(R.id.btnRequest).performClick()
        // The request is sent asynchronously, so the backend is polled until the signed-in user
        // and the suggested user show isFriend equal to 1.
        assertTrue(LocalServers.idleUntil { api("v6/user/get", mapOf("AccessToken" to token(home), "FriendId" to "$other")).getJSONObject("Data").getInt("isFriend") == 1 })
    }

    /**
     * The seller's shop gets one item before home opens, and the test first waits for the shop
     * section to become visible. Without that first wait, the final GONE check could pass simply
     * because the section had not loaded yet.
     */
    @Test
    fun hidingShopsOnTheDashboardHidesTheHomeShopSection() {
        val seller = Accounts.register()
        val sellerToken = Accounts.post("v6/user/login", FormBody.Builder().add("Type", "email").add("Email", seller.email).add("password", seller.password).build())
            .getJSONObject("Data").getString("AccessToken")
        // Mode 1 is what the create call is given here; the new category id is then used to add an
        // item to that shop.
        val shop = api("v6/shop/create_shop_category", mapOf("AccessToken" to sellerToken, "CategoryName" to "Vintage lamps", "Mode" to "1")).getJSONObject("Data").getInt("CategoryId")
        api("v7/shop/add_category_item", mapOf("AccessToken" to sellerToken, "CategoryId" to "$shop", "CategoryItems" to """{"CategoryItems":[{"ItemName":"Brass lamp","ItemPrice":"20"}]}"""))
        val home = home()
        val shops = (home.shown() as NewHomeFragment).requireView().findViewById<View>(R.id.shopLay)
        assertTrue(LocalServers.idleUntil { shops.visibility == View.VISIBLE })
        // The dashboard runs while the first home screen is still alive, and the check reads that
        // same shops view, so the hide switch must reach an already-open home.
        val dashboard = Accounts.open<DashboardActivity>(android.content.Intent(home, DashboardActivity::class.java))
        dashboard.findViewById<View>(R.id.switchHideShop).performClick()
        assertTrue(LocalServers.idleUntil { shops.visibility == View.GONE })
    }

    /** Pulling the home feed down reloads it: a shop another user opened since shows up and the spinner stops. */
    @Test
    fun pullingHomeDownShowsAShopOpenedSinceAndStopsTheSpinner() {
        val seller = Accounts.register()
        val sellerToken = Accounts.post("v6/user/login", FormBody.Builder().add("Type", "email").add("Email", seller.email).add("password", seller.password).build())
            .getJSONObject("Data").getString("AccessToken")
        val openShop = { name: String ->
            val shop = api("v6/shop/create_shop_category", mapOf("AccessToken" to sellerToken, "CategoryName" to name, "Mode" to "1")).getJSONObject("Data").getInt("CategoryId")
            api("v7/shop/add_category_item", mapOf("AccessToken" to sellerToken, "CategoryId" to "$shop", "CategoryItems" to """{"CategoryItems":[{"ItemName":"Brass lamp","ItemPrice":"20"}]}"""))
            name
        }
        // The shop name includes the seller's name, so the feed lookup matches only this test's
        // shop.
        val first = openShop("Lamps " + seller.name)
        val feed = home().shown() as NewHomeFragment
        assertTrue(LocalServers.idleUntil { feed.shopCategoryList!!.any { it.categoryName == first } })
        val later = openShop("Clocks " + seller.name)
        // Robolectric has no touch drag: the pull is handed to the layout's refresh listener as the framework would.
        val swipe = feed.requireView().findViewById<SwipeRefreshLayout>(R.id.myHomeSwipe).apply { isRefreshing = true }
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // Setting isRefreshing to true before the listener runs means the following check can only
        // pass if the reload turns the spinner off itself.
        assertTrue(LocalServers.idleUntil { feed.shopCategoryList!!.any { it.categoryName == later } })
        assertTrue(LocalServers.idleUntil { !swipe.isRefreshing })
    }

    /**
     * A pending portal card is dropped onto the first card of the tab list; saving with txtBtn and
     * opening a new home screen should then show UserPortalListFragment on tab 1.
     */
    @Test
    fun droppingPortalOnTheDynamicTabPutsThePortalListOnHome() {
        val home = home()
        val reorder = Accounts.open<ReorderingTabActivity>(android.content.Intent(home, ReorderingTabActivity::class.java))
        val portal = row(reorder.findViewById(R.id.recyclerPendingList), 0).findViewById<View>(R.id.cardView)
        val chat = row(reorder.findViewById(R.id.recyclerView), 0).findViewById<View>(R.id.cardView)
        // DragEvent.obtain is hidden and has more than one overload, so the overload with the most
        // parameters is picked by reflection.
        val obtain = DragEvent::class.java.declaredMethods.filter { it.name == "obtain" }.maxByOrNull { it.parameterCount }!!
        // Each parameter is filled by its type: every int becomes ACTION_DROP, floats become 0,
        // booleans become true, an Object parameter gets the dragged portal card, and any other
        // type gets null.
        val args = obtain.parameterTypes.map { t ->
            when (t) { Int::class.java -> DragEvent.ACTION_DROP; Float::class.java -> 0f; Boolean::class.java -> true; Any::class.java -> portal; else -> null }
        }
        // Robolectric has no drag session: the drop is handed to the card's drag listener as the framework would.
        val info = View::class.java.getDeclaredField("mListenerInfo").apply { isAccessible = true }.get(chat)
        // View keeps its listeners in a private holder object, so the holder is read first and its
        // drag listener is then read from it.
        val drop = info.javaClass.getDeclaredField("mOnDragListener").apply { isAccessible = true }.get(info) as View.OnDragListener
        drop.onDrag(chat, obtain.invoke(null, *args.toTypedArray()) as DragEvent)
        reorder.findViewById<View>(R.id.txtBtn).performClick()
        val again = Accounts.open<NewHomeActivity>(android.content.Intent(home, NewHomeActivity::class.java))
        again.clickTab(1)
        assertTrue(again.shown() is UserPortalListFragment)
    }

    /** A closed search screen is let go once another screen is up, its search field with it. */
    @Test
    fun aClosedSearchScreenIsNotKeptInMemory() {
        val home = home()
        val closed = closedSearch(home)
        Accounts.open<NewHomeActivity>(android.content.Intent(home, NewHomeActivity::class.java))
        assertTrue(LocalServers.idleUntil { System.gc(); closed.get() == null })
    }

    /** Opens the search screen from [home] and closes it again; the screen, weakly held. */
    private fun closedSearch(home: NewHomeActivity): WeakReference<Activity> {
        home.shown().requireView().findViewById<View>(R.id.searchBtn).performClick()
        val search = Robolectric.buildActivity(NewHomeSearchActivity::class.java, started(home)).setup()
        LocalServers.idleUntil(300) { false }
        search.pause().stop().destroy()
        return WeakReference(search.get())
    }

    @Test
    fun searchFindsAGalleryPostAndItsRowOpensThatPost() {
        val home = home()
        // The suffix is nanoTime modulo 100000, so the word is "pier" plus 0 to 99999, for example
        // "pier4217", which keeps the search from matching posts left by other runs.
        val word = "pier" + System.nanoTime() % 100000
        val id = postGallery(token(home), "Sunset at the $word #calm")
        home.shown().requireView().findViewById<View>(R.id.searchBtn).performClick()
        val search = Accounts.open<AppCompatActivity>(started(home))
        val box = search.findViewById<EditText>(R.id.etSearch)
        box.setText(word)
        // The search runs from the keyboard's search action on the field, not from a button.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        LocalServers.idleUntil(300) { false }
        val gallery = search.shown(R.id.fragmentContainer).requireView().findViewById<View>(R.id.viewGallery).findViewById<RecyclerView>(R.id.recyclerFriends)
        // Exactly one result is expected, since the search word appears only in this test's
        // caption.
        assertTrue(LocalServers.idleUntil { gallery.adapter!!.itemCount == 1 })
        row(gallery, 0).performClick()
        val open = started(search)
        assertEquals(SingleGalleryDetailActivity::class.java.name, open.component!!.className)
        assertEquals("$id", open.getStringExtra("GalleryId"))
        // the gallery results' "view all" list: a row opens its post too
        search.shown(R.id.fragmentContainer).requireView().findViewById<View>(R.id.viewGallery).findViewById<View>(R.id.txtViewAll).performClick()
        val all = Accounts.open<AppCompatActivity>(started(search))
        val results = all.shown().requireView().findViewById<RecyclerView>(R.id.recyclerGallery)
        assertTrue(LocalServers.idleUntil { results.adapter!!.itemCount == 1 })
        row(results, 0).performClick()
        assertEquals("$id", started(all).getStringExtra("GalleryId"))
        // The detail screen is opened from the Intent that the first result row started, so the
        // caption checked is the one that row opened.
        val detail = Accounts.open<SingleGalleryDetailActivity>(open)
        val posts = detail.findViewById<RecyclerView>(R.id.recyclerGallery)
        assertTrue(LocalServers.idleUntil { posts.adapter!!.itemCount == 1 })
        val caption = row(posts, 0).findViewById<TextView>(R.id.txtCaption)
        assertTrue(caption.text.contains("Sunset at the $word"))
        // the post's #tag opens that hashtag's page
        (caption.text as Spanned).getSpans(0, caption.length(), HashtagColor::class.java).single().onClick(caption)
        var tag: android.content.Intent? = null
        // a screen, not the login screen's permission request that may still be on the started-activity stack
        assertTrue(LocalServers.idleUntil { tag = started(detail)?.takeIf { it.component != null } ?: tag; tag != null })
        assertEquals(HashTagDetailActivity::class.java.name, tag!!.component!!.className)
        assertEquals("calm", tag!!.getStringExtra("HashtagName"))
    }

    /** The search screen the system rebuilds (a rotation) on any of its tabs comes back, showing its results again. */
    @Test
    fun searchScreenSurvivesARotationOnEachTab() {
        val home = home()
        home.shown().requireView().findViewById<View>(R.id.searchBtn).performClick()
        val search = Robolectric.buildActivity(NewHomeSearchActivity::class.java, started(home)).setup()
        for (i in 0 until 9) {
            // scrollToPosition comes before row(), so that tabs further along the list are bound
            // when the list is laid out.
            val tabs = search.get().findViewById<RecyclerView>(R.id.searchList).apply { scrollToPosition(i) }
            row(tabs, i).findViewById<View>(R.id.txtSearch).performClick()
            LocalServers.idleUntil(200) { false }
            search.recreate()
            assertTrue(LocalServers.idleUntil { search.get().shown(R.id.fragmentContainer).view != null })
        }
    }

    /**
     * Indices 0 and 2 to 5 each start a creator activity. Index 1 opens a bottom sheet instead, so
     * it is checked last, through the fragment manager.
     */
    @Test
    fun createMenuOpensTheCreatorOfEachKind() {
        val home = home()
        home.clickTab(2)
        val create = Accounts.open<NewAddCreateActivity>(started(home))
        val list = create.findViewById<RecyclerView>(R.id.recyclerView)
        val expected = mapOf(0 to CreatePortalActivity::class.java, 2 to AddAlbumActivity::class.java, 3 to AddCategoryActivity::class.java,
            4 to NewCreateCalEventActivity::class.java, 5 to SeasonCategoryActivity::class.java)
        for ((i, screen) in expected) {
            row(list, i).performClick()
            assertEquals(screen.name, started(create).component!!.className)
            // Pauses between clicks so that work from one creator's start can settle before the
            // next row is clicked.
            LocalServers.idleUntil(600) { false }
        }
        row(list, 1).performClick()
        LocalServers.idleUntil(200) { false }
        assertTrue(create.supportFragmentManager.fragments.any { it is BottomSheetChooseMediaOptionFragment })
    }

    /**
     * fromView picks what home shows: 4 gives notifications, 6 gives friends and groups, and 92
     * starts another screen at once. That screen's back button sends fromView 5, which brings home
     * back to the feed.
     */
    @Test
    fun fromViewRoutesToItsTabAndTheEndedPortalHistoryRoutesBackHome() {
        val home = home()
        val notifications = Accounts.open<NewHomeActivity>(android.content.Intent(home, NewHomeActivity::class.java).putExtra("fromView", 4))
        assertTrue(notifications.shown() is NotificationsFragment)
        val contacts = Accounts.open<NewHomeActivity>(android.content.Intent(home, NewHomeActivity::class.java).putExtra("fromView", 6))
        assertTrue(contacts.shown() is NewFriendGroupFragment)
        val ended = Accounts.open<NewHomeActivity>(android.content.Intent(home, NewHomeActivity::class.java).putExtra("fromView", 92))
        val history = Accounts.open<Activity>(started(ended))
        history.findViewById<View>(R.id.imgBack).performClick()
        val back = started(history)
        assertEquals(5, back.getIntExtra("fromView", 0))
        assertTrue(Accounts.open<NewHomeActivity>(back).shown() is NewHomeFragment)
    }

    /** Shops hidden on the dashboard three days ago show again from the next start on. */
    @Test
    fun shopsHiddenMoreThan48HoursAgoShowAgainOnTheNextStart() {
        // Only the backend is touched here; no account is signed in before the splash screen
        // starts.
        LocalServers.backend
        val app = RuntimeEnvironment.getApplication()
        PreferenceManager.setBooleanPreference(app, "Hide Shops", true)
        // The date is set 3 times 24 times 3600 times 1000, that is 259,200,000 ms or 72 hours,
        // before now. It is stored as MM/dd/yyyy, which is more than the 48 hours the test name
        // allows.
        PreferenceManager.setStringPreference(app, "App usage shop", SimpleDateFormat("MM/dd/yyyy").format(Date(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L)))
        Robolectric.buildActivity(SplashActivity::class.java, android.content.Intent(android.content.Intent.ACTION_MAIN)).setup()
        assertFalse(PreferenceManager.getBooleanPreference(app, "Hide Shops"))
    }

    /** The hide-shop sheet, open while home is recreated (a rotation), comes back with its shop wording. */
    @Test
    fun hideShopSheetComesBackWhenHomeIsRecreated() {
        // Built with Robolectric's controller so that recreate() is available; Accounts.signIn
        // supplies the Intent to start it with.
        LocalServers.backend
        val home = Robolectric.buildActivity(NewHomeActivity::class.java, Accounts.signIn(Accounts.register())).setup()
        home.get().shown().requireView().findViewById<View>(R.id.btnMoreShop).performClick()
        // The sheet is looked up again after each call, because recreate replaces the fragment
        // manager and its fragments.
        val sheet = { home.get().supportFragmentManager.fragments.firstOrNull { it is BottomSheetHideView } }
        assertTrue(LocalServers.idleUntil { sheet()?.view != null })
        home.recreate()
        // Compares with the string resource read from the recreated activity, so the check holds
        // in whatever locale the test runs.
        assertEquals(home.get().getString(R.string.hide_shop_label), sheet()!!.requireView().findViewById<TextView>(R.id.txtHide).text.toString())
    }

    /** The create menu's media sheet, open while the screen is recreated (a rotation), comes back in its gallery-post mode. */
    @Test
    fun createMenuMediaSheetComesBackWhenTheScreenIsRecreated() {
        val home = home()
        home.clickTab(2)
        // Builds the create menu from the Intent that tab 2 queued on home, which allows it to be
        // recreated later.
        val create = Robolectric.buildActivity(NewAddCreateActivity::class.java, started(home)).setup()
        row(create.get().findViewById(R.id.recyclerView), 1).performClick()
        val sheet = { create.get().supportFragmentManager.fragments.firstOrNull { it is BottomSheetChooseMediaOptionFragment } }
        assertTrue(LocalServers.idleUntil { sheet()?.view != null })
        create.recreate()
        // A hidden choosePortalLay is what this test takes as the gallery-post mode of the sheet.
        assertEquals(View.GONE, sheet()!!.requireView().findViewById<View>(R.id.choosePortalLay).visibility)
    }

    /** An event whose colour is no colour code (a hex without its #) still shows in the search results. */
    @Test
    fun searchShowsAnEventWhoseColourIsNoColourCode() {
        // The event is created for today's date, from 10:00 to 11:00, and its EventTypeColor is
        // six hex digits without a leading hash.
        val home = home()
        val word = "quay" + System.nanoTime() % 100000
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        api("v6/eventCalender/event", mapOf("AccessToken" to token(home), "EventAction" to "Create", "EventName" to "Walk on the $word", "StartDate" to today,
            "StartTime" to "10:00:00", "EndDate" to today, "EndTime" to "11:00:00", "Reminder" to "0:15", "EventTypeColor" to "2196F3", "Privacy" to "1"))
        home.shown().requireView().findViewById<View>(R.id.searchBtn).performClick()
        val search = Accounts.open<AppCompatActivity>(started(home))
        val box = search.findViewById<EditText>(R.id.etSearch)
        box.setText(word)
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        LocalServers.idleUntil(300) { false }
        val events = search.shown(R.id.fragmentContainer).requireView().findViewById<View>(R.id.viewCalender).findViewById<RecyclerView>(R.id.recyclerFriends)
        // Two items are expected in the calendar result list, and the event's title is read from
        // position 1.
        assertTrue(LocalServers.idleUntil { events.adapter!!.itemCount == 2 })
        assertEquals("Walk on the $word", row(events, 1).findViewById<TextView>(R.id.txtTitle).text.toString())
    }
}
