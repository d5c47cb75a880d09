// Local stand-in for the app's REST backend (the remote server behind ApiClient's base URL, APIInterface
// paths v6/v7/v8/...). Keeps everything in memory; uploads go to a temp dir and are served under /files/.
// Settings (system properties): xmpp.host, xmpp.port, xmpp.domain (in-band registration of each new
// user's chat account on the local ejabberd), signal.host (signalling server handed out as ServerIp).
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Backend {
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    final HttpServer http;
    final File upDir;
    final Map<String, Map<Integer, Row>> tables = new HashMap<>();
    final Map<String, Row> tokens = new HashMap<>();
    final Map<String, String> otps = new HashMap<>();
    final Random rnd = new Random();
    // ids differ from one backend instance to the next: chat rooms named after them outlive it on the shared XMPP server
    int seq = 100 + 1000 * rnd.nextInt(1000000);
    final String tag = "x" + Long.toString(System.nanoTime() % 1679616, 36);
    final Users users = new Users(this);
    final Social social = new Social(this);
    final Live live = new Live(this);
    final Market market = new Market(this);
    final Giphy giphy = new Giphy(this);
    static final Map<String, String[]> PAGES = Map.of("terms", new String[] {"Terms and Conditions", "By using the app you agree to use it lawfully and to respect other users."},
            "privacy", new String[] {"Privacy Policy", "We keep your profile, posts and messages only to run the service and share them with no one."},
            "agreement", new String[] {"Marketplace Agreement", "Sellers describe their items truthfully; buyers and sellers settle each sale between themselves."});

    public static class Row extends LinkedHashMap<String, Object> {
        public int i(String k) { Object v = get(k); try { return v == null ? 0 : v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim()); } catch (Exception e) { return 0; } }
        public String s(String k) { Object v = get(k); return v == null ? "" : v.toString(); }
        public boolean b(String k) { Object v = get(k); return v instanceof Boolean ? (Boolean) v : "true".equals(s(k)) || "1".equals(s(k)); }
        @Override public Row put(String k, Object v) { super.put(k, v); return this; }
        public Row put(Object... kv) { for (int j = 0; j + 1 < kv.length; j += 2) super.put((String) kv[j], kv[j + 1]); return this; }
        @SuppressWarnings("unchecked") public List<Object> list(String k) { return (List<Object>) computeIfAbsent(k, x -> new ArrayList<>()); }
        @SuppressWarnings("unchecked") public Set<Integer> set(String k) { return (Set<Integer>) computeIfAbsent(k, x -> new LinkedHashSet<Integer>()); }
    }

    /** A request: query/form/multipart fields, uploaded file URLs by part name, the signed-in user. */
    public class Q extends Row {
        final Map<String, List<String>> files = new LinkedHashMap<>();
        Row me;
        Row me() {
            Row t = tokens.get(s("AccessToken"));
            boolean gone = t == null || t.b("out");
            if (gone || t.b("changed")) throw new Fail(new Row().put("Status", false, "Message", gone ? "Your session has expired, please log in again." : "You are logged in on another device.", gone ? "TokenExpired" : "isDeviceChanged", true));
            return me = row("user", t.i("uid"));
        }
        int uid() { return (me == null ? me() : me).i("id"); }
        String need(String k) { String v = s(k).trim(); if (v.isEmpty()) throw new Fail(no(k + " is required")); return v; }
        int page() { return Math.max(1, i("Page")); }
        String file(String k) { List<String> l = files.get(k); return l == null || l.isEmpty() ? "" : l.get(0); }
        List<String> allFiles() { List<String> r = new ArrayList<>(); files.values().forEach(r::addAll); return r; }
    }

    static class Fail extends RuntimeException { final Row reply; Fail(Row r) { super(r.s("Message"), null, false, false); reply = r; } }

    // ---- replies
    static Row ok(String msg, Object... data) { return new Row().put("Status", true, "Message", msg, "Data", new Row().put(data)); }
    static Row R(Object... kv) { return new Row().put(kv); }
    static <T, V> List<V> map(Collection<T> l, java.util.function.Function<T, V> f) { return l.stream().map(f).toList(); }
    List<Row> us(Collection<Integer> ids) { return ids.stream().map(this::user).filter(Objects::nonNull).toList(); }
    static Row okd(String msg, Row data) { return new Row().put("Status", true, "Message", msg, "Data", data); }
    static Row no(String msg) { return new Row().put("Status", false, "Message", msg, "Data", new Row()); }
    static Fail fail(String msg) { return new Fail(no(msg)); }

    // ---- store
    Map<Integer, Row> tab(String n) { return tables.computeIfAbsent(n, k -> new LinkedHashMap<>()); }
    Row add(String t, Object... kv) { Row r = new Row().put("id", ++seq, "created", now()).put(kv); tab(t).put(r.i("id"), r); return r; }
    Row row(String t, int id) { return tab(t).get(id); }
    Row must(String t, int id, String what) { Row r = row(t, id); if (r == null) throw fail(what + " not found"); return r; }
    List<Row> all(String t, Predicate<Row> f) { return tab(t).values().stream().filter(f).collect(Collectors.toList()); }
    Row first(String t, Predicate<Row> f) { return tab(t).values().stream().filter(f).findFirst().orElse(null); }
    void del(String t, Predicate<Row> f) { tab(t).values().removeIf(f); }
    static <T> List<T> page(List<T> l, Q q) { int n = 20, from = (q.page() - 1) * n; return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + n))); }
    static <T> List<T> rev(List<T> l) { List<T> r = new ArrayList<>(l); Collections.reverse(r); return r; }
    static String now() { SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); f.setTimeZone(TimeZone.getTimeZone("UTC")); return f.format(new Date()); }
    static List<Integer> ids(String csv) { List<Integer> r = new ArrayList<>(); for (String s : csv.split("[,\\s\\[\\]\"]+")) try { if (!s.isEmpty()) r.add(Integer.parseInt(s)); } catch (NumberFormatException ignored) {} return r; }

    // ---- users, shared by the handlers
    Row user(int id) { return row("user", id); }
    boolean friends(int a, int b) { Row u = user(a); return u != null && u.set("friends").contains(b); }
    boolean blocked(int by, int who) { Row u = user(by); return u != null && u.set("blocks").contains(who); }
    String pic(Row u) { return u == null ? "" : u.s("ProfilePic"); }
    String name(Row u) { return u == null ? "" : u.s("DisplayName"); }
    /** The user fields the list beans read, under the names the different callers use. */
    Row card(Row u, int me) {
        if (u == null) return new Row();
        int id = u.i("id");
        return new Row().put("UserID", id, "UserId", id, "userId", id, "FriendId", id, "DisplayName", name(u), "Name", name(u), "UserName", u.s("UserName"),
                "FirstName", u.s("FirstName"), "LastName", u.s("LastName"), "UserImage", pic(u), "ProfilePic", pic(u), "ProfileImage", pic(u), "APIProfileImage", pic(u),
                "CoverPic", u.s("CoverPic"), "ejjaberUserName", u.s("xu"), "EjjaberUserName", u.s("xu"), "isBlockedByMe", blocked(me, id), "IsBlockedByMe", blocked(me, id),
                "IsBlockedbyReceiver", blocked(id, me), "IsBlockedByReceiver", blocked(id, me), "IsFriend", friends(me, id), "isFriend", friends(me, id) ? 1 : 0,
                "IsPrivate", u.b("IsPrivate"), "Email", u.s("Email"), "Phone", u.s("Phone"), "MobileNo", u.s("Phone"), "CountryCode", u.s("CountryCode"), "IsPmAppUser", true);
    }
    Row notify(int to, int from, String type, String text, Object... kv) {
        if (to == from || user(to) == null) return new Row();
        Row f = user(from), n = add("notification", "to", to, "from", from, "NotificationType", type, "Message", text, "SenderName", name(f), "SenderImage", pic(f)).put(kv);
        push(to, from, type, text, kv).put("NotificationID", n.i("id"));
        return n;
    }
    /** An FCM data message to a user, with the keys the app's FCM handler reads ("Type", "message", the sender...); kept until fetched. */
    Row push(int to, int from, String type, String text, Object... kv) {
        if (to == from || user(to) == null) return new Row();
        Row f = user(from);
        return add("push", "to", to, "Type", type, "message", text, "Message", text, "UserID", from, "UserId", from, "DisplayName", name(f), "UserName", name(f),
                "APIProfileImage", pic(f), "ejjaberUserName", f == null ? "" : f.s("xu")).put(kv);
    }
    /** The pushes waiting for a user (as RemoteMessage data), oldest first; fetching delivers them. */
    public synchronized List<Map<String, String>> pushes(int userId) {
        List<Map<String, String>> r = map(all("push", p -> p.i("to") == userId), p -> {
            Map<String, String> m = new LinkedHashMap<>();
            p.forEach((k, v) -> { if (!Set.of("id", "to", "created").contains(k)) m.put(k, v == null ? "" : v.toString()); });
            return m;
        });
        del("push", p -> p.i("to") == userId);
        return r;
    }
    String signal() { return System.getProperty("signal.host", "127.0.0.1:8443"); }

    // ---- XMPP account for a new user (in-band registration on the local ejabberd)
    void registerXmpp(String user, String pass) {
        String domain = System.getProperty("xmpp.domain", "messaging.example");
        try {
            org.jivesoftware.smack.tcp.XMPPTCPConnection c = new org.jivesoftware.smack.tcp.XMPPTCPConnection(
                    org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration.builder().setXmppDomain(domain)
                            .setHost(System.getProperty("xmpp.host", "127.0.0.1")).setPort(Integer.getInteger("xmpp.port", 5222))
                            .setSecurityMode(org.jivesoftware.smack.ConnectionConfiguration.SecurityMode.disabled).setConnectTimeout(3000).build());
            c.connect();
            try {
                org.jivesoftware.smackx.iqregister.AccountManager am = org.jivesoftware.smackx.iqregister.AccountManager.getInstance(c);
                am.sensitiveOperationOverInsecureConnection(true);
                am.createAccount(org.jxmpp.jid.parts.Localpart.from(user), pass);
            } finally { c.disconnect(); }
        } catch (Throwable e) {
            System.err.println("localserver: XMPP registration of " + user + "@" + domain + " failed: " + e);
        }
    }

    // ---- HTTP
    Backend(int port) throws IOException {
        upDir = Files.createTempDirectory("localserver-uploads").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public static Backend start(int port) {
        try { return new Backend(port); } catch (IOException e) { throw new RuntimeException(e); }
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    /** The one-time code last sent to a phone number by sync/generateOTP (no SMS here). */
    public synchronized String otp(String phone) { return otps.get(phone.replaceAll("[^0-9]", "")); }

    public static void main(String[] a) {
        System.out.println(start(a.length > 0 ? Integer.parseInt(a[0]) : 0).baseUrl());
    }

    void serve(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            if (path.startsWith("files/")) {
                File f = new File(upDir, new File(path.substring(6)).getName());
                if (!f.isFile()) { send(x, 404, no("File not found")); return; }
                String ct = Files.probeContentType(f.toPath());
                x.getResponseHeaders().set("Content-Type", ct == null ? "application/octet-stream" : ct);
                x.sendResponseHeaders(200, f.length());
                try (OutputStream o = x.getResponseBody()) { Files.copy(f.toPath(), o); }
                return;
            }
            if (giphy.serve(x, path)) return;
            if (path.startsWith("pages/")) {
                String[] p = PAGES.get(path.substring(6));
                if (p == null) { send(x, 404, no("Page not found")); return; }
                raw(x, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p[0] + "</title></head><body><h1>" + p[0] + "</h1><p>" + p[1] + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Q q = new Q();
            parse(x.getRequestURI().getRawQuery(), q);
            byte[] body = x.getRequestBody().readAllBytes();
            String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/")) multipart(body, ct, q);
            else if (body.length > 0) parse(new String(body, StandardCharsets.UTF_8), q);
            String ep = path.replaceFirst("^v\\d+/", "");
            Row r;
            synchronized (this) {
                try {
                    r = route(ep, q);
                } catch (Fail f) { r = f.reply; }
            }
            if (r == null) send(x, 404, no("Unknown API " + path));
            else send(x, 200, r);
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, no("Server error: " + e));
        }
    }

    static final Set<String> PUBLIC = Set.of("user/checkUserDetail", "sync/generateOTP", "sync/otpVerify", "user/register", "user/logincheck", "user/login",
            "user/resendEmail", "user/forgot_password", "user/country_list", "user/state_list", "user/city_list");

    Row route(String ep, Q q) {
        if (!PUBLIC.contains(ep)) q.me();
        Row r = users.call(ep, q);
        if (r == null) r = social.call(ep, q);
        if (r == null) r = live.call(ep, q);
        return r != null ? r : market.call(ep, q);
    }

    static void send(HttpExchange x, int code, Row r) throws IOException {
        byte[] b = GSON.toJson(r).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(code, b.length);
        try (OutputStream o = x.getResponseBody()) { o.write(b); }
    }

    static void raw(HttpExchange x, String ct, byte[] b) throws IOException {
        x.getResponseHeaders().set("Content-Type", ct);
        x.sendResponseHeaders(200, b.length);
        try (OutputStream o = x.getResponseBody()) { o.write(b); }
    }

    static void parse(String s, Row q) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8), v = e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8);
            q.put(k.trim(), v);
        }
    }

    void multipart(byte[] body, String ct, Q q) throws IOException {
        String bnd = ct.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] sep = ("--" + bnd).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, sep, start);
            if (next < 0) break;
            int hEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hEnd > 0 && hEnd < next) {
                String head = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
                int from = hEnd + 4, to = next - 2;
                String name = head.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=")) {
                    String fn = head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1").replaceAll("[^A-Za-z0-9._-]", "_");
                    File f = new File(upDir, (++seq) + "_" + (fn.isEmpty() ? "file" : fn));
                    Files.write(f.toPath(), Arrays.copyOfRange(body, from, Math.max(from, to)));
                    q.files.computeIfAbsent(name, k -> new ArrayList<>()).add(baseUrl() + "files/" + f.getName());
                } else q.put(name, new String(body, from, Math.max(0, to - from), StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static int indexOf(byte[] a, byte[] p, int from) {
        outer:
        for (int i = from; i <= a.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }
}
