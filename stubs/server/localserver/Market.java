/*
 * Serves the shop, channel (season and episode), calendar event, notification and activity, chat
 * and search endpoints from the Backend's in-memory row tables. call switches on the endpoint
 * path, reads request fields from Q, changes rows through b.add, put and del, and builds replies
 * with R, ok, okd and no; it returns null when the path matches no case. Helpers such as category,
 * item, channel, season, episode, event, notif, activity and chats turn stored rows into the field
 * layouts the app reads. camel recursively lowercases the first letter of each map key, and open
 * decides visibility from the owner's "mode" and friendship.
 */
package localserver;

import java.util.*;
import java.util.stream.Collectors;
import localserver.Backend.Q;
import localserver.Backend.Row;
import static localserver.Backend.*;

/** shop/*, season/* (channels), eventCalender/*, notifications and activity, chat list, chat media and deletions, and search of the stand-in backend. */
class Market {
    final Backend b;
    Market(Backend b) { this.b = b; }

    static String count(int n) { return Social.count(n); }
    boolean open(Row owned, int me) { String m = owned.s("mode").toLowerCase(); return owned.i("uid") == me || m.isEmpty() || m.equals("1") || m.contains("public") || (!m.equals("3") && !m.contains("private") && b.friends(me, owned.i("uid"))); }
    @SuppressWarnings("unchecked")
    static Object camel(Object o) {
        if (o instanceof Map) { Row r = new Row(); ((Map<String, Object>) o).forEach((k, v) -> r.put(Character.toLowerCase(k.charAt(0)) + k.substring(1), camel(v))); return r; }
        if (o instanceof List) return map(((List<Object>) o), Market::camel);
        return o;
    }

    // ---- shop
    Row category(Row c, int me) {
        return R("CategoryId", c.i("id"), "CategoryName", c.s("name"), "CategoryDescription", c.s("desc"), "Mode", c.s("mode"), "UserId", c.i("uid"), "colorCode", c.s("color"),
                "ItemList", map(items(c.i("id")), i -> item(i, me)));
    }
    List<Row> items(int cat) { return rev(b.all("item", i -> i.i("cat") == cat)); }
    Row item(Row i, int me) {
        Row u = b.user(i.i("uid")); Row c = b.row("shopcat", i.i("cat"));
        List<Row> cs = b.social.comments("shop", i.i("id")); int lc = i.set("likes").size();
        return R("ItemId", "" + i.i("id"), "CategoryId", "" + i.i("cat"), "ItemName", i.s("name"), "ItemDescription", i.s("desc"), "ItemPrice", i.s("price"), "ItemStatus", i.s("status"),
                "ImageUrl", i.s("url"), "CreatedByID", "" + i.i("uid"), "CreatorDisplayName", b.name(u), "CreatorUserImage", b.pic(u), "EjjaberUserName", u == null ? "" : u.s("xu"),
                "Mode", c == null ? "" : c.s("mode"), "colorCode", i.s("color"), "width", i.get("width"), "height", i.get("height"), "isLike", i.set("likes").contains(me), "isExtremeLike", i.set("xlikes").contains(me),
                "likeCount", lc, "likeCountStr", count(lc), "commentCount", cs.size(), "commentCountStr", count(cs.size()),
                "likeDetails", map(b.us(i.set("likes")), x -> R("userId", x.i("id"), "userName", b.name(x), "profileImage", b.pic(x))),
                "commentList", cs.stream().limit(2).map(x -> shopComment(x, me)).toList());
    }
    Row shopComment(Row c, int me) { Row r = (Row) camel(b.social.comment(c, me)); return r.put("likeCount", r.get("totalCommentLikeCount"), "likeCountStr", r.get("totalCommentLikeCountStr")); }

