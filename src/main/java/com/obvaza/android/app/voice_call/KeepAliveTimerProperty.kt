/*
 * Wraps the activity's keep-alive timer field, so reads and writes go straight to the activity and
 * no separate copy exists.
 */
package com.obvaza.android.app.voice_call

import java.util.Timer

internal class KeepAliveTimerProperty(private val activity: GroupAudioCallActivity) {

    var timerKeepAlive: Timer?
        get() = this.activity.timerKeepAlive
        set(timerKeepAlive) {
            this.activity.timerKeepAlive = timerKeepAlive
        }
}
