// Stand-in for org.webrtc (Google's native WebRTC engine: not served for the JVM, native code for Android devices).
// The media engine is a device here: no audio or video flows. The factory makes the stand-in PeerConnection,
// which writes SDP offers/answers from the tracks and constraints it is given and trickles a loopback host
// candidate, so the signalling runs end to end.
package org.webrtc;

public class PeerConnectionFactory {
    public static class Options {
        public int networkIgnoreMask;
        public boolean disableEncryption;
        public boolean disableNetworkMonitor;
    }

    public static class Builder {
        private Options options = new Options();

        public Builder setOptions(Options options) {
            this.options = options;
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory(options);
        }
    }

    final Options options;
    private boolean disposed;

    PeerConnectionFactory(Options options) {
        this.options = options;
    }

    public static Builder builder() {
        return new Builder();
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration config, PeerConnection.Observer observer) {
        if (disposed) throw new IllegalStateException("PeerConnectionFactory has been disposed.");
        return new PeerConnection(config, observer);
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
        VideoTrack track = new VideoTrack(id);
        source.tracks.add(track);
        return track;
    }

    public void dispose() {
        disposed = true;
    }
}