    // ---- channels
    Row channel(Row c) {
        return R("CategoryId", "" + c.i("id"), "CategoryName", c.s("name"), "CategoryDescription", c.s("desc"), "CoverImage", c.s("cover"), "UserId", "" + c.i("uid"),
                "CategoryMode", c.s("mode"), "SubMode", c.s("subMode"), "SeasonCount", "" + b.all("season", s -> s.i("cat") == c.i("id")).size(), "colorCode", c.s("color"));
    }
    Row season(Row s) {
        Row c = b.row("channel", s.i("cat"));
        return R("SeasonId", "" + s.i("id"), "UserId", "" + s.i("uid"), "SeasonName", s.s("name"), "CategoryId", "" + s.i("cat"), "CategoryName", c == null ? "" : c.s("name"),
                "EpisodesCount", "" + b.all("episode", e -> e.i("season") == s.i("id")).size());
    }
    Row episode(Row e) {
        return season(b.row("season", e.i("season"))).put("PortalId", "" + (e.i("portal") > 0 ? e.i("portal") : e.i("id")), "VideoName", e.s("name"), "VideoUrl", e.s("url"), "ThumbUrl", e.s("thumb"),
                "VideoDate", e.s("created"), "DefaultTitle", e.s("name"), "colorCode", "");
    }
    void addEpisodes(Row s, Q q) {
        Map<String, Object> names = new HashMap<>();
        try { if (!q.s("EpisodeName").isEmpty()) names = GSON.fromJson(q.s("EpisodeName"), Map.class); } catch (Exception ignored) {}
        for (int pid : ids(q.s("PortalId"))) {
            Row p = b.row("portal", pid);
            if (p == null || b.first("episode", e -> e.i("season") == s.i("id") && e.i("portal") == pid) != null) continue;
            b.add("episode", "season", s.i("id"), "portal", pid, "name", String.valueOf(names.getOrDefault("" + pid, p.s("name"))), "url", p.s("video"), "thumb", p.s("thumb"));
        }
        if (q.files.containsKey("File")) b.add("episode", "season", s.i("id"), "portal", 0, "name", s.s("name"), "url", q.file("File"), "thumb", q.file("Thumbnail"));
    }

    // ---- calendar
    Row event(Row e, int me) {
        Row u = b.user(e.i("uid"));
        List<Row> inv = map(b.us(e.set("members")), x -> R("userID", x.i("id"), "displayName", b.name(x), "image", b.pic(x), "emailID", x.s("Email"),
                "memberStatus", e.set("accepted").contains(x.i("id")) ? 1 : e.set("rejected").contains(x.i("id")) ? 2 : 0, "ejjaberUserName", x.s("xu")));
        int st = e.i("uid") == me ? 3 : e.set("accepted").contains(me) ? 1 : e.set("rejected").contains(me) ? 2 : 0;
        String start = (e.s("StartDate") + " " + e.s("StartTime")).trim(), end = (e.s("EndDate") + " " + e.s("EndTime")).trim();
        return R("eventId", e.i("id"), "calendarID", "" + e.i("id"), "calendarEventId", "" + e.i("id"), "eventName", e.s("EventName"), "description", e.s("Description"),
                "eventStartDate", start, "eventEndDate", end, "startDate", e.s("StartDate"), "startTime", e.s("StartTime"), "endDate", e.s("EndDate"), "endTime", e.s("EndTime"),
                "isMultipleDay", "" + (!e.s("EndDate").isEmpty() && !e.s("EndDate").equals(e.s("StartDate"))), "groupId", e.i("GroupId"), "multipleGroupId", e.s("MultipleGroupId"),
                "eventTypeColour", e.s("EventTypeColor").isEmpty() ? "#2196F3" : e.s("EventTypeColor"), "lstuser", inv, "attendStatus", st, "isModify", e.i("uid") == me, "isAppEvent", !e.b("synced"),
                "isCompleted", false, "isRecurring", e.i("Recurrence") > 0, "eventLatitude", e.s("EventLatitude"), "eventLongitude", e.s("EventLongitude"), "location", e.s("Location"),
                "reminder", e.s(me + ":reminder").isEmpty() ? e.s("Reminder") : e.s(me + ":reminder"), "userID", "" + e.i("uid"), "notificationID", 0, "privacy", e.i("Privacy"),
                "userEmailID", u == null ? "" : u.s("Email"), "videoUrl", e.s("video"), "thumbnail", e.s("thumb"), "RSVP", "" + e.set("accepted").size(), "pending",
                "" + e.set("members").stream().filter(i -> !e.set("accepted").contains(i) && !e.set("rejected").contains(i)).count(), "eventReccurrence", e.i("Recurrence"),
                "eventReccurDisplay", e.i("Recurrence") > 0 ? "Repeats" : "Does not repeat", "reccurrenceTillDate", e.s("RecurrenceEndDate"), "eventTimeZone", e.s("EventTimeZone"),
                "userId", e.i("uid"));
    }
    boolean mine(Row e, int me) { return (e.i("uid") == me || e.set("members").contains(me)) && !e.set("rejected").contains(me); }

