// Stand-in for org.webrtc.VideoSource (native WebRTC engine): where a capturer would deliver its frames.
package org.webrtc;

public class VideoSource {
    private final CapturerObserver observer = new CapturerObserver() {};

    VideoSource(boolean isScreencast) {}

    public CapturerObserver getCapturerObserver() {
        return observer;
    }

    public void dispose() {}
}
