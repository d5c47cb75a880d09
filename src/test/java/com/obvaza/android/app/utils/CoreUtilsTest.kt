/*
 * Robolectric tests check the app's network, download-and-share and permission helpers against a
 * local backend. onBackend swaps the global ApiClient.BASE_URL to the backend and restores it
 * afterwards, so tests sharing it never leak the address. Replies and timers are delivered on the
 * main looper, which the tests drive by hand with idleUntil or idleFor. The permission test
 * depends on the order of its steps, because each change to the permission state builds on the
 * previous one.
 */
package com.obvaza.android.app.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import android.os.Looper
import com.obvaza.android.app.R
import com.obvaza.android.app.utils.network.newRetrofit.APIInterface
import com.obvaza.android.app.utils.network.newRetrofit.ApiClient
import com.obvaza.android.app.utils.network.newRetrofit.RetrofitHelper
import java.io.File
import java.time.Duration
import okhttp3.ResponseBody
import retrofit2.Call
import localserver.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoreUtilsTest {
    /** Runs [block] with the app's base URL pointed at a backend of its own, checking an unused user name through it. */
    private fun onBackend(block: (Call<ResponseBody>) -> Unit) {
        val backend = Backend.start(0)
        // Kept so the finally block can put the shared global back even if block throws.
        val oldUrl = ApiClient.BASE_URL
        try {
            ApiClient.BASE_URL = backend.baseUrl()
            // The call is created only after BASE_URL is switched, so it is built while the
            // backend address is in force.
            block(ApiClient.getClient().create(APIInterface::class.java)
                .checkUserDetails(mapOf("UserName" to "nobody_yet", "Phone" to "")))
        } finally {
            ApiClient.BASE_URL = oldUrl
            backend.stop()
        }
    }

    /** Runs the main looper until [done] holds, at most 10 s. */
    private fun idleUntil(done: () -> Boolean) {
        // The deadline stops a reply that never comes from hanging the test; the loop simply ends
        // and the test's own assertion then fails.
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The pause gives the network and background threads time to post their results before
            // the next idle.
            Thread.sleep(20)
        }
    }

    @Test
    fun callApiHandsTheBackendReplyToTheHandler() = onBackend { call ->
        var reply: List<Any>? = null
        RetrofitHelper(RuntimeEnvironment.getApplication()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onSuccess(fullResponse: String, status: Boolean, message: String) {
                reply = listOf(status, message)
            }
        })
        // callAPI returns before the reply arrives, so the test waits until the handler has stored
        // it.
        idleUntil { reply != null }
        // The status and message come from the backend's answer for a user name that is not yet
        // taken.
        assertEquals(listOf(true, "Available"), reply)
    }

    /** A request cancelled before its reply, as a screen cancels its requests when it goes, reports no connection speed afterwards. */
    @Test
    fun aCancelledRequestReportsNoSpeedLater() = onBackend { call ->
        var cancelled = false
        var speedReported = false
        RetrofitHelper(RuntimeEnvironment.getApplication()).callAPI(call, object : RetrofitHelper.StringRequestHandler() {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable, isRequestCancel: Boolean) { cancelled = isRequestCancel }
            override fun isInternetFast(isInternetFast: Boolean) { speedReported = true }
        })
        // The call is cancelled straight after enqueueing, before the backend can answer, so
        // onFailure should see isRequestCancel true.
        RetrofitHelper.cancelRequest(call)
        idleUntil { cancelled }
        assertTrue(cancelled)
        // the speed report is due 6 s after the request
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7))
        // The real-time pause lets any background work post late results, and the next idle then
        // runs them so a stray speed report would be seen.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(speedReported)
    }

    /** The downloaded file is what gets shared; a failed download shares nothing. */
    @Test
    fun downloadImageFileTaskSharesTheDownloadedFile() {
        val backend = Backend.start(0)
        try {
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            // The share folder is created up front so the task has a directory to write into.
            val folder = File(Environment.getExternalStorageDirectory(), "/" + activity.getString(R.string.app_name) + "/.Share").apply { mkdirs() }
            // Runs the task to completion and returns the shared stream URI as a string, or null
            // when no share chooser was started.
            val download = { url: String, file: File ->
                val task = DownloadImageFileTask(activity, backend.baseUrl() + url, file, "Look").execute()
                while (task.status != AsyncTask.Status.FINISHED) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
                shadowOf(activity).nextStartedActivity?.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.toString()
            }
            val saved = File(folder, "terms-copy.html")
            com.obvaza.android.app.Accounts.forgetShareFolders()
            // left open: closing the provider's stream here needs java.io opened to Robolectric
            assertTrue(activity.contentResolver.openInputStream(Uri.parse(download("pages/terms", saved)))!!.reader().readText().contains("Terms and Conditions"))
            // A page the backend lacks gives a failed download, so no activity starts and the
            // result is null.
            assertEquals(null, download("pages/none", File(folder, "none.html")))
        } finally {
            backend.stop()
        }
    }

    @Test
    fun permissionCallbackFollowsThePermissionState() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var result = ""
        val callback = object : PermissionHelper.PermissionCallback {
            override fun onPermissionAsk() { result = "ask" }
            override fun onPermissionPreviouslyDenied() { result = "denied" }
            override fun onPermissionAlreadyGranted() { result = "granted" }
        }
        // With nothing granted and no rationale flag set, the helper reports that it should ask.
        PermissionHelper.checkPermission(activity, Manifest.permission.CAMERA, callback)
        assertEquals("ask", result)
        // Setting the rationale flag while the permission is still missing moves the result to
        // "denied".
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        PermissionHelper.checkPermission(activity, Manifest.permission.CAMERA, callback)
        assertEquals("denied", result)
        // The rationale flag stays set, so "granted" here shows that a held permission takes
        // precedence over it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        PermissionHelper.checkPermission(activity, Manifest.permission.CAMERA, callback)
        assertEquals("granted", result)
    }
}
