/*
 * Robolectric tests for the screens that create channels and seasons. Each test registers and
 * signs in a fresh account, then fills in and taps views. It waits with LocalServers.idleUntil and
 * checks the result both on screen and by reading it back from the local backend with the
 * signed-in token. Backend calls also set up state, such as channels and seasons, before a screen
 * opens.
 */
package com.obvaza.android.app.channels

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.obvaza.android.app.Accounts
import com.obvaza.android.app.R
import com.obvaza.android.app.kt.channel.SeasonCategoryListFragment
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.ui.activity.SeasonCategoryActivity
import com.obvaza.android.app.ui.activity.SeasonCreateActivity
import com.obvaza.android.app.ui.activity.SeasonDetailViewActivity
import com.obvaza.android.app.ui.activity.SeasonListActivity
import com.obvaza.android.app.ui.fragment.SeasonwiseListFragment
import com.obvaza.android.app.utils.AppUtils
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
class ChannelsTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * The token is read on each call rather than stored in a property, because properties are
     * initialised when the test instance is built, which happens before signIn stores a token.
     */
    private fun token() = AppUtils.getAccessToken(ctx)
    /**
     * kv is split into key and value pairs. For example, ("CategoryId", "7", "SeasonName",
     * "Winter") becomes two form fields.
     */
    private fun call(path: String, vararg kv: String) = Accounts.post(path, FormBody.Builder().add("AccessToken", token())
        .apply { kv.toList().chunked(2).forEach { add(it[0], it[1]) } }.build())

    /**
     * Makes a public channel through the backend and returns its id as a string.
     * channelDetailShowsItsSeasons later expects the description "Home videos" on screen.
     */
    private fun channel(name: String) = call("v7/season/createCategory", "CategoryName", name, "CategoryDescription", "Home videos", "CategoryMode", "public")
        .getJSONObject("Data").getString("CategoryId")

    /** A channel made on the form is stored, and its row on my profile's Channel tab opens its season list. */
    @Test
    fun channelIsCreatedFromTheForm() {
        // The account is kept because the profile screen below is opened with its id.
        val me = Accounts.register()
        Accounts.signIn(me)
        val form = Robolectric.buildActivity(SeasonCategoryActivity::class.java).setup().get()
        form.findViewById<EditText>(R.id.editCategoryName).setText("Cooking")
        form.findViewById<EditText>(R.id.editCategoryDescription).setText("Weekly recipes")
        form.findViewById<RadioButton>(R.id.rbtnPublic).isChecked = true
        form.findViewById<View>(R.id.txtBtn).performClick()
        // The form finishing is the sign that saving ended. idleUntil returns whether that
        // happened before it gave up.
        assertTrue(LocalServers.idleUntil { form.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        // Index 0 is the channel just made, because the account is new and has no other channels.
        val c = call("v7/season/listCategory").getJSONObject("Data").getJSONArray("category_list").getJSONObject(0)
        assertEquals("Cooking", c.getString("CategoryName"))
        assertEquals("Weekly recipes", c.getString("CategoryDescription"))
        assertEquals("public", c.getString("CategoryMode"))

        val profile = Robolectric.buildActivity(UserProfileActivity::class.java, Intent(ctx, UserProfileActivity::class.java).putExtra("UserID", "${me.id}")).setup().get()
        // Page 4 is the profile's Channel tab.
        profile.findViewById<ViewPager>(R.id.viewPager).currentItem = 4
        // The tab's fragment only gets a view after the pager switches to it, so the test waits
        // for that before looking up the list.
        assertTrue(LocalServers.idleUntil { profile.supportFragmentManager.fragments.any { it is SeasonCategoryListFragment && it.view != null } })
        val rows = profile.supportFragmentManager.fragments.first { it is SeasonCategoryListFragment }.requireView().findViewById<RecyclerView>(R.id.portalList)
        // findViewHolderForAdapterPosition returns null until the row is laid out, so the wait
        // covers both the count and the bound row.
        assertTrue(LocalServers.idleUntil { rows.adapter!!.itemCount == 1 && rows.findViewHolderForAdapterPosition(0) != null })
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rlMain).performClick()
        // Builds the activity from the intent the row click started.
        val seasons: SeasonListActivity = Accounts.open(shadowOf(profile).nextStartedActivity)
        assertEquals("Cooking", seasons.findViewById<TextView>(R.id.txtCategoryName).text.toString())
        // The id on the season list must match the backend's id, compared as strings.
        assertEquals(c.getString("CategoryId"), seasons.categoryId)
    }

    @Test
    fun channelWithoutNameIsNotSent() {
        Accounts.signIn(Accounts.register())
        val form = Robolectric.buildActivity(SeasonCategoryActivity::class.java).setup().get()
        form.findViewById<EditText>(R.id.editCategoryDescription).setText("Weekly recipes")
        form.findViewById<View>(R.id.txtBtn).performClick()
        // With a condition that never holds, this just lets pending work run for the full time.
        // Any request the form sent would therefore reach the backend before the count is checked
        // below.
        LocalServers.idleUntil(1000) { false }
        assertEquals(ctx.getString(R.string.error_field_required), form.findViewById<EditText>(R.id.editCategoryName).error.toString())
        assertEquals(false, form.isFinishing)
        assertEquals(0, call("v7/season/listCategory").getJSONObject("Data").getJSONArray("category_list").length())
    }

    @Test
    fun seasonIsCreatedInAChannel() {
        Accounts.signIn(Accounts.register())
        val id = channel("Travel")
        // Here the category id is passed as a string, taken from the backend reply.
        val form = Robolectric.buildActivity(SeasonCreateActivity::class.java, Intent(ctx, SeasonCreateActivity::class.java)
            .putExtra("categoryName", "Travel").putExtra("categoryId", id).putExtra("sessionType", "public")).setup().get()
        // The channel name shown on the form comes from the intent extra.
        assertEquals("Travel", form.findViewById<TextView>(R.id.editCategoryName).text.toString())
        form.findViewById<EditText>(R.id.editSeasonName).setText("Summer 2026")
        form.findViewById<View>(R.id.txtCreateSeason).performClick()
        assertTrue(LocalServers.idleUntil { form.isFinishing })
        // Reads the seasons of this channel back from the backend to confirm the form's request
        // was stored.
        val seasons = call("v6/season/listSeason", "CategoryId", id).getJSONObject("Data").getJSONArray("season_list")
        assertEquals("Summer 2026", seasons.getJSONObject(0).getString("SeasonName"))
    }

    @Test
    fun channelDetailShowsItsSeasons() {
        Accounts.signIn(Accounts.register())
        val id = channel("Travel")
        call("v7/season/createUpdateSeason", "CategoryId", id, "SeasonName", "Winter")
        call("v7/season/createUpdateSeason", "CategoryId", id, "SeasonName", "Spring")
        val screen = Robolectric.buildActivity(SeasonDetailViewActivity::class.java, Intent(ctx, SeasonDetailViewActivity::class.java)
            .putExtra("CategoryId", id.toInt()).putExtra("sessionType", "public")).setup().get()
        val tabs = screen.findViewById<TabLayout>(R.id.tabLayout)
        // Tabs appear once the channel's seasons are loaded, one per season.
        assertTrue(LocalServers.idleUntil { tabs.tabCount == 2 })
        assertEquals("Travel", screen.findViewById<TextView>(R.id.txHeader).text.toString())
        assertEquals("Home videos", screen.findViewById<TextView>(R.id.tvDesc).text.toString())
        // The tab order follows the order in which the seasons were created.
        assertEquals(listOf("Winter", "Spring"), (0 until 2).map { tabs.getTabAt(it)!!.text.toString() })
    }

    /** A channel detail screen the system rebuilds (a rotation) comes back with its season tabs. */
    @Test
    fun channelDetailSurvivesARotation() {
        Accounts.signIn(Accounts.register())
        val id = channel("Travel")
        call("v7/season/createUpdateSeason", "CategoryId", id, "SeasonName", "Winter")
        val screen = Robolectric.buildActivity(SeasonDetailViewActivity::class.java, Intent(ctx, SeasonDetailViewActivity::class.java)
            .putExtra("CategoryId", id.toInt()).putExtra("sessionType", "public")).setup()
        // Waits until a season fragment has a view, so the tabs were built before the rebuild.
        assertTrue(LocalServers.idleUntil { screen.get().supportFragmentManager.fragments.any { it is SeasonwiseListFragment && it.view != null } })
        // recreate destroys the activity and builds a new instance, the way a rotation does.
        screen.recreate()
        // screen.get() is called again because the earlier instance is gone after recreate.
        val tabs = screen.get().findViewById<TabLayout>(R.id.tabLayout)
        assertTrue(LocalServers.idleUntil { tabs.tabCount == 1 })
        assertEquals("Winter", tabs.getTabAt(0)!!.text.toString())
    }
}