    // ---- notifications and activity
    Row notif(Row n) {
        Row f = b.user(n.i("from"));
        return R("ID", n.i("id"), "NotificationType", n.s("NotificationType"), "Message", n.s("Message"), "Title", n.s("NotificationType"), "Details", n.s("Message"),
                "UserID", n.i("from"), "Email", f == null ? "" : f.s("Email"), "Image", b.pic(f), "Name", b.name(f), "SendDate", n.s("created"), "Time", n.s("created"), "Status", n.s("status"),
                "PortalID", n.i("PortalID"), "PortalName", n.s("PortalName"), "PortalKey", -1, "FriendKey", -1, "FriendID", n.i("FriendId") == 0 ? n.i("from") : n.i("FriendId"),
                "EventID", n.i("EventID"), "EventKey", eventKey(n), "ContactID", 0, "isPortalLive", isLive(n) ? 1 : 0, "isPortalSave", false, "IsMissedSession", false, "PortalType", "");
    }
    /** A request notification's answer as the lists read it: -1 none yet, 1 accepted, 0 rejected (answered friend and portal requests are deleted). */
    int eventKey(Row n) { Row e = b.row("event", n.i("EventID")); int to = n.i("to"); return e == null ? -1 : e.set("accepted").contains(to) ? 1 : e.set("rejected").contains(to) ? 0 : -1; }
    boolean isLive(Row n) { Row p = b.row("portal", n.i("PortalID")); return p != null && p.b("live"); }
    Row activity(Row n, int me) {
        Row f = b.user(n.i("from"));
        return R("activityId", n.i("id"), "notificationType", n.s("NotificationType"), "subType", n.s("SubType"), "message", n.s("Message"), "title", n.s("NotificationType"), "username", b.name(f),
                "displayName", b.name(f), "userId", n.i("from"), "profileImage", b.pic(f), "sendDate", n.s("created"), "dateTime", n.s("created"), "portalId", n.i("PortalID"),
                "portalName", n.s("PortalName"), "portalKey", -1, "isPortalLive", isLive(n) ? 1 : 0, "friendId", n.i("FriendId") == 0 ? n.i("from") : n.i("FriendId"),
                "friendKey", -1, "eventId", n.i("EventID"), "eventKey", eventKey(n), "eventName", n.s("EventName"), "eventStartDate", n.s("EventDate"), "serverIp", b.signal(), "streamServer", b.live.streamServer(),
                "streamDomain", b.live.streamDomain(), "galleryId", n.i("GalleryId"), "albumMediaId", n.i("MediaId"), "groupId", n.i("GroupID"), "shopItemId", n.i("ItemId"),
                "ejjaberUserName", f == null ? "" : f.s("xu"), "isFriend", b.friends(me, n.i("from")), "groupMembers", List.of(),
                "commentId", n.i("CommentId"), "voiceCallId", n.i("VoiceCallFileId"), "senderUserID", n.i("from"), "fileName", n.s("FileName"), "voiceMailDuration", n.i("Duration"), "voiceMailMediaType", n.i("MediaType"));
    }

    // ---- chats
    List<Row> chats(int me, boolean groups, String kw) {
        String k = kw.toLowerCase();
        if (groups) return map(b.all("group", g -> g.set("members").contains(me) && g.s("name").toLowerCase().contains(k)), g -> R("chatId", g.i("id"), "groupId", g.i("id"),
                "groupName", g.s("name"), "displayName", g.s("name"), "groupIcon", g.s("icon"), "apiProfileImage", g.s("icon"), "isGroupChat", true, "isBlocked", false, "userId", 0, "userID", 0,
                "ejjaberUserName", "pmgc" + g.i("id"), "unreadCount", 0, "lastChatMessage", "", "updatedChatTime", g.s("created")));
        return b.user(me).set("friends").stream().map(b::user).filter(u -> u != null && b.name(u).toLowerCase().contains(k)).map(u -> R("chatId", u.i("id"), "groupId", 0, "groupName", "",
                "displayName", b.name(u), "groupIcon", "", "apiProfileImage", b.pic(u), "isGroupChat", false, "isBlocked", b.blocked(me, u.i("id")), "userId", u.i("id"), "userID", u.i("id"),
                "ejjaberUserName", u.s("xu"), "unreadCount", 0, "lastChatMessage", "", "updatedChatTime", u.s("created"), "isFriend", true, "isRequested", 2)).toList();
    }

