/*
 * Robolectric tests for the shop screens, each run against the local backend that `LocalServers`
 * exposes. A test first seeds users, categories and items with form posts through `Accounts.post`.
 * It then builds real activities, taps their views and waits with `LocalServers.idleUntil`, and
 * finally checks both what is on screen and what the server returns through the same posts. The
 * helpers split into server fixtures (`token`, `categories`, `bikes`, `addRedBike`, `items`) and
 * screen openers (`addCategory`, `myShopTab`, `categoryItems`, `row`). `Accounts.signIn` must run
 * before any screen is built or `myToken` is read, because both rely on the session stored on the
 * app context. A RecyclerView must be measured and laid out before
 * `findViewHolderForAdapterPosition` returns a holder.
 */
package com.obvaza.android.app.shop

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.obvaza.android.app.Accounts
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.ui.activity.AddCategoryActivity
import com.obvaza.android.app.ui.activity.SoldUnsoldlistActivity
import com.obvaza.android.app.ui.activity.SoldAllItemsActivity
import com.obvaza.android.app.ui.activity.ShopCommentListActivity
import com.obvaza.android.app.newdesign.ui.activity.ShopItemLikeCommentActivity
import com.obvaza.android.app.ui.activity.CategoryItemsActivity
import com.obvaza.android.app.ui.activity.NewCreateShopItemActivity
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
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowDialog
import android.app.AlertDialog
import com.obvaza.android.app.newdesign.ui.fragment.NewShopCategoryFragment

/**
 * Each test runs in a simulated Android app, so activities, toasts, dialogs and popups are
 * observed through Robolectric shadows instead of a device.
 */
@RunWith(RobolectricTestRunner::class)
class ShopTest {
    /**
     * The simulated application; it is the Context for every Intent here, for string lookups, for
     * the cache dir and for `shadowOf(ctx).latestPopupWindow`.
     */
    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * Logs a user in by email and password and returns the AccessToken from the response's Data
     * object; it lets a test seed data as the seller while a different user is signed in on the
     * app.
     */
    private fun token(u: Accounts.User) = Accounts.post("v6/user/login", FormBody.Builder().add("Email", u.email).add("password", u.password)
        .add("Type", "email").add("device_info", "other").build()).getJSONObject("Data").getString("AccessToken")
    /**
     * Reads the token the app itself stored, so it only belongs to the user of the latest
     * `Accounts.signIn`; tests read it again after a sign-in changes.
     */
    private fun myToken() = com.obvaza.android.app.utils.AppUtils.getAccessToken(ctx)

    /**
     * Returns the Category_List array for the given FriendId and Type (default 1), so callers can
     * check its length or its first CategoryName.
     */
    private fun categories(t: String, friend: Int, type: Int = 1) =
        Accounts.post("v7/shop/shoppingCategoryList", FormBody.Builder().add("AccessToken", t).add("FriendId", "$friend").add("Type", "$type").build())
            .getJSONObject("Data").getJSONArray("Category_List")

    /**
     * Collects every TextView's text depth-first, EditText included since it is a TextView; any
     * other non-group view adds nothing, so an empty layout gives an empty list.
     */
    private fun texts(v: View): List<String> = if (v is TextView) listOf(v.text.toString())
        else if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOf()

    /**
     * Opens the add-category screen in "add" mode, fills both fields and taps done, then returns
     * at once; callers do the waiting and check the result themselves.
     */
    private fun addCategory(name: String, desc: String): AddCategoryActivity {
        val add = Robolectric.buildActivity(AddCategoryActivity::class.java, Intent(ctx, AddCategoryActivity::class.java).putExtra("CategoryMode", "add")).setup().get()
        add.findViewById<EditText>(R.id.editCatName).setText(name)
        add.findViewById<EditText>(R.id.editCatDescription).setText(desc)
        add.findViewById<View>(R.id.txtAllDone).performClick()
        return add
    }

