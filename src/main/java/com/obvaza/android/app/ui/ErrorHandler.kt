/*
 * Writes diagnostic entries to a text file for each day in the app's private data directory, and
 * can pass exception entries on as automatic reports. Callers use the static errorLog. It takes
 * the shared context from PortalApp and builds a JSON snapshot of device and network state. It
 * then appends either a user header block or one entry joined by underscores to that day's file.
 * The companion's context and isNewFolder fields are shared state that each errorLog call
 * rewrites, and the location property reads context. When the user has enabled automatic sending,
 * a delayed task on the main thread sends a report for descriptions that mention EXCEPTION.
 */
package com.obvaza.android.app.ui

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.format.DateFormat
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import com.obvaza.android.app.modal.ReportBean
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.LocationHelper
import com.obvaza.android.app.utils.PermissionHelper
import com.obvaza.android.app.utils.PreferenceManager
import com.obvaza.android.app.utils.network.NetworkUtil
import com.obvaza.android.app.voice_call.utils.RxScheduler
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import rx.Observable
import rx.Subscriber

class ErrorHandler {

    /**
     * Reading this property has side effects. It logs a start entry, asks PermissionHelper about
     * fine location, then logs an end entry. The shared context must be an Activity, because both
     * callbacks cast it.
     */
    val location: Unit
        get() {
            errorLog(context, "getLocation()", javaClass.simpleName, "getLocation_method_start")

            PermissionHelper.checkPermission(
                context,
                ACCESS_FINE_LOCATION,
                object : PermissionHelper.PermissionCallback {
                    override fun onPermissionAsk() {
                        // Asks for fine and coarse location together under request code 512, so
                        // the Activity's permission-result callback receives that code.
                        ActivityCompat.requestPermissions(
                            context as Activity,
                            arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION),
                            512
                        )
                    }

                    override fun onPermissionAlreadyGranted() {
                        // Once fine location is granted, the lookup is handed to a new
                        // LocationHelper on the same Activity.
                        LocationHelper(context as Activity)
                            .getLocation()
                    }
                }
            )
            errorLog(context, "getLocation()", javaClass.simpleName, "getLocation_method_end")
        }

    /**
     * Shows a toast that points to App Settings when Android reports that a rationale is due,
     * which happens after an earlier denial. Otherwise it requests write-storage access with
     * PERMISSION_REQUEST_CODE. The context must be an Activity.
     */
    private fun requestPermission(mActivity: Context) {

        if (ActivityCompat.shouldShowRequestPermissionRationale(
                mActivity as Activity,
                WRITE_EXTERNAL_STORAGE
            )
        ) {
            Toast.makeText(
                mActivity,
                "Write External Storage permission allows us to save files. Please allow this permission in App Settings.",
                Toast.LENGTH_LONG
            ).show()
        } else {
            ActivityCompat.requestPermissions(
                mActivity,
                arrayOf(WRITE_EXTERNAL_STORAGE),
                PERMISSION_REQUEST_CODE
            )
        }
    }

    companion object {


        const val ERROR_LOG_ONCLICK: String = "onClick()"
        const val ERROR_LOG_ONVIEWCREATED: String = "onViewCreated()"
        const val ERROR_LOG_ONCREATE: String = "onCreate()"
        /**
         * Shared by the location property and errorLog. errorLog overwrites it with
         * PortalApp.context on every call, replacing any value set elsewhere.
         */
        var context: Context? = null

        /**
         * True when the current errorLog call created today's file, which selects the header-only
         * write below. Each call rewrites it.
         */
        internal var isNewFolder: Boolean = false
        /**
         * Contains "EXCEPTION", so passing it as errorLogDesc lets the delayed automatic report
         * fire.
         */
        const val ERROR_LOG_EXCEPTION: String = "===EXCEPTION==="

        const val ERROR_LOG_START: String = " start"
        const val ERROR_LOG_END: String = " end"
        const val ERROR_LOG_RESPONSE_CODE: String = "Response_code"
        const val ERROR_LOG_URL: String = "url"

        const val ERROR_LOG_CALLAPI: String = "callAPI()"

        const val ERROR_LOG_FCM_CALLAPI: String = "Fcm_callAPI()"

        const val ERROR_LOG_FCM_CallGIPHY: String = "CallGIPHY()"
        const val USER_DATA_INFO: String = "user_data"

        @JvmStatic
        public fun errorLog(
            context: Context?,
            methodName: String?,
            className: String,
            errorLogDesc: String
        ) {


            // The context used from here on is PortalApp.context. It must be non-null by the time
            // the task body runs, or the !! below throws.
            ErrorHandler.context = PortalApp.context

            // The whole build-and-write sequence runs inside the OnSubscribe handed to
            // RxScheduler.aSyncTask. Nothing is ever emitted to the subscriber.
            RxScheduler.aSyncTask(object : Observable.OnSubscribe<Any> {
                override fun call(subscriber: Subscriber<in Any>) {


                    val cal: Calendar =
                        Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault())
                    val currentLocalTime: Date = cal.time
                    // The formatter keeps the default time zone, not the calendar's GMT, so the
                    // "z" pattern gives the device zone's short name.
                    val date: SimpleDateFormat = SimpleDateFormat("z", Locale.getDefault())
                    val localTime: String = date.format(currentLocalTime)
                    val context = ErrorHandler.context
                    val userEmail = PreferenceManager.getStringPreference(context!!, "userEmail")
                    val firstName = PreferenceManager.getStringPreference(context, "firstName")
                    val lastName = PreferenceManager.getStringPreference(context, "lastName")
                    PreferenceManager.getStringPreference(context, "lat")
                    PreferenceManager.getStringPreference(context, "long")
                    Environment.getExternalStorageState()


                    val jsonMainData = JSONObject()
                    val jsonArray = JSONArray()

                    val jsonObject = JSONObject()

                    try {
                        jsonObject.put("methodName", methodName)
                        jsonObject.put("timeZone", localTime)
                        jsonObject.put("osVersion", Build.VERSION.RELEASE)
                        jsonObject.put("versionName", "2.0.1223")
                        // Records the first locale of the current configuration, which is the
                        // user's top-priority language.
                        jsonObject.put(
                            "userLocale",
                            ConfigurationCompat.getLocales(context.resources.configuration)[0]
                        )
                        jsonObject.put("connectionType", connectionType(context))
                        jsonObject.put(
                            "internetConnectivity",
                            if (NetworkUtil.isNetworkAvailable(context)) "Yes" else "No"
                        )
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    try {
                        // The snapshot is copied by re-parsing its string and wrapped as
                        // {"ErrorLog":[copy]}.
                        jsonArray.put(JSONObject(jsonObject.toString()))
                        jsonMainData.put("ErrorLog", jsonArray)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }


                    //FOR MODEL NAME
                    val deviceName = (Build.MANUFACTURER
                            + " " + Build.MODEL)


                    val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                    val currentDate = sdf.format(Date())
                    val sdf1 = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                    val currenttime = sdf1.format(Date())


                    // A single entry, for example dd-MM-yyyy_HH:mm:ss_MainActivity_
                    // start_{"methodName":...} when ERROR_LOG_START is the description. Only this
                    // text carries className and errorLogDesc.
                    val logText =
                        "${currentDate}_${currenttime}_${className}_${errorLogDesc}_${jsonObject}".trimIndent()

                    // Header written at the start of a new log file or after a fresh logon
                    val errorMessage = ("\n                    " +
                            "----------------------------------------------------------------------------------------------\n" +
                            "                    " +
                            "userName : $firstName$lastName\n" +
                            "                    userEmail : $userEmail\n" +
                            "                    environment : production\n" +
                            "                    userDevice : $deviceName\n" +
                            "                    " +
                            "----------------------------------------------------------------------------------------------\n" +
                            "                    \n" +
                            "                    ").trimIndent()


                    var bufferedWriter: BufferedWriter? = null
                    var fileWriter: FileWriter? = null
                    try {
                        val time = System.currentTimeMillis()
                        // One file per day, named month_day_two-digit-year.txt, so every call on
                        // the same day appends to the same file.
                        val todayDate =
                            DateFormat.format(
                                "MM_dd_yy",
                                time
                            ).toString()

                        // The path is the package's directory under /data/data. mkdirs creates the
                        // log folder on first use and does nothing afterwards.
                        val rootPath = "/data/data/" + context.packageName
                        val dir = File(rootPath, "PMLog_ErrorHandler")
                        if (!dir.exists()) {
                            dir.mkdirs()
                        }

                        val filename = "$todayDate.txt"

                        val file = File(dir, filename)

                        // createNewFile makes an empty file. The flag then records that this call
                        // started the day's file.
                        if (!file.exists()) {
                            file.createNewFile()
                            isNewFolder = true
                        } else {
                            isNewFolder = false
                        }


                        // Append mode keeps the day's earlier entries.
                        fileWriter = FileWriter(file.absoluteFile, true)
                        bufferedWriter = BufferedWriter(fileWriter)

                        // Each call writes exactly one block. It writes the header when the file
                        // is new, or when isLogonForError is set, in which case the flag is then
                        // cleared so the header appears once per logon. Otherwise it writes the
                        // entry text.
                        if (isNewFolder) {
                            bufferedWriter.write(errorMessage)
                        } else {

                            if (PreferenceManager.getBooleanPreference(context, "isLogonForError")) {
                                bufferedWriter.write(errorMessage)
                                PreferenceManager.setBooleanPreference(
                                    context,
                                    "isLogonForError",
                                    false
                                )
                            } else {
                                bufferedWriter.write(logText)
                            }
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } finally {
                        try {
                            // Closing the BufferedWriter flushes it and closes the FileWriter it
                            // wraps, so the second close has nothing left to do.
                            bufferedWriter?.close()
                            fileWriter?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }

                    // Automatic sending depends on this preference. When it is on, checkInternet
                    // is set for every entry, including entries without exceptions.
                    if (PreferenceManager.getBooleanPreference(
                            context,
                            "isAutomaticallyReportDataSend"
                        )
                    ) {
                        PreferenceManager.setBooleanPreference(context, "checkInternet", true)
                        // The Handler is bound to the main Looper, so it works from the worker
                        // thread.
                        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                            override fun run() {
                                // The description and the network are both checked when the task
                                // runs five seconds later, not at log time. ERROR_LOG_EXCEPTION
                                // matches this test and ERROR_LOG_START does not.
                                if (errorLogDesc.contains("EXCEPTION")) {
                                    if (NetworkUtil.isNetworkAvailable(context)) {
                                        AppUtils.sendRendReportData(context, ReportBean.REPORT_TYPE_AUTOMATIC, errorLogDesc)
                                    }
                                }
                            }
                        }, 5000L)
                    }
                }
            })
        }

        /**
         * Looks up the NetworkInfo for TYPE_WIFI and returns its typeName. The result names that
         * network type and does not test whether it is the active connection. The context must be
         * non-null.
         */
        fun connectionType(context: Context?): String {
            val cm: ConnectivityManager = context!!
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

            val networkInfo: NetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)

            return networkInfo.typeName
        }

        /**
         * Request code that requestPermission passes with the write-storage request.
         */
        private const val PERMISSION_REQUEST_CODE = 100


        /**
         * True only while WRITE_EXTERNAL_STORAGE is granted to the app at the moment of the check.
         */
        private fun checkPermission(context: Context): Boolean {
            val result =
                ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE)
            return result == PackageManager.PERMISSION_GRANTED
        }
    }
}
