// The back-end replacement: the endpoints of people. The friend list, friend requests (send, list,
// accept) and deleting a friend; a person's page (profile, views, recommendation letters, collect,
// report, platform SMS); finding people (recommended, search, alumni, phone contacts); the clubs of
// the phone book, club invitations and applications; forwarding an activity or supply to a club.
// Tables: friendships {uid, fid} (one row each way), friendApplies {from_uid, uid, content},
// clubMembers, clubInvites {communityId, uid}, clubApplies {communityId, uid, status "0" pending},
// letters {uid, recommendUid | communityId, type "1" friend / "2" club, content}, collections
// (through Market), reports, views, smsSent (using up messages_num of vips), clubForwards {communityId, type, cid, uid}.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.Server.Fail;
import server.Server.Handler;
import server.Server.Req;
import server.Store.User;

public class People {

    static void routes(Map<String, Handler> routes) {
        Map<String, Handler> r = new HashMap<>();
        r.put("/friend", q -> friends(q.user()));
        r.put("/addFriend", People::addFriend);
        r.put("/friendApply", People::friendApply);
        r.put("/addFriends", People::acceptFriend);
        r.put("/delFriend", People::delFriend);
        r.put("/getFriendInfo", People::friendInfo);
        r.put("/viewMyInfo", q -> view(q.user(), known(q.need("id", "用户不存在")), q.get("type")));
        r.put("/attestationList", People::letters);
        r.put("/friendAttestation", People::writeLetter);
        r.put("/user_collection", q -> Market.collect(q.user(), "3", known(q.need("id", "用户不存在")).uid));
        r.put("/report", People::report);
        r.put("/addsms", People::sendSms);
        r.put("/forewardUser", q -> findPeople(q, false));
        r.put("/school_search", q -> findPeople(q, true));
        r.put("/getUserByContacts", People::byContacts);
        r.put("/manageCommunity", q -> myClubs(q.user()));
        r.put("/communityAudit", q -> clubRows("clubInvites", q.user(), false));
        r.put("/communityApply", q -> clubRows("clubApplies", q.user(), true));
        r.put("/communityInvites", People::acceptInvite);
        r.put("/activity_forward_community", q -> forward(q, "activities", "1", "活动不存在"));
        r.put("/supply_forward_community", q -> forward(q, "supplies", "2", "供求信息不存在"));
        // Each request reads and changes the tables under Store's lock.
        for (Map.Entry<String, Handler> e : r.entrySet()) {
            Handler h = e.getValue();
            routes.put(e.getKey(), q -> {
                synchronized (Store.class) {
                    return h.handle(q);
                }
            });
        }
    }

    // ---- friends ----

    static boolean areFriends(String uid, String fid) {
        for (JSONObject row : Store.where("friendships", "uid", uid)) if (fid.equals(row.getString("fid"))) return true;
        return false;
    }

    /** Makes the two users friends (a row each way). */
    static void befriend(String uid, String fid) {
        if (areFriends(uid, fid)) return;
        for (String[] p : new String[][]{{uid, fid}, {fid, uid}}) {
            JSONObject row = new JSONObject(true);
            row.put("uid", p[0]);
            row.put("fid", p[1]);
            Store.insert("friendships", row);
        }
    }

    /** data of /friend: BookFriendInfo of every friend. */
    static Object friends(User me) {
        JSONArray out = new JSONArray();
        for (JSONObject row : Store.where("friendships", "uid", me.uid)) {
            User f = Store.userById(row.getString("fid"));
            if (f == null) continue;
            JSONObject b = new JSONObject(true);
            b.put("id", f.uid);
            b.put("name", f.info.getString("name"));
            b.put("english_name", f.info.getString("english_name"));
            b.put("face", f.info.getString("face"));
            JSONArray companies = companies(f);
            JSONObject first = companies.isEmpty() ? new JSONObject() : companies.getJSONObject(0);
            b.put("companyName", first.getString("name"));
            b.put("jobName", first.getString("jobName"));
            b.put("company", companies);
            out.add(b);
        }
        return out;
    }

    /** A friend request: id (the user asked), content (optional). A repeated request replaces the older one. */
    static Object addFriend(Req q) throws Fail {
        User me = q.user();
        User to = known(q.need("id", "用户不存在"));
        if (to.uid.equals(me.uid)) throw new Fail("不能添加自己为好友");
        if (areFriends(me.uid, to.uid)) throw new Fail("你们已经是好友了");
        dropApplies(me.uid, to.uid);
        JSONObject row = new JSONObject(true);
        row.put("from_uid", me.uid);
        row.put("uid", to.uid);
        row.put("content", q.get("content"));
        row.put("addtime", Store.epoch());
        Store.insert("friendApplies", row);
        return null;
    }

