/*
 * Rx action that toasts the message of the ServerResponse captured at construction, using the
 * listener's activity, and ignores the emitted value.
 */
package com.obvaza.android.app.voice_call

import com.obvaza.android.app.voice_call.krnt.ServerResponse
import rx.functions.Action1

internal class PresenterServerMessageAction(private val listener: ViewerServiceCallbacks, private val response: ServerResponse) : Action1<Any?> {

    override fun call(o: Any?) {
        listener.activity.logAndToast(response.message)
    }
}
