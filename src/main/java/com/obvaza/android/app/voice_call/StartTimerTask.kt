package com.obvaza.android.app.voice_call

import java.util.TimerTask

/**
 * Each tick shows the elapsed call time in the status text, stores it as the call duration
 * and counts one more second in audioTotalTime.
 */
internal class StartTimerTask(private val activity: GroupAudioCallActivity) : TimerTask() {
    override fun run() {
        val h = activity.handler
        // Runs on the handler's thread, so the counter and view change there; with no handler the
        // tick is dropped and no second is counted.
        h?.post {
            // Below 3600 seconds, one hour, the shorter timeFormatter is used.
            if (activity.audioTotalTime < 3600) {
                activity.txtStatus!!.text = activity.timeFormatter.format(activity.audioTotalTime * 1000)
            } else {
                activity.txtStatus!!.text = activity.timeFormatterNew.format(activity.audioTotalTime * 1000)
            }
            activity.callDuration = activity.timeFormatterNew.format(activity.audioTotalTime * 1000)
            // Increments after display, so the first tick shows zero seconds.
            activity.audioTotalTime = activity.audioTotalTime + 1
        }
    }

}
