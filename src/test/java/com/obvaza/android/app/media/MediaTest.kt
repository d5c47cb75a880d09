/*
 * Drives the picture editor under Robolectric, starting from a generated PNG and going through its
 * crop and filter screens, and checks the file it hands to the post screen. Each editing test taps
 * a tool and takes the intent the editor started for a result. It then builds that screen from the
 * intent, taps its done or back button and passes its result back with receiveResult, and
 * postedPath finally taps Done and reads the first bean's imageUrl. FrameworkMediaStore makes
 * those screens decode real pixels. The last test puts MasterExoPlayer rows in a list and checks
 * where MasterExoPlayerHelper places its single player view, which item it plays and its mute.
 */
package com.obvaza.android.app.media

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvaza.android.app.R
import com.obvaza.android.app.modal.AlbumDetailBean
import com.obvaza.android.app.ui.activity.GalleryPostActivity
import com.obvaza.android.app.ui.activity.MultipleImageFilterActivity
import com.obvaza.android.app.utils.widget.cropper.CropImageActivity
import com.obvaza.android.app.imagefilter.ImageFilterActivity
import com.obvaza.android.app.videoMaster.MasterExoPlayer
import com.obvaza.android.app.videoMaster.MasterExoPlayerHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.io.File
import java.io.FileOutputStream

/** Robolectric answers MediaStore's getBitmap with a blank picture; this runs the framework's own body instead. */
@Implements(MediaStore.Images.Media::class)
class FrameworkMediaStore {
    companion object {
        @JvmStatic
        @Implementation
        fun getBitmap(cr: ContentResolver, url: Uri): Bitmap? = cr.openInputStream(url)!!.use { BitmapFactory.decodeStream(it) }
    }
}

/**
 * Installs the MediaStore shadow for every test in the class.
 */
@Config(shadows = [FrameworkMediaStore::class])
@RunWith(RobolectricTestRunner::class)
class MediaTest {
    private val ctx = RuntimeEnvironment.getApplication()

    /** A made-up picture: red follows x, green follows y. */
    private fun pictureFile(w: Int, h: Int): File {
        val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        // Pixel (x, y) becomes rgb(x mod 256, y mod 256, 40); for example, (50, 100) is red 50,
        // green 100, blue 40, and PNG keeps these values exactly.
        for (y in 0 until h) for (x in 0 until w) b.setPixel(x, y, Color.rgb(x % 256, y % 256, 40))
        // The name includes nanoTime, so each call writes its own file.
        val f = File(ctx.cacheDir, "pic${System.nanoTime()}.png")
        FileOutputStream(f).use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return f
    }

    /** The filter editor as the camera option of the create sheet opens it, with one picked picture. */
    private fun editor(file: File): MultipleImageFilterActivity {
        val bean = AlbumDetailBean()
        bean.imageUrl = file.path
        bean.mediaType = "Image"
        val intent = Intent(ctx, MultipleImageFilterActivity::class.java).putExtra("array", arrayListOf(bean)).putExtra("MediaType", "Image")
        // setup takes the activity through create, start and resume, so its views can be tapped
        // right away.
        return Robolectric.buildActivity(MultipleImageFilterActivity::class.java, intent).setup().get()
    }

    /** Done on the editor: the picture list it hands to the post screen. */
    private fun postedPath(editor: MultipleImageFilterActivity): String {
        editor.findViewById<View>(R.id.txtDone).performClick()
        // nextStartedActivity takes the intent from the queue; the assert below requires the post
        // screen.
        val next = shadowOf(editor).nextStartedActivity
        assertEquals(GalleryPostActivity::class.java.name, next.component!!.className)
        @Suppress("UNCHECKED_CAST")
        return (next.getSerializableExtra("array") as ArrayList<AlbumDetailBean>)[0].imageUrl!!
    }

