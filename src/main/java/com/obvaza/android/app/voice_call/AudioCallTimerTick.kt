/*
 * Shows the elapsed call time, saves it as the call duration, and then adds one to the activity's
 * shared counter. Because the counter is multiplied by 1000 before formatting, each run counts one
 * second.
 */
package com.obvaza.android.app.voice_call

internal class AudioCallTimerTick(private val timerTask: AudioCallTimerTask) : Runnable {

    override fun run() {
        val activity = this.timerTask.activity
        // Below 3600 seconds the shorter timeFormatter is used, and from 3600 on timeFormatterNew
        // is used. The value is read before the increment, so the first tick shows zero.
        if (activity.audioTotalTime < 3600) {
            activity.txtStatus!!.text =
                activity.timeFormatter.format(activity.audioTotalTime * 1000)
        } else {
            activity.txtStatus!!.text =
                activity.timeFormatterNew.format(activity.audioTotalTime * 1000)

        }

        activity.callDuration =
            activity.timeFormatterNew.format(activity.audioTotalTime * 1000)

        ++activity.audioTotalTime
    }
}
