/*
 * Exposes the activity's timerKeepAlive as a bound mutable property reference: get reads it from
 * the receiver activity, and set writes a Timer back and throws on null or non-Timer values.
 */
package com.obvaza.android.app.video_call

import java.util.Timer
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class TimerKeepAliveProperty(activity: GroupVideoCallActivity) : MutablePropertyReference0Impl(activity,
    GroupVideoCallActivity::class.java,
    "timerKeepAlive",
    "getTimerKeepAlive()Ljava/util/Timer;",
    0) {
    override fun get(): Any? {
        return (this.receiver as GroupVideoCallActivity).timerKeepAlive
    }

    override fun set(value: Any?) {
        (this.receiver as GroupVideoCallActivity).timerKeepAlive = value as Timer
    }
}
