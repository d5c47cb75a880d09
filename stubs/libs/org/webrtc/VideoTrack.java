// Stand-in for org.webrtc.VideoTrack (native WebRTC engine): a video track; no frames flow, so its sinks get none.
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {
    VideoTrack(String id) {
        super(id);
    }

    @Override
    String kind() {
        return "video";
    }

    /**
     * A null sink is accepted here; WebRTC throws IllegalArgumentException.
     */
    public void addSink(VideoSink sink) {}
}
