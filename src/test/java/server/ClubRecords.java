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
        Store.User u = TestServer.user(mobile, "secret1");
        synchronized (Store.class) {
            u.info.put("name", name);
            JSONObject company = new JSONObject(true);
            company.put("name", name + "的公司");
            company.put("jobName", "经理");
            JSONArray companies = new JSONArray();
            companies.add(company);
            u.info.put("company", companies);
        }
        return u.uid;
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

    /** The records of a table whose value under key equals value, newest first. */
    public static List<JSONObject> rows(String table, String key, Object value) {
        return Store.where(table, key, value);
    }
}
