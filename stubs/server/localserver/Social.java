package localserver;

import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import localserver.Backend.Q;
import localserver.Backend.Row;
import static localserver.Backend.*;

/** group/*, gallery/* and album/* of the stand-in backend (groups, gallery posts, albums, comments, likes, hashtags). */
class Social {
    final Backend b;
    Social(Backend b) { this.b = b; }

    static String count(int n) { return n >= 1000000 ? n / 1000000 + "M" : n >= 1000 ? n / 1000 + "K" : "" + n; }
    static boolean likeOn(String st) { return st.equals("1") || st.equals("3") || st.equals("true"); }

    // ---- groups
    Row group(Row g, int me) {
        List<Row> mem = g.set("members").stream().map(b::user).filter(Objects::nonNull).toList();
        return R("GroupID", g.i("id"), "GroupId", g.i("id"), "id", g.i("id"), "GroupName", g.s("name"), "name", g.s("name"), "RoomName", "pmgc" + g.i("id"),
                "GroupMemebers", mem.stream().map(b::name).collect(Collectors.joining(", ")), "ProfilePic", g.s("icon"), "FilePath", g.s("icon"), "group_icon", g.s("icon"),
                "IsAdmin", g.i("owner") == me, "memberCount", mem.size());
    }
    List<Row> members(Row g, int me) {
        return map(b.us(g.set("members")), u -> b.card(u, me).put("IsAdmin", u.i("id") == g.i("owner"),
                "IsBlocked", b.blocked(u.i("id"), me)));
    }
    Row myGroup(Q q, String k) { Row g = b.must("group", q.i(k), "Group"); if (!g.set("members").contains(q.uid())) throw fail("You are not a member of this group"); return g; }

