package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/** Test access to the market's records in the back-end replacement, and posts made by other users. */
public final class MarketData {
    private MarketData() {
    }

    /** What the endpoint answers when this registered user sends these parameters (name, value, ...). */
    public static Object post(String mobile, String path, String... params) throws Server.Fail {
        Server.Req q = new Server.Req();
        q.cookie = Store.login(Store.user(mobile));
        for (int i = 0; i < params.length; i += 2) q.params.put(params[i], params[i + 1]);
        return Server.ROUTES.get(path).handle(q);
    }

    /** Gives the user a company, as the profile's company screen leaves it. */
    public static void company(String mobile, String name) {
        JSONObject c = new JSONObject(true);
        c.put("name", name);
        c.put("jobName", "经理");
        JSONArray list = new JSONArray();
        list.add(c);
        Store.user(mobile).info.put("company", list);
    }

    /** What paying for the ad and the review that follows leave: it shows in its place. Tests only: nothing pays here. */
    public static void publish(String adId) {
        JSONObject ad = Store.find("ads", adId);
        ad.put("payStatus", "1");
        ad.put("status", "1");
    }

    /** Where the user lives (area ids), as the profile's area picker leaves it. */
    public static void home(String mobile, String province, String city) {
        Store.user(mobile).info.put("area_province", province);
        Store.user(mobile).info.put("area_city", city);
    }

    public static List<JSONObject> rows(String table, String key, Object value) {
        return Store.where(table, key, value);
    }

    public static JSONObject find(String table, String id) {
        return Store.find(table, id);
    }
}
