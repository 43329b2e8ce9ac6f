// The back-end replacement: the club records and their endpoints (create, info, members, titles,
// rights, its managers, join applications, collecting a club with Market's collect) and the review of an activity's sign-ups (Finder's
// tables activities and signups {aid, uid, audit "0" waiting / "1" passed / "2" refused}). The club
// tables, shared with ClubAffairs and People:
//   clubs       {id, uid (founder), name, logo, pic, info, area, area_province, area_city, approve "0"/"1",
//                categoryId, prove, organization}: CommunityInfoData's keys; is_member is worked out per user
//   clubMembers {id, communityId, uid, titleId, isManager "1"/"0", authority, real_identity, license_complete,
//                letter, status, addtime}
//   clubTitles  {id, communityId, name, serial_num, authority}
//   clubApplies {id, communityId, uid, mobile, info, status "0" waiting / "1" passed / "2" refused, addtime}
//   clubInvites {id, communityId, uid (the invited user)}
// A member's rights (authority: a comma list of set, member, party_building, bulletin, activity, ad) are
// those of his row (the founder's row has them all) and of his title. /manageCommunity is People's,
// /isCollection Market's, /authority ClubAffairs'.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import server.Server.Fail;
import server.Server.Handler;
import server.Server.Req;
import server.Store.User;

public class Clubs {
    static final String ALL_RIGHTS = "set,member,party_building,bulletin,activity,ad";
    static final String[][] CLASSES = {{"1", "商会"}, {"2", "协会"}, {"3", "校友会"}, {"4", "兴趣社团"}};

    static void routes(Map<String, Handler> r) {
        r.put("/community_class", q -> classes());
        r.put("/addCommunity", Clubs::create);
        r.put("/communityInfo", q -> info(Store.session(q.cookie), club(q.get("communityId"))));
        r.put("/editCommunity", Clubs::edit);
        r.put("/communityMemberInfo", Clubs::members);
        r.put("/communityFriend", Clubs::friends);
        r.put("/getCommunityManager", Clubs::managers);
        r.put("/communityTitleInfo", q -> titles(club(q.get("communityId")).getString("id")));
        r.put("/addCommunityTitle", q -> saveTitle(q, new JSONObject(true)));
        r.put("/editCommunityTitle", q -> saveTitle(q, Store.find("clubTitles", q.get("id"))));
        r.put("/communityTitleSetUp", q -> setMember(q, "titleId"));
        r.put("/communityManagerSetUp", q -> setMember(q, "authority"));
        r.put("/addCommunityMember", Clubs::apply);
        r.put("/communityAuditInfo", q -> applies(q, true));
        r.put("/audit", q -> applies(q, false));
        r.put("/communityCheckMember", Clubs::check);
        r.put("/delAudit", Clubs::clearAudit);
        r.put("/activity_signup_manage", Clubs::signups);
        r.put("/activity_audit", Clubs::auditSignup);
        r.put("/community_collection", q -> Market.collect(q.user(), "4", club(q.get("id")).getString("id")));
    }

    static Object classes() {
        JSONArray list = new JSONArray();
        for (String[] c : CLASSES) {
            JSONObject o = new JSONObject(true);
            o.put("id", c[0]);
            o.put("name", c[1]);
            list.add(o);
        }
        return list;
    }

    /** /addCommunity: the founder becomes the club's first member, with every right. */
    static Object create(Req q) throws Fail {
        User u = q.user();
        String name = q.need("name", "请输入社团名字");
        boolean known = false;
        for (String[] c : CLASSES) known |= c[0].equals(q.get("categoryId"));
        if (!known) throw new Fail("请选择社团分类");
        q.need("logo", "请选择社团Logo");
        q.need("area_province", "请选择社团所在地");
        q.need("area_city", "请选择社团所在地");
        q.need("info", "请输入社团简介");
        if (q.get("prove").isEmpty() && q.get("organization").isEmpty()) throw new Fail("请上传社团证明或请上传组织证明");
        if (!Store.where("clubs", "name", name).isEmpty()) throw new Fail("该社团名称已存在");
        JSONObject club = new JSONObject(true);
        club.put("uid", u.uid);
        for (String k : new String[]{"name", "logo", "pic", "info", "area_province", "area_city", "categoryId", "prove", "organization"}) {
            club.put(k, q.get(k));
        }
        club.put("area", Account.area(q.get("area_province"), "") + " - " + Account.area(q.get("area_city"), q.get("area_province")));
        club.put("approve", "0");
        Store.insert("clubs", club);
        join(club.getString("id"), u.uid, ALL_RIGHTS);
        return null;
    }

