/*
 * Answers portal, call, call-history and voice-mail endpoints by name in call(), keeping portals,
 * calls, shares and voice mails as rows in the backend's tables and telling other users through
 * pushes and notifications; an unknown endpoint gives null. A call row tracks its users in sets
 * (members, joined, left, rejected, ringing), from which onCall and talking work out who receives
 * each status push. A call ends when its caller leaves, when any user leaves a call with no group,
 * when everyone who joined a group call has left, or when every member except the caller has
 * rejected it.
 */
package localserver;

import java.util.*;
import java.util.stream.Collectors;
import localserver.Backend.Q;
import localserver.Backend.Row;
import static localserver.Backend.*;

/** portal/*, audio_call/*, video_call/*, voice_mail/* and the call history of the stand-in backend. */
class Live {
    final Backend b;
    Live(Backend b) { this.b = b; }

    String streamServer() { return System.getProperty("stream.server", "127.0.0.1:1935"); }
    String streamDomain() { return System.getProperty("stream.domain", "live"); }
    Row servers(Row r) { return r.put("ServerIp", b.signal(), "StreamServer", streamServer(), "StreamDomain", streamDomain()); }

    // ---- portals
    boolean isPublic(Row p) { return p.s("type").toLowerCase().contains("public"); }
    Row portal(Row p, int me) {
        Row u = b.user(p.i("uid"));
        return servers(R("PortalID", p.i("id"), "PortalId", p.i("id"), "PortalName", p.s("name"), "UserID", p.i("uid"), "UserName", b.name(u), "DisplayName", b.name(u),
                "APIProfileImage", b.pic(u), "ImageURL", b.pic(u), "PortalCreatedTime", p.s("created"), "VideoURL", p.s("video"), "ThumbPortalVideo", p.s("thumb"), "SessionType", p.s("type"),
                "IsInSeason", b.first("episode", e -> e.i("portal") == p.i("id")) != null, "ViewCount", "" + p.set("seen").size(), "PortalViewersCount", p.set("viewers").size(),
                "IsStreamingCountinueForLive", p.b("live"), "IsLive", p.b("live"), "width", 0, "height", 0, "colorCode", "", "Type", 1, "MediaType", 2, "FileName", p.s("name")));
    }
    List<Row> portals(Q q, java.util.function.Predicate<Row> f) { int me = q.uid(); return map(page(rev(b.all("portal", f::test)), q), p -> portal(p, me)); }
    Row myPortal(Q q, String k) { Row p = b.must("portal", q.i(k), "Portal"); if (p.i("uid") != q.uid()) throw fail("This is not your portal"); return p; }
    void invite(Row p, Collection<Integer> to, Q q, String type, String text) {
        for (int t : to) b.notify(t, q.uid(), type, b.name(q.me) + text + p.s("name"), "PortalID", p.i("id"), "PortalName", p.s("name"), "portalid", p.i("id"), "portalname", p.s("name"),
                "title", p.s("name"), "ServerIp", b.signal(), "StreamServer", streamServer(), "StreamDomain", streamDomain());
    }

