/*
 * Handles a DTLS disconnect on the main peer connection by sending an ERROR entry through
 * AppUtils.callInsertUserLogAPI and showing a log toast; no connection state is changed here.
 */
package com.obvaza.android.app.voice_call

import com.obvaza.android.app.utils.AppUtils

import rx.functions.Action1

internal class OnDisconnectedAction(private val outer: PeerConnectionEventsListener) : Action1<Any?> {

    override fun call(t: Any?) {
        AppUtils.callInsertUserLogAPI(outer.rtmp, "ERROR", "View Portal Streaming screen", "Portal streaming view", "Error wile view streaming portal. onDisconnectedVF() \" + \". DTLS disconnected", "")
        outer.rtmp.logAndToast("DTLS disconnected")
    }
}
