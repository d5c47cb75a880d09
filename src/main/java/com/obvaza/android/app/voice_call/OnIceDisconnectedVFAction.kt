/*
 * Shows an ICE disconnected toast and clears iceConnectedVF, so later VF stats reports are no
 * longer logged.
 */
package com.obvaza.android.app.voice_call

import rx.functions.Action1

internal class OnIceDisconnectedVFAction(private val outer: PeerConnectionClientVFListener) : Action1<Any?> {

    override fun call(t: Any?) {
        outer.rtmp.logAndToast("ICE disconnected")
        outer.rtmp.iceConnectedVF = false
    }
}
