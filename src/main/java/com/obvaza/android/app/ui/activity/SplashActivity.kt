/*
 * Handles app launch: it first resets three sets of hide preferences when their usage checks pass,
 * then either closes at once or shows the splash screen and moves on. A copy started on top of an
 * existing task just finishes. With the portal-sharing flag set, it finishes and brings
 * BroadCasterActivity forward instead. Otherwise it shows the version and tries to open a shared
 * profile from an encrypted VIEW link, falling back to LandingActivity after one second. On that
 * path it also schedules the alarm, fetches friends and groups into local storage, and empties
 * pm_chat_messages once.
 */
package com.obvaza.android.app.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import com.obvaza.android.app.R
import com.obvaza.android.app.fcm.AlarmReceiver
import com.obvaza.android.app.newdesign.ui.activity.UserProfileActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.database.DatabaseHelper
import com.obvaza.android.app.utils.database.LocalStorage
import com.obvaza.android.app.utils.database.LocalStorageGroup
import com.obvaza.android.app.voice_call.BroadCasterActivity
import java.io.UnsupportedEncodingException
import java.net.URL
import java.net.URLDecoder

class SplashActivity : ParentActivity() {

    companion object {
        private val TAG: String = SplashActivity::class.java.simpleName

        // Splits the URL query string into decoded key/value pairs
        @Throws(UnsupportedEncodingException::class)
        fun splitQuery(url: URL): Map<String, String> {
            // Keys and values are URL-decoded separately and split at the first "=", so "k=a=b"
            // gives key "k" with value "a=b". A repeated key keeps its first position but takes
            // the last value. Example: "type=x&id=a%20b" gives {type: "x", id: "a b"}.
            val query_pairs = LinkedHashMap<String, String>()
            val query = url.query
            val pairs = query.split("&".toRegex()).toTypedArray()
            for (pair in pairs) {
                val idx = pair.indexOf("=")
                query_pairs[URLDecoder.decode(pair.substring(0, idx), "UTF-8")] = URLDecoder.decode(pair.substring(idx + 1), "UTF-8")
            }
            return query_pairs
        }
    }

    // Reset the hidden sections once 48 hours of app usage have passed
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Each numbered check pairs with one section's hide flag and stored usage string, and both
        // are reset together. These resets run before the task-root check below, so they happen
        // even when the activity closes at once.
        if (AppUtils.checkAppUsageTimeMoreThan48Hours(this, 1)) {

            PreferenceManager.setBooleanPreference(this@SplashActivity, "Hide Live Portals", false)
            PreferenceManager.setStringPreference(this@SplashActivity, "App usage Live portal", "")
        }

        if (AppUtils.checkAppUsageTimeMoreThan48Hours(this, 2)) {

            PreferenceManager.setBooleanPreference(this@SplashActivity, "Hide Shops", false)
            PreferenceManager.setStringPreference(this@SplashActivity, "App usage shop", "")
        }

        if (AppUtils.checkAppUsageTimeMoreThan48Hours(this, 3)) {

            PreferenceManager.setBooleanPreference(this@SplashActivity, "Hide Channels", false)
            PreferenceManager.setStringPreference(this@SplashActivity, "App usage channel", "")
        }

        // When this activity is not the task root, an existing task already sits beneath it, so it
        // closes without any of the startup work that follows.
        if (!isTaskRoot) {

            finish()
            return
        }

        redirect()

        // redirect() finishes the activity when Constant.IS_PORTAL_SHARING is set; the layout is
        // then never inflated and BroadCasterActivity is brought forward instead.
        if (isFinishing) {

            bringBroadCasterActFront()
            return
        }

        setContentView(R.layout.activity_splash)

        displayAppVersion()

        // A handled deep link has already started the profile and finished this activity; the
        // alarm, API fetch and truncation below still run on both paths.
        if (!handleDeepLink()) {
            redirectToLoginView()
        }
        setAlarmManager()
        callAPIForLocalDatabase()

