package com.obvaza.android.app.albums

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvaza.android.app.Accounts
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.activity.NewAlbumListActivity
import com.obvaza.android.app.ui.activity.AddAlbumActivity
import com.obvaza.android.app.ui.activity.AlbumDetailsActivity
import com.obvaza.android.app.ui.activity.AlbumMediaDetailActivity
import com.obvaza.android.app.ui.activity.GalleryCommentListActivity
import com.obvaza.android.app.ui.dailog.FingerPrintDialog
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import localserver.LocalServers
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
class AlbumsTest {
    private val ctx = RuntimeEnvironment.getApplication()

    private fun pictureFile(): File {
        val b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        b.eraseColor(Color.rgb(20, 120, 200))
        val f = File(ctx.cacheDir, "pic${System.nanoTime()}.png")
        FileOutputStream(f).use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return f
    }

    private fun token(u: Accounts.User): String = Accounts.post("v6/user/login", FormBody.Builder().add("Type", "email")
        .add("Email", u.email).add("password", u.password).build()).getJSONObject("Data").getString("AccessToken")

    private fun call(token: String, path: String, vararg kv: String): JSONObject {
        val form = FormBody.Builder().add("AccessToken", token)
        for (i in kv.indices step 2) form.add(kv[i], kv[i + 1])
        return Accounts.post(path, form.build())
    }

    private fun myAlbums(): JSONArray = call(AppUtils.getAccessToken(ctx), "v7/album/listAlbum", "Type", "0", "Page", "1").getJSONObject("Data").getJSONArray("albumList")

    /** An album with one photo, made through the backend by [owner] (arranging state). Returns the album id and the photo id. */
    private fun albumWithPhoto(owner: String, name: String, mode: String, subMode: String = "2"): Pair<String, Int> {
        val id = call(owner, "v6/album/createEditAlbum", "AlbumName", name, "AlbumDescription", "about $name", "Mode", mode, "SubMode", subMode)
            .getJSONObject("Data").getInt("AlbumId").toString()
        val png = pictureFile()
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("AccessToken", owner).addFormDataPart("AlbumId", id)
            .addFormDataPart("Files[]", png.name, png.asRequestBody("image/png".toMediaType())).build()
        val request = Request.Builder().url(LocalServers.backend.baseUrl() + "v7/album/addImages").post(body).build()
        OkHttpClient().newCall(request).execute().use {
            return id to JSONObject(it.body!!.string()).getJSONObject("Data").getJSONArray("ImageUrls").getJSONObject(0).getInt("ImageId")
        }
    }

    /** Picks entry [position] of the pop-up menu that is showing. */
    private fun popupItem(position: Int) {
        val menu = shadowOf(ctx).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recycler_popup)
        menu.measure(0, 0); menu.layout(0, 0, 500, 500)
        menu.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** The first row of my album list once it shows [count] albums. */
    private fun firstAlbum(list: NewAlbumListActivity, count: Int): View {
        val albums = list.findViewById<RecyclerView>(R.id.albumList)
        assertTrue(LocalServers.idleUntil { albums.adapter!!.itemCount == count && albums.findViewHolderForAdapterPosition(0) != null })
        return albums.findViewHolderForAdapterPosition(0)!!.itemView
    }

