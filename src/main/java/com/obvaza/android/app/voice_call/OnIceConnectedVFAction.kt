/*
 * Sets iceConnectedVF on the activity, which gates stats logging in
 * OnPeerConnectionStatsReadyVFAction.
 */
package com.obvaza.android.app.voice_call

import rx.functions.Action1

internal class OnIceConnectedVFAction(private val outer: PeerConnectionClientVFListener) : Action1<Any?> {

    override fun call(t: Any?) {
        outer.rtmp.iceConnectedVF = true
    }
}
