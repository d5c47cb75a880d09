// Stand-in for org.webrtc.ScreenCapturerAndroid (native WebRTC engine's screen capture; the screen is a device):
// keeps the capture state; stopping it ends the projection (the callback's onStop); it yields no frames.
package org.webrtc;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

public class ScreenCapturerAndroid implements VideoCapturer {
    private final MediaProjection.Callback mediaProjectionCallback;
    private boolean capturing;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
        this.mediaProjectionCallback = mediaProjectionCallback;
    }

    @Override public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {}

    @Override public void startCapture(int width, int height, int framerate) {
        capturing = true;
    }

    @Override public void stopCapture() {
        if (!capturing) return;
        capturing = false;
        // Called directly here; WebRTC instead stops the MediaProjection, which then calls onStop.
        mediaProjectionCallback.onStop();
    }

    @Override public void dispose() {}

    @Override public boolean isScreencast() {
        return true;
    }
}
