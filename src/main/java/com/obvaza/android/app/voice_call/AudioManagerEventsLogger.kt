/*
 * Logs each audio device change from the WebRTC audio manager at debug level, with the available
 * devices and the selected one; nothing else reacts.
 */
package com.obvaza.android.app.voice_call

import android.util.Log

import com.obvaza.android.app.voice_call.webrtc.RTCAudioManager

object AudioManagerEventsLogger : RTCAudioManager.AudioManagerEvents {
    override fun onAudioDeviceChanged(selectedAudioDevice: RTCAudioManager.AudioDevice, availableAudioDevices: Set<RTCAudioManager.AudioDevice>) {
        Log.d(BroadCasterActivity.TAG, "onAudioManagerDevicesChanged: $availableAudioDevices, selected: $selectedAudioDevice")
    }

}