    // ---- gallery and albums
    Row media(Row m, int me) {
        return R("MediaId", m.i("id"), "MediaType", m.s("type"), "MediaUrl", m.s("url"), "MediaThumbnail", m.s("thumb"), "mediaWidth", m.i("w"), "mediaHeight", m.i("h"),
                "colorCode", m.s("color"), "GalleryId", m.i("post"), "TaggedUser", m.list("tags").stream().map(o -> { Row t = (Row) o; Row u = b.user(t.i("UserId"));
                    return R("TagId", t.i("TagId"), "UserId", t.i("UserId"), "PositionX", t.get("PositionX"), "PositionY", t.get("PositionY"), "Width", t.get("Width"), "Height", t.get("Height"), "DeviceType", t.get("DeviceType"),
                            "UserName", b.name(u), "UserProfileImage", b.pic(u)); })
                .toList());
    }
    List<Row> likers(Row o) { return map(b.us(o.set("likes")), u -> R("UserId", u.i("id"), "UserName", b.name(u), "ProfileImage", b.pic(u))); }
    List<Row> likeUsers(Row o, int me) {
        return map(b.us(o.set("likes")), u -> R("UserId", u.i("id"), "UserDisplayName", b.name(u), "UserName", u.s("UserName"),
                "UserProfileImage", b.pic(u), "Status", b.friends(me, u.i("id")) ? 2 : new Users(b).rel(me, u.i("id"))));
    }
    List<Row> comments(String kind, int on) { return b.all("comment", c -> c.s("kind").equals(kind) && c.i("on") == on && c.i("parent") == 0); }
    Row comment(Row c, int me) {
        Row u = b.user(c.i("uid")); int n = c.set("likes").size();
        return R("CommentId", c.i("id"), "CommentMsg", c.s("msg"), "CommentDateAndTime", c.s("created"), "UserId", c.i("uid"), "UserName", b.name(u), "DisplayName", b.name(u),
                "ProfileImage", b.pic(u), "Like", c.set("likes").contains(me), "TotalCommentLikeCount", n, "TotalCommentLikeCountStr", count(n), "TotalCommentCount", n, "TotalCommentCountStr", count(n),
                "ReplyList", map(b.all("comment", r -> r.i("parent") == c.i("id")), r -> reply(r, me)));
    }
    Row reply(Row r, int me) {
        Row u = b.user(r.i("uid")); int n = r.set("likes").size();
        return R("ReplyId", r.i("id"), "ReplyMsg", r.s("msg"), "ReplyDateAndTime", r.s("created"), "UserId", r.i("uid"), "UserName", b.name(u), "DisplayName", b.name(u),
                "ProfileImage", b.pic(u), "Like", r.set("likes").contains(me), "TotalReplyLikeCount", n, "TotalReplyLikeCountStr", count(n), "CommentId", r.i("parent"));
    }
    List<Row> postMedia(Row p) { return b.all("media", m -> m.i("post") == p.i("id")); }
    Row detail(Row p, int me) {
        Row u = b.user(p.i("uid")); List<Row> cs = comments("gallery", p.i("id")); int lc = p.set("likes").size();
        return R("GalleryId", p.i("id"), "UserId", p.i("uid"), "CreatedDateTime", p.s("created"), "GalleryType", p.i("privacy"), "Caption", p.s("caption"),
                "MediaList", map(postMedia(p), m -> media(m, me)), "UserName", b.name(u), "ProfileImage", b.pic(u),
                "Like", p.set("likes").contains(me), "IsExtremeLike", p.set("xlikes").contains(me), "IsSave", b.user(me).set("saved").contains(p.i("id")), "IsArchive", p.b("archived"),
                "LikeCount", lc, "LikeCountStr", count(lc), "CommentCount", cs.size(), "CommentCountStr", count(cs.size()),
                "CommentList", cs.stream().limit(2).map(c -> comment(c, me)).toList(), "LikeDetails", likers(p), "IsMultiplePost", postMedia(p).size() > 1,
                "HashTagList", p.set("tags").stream().map(t -> b.row("hashtag", t)).filter(Objects::nonNull).map(t -> R("HashTagId", t.i("id"), "HashTagName", t.s("name"))).toList());
    }
    Row grid(Row p, int me) {
        List<Row> ms = postMedia(p);
        return R("GalleryId", p.i("id"), "GalleryType", p.i("privacy"), "Caption", p.s("caption"), "IsMultiplePost", ms.size() > 1, "MediaList", ms.isEmpty() ? null : media(ms.get(0), me));
    }
    Row publicPost(Row m, int me, int tag) { return media(m, me).put("HashTagId", "" + tag, "gallery_list", detail(b.row("post", m.i("post")), me)); }
    boolean sees(Row p, int me) { return p.i("uid") == me || (!p.b("archived") && (p.i("privacy") != 3 && (p.i("privacy") == 1 || b.friends(me, p.i("uid"))))); }
    List<Row> posts(Q q, java.util.function.Predicate<Row> f) { int me = q.uid(); return page(rev(b.all("post", p -> sees(p, me) && f.test(p))), q); }
    Row hashtag(String name) {
        String n = name.trim().replaceFirst("^#", "");
        Row t = b.first("hashtag", h -> h.s("name").equalsIgnoreCase(n));
        return t != null ? t : b.add("hashtag", "name", n);
    }
    List<Row> tagMedia(int tag, int me) {
        List<Row> r = new ArrayList<>();
        for (Row p : rev(b.all("post", p -> p.set("tags").contains(tag) && sees(p, me)))) r.addAll(postMedia(p));
        for (Row a : b.all("album", a -> a.set("tags").contains(tag))) r.addAll(b.all("media", m -> m.i("album") == a.i("id")));
        return r;
    }
    Row tagSummary(Row t, int me) {
        List<Row> ms = tagMedia(t.i("id"), me);
        return R("HashTagId", t.i("id"), "HashTagName", t.s("name"), "RandomPicUrl", ms.isEmpty() ? "" : ms.get(0).s("thumb").isEmpty() ? ms.get(0).s("url") : ms.get(0).s("thumb"),
                "HashTagPostCount", ms.size(), "HashTagPostCountStr", count(ms.size()));
    }
    Row tagDetail(Row t, int me, Q q) {
        return tagSummary(t, me).put("MediaList", map(page(tagMedia(t.i("id"), me), q), m -> m.i("post") > 0 ? publicPost(m, me, t.i("id")) : albumMedia(m, me)));
    }
    /** Hashtags, and a push to each mentioned user with the list type and subtype the activity screen reads. */
    void tagsAndMentions(Row owner, Q q, String what, String type, String sub, Object... kv) {
        for (String h : q.s("HashTag").split(",")) if (!h.isBlank()) owner.set("tags").add(hashtag(h).i("id"));
        for (String m : q.s("MentionUser").split(",")) {
            String n = m.trim().replace("@", "");
            Row u = n.isEmpty() ? null : b.first("user", x -> x.s("UserName").replace("@", "").equalsIgnoreCase(n));
            if (u != null) b.notify(u.i("id"), q.uid(), type, b.name(q.me) + " mentioned you in " + what, kv).put("SubType", sub);
        }
    }
    /** Media files of a multipart upload, with sizes and colours from the MediaDetail[i] parts ({"file.jpg":{width=.., height=.., colorCode=..}}). */
    List<Row> upload(Q q, String fileKey, String thumbKey, Object... owner) {
        List<Row> out = new ArrayList<>();
        List<String> th = q.files.getOrDefault(thumbKey, List.of());
        List<String> fs = q.files.containsKey(fileKey) ? q.files.get(fileKey) : q.allFiles().stream().filter(f -> !th.contains(f)).toList();
        int vi = 0;
        for (int i = 0; i < fs.size(); i++) {
            String url = fs.get(i);
            boolean video = url.matches("(?i).*\\.(mp4|mov|3gp|mkv|webm)$");
            String det = "";
            for (String k : q.keySet()) if (k.startsWith("MediaDetail[") && q.s(k).contains(url.substring(url.indexOf('_') + 1).replaceAll("\\.[^.]*$", ""))) det = q.s(k);
            if (det.isEmpty()) det = q.s("MediaDetail[" + i + "]");
            Row m = b.add("media", "url", url, "type", video ? "Video" : "Image", "thumb", video && vi < th.size() ? th.get(vi++) : url,
                    "w", num(det, "width"), "h", num(det, "height"), "color", str(det, "colorCode")).put(owner);
            // TaggedUser[i] is {"<file name>":[<each TagUser's text>]}, each tag {"UserId":..,"PositionX":..,"PositionY":..,"Width":..,"Height":..,"DeviceType":..}
            String tagged = q.s("TaggedUser[" + i + "]");
            Map<String, List<Map<String, Object>>> tags = tagged.isEmpty() ? Map.of() : GSON.fromJson(tagged, new com.google.gson.reflect.TypeToken<Map<String, List<Map<String, Object>>>>() {}.getType());
            for (List<Map<String, Object>> l : tags.values()) for (Map<String, Object> t : l) {
                int who = (int) Double.parseDouble(String.valueOf(t.get("UserId")));
                m.list("tags").add(R("TagId", ++b.seq, "UserId", who, "PositionX", t.get("PositionX"), "PositionY", t.get("PositionY"), "Width", t.get("Width"), "Height", t.get("Height"), "DeviceType", t.get("DeviceType")));
                b.notify(who, q.uid(), "TagGallery", b.name(q.me) + " tagged you in a post", "MediaId", m.i("id"), "GalleryId", m.i("post"));
            }
            out.add(m);
        }
        return out;
    }
    static String str(String s, String k) { Matcher m = Pattern.compile(k + "\"?[=:]\\s*\"?([#0-9A-Za-z]+)").matcher(s); return m.find() ? m.group(1) : ""; }
    static int num(String s, String k) { Matcher m = Pattern.compile(k + "\"?[=:]\\s*\"?(\\d+)").matcher(s); return m.find() ? Integer.parseInt(m.group(1)) : 0; }

