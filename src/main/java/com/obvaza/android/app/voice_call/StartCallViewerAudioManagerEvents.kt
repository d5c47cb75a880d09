package com.obvaza.android.app.voice_call

import android.util.Log
import com.obvaza.android.app.voice_call.webrtc.RTCAudioManager

/**
 * Viewer-side audio listener, identical to the caller-side one; it logs the selected device and
 * the full available set without changing routing.
 */
internal object StartCallViewerAudioManagerEvents : RTCAudioManager.AudioManagerEvents {

    // Callback fired once audio device is changed or list of available audio devices changed.
    override fun onAudioDeviceChanged(
        audioDevice: RTCAudioManager.AudioDevice,
        availableAudioDevices: Set<RTCAudioManager.AudioDevice>
    ) {
        Log.d(ViewerActivityRTMP.TAG, "onAudioManagerDevicesChanged: $availableAudioDevices, selected: $audioDevice")
    }
}
