package localserver;

import java.util.*;
import java.util.stream.Collectors;
import localserver.Backend.Q;
import localserver.Backend.Row;
import static localserver.Backend.*;

/** user/*, sync/*, search/*, report/*, chat/* of the stand-in backend. */
class Users {
    final Backend b;
    Users(Backend b) { this.b = b; }

    static String digits(String s) { return s.replaceAll("[^0-9]", ""); }

    Row byLogin(Q q) {
        String type = q.s("Type");
        if ("phone".equals(type) || (type.isEmpty() && !q.s("Phone").isEmpty())) {
            String p = digits(q.need("Phone"));
            return b.first("user", u -> !p.isEmpty() && (digits(u.s("Phone")).equals(p) || digits(u.s("CountryCode") + u.s("Phone")).equals(p)));
        }
        String e = q.need("Email").toLowerCase();
        return b.first("user", u -> u.s("Email").equalsIgnoreCase(e));
    }

    Row profile(Row u, String token) {
        return b.card(u, u.i("id")).put("AccessToken", token, "EjjaberUserName", u.s("xu"), "EjjaberPassword", u.s("xp"), "TimeZone", u.s("TimeZone"),
                "IsVerified", u.b("IsVerified"), "IsMobileVerified", u.b("IsMobileVerified"), "IsStrongPassword", u.b("IsStrongPassword"), "IsActive", u.b("IsActive"),
                "Birthday", u.s("Birthday"), "Biography", u.s("Biography"), "notificationSetting", u.i("notificationSetting"), "UserPin", u.s("UserPin"),
                "CityId", u.s("CityId"), "StateId", u.s("StateId"), "CountryId", u.s("CountryId"), "CityName", u.s("CityName"), "StateName", u.s("StateName"),
                "CountryName", u.s("CountryName"), "filterOption", u.s("filterOption"));
    }


    /** Friend relation as the callers read it: 0 none, 1 request sent by me, 2 friends, 3 rejected by me, 4 request received. */
    int rel(int me, int o) {
        if (b.friends(me, o)) return 2;
        if (req(me, o) != null) return 1;
        if (req(o, me) != null) return 4;
        return b.first("freq", r -> r.i("from") == o && r.i("to") == me && r.b("rejected")) != null ? 3 : 0;
    }
    Row req(int from, int to) { return b.first("freq", r -> r.i("from") == from && r.i("to") == to && !r.b("rejected")); }
    Row card(Row u, int me) {
        int id = u.i("id");
        return b.card(u, me).put("AddRequestedFriends", rel(me, id), "IsSubscribe", b.user(me).set("follows").contains(id), "SubscriptionId", id,
                "IsInvited", false, "RejectedFriend", rel(me, id) == 3);
    }
    List<Row> cards(Collection<Integer> ids, int me) { return map(b.us(ids), u -> card(u, me)); }
    Row named(Row u, int me) { return card(u, me).put("UserName", b.name(u)); }
    Row contact(Row c, int me) {
        Row u = b.first("user", x -> !digits(c.s("MobileNo")).isEmpty() && digits(x.s("Phone")).endsWith(digits(c.s("MobileNo"))));
        int t = u == null ? (c.b("invited") ? 4 : 1) : b.friends(me, u.i("id")) ? 3 : req(me, u.i("id")) != null ? 5 : 2;
        return (u == null ? R("UserID", 0, "UserId", 0, "DisplayName", c.s("Name"), "UserImage", "", "ProfileImage", "", "IsPmAppUser", false,
                "AddRequestedFriends", c.b("invited") ? 6 : 5, "IsInvited", c.b("invited")) : card(u, me).put("DisplayName", c.s("Name")))
                .put("Id", c.i("id"), "Name", c.s("Name"), "MobileNo", c.s("MobileNo"), "CountryCode", c.s("CountryCode"), "Type", t);
    }
    Row friendReq(int me, int o) {
        Row r = req(o, me), n = b.first("notification", x -> x.i("to") == me && x.i("from") == o && "FriendRequest".equals(x.s("NotificationType")));
        return r == null ? null : R("PKFriend", r.i("id"), "PkNotification", n == null ? 0 : n.i("id"));
    }

