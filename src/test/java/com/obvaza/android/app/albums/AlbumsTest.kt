package com.obvaza.android.app.albums

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.Accounts
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.activity.NewAlbumListActivity
import com.obvaza.android.app.ui.activity.AddAlbumActivity
import com.obvaza.android.app.ui.activity.AlbumDetailsActivity
import com.obvaza.android.app.ui.activity.AlbumMediaDetailActivity
import com.obvaza.android.app.ui.activity.GalleryCommentListActivity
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

    /** The album screen as the album search opens it. */
    private fun albumScreen(id: String, name: String, friend: Boolean): AlbumDetailsActivity = Accounts.open(
        Intent(ctx, AlbumDetailsActivity::class.java).putExtra("AlbumId", id).putExtra("AlbumName", name)
            .putExtra("AlbumDescription", "about $name").putExtra("AlbumMode", "1").putExtra("IsFriendAlbum", friend))

    /** Job 52: create a friends-only album from the create menu, then rename it on the edit screen. */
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

        val edit: AddAlbumActivity = Accounts.open(Intent(ctx, AddAlbumActivity::class.java).putExtra("AlbumMode", AddAlbumActivity.ALBUM_EDIT)
            .putExtra("AlbumId", made.getString("albumId")).putExtra("AlbumName", "Trip").putExtra("Album Description", "Summer trip")
            .putExtra("Main Mode", "2").putExtra("Sub Mode", "2"))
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

    /** Job 53: my album list opens on public albums and "only me" shows the albums kept to myself; photos picked on the album screen are uploaded and listed; a stranger can't open a friends-only album. */
    @Test
    fun albumContentsAndPrivateAlbums() {
        LocalServers.backend
        val stranger = Accounts.register()
        Accounts.signIn(Accounts.register())
        val me = AppUtils.getAccessToken(ctx)
        val id = call(me, "v6/album/createEditAlbum", "AlbumName", "Pets", "AlbumDescription", "about Pets", "Mode", "2", "SubMode", "2")
            .getJSONObject("Data").getInt("AlbumId").toString()
        call(me, "v6/album/createEditAlbum", "AlbumName", "Views", "AlbumDescription", "about Views", "Mode", "1")
        call(me, "v6/album/createEditAlbum", "AlbumName", "Diary", "AlbumDescription", "about Diary", "Mode", "2", "SubMode", "1")

        val list = Robolectric.buildActivity(NewAlbumListActivity::class.java).setup().get()
        val albums = list.findViewById<RecyclerView>(R.id.albumList)
        // the list opens on the public filter: only the public album
        LocalServers.idleUntil { albums.adapter!!.itemCount > 0 }
        LocalServers.idleUntil(500) { false }
        assertEquals(1, albums.adapter!!.itemCount)
        list.findViewById<View>(R.id.txtFilter).performClick()
        val menu = shadowOf(ctx).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recycler_popup)
        menu.measure(0, 0); menu.layout(0, 0, 500, 500)
        menu.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val first = { albums.measure(0, 0); albums.layout(0, 0, 1000, 2000); albums.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.txt_albumName)?.text.toString() }
        assertTrue(LocalServers.idleUntil { albums.adapter!!.itemCount == 1 && first() == "Diary" })

        val screen = albumScreen(id, "Pets", false)
        screen.findViewById<View>(R.id.img_add).performClick()
        // the sheet's picker hands back the chosen file paths
        screen.callback.getImageStringArray(arrayListOf(pictureFile().path))
        val media = screen.findViewById<RecyclerView>(R.id.albumDetailList)
        LocalServers.idleUntil { media.adapter!!.itemCount == 1 }
        assertEquals(1, media.adapter!!.itemCount)
        assertEquals("Pets", screen.findViewById<TextView>(R.id.txtAlbumName).text.toString())
        val stored = call(me, "v7/album/albumDetail", "AlbumId", id).getJSONObject("Data").getJSONArray("ImageUrls")
        assertEquals(40, stored.getJSONObject(0).getInt("Width"))

        // the same album through the eyes of someone who is not a friend
        val theirs = call(token(stranger), "v7/album/albumDetail", "AlbumId", id)
        assertFalse(theirs.getBoolean("Status"))
    }

    /** Job 54: like an album photo, comment on it in the album comment screen, reply, and see the liker in the likes list. */
    }