        checkAndTruncatePMChatMessagesTBL()
    }

    private fun checkAndTruncatePMChatMessagesTBL() {

        if (PreferenceManager.getBooleanPreference(this, "isPMChatMessagesTblTruncated")) {

            return
        }

        val databaseHelper = DatabaseHelper.getInstance(this@SplashActivity)

        // The flag is written only after truncateTable returns, so if truncation throws, the next
        // launch tries again.
        databaseHelper.truncateTable("pm_chat_messages")

        PreferenceManager.setBooleanPreference(this@SplashActivity, "isPMChatMessagesTblTruncated", true)
    }

    private fun setAlarmManager() {

        AlarmReceiver.setAlarm(this, true)
    }

    private fun callAPIForLocalDatabase() {

        AppUtils.firebaseCrashLogs(this)

        LocalStorage(this@SplashActivity).getAllFriendsFromAPI(this@SplashActivity)

        LocalStorageGroup(this@SplashActivity).getAllGroupsFromAPI(this@SplashActivity)
    }

    private fun redirect() {

        if (Constant.IS_PORTAL_SHARING) {

            finish()
            return
        }
    }

    @SuppressLint("SetTextI18n")
    private fun displayAppVersion() {

        val txtVersion: TextView = findViewById(R.id.txtVersion)

        txtVersion.text = "Version 2.0.1223"

        txtVersion.visibility = View.VISIBLE

        // Fades from 20% to full opacity over 1500 ms after a 500 ms delay, and fillAfter holds
        // the end state. Since the landing redirect fires at 1000 ms, the fade is a third done by
        // then, about 0.2 + 0.8 × 500/1500 ≈ 0.47 alpha.
        val animation: Animation = AlphaAnimation(0.2f, 1.0f)
        animation.duration = 1500
        animation.startOffset = 500
        animation.fillAfter = true

        txtVersion.startAnimation(animation)
    }

    private fun handleDeepLink(): Boolean {

        if (intent != null) {

            val action: String? = intent.action

            if (AppUtils.isStrNotNull(action) && action.equals("android.intent.action.VIEW", true)) {

                // With no data URI this becomes the text "null", which has no "?" and so falls
                // through to false.
                val data: String = intent.data.toString()

                if (AppUtils.isStrNotNull(data)) {

                    if (data.contains("?")) {

                        val start: Int = data.indexOf("?") + 1
                        val query: String = data.substring(start)

                        val decryptMessage: String = AppUtils.aesDecryptMessage(query)

                        // A fixed https prefix turns the decrypted text into a parsable URL whose
                        // query splitQuery then reads.
                        val wrappedUrl: String = "https://www.sample-app.example/?$decryptMessage"

                        try {

                            val link: URL = URL(wrappedUrl)

                            val query_pairs: Map<String, String> = splitQuery(link)

                            // type matches "shareProfile" ignoring case; a missing userId passes
                            // null into the profile intent as is.
                            if (query_pairs.containsKey("type") && query_pairs["type"]!!.equals("shareProfile", true)) {

                                openProfile(query_pairs["userId"])

                                return true
                            }

                        } catch (e: Exception) {

                            // Any URL or split failure is logged and the method returns false, so
                            // the splash falls back to the delayed landing redirect.
                            Logger.d(TAG, "" + e)
                        }
                    }
                }
            }
        }

        return false
    }

    private fun openProfile(userId: String?) {

        val intent: Intent = Intent(this, UserProfileActivity::class.java)
        intent.putExtra("isFriendProfile", true)
        intent.putExtra("UserID", userId)
        startActivity(intent)

        // Finishing removes the splash from the back stack, so back from the profile does not
        // return here.
        finish()
    }

    private fun redirectToLoginView() {

        val handler: Handler = Handler()
        // Posted on a Handler bound to the main thread's looper, so the landing screen opens 1000
        // ms after onCreate.
        handler.postDelayed(object : Runnable {
            override fun run() {
                val intent = Intent(this@SplashActivity, LandingActivity::class.java)
                startActivity(intent)
                finish()
                overridePendingTransitionExit()
            }
        }, 1000)
    }

    private fun logoAnimation() {

        val logo: ImageView = findViewById(R.id.imgLogo)

        logo.startAnimation(AnimationUtils.loadAnimation(this@SplashActivity, R.anim.logo_animator))
    }

    private fun bringBroadCasterActFront() {

        val intent = Intent(this@SplashActivity, BroadCasterActivity::class.java)
        // REORDER_TO_FRONT moves an existing BroadCasterActivity in this task to the top instead
        // of creating another one.
        intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        startActivity(intent)
        enterAnimationAct()
    }
}
