/*
 * Records on the activity that ICE on the main peer connection is connected.
 */
package com.obvaza.android.app.voice_call

import rx.functions.Action1

internal class OnIceConnectedAction(private val outer: PeerConnectionEventsListener) : Action1<Any?> {

    override fun call(t: Any?) {
        outer.rtmp.iceConnected = true
    }
}