    /**
     * Runs a full round trip: create through the UI, confirm on the server, find the row on the
     * profile's shop tab, delete it through its popup menu and confirm dialog, and check the
     * server list is empty.
     */
    @Test
    fun categoryIsCreatedListedOnTheProfileAndDeleted() {
        val seller = Accounts.register(); Accounts.signIn(seller)
        val add = addCategory("Bikes", "Old bikes")
        // `idleUntil` reports whether the condition came true; the screen finishing marks the save
        // as done, and only then are the result code and toast meaningful.
        assertTrue(LocalServers.idleUntil { add.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        assertEquals("Category created", ShadowToast.getTextOfLatestToast())
        val t = myToken()
        // A freshly registered seller has no other categories, so the new one must be at index 0.
        assertEquals("Bikes", categories(t, seller.id).getJSONObject(0).getString("CategoryName"))

        val profile = Robolectric.buildActivity(UserProfileActivity::class.java,
            Intent(ctx, UserProfileActivity::class.java).putExtra("UserID", "${seller.id}")).setup().get()
        // Selecting page 3 of the pager is what brings `NewShopCategoryFragment` in, which is why
        // the next line polls the fragment manager.
        profile.findViewById<ViewPager>(R.id.viewPager).currentItem = 3
        LocalServers.idleUntil { profile.supportFragmentManager.fragments.any { it is NewShopCategoryFragment } }
        val list = profile.supportFragmentManager.fragments.first { it is NewShopCategoryFragment }.requireView().findViewById<RecyclerView>(R.id.albumList)
        // An item count of 1 shows the category list has arrived from the server.
        assertTrue(LocalServers.idleUntil { list.adapter!!.itemCount == 1 })
        // Without a measure and layout pass the RecyclerView creates no holders, so the lookup
        // below would return null and `!!` would throw.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Bikes", row.findViewById<TextView>(R.id.txtName).text.toString())
        row.findViewById<View>(R.id.imgMenu).performClick()
        // The row menu opens as a popup window, which Robolectric records on the application; its
        // entries are a RecyclerView that also needs a layout pass.
        val menu = shadowOf(ctx).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recycler_popup)
        menu.measure(0, 0); menu.layout(0, 0, 500, 500)
        // Position 1 is the entry that brings up the confirm dialog; pressing its positive button
        // sends the delete that the toast and server check below confirm.
        menu.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(LocalServers.idleUntil { ShadowToast.getTextOfLatestToast() == "Category deleted successfully" })
        // Checks the server, not only the toast, so a toast shown without a real delete would fail
        // here.
        assertEquals(0, categories(t, seller.id).length())
    }

    /** My shop tab on my profile, once its category list is in. */
    private fun myShopTab(seller: Accounts.User): RecyclerView {
        // Same steps as the profile part of the first test, but the list is returned before its
        // items load; callers wait on the adapter count themselves.
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java,
            Intent(ctx, UserProfileActivity::class.java).putExtra("UserID", "${seller.id}")).setup().get()
        profile.findViewById<ViewPager>(R.id.viewPager).currentItem = 3
        LocalServers.idleUntil { profile.supportFragmentManager.fragments.any { it is NewShopCategoryFragment } }
        return profile.supportFragmentManager.fragments.first { it is NewShopCategoryFragment }.requireView().findViewById(R.id.albumList)
    }

