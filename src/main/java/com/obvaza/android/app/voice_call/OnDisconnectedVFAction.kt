/*
 * This is the VF counterpart of the DTLS disconnect handler: it writes to the activity log, sends
 * an ERROR entry through AppUtils.callInsertUserLogAPI and shows a toast, leaving connection state
 * untouched.
 */
package com.obvaza.android.app.voice_call

import com.obvaza.android.app.utils.AppUtils

import rx.functions.Action1

internal class OnDisconnectedVFAction(private val outer: PeerConnectionClientVFListener) : Action1<Any?> {

    override fun call(t: Any?) {
        outer.rtmp.addLogs("DTLS disconnected VF")
        AppUtils.callInsertUserLogAPI(outer.rtmp, "ERROR", "View Portal Streaming screen", "Portal streaming view", "Error wile streaming portal. onDisconnectedVF() . DTLS disconnected", "")
        outer.rtmp.logAndToast("DTLS disconnected VF")
    }
}
