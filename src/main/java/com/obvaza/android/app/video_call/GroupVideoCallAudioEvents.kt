package com.obvaza.android.app.video_call

import android.util.Log
import com.obvaza.android.app.voice_call.webrtc.RTCAudioManager

/**
 * Only logs device changes; it never switches the active audio device.
 */
class GroupVideoCallAudioEvents : RTCAudioManager.AudioManagerEvents {
    // Callback fired once audio device is changed or list of available audio devices changed.
    override fun onAudioDeviceChanged(
        audioDevice: RTCAudioManager.AudioDevice, availableAudioDevices: Set<RTCAudioManager.AudioDevice>) {
        // The set of available devices and the selected one are logged together so a change in
        // either shows up.
        Log.d(GroupVideoCallActivity.TAG,
            "onAudioManagerDevicesChanged: " + availableAudioDevices + ", "
                    + "selected: " + audioDevice)
    }
}
