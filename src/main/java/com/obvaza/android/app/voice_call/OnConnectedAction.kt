/*
 * Reacts to the main peer connection reaching DTLS connected: it logs the event three ways, marks
 * the call connected on the activity, fetches the extra audio stream when flagged, and swaps the
 * connecting view for the layout chosen by variationNo.
 */
package com.obvaza.android.app.voice_call

import android.view.View

import rx.functions.Action1

internal class OnConnectedAction(private val outer: PeerConnectionEventsListener) : Action1<Any?> {

    override fun call(t: Any?) {
        outer.rtmp.fabricCustomLog(outer.rtmp.EVENT_PORTAL_VIEW, "Info", outer.rtmp.ACTION_DTLS_CONNECTED, "DTLS Connected")
        outer.rtmp.logAndToast("DTLS connected")
        outer.rtmp.addLogs("DTLS connected")
        outer.rtmp.callConnected()


        // Either flag triggers one fetch of the extra audio stream, and both are cleared so a
        // later connect event does not fetch it again.
        if (outer.rtmp.isRequireIOSAudioConnect || outer.rtmp.containsDualAudio) {
            outer.rtmp.getIOSAudioStream()
            outer.rtmp.isRequireIOSAudioConnect = false
            outer.rtmp.containsDualAudio = false
        }

        // Variations 0, 2, 3 and 4 show the normal private layout, the others the options layout
        if (outer.rtmp.variationNo == 0 || outer.rtmp.variationNo == 2 || outer.rtmp.variationNo == 3 || outer.rtmp.variationNo == 4) {

            outer.rtmp.rlConnecting!!.visibility = View.GONE
            outer.rtmp.clearAnimation()
            outer.rtmp.rlPrivateNormal!!.visibility = View.VISIBLE
        } else {
            if (outer.rtmp.variationNo != 0) {
                outer.rtmp.rlConnecting!!.visibility = View.GONE
                outer.rtmp.clearAnimation()
                outer.rtmp.llPrivateOptions!!.visibility = View.VISIBLE
            }

        }
    }
}
