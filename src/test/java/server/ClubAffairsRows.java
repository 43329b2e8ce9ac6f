package server;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Test writers and readers of the club records (clubs, members, party branch, forwards, ads) in Store. */
public final class ClubAffairsRows {
    private ClubAffairsRows() {
    }

    private static final List<String[]> added = new ArrayList<>();
    private static final String[] CLUB_TABLES = {"clubMembers", "clubTitles", "clubApplies", "clubInvites", "notices",
            "clubForwards", "ads", "parties", "memorabilia", "partyLeaders", "letters"};

    /** A club whose manager (with every right) is the user, taken away again by dropAll(); returns its id. */
    public static String club(String ownerUid, String name) {
        String id = ClubRecords.club(ownerUid, name);
        added.add(new String[]{"clubs", id});
        return id;
    }

    /** Adds the user to the club with no rights; returns the member row's id. */
    public static String member(String clubId, String uid) {
        return ClubRecords.member(clubId, uid, "").getString("id");
    }

    public static void friends(String uid, String fid) {
        for (String[] pair : new String[][]{{uid, fid}, {fid, uid}}) {
            JSONObject f = new JSONObject(true);
            f.put("uid", pair[0]);
            f.put("fid", pair[1]);
            added.add(new String[]{"friendships", Store.insert("friendships", f).getString("id")});
        }
    }

    /** A row of the table under these keys and values (key, value, key, value...); returns its id. */
    public static String add(String table, String... keysAndValues) {
        JSONObject row = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) row.put(keysAndValues[i], keysAndValues[i + 1]);
        String id = Store.insert(table, row).getString("id");
        added.add(new String[]{table, id});
        return id;
    }

    /** An activity posted by the user and forwarded into the club; returns the activity's id. */
    public static String forwardedActivity(String clubId, String uid, String title) {
        String aid = add("activities", "uid", uid, "title", title, "pic", "", "start_date", "2030-1-2", "start_time", "09:00");
        add("clubForwards", "communityId", clubId, "type", "1", "cid", aid, "uid", uid, "addtime", "2030-01-01 08:00");
        return aid;
    }

    /** Sets one value of a row, as another screen or the web site would. */
    public static void set(String table, String id, String key, String value) {
        synchronized (Store.class) {
            Store.find(table, id).put(key, value);
        }
    }

    /** Takes away the test's clubs with every record of theirs, and the other rows it added, so other tests find the tables as they were. */
    public static void dropAll() {
        synchronized (Store.class) {
            for (String[] row : added) {
                if (row[0].equals("clubs")) {
                    for (String table : CLUB_TABLES) Store.table(table).removeAll(Store.where(table, "communityId", row[1]));
                }
                Store.delete(row[0], row[1]);
            }
            added.clear();
        }
    }

    /** Copies of the table's rows whose value under key equals value. */
    public static List<JSONObject> rows(String table, String key, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : Store.where(table, key, value)) out.add((JSONObject) row.clone());
        return out;
    }

    public static JSONObject row(String table, String id) {
        JSONObject row = Store.find(table, id);
        return row == null ? null : (JSONObject) row.clone();
    }
}