    Row search(Q q) {
        int me = q.uid(); String k = q.s("Keyword").toLowerCase().replace("#", "");
        List<Row> users = map(b.all("user", u -> u.i("id") != me && u.b("IsActive") && (b.name(u) + " " + u.s("UserName")).toLowerCase().contains(k)), u -> (Row) camel(b.users.card(u, me)));
        List<Row> albums = map(b.all("album", a -> b.social.seesAlbum(a, me) && (a.s("name") + " " + a.s("desc")).toLowerCase().contains(k)), a -> b.social.album(a, me));
        List<Row> chats = new ArrayList<>(chats(me, false, k)); chats.addAll(chats(me, true, k));
        List<Row> gallery = map(rev(b.all("post", p -> b.social.sees(p, me) && !p.b("archived") && p.s("caption").toLowerCase().contains(k))), p -> (Row) camel(b.social.detail(p, me)));
        List<Row> events = map(b.all("event", e -> mine(e, me) && e.s("EventName").toLowerCase().contains(k)), e -> event(e, me));
        Map<String, List<Row>> byDay = new TreeMap<>();
        events.forEach(e -> byDay.computeIfAbsent(e.s("startDate"), d -> new ArrayList<>()).add(e));
        List<Row> cal = map(byDay.entrySet(), e -> R(e.getKey(), e.getValue()));
        List<Row> shops = map(b.all("shopcat", c -> open(c, me) && (c.s("name") + " " + c.s("desc")).toLowerCase().contains(k)), c -> { List<Row> is = items(c.i("id"));
            return R("shopId", c.i("id"), "categoryName", c.s("name"), "categoryDescription", c.s("desc"), "itemCount", is.size(), "itemImage", is.isEmpty() ? "" : is.get(0).s("url"),
                    "userId", c.i("uid"), "colorCode", c.s("color")); });
        List<Row> channels = map(b.all("channel", c -> open(c, me) && (c.s("name") + " " + c.s("desc")).toLowerCase().contains(k)), c -> ((Row) camel(channel(c))).put("description", c.s("desc"),
                "categorySubMode", c.s("subMode"), "categoryId", c.i("id"), "userId", c.i("uid")));
        List<Row> tags = map(b.all("portal", p -> (p.s("tags") + " " + p.s("name")).toLowerCase().contains(k) && (b.live.isPublic(p) || p.i("uid") == me)), p -> ((Row) camel(b.live.portal(p, me)))
                .put("portalTags", p.s("tags"), "mediaType", 2, "type", 1, "userId", p.i("uid"), "apiProfileImage", b.pic(b.user(p.i("uid")))));
        switch (q.s("TagName")) {
            case "1": return ok("", "userList", page(users, q));
            case "2": return ok("", "chatList", page(chats, q));
            case "4": return ok("", "albumList", page(albums, q));
            case "5": return ok("", "galleryList", page(gallery, q));
            case "6": return ok("", "calendarEventList", cal, "totalCount", events.size());
            case "7": return ok("", "shopList", page(shops, q));
            case "8": return ok("", "channelList", page(channels, q));
            case "9": return ok("", "tagList", page(tags, q), "totalCount", tags.size());
        }
        return R("Status", true, "Message", "", "Data", List.of(R("userList", page(users, q)), R("albumList", page(albums, q)), R("chatList", page(chats, q)),
                R("galleryList", page(gallery, q)), R("calendarList", cal, "totalCount", events.size()), R("shopList", page(shops, q)),
                R("channelList", page(channels, q)), R("tagList", page(tags, q), "totalCount", tags.size())));
    }

