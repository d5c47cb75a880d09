/*
 * Logs the VF stats reports at error level, but only while iceConnectedVF is true; reports
 * arriving before ICE connects or after it drops are ignored.
 */
package com.obvaza.android.app.voice_call

import android.util.Log

import org.webrtc.StatsReport

import rx.functions.Action1

internal class OnPeerConnectionStatsReadyVFAction(private val outer: PeerConnectionClientVFListener, private val reports: Array<StatsReport>) : Action1<Any?> {

    override fun call(t: Any?) {
        if (outer.rtmp.iceConnectedVF) {
            Log.e(ViewerActivityRTMP.TAG, "run: $reports")
        }
    }
}
