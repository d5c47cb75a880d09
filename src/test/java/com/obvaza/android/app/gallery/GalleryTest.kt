/*
 * Exercises the gallery screens end to end under Robolectric, against a local backend reached
 * through LocalServers and Accounts. Most tests build their starting state straight through
 * backend calls: users are registered, made friends, and given posts with generated PNG pictures.
 * A test then signs a user in on the phone, opens a screen from an Intent, and drives it with
 * clicks, touch events and activity results. Results are checked both on screen and by asking the
 * backend again. Asynchronous work is awaited with LocalServers.idleUntil, so each assertion
 * follows a wait for the state it reads.
 */
package com.obvaza.android.app.gallery

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.ui.activity.GalleryCommentListActivity
import com.obvaza.android.app.ui.activity.GalleryPostListActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import android.app.AlertDialog
import com.obvaza.android.app.ui.activity.HashTagDetailActivity
import com.obvaza.android.app.ui.activity.SingleMediaPostListActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.obvaza.android.app.Accounts
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.newdesign.ui.activity.NewAddCreateActivity
import com.obvaza.android.app.newdesign.ui.bottomsheet.BottomSheetChooseMediaOptionFragment
import com.obvaza.android.app.ui.activity.GalleryActivity
import com.obvaza.android.app.ui.activity.GalleryPostActivity
import com.obvaza.android.app.ui.activity.MultipleImageFilterActivity
import com.obvaza.android.app.ui.activity.TagPeopleActivity
import com.obvaza.android.app.ui.fragment.PostSliderFragment
import com.obvaza.android.app.ui.fragment.TaggedUserGallerySliderFragment
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.widget.cropper.CropImageActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    /**
     * The Robolectric application context, shared by every helper for the cache directory,
     * intents, permissions and the content resolver.
     */
    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * Writes a w by h PNG to the cache directory and returns the file; the picture tests and
     * share() use it as a real image to upload or edit.
     */
    private fun pictureFile(w: Int, h: Int): File {
        val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // Each pixel's red is x mod 256 and green is y mod 256, with blue fixed at 90. For
        // example, pixel (299, 10) gets red 43 and green 10.
        for (y in 0 until h) for (x in 0 until w) b.setPixel(x, y, Color.rgb(x % 256, y % 256, 90))
        // System.nanoTime in the name keeps files from separate calls in one run from overwriting
        // each other.
        val f = File(ctx.cacheDir, "pic${System.nanoTime()}.png")
        FileOutputStream(f).use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return f
    }

    /**
     * The access token the app holds for whoever is signed in on the phone, so calls made with it
     * act as that user.
     */
    private fun token() = AppUtils.getAccessToken(ctx)

    /**
     * Posts a form to the backend as the signed-in user and returns the parsed reply; kv holds
     * alternating names and values.
     */
    private fun call(path: String, vararg kv: String): JSONObject {
        val form = FormBody.Builder().add("AccessToken", token())
        // Pairs are read two at a time, so call(p, "Page", "1") adds Page=1. An odd count of kv
        // throws on kv[i + 1].
        for (i in kv.indices step 2) form.add(kv[i], kv[i + 1])
        return Accounts.post(path, form.build())
    }

    /** The signed-in user's posts as the backend keeps them. */
    private fun myPosts() = call("v7/gallery/listGallery", "Page", "1").getJSONObject("Data").getJSONArray("Gallery_List")

    /**
     * Logs u in by email and password and returns the new session's token. Each call opens a fresh
     * session on the backend, apart from any session on the phone.
     */
    private fun token(u: Accounts.User): String = Accounts.post("v6/user/login", FormBody.Builder().add("Type", "email")
        .add("Email", u.email).add("password", u.password).build()).getJSONObject("Data").getString("AccessToken")

    /** [owner] shares a photo post through the backend (arranging state, as another user's phone would). */
    private fun share(owner: String, caption: String, privacy: Int = 1): Int {
        val png = pictureFile(40, 30)
        // The upload sends a 40 by 30 picture as media type 1, with owner as the access token.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("AccessToken", owner)
            .addFormDataPart("MediaType", "1").addFormDataPart("Privacy", "$privacy").addFormDataPart("Caption", caption)
            .addFormDataPart("HashTag", Regex("#\\w+").findAll(caption).joinToString(",") { it.value })
            .addFormDataPart("MediaFile[]", png.name, png.asRequestBody("image/png".toMediaType())).build()
        val request = Request.Builder().url(LocalServers.backend.baseUrl() + "v8/gallery/createGallery").post(body).build()
        // The response is closed by use, and GalleryId is read from its Data object.
        OkHttpClient().newCall(request).execute().use { return JSONObject(it.body!!.string()).getJSONObject("Data").getInt("GalleryId") }
    }

    /** Makes [a] and [b] friends, and ends the sessions this took, so either can then sign in on the phone. */
    private fun befriend(a: Accounts.User, b: Accounts.User) {
        // Both users are signed in first, because each side of the request needs its own session
        // token.
        val ta = token(a)
        val tb = token(b)
        // b sends the request to a, and a then accepts it naming b. The accept has to come after
        // the send.
        Accounts.post("v6/user/send_friend_request", FormBody.Builder().add("AccessToken", tb).add("FriendID", "${a.id}").add("Type", "1").build())
        Accounts.post("v6/user/fried_request_accept_reject", FormBody.Builder().add("AccessToken", ta).add("FriendID", "${b.id}").add("RequestType", "accept").build())
        // Both sessions opened above are logged out, so neither stays signed in on the backend
        // when the phone signs one of them in.
        for (t in listOf(ta, tb)) Accounts.post("v6/user/logout", FormBody.Builder().add("AccessToken", t).build())
    }

    /** The public feed as a "for you" gallery card opens it. */
    private fun publicFeed(owner: Accounts.User, galleryId: Int): GalleryPostListActivity {
        // These extras open the list as a friend's public feed centred on galleryId. The search
        // extras are a single space each.
        val intent = Intent(ctx, GalleryPostListActivity::class.java).putExtra("isFriendGallery", true).putExtra("UserId", "${owner.id}")
            .putExtra("GalleryId", galleryId).putExtra("from", "Public Gallery").putExtra("SearchName", " ").putExtra("SearchByType", " ")
        return Accounts.open(intent)
    }

    /**
     * Waits until the list holds more than pos items and position pos has a bound view holder.
     * With pos = 1, for example, that needs at least two items. The adapter must already be set,
     * or the !! throws inside the wait.
     */
    private fun rows(feed: GalleryPostListActivity, pos: Int = 0): RecyclerView {
        val list = feed.findViewById<RecyclerView>(R.id.recyclerGallery)
        LocalServers.idleUntil { list.adapter!!.itemCount > pos && list.findViewHolderForAdapterPosition(pos) != null }
        return list
    }

    /**
     * Relies on rows() having waited for the holder at pos, so the !! only fails if that wait gave
     * up.
     */
    private fun row(feed: GalleryPostListActivity, pos: Int = 0): View = rows(feed, pos).findViewHolderForAdapterPosition(pos)!!.itemView

    /**
     * The caption text of a feed row, read from its caption TextView.
     */
    private fun caption(row: View) = row.findViewById<TextView>(R.id.txtCaption).text.toString()

    /** Picks a picture, crops it in the editor and shares it with [caption] on the post screen. */
    private fun createPost(caption: String, before: (GalleryPostActivity) -> Unit = {}): GalleryPostActivity {
        val bean = AlbumDetailBean()
        // The source picture is 300 by 200, and the first test checks the size that is stored
        // after cropping.
        bean.imageUrl = pictureFile(300, 200).path
        bean.mediaType = "Image"
        val editorIntent = Intent(ctx, MultipleImageFilterActivity::class.java).putExtra("array", arrayListOf(bean)).putExtra("MediaType", "Image")
        val editor = Robolectric.buildActivity(MultipleImageFilterActivity::class.java, editorIntent).setup().get()
        // Crop starts CropImageActivity for a result. The started intent is captured next and then
        // used to build that activity.
        editor.findViewById<View>(R.id.imgCrop).performClick()
        val crop = shadowOf(editor).nextStartedActivityForResult
        val cropper = Robolectric.buildActivity(CropImageActivity::class.java, crop.intent).setup().get()
        cropper.findViewById<View>(R.id.txtCropDone).performClick()
        // The cropper's result code and intent are handed back to the editor, as the system would
        // do when the cropper finishes.
        shadowOf(editor).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        // Done in the editor starts the post screen, which is then opened through Accounts.open.
        editor.findViewById<View>(R.id.txtDone).performClick()
        val post: GalleryPostActivity = Accounts.open(shadowOf(editor).nextStartedActivity)
        // Waits on a condition that never holds, so the screen's background loading gets the whole
        // 3000 limit before the hook and the caption.
        LocalServers.idleUntil(3000) { false }
        before(post)
        post.findViewById<EditText>(R.id.editCaption).setText(caption)
        post.findViewById<View>(R.id.txtShare).performClick()
        // Share only counts as done once the post screen is finishing.
        LocalServers.idleUntil { post.isFinishing }
        return post
    }

    /** Pick a photo, crop it, write a caption with a #hashtag and an @mention, share. */
    @Test
    fun createsAPostWithACroppedPhotoHashtagAndMention() {
        // Evaluated only for the effect of reading it, before any account is registered.
        LocalServers.backend
        val friend = Accounts.register()
        // The mentioned user is only registered, not befriended; the signed-in author is a second
        // new account.
        Accounts.signIn(Accounts.register())
        val post = createPost("Evening #sunset with @${friend.name}")
        // After a successful share the post screen goes on to NewHomeActivity.
        assertEquals("com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity", shadowOf(post).nextStartedActivity.component!!.className)
        // This user has made only this one post, so index 0 is it.
        val stored = myPosts().getJSONObject(0)
        assertEquals("Evening #sunset with @${friend.name}", stored.getString("Caption"))
        assertEquals("sunset", stored.getJSONArray("HashTagList").getJSONObject(0).getString("HashTagName"))
        val media = stored.getJSONArray("MediaList").getJSONObject(0)
        // Both sides are expected to be 200 after cropping the 300 by 200 picture.
        assertEquals(200, media.getInt("mediaWidth"))
        assertEquals(200, media.getInt("mediaHeight"))
    }

    /** Create → Gallery post → Gallery: the picker shows Done only while a photo is picked, and Done goes on to the filters. */
    @Test
    fun galleryPickerShowsDoneOnlyWhileAPhotoIsPicked() {
        LocalServers.backend
        Accounts.signIn(Accounts.register())
        // Installs PhonePictures under the media authority, so the picker's media query returns
        // its single row.
        Robolectric.setupContentProvider(PhonePictures::class.java, MediaStore.AUTHORITY)
        // Read permission is granted first, so the picker gets to load the pictures.
        shadowOf(ctx).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val create = Robolectric.buildActivity(NewAddCreateActivity::class.java).setup().get()
        // Click 1 brings up the media option sheet, which is awaited next among the activity's
        // fragments.
        create.clickCallback.setClick(1)
        LocalServers.idleUntil { create.supportFragmentManager.fragments.any { it is BottomSheetChooseMediaOptionFragment } }
        create.supportFragmentManager.fragments.first { it is BottomSheetChooseMediaOptionFragment }.requireView().findViewById<View>(R.id.galleryLay).performClick()
        val picker: GalleryActivity = Accounts.open(shadowOf(create).nextStartedActivity)
        val done = picker.findViewById<View>(R.id.btnDone)
        // With nothing picked, Done is hidden.
        assertEquals(View.GONE, done.visibility)
        val grid = picker.findViewById<RecyclerView>(R.id.recyclerGallery)
        LocalServers.idleUntil { grid.findViewHolderForAdapterPosition(0) != null }
        val photo = grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivGallery)
        // Taps on the same photo toggle it: the first picks it and shows Done, the second unpicks
        // it and hides Done, and the third picks it again before Done is pressed.
        photo.performClick()
        assertEquals(View.VISIBLE, done.visibility)
        photo.performClick()
        assertEquals(View.GONE, done.visibility)
        photo.performClick()
        done.performClick()
        assertEquals(MultipleImageFilterActivity::class.java.name, shadowOf(picker).nextStartedActivity.component!!.className)
    }

    /** The phone's pictures (the device's media provider) with one photo. */
    class PhonePictures : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf(MediaStore.Files.FileColumns.DATA)).apply { addRow(arrayOf("/sdcard/DCIM/beach.jpg")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, v: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /** On the post screen's "tag people": a tap on the photo at (120, 80), [friend] picked from the list, Done. */
    private fun tag(post: GalleryPostActivity, friend: Accounts.User) {
        // Tagging is opened only after the post screen has loaded a non-empty contact list.
        LocalServers.idleUntil { post.contactBeans?.isNotEmpty() == true }
        post.findViewById<View>(R.id.editTagPeople).performClick()
        val request = shadowOf(post).nextStartedActivityForResult
        val tagging = Robolectric.buildActivity(TagPeopleActivity::class.java, request.intent).setup().get()
        // The photo to tap is inside PostSliderFragment, so the code waits until that fragment is
        // attached.
        LocalServers.idleUntil { tagging.supportFragmentManager.fragments.any { it is PostSliderFragment } }
        val photo = tagging.supportFragmentManager.fragments.first { it is PostSliderFragment }.requireView().findViewById<View>(R.id.insta_tag)
        // Down and up events at the same point, 20 apart, make a single tap at (120, 80). That is
        // where the tag is expected to be stored.
        val at = SystemClock.uptimeMillis()
        photo.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 120f, 80f, 0))
        photo.dispatchTouchEvent(MotionEvent.obtain(at, at + 20, MotionEvent.ACTION_UP, 120f, 80f, 0))
        // Runs the main looper for 400 ms so the tap can be handled and the friend picker dialog
        // can appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val friends = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_firend_to_be_tagged)
        // The dialog's list is measured and laid out by hand at 1000 by 1000 so its rows exist as
        // children before they are searched.
        friends.measure(0, 0); friends.layout(0, 0, 1000, 1000)
        (0 until friends.childCount).map { friends.getChildAt(it) }.first { it.findViewById<TextView>(R.id.someOneUserName).text.contains(friend.name, true) }
            .findViewById<View>(R.id.someOneItem).performClick()
        tagging.findViewById<View>(R.id.txtDone).performClick()
        LocalServers.idleUntil { tagging.isFinishing }
        // Sends the tagging screen's result back to the post screen under the original request.
        shadowOf(post).receiveResult(request.intent, shadowOf(tagging).resultCode, shadowOf(tagging).resultIntent)
    }

    /** A friend tagged on the photo is stored with the tag's place and told by a push. */
    @Test
    fun taggingAFriendOnThePhotoStoresTheTagAndPushesIt() {
        LocalServers.backend
        val friend = Accounts.register()
        val me = Accounts.register()
        // Tagging is done through the post screen's contact list, so the two users are made
        // friends before signing in.
        befriend(me, friend)
        Accounts.signIn(me)
        createPost("Beach day") { tag(it, friend) }
        val stored = myPosts().getJSONObject(0)
        val tag = stored.getJSONArray("MediaList").getJSONObject(0).getJSONArray("TaggedUser").getJSONObject(0)
        assertEquals(friend.id, tag.getInt("UserId"))
        // The stored position equals the touch point used in tag(): x 120 and y 80.
        assertEquals(120.0, tag.getDouble("PositionX"), 0.0)
        assertEquals(80.0, tag.getDouble("PositionY"), 0.0)
        // The friend's pushes must include a TagGallery push for this post. The push's GalleryId
        // is compared as a string.
        assertTrue(LocalServers.backend.pushes(friend.id).any { it["Type"] == "TagGallery" && it["GalleryId"] == stored.getString("GalleryId") })
    }

    /** A friend's public post leads the public feed it was opened for; my own gallery shows only my posts. */
    @Test
    fun publicFeedAndOwnGalleryShowTheirPosts() {
        LocalServers.backend
        val friend = Accounts.register()
        val me = Accounts.register()
        // The friend's post is made with a fresh login token for the friend, while the phone stays
        // signed in as me.
        val friendPost = share(token(friend), "Friend at the #beach")
        Accounts.signIn(me)
        // token() is the phone's signed-in token, so this post belongs to me.
        share(token(), "My own walk")
        assertTrue(caption(row(publicFeed(friend, friendPost))).contains("Friend at the #beach"))
        val mine = Intent(ctx, GalleryPostListActivity::class.java).putExtra("isFriendGallery", "false").putExtra("UserId", "${me.id}")
            .putExtra("selectedPosition", 0).putExtra("from", "User Gallery")
        val own: GalleryPostListActivity = Accounts.open(mine)
        val list = rows(own)
        // Exactly one item shows, even though the friend's post exists too.
        assertEquals(1, list.adapter!!.itemCount)
        assertTrue(caption(row(own)).contains("My own walk"))
    }

    /** Like a post from the feed, then comment with a mention and reply on the comment screen. */
    @Test
    fun likeCommentAndReplyWithMention() {
        LocalServers.backend
        val friend = Accounts.register()
        val me = Accounts.register()
        val id = share(token(friend), "Lake view")
        Accounts.signIn(me)
        val feed = publicFeed(friend, id)
        row(feed).findViewById<View>(R.id.btnLike).performClick()
        // Reads the post's likers with my token.
        fun likers() = call("v6/gallery/likeUserListGalleryPost", "GalleryId", "$id").getJSONObject("Data").getJSONArray("LikeUserList")
        // idleUntil's result is asserted, so a wait that runs out fails the test here.
        assertTrue(LocalServers.idleUntil { likers().length() == 1 })
        assertEquals(me.id, likers().getJSONObject(0).getInt("UserId"))

        row(feed).findViewById<View>(R.id.btnComment).performClick()
        val comments: GalleryCommentListActivity = Accounts.open(shadowOf(feed).nextStartedActivity)
        // the first page of comments is in (none yet) before I write one, as on a phone
        assertTrue(LocalServers.idleUntil { comments.findViewById<TextView>(R.id.txtMessage).text.toString() == comments.getString(R.string.no_comments_yet) })
        comments.findViewById<EditText>(R.id.editComment).setText("Lovely @${friend.name}")
        comments.findViewById<View>(R.id.txtPost).performClick()
        val list = comments.findViewById<RecyclerView>(R.id.recyclerCommentList)
        fun stored() = call("v6/gallery/listComment", "GalleryId", "$id", "Page", "1").getJSONObject("Data").getJSONArray("Comment_List")
        // Reply only on the row the server confirmed: the temporary "Posting..." row has no comment id yet
        assertTrue(LocalServers.idleUntil { Accounts.commentConfirmed(list) })
        assertEquals("Lovely @${friend.name}", stored().getJSONObject(0).getString("CommentMsg"))
        // Reply is pressed on the confirmed comment at position 0.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnReply).performClick()
        val edit = comments.findViewById<EditText>(R.id.editComment)
        // The typed text is appended to whatever Reply left in the box, not put in its place.
        edit.setText(edit.text.toString() + "thanks")
        comments.findViewById<View>(R.id.txtPost).performClick()
        // The reply is stored under the comment's ReplyList, not as a new comment.
        assertTrue(LocalServers.idleUntil { stored().getJSONObject(0).getJSONArray("ReplyList").length() == 1 })
        assertTrue(stored().getJSONObject(0).getJSONArray("ReplyList").getJSONObject(0).getString("ReplyMsg").endsWith("thanks"))
        // the mentioned owner got the mention among the activity
        val acts = Accounts.post("v6/user/notifications", FormBody.Builder().add("AccessToken", token(friend)).add("Page", "1").build())
        assertTrue(acts.toString().contains("mentioned you in a comment"))
    }

    /** Tapping Reply on one comment, then liking another before sending, still posts the text as a reply to the first. */
    @Test
    fun likingAnotherCommentKeepsThePendingReply() {
        LocalServers.backend
        val friend = Accounts.register()
        val me = Accounts.register()
        val tf = token(friend)
        val id = share(tf, "Harbour at dusk")
        for (m in listOf("A", "B")) Accounts.post("v6/gallery/galleryPostComment", FormBody.Builder().add("AccessToken", tf).add("GalleryId", "$id").add("CommentMsg", m).build())
        Accounts.signIn(me)
        val feed = publicFeed(friend, id)
        row(feed).findViewById<View>(R.id.btnComment).performClick()
        val comments: GalleryCommentListActivity = Accounts.open(shadowOf(feed).nextStartedActivity)
        val list = comments.findViewById<RecyclerView>(R.id.recyclerCommentList)
        // Waits until both comment rows are bound.
        LocalServers.idleUntil { list.findViewHolderForAdapterPosition(1) != null }
        // Finds, among positions 0 and 1, the row whose text ends with a space and then msg. It
        // stands in for the outer row() inside this test.
        fun row(msg: String) = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }.first { it.findViewById<TextView>(R.id.txtComment).text.endsWith(" $msg") }
        row("A").findViewById<View>(R.id.btnReply).performClick()
        row("B").findViewById<View>(R.id.btnCommentLike).performClick()
        // The like request has finished once the progress view is gone again; the reply text is
        // typed only after that.
        assertTrue(LocalServers.idleUntil { comments.findViewById<View>(R.id.progress).visibility == View.GONE })
        val edit = comments.findViewById<EditText>(R.id.editComment)
        edit.setText(edit.text.toString() + "hi")
        comments.findViewById<View>(R.id.txtPost).performClick()
        fun stored() = call("v6/gallery/listComment", "GalleryId", "$id", "Page", "1").getJSONObject("Data").getJSONArray("Comment_List")
        // Matches a stored message ending in hi followed by the JSON closing quote, whether it is
        // a comment or a reply.
        LocalServers.idleUntil { stored().toString().contains("hi\"") }
        // Maps each top-level comment by its text. A reply stays inside its comment's ReplyList
        // and adds no key.
        val byMsg = (0 until stored().length()).associate { stored().getJSONObject(it).let { c -> c.getString("CommentMsg") to c } }
        // Only A and B are top-level, so "hi" was not posted as a comment of its own.
        assertEquals(setOf("A", "B"), byMsg.keys)
        assertTrue(byMsg["A"]!!.getJSONArray("ReplyList").getJSONObject(0).getString("ReplyMsg").endsWith("hi"))
        assertTrue(byMsg["B"]!!.getBoolean("Like"))
    }

    /**
     * Looks up id in whichever dialog opened last, so each call follows the newest dialog.
     */
    private fun dialogButton(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id)

    /** Save a friend's post and report it (a reason is required); archive one of my posts and delete another. */
    @Test
    fun saveReportArchiveAndDeletePosts() {
        LocalServers.backend
        val friend = Accounts.register()
        val me = Accounts.register()
        val theirs = share(token(friend), "Market day")
        Accounts.signIn(me)
        val feed = publicFeed(friend, theirs)
        // The save is done from the feed row, and the saved list is then polled on the backend.
        row(feed).findViewById<View>(R.id.btnSaved).performClick()
        fun saved() = call("v7/gallery/listSavedGallery", "Page", "1").getJSONObject("Data").getJSONArray("Gallery_List")
        LocalServers.idleUntil { saved().length() == 1 }
        assertEquals(theirs, saved().getJSONObject(0).getInt("GalleryId"))

        row(feed).findViewById<View>(R.id.btnMenu).performClick()
        // On another user's post the menu's editPost entry is labelled Report.
        assertEquals(feed.getString(R.string.report), (dialogButton(R.id.editPost) as TextView).text.toString())
        dialogButton(R.id.editPost).performClick()
        // Submitting an empty reason sets the required-field error on the reason box and does not
        // send.
        dialogButton(R.id.btnSubmit).performClick()
        assertEquals(feed.getString(R.string.error_field_required), (dialogButton(R.id.editRsn) as EditText).error.toString())
        (dialogButton(R.id.editRsn) as EditText).setText("Spam link")
        dialogButton(R.id.btnSubmit).performClick()
        // The toast shows that the report was accepted.
        LocalServers.idleUntil { ShadowToast.getTextOfLatestToast() == "Thanks, the post was reported" }
        assertEquals("Thanks, the post was reported", ShadowToast.getTextOfLatestToast())

        val kept = share(token(), "Keep for later")
        val gone = share(token(), "Blurry one")
        val own: GalleryPostListActivity = Accounts.open(Intent(ctx, GalleryPostListActivity::class.java).putExtra("isFriendGallery", "false")
            .putExtra("UserId", "${me.id}").putExtra("selectedPosition", 0).putExtra("from", "User Gallery"))
        // The newer of my two posts is at row 0.
        assertTrue(caption(row(own, 0)).contains("Blurry one"))
        row(own, 0).findViewById<View>(R.id.btnMenu).performClick()
        dialogButton(R.id.deletePost).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        LocalServers.idleUntil { myPosts().length() == 1 }
        // After the delete, the one post left is the kept one.
        assertEquals(kept, myPosts().getJSONObject(0).getInt("GalleryId"))
        row(own, 0).findViewById<View>(R.id.btnMenu).performClick()
        dialogButton(R.id.archivePost).performClick()
        fun archived() = call("v7/gallery/listArchiveGallery", "Page", "1").getJSONObject("Data").getJSONArray("Gallery_List")
        LocalServers.idleUntil { archived().length() == 1 }
        assertEquals(kept, archived().getJSONObject(0).getInt("GalleryId"))
        // Archiving takes the post out of my gallery list, leaving it empty.
        assertEquals(0, myPosts().length())
        assertTrue(gone > 0)
    }

    /** A #tag in a post opens its hashtag page with every post that carries it; a tile opens the posts. */
    @Test
    fun hashtagPageListsThePostsWithTheTag() {
        LocalServers.backend
        val friend = Accounts.register()
        // Two of the friend's three posts carry #surf, and one has no tag at all.
        val id = share(token(friend), "Waves #surf")
        share(token(friend), "Board wax #surf #beach")
        share(token(friend), "Lunch")
        Accounts.signIn(Accounts.register())
        val feed = publicFeed(friend, id)
        // Called only to wait until the feed shows a row.
        rows(feed)
        // what the caption's #surf span calls when tapped
        feed.galleryCallback.onHasgtagClick("surf")
        var next: Intent? = null
        // a screen, not the login screen's permission request that may still be on the started-activity stack
        LocalServers.idleUntil { next = shadowOf(feed).nextStartedActivity?.takeIf { it.component != null } ?: next; next != null }
        assertEquals(HashTagDetailActivity::class.java.name, next!!.component!!.className)
        val page: HashTagDetailActivity = Accounts.open(next!!)
        assertEquals("surf", page.findViewById<TextView>(R.id.tvHeader).text.toString())
        val tiles = page.findViewById<RecyclerView>(R.id.recyclerPost)
        LocalServers.idleUntil { tiles.adapter != null && tiles.findViewHolderForAdapterPosition(0) != null }
        // Two tiles show: both #surf posts, and not the post without a tag.
        assertEquals(2, tiles.adapter!!.itemCount)
        tiles.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.img).performClick()
        val open = shadowOf(page).nextStartedActivity
        assertEquals(SingleMediaPostListActivity::class.java.name, open.component!!.className)
        // The tile opens the post list with Post Type set to Hashtag.
        assertEquals("Hashtag", open.getStringExtra("Post Type"))
    }

    /** A friends-only post stays out of a stranger's feed and shows in a friend's. */
    @Test
    fun friendsOnlyPostIsHiddenFromStrangers() {
        LocalServers.backend
        val owner = Accounts.register()
        val friend = Accounts.register()
        // Only friend becomes the owner's friend; the user who signs in later is a stranger.
        befriend(owner, friend)
        val open = share(token(owner), "Everyone sees this")
        val closed = share(token(owner), "Family dinner", privacy = 2)
        Accounts.signIn(Accounts.register())
        // The stranger's feed is opened on the friends-only post itself.
        val strangerFeed = publicFeed(owner, closed)
        val list = rows(strangerFeed)
        // Scrolls to each position, idles 200, then reads that row's caption, so every item is
        // bound when it is read.
        val shown = (0 until list.adapter!!.itemCount).map { i -> list.scrollToPosition(i); LocalServers.idleUntil(200) { false }; caption(row(strangerFeed, i)) }
        assertTrue(shown.any { it.contains("Everyone sees this") })
        assertTrue(shown.none { it.contains("Family dinner") })
        // The same list asked for by the stranger's token leaves the friends-only post out.
        val friendFeed = call("v7/gallery/publicGalleryPostList", "Page", "1", "GalleryId", "$closed").toString()
        assertFalse(friendFeed.contains("Family dinner"))
        // With the friend's token the list holds both posts.
        val forFriend = Accounts.post("v7/gallery/publicGalleryPostList", FormBody.Builder().add("AccessToken", token(friend)).add("Page", "1").build())
        assertTrue(forFriend.toString().contains("Family dinner") && forFriend.toString().contains("Everyone sees this"))
        assertTrue(open > 0)
    }

    /** Editing my post from the feed's menu changes its caption and hashtags on the server. */
    @Test
    fun editingAPostFromTheFeedUpdatesIt() {
        LocalServers.backend
        val me = Accounts.register()
        Accounts.signIn(me)
        val id = share(token(), "First try #draft")
        val own: GalleryPostListActivity = Accounts.open(Intent(ctx, GalleryPostListActivity::class.java).putExtra("isFriendGallery", "false")
            .putExtra("UserId", "${me.id}").putExtra("selectedPosition", 0).putExtra("from", "User Gallery"))
        row(own).findViewById<View>(R.id.btnMenu).performClick()
        // On my own post the same menu entry is labelled Edit.
        assertEquals(own.getString(R.string.edit_small), (dialogButton(R.id.editPost) as TextView).text.toString())
        dialogButton(R.id.editPost).performClick()
        val edit: GalleryPostActivity = Accounts.open(shadowOf(own).nextStartedActivity)
        val text = edit.findViewById<EditText>(R.id.editCaption)
        // The edit screen starts with the existing caption filled in.
        assertEquals("First try #draft", text.text.toString())
        text.setText("Final #done")
        edit.findViewById<View>(R.id.txtShare).performClick()
        LocalServers.idleUntil { edit.isFinishing }
        val stored = myPosts().getJSONObject(0)
        // The same GalleryId comes back, so the edit changed the existing post rather than adding
        // one.
        assertEquals(id, stored.getInt("GalleryId"))
        assertEquals("Final #done", stored.getString("Caption"))
        assertEquals("done", stored.getJSONArray("HashTagList").getJSONObject(0).getString("HashTagName"))
        // The post still has its one photo after the edit.
        assertEquals(1, stored.getJSONArray("MediaList").length())
    }

    /** Double-tapping a photo in the feed to like it and leaving the feed at once: the like, sent a moment later, crashes nothing. */
    @Test
    fun doubleTapLikeThenLeavingTheFeed() {
        LocalServers.backend
        val friend = Accounts.register()
        val id = share(token(friend), "Night sky")
        Accounts.signIn(Accounts.register())
        // Built with a controller rather than Accounts.open, so the test can drive pause, stop and
        // destroy itself.
        val screen = Robolectric.buildActivity(GalleryPostListActivity::class.java, Intent(ctx, GalleryPostListActivity::class.java)
            .putExtra("isFriendGallery", true).putExtra("UserId", "${friend.id}").putExtra("GalleryId", id).putExtra("from", "Public Gallery")
            .putExtra("SearchName", " ").putExtra("SearchByType", " ")).setup()
        rows(screen.get())
        val fragments = screen.get().supportFragmentManager
        assertTrue(LocalServers.idleUntil { fragments.fragments.any { it is TaggedUserGallerySliderFragment } })
        val slide = fragments.fragments.first { it is TaggedUserGallerySliderFragment } as TaggedUserGallerySliderFragment
        // Touches go to the image inside the slider fragment's tagged photo view.
        val photo = slide.insta_tag_tagged_photo.tagImageView
        val at = SystemClock.uptimeMillis()
        // Two taps at (10, 10): down at 0 and up at 20, then down at 100 and up at 120, all
        // relative to at, making a double tap.
        for ((action, t) in listOf(MotionEvent.ACTION_DOWN to 0, MotionEvent.ACTION_UP to 20, MotionEvent.ACTION_DOWN to 100, MotionEvent.ACTION_UP to 120))
            photo.dispatchTouchEvent(MotionEvent.obtain(at, at + t, action, 10f, 10f, 0))
        // The screen is torn down at once, before the like is sent.
        screen.pause().stop().destroy()
        assertFalse(slide.isAdded)
        // The main looper runs 1500 ms after destroy, so any delayed like runs now; the test
        // passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
    }

    /** The volume button on the video playing in the feed turns its sound on. */
    @Test
    fun volumeButtonOnThePlayingVideoTurnsItsSoundOn() {
        LocalServers.backend
        val friend = Accounts.register()
        // A 64-byte file of zeros is uploaded as the video, and the PNG goes along as its
        // thumbnail.
        val clip = File(ctx.cacheDir, "clip${System.nanoTime()}.mp4").apply { writeBytes(ByteArray(64)) }
        val cover = pictureFile(40, 30)
        // Media type 2 with a Thumbnail part, unlike share(), which only sends photos.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("AccessToken", token(friend))
            .addFormDataPart("MediaType", "2").addFormDataPart("Privacy", "1").addFormDataPart("Caption", "Waterfall at dusk")
            .addFormDataPart("MediaFile[]", clip.name, clip.asRequestBody("video/mp4".toMediaType()))
            .addFormDataPart("Thumbnail[]", cover.name, cover.asRequestBody("image/png".toMediaType())).build()
        val request = Request.Builder().url(LocalServers.backend.baseUrl() + "v8/gallery/createGallery").post(body).build()
        val id = OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()).getJSONObject("Data").getInt("GalleryId") }
        Accounts.signIn(Accounts.register())
        val feed = publicFeed(friend, id)
        // the post's header fills the top of the screen: scroll its video into view
        rows(feed).scrollBy(0, row(feed).findViewById<View>(R.id.mainLayout).top)
        val playerView = feed.masterExoPlayerHelper.playerView
        // The feed's single player view must be moved into this row's frame before its volume is
        // checked.
        assertTrue(LocalServers.idleUntil { playerView.parent === row(feed).findViewById<View>(R.id.frame) })
        // The video starts muted at volume 0, and one tap on the volume button raises it to 1.
        assertEquals(0f, playerView.player!!.volume, 0f)
        row(feed).findViewById<View>(R.id.ivVolume).performClick()
        assertEquals(1f, playerView.player!!.volume, 0f)
    }

    /** Sharing a photo from the post list hands the other app the downloaded picture as a link it can open. */
    @Test
    fun sharingAPhotoHandsOverThePictureItself() {
        LocalServers.backend
        val friend = Accounts.register()
        share(token(friend), "Harbour lights")
        Accounts.signIn(Accounts.register())
        // Write permission is granted before sharing.
        shadowOf(ctx).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Accounts.forgetShareFolders()
        // Recent lists the newest posts, which includes the friend's post shared above.
        val posts: SingleMediaPostListActivity = Accounts.open(Intent(ctx, SingleMediaPostListActivity::class.java).putExtra("selectedPosition", 0).putExtra("Post Type", "Recent"))
        val list = posts.findViewById<RecyclerView>(R.id.recyclerGallery)
        assertTrue(LocalServers.idleUntil { list.findViewHolderForAdapterPosition(0) != null })
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnShare).performClick()
        var chooser: Intent? = null
        // Keeps the first chooser intent found among the started activities and ignores the
        // others.
        assertTrue(LocalServers.idleUntil { chooser = shadowOf(posts).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER } ?: chooser; chooser != null })
        // The chooser wraps the actual send intent, whose stream extra holds the picture's Uri.
        val picture = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // left open: closing the provider's stream here needs java.io opened to Robolectric
        assertEquals(40, android.graphics.BitmapFactory.decodeStream(ctx.contentResolver.openInputStream(picture)).width)
    }
}
