/*
 * Handles each intent queued through enqueueWork on JobIntentService's background worker, and that
 * handling consists only of logging the intent's action.
 */
package com.obvaza.android.app.ui.service

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.obvaza.android.app.utils.Logger

/** Runs the work queued by fcm.AlarmReceiver (the repeating reminder alarm's intent). */
class MyJobIntentService : JobIntentService() {
    override fun onHandleWork(intent: Intent) {
        Logger.d(TAG, "onHandleWork :: " + intent.action)
    }

    companion object {
        private const val TAG = "MyJobIntentService"
        /**
         * JobIntentService needs one fixed job id per service class, so every enqueue uses this
         * value.
         */
        private const val JOB_ID = 1001

        @JvmStatic
        fun enqueueWork(context: Context, work: Intent) {
            enqueueWork(context, MyJobIntentService::class.java, JOB_ID, work)
        }
    }
}
