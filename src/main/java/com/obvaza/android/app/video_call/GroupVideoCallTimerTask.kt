/*
 * Timer tick that posts to the activity's handler, which formats audioTotalTime times 1000 (65
 * becomes 65000) into callDuration and then increments the counter.
 */
package com.obvaza.android.app.video_call

import java.util.TimerTask

internal class GroupVideoCallTimerTask(val activity: GroupVideoCallActivity) : TimerTask(){
    override fun run() {
        activity.handler.post(object : Runnable {
            override fun run() {
                activity.callDuration = activity.timeFormatterNew.format(activity.audioTotalTime * 1000)
                ++activity.audioTotalTime
            }
        })
    }
}