    /** Create a friends-only album from the create menu, then rename it on the edit screen opened from my album list. */
    @Test
    fun createsAFriendsOnlyAlbumAndRenamesIt() {
        LocalServers.backend
        Accounts.signIn(Accounts.register())
        val add: AddAlbumActivity = Accounts.open(Intent(ctx, AddAlbumActivity::class.java).putExtra("AlbumMode", "add"))
        add.findViewById<EditText>(R.id.editAlbumName).setText("Trip")
        add.findViewById<EditText>(R.id.editAlbumDescription).setText("Summer trip")
        add.findViewById<View>(R.id.switchPrivateAlbum).performClick()
        add.findViewById<View>(R.id.chkPrivate).performClick()
        add.findViewById<View>(R.id.txtBtn).performClick()
        LocalServers.idleUntil { add.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        val made = myAlbums().getJSONObject(0)
        assertEquals("Trip", made.getString("albumName"))
        assertEquals("2", made.getString("mode"))
        assertEquals("2", made.getString("subMode"))

        val list = Robolectric.buildActivity(NewAlbumListActivity::class.java).setup().get()
        list.findViewById<View>(R.id.txtFilter).performClick()
        popupItem(1) // friends
        firstAlbum(list, 1).findViewById<View>(R.id.edit_button).performClick()
        val edit: AddAlbumActivity = Accounts.open(shadowOf(list).nextStartedActivity)
        val name = edit.findViewById<EditText>(R.id.editAlbumName)
        assertEquals("Trip", name.text.toString())
        name.setText("Trip 2024")
        edit.findViewById<View>(R.id.txtBtn).performClick()
        LocalServers.idleUntil { edit.isFinishing }
        assertEquals(1, myAlbums().length())
        assertEquals("Trip 2024", myAlbums().getJSONObject(0).getString("albumName"))
    }

    @Test
    fun anAlbumNeedsANameAndADescription() {
        LocalServers.backend
        Accounts.signIn(Accounts.register())
        val add: AddAlbumActivity = Accounts.open(Intent(ctx, AddAlbumActivity::class.java).putExtra("AlbumMode", "add"))
        add.findViewById<EditText>(R.id.editAlbumName).setText("   ")
        add.findViewById<EditText>(R.id.editAlbumDescription).setText("Only a description")
        add.findViewById<View>(R.id.txtBtn).performClick()
        LocalServers.idleUntil(1000) { false }
        assertEquals(add.getString(R.string.error_field_required), add.findViewById<EditText>(R.id.editAlbumName).error.toString())
        assertFalse(add.isFinishing)
        assertEquals(0, myAlbums().length())
    }

    /** My album list opens on public albums; a tapped album opens, photos picked there are uploaded and listed;
     *  a stranger can't open a friends-only album; Delete in the row menu removes the album; "only me" shows the albums kept to myself. */
    @Test
    fun albumContentsAndPrivateAlbums() {
        LocalServers.backend
        val stranger = Accounts.register()
        Accounts.signIn(Accounts.register())
        val me = AppUtils.getAccessToken(ctx)
        val id = call(me, "v6/album/createEditAlbum", "AlbumName", "Pets", "AlbumDescription", "about Pets", "Mode", "2", "SubMode", "2")
            .getJSONObject("Data").getInt("AlbumId").toString()
        val views = call(me, "v6/album/createEditAlbum", "AlbumName", "Views", "AlbumDescription", "about Views", "Mode", "1")
            .getJSONObject("Data").getInt("AlbumId").toString()
        call(me, "v6/album/createEditAlbum", "AlbumName", "Diary", "AlbumDescription", "about Diary", "Mode", "2", "SubMode", "1")

        val list = Robolectric.buildActivity(NewAlbumListActivity::class.java).setup().get()
        // the list opens on the public filter: only the public album
        firstAlbum(list, 1).findViewById<View>(R.id.imgLay).performClick()
        val screen: AlbumDetailsActivity = Accounts.open(shadowOf(list).nextStartedActivity)
        screen.findViewById<View>(R.id.img_add).performClick()
        // the sheet's picker hands back the chosen file paths
        screen.callback.getImageStringArray(arrayListOf(pictureFile().path))
        val media = screen.findViewById<RecyclerView>(R.id.albumDetailList)
        LocalServers.idleUntil { media.adapter!!.itemCount == 1 }
        assertEquals(1, media.adapter!!.itemCount)
        assertEquals("Views", screen.findViewById<TextView>(R.id.txtAlbumName).text.toString())
        val stored = call(me, "v7/album/albumDetail", "AlbumId", views).getJSONObject("Data").getJSONArray("ImageUrls")
        assertEquals(40, stored.getJSONObject(0).getInt("Width"))

        // the friends-only album through the eyes of someone who is not a friend
        val theirs = call(token(stranger), "v7/album/albumDetail", "AlbumId", id)
        assertFalse(theirs.getBoolean("Status"))

        firstAlbum(list, 1).findViewById<View>(R.id.btnMenu).performClick()
        popupItem(1) // delete
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(LocalServers.idleUntil { list.findViewById<RecyclerView>(R.id.albumList).adapter!!.itemCount == 0 })
        assertEquals(setOf("Pets", "Diary"), (0 until myAlbums().length()).map { myAlbums().getJSONObject(it).getString("albumName") }.toSet())
        list.findViewById<View>(R.id.txtFilter).performClick()
        popupItem(2) // only me
        assertEquals("Diary", firstAlbum(list, 1).findViewById<TextView>(R.id.txt_albumName).text.toString())
    }

    /** Turning on the private album check, then cancelling it, leaves the "only me" albums hidden and asks again next time. */
    @Test
    fun cancellingThePrivateAlbumCheckKeepsThoseAlbumsHidden() {
        LocalServers.backend
        Accounts.signIn(Accounts.register())
        val me = AppUtils.getAccessToken(ctx)
        call(me, "v6/album/createEditAlbum", "AlbumName", "Views", "AlbumDescription", "about Views", "Mode", "1")
        call(me, "v6/album/createEditAlbum", "AlbumName", "Diary", "AlbumDescription", "about Diary", "Mode", "2", "SubMode", "1")
        val list = Robolectric.buildActivity(NewAlbumListActivity::class.java).setup().get()
        firstAlbum(list, 1)
        list.findViewById<View>(R.id.txtFilter).performClick()
        popupItem(2) // only me
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick() // enable
        assertTrue(LocalServers.idleUntil { ShadowDialog.getLatestDialog() is FingerPrintDialog })
        val check = ShadowDialog.getLatestDialog() as FingerPrintDialog
        LocalServers.idleUntil(2000) { false } // the "only me" albums come in behind the check
        // no fingerprint sensor here and no PIN yet: the check asks to set a PIN, and I cancel
        check.findViewById<View>(R.id.txtPasswordCancel).performClick()
        assertEquals("Views", firstAlbum(list, 1).findViewById<TextView>(R.id.txt_albumName).text.toString())
        assertEquals(list.getString(R.string.public_mode), list.findViewById<TextView>(R.id.txtFilter).text.toString())
        list.findViewById<View>(R.id.txtFilter).performClick()
        popupItem(2)
        assertTrue(LocalServers.idleUntil { ShadowDialog.getLatestDialog() is FingerPrintDialog && ShadowDialog.getLatestDialog() !== check })
    }

    /** Pulling my album list to refresh stops the spinner once the list is in. */
    @Test
    fun pullToRefreshStopsOnceTheAlbumsAreIn() {
        LocalServers.backend
        Accounts.signIn(Accounts.register())
        call(AppUtils.getAccessToken(ctx), "v6/album/createEditAlbum", "AlbumName", "Views", "AlbumDescription", "about Views", "Mode", "1")
        val list = Robolectric.buildActivity(NewAlbumListActivity::class.java).setup().get()
        firstAlbum(list, 1)
        // Robolectric has no touch drag: the pull is handed to the layout's refresh listener as the framework would.
        val swipe = list.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).apply { isRefreshing = true }
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertTrue(LocalServers.idleUntil { !swipe.isRefreshing })
        assertEquals("Views", firstAlbum(list, 1).findViewById<TextView>(R.id.txt_albumName).text.toString())
    }