    /** data of /friendApply: FriendApplyInfo of each request made to the user. */
    static Object friendApply(Req q) throws Fail {
        JSONArray out = new JSONArray();
        for (JSONObject row : Store.where("friendApplies", "uid", q.user().uid)) {
            User from = Store.userById(row.getString("from_uid"));
            if (from == null) continue;
            JSONObject a = new JSONObject(true);
            a.put("from_uid", from.uid);
            a.put("face", from.info.getString("face"));
            a.put("name", from.info.getString("name"));
            a.put("english_name", from.info.getString("english_name"));
            if (!row.getString("content").isEmpty()) a.put("content", row.getString("content"));
            JSONArray companies = companies(from);
            if (!companies.isEmpty()) a.put("company", companies.getJSONObject(0));
            out.add(a);
        }
        return out;
    }

    /** Accepts the request that id made to the user. */
    static Object acceptFriend(Req q) throws Fail {
        User me = q.user();
        String from = q.need("id", "用户不存在");
        if (applyOf(from, me.uid) == null) throw new Fail("没有该好友申请");
        befriend(me.uid, from);
        dropApplies(from, me.uid);
        dropApplies(me.uid, from);
        return null;
    }

    static Object delFriend(Req q) throws Fail {
        User me = q.user();
        String fid = q.need("uid", "用户不存在");
        if (!areFriends(me.uid, fid)) throw new Fail("对方不是您的好友");
        for (JSONObject row : new ArrayList<>(Store.table("friendships"))) {
            if (me.uid.equals(row.getString("uid")) && fid.equals(row.getString("fid"))
                    || fid.equals(row.getString("uid")) && me.uid.equals(row.getString("fid"))) {
                Store.table("friendships").remove(row);
            }
        }
        return null;
    }

    static JSONObject applyOf(String from, String to) {
        for (JSONObject row : Store.where("friendApplies", "uid", to)) if (from.equals(row.getString("from_uid"))) return row;
        return null;
    }

    static void dropApplies(String from, String to) {
        for (JSONObject row; (row = applyOf(from, to)) != null; ) Store.table("friendApplies").remove(row);
    }

    // ---- a person's page ----

    /** data of /getFriendInfo: FriendInfo, the profile with uid, is_friend (1 friend, 2 asked the user, 0) and the page's texts. */
    static Object friendInfo(Req q) throws Fail {
        User me = q.user();
        User u = known(q.need("id", "用户不存在"));
        JSONObject data = new JSONObject(true);
        data.putAll(u.info);
        data.put("uid", u.uid);
        data.put("company", companies(u));
        data.put("is_friend", areFriends(me.uid, u.uid) ? 1 : applyOf(u.uid, me.uid) != null ? 2 : 0);
        for (String k : new String[]{"motto", "pic", "story", "product_pict", "recommended_reason", "link", "link_status"}) {
            if (data.getString(k) == null) data.put(k, "");
        }
        return data;
    }

    /** /viewMyInfo: the user looked at u's page (type 1 page, 2 recommendations, 3 info, 4 link). */
    static Object view(User me, User u, String type) {
        JSONObject row = new JSONObject(true);
        row.put("uid", me.uid);
        row.put("tid", u.uid);
        row.put("type", type);
        row.put("addtime", Store.epoch());
        Store.insert("views", row);
        return null;
    }

