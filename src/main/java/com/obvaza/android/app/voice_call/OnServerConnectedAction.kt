/*
 * Reports a connected signaling socket through the activity's log-and-toast helper.
 */
package com.obvaza.android.app.voice_call

import rx.functions.Action1

internal class OnServerConnectedAction(
    private val callbacks:ViewerServiceCallbacks
) : Action1<Any> {
    override  fun call(o: Any?) {
        callbacks.activity.logAndToast("Socket connected")
    }
}
