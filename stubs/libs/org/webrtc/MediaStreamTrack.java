// Stand-in for org.webrtc.MediaStreamTrack (native WebRTC engine): a track id and kind; no media flows, so
// enabling or disabling it changes nothing.
package org.webrtc;

/**
 * setEnabled is always true and changes nothing, unlike the real track.
 */
public abstract class MediaStreamTrack {
    private final String id;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    String id() {
        return id;
    }

    abstract String kind();

    public boolean setEnabled(boolean enable) {
        return true;
    }

    public void dispose() {}
}
