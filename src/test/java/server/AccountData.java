package server;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/** Test access to the account records of the back-end replacement (tests only: VIP is granted here, never by a payment). */
public final class AccountData {
    private AccountData() {
    }

    /** Makes the user a VIP with these balances, as a paid order would. */
    public static void vip(String mobile, String password, int messages, int secretary, String expiration) {
        Store.User u = TestServer.user(mobile, password);
        JSONObject row = new JSONObject();
        row.put("uid", u.uid);
        row.put("messages_num", String.valueOf(messages));
        row.put("secretary_num", String.valueOf(secretary));
        row.put("expiration", expiration);
        Store.insert("vips", row);
        u.info.put("is_vip", 1);
    }

    /** The user's VIP record: expiration and balances. */
    public static JSONObject vipRow(String mobile) {
        return Store.where("vips", "uid", Store.user(mobile).uid).get(0);
    }

    /** The user's orders, newest first. */
    public static List<JSONObject> orders(String mobile) {
        return Store.where("orders", "uid", Store.user(mobile).uid);
    }

    /** Collects the record for the user through the collect endpoints' own step. */
    public static void collect(String mobile, String type, String cid) throws Server.Fail {
        Market.collect(Store.user(mobile), type, cid);
    }

    public static List<JSONObject> collections(String mobile) {
        return Store.where("collections", "uid", Store.user(mobile).uid);
    }
}
