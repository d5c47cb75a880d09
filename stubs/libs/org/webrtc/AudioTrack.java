// Stand-in for org.webrtc.AudioTrack (native WebRTC engine).
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }

    @Override
    String kind() {
        return "audio";
    }
}
