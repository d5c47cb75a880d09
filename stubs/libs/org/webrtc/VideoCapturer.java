// Stand-in for org.webrtc.VideoCapturer (native WebRTC engine): a video frame source.
package org.webrtc;

import android.content.Context;

/**
 * This stub has no changeCaptureFormat, unlike WebRTC's VideoCapturer.
 */
public interface VideoCapturer {
    void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();

    boolean isScreencast();
}
