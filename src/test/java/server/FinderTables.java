package server;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/** Test access to the finder's records in the back-end replacement. */
public final class FinderTables {
    private FinderTables() {
    }

    public static String uid(String mobile) {
        return Store.user(mobile).uid;
    }

    public static JSONObject insert(String table, JSONObject row) {
        return Store.insert(table, row);
    }

    /** The rows whose value under key equals value, newest first. */
    public static List<JSONObject> where(String table, String key, Object value) {
        return Store.where(table, key, value);
    }

    /** Calls an endpoint as this user would, with these parameters (name, value, ...); returns its data. */
    public static Object call(String mobile, String path, String... params) throws Server.Fail {
        Server.Req q = new Server.Req();
        q.cookie = Store.login(Store.user(mobile));
        for (int i = 0; i < params.length; i += 2) q.params.put(params[i], params[i + 1]);
        return Server.ROUTES.get(path).handle(q);
    }

    public static JSONObject find(String table, String id) {
        return Store.find(table, id);
    }
}
