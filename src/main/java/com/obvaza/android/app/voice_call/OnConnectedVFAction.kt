/*
 * Handles DTLS connected on the VF peer connection by logging it, then letting the listener
 * announce the front camera through callConnectedVF.
 */
package com.obvaza.android.app.voice_call

import rx.functions.Action1

internal class OnConnectedVFAction(private val outer: PeerConnectionClientVFListener) : Action1<Any?> {

    override fun call(t: Any?) {
        outer.rtmp.logAndToast("DTLS connected VF")
        outer.rtmp.addLogs("onConnectedVF ::DTLS connected VF")

        outer.callConnectedVF()
    }
}
