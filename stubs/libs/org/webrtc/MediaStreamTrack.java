// Stand-in for org.webrtc.MediaStreamTrack (native WebRTC engine): a track id, kind and enabled flag.
package org.webrtc;

public abstract class MediaStreamTrack {
    private final String id;
    private volatile boolean enabled = true;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    String id() {
        return id;
    }

    abstract String kind();

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }
}
