/*
 * Media projection callback that only logs a debug line when screen capture stops; no cleanup
 * happens here.
 */
package com.obvaza.android.app.voice_call

import android.media.projection.MediaProjection
import android.util.Log

class ScreenCaptureCallback : MediaProjection.Callback() {

    override fun onStop() {
        Log.d(BroadCasterActivity.TAG, "User revoked permission to capture the screen.")
    }
}