    /** Like an album photo, comment on it in the album comment screen, reply, and see the liker in the likes list. */
    @Test
    fun albumMediaLikesAndComments() {
        LocalServers.backend
        val owner = Accounts.register()
        val (_, photo) = albumWithPhoto(token(owner), "Garden", "1")
        Accounts.signIn(Accounts.register())
        val detail: AlbumMediaDetailActivity = Accounts.open(Intent(ctx, AlbumMediaDetailActivity::class.java).putExtra("MediaId", "$photo"))
        LocalServers.idleUntil(3000) { false }
        detail.findViewById<View>(R.id.btnLike).performClick()
        val me = AppUtils.getAccessToken(ctx)
        fun likers() = call(me, "v6/album/likeUserListAlbum", "MediaId", "$photo").getJSONObject("Data").getJSONArray("LikeUserList")
        assertTrue(LocalServers.idleUntil { likers().length() == 1 })
        assertEquals("1", detail.findViewById<TextView>(R.id.txtLikeCount).text.toString())

        detail.findViewById<View>(R.id.txtCommentCount).performClick()
        val started = shadowOf(detail).nextStartedActivity
        assertEquals(Constant.ALBUM, started.getIntExtra(Constant.FROMVIEW, 0))
        val comments: GalleryCommentListActivity = Accounts.open(started)
        // the first page of comments is in (none yet) before I write one, as on a phone
        assertTrue(LocalServers.idleUntil { comments.findViewById<TextView>(R.id.txtMessage).text.toString() == comments.getString(R.string.no_comments_yet) })
        comments.findViewById<EditText>(R.id.editComment).setText("Beautiful roses")
        comments.findViewById<View>(R.id.txtPost).performClick()
        fun stored() = call(me, "v6/album/listAlbumComment", "MediaId", "$photo", "Page", "1").getJSONObject("Data").getJSONArray("Comment_List")
        val rows = comments.findViewById<RecyclerView>(R.id.recyclerCommentList)
        // Reply only on the row the server confirmed: the temporary "Posting..." row has no comment id yet
        assertTrue(LocalServers.idleUntil { Accounts.commentConfirmed(rows) })
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnReply).performClick()
        comments.findViewById<EditText>(R.id.editComment).append("and tulips")
        comments.findViewById<View>(R.id.txtPost).performClick()
        assertTrue(LocalServers.idleUntil { stored().getJSONObject(0).getJSONArray("ReplyList").length() == 1 })
        assertEquals("Beautiful roses", stored().getJSONObject(0).getString("CommentMsg"))
        assertTrue(stored().getJSONObject(0).getJSONArray("ReplyList").getJSONObject(0).getString("ReplyMsg").endsWith("and tulips"))
        // the owner was told about the like and the comment
        val told = call(token(owner), "v6/user/notifications", "Page", "1").toString()
        assertTrue(told.contains("AlbumMediaLike") && told.contains("AlbumMediaComment"))
    }

    /** My album list, rebuilt by the system (a rotation), comes back and shows my albums again. */
    @Test
    fun albumListSurvivesARotation() {
        LocalServers.backend
        Accounts.signIn(Accounts.register())
        call(AppUtils.getAccessToken(ctx), "v6/album/createEditAlbum", "AlbumName", "Views", "AlbumDescription", "about Views", "Mode", "1")
        val screen = Robolectric.buildActivity(NewAlbumListActivity::class.java).setup()
        firstAlbum(screen.get(), 1)
        screen.recreate()
        assertEquals("Views", firstAlbum(screen.get(), 1).findViewById<TextView>(R.id.txt_albumName).text.toString())
    }

    /** The public filter reaches its end; switching to friends, whose albums fill more than a page, loads their next page at the list's end. */
    @Test
    fun anotherFilterLoadsItsNextPageAfterTheFirstReachedItsEnd() {
        LocalServers.backend
        Accounts.signIn(Accounts.register())
        val me = AppUtils.getAccessToken(ctx)
        call(me, "v6/album/createEditAlbum", "AlbumName", "Views", "AlbumDescription", "about Views", "Mode", "1")
        repeat(21) { call(me, "v6/album/createEditAlbum", "AlbumName", "Trip $it", "AlbumDescription", "about Trip", "Mode", "2", "SubMode", "2") }
        val list = Robolectric.buildActivity(NewAlbumListActivity::class.java).setup().get()
        firstAlbum(list, 1)
        LocalServers.idleUntil(2000) { false } // the public filter's empty second page comes in
        list.findViewById<View>(R.id.txtFilter).performClick()
        popupItem(1) // friends
        val albums = list.findViewById<RecyclerView>(R.id.albumList)
        assertTrue(LocalServers.idleUntil { albums.adapter!!.itemCount == 20 })
        albums.measure(0, 0); albums.layout(0, 0, 1000, 500)
        albums.scrollBy(0, 100000)
        assertTrue(LocalServers.idleUntil { albums.adapter!!.itemCount == 21 })
    }
}