    // ---- calls
    int callId(Q q) {
        for (String k : q.keySet()) if (k.matches("(?i).*call.*id") && !k.equalsIgnoreCase("CallerID") && q.i(k) > 0) return q.i(k);
        return q.i("Id");
    }
    int peer(Q q) {
        for (String k : new String[]{"ReceiverID", "ReceiverId", "ReceiverUserID", "ReceverId", "FriendID", "FriendId", "ToUserId", "UserID", "UserId"})
            if (q.i(k) > 0 && q.i(k) != q.uid()) return q.i(k);
        return 0;
    }
    Row startCall(Q q, String kind) {
        int me = q.uid();
        Row c = b.add("call", "kind", kind, "caller", me, "status", "ringing");
        c.set("members").add(me); c.set("joined").add(me);
        if (kind.startsWith("Group")) {
            Row g = b.row("group", q.i(q.s("GroupID").isEmpty() ? "GroupId" : "GroupID"));
            if (g == null) { b.tab("call").remove(c.i("id")); throw fail("Group not found"); }
            List<Integer> sel = ids(q.s("UserIds") + "," + q.s("MemberIds") + "," + q.s("Members"));
            c.put("group", g.i("id")); c.set("members").addAll(sel.isEmpty() ? g.set("members") : sel);
        } else {
            int o = peer(q);
            if (b.user(o) == null) { b.tab("call").remove(c.i("id")); throw fail("User not found"); }
            if (b.blocked(o, me) || b.blocked(me, o)) { b.tab("call").remove(c.i("id")); throw fail("You can't call this user"); }
            c.set("members").add(o);
        }
        for (int m : c.set("members")) ring(c, m, q.me);
        String idKey = kind.equals("AudioCall") ? "AudioCallID" : kind.equals("VideoCall") ? "VideoCallID" : kind.equals("GroupAudioCall") ? "GroupAudioCallID" : "GroupVideoCallID";
        return ok("Calling", "CallId", c.i("id"), "VoiceCallId", c.i("id"), "VoiceCallID", c.i("id"), idKey, c.i("id"), "ServerIp", b.signal(), "RoomName", "call" + c.i("id"), "GroupID", c.i("group"));
    }
    /** The incoming-call push the app's FCM handler opens the call screen from ("GroupCall" / "GroupVideoCall", the call id under that name). */
    void ring(Row c, int to, Row from) {
        boolean v = c.s("kind").contains("Video"); Row g = b.row("group", c.i("group"));
        b.push(to, from.i("id"), v ? "GroupVideoCall" : "GroupCall", b.name(from) + " is calling you", v ? "GroupVideoCall" : "GroupAudioCall", c.i("id"), "VoiceCallId", c.i("id"),
                "GroupID", c.i("group"), "GroupName", g == null ? b.name(from) : g.s("name"), "GroupLogo", g == null ? b.pic(from) : g.s("icon"), "IsGroupCall", g == null ? 0 : 1,
                "CallCreatorUserId", c.i("caller"), "CallerID", c.i("caller"), "ServerIp", b.signal());
    }
    /** Tells members of the call that a member's state changed ("Accept", "Reject", "CallEnd", "FinalCallEnd", "RemoveByCreator"...). */
    void callStatus(Row c, int who, String st, Collection<Integer> to) {
        String text = st.equals("FinalCallEnd") ? "The call has ended" : b.name(b.user(who)) + (st.equals("Accept") ? " joined the call" : st.contains("Remove") ? " was removed from the call" : st.equals("Ringing") ? " is ringing" : st.equals("Reject") ? " declined the call" : " left the call");
        for (int m : new ArrayList<>(to)) if (m != who || st.contains("Remove")) b.push(m, m == who ? c.i("caller") : who, c.s("kind").contains("Video") ? "GroupCallVideoStatus" : "GroupCallStatus",
                text, "Status", st, "VoiceCallId", c.i("id"), "UserID", who, "GroupID", c.i("group"));
    }
    Set<Integer> onCall(Row c) { Set<Integer> r = new LinkedHashSet<>(c.set("members")); r.removeAll(c.set("left")); r.removeAll(c.set("rejected")); return r; }
    Set<Integer> talking(Row c) { Set<Integer> r = onCall(c); r.retainAll(c.set("joined")); return r; }
    Row myCall(Q q) { Row c = b.must("call", callId(q), "Call"); if (!c.set("members").contains(q.uid())) throw fail("You are not on this call"); if ("ended".equals(c.s("status"))) throw fail("This call has ended"); return c; }
    void endCall(Row c, String dur) {
        if ("ended".equals(c.s("status"))) return;
        c.put("status", "ended", "ended", now());
        if (!dur.isEmpty()) c.put("duration", dur);
    }
    Row history(Row c, int me) {
        int o = c.set("members").stream().filter(x -> x != me).findFirst().orElse(me);
        Row u = b.user(o), g = b.row("group", c.i("group"));
        int type = c.i("caller") == me ? 2 : c.set("joined").contains(me) ? 1 : 3;
        return R("Id", c.i("id"), "UserId", o, "UserName", b.name(u), "UserProfile", b.pic(u), "ejjaberUserName", u == null ? "" : u.s("xu"), "Time", c.s("created"),
                "CallDuration", c.s("duration").isEmpty() ? "00:00" : c.s("duration"), "CallType", c.s("kind"), "Type", type, "GroupId", c.i("group"), "GroupName", g == null ? "" : g.s("name"),
                "GroupIcon", g == null ? "" : g.s("icon"), "IsFriend", b.friends(me, o), "IsBlocked", b.blocked(me, o), "IsRequested", b.users.rel(me, o),
                "GroupMembers", map(b.us(c.set("members")), x -> R("UserId", x.i("id"), "UserName", b.name(x), "ProfileImage", b.pic(x),
                        "IsBlockedByMe", b.blocked(me, x.i("id")), "IsBlocked", b.blocked(x.i("id"), me), "MemberType", outcome(c, x.i("id")))));
    }
    /** A member's outcome as CallDetailAdapter reads it: 91 missed (never answered), 4 not answered (declined), 0 on the call. */
    int outcome(Row c, int id) {
        return c.set("joined").contains(id) ? 0 : c.set("rejected").contains(id) ? 4 : 91;
    }

