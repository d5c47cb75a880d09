/*
 * Shows an ICE disconnected toast and clears iceConnected, the flag that OnIceConnectedAction
 * sets.
 */
package com.obvaza.android.app.voice_call

import rx.functions.Action1

internal class OnIceDisconnectedAction(private val outer: PeerConnectionEventsListener) : Action1<Any?> {

    override fun call(t: Any?) {
        outer.rtmp.logAndToast("ICE disconnected")
        outer.rtmp.iceConnected = false
    }
}