    /** data of /communityInfo (CommunityInfoData). */
    static Object info(User u, JSONObject club) {
        JSONObject data = new JSONObject(true);
        data.putAll(club);
        data.put("is_member", u != null && member(club.getString("id"), u.uid) != null ? 1 : 0);
        return data;
    }

    /** /editCommunity: a new picture or logo, by a member with the "set" right, while not certified. */
    static Object edit(Req q) throws Fail {
        JSONObject club = club(q.get("communityId"));
        need(q.user(), club, "set");
        if ("1".equals(club.getString("approve"))) throw new Fail("社团已认证，无法修改！");
        if (q.get("pic").isEmpty() && q.get("logo").isEmpty()) throw new Fail("没有要修改的内容");
        if (!q.get("pic").isEmpty()) club.put("pic", q.get("pic"));
        if (!q.get("logo").isEmpty()) club.put("logo", q.get("logo"));
        return null;
    }

    /** /communityMemberInfo: communityId, page, titleId ("" all, "manager", or a title), keyword. */
    static Object members(Req q) throws Fail {
        JSONObject club = club(q.get("communityId"));
        String titleId = q.get("titleId");
        String keyword = q.get("keyword");
        List<JSONObject> rows = new ArrayList<>();
        List<JSONObject> all = Store.where("clubMembers", "communityId", club.getString("id"));
        Collections.reverse(all);
        for (JSONObject m : all) {
            JSONObject o = member(club, m);
            if (titleId.equals("manager") ? o.getString("isManager").equals("0") : !titleId.isEmpty() && !titleId.equals(m.getString("titleId"))) {
                continue;
            }
            if (!keyword.isEmpty() && !(o.getString("name") + " " + o.getString("english_name") + " " + o.getString("mobile")).contains(keyword)) {
                continue;
            }
            rows.add(o);
        }
        return Store.page(rows, q);
    }

    /** /communityFriend: the user's friends in the club (id is the friend's uid, as the rows open his page with it). */
    static Object friends(Req q) throws Fail {
        User u = q.user();
        JSONObject club = club(q.get("id"));
        JSONArray list = new JSONArray();
        for (JSONObject m : Store.where("clubMembers", "communityId", club.getString("id"))) {
            String uid = m.getString("uid");
            if (!uid.equals(u.uid) && (friend(u.uid, uid) || friend(uid, u.uid))) {
                JSONObject o = member(club, m);
                o.put("id", uid);
                list.add(o);
            }
        }
        return list;
    }

    /** /getCommunityManager: the club's members who hold rights, as ManagerInfoData reads them (company: all his companies). */
    static Object managers(Req q) throws Fail {
        JSONObject club = club(q.get("communityId"));
        List<JSONObject> all = Store.where("clubMembers", "communityId", club.getString("id"));
        Collections.reverse(all);
        JSONArray list = new JSONArray();
        for (JSONObject m : all) {
            String rights = rights(club.getString("id"), m.getString("uid"));
            if (rights.isEmpty()) continue;
            JSONObject o = member(club, m);
            o.put("authority", rights);
            o.put("company", People.companies(Store.userById(m.getString("uid"))));
            list.add(o);
        }
        return list;
    }

    static boolean friend(String uid, String fid) {
        for (JSONObject f : Store.where("friendships", "uid", uid)) if (fid.equals(f.getString("fid"))) return true;
        return false;
    }

    /** A member row as ClubMemberData reads it: the record plus the user's name, face, company and title. */
    static JSONObject member(JSONObject club, JSONObject m) {
        JSONObject o = new JSONObject(true);
        o.putAll(m);
        User u = Store.userById(m.getString("uid"));
        for (String k : new String[]{"name", "english_name", "face", "mobile"}) o.put(k, u.info.getString(k));
        o.put("company", company(u));
        JSONObject title = title(m);
        o.put("title", title == null ? "" : title.getString("name"));
        o.put("isManager", rights(club.getString("id"), u.uid).isEmpty() ? "0" : "1");
        return o;
    }

