/*
 * Rx action that toasts "Socket closed" through the listener's activity and ignores its argument.
 */
package com.obvaza.android.app.voice_call

import rx.functions.Action1

internal class PresenterCloseAction(private val listener: ViewerServiceCallbacks) : Action1<Any?> {

    override fun call(o: Any?) {
        listener.activity.logAndToast("Socket closed")
    }
}
