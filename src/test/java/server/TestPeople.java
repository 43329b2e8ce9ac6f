package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Test access to the people and club records of the back-end replacement. */
public final class TestPeople {
    private TestPeople() {
    }

    /** A registered user with this name; returns the uid. */
    public static String user(String mobile, String password, String name) {
        Store.User u = TestServer.user(mobile, password);
        synchronized (Store.class) {
            u.info.put("name", name);
        }
        return u.uid;
    }

    /** Sets a profile value of the user. */
    public static void info(String uid, String key, Object value) {
        synchronized (Store.class) {
            Store.userById(uid).info.put(key, value);
        }
    }

    /** Gives the user one company. */
    public static void company(String uid, String name, String jobName) {
        JSONObject c = new JSONObject(true);
        c.put("name", name);
        c.put("jobName", jobName);
        JSONArray list = new JSONArray();
        list.add(c);
        info(uid, "company", list);
    }

    public static void befriend(String uid, String fid) {
        synchronized (Store.class) {
            People.befriend(uid, fid);
        }
    }

    public static boolean areFriends(String uid, String fid) {
        synchronized (Store.class) {
            return People.areFriends(uid, fid);
        }
    }

    /** The two users are no longer friends. */
    public static void unfriend(String uid, String fid) {
        synchronized (Store.class) {
            Store.table("friendships").removeIf(r -> uid.equals(r.getString("uid")) && fid.equals(r.getString("fid"))
                    || fid.equals(r.getString("uid")) && uid.equals(r.getString("fid")));
        }
    }

    /** from asks to to be friends, as /addFriend leaves it. */
    public static void askFriend(String from, String to, String content) {
        JSONObject row = new JSONObject(true);
        row.put("from_uid", from);
        row.put("uid", to);
        row.put("content", content);
        insert("friendApplies", row);
    }

    /** The content of the request from one user to another, or null when there is none. */
    public static String friendRequest(String from, String to) {
        synchronized (Store.class) {
            JSONObject row = People.applyOf(from, to);
            return row == null ? null : row.getString("content");
        }
    }

    /** A club (CommunityInfoData keys); returns its id. */
    public static String club(String name) {
        JSONObject row = new JSONObject(true);
        row.put("name", name);
        row.put("logo", "");
        row.put("pic", "");
        row.put("info", "");
        row.put("area", "");
        row.put("approve", "0");
        row.put("is_member", 0);
        return insert("clubs", row);
    }

    /** The club invites the user; returns the invitation's id. */
    public static String invite(String clubId, String uid) {
        JSONObject row = new JSONObject(true);
        row.put("communityId", clubId);
        row.put("uid", uid);
        return insert("clubInvites", row);
    }

    /** The user has applied to join the club and waits. */
    public static void applyToClub(String clubId, String uid) {
        JSONObject row = new JSONObject(true);
        row.put("communityId", clubId);
        row.put("uid", uid);
        row.put("status", "0");
        insert("clubApplies", row);
    }

    /** Adds a record to a table; returns its id. */
    public static String insert(String table, JSONObject row) {
        synchronized (Store.class) {
            return Store.insert(table, row).getString("id");
        }
    }

    /** The first record of the table whose value under key is value, or null. */
    public static JSONObject find(String table, String key, Object value) {
        synchronized (Store.class) {
            java.util.List<JSONObject> rows = Store.where(table, key, value);
            return rows.isEmpty() ? null : rows.get(0);
        }
    }
}
