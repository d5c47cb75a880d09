// Stand-in for org.webrtc.VideoSink (native WebRTC engine): receives video frames.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
