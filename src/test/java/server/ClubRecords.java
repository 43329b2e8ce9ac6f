package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/** Test writers and readers of the club records in Store (clubs, clubMembers, clubTitles, clubApplies). */
public final class ClubRecords {
    private ClubRecords() {
    }

    /** A registered user with this name and a company (so his profile counts as complete); returns his uid. */
    public static String person(String mobile, String name) {
        String uid = TestPeople.user(mobile, "secret1", name);
        TestPeople.company(uid, name + "的公司", "经理");
        return uid;
    }

    /** A club founded by the user (a member with every right); returns its id. */
    public static String club(String founderUid, String name) {
        JSONObject club = new JSONObject(true);
        club.put("uid", founderUid);
        club.put("name", name);
        club.put("logo", "");
        club.put("pic", "");
        club.put("info", name + "的简介");
        club.put("area", "浙江省 - 杭州市");
        club.put("approve", "0");
        String id = Store.insert("clubs", club).getString("id");
        Clubs.join(id, founderUid, Clubs.ALL_RIGHTS);
        return id;
    }

    /** Adds the user to the club with these rights; returns the member row. */
    public static JSONObject member(String clubId, String uid, String authority) {
        Clubs.join(clubId, uid, authority);
        return Clubs.member(clubId, uid);
    }

    public static String uid(String mobile) {
        return Store.user(mobile).uid;
    }

    /** Marks the club as certified. */
    public static void certify(String clubId) {
        Store.find("clubs", clubId).put("approve", "1");
    }

    /** A title of the club with these rights; returns its id. */
    public static String title(String clubId, String name, String serial, String authority) {
        JSONObject t = new JSONObject(true);
        t.put("communityId", clubId);
        t.put("name", name);
        t.put("serial_num", serial);
        t.put("authority", authority);
        return Store.insert("clubTitles", t).getString("id");
    }

    /** A waiting application of the user to the club. */
    public static void apply(String clubId, String uid, String reason) {
        JSONObject a = new JSONObject(true);
        a.put("communityId", clubId);
        a.put("uid", uid);
        a.put("mobile", Store.userById(uid).mobile());
        a.put("info", reason);
        a.put("status", "0");
        Store.insert("clubApplies", a);
    }

    public static boolean isMember(String clubId, String uid) {
        return Clubs.member(clubId, uid) != null;
    }

    /** An activity posted by the user that needs review (the keys Finder's /activity keeps); returns its id. */
    public static String activity(String uid, String title) {
        JSONObject a = new JSONObject(true);
        a.put("uid", uid);
        a.put("title", title);
        for (String k : new String[]{"pic", "subtitle", "top_time", "organizer", "co_sponsor", "partner", "area_province", "area_city", "area_country", "class_id", "content"}) a.put(k, "");
        a.put("area_name", "浙江省 - 杭州市");
        a.put("address", "图书馆");
        a.put("start_date", "2030-05-01");
        a.put("start_time", "14:00");
        a.put("people_num", "0");
        a.put("audit", "1");
        a.put("area", new JSONArray());
        a.put("is_top", "0");
        a.put("amount", "0");
        a.put("addtime", String.valueOf(System.currentTimeMillis() / 1000));
        return Store.insert("activities", a).getString("id");
    }

    /** A waiting sign-up of the user to the activity; returns its id. */
    public static String signup(String aid, String uid) {
        JSONObject s = new JSONObject(true);
        s.put("aid", aid);
        s.put("uid", uid);
        s.put("audit", "0");
        s.put("addtime", String.valueOf(System.currentTimeMillis() / 1000));
        return Store.insert("signups", s).getString("id");
    }

    /** Takes a record away again (an activity a test posted stays out of the other tests' lists). */
    public static void drop(String table, String id) {
        Store.delete(table, id);
    }

    /** Makes the two users friends. */
    public static void friends(String uid, String fid) {
        JSONObject f = new JSONObject(true);
        f.put("uid", uid);
        f.put("fid", fid);
        Store.insert("friendships", f);
    }

    /** The records of a table whose value under key equals value, newest first. */
    public static List<JSONObject> rows(String table, String key, Object value) {
        return Store.where(table, key, value);
    }
}
