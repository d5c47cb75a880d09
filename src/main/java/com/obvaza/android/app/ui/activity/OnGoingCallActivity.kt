/*
 * Closes a screen that never sets a layout. The decision rests only on four global running-call
 * flags in Constant, which this class reads but never changes.
 */
package com.obvaza.android.app.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.obvaza.android.app.utils.AppUtils
import com.obvaza.android.app.utils.Constant
import com.obvaza.android.app.utils.Logger

/**
 * Clears the call notification unless another call is still running, then closes itself.
 */
class OnGoingCallActivity :
    AppCompatActivity() {
    /**
     * Used only as the log tag for the messages written in checkForAnotherCallRunning.
     */
    var TAG: String = OnGoingCallActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!checkForAnotherCallRunning()) {
            AppUtils.destroyNotification(this)
        }
        // Runs whether or not the notification was removed, so the activity finishes in the same
        // onCreate call that started it.
        finish()
    }

    /**
     * The order of the checks only decides which log line is written. The first flag found true
     * wins and returns at once, and false comes back only when all four flags are off.
     */
    private fun checkForAnotherCallRunning(): Boolean {
        if (Constant.IS_VOICE_CALLING_RUNNING) {
            Logger.d(TAG, "VOICE CALL IS RUNNING")
            return true
        }

        if (Constant.IS_VIDEO_CALLING_RUNNING) {
            Logger.d(TAG, "VIDEO CALL IS RUNNING")
            return true
        }

        if (Constant.IS_VOICE_GROUP_CALLING_RUNNING) {
            Logger.d(TAG, "VOICE GROUP CALL IS RUNNING")
            return true
        }

        if (Constant.IS_VIDEO_GROUP_CALLING_RUNNING) {
            Logger.d(TAG, "VIDEO GROUP CALL IS RUNNING")
            return true
        }
        return false
    }
}
