package com.obvaza.android.app.voice_call

import android.util.Log
import com.obvaza.android.app.voice_call.webrtc.RTCAudioManager

/**
 * Stateless singleton listener; it only logs device changes and never switches the active device,
 * so routing stays with the audio manager.
 */
internal object StartCallAudioManagerEvents : RTCAudioManager.AudioManagerEvents {
    // Callback fired once audio device is changed or list of available audio devices changed.
    override fun onAudioDeviceChanged(
        audioDevice: RTCAudioManager.AudioDevice,
        availableAudioDevices: Set<RTCAudioManager.AudioDevice>
    ) {
        Log.d(ViewerActivityRTMP.TAG, "onAudioManagerDevicesChanged: $availableAudioDevices, selected: $audioDevice")
    }
}