    Row albumMedia(Row m, int me) {
        int lc = m.set("likes").size(), cc = comments("album", m.i("id")).size();
        return media(m, me).put("ImageId", m.i("id"), "ImageUrl", m.s("url"), "Thumbnail", m.s("thumb"), "IsLike", m.set("likes").contains(me), "IsExtremeLike", m.set("xlikes").contains(me),
                "LikeCount", lc, "LikeCountStr", count(lc), "CommentCount", cc, "CommentCountStr", count(cc), "IsCover", m.b("cover"), "Height", m.i("h"), "Width", m.i("w"), "LikeDetails", likers(m),
                "CommentList", comments("album", m.i("id")).stream().limit(2).map(c -> comment(c, me)).toList());
    }
    Row album(Row a, int me) {
        List<Row> ms = b.all("media", m -> m.i("album") == a.i("id"));
        Row cover = ms.stream().filter(m -> m.b("cover")).findFirst().orElse(ms.isEmpty() ? null : ms.get(0));
        return R("albumId", "" + a.i("id"), "albumName", a.s("name"), "albumDescription", a.s("desc"), "mode", a.s("mode"), "subMode", a.s("subMode"), "userId", a.i("uid"),
                "albumType", a.s("mode"), "coverImage", cover == null ? "" : cover.s("thumb"), "width", cover == null ? 0 : cover.i("w"), "height", cover == null ? 0 : cover.i("h"),
                "colorCode", cover == null ? "" : cover.s("color"), "imageList", ms.stream().limit(4).map(m -> R("id", "" + m.i("id"), "imageUrl", m.s("thumb"), "width", m.i("w"),
                        "height", m.i("h"), "colorCode", m.s("color"))).toList());
    }
    /** An album's audience as AddAlbumActivity stores it and the list filter (Type) asks for it: 1 public (Mode 1), 2 friends (Mode 2, SubMode 2), 3 only me (Mode 2, SubMode 1). */
    static int audience(Row a) { return !"2".equals(a.s("mode")) ? 1 : "1".equals(a.s("subMode")) ? 3 : 2; }
    boolean seesAlbum(Row a, int me) { return a.i("uid") == me || audience(a) == 1 || audience(a) == 2 && b.friends(me, a.i("uid")); }

