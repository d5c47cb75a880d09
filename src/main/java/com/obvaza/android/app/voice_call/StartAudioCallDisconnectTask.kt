/*
 * When run, calls disconnect with "callEndCallApi" on the activity held by the given
 * StartAudioCallHandler.
 */
package com.obvaza.android.app.voice_call

internal class StartAudioCallDisconnectTask constructor(private val handler: StartAudioCallHandler) :
    Runnable {

    override fun run() {
        this.handler.activity.disconnect("callEndCallApi")
    }
}
