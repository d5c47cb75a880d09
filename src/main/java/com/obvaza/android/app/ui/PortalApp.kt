/*
 * Sets up process-wide services when the application starts: a default crash handler, Firebase and
 * Crashlytics, a notification channel, the upload service, the downloader, and the XMPP service
 * for a user who is logged in. It also keeps the screen size and the application object in the
 * companion object, so other code can reach the application context without being passed a
 * Context. The order in onCreate matters: instance is assigned before anything that reads it, and
 * the channel is created before UploadServiceConfig is given the same CHANNEL id.
 */
package com.obvaza.android.app.ui

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.util.Log

import androidx.multidex.MultiDex

import com.downloader.PRDownloader
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.obvaza.android.app.crash.TopExceptionHandler
import com.obvaza.android.app.ui.activity.ParentActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.PreferenceManager
import com.testfairy.TestFairy

import java.util.HashMap

import net.gotev.uploadservice.UploadServiceConfig

class PortalApp : Application() {

    /**
     * Nullable and initially null; code that reads it must handle the case where no activity has
     * been stored.
     */
    var currentActivity: ParentActivity? = null

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded before any other application code runs.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first because instance is lateinit; reading it, or PortalApp.context, before
        // this line throws UninitializedPropertyAccessException.
        instance = this
        // Built before it is installed, so it keeps the previous default handler to forward to.
        Thread.setDefaultUncaughtExceptionHandler(TopExceptionHandler(this))

        FirebaseApp.initializeApp(this)

        // ANDROID O : Create notification channel
        createNotificationChannel()

        // Passes the same CHANNEL id that createNotificationChannel registers just above on
        // Android O and later.
        UploadServiceConfig.initialize(this, CHANNEL, false)

        // The XMPP service is started only when the stored isUserLogin flag is true.
        if (PreferenceManager.getBooleanPreference(this, "isUserLogin")) {
            AppUtils.startXMPPService(context)
        }

        screenWidth = applicationContext.resources.displayMetrics.widthPixels
        screenHeight = applicationContext.resources.displayMetrics.heightPixels

        // These steps run only while the stored appUsageTime is empty, so updateAppUsageTime and
        // the TestFairy user id are not set again once a value is stored.
        if (PreferenceManager.getStringPreference(this, "appUsageTime").equals("", ignoreCase = true)) {
            AppUtils.updateAppUsageTime(this)
            if (AppUtils.isStrNotNull(PreferenceManager.getStringPreference(instance, "userEmail"))) {
                TestFairy.setUserId("" + PreferenceManager.getStringPreference(instance, "userEmail"))
            }
        }

        testFairyDialog()
        firebaseRemoteConfig()
        downloadLib()
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // IMPORTANCE_LOW means notifications posted to this channel make no sound.
            val notificationChannel = NotificationChannel(CHANNEL, "TestApp Channel", NotificationManager.IMPORTANCE_LOW)
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    private fun downloadLib() {
        PRDownloader.initialize(applicationContext)
    }

    private fun firebaseRemoteConfig() {
        // Remote config is only used outside the dev and staging builds
        if ("production".equals("dev", ignoreCase = true) || "production".equals("staging", ignoreCase = true)) return
        val remoteConfig = FirebaseRemoteConfig.getInstance()

        val defaultConfigMap = HashMap<String, Any>()
        defaultConfigMap["force_update_required_android"] = false
        defaultConfigMap["force_update_current_version_android"] = "1.1.65"
        defaultConfigMap["force_update_store_url_android"] = "https://play.google.com/store/apps/detailsid=com.obvaza.android.app"

        // The defaults apply until a fetched config is activated.
        remoteConfig.setDefaultsAsync(defaultConfigMap)
        // fetch(0) uses a cache expiration of zero seconds, so each start asks for fresh values;
        // they are activated only when the fetch succeeds, otherwise the defaults or earlier
        // activated values stay in use.
        remoteConfig.fetch(0)
                .addOnCompleteListener(OnCompleteListener<Void> { task ->
                    if (task.isSuccessful) {
                        Log.d(ContentValues.TAG, "remote config is fetched.")
                        remoteConfig.activate()
                    }
                })
    }

    private fun testFairyDialog() {
        // TestFairy is only started in the dev and staging builds
        if ("production".equals("dev", ignoreCase = true) || "production".equals("staging", ignoreCase = true)) {
            TestFairy.begin(this, "YOUR_TESTFAIRY_APP_TOKEN")
            TestFairy.disableFeedbackForm()
        }
    }

    companion object {
        @JvmField
        var CHANNEL = "obvaza"
        @JvmField
        var screenWidth: Int = 0
        lateinit var instance: PortalApp
        var screenHeight: Int = 0

        /**
         * Returns instance, so it throws the same lateinit error if read before onCreate has run.
         */
        @JvmStatic
        val context: PortalApp
            get() = instance
    }
}