    Row social(String ep, Q q) {
        Row me = q.me(); int uid = me.i("id");
        switch (ep) {
            case "gallery/getUserList": case "user/friendlist": {
                String n = q.s("SearchName").trim().toLowerCase();
                return ok("", "lstContact", map(b.us(me.set("friends")).stream().filter(u -> (b.name(u) + " " + u.s("UserName")).toLowerCase().contains(n)).toList(), u -> card(u, uid)));
            }
            case "user/list": {
                String n = q.s("Name").toLowerCase();
                return ok("", "lstContact", page(map(b.all("user", u -> u.i("id") != uid && u.b("IsActive") && (n.isEmpty() || (b.name(u) + " " + u.s("UserName")).toLowerCase().contains(n))), u -> card(u, uid)), q));
            }
            case "user/getRequested":
                return ok("", "lstContact", cards(map(b.all("freq", r -> r.i("to") == uid && !r.b("rejected")), r -> r.i("from")), uid));
            case "user/suggestedFriends":
                return ok("", "SuggestionList", page(map(b.all("user", u -> u.i("id") != uid && u.b("IsActive") && rel(uid, u.i("id")) == 0 && !me.set("hideSuggest").contains(u.i("id"))
                        && !b.blocked(uid, u.i("id")) && !b.blocked(u.i("id"), uid)), u -> named(u, uid)), q));
            case "user/deleteSuggestion": me.set("hideSuggest").add(q.i("SuggestedId")); return ok("Removed from suggestions");
            case "user/user_recent_contact": {
                LinkedHashSet<Integer> ids = new LinkedHashSet<>();
                for (Row c : rev(b.all("call", c -> c.set("members").contains(uid)))) c.set("members").forEach(ids::add);
                ids.remove(uid);
                return ok("", "RecentList", ids.stream().map(b::user).filter(Objects::nonNull).map(u -> named(u, uid)).limit(10).toList());
            }
            case "user/send_friend_request": {
                int o = q.i("FriendID"); Row u = b.must("user", o, "User");
                if (q.i("Type") == 1) {
                    if (b.friends(uid, o)) return no("You are already friends");
                    if (b.blocked(o, uid) || b.blocked(uid, o)) return no("You can't send a request to this user");
                    if (req(uid, o) == null) b.add("freq", "from", uid, "to", o);
                    b.notify(o, uid, "FriendRequest", b.name(me) + " sent you a friend request", "FriendId", uid);
                    return ok("Friend request sent", "AddRequestedFriends", 1);
                }
                b.del("freq", r -> r.i("from") == uid && r.i("to") == o);
                b.del("notification", n -> n.i("from") == uid && n.i("to") == o && "FriendRequest".equals(n.s("NotificationType")));
                return ok("Friend request cancelled", "AddRequestedFriends", 0);
            }
            case "user/get_friend_request_id_and_notification_id": {
                Row r = friendReq(uid, q.i("FriendID"));
                if (r == null) return no("No pending friend request from this user");
                Row res = okd("", r); res.putAll(r); return res;
            }
            case "user/fried_request_accept_reject": {
                int o = q.i("FriendID"); Row r = req(o, uid);
                if (r == null) return no("Friend request not found");
                b.del("notification", n -> n.i("from") == o && n.i("to") == uid && "FriendRequest".equals(n.s("NotificationType")));
                if ("accept".equalsIgnoreCase(q.s("RequestType"))) {
                    b.tab("freq").remove(r.i("id"));
                    me.set("friends").add(o); b.user(o).set("friends").add(uid);
                    b.notify(o, uid, "FriendReuestAccepted", b.name(me) + " accepted your friend request", "FriendId", uid);
                    return ok("Friend request accepted", "Friend", card(b.user(o), uid));
                }
                r.put("rejected", true);
                return ok("Friend request rejected");
            }
            case "user/remove_friend": {
                int o = q.i("FriendID");
                if (!me.set("friends").remove(o)) return no("This user is not your friend");
                b.user(o).set("friends").remove(uid);
                b.push(o, uid, "DeleteFriend", "", "UserID", uid);
                return ok("Friend removed");
            }
            case "user/follow": {
                int o = q.i("SubscribeId"); b.must("user", o, "User");
                me.set("follows").add(o);
                b.notify(o, uid, "Subscribe", b.name(me) + " started following you", "FriendId", uid);
                return ok("Following", "FollowerId", o);
            }
            case "user/unfollow": me.set("follows").remove(q.i("SubscribeId")); return ok("Unfollowed");
            case "user/follow/list": {
                int o = q.s("FriendId").isEmpty() ? uid : q.i("FriendId");
                List<Integer> ids = q.i("type") == 1 ? new ArrayList<>(b.must("user", o, "User").set("follows"))
                        : map(b.all("user", u -> u.set("follows").contains(o)), u -> u.i("id"));
                return ok("", "FollwedByUserList", page(ids, q).stream().map(b::user).filter(Objects::nonNull)
                        .map(u -> card(u, uid).put("ID", u.i("id"), "SubsciptionId", u.i("id"))).toList());
            }
            case "user/block_unblock": {
                int o = q.i("blockUserId"); b.must("user", o, "User");
                boolean on = "block".equalsIgnoreCase(q.s("action"));
                b.push(o, uid, on ? "Block" : "UnBlock", "", "BlockedBy", uid);
                if (on) { me.set("blocks").add(o); me.set("blockHist").add(o); return ok("User blocked", "IsBlocked", true); }
                me.set("blocks").remove(o);
                return ok("User unblocked", "IsBlocked", false);
            }
            case "user/blocklist":
                return ok("", "lstblock", map(b.us(me.set("blockHist")), u -> R("BlockuserId", u.i("id"),
                        "DisplayName", b.name(u), "IsBlocked", me.set("blocks").contains(u.i("id")), "APIProfileImage", b.pic(u))));
            case "user/clear_unblocked_users_from_block_list":
                if (q.s("Blockeid").isEmpty()) me.set("blockHist").retainAll(me.set("blocks"));
                else me.set("blockHist").remove(q.i("Blockeid"));
                return ok("Block list cleared");
            case "user/CheckBlockedStatus": {
                int o = q.i("FriendId");
                return ok("", "IsBlockedByMe", b.blocked(uid, o), "IsBlockedByReceiver", b.blocked(o, uid), "IsRequested", rel(uid, o), "IsFriend", b.friends(uid, o));
            }
            case "user/get": {
                int o = q.s("FriendId").isEmpty() ? uid : q.i("FriendId");
                Row u = b.must("user", o, "User");
                Row d = card(u, uid).put("City", u.s("CityName"), "State", u.s("StateName"), "Country", u.s("CountryName"), "Biography", u.s("Biography"),
                        "followers", b.all("user", x -> x.set("follows").contains(o)).size(), "following", u.set("follows").size(), "IsBlocked", b.blocked(uid, o),
                        "isFriend", rel(uid, o), "isFollowing", me.set("follows").contains(o), "friendsCount", u.set("friends").size());
                return okd(b.blocked(o, uid) ? "This profile is not available" : "", d).put("IsBlocked", b.blocked(o, uid));
            }
            case "user/get_updated_profile_details": {
                Row u = b.must("user", q.s("FriendId").isEmpty() ? uid : q.i("FriendId"), "User");
                return ok("", "birthday", u.s("Birthday"), "gender", u.i("Gender"), "anniversary", u.s("Anniversary"));
            }
            case "user/get_userid_from_username": {
                String n = q.need("FriendUsername").replace("@", "");
                Row u = b.first("user", x -> x.s("UserName").replace("@", "").equalsIgnoreCase(n) || b.name(x).equalsIgnoreCase(n));
                if (u == null) return no("User not found");
                return ok("", "FriendId", u.i("id"), "UserId", u.i("id"));
            }
            case "user/insert_log": b.add("log", "by", uid, "fields", new LinkedHashMap<>(q)); return ok("Log saved");
            case "user/report": case "user/crash_logs": case "report/postStatistic":
                b.add("report", "kind", ep, "by", uid, "fields", new LinkedHashMap<>(q), "files", q.allFiles());
                return ok("Thanks, your report was sent");
            // ---- profile and settings
            case "user/update": case "user/update_profile_details": {
                q.forEach((k, v) -> { if (!k.equals("AccessToken")) me.put(k, v); });
                if (q.containsKey("BiographyText")) me.put("Biography", q.s("BiographyText"));
                for (String[] m : new String[][]{{"city_id", "CityId"}, {"state_id", "StateId"}, {"country_id", "CountryId"}})
                    if (q.containsKey(m[0])) me.put(m[1], q.s(m[0]));
                if (q.containsKey("country_id")) me.put("CountryName", country(q.i("country_id")));
                if (q.containsKey("state_id")) me.put("StateName", state(q.i("state_id"))[1]);
                if (q.containsKey("city_id")) me.put("CityName", city(q.i("city_id")));
                return okd("Profile updated", profile(me, q.s("AccessToken")));
            }
            case "user/update_profile_image": {
                String f = q.allFiles().isEmpty() ? "" : q.allFiles().get(0);
                if (f.isEmpty()) return no("Please select an image");
                me.put("CoverPic".equals(q.s("ImageType")) ? "CoverPic" : "ProfilePic", f);
                return ok("Image updated", "APIProfileImage", b.pic(me), "CoverPic", me.s("CoverPic"));
            }
            case "user/delete_profile_image": me.put("CoverPic".equals(q.s("ImageType")) ? "CoverPic" : "ProfilePic", ""); return ok("Image removed", "APIProfileImage", b.pic(me), "CoverPic", me.s("CoverPic"));
            case "user/set_user_dnd": me.put("IsDND", q.b("IsDND")); return ok("Saved");
            case "user/saveFilter": me.put("filterOption", q.s("filterOption")); return ok("Saved");
            case "user/postNotificationSetting": me.put("notificationSetting", q.i("Status")); return ok("Saved");
            case "user/update_user_timezone": me.put("TimeZone", q.s("userTz")); return ok("Saved");
            case "user/set_pin":
                if (!me.s("Password").equals(q.need("LoginPassword"))) return no("Incorrect password");
                me.put("UserPin", q.need("Pin"));
                return ok("PIN saved");
            case "user/change_password":
                if (!me.s("Password").equals(q.need("CurrentPassword"))) return no("Current password is incorrect");
                me.put("Password", q.need("NewPassword"));
                return ok("Password changed");
            case "user/change_status": {
                boolean act = !q.need("Status").toUpperCase().startsWith("DE");
                me.put("IsActive", act);
                return ok(act ? "Your account is active again" : "Your account is deactivated");
            }
            case "user/deleteUserByType":
                if (!me.s("Password").equals(q.need("Password"))) return no("Incorrect password");
                if (byLogin(q) != me) return no("No account is registered with these details");
                b.tab("user").remove(uid);
                b.tokens.values().removeIf(t -> t.i("uid") == uid);
                b.tab("user").values().forEach(u -> { u.set("friends").remove(uid); u.set("follows").remove(uid); });
                b.del("freq", r -> r.i("from") == uid || r.i("to") == uid);
                return ok("Your account is deleted");
            // ---- phone contacts
            case "sync/syncMobileContact": case "sync/syncSingleContact": {
                List<Map<String, Object>> in = new ArrayList<>();
                if (q.containsKey("Contacts")) for (Object o : GSON.fromJson(q.s("Contacts"), List.class)) in.add((Map<String, Object>) o);
                else in.add(R("Name", q.s("Name"), "MobileNo", q.s("MobileNo"), "CountryCode", q.s("CountryCode")));
                Row last = null;
                for (Map<String, Object> c : in) {
                    String no = String.valueOf(c.get("MobileNo"));
                    Row old = b.first("contact", x -> x.i("owner") == uid && digits(x.s("MobileNo")).equals(digits(no)));
                    last = old != null ? old.put("Name", String.valueOf(c.get("Name"))) : b.add("contact", "owner", uid, "Name", String.valueOf(c.get("Name")), "MobileNo", no, "CountryCode", String.valueOf(c.get("CountryCode")));
                }
                Row c = last == null ? new Row() : contact(last, uid);
                return ok("Contacts synced", "UserID", c.i("UserID"), "Contact", c);
            }
            case "sync/userSyncContactList":
                return ok("", "sync_contact_list", map(b.all("contact", c -> c.i("owner") == uid), c -> contact(c, uid)));
            case "sync/listSyncContacts": {
                String n = q.s("SearchName").toLowerCase();
                return ok("", "Contacts", page(map(b.all("contact", c -> c.i("owner") == uid && c.s("Name").toLowerCase().contains(n)), c -> contact(c, uid)), q));
            }
            case "sync/getMyContacts":
                return ok("", "lstContact", map(b.all("contact", c -> c.i("owner") == uid), c -> contact(c, uid)));
            case "sync/inviteUsers": {
                List<Integer> ids = ids(q.need("InviteeId"));
                b.all("contact", c -> c.i("owner") == uid && ids.contains(c.i("id"))).forEach(c -> c.put("invited", true));
                return ok("Invitation sent");
            }
        }
        return null;
    }