    /** data of /attestationList: type "1" the friends' letters for id, "2" the clubs' recommendations; {page (pages), count, data}. */
    static Object letters(Req q) throws Fail {
        q.user();
        String type = q.get("type").equals("2") ? "2" : "1";
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : Store.where("letters", "uid", q.get("id"))) {
            if (!type.equals(row.getString("type"))) continue;
            JSONObject l = new JSONObject(true);
            l.putAll(row);
            if (type.equals("1")) {
                User from = Store.userById(row.getString("recommendUid"));
                l.put("name", from == null ? "" : from.info.getString("name"));
                l.put("english_name", from == null ? "" : from.info.getString("english_name"));
                l.put("face", from == null ? "" : from.info.getString("face"));
                JSONArray companies = from == null ? new JSONArray() : companies(from);
                l.put("company", companies.isEmpty() ? (Object) companies : companies.getJSONObject(0));
            } else {
                JSONObject club = Store.find("clubs", String.valueOf(row.getString("communityId")));
                if (club != null) {
                    if (l.getString("name") == null) l.put("name", club.getString("name"));
                    if (l.getString("logo") == null) l.put("logo", club.getString("logo"));
                }
            }
            for (String k : new String[]{"content", "pic", "license_complete", "real_identity", "info"}) {
                if (l.getString(k) == null) l.put(k, k.equals("license_complete") || k.equals("real_identity") ? "0" : "");
            }
            rows.add(l);
        }
        return Store.page(rows, q);
    }

    /** /friendAttestation: the user writes a recommendation letter for a friend (id, letter). */
    static Object writeLetter(Req q) throws Fail {
        User me = q.user();
        User u = known(q.need("id", "用户不存在"));
        String letter = q.need("letter", "请输入推荐信内容");
        if (!areFriends(me.uid, u.uid)) throw new Fail("只能为好友写推荐信");
        JSONObject row = new JSONObject(true);
        row.put("uid", u.uid);
        row.put("recommendUid", me.uid);
        row.put("type", "1");
        row.put("content", letter);
        row.put("pic", "");
        row.put("addtime", Store.epoch());
        Store.insert("letters", row);
        return null;
    }

    /** /report: content about a user (tid) or a club (cid). */
    static Object report(Req q) throws Fail {
        User me = q.user();
        String content = q.need("content", "举报内容不能为空");
        if (q.get("tid").isEmpty() && q.get("cid").isEmpty()) throw new Fail("举报对象不存在");
        JSONObject row = new JSONObject(true);
        row.put("uid", me.uid);
        row.put("tid", q.get("tid"));
        row.put("cid", q.get("cid"));
        row.put("content", content);
        row.put("addtime", Store.epoch());
        Store.insert("reports", row);
        return null;
    }

    /** /addsms: a VIP sends the platform SMS to user id; it uses one of the messages_num of the VIP record ("vips"). */
    static Object sendSms(Req q) throws Fail {
        User me = q.user();
        User u = known(q.need("id", "用户不存在"));
        List<JSONObject> vip = Store.where("vips", "uid", me.uid);
        if (me.info.getIntValue("is_vip") == 0 || vip.isEmpty()) throw new Fail("请先升级为VIP会员！");
        int left = vip.get(0).getIntValue("messages_num");
        if (left <= 0) throw new Fail("您暂无特权短信次数");
        vip.get(0).put("messages_num", String.valueOf(left - 1));
        JSONObject row = new JSONObject(true);
        row.put("uid", me.uid);
        row.put("tid", u.uid);
        row.put("mobile", u.mobile());
        row.put("addtime", Store.epoch());
        Store.insert("smsSent", row);
        // The SMS is only printed to standard output here, so no message reaches the user's phone,
        // whereas the app's own back end sends it; the VIP's count and the smsSent row are still
        // updated first.
        System.out.println("[server] SMS to " + u.mobile() + ": " + me.info.getString("name") + " would like to talk business");
        return null;
    }

    // ---- finding people ----

    /** /forewardUser and /school_search: the other users matching keyword (name, or school for alumni) and the filters. */
    static Object findPeople(Req q, boolean alumni) throws Fail {
        User me = q.user();
        String keyword = q.get("keyword");
        List<JSONObject> rows = new ArrayList<>();
        List<User> all = new ArrayList<>(Store.users.values());
        all.sort((a, b) -> b.uid.compareTo(a.uid));
        for (User u : all) {
            if (u.uid.equals(me.uid)) continue;
            String school = null;
            for (Object s : schools(u)) if (String.valueOf(s).contains(keyword)) school = String.valueOf(s);
            if (alumni ? school == null : !(text(u, "name").contains(keyword) || text(u, "english_name").contains(keyword))) continue;
            if (!matches(q.get("area_city"), u.info.getString("area_city")) || !matches(q.get("native_city"), u.info.getString("native_city"))) continue;
            JSONArray companies = companies(u);
            if (!q.get("industry").isEmpty() || !q.get("job").isEmpty()) {
                boolean found = false;
                for (int i = 0; i < companies.size(); i++) {
                    JSONObject c = companies.getJSONObject(i);
                    found |= matches(q.get("industry"), c.getString("industry")) && matches(q.get("job"), c.getString("job"));
                }
                if (!found) continue;
            }
            if (q.get("story").equals("1") && (u.info.getString("story") == null || u.info.getString("story").isEmpty())) continue;
            JSONObject p = new JSONObject(true);
            p.put("id", u.uid);
            p.put("account", u.mobile());
            p.put("name", u.info.getString("name"));
            p.put("english_name", u.info.getString("english_name"));
            p.put("face", u.info.getString("face"));
            p.put("company", companies.isEmpty() ? (Object) companies : companies.getJSONObject(0));
            if (school == null && !schools(u).isEmpty()) school = schools(u).getString(0);
            p.put("school", school == null ? (Object) new JSONArray() : school);
            rows.add(p);
        }
        JSONObject data = Store.page(rows, q);
        data.put("page", String.valueOf(data.get("page")));
        return data;
    }

    /** /getUserByContacts: the users among the phone numbers (mobile, comma separated). */
    static Object byContacts(Req q) throws Fail {
        User me = q.user();
        JSONArray out = new JSONArray();
        for (String mobile : q.get("mobile").split(",")) {
            User u = Store.user(mobile.trim());
            if (u == null || u.uid.equals(me.uid)) continue;
            JSONObject c = new JSONObject(true);
            c.put("uid", u.uid);
            c.put("name", u.info.getString("name"));
            c.put("face", u.info.getString("face"));
            out.add(c);
        }
        return out;
    }

    // ---- clubs of the phone book ----

    /** data of /manageCommunity: the user's clubs (ClubJoinInfoData: the club with isAudit, isManager, titleName). */
    static Object myClubs(User me) {
        JSONArray out = new JSONArray();
        for (JSONObject member : Store.where("clubMembers", "uid", me.uid)) {
            JSONObject club = Store.find("clubs", String.valueOf(member.getString("communityId")));
            if (club == null) continue;
            JSONObject c = new JSONObject(true);
            c.putAll(club);
            if (c.getString("approve") == null) c.put("approve", "0");
            String manager = member.getString("isManager") == null ? "0" : member.getString("isManager");
            int pending = 0;
            if (manager.equals("1")) {
                for (JSONObject a : Store.where("clubApplies", "communityId", club.getString("id"))) {
                    if ("0".equals(a.getString("status"))) pending++;
                }
            }
            c.put("isAudit", pending);
            c.put("isManager", manager);
            JSONObject title = member.getString("titleId") == null ? null : Store.find("clubTitles", member.getString("titleId"));
            if (title != null) c.put("titleName", title.getString("name"));
            out.add(c);
        }
        return out;
    }

    /** /communityAudit (clubs inviting the user) and /communityApply (the user's pending applications): InviteClubInfo rows. */
    static Object clubRows(String table, User me, boolean pendingOnly) {
        JSONArray out = new JSONArray();
        for (JSONObject row : Store.where(table, "uid", me.uid)) {
            if (pendingOnly && !"0".equals(row.getString("status"))) continue;
            JSONObject club = Store.find("clubs", String.valueOf(row.getString("communityId")));
            if (club == null) continue;
            JSONObject c = new JSONObject(true);
            c.put("id", row.getString("id"));
            c.put("communityId", club.getString("id"));
            c.put("name", club.getString("name"));
            c.put("logo", club.getString("logo"));
            out.add(c);
        }
        return out;
    }

    /** /communityInvites: the user accepts the invitation id and becomes a member. */
    static Object acceptInvite(Req q) throws Fail {
        User me = q.user();
        JSONObject invite = Store.find("clubInvites", q.need("id", "邀请不存在"));
        if (invite == null || !me.uid.equals(invite.getString("uid"))) throw new Fail("邀请不存在");
        String clubId = invite.getString("communityId");
        Store.delete("clubInvites", invite.getString("id"));
        if (Store.find("clubs", clubId) == null) throw new Fail("社团不存在");
        if (Clubs.member(clubId, me.uid) == null) Clubs.join(clubId, me.uid, "");
        return null;
    }

    /** /activity_forward_community and /supply_forward_community: id (the activity or supply) to communityId, a club of the user's. */
    static Object forward(Req q, String table, String type, String missing) throws Fail {
        User me = q.user();
        String clubId = q.need("communityId", "请选择社团");
        String id = q.need("id", missing);
        if (Store.find(table, id) == null) throw new Fail(missing);
        ClubAffairs.member(clubId, me.uid);
        JSONObject row = new JSONObject(true);
        row.put("communityId", clubId);
        row.put("type", type);
        row.put("cid", id);
        row.put("uid", me.uid);
        row.put("addtime", Store.now());
        Store.insert("clubForwards", row);
        return null;
    }

    // ---- helpers ----

    static User known(String uid) throws Fail {
        User u = Store.userById(uid);
        if (u == null) throw new Fail("用户不存在");
        return u;
    }

    /** The user's companies (UserInfoCompany objects) as the profile keeps them. */
    static JSONArray companies(User u) {
        Object c = u.info.get("company");
        if (c instanceof JSONArray) return (JSONArray) c;
        if (c instanceof String && ((String) c).trim().startsWith("[")) return JSON.parseArray((String) c);
        return new JSONArray();
    }

    static JSONArray schools(User u) {
        Object s = u.info.get("school");
        return s instanceof JSONArray ? (JSONArray) s : new JSONArray();
    }

    static String text(User u, String key) {
        String v = u.info.getString(key);
        return v == null ? "" : v;
    }

    static boolean matches(String wanted, String value) {
        return wanted.isEmpty() || wanted.equals(value);
    }
}