    Row call(String ep, Q q) {
        int me = q.me == null ? 0 : q.uid();
        switch (ep) {
            case "portal/start": {
                Row p = b.add("portal", "uid", me, "name", q.need("PortalName"), "type", q.s("sessionType"), "chat", q.b("Chat"), "pip", q.b("FrontCamara"), "variation", q.s("VariationNo"),
                        "tags", q.s("tags"), "live", true, "videoCall", q.b("IsVideoCall"), "device", String.valueOf(q.get("DeviceType") == null ? "Android" : q.get("DeviceType")));
                p.set("invited").addAll(ids(q.s("InviteViewers")));
                invite(p, p.set("invited"), q, "CreatePortal", " invited you to the portal ");
                return okd("Portal started", portal(p, me));
            }
            case "portal/send_notifications": { Row p = myPortal(q, "PortalID"); invite(p, p.set("invited"), q, "CreatePortal", " is live in the portal "); return ok("Notifications sent"); }
            case "portal/resumePortal": { Row p = myPortal(q, "PortalID"); p.put("live", true, "paused", false); invite(p, p.set("viewers"), q, "CreatePortal", " resumed the portal "); return ok("Portal resumed"); }
            case "portal/update_video_name": { Row p = myPortal(q, "PortalId"); p.put("videoName", q.need("VideoName")); return ok("Portal renamed"); }
            case "portal/accept_reject": {
                Row p = b.must("portal", q.i("PortalID"), "Portal"); b.del("notification", n -> n.i("to") == me && n.i("PortalID") == p.i("id") && "CreatePortal".equals(n.s("NotificationType")));
                if (!"accept".equalsIgnoreCase(q.s("RequestType"))) { p.set("rejected").add(me); return ok("Invitation declined"); }
                if (!p.b("live")) return no("This portal has ended");
                if (!isPublic(p) && p.i("uid") != me && !p.set("invited").contains(me) && !p.set("shared").contains(me) && !b.friends(me, p.i("uid"))) return no("This portal is private");
                p.set("seen").add(me);
                return okd("", portal(p, me).put("isOne2OnePrivate", p.set("invited").size() == 1 && !isPublic(p), "IsChatOn", p.b("chat"), "DeviceType", p.s("device"),
                        "VariationNo", p.s("variation"), "displayPIP", p.b("pip"), "PortalCreator", b.name(b.user(p.i("uid")))));
            }
            case "portal/viewersCount": {
                Row p = b.must("portal", q.i("PortalID"), "Portal");
                if (q.b("IsViewerJoin")) { p.set("viewers").add(me); p.set("seen").add(me); } else p.set("viewers").remove(me);
                return ok("", "total_viewers", "" + p.set("viewers").size(), "ViewCount", "" + p.set("seen").size());
            }
            case "portal/listViewers": {
                Row p = b.must("portal", q.i("PortalID"), "Portal");
                return ok("", "total_viewers", "" + p.set("viewers").size(), "live_viewers_count", page(new ArrayList<>(p.set("viewers")), q).stream().map(b::user).filter(Objects::nonNull)
                        .map(u -> R("UserId", u.i("id"), "DisplayName", b.name(u), "APIProfileImage", b.pic(u))).toList());
            }
            case "portal/end": {
                Row p = myPortal(q, "PortalID");
                String[] rec = Recorder.keep(b, p.i("id"));
                p.put("live", false, "ended", now(), "video", rec[0], "play", rec[1]);
                p.set("viewers").clear();
                p.set("invited").stream().filter(i -> !p.set("seen").contains(i)).forEach(i -> p.set("missed").add(i));
                return ok("Portal ended");
            }
            case "portal/delete":
                for (int id : ids(q.need("PortalID"))) { Row p = b.row("portal", id); if (p != null && p.i("uid") == me) b.tab("portal").remove(id); }
                return ok("Portal deleted");
            case "portal/share": {
                Row p = b.must("portal", q.i("PortalID"), "Portal");
                for (int f : ids(q.need("FriendsID"))) { p.set("shared").add(f); b.add("share", "portal", p.i("id"), "from", me, "to", f); }
                invite(p, ids(q.s("FriendsID")), q, "ShareVideo", " shared the portal ");
                return ok("Portal shared");
            }
            case "portal/removePortal": {
                List<Integer> ids = ids(q.need("PortalId")); if (q.i("Type") == 1) b.del("share", s -> s.i("to") == me && ids.contains(s.i("portal")));
                else ids.forEach(id -> { Row p = b.row("portal", id); if (p != null) p.set("missed").remove(me); });
                return ok("Removed");
            }
            case "portal/list": {
                // Type is "" (all) or a mode text ("Private portal mode"...) whose first word starts the session type ("Private session", "Private").
                String mode = q.s("Type").trim().split(" ")[0].toLowerCase();
                return ok("", "lstVideos", portals(q, p -> p.i("uid") == me && p.s("type").toLowerCase().startsWith(mode)));
            }
            case "portal/public_live_portal_list": return ok("", "lstPublicVideos", portals(q, p -> p.b("live") && isPublic(p) && !b.blocked(p.i("uid"), me)));
            case "portal/friends_portal_list": return ok("", "FriendCount", q.me.set("friends").size(), "lstPublicVideos", portals(q, p -> p.b("live") && b.friends(me, p.i("uid"))));
            case "portal/subscribed_portal_list":
                return ok("", "SubcribersCount", b.all("user", u -> u.set("follows").contains(me)).size(), "lstPublicVideos", portals(q, p -> q.me.set("follows").contains(p.i("uid")) && (p.b("live") || !"ViewAll".equals(q.s("Action")))));
            case "portal/missed_portal_list": return ok("", "lstUserMissedSessionList", portals(q, p -> p.set("missed").contains(me)));
            case "portal/shared_portal_list": {
                return ok("", "SharedVideoList", map(page(rev(b.all("share", s -> s.i("to") == me && b.row("portal", s.i("portal")) != null)), q), s -> {
                    Row f = b.user(s.i("from"));
                    return portal(b.row("portal", s.i("portal")), me).put("ID", "" + s.i("id"), "To", "" + me, "From", "" + s.i("from"), "SendDate", s.s("created"), "DisplayName", b.name(f), "ImageURL", b.pic(f));
                }));
            }
            case "portal/portal_video_url": {
                Row p = b.must("portal", q.i("PortalID"), "Portal");
                if (p.s("video").isEmpty()) return no("No recording is available for this portal");
                return ok("", "video_play_url", p.s("play"));
            }
            case "portal/save_chat": {
                Row p = b.must("portal", q.i("PortalID"), "Portal");
                String f = q.allFiles().isEmpty() ? "" : q.allFiles().get(0);
                p.list("messages").add(R("UserID", me, "MessageType", q.s("MessageType"), "Message", q.s("Message"), "FilePath", f, "created", now()));
                return ok("Saved", "FilePath", f);
            }
            // ---- calls
            case "audio_call/start_audio_call": return startCall(q, "AudioCall");
            case "video_call/start_video_call": return startCall(q, "VideoCall");
            case "audio_call/start_group_audio_call": return startCall(q, "GroupAudioCall");
            case "video_call/start_group_video_call": return startCall(q, "GroupVideoCall");
            case "audio_call/call_ringing": case "video_call/call_ringing": { Row c = myCall(q); if (c.set("ringing").add(me)) callStatus(c, me, "Ringing", List.of(c.i("caller"))); return ok("", "CallStatus", c.s("status")); }
            case "audio_call/accept_reject_end_group_audio": case "video_call/accept_reject_end_group_video": {
                Row c = b.must("call", callId(q), "Call"); String st = q.need("Status").toLowerCase();
                if (st.contains("accept")) {
                    if ("ended".equals(c.s("status")) || !c.set("members").contains(me)) return no("This call has ended");
                    c.set("joined").add(me); c.set("left").remove(me); c.put("status", "active"); if (c.s("answered").isEmpty()) c.put("answered", now());
                    callStatus(c, me, "Accept", talking(c));
                } else if (st.contains("reject")) { c.set("rejected").add(me); callStatus(c, me, "Reject", talking(c)); }
                else {
                    c.set("left").add(me);
                    boolean all = c.i("group") == 0 || me == c.i("caller") || c.set("joined").stream().allMatch(i -> c.set("left").contains(i));
                    if (all && !"ended".equals(c.s("status"))) { endCall(c, q.s("CallDuration")); callStatus(c, me, "FinalCallEnd", onCall(c)); }
                    else callStatus(c, me, "CallEnd", talking(c));
                }
                if (c.set("members").stream().allMatch(i -> i == c.i("caller") || c.set("rejected").contains(i))) endCall(c, "00:00");
                return ok("", "CallStatus", c.s("status"), "ServerIp", b.signal());
            }
            case "audio_call/end_audio_call": case "video_call/end_video_call": {
                Row c = b.must("call", callId(q), "Call");
                if (!"ended".equals(c.s("status"))) for (int m : onCall(c)) b.push(m, me, "CallEnd", b.name(q.me) + " ended the call", "VoiceCallId", c.i("id"), "UserID", me);
                endCall(c, q.s("CallDuration") + q.s("Duration"));
                for (int m : c.set("members")) if (!c.set("joined").contains(m)) b.notify(m, c.i("caller"), "MissedCall", "Missed call from " + b.name(b.user(c.i("caller"))), "VoiceCallId", c.i("id"));
                return ok("Call ended", "CallStatus", c.s("status"));
            }
            case "audio_call/group_audio_call_user_list": {
                Row c = b.must("call", callId(q), "Call"); if (!c.set("members").contains(me)) return no("You are not on this call");
                return ok("", "UserList", map(b.us(onCall(c)), u -> R("UserId", u.i("id"), "UserName", b.name(u), "ProfileImage", b.pic(u), "IsAccepted", c.set("joined").contains(u.i("id")))));
            }
            case "audio_call/check_group_audio_call_status": case "video_call/check_group_video_call_status": {
                Row c = b.must("call", callId(q), "Call"); if (!c.set("members").contains(me)) return no("You are not on this call");
                return ok("", "CallStatus", c.s("status"), "IsCallRunning", !"ended".equals(c.s("status")));
            }
            case "audio_call/group_audio_call_add_user": case "video_call/group_video_call_add_user": {
                Row c = myCall(q), u = b.must("user", q.i("UserID"), "User"); int id = u.i("id");
                if (b.blocked(id, me) || b.blocked(me, id)) return no("You can't call this user");
                if (onCall(c).contains(id)) return no(b.name(u) + " is already on this call");
                c.set("members").add(id); c.set("left").remove(id); c.set("rejected").remove(id); c.set("joined").remove(id); c.set("ringing").remove(id);
                ring(c, id, q.me);
                for (int m : talking(c)) b.push(m, me, c.s("kind").contains("Video") ? "VideoNewMemberAdded" : "NewMemberAdded", b.name(q.me) + " added " + b.name(u) + " to the call", "UserID", id, "Name", b.name(u), "ImageUrl", b.pic(u),
                        "GroupID", c.i("group"), "VoiceCallId", c.i("id"));
                return ok("Member added", "UserId", id, "UserName", b.name(u), "ProfileImage", b.pic(u));
            }
            case "audio_call/removeMemberFromCall": case "video_call/removeMemberFromCall": {
                Row c = myCall(q); int id = q.i("UserID");
                if (me != c.i("caller")) return no("Only the caller can remove members");
                if (id == me || !onCall(c).contains(id)) return no("This user is not on the call");
                c.set("left").add(id);
                callStatus(c, id, "RemoveByCreator", List.of(id));
                callStatus(c, id, "MemberRemoveByCreator", talking(c).stream().filter(m -> m != me).toList());
                return ok("Member removed", "UserId", id);
            }
            case "audio_call/mute_group_audio_call": case "video_call/mute_group_video_call": {
                Row c = myCall(q); boolean on = "1".equals(q.s("Status").trim());
                if (on) c.set("muted").add(me); else c.set("muted").remove(me);
                for (int m : talking(c)) b.push(m, me, "GroupCallMute", b.name(q.me) + (on ? " muted" : " unmuted"), "UserID", me, "Status", on ? "1" : "0", "VoiceCallId", c.i("id"));
                return ok(on ? "Muted" : "Unmuted", "Status", on ? "1" : "0");
            }
            case "video_call/change_camera_video_call": {
                Row c = myCall(q); boolean front = "1".equals(q.s("Status").trim());
                if (front) c.set("backCamera").remove(me); else c.set("backCamera").add(me);
                for (int m : talking(c)) b.push(m, me, "GroupCallCamera", b.name(q.me) + " switched the camera", "UserID", me, "Status", front ? "1" : "0", "VoiceCallId", c.i("id"));
                return ok("Camera switched", "Status", front ? "1" : "0");
            }
            case "video_call/change_camera": q.me.put("camera", q.s("CameraType") + q.s("IsFrontCamera") + q.s("Camera")); return ok("");
            case "user/getCallHistory": {
                return ok("", "CallHistory", map(page(rev(b.all("call", c -> c.set("members").contains(me) && !c.set("hidden").contains(me))), q), c -> history(c, me)));
            }
            case "user/deleteCallHistory": {
                List<Integer> ids = ids(q.s("CallId"));
                b.all("call", c -> ids.isEmpty() || ids.contains(c.i("id"))).forEach(c -> c.set("hidden").add(me));
                return ok("Call history deleted");
            }
            // ---- voice and video mail
            case "voice_mail/save_audio_file": {
                int to = q.i("ReceiverUserID"); b.must("user", to, "User");
                if (q.allFiles().isEmpty()) return no("Please record a message");
                Row v = b.add("voicemail", "from", me, "to", to, "url", q.allFiles().get(0), "Duration", q.i("Duration"), "Type", q.i("Type"), "sent", q.s("SendDateTime"));
                b.notify(to, me, "VoiceMail", b.name(q.me) + " left you a message", "VoiceCallFileId", v.i("id"), "FileName", v.s("url"), "Duration", v.i("Duration"), "MediaType", v.i("Type"));
                return ok("Message sent", "VoiceCallFileId", v.i("id"), "FilePath", v.s("url"));
            }
            case "voice_mail/get_voice_call_file_list": {
                return ok("", "Filelist", map(page(rev(b.all("voicemail", v -> v.i("to") == me && (q.s("Type").isEmpty() || v.i("Type") == q.i("Type")))), q), v -> {
                    Row f = b.user(v.i("from"));
                    return R("VoiceCallFileId", "" + v.i("id"), "SenderUserID", "" + v.i("from"), "SenderName", b.name(f), "ApiProfileImage", b.pic(f), "FileName", v.s("url"),
                            "DateTime", v.s("created"), "Duration", v.i("Duration"), "Type", v.i("Type"));
                }));
            }
            case "voice_mail/clear_voice_call_file": {
                List<Integer> ids = ids(q.s("VoiceCallFileId"));
                b.del("voicemail", v -> v.i("to") == me && ("Single".equals(q.s("Type")) ? ids.contains(v.i("id")) : q.s("MediaType").isEmpty() || v.i("Type") == q.i("MediaType")));
                return ok("Deleted");
            }
        }
        return null;
    }
}
