/*
 * Robolectric tests of app start. Each test builds the splash activity from a launcher intent and
 * advances the main looper by one second. It then reads which activity the splash asked to start
 * next. The first test checks the version label before that hand-off. The second test first signs
 * in a freshly registered account, so that landing forwards straight to home.
 */
package com.obvaza.android.app.start

import android.content.Intent
import android.widget.TextView
import com.obvaza.android.app.Accounts
import com.obvaza.android.app.R
import com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity
import com.obvaza.android.app.ui.activity.LandingActivity
import com.obvaza.android.app.ui.activity.SplashActivity
import localserver.LocalServers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun splashShowsTheVersionThenOpensTheWelcomeScreen() {
        LocalServers.backend
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        assertEquals("Version 2.0.1223", splash.findViewById<TextView>(R.id.txtVersion).text.toString())
        // If the splash waits longer than this one second of virtual time, nextStartedActivity is
        // still null and the !! below throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(LandingActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun launchWhenAlreadyLoggedInOpensHome() {
        Accounts.signIn(Accounts.register())
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        // Robolectric only records started intents, so the landing activity is built from the
        // recorded one to follow the chain.
        val landing = Accounts.open<LandingActivity>(shadowOf(splash).nextStartedActivity)
        assertEquals(NewHomeActivity::class.java.name, shadowOf(landing).nextStartedActivity.component!!.className)
    }
}