    @Test
    fun cropTurnsAPictureIntoTheSquareInTheFrame() {
        // From a 300 by 200 source, a centred square of side 200 starts at column (300 − 200) / 2
        // = 50, so the output's red runs from about 50; the check allows a tolerance of 4 for
        // resampling.
        val editor = editor(pictureFile(300, 200))
        editor.findViewById<View>(R.id.imgCrop).performClick()
        val started = shadowOf(editor).nextStartedActivityForResult
        // The crop screen is expected to be started with request code 203.
        assertEquals(203, started.requestCode)
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, started.intent).setup().get()
        crop.findViewById<View>(R.id.txtCropDone).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(crop).resultIntent)
        val out = BitmapFactory.decodeFile(postedPath(editor))
        assertEquals(200, out.width)
        assertEquals(200, out.height)
        // the frame sits in the middle: its left edge is the source's column 50
        assertEquals(50f, Color.red(out.getPixel(0, 100)).toFloat(), 4f)
    }

    @Test
    fun cancelledCropKeepsTheOriginalPicture() {
        val file = pictureFile(30, 20)
        val editor = editor(file)
        editor.findViewById<View>(R.id.imgCrop).performClick()
        val started = shadowOf(editor).nextStartedActivityForResult
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, started.intent).setup().get()
        crop.findViewById<View>(R.id.imgCropBack).performClick()
        // The crop screen's own result code is passed back, so the editor takes whatever path that
        // code selects; the posted path must still be the source file's.
        shadowOf(editor).receiveResult(started.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        assertEquals(file.path, postedPath(editor))
    }

    @Test
    fun filterScreenReturnsTheFilteredPicture() {
        val editor = editor(pictureFile(20, 10))
        editor.findViewById<View>(R.id.imgRotate).performClick()
        val started = shadowOf(editor).nextStartedActivityForResult
        // The rotate button opens the filter screen with request code 119.
        assertEquals(119, started.requestCode)
        val filter = Robolectric.buildActivity(ImageFilterActivity::class.java, started.intent).setup().get()
        val list = filter.findViewById<LinearLayout>(R.id.filterList)
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == "NEGATIVE" }.performClick()
        filter.findViewById<View>(R.id.txtFilterDone).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)
        shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(filter).resultIntent)
        val out = BitmapFactory.decodeFile(postedPath(editor))
        assertEquals(20, out.width)
        // Negative turns source pixel (5, 3), which is rgb(5, 3, 40), into (250, 252, 215); the
        // exact comparison allows no rounding.
        assertEquals(Color.rgb(255 - 5, 255 - 3, 255 - 40), out.getPixel(5, 3))
    }

    @Test
    fun feedPlaysTheVisibleVideoAndMutesOnRequest() {
        val act = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        val rv = RecyclerView(act)
        rv.layoutManager = LinearLayoutManager(act)
        rv.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                // Each row is a 600-pixel MasterExoPlayer with the id the helper looks for and an
                // ImageView as its last child.
                val frame = MasterExoPlayer(parent.context)
                frame.id = R.id.frame
                frame.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600)
                frame.addView(ImageView(parent.context))
                return object : RecyclerView.ViewHolder(frame) {}
            }
            override fun getItemCount() = 5
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val f = holder.itemView as MasterExoPlayer
                f.setImageView(f.getChildAt(f.childCount - 1) as ImageView)
                // Each row's URL carries its position (v0 to v4), so the player's current item
                // shows which row it is playing.
                f.setUrl("http://127.0.0.1:9/v$position.mp4")
            }
        }
        // With a list 1000 high, row 0 is fully in view and row 1 shows only its top 400 pixels.
        act.setContentView(rv, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1000))
        // as the gallery feed sets it up
        val helper = MasterExoPlayerHelper(act, R.id.frame)
        helper.makeLifeCycleAware(act)
        helper.attachToRecyclerView(rv)
        // Runs the work the helper posted on the main looper, so the first row gets the player.
        shadowOf(Looper.getMainLooper()).idle()
        val player = helper.playerView.player!!
        val first = rv.findViewHolderForAdapterPosition(0)!!.itemView as MasterExoPlayer
        assertSame(first, helper.playerView.parent)
        assertTrue(player.playWhenReady)
        assertEquals("http://127.0.0.1:9/v0.mp4", player.currentMediaItem!!.playbackProperties!!.uri.toString())
        // A newly attached row plays muted.
        assertEquals(0f, player.volume, 0f)
        first.setMute(false)
        assertEquals(1f, player.volume, 0f)
        first.setMute(true)
        assertEquals(0f, player.volume, 0f)
        // After 700 pixels, row 0 is out of view, row 1 spans −100 to 500 and row 2 starts at 500;
        // the player is expected to move to row 1.
        rv.scrollBy(0, 700)
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(rv.findViewHolderForAdapterPosition(1)!!.itemView, helper.playerView.parent)
        assertEquals("http://127.0.0.1:9/v1.mp4", player.currentMediaItem!!.playbackProperties!!.uri.toString())
    }
}
