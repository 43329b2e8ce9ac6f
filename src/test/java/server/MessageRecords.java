package server;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/** Test access to the records of the messages side in the back-end replacement. */
public final class MessageRecords {
    private MessageRecords() {
    }

    /** Adds a record (given as JSON) to the table, as another part of the back end would; returns its id. */
    public static String insert(String table, String json) {
        return Store.insert(table, JSONObject.parseObject(json)).getString("id");
    }

    /** The records of the table whose value under key equals value, newest first. */
    public static List<JSONObject> where(String table, String key, Object value) {
        return Store.where(table, key, value);
    }

    public static String uid(String mobile) {
        return Store.user(mobile).uid;
    }
}