    static String country(int id) { String[] c = Locale.getISOCountries(); return id > 0 && id <= c.length ? new Locale("", c[id - 1]).getDisplayCountry(Locale.ENGLISH) : ""; }

    /** The states of places.tsv beside this file, each {country code, state, "city, city, ..."}; a state's id is its place from 1. */
    static List<String[]> places;
    static List<String[]> places() {
        if (places == null) try {
            places = java.nio.file.Files.readAllLines(java.nio.file.Path.of("stubs/server/localserver/places.tsv")).stream().filter(l -> !l.isBlank() && !l.startsWith("#")).map(l -> l.split("\t")).toList();
        } catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
        return places;
    }
    static String[] state(int id) { return id > 0 && id <= places().size() ? places().get(id - 1) : new String[] {"", "", ""}; }
    static String city(int id) { String[] c = state(id / 100)[2].split(", "); return id % 100 > 0 && id % 100 <= c.length ? c[id % 100 - 1] : ""; }

    Row call(String ep, Q q) {
        String name = ep.substring(ep.indexOf('/') + 1);
        switch (ep) {
            case "user/checkUserDetail": {
                String p = digits(q.s("Phone")), un = q.s("UserName");
                if (!un.isEmpty() && b.first("user", u -> u.s("UserName").equalsIgnoreCase(un)) != null) return no("This user name is already taken");
                if (!p.isEmpty() && b.first("user", u -> digits(u.s("Phone")).equals(p)) != null) return no("This mobile number is already registered");
                return ok("Available");
            }
            case "sync/generateOTP": {
                String p = digits(q.need("Phone")), code = String.format("%06d", b.rnd.nextInt(1000000));
                b.otps.put(p, code);
                // The code is only written to this process's standard error, not delivered to the
                // phone, so whoever runs the backend has to read it from the console; an OTP
                // service normally sends the code to the number by SMS and does not print it.
                System.err.println("localserver: OTP for " + p + " is " + code);
                return ok("OTP sent to " + q.s("CountryCode") + q.s("Phone"));
            }
            case "sync/otpVerify": {
                String p = digits(q.need("Phone")), code = b.otps.get(p);
                if (code == null || !code.equals(q.need("Otp").trim())) return no("Invalid OTP");
                b.otps.remove(p);
                if (!q.s("AccessToken").isEmpty() && b.tokens.containsKey(q.s("AccessToken"))) q.me().put("IsMobileVerified", true, "Phone", q.s("Phone"));
                else {
                    b.otps.put("verified:" + p, "1");
                    b.all("user", u -> digits(u.s("Phone")).equals(p)).forEach(u -> u.put("IsMobileVerified", true));
                }
                return ok("Mobile number verified");
            }
            case "user/register": {
                String pw = q.need("Password"), un = q.need("UserName"), type = q.s("Type");
                boolean phone = "phone".equals(type);
                String p = digits(q.s("Phone")), mail = q.s("Email").trim();
                if (phone ? p.isEmpty() : mail.isEmpty()) return no((phone ? "Phone" : "Email") + " is required");
                if (b.first("user", u -> u.s("UserName").equalsIgnoreCase(un)) != null) return no("This user name is already taken");
                if (phone && b.first("user", u -> digits(u.s("Phone")).equals(p)) != null) return no("This mobile number is already registered");
                if (!phone && b.first("user", u -> u.s("Email").equalsIgnoreCase(mail)) != null) return no("This email is already registered");
                Row u = b.add("user", "UserName", un, "FirstName", q.s("FirstName"), "LastName", q.s("LastName"), "Password", pw,
                        "DisplayName", q.s("DisplayName").isBlank() ? un.replace("@", "") : q.s("DisplayName").trim(), "Email", mail, "Phone", q.s("Phone"),
                        "CountryCode", q.s("CountryCode"), "TimeZone", q.s("TimeZone"), "GCMToken", q.s("GCMToken"), "IsStrongPassword", q.b("IsStrongPassword"),
                        "IsVerified", !mail.isEmpty(), "IsMobileVerified", phone && b.otps.remove("verified:" + p) != null, "IsActive", true, "IsPrivate", false,
                        "ProfilePic", "", "CoverPic", "", "notificationSetting", 0);
                u.put("xu", "u" + u.i("id") + b.tag, "xp", Long.toHexString(b.rnd.nextLong() & Long.MAX_VALUE));
                b.registerXmpp(u.s("xu"), u.s("xp"));
                return ok(phone ? "Registered successfully" : "Registered successfully. You can now log in with " + mail, "UserId", u.i("id"));
            }
            case "user/logincheck": case "user/login": {
                boolean check = name.equals("logincheck");
                Row u;
                String dev = q.s("device_info");
                if (q.s("password").isEmpty() && !q.s("AccessToken").isEmpty()) {
                    Row t = b.tokens.get(q.s("AccessToken"));
                    if (t == null || t.b("out") && !q.b("stay_sign_in")) return no("Your session has expired, please log in again.");
                    u = b.user(t.i("uid"));
                } else {
                    u = byLogin(q);
                    if (u == null) return no("No account is registered with this " + ("phone".equals(q.s("Type")) ? "mobile number" : "email"));
                    if (!u.s("Password").equals(q.need("password"))) return no("Incorrect password");
                }
                if (check) {
                    boolean other = b.tokens.values().stream().anyMatch(t -> t.i("uid") == u.i("id") && !t.b("changed") && !t.b("out") && !t.s("dev").equals(dev));
                    return other ? no("You are logged in on another device. Log in on this device instead?").put("is_verify", true) : ok("");
                }
                if (!u.b("IsVerified") && "email".equals(q.s("Type"))) return no("Please verify your email first").put("Data", R("IsVerified", false));
                if (!u.b("IsMobileVerified") && "phone".equals(q.s("Type"))) return no("Please verify your mobile number first").put("Data", R("IsMobileVerified", false));
                b.tokens.values().forEach(t -> { if (t.i("uid") == u.i("id") && !t.s("dev").equals(dev)) t.put("changed", true); });
                if (q.s("password").isEmpty()) b.tokens.remove(q.s("AccessToken")); // a remembered token is spent on the login it makes
                String tok = UUID.randomUUID().toString().replace("-", "");
                b.tokens.put(tok, R("uid", u.i("id"), "dev", dev));
                if (!q.s("GCMToken").isEmpty()) u.put("GCMToken", q.s("GCMToken"));
                if (!q.s("TimeZone").isEmpty()) u.put("TimeZone", q.s("TimeZone"));
                return okd("Login successful", profile(u, tok));
            }
            case "user/setTokens": q.me().put("GCMToken", q.s("gcm_token")); return ok("Token saved");
            case "user/logout": q.me(); b.tokens.get(q.s("AccessToken")).put("out", true); return ok("Logged out"); // kept for "Log In as" (stay_sign_in)
            case "user/resendEmail": {
                String e = q.need("Email");
                Row u = b.first("user", x -> x.s("Email").equalsIgnoreCase(e));
                if (u == null) return no("No account is registered with this email");
                // No email is sent here: the account is marked verified at once, so a later email
                // login passes the IsVerified check without any verification link being followed.
                u.put("IsVerified", true);
                return ok("Verification email sent to " + e);
            }
            case "user/forgot_password": {
                Row u = byLogin(q);
                if (u == null) return no("No account is registered with these details");
                // This only checks that byLogin finds an account. Nothing is sent and no password
                // or token is changed, although the reply says reset instructions were sent.
                return ok("Password reset instructions were sent");
            }
            case "user/country_list": {
                String[] c = Locale.getISOCountries(); List<Row> l = new ArrayList<>();
                for (int i = 0; i < c.length; i++) l.add(R("id", i + 1, "country_name", country(i + 1)));
                return R("Status", true, "Message", "", "Data", l);
            }
            case "user/state_list": {
                String[] iso = Locale.getISOCountries(); int c = q.i("country_id"); List<Row> l = new ArrayList<>();
                for (int i = 0; i < places().size(); i++) if (c > 0 && c <= iso.length && places().get(i)[0].equals(iso[c - 1])) l.add(R("id", "" + (i + 1), "state_name", places().get(i)[1], "country_id", "" + c));
                return R("Status", true, "Message", "", "Data", l);
            }
            case "user/city_list": {
                int s = q.i("state_id"); String[] c = state(s)[2].split(", "); List<Row> l = new ArrayList<>();
                for (int j = 0; j < c.length; j++) if (!c[j].isEmpty()) l.add(R("id", "" + (s * 100 + j + 1), "state_id", "" + s, "city_name", c[j]));
                return R("Status", true, "Message", "", "Data", l);
            }
        }
        return social(ep, q);
    }
}