    /** Like/unlike (Status 1 like, 3 extreme like, else unlike) of a post, media item or comment. */
    int like(Row o, Q q, String kind) {
        int me = q.uid();
        if (likeOn(q.s("Status"))) {
            String k = kind.equals("comment") ? o.s("kind") : kind; int on = kind.equals("comment") ? o.i("on") : o.i("id");
            Row a = kind.equals("photo") ? b.row("album", o.i("album")) : null;
            if (o.set("likes").add(me)) b.notify(a != null ? a.i("uid") : o.i("uid"), me, k.matches("item|shop") ? "ShopItem" : k.matches("photo|album") ? "AlbumMediaLike" : "TagGallery", b.name(q.me) + " liked your " + kind,
                    "GalleryId", on, "MediaId", on, "ItemId", on).put("SubType", kind.equals("comment") ? (o.i("parent") > 0 ? "LikeReply" : "LikeComment") : q.s("Status").equals("3") ? "ExtremeLike" : "PostLike");
            if (q.s("Status").equals("3")) o.set("xlikes").add(me);
        } else { o.set("likes").remove(me); o.set("xlikes").remove(me); }
        return o.set("likes").size();
    }
    Row postComment(Q q, String kind, int on, int owner) {
        Row c = b.add("comment", "kind", kind, "on", on, "uid", q.uid(), "msg", q.need("CommentMsg"), "parent", 0);
        String type = kind.equals("album") ? "AlbumMediaComment" : "TagGallery";
        b.notify(owner, q.uid(), type, b.name(q.me) + " commented: " + c.s("msg"), "GalleryId", on, "MediaId", on, "CommentId", c.i("id")).put("SubType", "PostComment");
        tagsAndMentions(c, q, "a comment", kind.equals("album") ? type : "TagComment", "MentionComment", "GalleryId", on, "MediaId", on, "CommentId", c.i("id"));
        return ok("Comment posted", "CommentData", comment(c, q.uid()), "CommentCount", comments(kind, on).size());
    }
    Row postReply(Q q) {
        Row p = b.must("comment", q.i("CommentId"), "Comment");
        Row r = b.add("comment", "kind", p.s("kind"), "on", p.i("on"), "uid", q.uid(), "msg", q.need("ReplyMsg"), "parent", p.i("id"));
        boolean album = "album".equals(p.s("kind"));
        b.notify(p.i("uid"), q.uid(), album ? "AlbumMediaComment" : "TagGallery", b.name(q.me) + " replied: " + r.s("msg"), "GalleryId", p.i("on"), "MediaId", p.i("on"), "CommentId", r.i("id")).put("SubType", "PostReply");
        tagsAndMentions(r, q, "a reply", album ? "AlbumMediaComment" : "TagComment", "MentionReply", "GalleryId", p.i("on"), "MediaId", p.i("on"), "CommentId", r.i("id"));
        return ok("Reply posted", "ReplyData", reply(r, q.uid()));
    }
    Row likeComment(Q q, String key) {
        Row c = b.must("comment", q.i(key), "Comment");
        return ok(likeOn(q.s("Status")) ? "Liked" : "Unliked", "LikeCount", like(c, q, "comment"));
    }
    Row delComment(Q q, String key) {
        Row c = b.must("comment", q.i(key), "Comment");
        if (c.i("uid") != q.uid()) {
            Row target = "gallery".equals(c.s("kind")) ? b.row("post", c.i("on")) : "album".equals(c.s("kind")) ? b.row("album", b.row("media", c.i("on")).i("album")) : b.row("item", c.i("on"));
            if (target == null || target.i("uid") != q.uid()) return no("You can delete only your own comments");
        }
        b.del("comment", x -> x.i("id") == c.i("id") || x.i("parent") == c.i("id"));
        return ok("Comment deleted");
    }
    Row commentList(Q q, String kind, int on) { int me = q.uid(); return ok("", "Comment_List", map(page(rev(comments(kind, on)), q), c -> comment(c, me))); }

