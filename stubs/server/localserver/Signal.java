// Local stand-in for the call and portal signalling server (a Kurento-style media server speaking JSON over a
// WebSocket at the ServerIp the backend hands out). It keeps rooms of publishers (a portal presenter or the
// members of a call) and their viewers/subscribers, answers each message id the app sends, and relays between
// them. Media is a device here: the server writes its SDP answers (and its offers to viewers and subscribers)
// from the offers it got, and sends one loopback host candidate per session, whose message names the session it is
// for as the app does (its publisher session, or the session named in its answer).
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class Signal extends WebSocketServer {
    static final class Session {
        final WebSocket ws;
        final String id;
        final Room room;
        final JsonObject info;
        final int mediaPort;
        String offer;
        String answer;
        Session target;
        boolean screen;
        boolean connected;
        String audioStatus = "";
        int candidates;

        Session(WebSocket ws, String id, Room room, JsonObject info, int mediaPort) {
            this.ws = ws;
            this.id = id;
            this.room = room;
            this.info = info;
            this.mediaPort = mediaPort;
        }

        String user() { return str(info, "userId"); }
    }

    static final class Room {
        final String name;
        final int number;
        final List<Session> publishers = new ArrayList<>();
        final List<Session> viewers = new ArrayList<>();
        boolean paused;
        JsonObject forward;

        Room(String name, int number) {
            this.name = name;
            this.number = number;
        }

        Session presenter() {
            for (Session s : publishers) if (s.screen) return s;
            return publishers.isEmpty() ? null : publishers.get(0);
        }
    }

    final Map<String, Room> rooms = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    /** Every message received, in order (for tests and logs). */
    public final List<JsonObject> received = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private final CountDownLatch started = new CountDownLatch(1);
    private final Random random = new Random();

    Signal(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    public static Signal start(int port) {
        Signal s = new Signal(port);
        s.start();
        try {
            if (!s.started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("signalling server did not start");
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return s;
    }

    public int port() {
        return getPort();
    }

    @Override
    public void stop() {
        try {
            super.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket ws, ClientHandshake handshake) {}

    @Override
    public void onError(WebSocket ws, Exception e) {
        System.err.println("Signal: " + e);
    }

    @Override
    public synchronized void onMessage(WebSocket ws, String text) {
        JsonObject m;
        try {
            m = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            send(ws, msg("error", "response", "rejected", "message", "Invalid JSON"));
            return;
        }
        received.add(m);
        String id = str(m, "id");
        switch (id) {
            case "joinRoomPresenter": publish(ws, m, "joinRoomPresenterResponse", false); break;
            case "presenter": publish(ws, m, "presenterResponse", true); break;
            case "joinRoomScreenPresenter": publish(ws, m, "joinRoomScreenPresenterResponse", true); break;
            case "joinRoomScreenPresenterWithDualAudio": publish(ws, m, "joinRoomScreenPresenterWithDualAudioResponse", true); break;
            case "joinRoomScreenViewer": view(ws, m); break;
            case "viewerAnswerSDP": viewerAnswer(ws, m); break;
            case "onIceCandidate": case "onIceCandidateVF": for (Session s : own(ws)) s.candidates++; break;
            case "voiceCallConnect": case "voiceCallDisconnect": voiceCall(ws, m, id.equals("voiceCallConnect")); break;
            case "setAudioStatus": {
                Session s = publisher(ws, str(m, "roomName"));
                if (s != null) s.audioStatus = str(m, "audioStatus");
                break;
            }
            case "portalPause": case "portalResume": for (Session s : own(ws)) if (s.screen) s.room.paused = id.equals("portalPause"); break;
            case "forwardRTP": case "forwardRTPWithDualAudio": case "forwardRTPAudio2": for (Session s : own(ws)) if (s.screen) s.room.forward = m; break;
            case "keepAlive": case "changeOrientationPresenter": case "sendTestMessage": case "qualityReportMessage": break;
            default: send(ws, msg("error", "response", "rejected", "message", "Unknown message id " + id));
        }
    }

    @Override
    public synchronized void onClose(WebSocket ws, int code, String reason, boolean remote) {
        for (Session s : own(ws)) leave(s);
    }

    // A presenter or call member offers its media: the server answers it and sends its candidate. In a call,
    // the newcomer and each member already in the room are offered each other's stream (publisherJoined).
    private void publish(WebSocket ws, JsonObject m, String reply, boolean screen) {
        String sdp = str(m, "sdpOffer");
        String roomName = str(m, "roomName").isEmpty() ? "presenter-" + Integer.toHexString(System.identityHashCode(ws)) : str(m, "roomName");
        if (!sdp.startsWith("v=0")) {
            send(ws, msg(reply, "response", "rejected", "message", "Invalid SDP offer"));
            return;
        }
        Room room = rooms.computeIfAbsent(roomName, n -> new Room(n, rooms.size() + 1));
        Session live = room.presenter();
        if (screen && live != null && live.screen && live.ws != ws) {
            send(ws, msg(reply, "response", "rejected", "message", "This portal is already live"));
            return;
        }
        Session s = add(ws, room, m);
        s.screen = screen;
        s.offer = sdp;
        s.answer = answer(sdp);
        room.publishers.add(s);
        JsonObject r = msg(reply, "response", "accepted", "message", s.id, "sdpAnswer", s.answer, "serverRoomId", String.valueOf(room.number));
        send(ws, r);
        candidate(s, s.answer, s.id);
        if (screen) return;
        for (Session p : room.publishers) {
            if (p == s) continue;
            send(ws, publisherJoined(p));
            send(p.ws, publisherJoined(s));
        }
    }

    private JsonObject publisherJoined(Session p) {
        return msg("publisherJoined", "response", "accepted", "message", p.id, "sdpAnswer", offerFrom(p.offer, null), "userId", p.user(),
                "personName", str(p.info, "personName"));
    }

    // A viewer joins a live room: the server offers it what the presenter sends (all of it, or only the audio).
    private void view(WebSocket ws, JsonObject m) {
        String reply = "joinRoomScreenViewerResponse";
        Room room = rooms.get(str(m, "roomName"));
        Session p = room == null ? null : room.presenter();
        if (p == null) {
            send(ws, msg(reply, "response", "rejected", "message", "This portal is not live"));
            return;
        }
        String streamType = str(m, "streamType").isEmpty() ? "video" : str(m, "streamType");
        String offer = offerFrom(p.offer, streamType.equalsIgnoreCase("audio") ? "audio" : null);
        Session v = add(ws, room, m);
        v.target = p;
        v.offer = offer;
        room.viewers.add(v);
        JsonObject r = msg(reply, "response", "accepted", "message", v.id, "sdpAnswer", offer, "streamType", streamType,
                "deviceType", str(p.info, "deviceType").isEmpty() ? "android" : str(p.info, "deviceType"));
        r.addProperty("containsDualAudio", p.info.has("containsDualAudio") && p.info.get("containsDualAudio").getAsBoolean());
        send(ws, r);
        viewers(room);
    }

    // The answer of a viewer (name = its session id) or of a call member to another member's stream
    // (name = that member's session id).
    private void viewerAnswer(WebSocket ws, JsonObject m) {
        String sdp = str(m, "sdpAnswer");
        Session s = sessions.get(str(m, "name"));
        if (s == null || !sdp.startsWith("v=0")) {
            send(ws, msg("error", "response", "rejected", "message", s == null ? "Unknown session " + str(m, "name") : "Invalid SDP answer"));
            return;
        }
        if (s.ws != ws) {
            Session sub = add(ws, s.room, m);
            sub.target = s;
            sub.offer = offerFrom(s.offer, null);
            s = sub;
        }
        s.answer = sdp;
        candidate(s, s.offer, str(m, "name"));
    }

    private void voiceCall(WebSocket ws, JsonObject m, boolean connect) {
        Session s = publisher(ws, str(m, "roomName"));
        if (s == null || s.connected == connect) return;
        s.connected = connect;
        String user = str(m, "userId");
        for (Session p : s.room.publishers) {
            if (p.ws == ws) continue;
            send(p.ws, msg(connect ? "voiceCallConnected" : "voiceCallDisconnected", "message", user, "userId", user));
            if (connect && p.connected) send(ws, msg("voiceCallConnected", "message", p.user(), "userId", p.user()));
        }
        if (!connect) leave(s);
    }

    private void leave(Session s) {
        if (!sessions.containsKey(s.id)) return;
        sessions.remove(s.id);
        Room room = s.room;
        if (room.publishers.remove(s)) {
            if (s.connected) {
                for (Session p : room.publishers) send(p.ws, msg("voiceCallDisconnected", "message", s.user(), "userId", s.user()));
            }
            for (Session v : new ArrayList<>(room.viewers)) {
                if (v.target != s) continue;
                send(v.ws, msg("stopCommunication", "message", "The presenter has left"));
                room.viewers.remove(v);
                sessions.remove(v.id);
            }
            sessions.values().removeIf(x -> x.target == s);
        } else if (room.viewers.remove(s)) {
            viewers(room);
        }
        if (room.publishers.isEmpty() && room.viewers.isEmpty()) rooms.remove(room.name);
    }

    private void viewers(Room room) {
        Session p = room.presenter();
        if (p == null || !p.screen) return;
        JsonObject r = msg("getAllPortalViewers", "message", String.valueOf(room.viewers.size()));
        JsonArray list = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (Session v : room.viewers) {
            if (!seen.add(v.user() + "/" + str(v.info, "personName"))) continue;
            list.add(msg(null, "userId", v.user(), "personName", str(v.info, "personName"), "photoURL", str(v.info, "photoURL")));
        }
        r.add("viewers", list);
        send(p.ws, r);
    }

    private Session add(WebSocket ws, Room room, JsonObject info) {
        Session s = new Session(ws, String.valueOf(ids.incrementAndGet()), room, info, 40000 + ids.get() % 20000);
        sessions.put(s.id, s);
        return s;
    }

    private List<Session> own(WebSocket ws) {
        List<Session> out = new ArrayList<>();
        for (Session s : sessions.values()) if (s.ws == ws) out.add(s);
        return out;
    }

    private Session publisher(WebSocket ws, String roomName) {
        for (Session s : own(ws)) if (s.room.publishers.contains(s) && (roomName.isEmpty() || s.room.name.equals(roomName))) return s;
        return null;
    }

    private void candidate(Session s, String sdp, String name) {
        List<String> secs = sections(sdp);
        JsonObject c = msg(null, "candidate", "candidate:" + (1 + random.nextInt(1 << 30)) + " 1 udp 2122260223 127.0.0.1 " + s.mediaPort
                + " typ host generation 0", "sdpMid", secs.isEmpty() ? "0" : mid(secs.get(0), 0));
        c.addProperty("sdpMLineIndex", 0);
        JsonObject r = msg("iceCandidate", "message", name);
        r.add("candidate", c);
        send(s.ws, r);
    }

    private static void send(WebSocket ws, JsonObject m) {
        if (ws.isOpen()) ws.send(m.toString());
    }

    static JsonObject msg(String id, String... kv) {
        JsonObject o = new JsonObject();
        if (id != null) o.addProperty("id", id);
        for (int i = 0; i + 1 < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    // ---- SDP
    static List<String> sections(String sdp) {
        List<String> out = new ArrayList<>();
        String[] parts = sdp.split("\r?\n(?=m=)");
        for (int i = 1; i < parts.length; i++) out.add(parts[i].trim());
        return out;
    }

    static String kind(String sec) {
        return sec.substring(2, sec.indexOf(' '));
    }

    static String dir(String sec) {
        for (String d : new String[] {"sendrecv", "sendonly", "recvonly", "inactive"}) if (sec.contains("a=" + d)) return d;
        return "sendrecv";
    }

    static String mid(String sec, int index) {
        for (String l : sec.split("\r?\n")) if (l.startsWith("a=mid:")) return l.substring(6).trim();
        return String.valueOf(index);
    }

    static List<String> rtpmaps(String sec) {
        List<String> out = new ArrayList<>();
        for (String l : sec.split("\r?\n")) if (l.startsWith("a=rtpmap:")) out.add(l.substring(9).trim());
        return out;
    }

    private String token(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(36)));
        return b.toString();
    }

    /**
     * The fingerprint is 32 random bytes in hex, new on each call, not the SHA-256 hash of a DTLS
     * certificate that SDP for DTLS-SRTP is meant to carry, so it matches no certificate and only
     * has the right format.
     */
    private String fingerprint() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 32; i++) b.append(i == 0 ? "" : ":").append(String.format("%02X", random.nextInt(256)));
        return b.toString();
    }

    private String section(String kind, String mid, String dir, String setup, List<String> codecs, String ufrag, String pwd) {
        StringBuilder b = new StringBuilder("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF");
        for (String c : codecs) b.append(' ').append(c, 0, c.indexOf(' '));
        b.append("\r\nc=IN IP4 0.0.0.0\r\na=ice-ufrag:").append(ufrag).append("\r\na=ice-pwd:").append(pwd)
                .append("\r\na=fingerprint:sha-256 ").append(fingerprint())
                .append("\r\na=setup:").append(setup).append("\r\na=mid:").append(mid).append("\r\na=").append(dir).append("\r\na=rtcp-mux\r\n");
        for (String c : codecs) b.append("a=rtpmap:").append(c).append("\r\n");
        return b.toString();
    }

    private String sdp(List<String> secs, List<String> mids) {
        return "v=0\r\no=- " + (random.nextLong() & Long.MAX_VALUE) + " 2 IN IP4 127.0.0.1\r\ns=Kurento Media Server\r\nt=0 0\r\na=group:BUNDLE "
                + String.join(" ", mids) + "\r\n" + String.join("", secs);
    }

    /** The server's answer to a publisher's offer: the first codec of each section, the direction mirrored. */
    String answer(String offer) {
        List<String> secs = new ArrayList<>(), mids = new ArrayList<>();
        String ufrag = token(4), pwd = token(24);
        int i = 0;
        for (String sec : sections(offer)) {
            String d = dir(sec);
            String mine = d.equals("sendonly") ? "recvonly" : d.equals("recvonly") ? "sendonly" : d;
            List<String> codecs = rtpmaps(sec);
            String mid = mid(sec, i++);
            mids.add(mid);
            secs.add(section(kind(sec), mid, mine, "active", codecs.isEmpty() ? codecs : codecs.subList(0, 1), ufrag, pwd));
        }
        return sdp(secs, mids);
    }

    /** The server's offer of a publisher's stream to a viewer/subscriber: each section the publisher sends. */
    String offerFrom(String publisherOffer, String onlyKind) {
        List<String> secs = new ArrayList<>(), mids = new ArrayList<>();
        String ufrag = token(4), pwd = token(24);
        for (String sec : sections(publisherOffer)) {
            String d = dir(sec);
            if (!(d.equals("sendrecv") || d.equals("sendonly")) || (onlyKind != null && !onlyKind.equals(kind(sec)))) continue;
            String mid = String.valueOf(mids.size());
            mids.add(mid);
            secs.add(section(kind(sec), mid, "sendonly", "actpass", rtpmaps(sec), ufrag, pwd));
        }
        return sdp(secs, mids);
    }

    public static void main(String[] args) {
        Signal s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Signalling server on 127.0.0.1:" + s.port());
    }
}