    /** Pulling my shop categories to refresh stops the spinner once the list is in. */
    @Test
    fun pullToRefreshOfMyCategoriesStops() {
        // The category is created through the API before the tab opens, so the tab's first load
        // already includes it.
        val seller = Accounts.register(); Accounts.signIn(seller)
        bikes(myToken())
        val list = myShopTab(seller)
        assertTrue(LocalServers.idleUntil { list.adapter!!.itemCount == 1 })
        // Robolectric has no touch drag: the pull is handed to the layout's refresh listener as the framework would.
        val swipe = (list.parent as View).findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).apply { isRefreshing = true }
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // `isRefreshing` was set true by hand, so this wait only passes if the refresh callback
        // turns the spinner off when its load ends.
        assertTrue(LocalServers.idleUntil { !swipe.isRefreshing })
        // Still exactly 1: reloading replaces the list rather than appending a second copy.
        assertEquals(1, list.adapter!!.itemCount)
    }

    /** Scrolling to the end of a full first page of categories asks for the next one, which is empty: the list stays. */
    @Test
    fun anEmptyNextPageKeepsTheCategoriesShown() {
        val seller = Accounts.register(); Accounts.signIn(seller)
        // Twenty categories fill one page, so reaching the end of the list triggers a request for
        // a second page.
        repeat(20) { bikes(myToken()) } // one full page
        val list = myShopTab(seller)
        assertTrue(LocalServers.idleUntil { list.adapter!!.itemCount == 20 })
        // The 500 px height is smaller than twenty rows, so there is room to scroll; the 100000 px
        // scroll is clamped to the end and fires the list's scroll listeners.
        list.measure(0, 0); list.layout(0, 0, 1000, 500)
        list.scrollBy(0, 100000)
        // The condition is never met, so the wait is bounded only by the 3000 given; it lets the
        // next-page request and its reply settle before the count is read.
        LocalServers.idleUntil(3000) { false }
        // An empty second page must neither clear the twenty shown nor add to them.
        assertEquals(20, list.adapter!!.itemCount)
    }

    /**
     * Writes a 40x30 ARGB PNG to the cache dir and returns its path; the nanoTime in the name
     * keeps files from separate calls apart.
     */
    private fun photo(): String {
        val f = java.io.File(ctx.cacheDir, "bike${System.nanoTime()}.png")
        f.outputStream().use { android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
        return f.path
    }

    /** A new shop category "Bikes" of the owner of [t]: its id. */
    private fun bikes(t: String) = Accounts.post("v6/shop/create_shop_category", FormBody.Builder().add("AccessToken", t).add("CategoryName", "Bikes").add("Mode", "1").build())
        .getJSONObject("Data").getInt("CategoryId").toString()

    /**
     * The item goes in as JSON inside one form field, with the price as the string "40".
     */
    private fun addRedBike(t: String, cat: String) = Accounts.post("v7/shop/add_category_item", FormBody.Builder().add("AccessToken", t).add("CategoryId", cat)
        .add("CategoryItems", "{\"CategoryItems\":[{\"ItemName\":\"Red bike\",\"ItemPrice\":\"40\",\"ItemDescription\":\"Fast\"}]}").build())

    /**
     * Tests pass "edit" with IsFriendAlbum false when the owner is looking, and "soldUnsold" with
     * true when a buyer is.
     */
    private fun categoryItems(cat: String, mode: String, isFriend: Boolean) = Robolectric.buildActivity(CategoryItemsActivity::class.java,
        Intent(ctx, CategoryItemsActivity::class.java).putExtra("CategoryId", cat).putExtra("CategoryMode", mode).putExtra("IsFriendAlbum", isFriend)).setup().get()

    /**
     * Returns the category's ItemList array as the server holds it, for checking stored fields.
     */
    private fun items(t: String, cat: String) = Accounts.post("v7/shop/categoryDetail", FormBody.Builder().add("AccessToken", t).add("CategoryId", cat).build())
        .getJSONObject("Data").getJSONArray("ItemList")

    /**
     * Adds an item through the gallery flow: the add button asks for a result, the test answers
     * with one photo path under the "array" key, and the app then opens the item editor.
     */
    @Test
    fun itemIsAddedFromGalleryPhotoAndDeleted() {
        val seller = Accounts.register(); Accounts.signIn(seller)
        val t = myToken()
        val cat = bikes(t)
        val items = categoryItems(cat, "edit", false)
        // The condition is never met, so this only waits out the 2000 given, letting the screen's
        // initial load settle before the add button is tapped.
        LocalServers.idleUntil(2000) { false }
        items.findViewById<View>(R.id.layAdd).performClick()
        val gallery = shadowOf(items).nextStartedActivityForResult
        // `receiveResult` delivers the answer to the screen as if the gallery had returned it,
        // with `RESULT_OK` and the photo path list.
        shadowOf(items).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("array", arrayListOf(photo())))
        val editor = shadowOf(items).nextStartedActivity
        assertEquals(NewCreateShopItemActivity::class.java.name, editor.component!!.className)
        // The editor is built from the very intent the screen started, so it sees the same extras,
        // including the photo.
        val create = Accounts.open<NewCreateShopItemActivity>(editor)
        val rv = create.findViewById<RecyclerView>(R.id.recycleItem)
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        val row = rv.findViewHolderForAdapterPosition(0)!!.itemView
        row.findViewById<EditText>(R.id.editName).setText("Red bike")
        row.findViewById<EditText>(R.id.editPrice).setText("40")
        create.findViewById<View>(R.id.txtPublish).performClick()
        assertTrue(LocalServers.idleUntil { create.isFinishing })
        val stored = items(t, cat).getJSONObject(0)
        assertEquals("Red bike", stored.getString("ItemName"))
        assertEquals("40", stored.getString("ItemPrice"))
        // An ImageUrl under the backend's "files/" path shows the photo was uploaded to the local
        // server, not only kept as a device path.
        assertTrue(stored.getString("ImageUrl").startsWith(LocalServers.backend.baseUrl() + "files/"))
    }

    /**
     * Lays out at 1000x3000 on every call, so a holder exists even after data changed or a row was
     * rebound, then returns row i's view.
     */
    private fun row(rv: RecyclerView, i: Int = 0): View { rv.measure(0, 0); rv.layout(0, 0, 1000, 3000); return rv.findViewHolderForAdapterPosition(i)!!.itemView }

    /**
     * The seller's data is seeded with a token from a login post, while the app is signed in as
     * the buyer who taps like and comment.
     */
    @Test
    fun buyerLikesAndCommentsOnAnItem() {
        val seller = Accounts.register(); val buyer = Accounts.register()
        val st = token(seller)
        val cat = bikes(st)
        addRedBike(st, cat)
        Accounts.signIn(buyer)
        val items = categoryItems(cat, "soldUnsold", true)
        val list = items.findViewById<RecyclerView>(R.id.albumDetailList)
        assertTrue(LocalServers.idleUntil { list.adapter!!.itemCount == 1 })
        row(list).performClick()
        val detail = Accounts.open<ShopItemLikeCommentActivity>(shadowOf(items).nextStartedActivity)
        assertEquals("Red bike", detail.findViewById<TextView>(R.id.txtTitle).text.toString())
        val card = row(detail.findViewById(R.id.recycleItem))
        card.findViewById<View>(R.id.btnLike).performClick()
        val t = myToken()
        val itemId = items(t, cat).getJSONObject(0).getString("ItemId")
        // Uses the buyer's token, so isLike reflects the buyer; it is a lambda so each wait below
        // fetches fresh server state.
        val item = { Accounts.post("v7/shop/shopItemDetail", FormBody.Builder().add("AccessToken", t).add("ItemId", itemId).build()).getJSONObject("Data") }
        assertTrue(LocalServers.idleUntil { item().getBoolean("isLike") })

        card.findViewById<View>(R.id.btnComment).performClick()
        val comments = Accounts.open<ShopCommentListActivity>(shadowOf(detail).nextStartedActivity)
        comments.findViewById<EditText>(R.id.editComment).setText("Still for sale? #vintage")
        comments.findViewById<View>(R.id.txtPost).performClick()
        // The count is polled rather than read once, because the comment reaches the server
        // asynchronously after Post is tapped.
        assertTrue(LocalServers.idleUntil { item().getInt("commentCount") == 1 })
        assertEquals("Still for sale? #vintage", item().getJSONArray("commentList").getJSONObject(0).getString("commentMsg"))
        val commentList = comments.findViewById<RecyclerView>(R.id.recyclerCommentList)
        // the first row shows the comment once the server has confirmed it, in place of the "Posting..." row
        assertTrue(LocalServers.idleUntil { commentList.measure(0, 0); commentList.layout(0, 0, 1000, 3000); Accounts.commentConfirmed(commentList) })
        assertTrue(texts(row(commentList)).any { it.contains("Still for sale? #vintage") })
    }

    /** Editing an item, a description with "%" and "+" survives the row being bound again and is saved as typed. */
    @Test
    fun editedDescriptionWithPercentSurvivesRebindAndIsSaved() {
        val seller = Accounts.register(); Accounts.signIn(seller)
        val t = myToken()
        val cat = bikes(t)
        addRedBike(t, cat)
        val items = categoryItems(cat, "edit", false)
        val list = items.findViewById<RecyclerView>(R.id.albumDetailList)
        assertTrue(LocalServers.idleUntil { list.adapter!!.itemCount == 1 })
        row(list).performClick()
        val detail = Accounts.open<ShopItemLikeCommentActivity>(shadowOf(items).nextStartedActivity)
        detail.findViewById<View>(R.id.imgEdit).performClick()
        val edit = Accounts.open<NewCreateShopItemActivity>(shadowOf(detail).nextStartedActivity)
        val rv = edit.findViewById<RecyclerView>(R.id.recycleItem)
        row(rv).findViewById<EditText>(R.id.editDescription).setText("50% off, a+b")
        row(rv).findViewById<EditText>(R.id.editPrice).setText("30")
        // Forces the first row to bind again; the check below only passes if the typed text is
        // kept in the adapter's data, not only in the EditText.
        rv.adapter!!.notifyItemChanged(0)
        assertEquals("50% off, a+b", row(rv).findViewById<EditText>(R.id.editDescription).text.toString())
        edit.findViewById<View>(R.id.txtPublish).performClick()
        assertTrue(LocalServers.idleUntil { edit.isFinishing })
        val stored = items(t, cat).getJSONObject(0)
        assertEquals("30", stored.getString("ItemPrice"))
        // The description is stored URL-encoded, so it is decoded before comparing; "%" and "+"
        // are both changed by that encoding, so encoding twice or not at all shows up here.
        assertEquals("50% off, a+b", java.net.URLDecoder.decode(stored.getString("ItemDescription"), "UTF-8"))
    }

    /**
     * Seeds one sold item (ItemStatus 1) and one unsold (ItemStatus 0); the sold list must show
     * one, while the other list shows both.
     */
    @Test
    fun soldAndUnsoldItemsAreListedApart() {
        val seller = Accounts.register(); Accounts.signIn(seller)
        val t = myToken()
        val cat = bikes(t)
        Accounts.post("v7/shop/add_category_item", FormBody.Builder().add("AccessToken", t).add("CategoryId", cat).add("CategoryItems",
            "{\"CategoryItems\":[{\"ItemName\":\"Old bike\",\"ItemStatus\":\"1\"},{\"ItemName\":\"New bike\",\"ItemStatus\":\"0\"}]}").build())
        val screen = Robolectric.buildActivity(SoldUnsoldlistActivity::class.java, Intent(ctx, SoldUnsoldlistActivity::class.java).putExtra("UserId", "${seller.id}")).setup().get()
        val sold = screen.findViewById<RecyclerView>(R.id.soldRecycle)
        val all = screen.findViewById<RecyclerView>(R.id.remainingRecycle)
        // Safe calls are used because the adapters may still be unset until the first load ends.
        assertTrue(LocalServers.idleUntil { sold.adapter?.itemCount == 1 && all.adapter?.itemCount == 2 })
        assertEquals("Old bike", row(sold).findViewById<TextView>(R.id.txtItemName).text.toString())
        screen.findViewById<View>(R.id.tvviewAllSoldBtn).performClick()
        assertEquals(SoldAllItemsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    /** With a category picked, scrolling the grid to its end pages on through that category only. */
    @Test
    fun pagingAPickedCategoryAddsNoOtherItems() {
        val seller = Accounts.register(); Accounts.signIn(seller)
        val t = myToken()
        // Posts n items named "<name> 1" to "<name> n", all unsold, in one request.
        fun add(cat: String, name: String, n: Int) = Accounts.post("v7/shop/add_category_item", FormBody.Builder().add("AccessToken", t).add("CategoryId", cat)
            .add("CategoryItems", "{\"CategoryItems\":[" + (1..n).joinToString(",") { "{\"ItemName\":\"$name $it\",\"ItemStatus\":\"0\"}" } + "]}").build())
        val cars = Accounts.post("v6/shop/create_shop_category", FormBody.Builder().add("AccessToken", t).add("CategoryName", "Cars").add("Mode", "1").build())
            .getJSONObject("Data").getInt("CategoryId").toString()
        // With 5 Cars and 20 Bikes there are 25 items, so the first page of the full list holds
        // 20.
        add(cars, "Car", 5)
        add(bikes(t), "Bike", 20) // one full page
        val screen = Robolectric.buildActivity(SoldUnsoldlistActivity::class.java, Intent(ctx, SoldUnsoldlistActivity::class.java).putExtra("UserId", "${seller.id}")).setup().get()
        val all = screen.findViewById<RecyclerView>(R.id.remainingRecycle)
        assertTrue(LocalServers.idleUntil { all.adapter?.itemCount == 20 })
        screen.findViewById<View>(R.id.tvSelectcat).performClick()
        // Finds the ListView inside the category picker dialog by walking its decor view.
        fun lists(v: View): List<android.widget.ListView> = if (v is android.widget.ListView) listOf(v)
            else if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { lists(v.getChildAt(it)) } else listOf()
        val picker = lists(ShadowDialog.getLatestDialog().window!!.decorView).first()
        // Clicks the position whose adapter item equals "Bikes"; no row view is passed.
        picker.performItemClick(null, (0 until picker.adapter.count).first { picker.adapter.getItem(it) == "Bikes" }, 0)
        // The label change plus the list showing again marks the filtered first page as loaded.
        assertTrue(LocalServers.idleUntil { screen.findViewById<TextView>(R.id.tvSelectcat).text.toString() == "Bikes" && all.visibility == View.VISIBLE })
        all.measure(0, 0); all.layout(0, 0, 1000, 500)
        all.scrollBy(0, 100000)
        LocalServers.idleUntil(3000) { false }
        // Twenty, not 25: paging on within Bikes finds nothing more, and no Cars items may be
        // appended.
        assertEquals(20, all.adapter!!.itemCount)
    }

    /** The shop screen with no friends' shops falls back to the categories stored on the device without crashing. */
    @Test
    fun shopScreenWithNoFriendsShopsOpens() {
        val seller = Accounts.register(); Accounts.signIn(seller)
        bikes(myToken())
        val mine = myShopTab(seller) // stores my categories on the device
        assertTrue(LocalServers.idleUntil { mine.adapter!!.itemCount == 1 })
        LocalServers.idleUntil(2000) { false }
        // Built with no extras, so the screen relies on what it finds stored on the device.
        val shop = Robolectric.buildActivity(com.obvaza.android.app.ui.activity.ShopActivity::class.java).setup().get()
        LocalServers.idleUntil(3000) { false }
        // The screen has neither crashed nor closed itself after settling.
        assertEquals(false, shop.isFinishing)
    }

    @Test
    fun categoryWithoutNameIsRefused() {
        val seller = Accounts.register(); Accounts.signIn(seller)
        val add = addCategory("  ", "Old bikes")
        LocalServers.idleUntil(1000) { false }
        assertEquals(ctx.getString(R.string.error_field_required), add.findViewById<EditText>(R.id.editCatName).error.toString())
        assertEquals(false, add.isFinishing)
        assertEquals(0, categories(myToken(), seller.id).length())
    }

    /** A buyer taking back the like of an item its seller also likes: the seller stays shown as the one who likes it. */
    @Test
    fun unlikingLeavesTheSellersLikeShown() {
        val seller = Accounts.register(); val buyer = Accounts.register()
        val st = token(seller)
        val cat = bikes(st)
        addRedBike(st, cat)
        val itemId = items(st, cat).getJSONObject(0).getString("ItemId")
        // Status "1" is sent to like; the seller likes first, then the buyer.
        fun like(t: String) = Accounts.post("v6/shop/postLike", FormBody.Builder().add("AccessToken", t).add("ItemId", itemId).add("Status", "1").build())
        like(st)
        Accounts.signIn(buyer)
        like(myToken())
        val items = categoryItems(cat, "soldUnsold", true)
        val list = items.findViewById<RecyclerView>(R.id.albumDetailList)
        assertTrue(LocalServers.idleUntil { list.adapter!!.itemCount == 1 })
        row(list).performClick()
        val detail = Accounts.open<ShopItemLikeCommentActivity>(shadowOf(items).nextStartedActivity)
        val card = row(detail.findViewById(R.id.recycleItem))
        // The buyer already likes the item, so this tap takes that like back.
        card.findViewById<View>(R.id.btnLike).performClick()
        // Only the end of the text is checked, so the wording before the seller's name is not
        // pinned.
        assertTrue(card.findViewById<TextView>(R.id.txtLike).text.endsWith(seller.name))
    }

    /** Leaving an item's detail screen by its back arrow keeps the grid's paging: scrolling on adds the next page, not page 2 again. */
    @Test
    fun backingOutOfAnItemPagesTheGridOn() {
        val seller = Accounts.register(); Accounts.signIn(seller)
        val t = myToken()
        Accounts.post("v7/shop/add_category_item", FormBody.Builder().add("AccessToken", t).add("CategoryId", bikes(t))
            .add("CategoryItems", "{\"CategoryItems\":[" + (1..45).joinToString(",") { "{\"ItemName\":\"Bike $it\",\"ItemStatus\":\"0\"}" } + "]}").build())
        val screen = Robolectric.buildActivity(SoldUnsoldlistActivity::class.java, Intent(ctx, SoldUnsoldlistActivity::class.java).putExtra("UserId", "${seller.id}")).setup().get()
        val all = screen.findViewById<RecyclerView>(R.id.remainingRecycle)
        // Re-lays out before each scroll, so the scroll acts on the current rows and reaches the
        // true end.
        val toEnd = { all.measure(0, 0); all.layout(0, 0, 1000, 500); all.scrollBy(0, 100000) }
        assertTrue(LocalServers.idleUntil { all.adapter?.itemCount == 20 })
        toEnd()
        assertTrue(LocalServers.idleUntil { all.adapter?.itemCount == 40 && all.visibility == View.VISIBLE })
        all.measure(0, 0); all.layout(0, 0, 1000, 500)
        // Opens the first item's detail screen, which the grid starts for a result.
        all.getChildAt(0).performClick()
        val opened = shadowOf(screen).nextStartedActivityForResult
        val detail = Accounts.open<ShopItemLikeCommentActivity>(opened.intent)
        detail.findViewById<View>(R.id.imgBack).performClick()
        // Hands the detail's result back to the grid as the system would after the back arrow.
        shadowOf(screen).receiveResult(opened.intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        toEnd()
        LocalServers.idleUntil(3000) { false }
        toEnd()
        LocalServers.idleUntil(3000) { false }
        // Exactly 45: the third page was added once, and no earlier page was loaded again.
        assertEquals(45, all.adapter!!.itemCount)
    }

    /** Deleting one of my two shop categories leaves only the other one shown. */
    @Test
    fun deletedCategoryRowLeavesTheList() {
        val seller = Accounts.register(); Accounts.signIn(seller)
        bikes(myToken())
        Accounts.post("v6/shop/create_shop_category", FormBody.Builder().add("AccessToken", myToken()).add("CategoryName", "Cars").add("Mode", "1").build())
        val list = myShopTab(seller)
        // Each call re-lays out the list so its children match the adapter's current data.
        val frame = { list.measure(0, 0); list.layout(0, 0, 1000, 3000) }
        assertTrue(LocalServers.idleUntil { list.adapter!!.itemCount == 2 })
        row(list).findViewById<View>(R.id.imgMenu).performClick() // Cars, the newest
        val menu = shadowOf(ctx).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recycler_popup)
        menu.measure(0, 0); menu.layout(0, 0, 500, 500)
        menu.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        frame() // the screen is drawn while the delete is on its way
        assertTrue(LocalServers.idleUntil { ShadowToast.getTextOfLatestToast() == "Category deleted successfully" })
        frame()
        // Reads the rows on screen, not the adapter, so a stale drawn row for Cars would fail the
        // check.
        assertEquals(listOf("Bikes"), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.txtName).text.toString() })
    }

    /** My profile's shop tab, rebuilt by the system (a rotation), comes back and lists my category again. */
    @Test
    fun shopTabSurvivesARotation() {
        val seller = Accounts.register(); Accounts.signIn(seller)
        bikes(myToken())
        // The controller is kept instead of the activity, because `recreate` needs it.
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java,
            Intent(ctx, UserProfileActivity::class.java).putExtra("UserID", "${seller.id}")).setup()
        profile.get().findViewById<ViewPager>(R.id.viewPager).currentItem = 3
        // Waits for the fragment's view too, so it is fully up before the activity is rebuilt.
        assertTrue(LocalServers.idleUntil { profile.get().supportFragmentManager.fragments.any { it is NewShopCategoryFragment && it.view != null } })
        // Destroys and rebuilds the activity the way a configuration change does.
        profile.recreate()
        // The list is looked up again on each poll, because recreation replaces the fragment and
        // all its views.
        val list = { profile.get().supportFragmentManager.fragments.filterIsInstance<NewShopCategoryFragment>().firstOrNull()?.view?.findViewById<RecyclerView>(R.id.albumList) }
        assertTrue(LocalServers.idleUntil { list()?.adapter?.itemCount == 1 })
    }
}
