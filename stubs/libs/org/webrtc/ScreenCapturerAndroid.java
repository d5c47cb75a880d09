// Stand-in for org.webrtc.ScreenCapturerAndroid (native WebRTC engine's screen capture; the screen is a device):
// keeps the MediaProjection permission data and the capture state; it yields no frames.
package org.webrtc;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

public class ScreenCapturerAndroid implements VideoCapturer {
    private final Intent mediaProjectionPermissionResultData;
    private final MediaProjection.Callback mediaProjectionCallback;
    private CapturerObserver observer;
    private boolean capturing;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
        this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
        this.mediaProjectionCallback = mediaProjectionCallback;
    }

    @Override public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {
        this.observer = observer;
    }

    @Override public void startCapture(int width, int height, int framerate) {
        capturing = true;
        if (observer != null) observer.onCapturerStarted(mediaProjectionPermissionResultData != null);
    }

    @Override public void stopCapture() {
        if (!capturing) return;
        capturing = false;
        if (observer != null) observer.onCapturerStopped();
        mediaProjectionCallback.onStop();
    }

    @Override public void changeCaptureFormat(int width, int height, int framerate) {}

    @Override public void dispose() {}

    @Override public boolean isScreencast() {
        return true;
    }
}
