/*
 * Builds a text report of an uncaught exception's stack trace and its direct cause, then logs it.
 * It then schedules the app to reopen on the home screen for a logged-in user, or on the login
 * screen otherwise, and terminates the process. The previous default handler is captured when this
 * object is constructed.
 */
package com.obvaza.android.app.crash

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.obvaza.android.app.newdesign.ui.activity.LoginActivity
import com.obvaza.android.app.newdesign.ui.activity.NewHomeActivity
import com.obvaza.android.app.utils.Logger
import com.obvaza.android.app.utils.PreferenceManager

/**
 * Logs uncaught exceptions, schedules a restart of the app on the home or login screen
 * and then forwards the exception to the previous default handler.
 */
class TopExceptionHandler(private val app: Context) : Thread.UncaughtExceptionHandler {

    /**
     * Read once at construction, so it holds the handler that was installed before this one. The
     * declared type is non-null, so construction throws if no default handler is set.
     */
    private val defaultUEH: Thread.UncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(t: Thread, e: Throwable) {
        handleException(e)
        handleActivity(app)
        defaultUEH.uncaughtException(t, e)
    }

    private fun handleException(e: Throwable) {
        val stackTrace = e.stackTrace
        val report = StringBuilder()        //  Prepare stack trace text
        with(report)
        {

            append("--------- Stack trace ---------\n\n")
            // trimIndent removes the raw string's indentation, so top-level frames are not
            // indented, while cause frames below get four leading spaces.
            for (i in stackTrace.indices) {
                 append("""
    ${stackTrace[i]}
    
    """.trimIndent())
            }
            append("-------------------------------\n\n")

            //  Prepare cause stack trace text if any exist
            append("--------- Cause ---------\n\n")
            val cause = e.cause
            if (cause != null) {
                // Appends the cause's toString, normally its class name and message, before the
                // cause frames.
                append("""
    $cause
    
    
    """.trimIndent())
                val causeStackTrace = cause.stackTrace
                for (i in causeStackTrace.indices) {
                    append("    " + causeStackTrace[i] + "\n")
                }
            }
            append("-------------------------------\n\n")

            //  Log exception (stacktrace and cause stacktrace if any)
            Logger.d("TopExceptionHandler", "report :: $report")

        }

    }

    private fun handleActivity(context: Context) {
        // The "isUserLogin" preference picks the restart screen.
        val intent = if (PreferenceManager.getBooleanPreference(context, "isUserLogin"))
            Intent(context, NewHomeActivity::class.java)
        else Intent(context, LoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, intent.flags)
        val mgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // An RTC alarm set 500 ms ahead fires the relaunch after the process is gone. RTC does not
        // wake a sleeping device, so the relaunch waits until the device is awake.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pendingIntent)
        // Exit status 2 ends the process at once, so the pending alarm is what brings the app
        // back.
        System.exit(2)
    }


}
