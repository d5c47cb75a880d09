/*
 * Robolectric checks of two widgets, driven by hand. A SwipeLayout is measured and laid out at 300
 * by 50 and fed synthetic touch sequences through one helper. The main looper is idled after each
 * drag so settling finishes before offsets are read. For the profile test, a biography is first
 * posted to the local server and the profile activity is started. The test polls until the trimmed
 * text appears, then fires its only clickable span to expand it.
 */
package com.obvaza.android.app.widgets

import android.os.Looper
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import com.obvaza.android.app.Accounts
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.utils.AppUtils
import localserver.LocalServers
import okhttp3.FormBody
import org.robolectric.Robolectric
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.obvaza.android.app.utils.widget.SwipeLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    /**
     * The theme is set on the application context that both tests share, before any view is
     * created from it.
     */
    private val ctx = RuntimeEnvironment.getApplication().also { it.setTheme(android.R.style.Theme_Material_Light) }

    private fun touch(v: View, action: Int, x: Float) {
        // The event has a single pointer at the given x, with y fixed at 25 (mid-height of the 50
        // px layout) and time 0; recycle returns it to the pool after dispatch.
        val e = MotionEvent.obtain(0, 0, action, x, 25f, 0)
        v.dispatchTouchEvent(e)
        e.recycle()
    }

    @Test
    fun swipeRevealsLeft() {
        val sl = SwipeLayout(ctx)
        val left = View(ctx)
        // Gravity.LEFT marks this child as the left panel; after layout it sits at -100, one panel
        // width left of the content.
        sl.addView(left, FrameLayout.LayoutParams(100, 50, Gravity.LEFT))
        val content = TextView(ctx)
        sl.addView(content, FrameLayout.LayoutParams(-1, 50))
        var began: Boolean? = null
        sl.setOnSwipeListener(object : SwipeLayout.OnSwipeListener {
            override fun onBeginSwipe(swipeLayout: SwipeLayout?, moveToRight: Boolean) { began = moveToRight }
            // Any clamp or sticky-edge callback fails the test, so during these drags only
            // onBeginSwipe may fire.
            override fun onSwipeClampReached(swipeLayout: SwipeLayout, moveToRight: Boolean) = throw AssertionError()
            override fun onLeftStickyEdge(swipeLayout: SwipeLayout, moveToRight: Boolean) = throw AssertionError()
            override fun onRightStickyEdge(swipeLayout: SwipeLayout, moveToRight: Boolean) = throw AssertionError()
        })
        sl.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY))
        sl.layout(0, 0, 300, 50)
        assertEquals(-100, left.left)
        // This drags right by 70 px in two moves (100 to 130 to 170). The test expects release
        // after 70 px of a 100 px panel to settle fully open: offset 100, the panel at 0 and the
        // content pushed to 100.
        touch(sl, MotionEvent.ACTION_DOWN, 100f)
        touch(sl, MotionEvent.ACTION_MOVE, 130f)
        touch(sl, MotionEvent.ACTION_MOVE, 170f)
        touch(sl, MotionEvent.ACTION_UP, 170f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(true, began)
        assertEquals(100, sl.offset)
        assertEquals(0, left.left)
        assertEquals(100, content.left)
        // no right panel: a left swipe only closes
        touch(sl, MotionEvent.ACTION_DOWN, 200f)
        // The 150 px left drag is more than the 100 px open offset, so expecting 0 shows the
        // offset stops at zero rather than going negative.
        touch(sl, MotionEvent.ACTION_MOVE, 100f)
        touch(sl, MotionEvent.ACTION_MOVE, 50f)
        touch(sl, MotionEvent.ACTION_UP, 50f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0, sl.offset)
        sl.setLeftSwipeEnabled(false)
        // With left swipes off, a 100 px right drag must leave the offset at 0, so no idling is
        // needed before the check.
        touch(sl, MotionEvent.ACTION_DOWN, 100f)
        touch(sl, MotionEvent.ACTION_MOVE, 200f)
        touch(sl, MotionEvent.ACTION_UP, 200f)
        assertEquals(0, sl.offset)
    }

    @Test
    fun profileBiographyIsTrimmedWithMoreAndExpands() {
        val me = Accounts.register(); Accounts.signIn(me)
        val bio = "I grow tomatoes, peppers and beans on a small plot by the river, and I trade seeds with anyone who asks nicely."
        // This stores the biography on the local server as the signed-in user, using the access
        // token the app currently holds.
        Accounts.post("v6/user/update_profile_details", FormBody.Builder()
            .add("AccessToken", AppUtils.getAccessToken(ctx)).add("BiographyText", bio).build())
        // The UserID extra selects whose profile is shown, here the signed-in user's own.
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java,
            Intent(ctx, UserProfileActivity::class.java).putExtra("UserID", "${me.id}")).setup().get()
        val view = profile.findViewById<TextView>(R.id.txtBiography)
        // Profile data arrives asynchronously, so the view is polled until its text starts with
        // the first 85 characters; the assertion fails if idleUntil gives up.
        assertTrue(LocalServers.idleUntil { view.text.startsWith(bio.substring(0, 85)) })
        // The collapsed text is the first 85 characters, then the "... " ellipsis, then the more
        // string, so for this 113-character bio, 28 characters are hidden.
        assertEquals(bio.substring(0, 85) + "... " + ctx.getString(R.string.more), view.text.toString())
        // single() throws unless exactly one clickable span exists; clicking it switches to the
        // full text, a space and the less string.
        val more = (view.text as Spanned).getSpans(0, view.text.length, ClickableSpan::class.java).single()
        more.onClick(view)
        assertEquals(bio + " " + ctx.getString(R.string.less), view.text.toString())
    }
}
