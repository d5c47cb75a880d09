// Stand-in for org.webrtc.CapturerObserver (native WebRTC engine): where a capturer delivers frames.
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
