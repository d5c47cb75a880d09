// Stand-in for org.webrtc (Google's native WebRTC engine: not served for the JVM, native code for Android devices).
// The media engine is a device here: no audio or video flows. The factory makes the stand-in PeerConnection,
// which writes SDP offers/answers from the tracks and constraints it is given and trickles a loopback host
// candidate, so the signalling runs end to end.
package org.webrtc;

public class PeerConnectionFactory {
    public static class Options {}

    public static class Builder {
        public Builder setOptions(Options options) {
            return this;
        }

        /**
         * Options are ignored, and no prior PeerConnectionFactory.initialize call is needed here,
         * unlike WebRTC.
         */
        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory();
        }
    }

    private boolean disposed;

    public static Builder builder() {
        return new Builder();
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration config, PeerConnection.Observer observer) {
        if (disposed) throw new IllegalStateException("PeerConnectionFactory has been disposed.");
        return new PeerConnection(observer);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource(isScreencast);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id);
    }

    public void dispose() {
        disposed = true;
    }
}
