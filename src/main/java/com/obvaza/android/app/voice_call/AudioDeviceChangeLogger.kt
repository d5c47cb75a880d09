/*
 * A singleton listener that only writes the selected audio device and the full set of available
 * devices to the debug log, under the activity's tag.
 */
package com.obvaza.android.app.voice_call

import android.util.Log

import com.obvaza.android.app.voice_call.webrtc.RTCAudioManager

internal object AudioDeviceChangeLogger : RTCAudioManager.AudioManagerEvents {

    override fun onAudioDeviceChanged(
        audioDevice: RTCAudioManager.AudioDevice,
        availableAudioDevices: Set<RTCAudioManager.AudioDevice>
    ) {
        Log.d(
            AudioCallActivity.TAG,
            "onAudioManagerDevicesChanged: $availableAudioDevices, " +
                    "selected: $audioDevice"
        )
    }
}