    Row call(String ep, Q q) {
        int me = q.me == null ? 0 : q.uid();
        switch (ep) {
            // ---- shop
            case "shop/create_shop_category": {
                Row c = q.s("CategoryId").isEmpty() ? b.add("shopcat", "uid", me) : b.must("shopcat", q.i("CategoryId"), "Category");
                if (c.i("uid") != me) return no("You can edit only your own shop");
                c.put("name", q.need("CategoryName"), "desc", q.s("CategoryDescription"), "mode", q.s("Mode"), "color", q.s("colorCode"));
                return okd(q.s("CategoryId").isEmpty() ? "Category created" : "Category updated", (category(c, me)));
            }
            case "shop/deleteCategory":
                for (int id : ids(q.need("CategoryId"))) { Row c = b.row("shopcat", id); if (c != null && c.i("uid") == me) { b.tab("shopcat").remove(id); b.del("item", i -> i.i("cat") == id); } }
                return ok("Category deleted");
            case "shop/shoppingCategoryList": {
                int f = q.s("FriendId").isEmpty() ? me : q.i("FriendId");
                return ok("", "Category_List", map(page(rev(b.all("shopcat", c -> (q.i("Type") == 2 && f == me ? c.i("uid") != me && !items(c.i("id")).isEmpty() : c.i("uid") == f) && open(c, me))), q), c -> category(c, me)));
            }
            case "shop/add_category_item": {
                Row c = b.must("shopcat", q.i("CategoryId"), "Category"); if (c.i("uid") != me) return no("You can add items only to your own shop");
                List<Map<String, Object>> in = new ArrayList<>();
                try { Map<?, ?> m = GSON.fromJson(q.need("CategoryItems"), Map.class); for (Object o : (List<?>) m.get("CategoryItems")) in.add((Map<String, Object>) o); } catch (Fail f) { throw f; } catch (Exception e) { return no("Invalid item details"); }
                List<String> files = q.files.getOrDefault("Files[]", q.allFiles());
                List<Row> out = new ArrayList<>();
                for (int n = 0; n < in.size(); n++) {
                    Map<String, Object> d = in.get(n);
                    Row i = !q.s("ItemId").isEmpty() && n == 0 ? b.must("item", q.i("ItemId"), "Item") : b.add("item", "uid", me, "cat", c.i("id"), "url", n < files.size() ? files.get(n) : "");
                    if (!q.s("ItemId").isEmpty() && n == 0 && n < files.size()) i.put("url", files.get(n));
                    i.put("name", String.valueOf(d.get("ItemName")), "desc", String.valueOf(d.getOrDefault("ItemDescription", "")), "price", String.valueOf(d.getOrDefault("ItemPrice", "")),
                            "status", String.valueOf(d.getOrDefault("ItemStatus", "0")), "color", String.valueOf(d.getOrDefault("colorCode", "")), "width", d.get("width"), "height", d.get("height"));
                    out.add(item(i, me));
                }
                for (int f : c.i("uid") == me ? map(b.all("user", u -> u.set("follows").contains(me)), u -> u.i("id")) : List.<Integer>of())
                    b.notify(f, me, "ShopItem", b.name(q.me) + " added items to " + c.s("name"), "ItemId", out.isEmpty() ? 0 : Integer.parseInt(out.get(0).s("ItemId")));
                return ok("Items saved", "CategoryItems", out);
            }
            case "shop/categoryDetail": {
                Row c = b.must("shopcat", q.i("CategoryId"), "Category"); return ok("", "Mode", c.i("mode"), "ItemList", map(page(items(c.i("id")), q), i -> item(i, me)), "CategoryName", c.s("name"));
            }
            case "shop/shopItemDetail": { Row i = b.must("item", q.i("ItemId"), "Item"); return okd("", (item(i, me))); }
            case "shop/deleteItem": {
                List<Integer> ids = ids(q.need("ItemId"));
                b.del("item", i -> ids.contains(i.i("id")) && i.i("uid") == me);
                return ok("Item deleted");
            }
            case "shop/postLike": { Row i = b.must("item", q.i("ItemId"), "Item"); int n = b.social.like(i, q, "item"); return ok("", "likeCount", n, "likeCountStr", count(n)); }
            case "shop/getLikeUserList": return ok("", "likeUserList", b.social.likeUsers(b.must("item", q.i("ItemId"), "Item"), me));
            case "shop/postComment": {
                Row i = b.must("item", q.i("ItemId"), "Item");
                Row c = b.add("comment", "kind", "shop", "on", i.i("id"), "uid", me, "msg", q.need("CommentMsg"), "parent", 0);
                b.notify(i.i("uid"), me, "ShopItem", b.name(q.me) + " commented on " + i.s("name"), "ItemId", i.i("id")).put("SubType", "PostComment");
                b.social.tagsAndMentions(c, q, "a comment", "ShopItem", "MentionComment", "ItemId", i.i("id"));
                return ok("Comment posted", "CommentData", shopComment(c, me));
            }
            case "shop/postReply": {
                Row p = b.must("comment", q.i("CommentId"), "Comment");
                Row r = b.add("comment", "kind", "shop", "on", p.i("on"), "uid", me, "msg", q.need("ReplyMsg"), "parent", p.i("id"));
                b.notify(p.i("uid"), me, "ShopItem", b.name(q.me) + " replied: " + r.s("msg"), "ItemId", p.i("on")).put("SubType", "PostReply");
                return ok("Reply posted", "replyData", camel(b.social.reply(r, me)));
            }
            case "shop/getCommentList": { return ok("", "commentList", map(page(rev(b.social.comments("shop", q.i("ItemId"))), q), c -> shopComment(c, me))); }
            case "shop/postCommentLike": return b.social.likeComment(q, "CommentId");
            case "shop/PostReplyLike": return b.social.likeComment(q, q.s("ReplyId").isEmpty() ? "CommentId" : "ReplyId");
            case "shop/deleteComment": return b.social.delComment(q, "CommentId");
            case "shop/deleteReply": return b.social.delComment(q, q.s("ReplyId").isEmpty() ? "CommentId" : "ReplyId");
            case "shop/recentlySoldItemList": case "shop/categoryWiseItemList": {
                int u = q.s("UserId").isEmpty() ? me : q.i("UserId"), cat = q.i("CategoryId");
                boolean sold = ep.contains("Sold");
                return ok("", "CategoryItems", map(page(rev(b.all("item", i -> i.i("uid") == u && (sold ? "1".equals(i.s("status")) : cat == 0 || i.i("cat") == cat)
                        && open(b.row("shopcat", i.i("cat")), me))), q), i -> item(i, me)));
            }
            // ---- channels
            case "season/createCategory": {
                Row c = q.s("CategoryId").isEmpty() ? b.add("channel", "uid", me) : b.must("channel", q.i("CategoryId"), "Channel");
                if (c.i("uid") != me) return no("You can edit only your own channels");
                c.put("name", q.need("CategoryName"), "desc", q.s("CategoryDescription"), "mode", q.s("CategoryMode"), "subMode", q.s("SubMode"), "color", q.s("colorCode"));
                if (!q.allFiles().isEmpty()) c.put("cover", q.allFiles().get(0));
                return okd(q.s("CategoryId").isEmpty() ? "Channel created" : "Channel updated", (channel(c)));
            }
            case "season/deleteCoverImage": { Row c = b.must("channel", q.i("CategoryId"), "Channel"); if (c.i("uid") == me) c.put("cover", ""); return ok("Cover image removed"); }
            case "season/deleteCategory":
                for (int id : ids(q.need("CategoryId"))) { Row c = b.row("channel", id); if (c != null && c.i("uid") == me) b.tab("channel").remove(id); }
                return ok("Channel deleted");
            case "season/listCategory": return ok("", "category_list", map(page(rev(b.all("channel", c -> c.i("uid") == me)), q), this::channel));
            case "season/listLatestSeasonCategory": {
                String s = q.s("SearchText").toLowerCase(); return ok("", "category_list", map(page(rev(b.all("channel", c -> open(c, me) && c.s("name").toLowerCase().contains(s))), q), this::channel));
            }
            case "season/listSeason": return ok("", "season_list", map(page(b.all("season", s -> s.i("cat") == q.i("CategoryId")), q), this::season));
            case "season/createUpdateSeason": {
                Row c = b.must("channel", q.i("CategoryId"), "Channel");
                if (c.i("uid") != me) return no("You can edit only your own channels");
                Row s = q.s("SeasonId").isEmpty() || q.i("SeasonId") == 0 ? b.add("season", "uid", me, "cat", c.i("id")) : b.must("season", q.i("SeasonId"), "Season");
                s.put("name", q.need("SeasonName"));
                addEpisodes(s, q);
                return okd("Season saved", (season(s)));
            }
            case "season/listEpisode": return ok("", "video_list", map(page(b.all("episode", e -> e.i("season") == q.i("SeasonId")), q), this::episode));
            case "season/updateEpisode": {
                Row e = b.first("episode", x -> x.i("season") == q.i("SeasonId") && (x.i("portal") == q.i("PortalId") || x.i("id") == q.i("PortalId")));
                if (e == null) return no("Episode not found");
                e.put("name", q.need("EpisodeName"));
                return ok("Episode updated");
            }
            case "season/deleteEpisode": b.del("episode", x -> x.i("season") == q.i("SeasonId") && (x.i("portal") == q.i("PortalId") || x.i("id") == q.i("PortalId"))); return ok("Episode deleted");
            case "season/deleteSeason": b.del("season", s -> s.i("id") == q.i("SeasonId") && s.i("uid") == me); b.del("episode", e -> e.i("season") == q.i("SeasonId")); return ok("Season deleted");
            case "season/listWithSeasonAndPortal": {
                Row c = b.must("channel", q.i("CategoryId"), "Channel");
                List<Row> ss = b.all("season", s -> s.i("cat") == c.i("id"));
                return ok("", "Category_list", R("CategoryName", c.s("name"), "CategoryDescription", c.s("desc"), "CoverImage", c.s("cover"), "SeasonCount", ss.size(), "colorCode", c.s("color"),
                        "Season_list", map(ss, s -> R("SeasonId", s.i("id"), "SeasonName", s.s("name"), "Season_Episode_list", b.all("episode", e -> e.i("season") == s.i("id")).stream()
                                .map(e -> R("PortalId", e.i("portal") > 0 ? e.i("portal") : e.i("id"), "PortalThumbUrl", e.s("thumb"), "PortalEpisodeUrl", e.s("url"), "PortalEpisodeName", e.s("name"),
                                        "PortalEpisodeDate", e.s("created"), "DefaultTitle", e.s("name"))).toList()))));
            }
            case "season/portalList": {
                return ok("", "portal_list", map(page(rev(b.all("portal", p -> p.i("uid") == me && !p.b("live"))), q), p -> b.live.portal(p, me).put("PortalId", "" + p.i("id"), "VideoName", p.s("name"),
                        "VideoUrl", p.s("video"), "ThumbUrl", p.s("thumb"), "VideoDate", p.s("created"), "DefaultTitle", p.s("name"), "SeasonId", "", "UserId", "" + me)));
            }
            // ---- calendar
            case "eventCalender/event": {
                String act = q.s("EventAction");
                int id = q.i(q.s("EventID").isEmpty() ? "EventId" : "EventID");
                if (act.equalsIgnoreCase("Delete")) {
                    Row e = b.must("event", id, "Event");
                    if (e.i("uid") == me) b.tab("event").remove(id); else e.set("rejected").add(me);
                    return ok("Event deleted");
                }
                Row e = id == 0 || act.equalsIgnoreCase("Create") ? b.add("event", "uid", me) : b.must("event", id, "Event");
                if (e.i("uid") != me) return no("You can edit only your own events");
                q.need("EventName"); q.need("StartDate");
                for (String k : List.of("EventName", "Description", "StartDate", "StartTime", "EndDate", "EndTime", "EventTimeZone", "EventTypeColor", "Location", "EventLatitude", "EventLongitude",
                        "Privacy", "Recurrence", "RecurrenceEndDate", "Reminder", "GroupId", "MultipleGroupId")) if (q.containsKey(k)) e.put(k, q.s(k));
                if (q.files.containsKey("File")) e.put("video", q.file("File"), "thumb", q.file("Thumbnail"));
                Set<Integer> mem = e.set("members"), before = new HashSet<>(mem);
                if (q.containsKey("EventMembers")) { mem.clear(); mem.addAll(ids(q.s("EventMembers"))); }
                Row g = b.row("group", e.i("GroupId"));
                if (g != null) g.set("members").stream().filter(x -> x != me).forEach(mem::add);
                for (int m : mem) b.notify(m, me, before.contains(m) ? "UpdateCalendarEvent" : "CreateCalendarEvent", b.name(q.me) + " invited you to " + e.s("EventName"), "EventID", e.i("id"), "EventName", e.s("EventName"),
                        "EventDate", (e.s("StartDate") + " " + e.s("StartTime")).trim());
                return ok(id == 0 ? "Event created" : "Event updated", "eventId", e.i("id"), "EventId", e.i("id"), "calendarEventDetails", event(e, me));
            }
            case "eventCalender/multiple_event": {
                if ("Delete".equalsIgnoreCase(q.s("EventAction"))) { List<Integer> ids = ids(q.s("EventID")); b.del("event", e -> ids.contains(e.i("id")) && e.i("uid") == me); return ok("Events deleted"); }
                int n = 0;
                try {
                    Map<?, ?> m = new com.google.gson.GsonBuilder().setLenient().create().fromJson(q.need("EventArray"), Map.class);
                    for (Object o : (List<?>) m.get("EventItems")) { Map<?, ?> d = (Map<?, ?>) o; Row e = b.add("event", "uid", me, "synced", !q.b("IsAppEvent")); d.forEach((k, v) -> e.put(String.valueOf(k), String.valueOf(v))); n++; }
                } catch (Fail f) { throw f; } catch (Exception ex) { return no("Invalid event list"); }
                return ok(n + " events added");
            }
            case "eventCalender/getEventList": case "eventCalender/getCalendarEventList": {
                // Filter is a day, month or year ("yyyy-MM-dd", "yyyy-MM", "yyyy"); Filtertype 3 (week) sends weekStartDate/weekEndDate instead.
                // FilterData: 1 all, 2 created by me, 3 invited by others, 4 public, 5 synced from the device calendar.
                boolean week = q.s("Filtertype").equals("3");
                String from = q.s(week ? "weekStartDate" : "Filter"), to = q.s(week ? "weekEndDate" : "Filter") + "\uffff";
                int fd = q.i("FilterData");
                List<Row> l = b.all("event", e -> mine(e, me) && (from.isEmpty() || e.s("StartDate").compareTo(to) <= 0 && (e.s("EndDate").isEmpty() ? e.s("StartDate") : e.s("EndDate")).compareTo(from) >= 0)
                        && (fd == 2 ? e.i("uid") == me : fd == 3 ? e.i("uid") != me : fd == 4 ? e.i("Privacy") == 1 : fd != 5 || e.b("synced")));
                l.sort(Comparator.comparing(e -> e.s("StartDate") + e.s("StartTime")));
                if (!ep.endsWith("getEventList")) return ok("", "EVENTLIST", map(l, e -> event(e, me)));
                Map<String, List<Row>> byDay = new LinkedHashMap<>(); // the list screens read [{"yyyy-MM-dd 00:00:00": [events]}]
                page(l, q).forEach(e -> byDay.computeIfAbsent(e.s("StartDate") + " 00:00:00", d -> new ArrayList<>()).add(event(e, me)));
                return ok("", "EVENTLIST", map(byDay.entrySet(), d -> R(d.getKey(), d.getValue())));
            }
            case "eventCalender/event_details": {
                Row e = b.must("event", q.i(q.s("eventId").isEmpty() ? "EventId" : "eventId"), "Event");
                if (!mine(e, me)) return no("You are not invited to this event");
                return ok("", "calendarEventDetails", event(e, me));
            }
            case "eventCalender/editRemainder": { Row e = b.must("event", q.i(q.s("eventId").isEmpty() ? "EventId" : "eventId"), "Event"); e.put(me + ":reminder", q.s("Reminder")); return ok("Reminder updated"); }
            case "user/event_accept_reject": {
                Row e = b.must("event", q.i(q.s("eventId").isEmpty() ? "EventId" : "eventId"), "Event"); if (!e.set("members").contains(me)) return no("You are not invited to this event");
                boolean acc = q.s("Action").toLowerCase().startsWith("accept");
                (acc ? e.set("accepted") : e.set("rejected")).add(me); (acc ? e.set("rejected") : e.set("accepted")).remove(me);
                b.notify(e.i("uid"), me, acc ? "CalendarEventAccept" : "CalendarEventReject", b.name(q.me) + (acc ? " accepted " : " declined ") + e.s("EventName"), "EventID", e.i("id"), "EventName", e.s("EventName"));
                return ok(acc ? "Event accepted" : "Event declined");
            }
            // ---- notifications and activity
            case "user/notifications": {
                return ok("", "IstNotifications", map(page(rev(b.all("notification", n -> n.i("to") == me)), q), this::notif),
                        "UnreadCount", b.all("notification", n -> n.i("to") == me && !n.b("read")).size());
            }
            case "user/getUsersActivity": {
                String ft = q.s("FilterType");
                List<Row> l = page(rev(b.all("notification", n -> n.i("to") == me && (ft.isEmpty() || ft.equals("0") || n.s("NotificationType").toLowerCase().contains(ft.toLowerCase())))), q);
                l.forEach(n -> n.put("read", true));
                return ok("", "activityList", map(l, n -> activity(n, me)));
            }
            case "user/clearActivity": {
                List<Integer> ids = ids(q.s("ActivityId") + "," + q.s("NotificationID"));
                b.del("notification", n -> n.i("to") == me && (ids.isEmpty() || ids.contains(n.i("id"))));
                // The call details screen sends a call of the history under ActivityId: it leaves the user's history.
                b.all("call", c -> ids.contains(c.i("id")) && c.set("members").contains(me)).forEach(c -> c.set("hidden").add(me));
                return ok("Cleared");
            }
            // ---- chats and search
            case "chat/getChatList": return ok("", "chatList", chats(me, q.b("IsGroupChat"), ""));
            case "search/elastic/getSearch": return search(q);
            case "user/savechat": {
                String f = q.allFiles().isEmpty() ? "" : q.allFiles().get(0);
                b.add("savedchat", "uid", me, "fields", new LinkedHashMap<>(q), "file", f);
                return ok("Saved", "FilePath", f);
            }
            case "chat/chatMediaUpload": {
                String f = q.file("media");
                if (f.isEmpty()) return no("Please select a file");
                return ok("Uploaded", "filePath", f, "thumbnail", q.file("thumbnail"));
            }
            case "user/delete_chat_message": {
                List<Object> d = q.me.list("deletedChat");
                for (String s : q.need("StanzaId").split(",")) if (!s.isBlank() && !d.contains(s.trim())) d.add(s.trim());
                return ok("Message deleted");
            }
        }
        return null;
    }
}
