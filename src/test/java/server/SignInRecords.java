package server;

import com.alibaba.fastjson.JSONObject;

/** Records the sign-in tests start from, written as the back end's own endpoints leave them. */
public final class SignInRecords {
    private SignInRecords() {
    }

    /** A club founded by the user, as /addCommunity keeps it (CommunityInfoData's keys); returns its id. */
    public static String club(Store.User founder, String name) {
        JSONObject club = new JSONObject(true);
        club.put("uid", founder.uid);
        club.put("name", name);
        for (String k : new String[]{"logo", "pic", "prove", "organization"}) club.put(k, "");
        club.put("info", name + "的简介");
        club.put("area_province", "44");
        club.put("area_city", "4401");
        club.put("categoryId", "1");
        club.put("area", "广东省 - 广州市");
        club.put("approve", "0");
        return Store.insert("clubs", club).getString("id");
    }

    /** Takes the record away again, so the tables are as other tests expect them. */
    public static void remove(String table, String id) {
        Store.delete(table, id);
    }
}
