/*
 * Each timer firing hands an AudioCallTimerTick to the activity's handler, which moves the work
 * off the timer thread.
 */
package com.obvaza.android.app.voice_call

import java.util.TimerTask

internal class AudioCallTimerTask constructor(val activity: AudioCallActivity) : TimerTask() {

    override fun run() {
        activity.handler!!.post(AudioCallTimerTick(this))
    }
}
