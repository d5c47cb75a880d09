// Stand-in for org.webrtc.PeerConnection (Google's native WebRTC engine; see PeerConnectionFactory). No media
// flows: offers/answers are SDP text written from the added tracks, the constraints and the remote offer; after
// setLocalDescription one host candidate on 127.0.0.1 is trickled; ICE and the connection report CONNECTED once
// both descriptions are set and a remote candidate came; close() and dispose() report CLOSED. No statistics are measured:
// getStats answers an empty report. Observer callbacks run on one engine "signalling" thread, as the native
// engine's do.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PeerConnection {
    /**
     * The library's enums have more states: HAVE_LOCAL_PRANSWER and HAVE_REMOTE_PRANSWER for
     * signalling, COMPLETED for ICE, and NEW for the connection and for gathering; none of these
     * can be reported here.
     */
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, FAILED, DISCONNECTED, CLOSED }

    public enum PeerConnectionState { CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum IceGatheringState { GATHERING, COMPLETE }

    /**
     * The library's IceServer keeps its URI for STUN or TURN lookups; here the uri and
     * RTCConfiguration's server list are dropped, and no candidate comes from a server.
     */
    public static class IceServer {
        @Deprecated
        public IceServer(String uri) {}
    }

    public static class RTCConfiguration {
        public RTCConfiguration(List<IceServer> iceServers) {}
    }

    /**
     * The library's observer also declares onIceConnectionReceivingChange, onRemoveStream and
     * onDataChannel; this one omits them, and nothing here calls onIceCandidatesRemoved or
     * onRenegotiationNeeded.
     */
    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onConnectionChange(PeerConnectionState newState) {}

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRenegotiationNeeded();
    }

    static final ExecutorService SIGNALING = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "webrtc-signaling");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicInteger PORTS = new AtomicInteger(50000);
    private static final Random RANDOM = new Random();
    private static final String[][] AUDIO = {{"111", "opus/48000/2"}};
    private static final String[][] VIDEO = {{"96", "VP8/90000"}, {"98", "VP9/90000"}, {"102", "H264/90000"}};

    private final Observer observer;
    private final List<MediaStreamTrack> tracks = new ArrayList<>();
    private int remoteTracks;
    private final String ufrag = token(4);
    private final String pwd = token(24);
    private final String fingerprint = fingerprint();
    private final long sessionId = RANDOM.nextLong() & Long.MAX_VALUE;
    private final int port = PORTS.incrementAndGet();
    private int version = 2;
    private volatile SessionDescription local;
    private volatile SessionDescription remote;
    private volatile SignalingState signaling = SignalingState.STABLE;
    private volatile IceConnectionState ice = IceConnectionState.NEW;
    private boolean gathered;
    private boolean remoteCandidate;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    /**
     * The library returns the RtpSender it creates for the track; this returns nothing and ignores
     * the stream ids.
     */
    public void addTrack(MediaStreamTrack track, List<String> streamIds) {
        synchronized (tracks) {
            tracks.add(track);
        }
    }

    public void createOffer(SdpObserver o, MediaConstraints constraints) {
        SIGNALING.execute(() -> {
            if (closed()) { o.onCreateFailure("PeerConnection is closed."); return; }
            List<String> sections = new ArrayList<>();
            for (String kind : new String[] {"audio", "video"}) {
                boolean send = track(kind) != null;
                boolean recv = constraints != null && "true".equalsIgnoreCase(constraints.get(receiveKey(kind)));
                if (send || recv) sections.add(section(kind, String.valueOf(sections.size()), direction(send, recv), "actpass", codecs(kind, null)));
            }
            o.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp(sections)));
        });
    }

    public void createAnswer(SdpObserver o, MediaConstraints constraints) {
        SIGNALING.execute(() -> {
            SessionDescription offer = remote;
            if (closed() || offer == null || offer.type != SessionDescription.Type.OFFER) {
                o.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription with an offer.");
                return;
            }
            List<String> sections = new ArrayList<>();
            for (String m : media(offer.description)) {
                String kind = kind(m);
                String dir = dir(m);
                boolean send = track(kind) != null && dir.contains("recv");
                boolean recv = (dir.equals("sendrecv") || dir.equals("sendonly"))
                        && !(constraints != null && "false".equalsIgnoreCase(constraints.get(receiveKey(kind))));
                String mid = attr(m, "a=mid:");
                sections.add(section(kind, mid == null ? String.valueOf(sections.size()) : mid, direction(send, recv), "active", codecs(kind, m)));
            }
            o.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp(sections)));
        });
    }

    /**
     * The engine refuses a description that doesn't fit the signalling state, such as an answer
     * with no remote offer; here any description is accepted, and every type but OFFER gives
     * STABLE.
     */
    public void setLocalDescription(SdpObserver o, SessionDescription sdp) {
        SIGNALING.execute(() -> {
            if (closed()) { o.onSetFailure("PeerConnection is closed."); return; }
            local = sdp;
            setSignaling(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
            o.onSetSuccess();
            if (!gathered) {
                gathered = true;
                observer.onIceGatheringChange(IceGatheringState.GATHERING);
                List<String> m = media(sdp.description);
                if (!m.isEmpty()) {
                    String mid = attr(m.get(0), "a=mid:");
                    observer.onIceCandidate(new IceCandidate(mid == null ? "0" : mid, 0, "candidate:" + (1 + RANDOM.nextInt(1 << 30))
                            + " 1 udp 2122260223 127.0.0.1 " + port + " typ host generation 0 ufrag " + ufrag));
                }
                observer.onIceGatheringChange(IceGatheringState.COMPLETE);
            }
            maybeConnect();
        });
    }

    public void setRemoteDescription(SdpObserver o, SessionDescription sdp) {
        SIGNALING.execute(() -> {
            if (closed()) { o.onSetFailure("PeerConnection is closed."); return; }
            // The engine parses the whole description and fails on any malformed line; this checks
            // only the leading version line.
            if (sdp.description == null || !sdp.description.startsWith("v=0")) { o.onSetFailure("Failed to parse SessionDescription."); return; }
            remote = sdp;
            setSignaling(sdp.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            o.onSetSuccess();
            MediaStream stream = new MediaStream();
            for (String m : media(sdp.description)) {
                String dir = dir(m);
                if (!dir.equals("sendrecv") && !dir.equals("sendonly")) continue;
                String id = "remote-" + kind(m) + "-" + remoteTracks++;
                MediaStreamTrack t = kind(m).equals("audio") ? new AudioTrack(id) : new VideoTrack(id);
                if (t instanceof AudioTrack) stream.audioTracks.add((AudioTrack) t); else stream.videoTracks.add((VideoTrack) t);
                if (attr(m, "a=candidate:") != null) remoteCandidate = true;
            }
            if (!stream.audioTracks.isEmpty() || !stream.videoTracks.isEmpty()) observer.onAddStream(stream);
            maybeConnect();
        });
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        if (closed() || remote == null) return false;
        SIGNALING.execute(() -> {
            // Any candidate counts, whatever its text; the engine parses it and may refuse it.
            remoteCandidate = true;
            maybeConnect();
        });
        return true;
    }

    /**
     * The candidates are ignored; the engine removes them and returns its own result.
     */
    public boolean removeIceCandidates(IceCandidate[] candidates) {
        return !closed();
    }

    /**
     * The bitrate limits are ignored and true is always returned; the engine applies them to its
     * senders.
     */
    public boolean setBitrate(Integer min, Integer current, Integer max) {
        return true;
    }

    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        if (closed()) return false;
        SIGNALING.execute(() -> statsObserver.onComplete(new StatsReport[0]));
        return true;
    }

    public SessionDescription getLocalDescription() {
        return local;
    }

    public SessionDescription getRemoteDescription() {
        return remote;
    }

    public void close() {
        SIGNALING.execute(() -> {
            if (closed()) return;
            ice = IceConnectionState.CLOSED;
            setSignaling(SignalingState.CLOSED);
            observer.onIceConnectionChange(IceConnectionState.CLOSED);
            observer.onConnectionChange(PeerConnectionState.CLOSED);
        });
    }

    public void dispose() {
        close();
    }

    private boolean closed() {
        return ice == IceConnectionState.CLOSED;
    }

    private void setSignaling(SignalingState s) {
        if (signaling == s) return;
        signaling = s;
        observer.onSignalingChange(s);
    }

    private void maybeConnect() {
        if (ice != IceConnectionState.NEW || local == null || remote == null || !remoteCandidate) return;
        ice = IceConnectionState.CHECKING;
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        observer.onConnectionChange(PeerConnectionState.CONNECTING);
        ice = IceConnectionState.CONNECTED;
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        observer.onConnectionChange(PeerConnectionState.CONNECTED);
    }

    private MediaStreamTrack track(String kind) {
        synchronized (tracks) {
            for (MediaStreamTrack t : tracks) if (t.kind().equals(kind)) return t;
        }
        return null;
    }

    private long ssrc(MediaStreamTrack t) {
        return (ufrag + t.id()).hashCode() & 0xffffffffL;
    }

    private static String receiveKey(String kind) {
        return kind.equals("audio") ? "OfferToReceiveAudio" : "OfferToReceiveVideo";
    }

    private static String direction(boolean send, boolean recv) {
        return send ? (recv ? "sendrecv" : "sendonly") : (recv ? "recvonly" : "inactive");
    }

    // Our codecs of a kind; in an answer only those the offer section names too.
    private static List<String[]> codecs(String kind, String offerSection) {
        List<String[]> out = new ArrayList<>();
        for (String[] c : kind.equals("audio") ? AUDIO : VIDEO) {
            String name = c[1].substring(0, c[1].indexOf('/'));
            if (offerSection == null || offerSection.toUpperCase().contains(" " + name.toUpperCase() + "/")) out.add(c);
        }
        return out;
    }

    private String section(String kind, String mid, String dir, String setup, List<String[]> codecs) {
        StringBuilder b = new StringBuilder("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF");
        for (String[] c : codecs) b.append(' ').append(c[0]);
        b.append("\r\nc=IN IP4 0.0.0.0\r\na=rtcp:9 IN IP4 0.0.0.0\r\na=ice-ufrag:").append(ufrag)
                .append("\r\na=ice-pwd:").append(pwd).append("\r\na=fingerprint:sha-256 ").append(fingerprint)
                .append("\r\na=setup:").append(setup).append("\r\na=mid:").append(mid).append("\r\na=").append(dir)
                .append("\r\na=rtcp-mux\r\n");
        for (String[] c : codecs) b.append("a=rtpmap:").append(c[0]).append(' ').append(c[1]).append("\r\n");
        MediaStreamTrack t = track(kind);
        if (t != null && dir.startsWith("send")) b.append("a=ssrc:").append(ssrc(t)).append(" msid:ARDAMS ").append(t.id()).append("\r\n");
        return b.toString();
    }

    private String sdp(List<String> sections) {
        StringBuilder b = new StringBuilder("v=0\r\no=- ").append(sessionId).append(' ').append(version++)
                .append(" IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE");
        for (String s : sections) b.append(' ').append(attr(s, "a=mid:"));
        b.append("\r\na=msid-semantic: WMS ARDAMS\r\n");
        for (String s : sections) b.append(s);
        return b.toString();
    }

    static List<String> media(String sdp) {
        List<String> out = new ArrayList<>();
        if (sdp == null) return out;
        String[] parts = sdp.split("\r?\n(?=m=)");
        for (int i = 1; i < parts.length; i++) out.add(parts[i].trim());
        return out;
    }

    private static String kind(String section) {
        return section.substring(2, section.indexOf(' '));
    }

    private static String dir(String section) {
        for (String d : new String[] {"sendrecv", "sendonly", "recvonly", "inactive"}) if (section.contains("a=" + d)) return d;
        return "sendrecv";
    }

    private static String attr(String section, String prefix) {
        for (String line : section.split("\r?\n")) if (line.startsWith(prefix)) return line.substring(prefix.length()).trim();
        return null;
    }

    private static String token(int n) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789+/";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return b.toString();
    }

    private static String fingerprint() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 32; i++) b.append(i == 0 ? "" : ":").append(String.format("%02X", RANDOM.nextInt(256)));
        return b.toString();
    }
}