    /** The user's first company (UserInfoCompany's keys), empty when he has given none. */
    static JSONObject company(User u) {
        JSONArray list = People.companies(u);
        JSONObject first = !list.isEmpty() ? list.getJSONObject(0) : new JSONObject(true);
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"name", "industry", "industryName", "job", "jobName"}) {
            o.put(k, first.getString(k) == null ? "" : first.getString(k));
        }
        return o;
    }

    /** The club's titles, by serial_num (those without one last). */
    static Object titles(String communityId) {
        List<JSONObject> rows = Store.where("clubTitles", "communityId", communityId);
        Collections.reverse(rows);
        rows.sort((a, b) -> Integer.compare(serial(a), serial(b)));
        return new JSONArray(new ArrayList<Object>(rows));
    }

    static int serial(JSONObject title) {
        String s = title.getString("serial_num");
        return s != null && s.matches("\\d{1,9}") ? Integer.parseInt(s) : Integer.MAX_VALUE;
    }

    /** /addCommunityTitle and /editCommunityTitle: communityId, name, serial_num, authority (and id). */
    static Object saveTitle(Req q, JSONObject title) throws Fail {
        JSONObject club = club(q.get("communityId"));
        need(q.user(), club, "set");
        if (title == null || title.getString("communityId") != null && !title.getString("communityId").equals(club.getString("id"))) {
            throw new Fail("头衔不存在");
        }
        String name = q.need("name", "请输入头衔名称");
        for (JSONObject t : Store.where("clubTitles", "communityId", club.getString("id"))) {
            if (t != title && name.equals(t.getString("name"))) throw new Fail("该头衔已存在");
        }
        if (!q.get("serial_num").isEmpty() && !q.get("serial_num").matches("\\d{1,9}")) throw new Fail("排序只能是数字");
        title.put("communityId", club.getString("id"));
        title.put("name", name);
        title.put("serial_num", q.get("serial_num"));
        title.put("authority", q.get("authority"));
        if (title.getString("id") == null) Store.insert("clubTitles", title);
        return null;
    }

    /** /communityTitleSetUp (titleId) and /communityManagerSetUp (authority) of member id, by one with the "member" right. */
    static Object setMember(Req q, String key) throws Fail {
        JSONObject club = club(q.get("communityId"));
        need(q.user(), club, "member");
        JSONObject m = Store.find("clubMembers", q.get("id"));
        if (m == null || !club.getString("id").equals(m.getString("communityId"))) throw new Fail("该成员不存在");
        String value = q.get(key);
        if (key.equals("titleId") && !value.isEmpty()) {
            JSONObject title = Store.find("clubTitles", value);
            if (title == null || !club.getString("id").equals(title.getString("communityId"))) throw new Fail("头衔不存在");
        }
        m.put(key, value);
        if (key.equals("authority")) m.put("isManager", value.isEmpty() ? "0" : "1");
        return null;
    }

    /** /addCommunityMember: communityId, info (the reason), mobile. */
    static Object apply(Req q) throws Fail {
        User u = q.user();
        JSONObject club = club(q.get("communityId"));
        String mobile = q.need("mobile", "手机号不能为空");
        if (member(club.getString("id"), u.uid) != null) throw new Fail("您已是该社团成员");
        for (JSONObject a : Store.where("clubApplies", "communityId", club.getString("id"))) {
            if (u.uid.equals(a.getString("uid")) && "0".equals(a.getString("status"))) throw new Fail("您已申请加入该社团，请等待审核");
        }
        JSONObject a = new JSONObject(true);
        a.put("communityId", club.getString("id"));
        a.put("uid", u.uid);
        a.put("mobile", mobile);
        a.put("info", q.get("info"));
        a.put("status", "0");
        a.put("addtime", Store.now());
        Store.insert("clubApplies", a);
        return null;
    }

    /** /communityAuditInfo (waiting) and /audit (reviewed): the club's applications, for one with the "member" right. */
    static Object applies(Req q, boolean waiting) throws Fail {
        JSONObject club = club(q.get("communityId"));
        need(q.user(), club, "member");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : Store.where("clubApplies", "communityId", club.getString("id"))) {
            if (waiting == "0".equals(a.getString("status"))) {
                JSONObject o = new JSONObject(true);
                o.putAll(a);
                User u = Store.userById(a.getString("uid"));
                for (String k : new String[]{"name", "english_name", "face"}) o.put(k, u.info.getString(k));
                o.put("company", company(u));
                rows.add(o);
            }
        }
        return Store.page(rows, q);
    }

    /** /communityCheckMember: communityId, id (the application), status "1" admits, "2" refuses. */
    static Object check(Req q) throws Fail {
        JSONObject club = club(q.get("communityId"));
        need(q.user(), club, "member");
        JSONObject a = Store.find("clubApplies", q.get("id"));
        if (a == null || !club.getString("id").equals(a.getString("communityId"))) throw new Fail("该申请不存在");
        if (!"0".equals(a.getString("status"))) throw new Fail("该申请已处理");
        String status = q.get("status");
        if (!status.equals("1") && !status.equals("2")) throw new Fail("审核状态错误");
        a.put("status", status);
        if (status.equals("1") && member(club.getString("id"), a.getString("uid")) == null) join(club.getString("id"), a.getString("uid"), "");
        return null;
    }

    /** /delAudit: with communityId the club's reviewed applications (by a reviewer), else the user's own reviewed ones. */
    static Object clearAudit(Req q) throws Fail {
        User u = q.user();
        List<JSONObject> rows;
        if (q.get("communityId").isEmpty()) {
            rows = Store.where("clubApplies", "uid", u.uid);
        } else {
            JSONObject club = club(q.get("communityId"));
            need(u, club, "member");
            rows = Store.where("clubApplies", "communityId", club.getString("id"));
        }
        for (JSONObject a : rows) if (!"0".equals(a.getString("status"))) Store.delete("clubApplies", a.getString("id"));
        return null;
    }

    /** /activity_signup_manage: id (the activity), type "0" the waiting sign-ups, "1" the passed ones; for the poster. */
    static Object signups(Req q) throws Fail {
        JSONObject act = ownActivity(q.user(), q.get("id"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject s : Store.where("signups", "aid", act.getString("id"))) {
            if (!s.getString("audit").equals(q.get("type").equals("1") ? "1" : "0")) continue;
            JSONObject o = new JSONObject(true);
            o.putAll(s);
            // The rows open the person's page with id, and audit with aid and id.
            o.put("id", s.getString("uid"));
            User u = Store.userById(s.getString("uid"));
            for (String k : new String[]{"name", "english_name", "face", "mobile"}) o.put(k, u.info.getString(k));
            o.put("company", company(u));
            rows.add(o);
        }
        return Store.page(rows, q);
    }

    /** /activity_audit: aid, id (the person who signed up), audit "1" lets in, "2" refuses; by the poster. */
    static Object auditSignup(Req q) throws Fail {
        JSONObject act = ownActivity(q.user(), q.get("aid"));
        JSONObject s = Finder.signup(act.getString("id"), q.get("id"));
        if (s == null) throw new Fail("该报名不存在");
        if (!"0".equals(s.getString("audit"))) throw new Fail("该报名已审核");
        String audit = q.get("audit");
        if (!audit.equals("1") && !audit.equals("2")) throw new Fail("审核状态错误");
        s.put("audit", audit);
        return null;
    }

    static JSONObject ownActivity(User u, String id) throws Fail {
        JSONObject act = id.isEmpty() ? null : Store.find("activities", id);
        if (act == null) throw new Fail("活动不存在");
        if (!u.uid.equals(act.getString("uid"))) throw new Fail("没有权限");
        return act;
    }

    static void join(String communityId, String uid, String authority) {
        JSONObject m = new JSONObject(true);
        m.put("communityId", communityId);
        m.put("uid", uid);
        m.put("titleId", "");
        m.put("isManager", authority.isEmpty() ? "0" : "1");
        m.put("authority", authority);
        m.put("real_identity", "0");
        m.put("license_complete", "0");
        m.put("letter", "");
        m.put("status", "1");
        m.put("addtime", Store.now());
        Store.insert("clubMembers", m);
    }

    static JSONObject club(String id) throws Fail {
        JSONObject club = id.isEmpty() ? null : Store.find("clubs", id);
        if (club == null) throw new Fail("社团不存在");
        return club;
    }

    static JSONObject member(String communityId, String uid) {
        for (JSONObject m : Store.where("clubMembers", "communityId", communityId)) if (uid.equals(m.getString("uid"))) return m;
        return null;
    }

    static JSONObject title(JSONObject m) {
        String id = m.getString("titleId");
        return id == null || id.isEmpty() ? null : Store.find("clubTitles", id);
    }

    /** The user's rights in the club (a comma list): his member row's and his title's; none when he is no member. */
    static String rights(String communityId, String uid) {
        JSONObject m = member(communityId, uid);
        if (m == null) return "";
        JSONObject title = title(m);
        List<String> rights = new ArrayList<>();
        for (String s : (m.getString("authority") + "," + (title == null ? "" : title.getString("authority"))).split(",")) {
            if (!s.isEmpty() && !s.equals("null") && !rights.contains(s)) rights.add(s);
        }
        return String.join(",", rights);
    }

    static void need(User u, JSONObject club, String right) throws Fail {
        if (!("," + rights(club.getString("id"), u.uid) + ",").contains("," + right + ",")) throw new Fail("没有权限");
    }
}