    Row call(String ep, Q q) {
        int me = q.me == null ? 0 : q.uid();
        switch (ep) {
            // ---- groups
            case "group/list": { return ok("", "lstPortalGroups", map(b.all("group", g -> g.set("members").contains(me)), g -> group(g, me))); }
            case "group/create_edit_group": {
                Row g = q.s("GroupID").isEmpty() ? b.add("group", "owner", me) : b.must("group", q.i("GroupID"), "Group");
                if (g.i("owner") != me) return no("Only the group admin can edit the group");
                g.put("name", q.need("GroupName"));
                if (!q.s("GroupMembers").isEmpty()) { g.set("members").clear(); g.set("members").add(me); g.set("members").addAll(ids(q.s("GroupMembers"))); }
                g.set("members").add(me);
                if (!q.allFiles().isEmpty()) g.put("icon", q.allFiles().get(0));
                return okd(q.s("GroupID").isEmpty() ? "Group created" : "Group updated", group(g, me));
            }
            case "group/delete_group": {
                for (int id : ids(q.need("GroupID"))) { Row g = b.row("group", id); if (g != null && g.i("owner") != me) return no("Only the group admin can delete the group"); b.tab("group").remove(id); }
                return ok("Group deleted");
            }
            case "group/delete_group_chats": {
                Row g = b.must("group", q.i("GroupID"), "Group");
                if (!g.set("members").contains(me) && !g.set("left").contains(me)) return no("You are not a member of this group");
                g.set("cleared").add(me); return ok("Chats deleted");
            }
            case "user/GetPortalEditGroupDetails": { Row g = myGroup(q, "GroupId"); return ok("", "lstPortalGroupMembers", members(g, me), "GroupName", g.s("name")); }
            case "sync/get_group_details": {
                Row g = b.must("group", q.i("GroupId"), "Group");
                return ok("", "Userlist", map(members(g, me), m -> m.put("ProfileImage", m.s("UserImage"))), "IsLeft", !g.set("members").contains(me),
                        "GroupName", g.s("name"), "GroupIcon", g.s("icon"));
            }
            case "sync/remove_group_member": {
                Row g = myGroup(q, "GroupId"); int who = q.s("UserId").isEmpty() ? me : q.i("UserId");
                if (who != me && g.i("owner") != me) return no("Only the group admin can remove members");
                g.set("members").remove(who); g.set("left").add(who);
                if (g.i("owner") == who && !g.set("members").isEmpty()) g.put("owner", g.set("members").iterator().next());
                return ok(who == me ? "You left the group" : "Member removed");
            }
            // ---- gallery posts
            case "gallery/createGallery": {
                Row p = q.s("GalleryId").isEmpty() || q.i("GalleryId") == 0 ? b.add("post", "uid", me) : b.must("post", q.i("GalleryId"), "Post");
                if (p.i("uid") != me) return no("You can edit only your own posts");
                p.put("caption", q.s("Caption"), "privacy", q.s("Privacy").isEmpty() ? 1 : q.i("Privacy"));
                for (int id : ids(q.s("DeleteMediaId"))) b.del("media", m -> m.i("id") == id && m.i("post") == p.i("id"));
                upload(q, "MediaFile[]", "Thumbnail[]", "post", p.i("id"));
                if (postMedia(p).isEmpty()) { b.tab("post").remove(p.i("id")); return no("Please add a photo or video"); }
                p.set("tags").clear();
                tagsAndMentions(p, q, "a post", "TagGallery", "MentionPost", "GalleryId", p.i("id"));
                return ok(q.s("GalleryId").isEmpty() ? "Post shared" : "Post updated", "Gallery_List", List.of(detail(p, me)), "GalleryId", p.i("id"));
            }
            case "gallery/deleteMedia": {
                Row p = b.must("post", q.i("GalleryId"), "Post");
                if (p.i("uid") != me) return no("You can edit only your own posts");
                List<Integer> ids = ids(q.s("MediaId"));
                b.del("media", m -> m.i("post") == p.i("id") && ids.contains(m.i("id")));
                return ok("Media removed");
            }
            case "gallery/deleteGalleryPost":
                for (int id : ids(q.need("GalleryId"))) { Row p = b.row("post", id); if (p != null && p.i("uid") == me) { b.tab("post").remove(id); b.del("media", m -> m.i("post") == id); } }
                return ok("Post deleted");
            case "gallery/listGallery": case "gallery/listGalleryGrid": {
                int f = q.s("FriendId").isEmpty() ? me : q.i("FriendId");
                boolean tagged = q.i("Type") == 2;
                List<Row> l = posts(q, p -> !p.b("archived") && (tagged ? postMedia(p).stream().anyMatch(m -> m.list("tags").stream().anyMatch(t -> ((Row) t).i("UserId") == f)) : p.i("uid") == f));
                return ok("", "Gallery_List", map(l, p -> ep.endsWith("Grid") ? grid(p, me) : detail(p, me)));
            }
            case "gallery/publicGalleryPostList": {
                int first = q.i("GalleryId"); String s = q.s("SearchName").toLowerCase();
                List<Row> l = posts(q, p -> !p.b("archived") && (s.isEmpty() || p.s("caption").toLowerCase().contains(s) || b.name(b.user(p.i("uid"))).toLowerCase().contains(s)));
                l.sort(Comparator.comparing(p -> p.i("id") != first));
                return ok("", "Gallery_List", map(l, p -> detail(p, me)));
            }
            case "gallery/publicPostImages": case "gallery/publicPostImagesGrid": {
                List<Row> ms = new ArrayList<>();
                for (Row p : rev(b.all("post", p -> p.i("privacy") == 1 && !p.b("archived")))) ms.addAll(postMedia(p));
                return ok("", "hashtag_list", map(page(ms, q), m -> publicPost(m, me, 0)));
            }
            case "gallery/listSavedGallery": case "gallery/listSavedGalleryGrid": case "gallery/listArchiveGallery": case "gallery/listArchiveGalleryGrid": {
                Row u = q.me; boolean saved = ep.contains("Saved");
                List<Row> l = page(rev(b.all("post", p -> saved ? u.set("saved").contains(p.i("id")) && sees(p, me) : p.i("uid") == me && p.b("archived"))), q);
                return ok("", "Gallery_List", map(l, p -> ep.endsWith("Grid") ? grid(p, me) : detail(p, me)));
            }
            case "gallery/mediaList": {
                int f = q.s("FriendId").isEmpty() ? me : q.i("FriendId"); List<Row> ms = new ArrayList<>();
                for (Row p : rev(b.all("post", p -> p.i("uid") == f && sees(p, me) && (q.i("GalleryId") == 0 || p.i("id") == q.i("GalleryId"))))) ms.addAll(postMedia(p));
                return ok("", "gallery_media", map(page(ms, q), m -> media(m, me)));
            }
            case "gallery/galleryDetail": {
                Row p = b.must("post", q.i("GalleryId"), "Post");
                if (!sees(p, me)) return no("This post is not available");
                return ok("", "Gallery_List", List.of(detail(p, me)));
            }
            case "gallery/getMediaDetail": {
                Row m = b.must("media", q.i("MediaId"), "Media"), p = b.must("post", m.i("post"), "Post"); Row d = detail(p, me); d.putAll(media(m, me));
                return ok("", "Gallery_List", d.put("TaggedUser", media(m, me).get("TaggedUser")));
            }
            case "gallery/galleryLikeUnLike": { Row p = b.must("post", q.i("GalleryId"), "Post"); int n = like(p, q, "post"); return ok(likeOn(q.s("Status")) ? "Liked" : "Unliked", "LikeCount", n, "LikeCountStr", count(n)); }
            case "gallery/likeUserListGalleryPost": return ok("", "LikeUserList", likeUsers(b.must("post", q.i("GalleryId"), "Post"), me));
            case "gallery/saveGalleryPost": {
                b.must("post", q.i("GalleryId"), "Post");
                if (q.i("IsSave") == 1) q.me.set("saved").add(q.i("GalleryId")); else q.me.set("saved").remove(q.i("GalleryId"));
                return ok(q.i("IsSave") == 1 ? "Post saved" : "Post removed from saved");
            }
            case "gallery/archiveGalleryPost": {
                Row p = b.must("post", q.i("GalleryId"), "Post");
                if (p.i("uid") != me) return no("You can archive only your own posts");
                p.put("archived", q.i("Status") == 1);
                return ok(p.b("archived") ? "Post archived" : "Post restored");
            }
            case "gallery/reportGallery": b.add("report", "kind", "gallery", "by", me, "GalleryId", q.i("GalleryId"), "MarkAs", q.s("MarkAs"), "Reason", q.s("Reason")); return ok("Thanks, the post was reported");
            case "gallery/galleryPostComment": { Row p = b.must("post", q.i("GalleryId"), "Post"); return postComment(q, "gallery", p.i("id"), p.i("uid")); }
            case "gallery/postCommentReply": case "album/postReply": return postReply(q);
            case "gallery/galleryCommentViewer": return likeComment(q, "CommentId");
            case "gallery/likeReply": case "album/likeReply": return likeComment(q, q.s("ReplyId").isEmpty() ? "CommentId" : "ReplyId");
            case "gallery/deleteGalleryComment": case "album/deleteAlbumComment": return delComment(q, "CommentId");
            case "gallery/deleteReply": case "album/deleteReply": return delComment(q, q.s("ReplyId").isEmpty() ? "CommentId" : "ReplyId");
            case "gallery/listComment": return commentList(q, "gallery", q.i("GalleryId"));
            case "gallery/hashtagId": {
                String n = q.need("HashTag").replaceFirst("^#", "");
                Row t = b.first("hashtag", h -> h.s("name").equalsIgnoreCase(n));
                if (t == null) return no("Hashtag not found");
                return ok("", "HashtagDetail", tagSummary(t, me));
            }
            case "gallery/searchHashtag": {
                String s = (q.s("SearchName") + q.s("HashTag") + q.s("Keyword")).replace("#", "").toLowerCase();
                return ok("", "hashtag_list", map(b.all("hashtag", t -> t.s("name").toLowerCase().contains(s)), t -> tagSummary(t, me)));
            }
            case "gallery/getHashtagDetails": case "gallery/hashtagDetailAll": case "album/getHashTagDetail":
                return ok("", "hashtag_list", tagDetail(b.must("hashtag", q.i("HashTagId"), "Hashtag"), me, q));
            // ---- albums
            case "album/createEditAlbum": {
                Row a = q.s("AlbumId").isEmpty() ? b.add("album", "uid", me) : b.must("album", q.i("AlbumId"), "Album");
                if (a.i("uid") != me) return no("You can edit only your own albums");
                a.put("name", q.need("AlbumName"), "desc", q.s("AlbumDescription"), "mode", q.s("Mode"), "subMode", q.s("SubMode"));
                tagsAndMentions(a, q, "an album", "Mention", "MentionPost", "AlbumId", a.i("id"));
                return ok(q.s("AlbumId").isEmpty() ? "Album created" : "Album updated", "AlbumId", a.i("id"), "album", album(a, me));
            }
            case "album/listAlbum": {
                int f = q.s("FriendId").isEmpty() ? me : q.i("FriendId");
                List<Row> l = map(page(rev(b.all("album", a -> a.i("uid") == f && seesAlbum(a, me) && (q.i("Type") == 0 || audience(a) == q.i("Type")))), q), a -> album(a, me));
                return ok("", "albumList", l).put("albumList", l);
            }
            case "album/deleteAlbum":
                for (int id : ids(q.need("AlbumId"))) { Row a = b.row("album", id); if (a != null && a.i("uid") == me) { b.tab("album").remove(id); b.del("media", m -> m.i("album") == id); } }
                return ok("Album deleted");
            case "album/addImages": {
                Row a = b.must("album", q.i("AlbumId"), "Album");
                if (a.i("uid") != me) return no("You can add only to your own albums");
                List<Row> ms = upload(q, q.files.containsKey("MediaFile[]") ? "MediaFile[]" : q.files.keySet().stream().findFirst().orElse(""), "Thumbnail[]", "album", a.i("id"));
                if (ms.isEmpty()) return no("Please select a photo or video");
                return ok("Media added", "ImageUrls", map(ms, m -> albumMedia(m, me)));
            }
            case "album/addMediaGallery": {
                Row a = b.must("album", q.i("AlbumId"), "Album");
                for (int id : ids(q.need("MediaId"))) { Row m = b.row("media", id); if (m != null) b.add("media", "album", a.i("id"), "url", m.s("url"), "thumb", m.s("thumb"), "type", m.s("type"), "w", m.i("w"), "h", m.i("h"), "color", m.s("color")); }
                return ok("Media added");
            }
            case "album/albumDetail": {
                Row a = b.must("album", q.i("AlbumId"), "Album"); Row u = b.user(a.i("uid"));
                if (!seesAlbum(a, me)) return no("This album is private");
                Row ud = R("userId", a.i("uid"), "userName", b.name(u), "profileImage", b.pic(u));
                return ok("", "ImageUrls", map(page(b.all("media", m -> m.i("album") == a.i("id")), q), m -> albumMedia(m, me)),
                        "UserDetail", ud, "UserDtail", ud, "album", album(a, me));
            }
            case "album/deleteImage": {
                Row a = b.must("album", q.i("AlbumId"), "Album");
                if (a.i("uid") != me) return no("You can edit only your own albums");
                List<Integer> ids = ids(q.need("ImageId"));
                b.del("media", m -> m.i("album") == a.i("id") && ids.contains(m.i("id")));
                return ok("Media deleted");
            }
            case "album/setCoverImage": {
                Row a = b.must("album", q.i("AlbumId"), "Album");
                b.all("media", m -> m.i("album") == a.i("id")).forEach(m -> m.put("cover", m.i("id") == q.i("MediaId")));
                return ok("Cover image set");
            }
            case "album/albumMediaDetail": {
                Row m = b.must("media", q.i("MediaId"), "Media");
                if (!seesAlbum(b.must("album", m.i("album"), "Album"), me)) return no("This album is private");
                return ok("", "MediaDetail", albumMedia(m, me));
            }
            case "album/mediaLikeUnLike": { int n = like(b.must("media", q.i("MediaId"), "Media"), q, "photo"); return ok(likeOn(q.s("Status")) ? "Liked" : "Unliked", "LikeCount", n, "LikeCountStr", count(n)); }
            case "album/likeUserListAlbum": return ok("", "LikeUserList", likeUsers(b.must("media", q.i("MediaId"), "Media"), me));
            case "album/listAlbumComment": return commentList(q, "album", q.i("MediaId"));
            case "album/mediaCommentViewer": return likeComment(q, "CommentId");
            case "album/mediaPostComment": { Row m = b.must("media", q.i("MediaId"), "Media"); return postComment(q, "album", m.i("id"), b.must("album", m.i("album"), "Album").i("uid")); }
        }
        return null;
    }
}
