// The back-end replacement: the endpoints of the user's own account. Editing the profile (fields,
// area, schools, companies, avatar), the area and industry/job lists the pickers read, story and
// recommendation, VIP state, VIP classes and orders (which stay unpaid: no payment ever reaches
// this server), and the user's collection.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Server.Fail;
import server.Server.Handler;
import server.Server.Req;
import server.Store.User;

/**
 * Registers handlers by request path in the shared route map; each handler reads posted parameters
 * through Req, keeps its state in Store's tables and in the caller's User.info, and throws Fail
 * with the message the app shows. The area and industry pickers filter the fixed in-class tables
 * by parent id or by type. A purchase takes two calls: /getOrderNum inserts an order of status
 * "new" for the user, then /buyVip, /buysmsSec or /directPay send that number to place, which
 * checks the owner and status under the Store lock, marks the order unpaid and passes it to pay to
 * build the client's payment request. /editInfo merges the changes into a copy of the profile and
 * validates them before writing back under the same lock, so a field that fails leaves the stored
 * profile unchanged.
 */
public class Account {

    /** Provinces (type 1) and their cities (type 2): id, name, parent id. */
    static final String[][] AREAS = {
            {"44", "广东省", ""}, {"4401", "广州市", "44"}, {"4403", "深圳市", "44"},
            {"33", "浙江省", ""}, {"3301", "杭州市", "33"}, {"3302", "宁波市", "33"},
            {"11", "北京市", ""}, {"1101", "东城区", "11"}, {"1102", "西城区", "11"}};
    /** Industries (type 0) and jobs (type 1): id, name, parent id ("0" = a group), type. */
    static final String[][] INDUSTRIES = {
            {"1", "信息技术", "0", "0"}, {"11", "软件开发", "1", "0"}, {"12", "互联网", "1", "0"},
            {"2", "金融", "0", "0"}, {"21", "银行", "2", "0"}, {"22", "保险", "2", "0"},
            {"51", "管理", "0", "1"}, {"511", "总经理", "51", "1"}, {"512", "部门经理", "51", "1"},
            {"52", "技术", "0", "1"}, {"521", "工程师", "52", "1"}};
    /** VIP classes: id, months, list price, amount to pay, messages, secretary helps. */
    static final String[][] VIP_CLASSES = {
            {"1", "12", "1200", "980", "100", "10"}, {"2", "24", "2400", "1800", "240", "24"}};
    static final String MESSAGE_PRICE = "0.5", SECRETARY_PRICE = "20";
    static final String[] TEXT_FIELDS = {"name", "english_name", "email", "address", "assistant_name", "assistant_tel"};

    static void routes(Map<String, Handler> r) {
        r.put("/editInfo", Account::editInfo);
        r.put("/getArea", q -> {
            List<JSONObject> out = new ArrayList<>();
            for (String[] a : AREAS) {
                if (!a[2].equals(q.get("parentId"))) continue;
                JSONObject row = new JSONObject(true);
                row.put("id", a[0]);
                row.put("name", a[1]);
                row.put("type", a[2].isEmpty() ? "1" : "2");
                row.put("isFolder", a[2].isEmpty() ? 1 : 0);
                out.add(row);
            }
            return out;
        });
        r.put("/getIndustry", q -> {
            List<JSONObject> out = new ArrayList<>();
            for (String[] a : INDUSTRIES) {
                if (!a[3].equals(q.get("type"))) continue;
                JSONObject row = new JSONObject(true);
                row.put("id", a[0]);
                row.put("name", a[1]);
                row.put("pic", "");
                row.put("type", a[3]);
                row.put("parent_id", a[2]);
                out.add(row);
            }
            return out;
        });
        r.put("/verifyEmpty", q -> q.user().info.getJSONArray("company") != null);
        r.put("/getStory", q -> part(q.user(), "story"));
        r.put("/getReference", q -> part(q.user(), "product_pict", "recommended_reason"));
        r.put("/editStoryReference", q -> {
            User u = q.user();
            for (String k : new String[]{"story", "product_pict", "recommended_reason"}) {
                if (q.params.containsKey(k)) u.info.put(k, q.need(k, "内容不能为空"));
            }
            return null;
        });
        r.put("/vipInfo", q -> {
            JSONObject vip = vip(q.user());
            JSONObject data = new JSONObject(true);
            data.put("expiration", vip.getString("expiration"));
            data.put("messages_num", vip.getString("messages_num"));
            data.put("messages_price", MESSAGE_PRICE);
            data.put("secretary_num", vip.getString("secretary_num"));
            data.put("secretary_price", SECRETARY_PRICE);
            return data;
        });
        r.put("/getVipClass", q -> {
            List<JSONObject> out = new ArrayList<>();
            for (String[] c : VIP_CLASSES) out.add(vipClass(c));
            return out;
        });
        r.put("/getOrderNum", q -> {
            JSONObject order = new JSONObject(true);
            order.put("uid", q.user().uid);
            order.put("orderNum", System.currentTimeMillis() + Store.digits(6));
            order.put("status", "new");
            return Store.insert("orders", order).getString("orderNum");
        });
        r.put("/checkPay", q -> {
            List<JSONObject> issued = Store.where("orders", "orderNum", q.need("orderNum", "订单号不能为空"));
            if (issued.isEmpty() || !q.user().uid.equals(issued.get(0).getString("uid"))) throw new Fail("订单号无效");
            // 2 paid, 1 not: no payment ever reaches this server, so an order stays at 1.
            return "paid".equals(issued.get(0).getString("status")) ? 2 : 1;
        });
        r.put("/buyVip", q -> {
            JSONObject c = null;
            for (String[] v : VIP_CLASSES) if (v[0].equals(q.get("cid"))) c = vipClass(v);
            if (c == null) throw new Fail("请选择VIP套餐");
            String referrer = "";
            if (!q.get("vcode").isEmpty()) {
                for (User u : users()) if (q.get("vcode").equals(u.info.getString("code"))) referrer = u.uid;
                if (referrer.isEmpty()) throw new Fail("VIP码无效");
            }
            JSONObject order = place(q, "vip", c.getString("amount"));
            order.put("cid", c.getString("id"));
            order.put("referrer", referrer);
            return pay(order);
        });
        r.put("/buysmsSec", q -> {
            vip(q.user());
            boolean secret = q.get("type").equals("6");
            if (!secret && !q.get("type").equals("5")) throw new Fail("充值类型错误");
            int num = number(q.get("num")).intValue();
            if (num < (secret ? 3 : 10)) throw new Fail("购买数量不得少于" + (secret ? 3 : 10) + "条（次）");
            JSONObject order = place(q, secret ? "secret" : "msg",
                    new BigDecimal(secret ? SECRETARY_PRICE : MESSAGE_PRICE).multiply(new BigDecimal(num)).toPlainString());
            order.put("num", num);
            return pay(order);
        });
        r.put("/directPay", q -> {
            BigDecimal amount = number(q.get("amount"));
            if (amount.signum() <= 0) throw new Fail("请输入正确购买金额");
            return pay(place(q, "batchVip", amount.toPlainString()));
        });
        r.put("/myCollection", q -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject row : Store.where("collections", "uid", q.user().uid)) out.add(collection(row));
            return Store.page(out, q).get("data");
        });
        r.put("/delMyCollection", q -> {
            JSONObject row = Store.find("collections", q.need("id", "id不能为空"));
            if (row == null || !q.user().uid.equals(row.getString("uid"))) throw new Fail("收藏不存在");
            Store.delete("collections", row.getString("id"));
            return null;
        });
    }

    /** /editInfo: any of the profile fields, the area ids (named from AREAS), schools or companies. */
    static Object editInfo(Req q) throws Fail {
        User u = q.user();
        JSONObject info = new JSONObject(true);
        info.putAll(u.info);
        for (String k : TEXT_FIELDS) if (q.params.containsKey(k)) info.put(k, q.get(k));
        if (q.params.containsKey("name")) q.need("name", "中文名不能为空");
        if (q.params.containsKey("sex")) info.put("sex", oneOf(q.get("sex"), "性别错误", "1", "2"));
        if (q.params.containsKey("open")) info.put("open", oneOf(q.get("open"), "隐私设置错误", "0", "1", "2"));
        if (q.params.containsKey("face")) info.put("face", q.need("face", "头像不能为空"));
        for (String kind : new String[]{"area", "native"}) {
            if (!q.params.containsKey(kind + "_province")) continue;
            String province = area(q.get(kind + "_province"), ""), city = area(q.get(kind + "_city"), q.get(kind + "_province"));
            info.put(kind + "_province", q.get(kind + "_province"));
            info.put(kind + "_city", q.get(kind + "_city"));
            info.put(kind + "_name", province + "-" + city);
        }
        try {
            if (q.params.containsKey("school")) {
                JSONArray schools = JSON.parseArray(q.get("school"));
                for (Object s : schools) if (!(s instanceof String) || ((String) s).trim().isEmpty()) throw new Fail("学校不能为空");
                info.put("school", schools);
            }
            if (q.params.containsKey("company")) {
                JSONArray companies = JSON.parseArray(q.get("company"));
                for (int i = 0; i < companies.size(); i++) {
                    JSONObject c = companies.getJSONObject(i);
                    if (c.getString("name") == null || c.getString("name").trim().isEmpty()) throw new Fail("公司名不能为空");
                    if (c.getString("introduce") == null || c.getString("introduce").trim().length() < 6) throw new Fail("公司介绍不少于6个字符");
                }
                if (companies.isEmpty()) info.remove("company");
                else info.put("company", companies);
            }
        } catch (JSONException | ClassCastException | NullPointerException e) {
            throw new Fail("数据格式错误");
        }
        synchronized (Store.class) {
            u.info.putAll(info);
            if (!info.containsKey("company")) u.info.remove("company");
        }
        return null;
    }

    /** The name of the area with this id under this parent ("" = a province). */
    static String area(String id, String parent) throws Fail {
        for (String[] a : AREAS) if (a[0].equals(id) && a[2].equals(parent)) return a[1];
        throw new Fail("请选择地区");
    }

    static String oneOf(String value, String message, String... allowed) throws Fail {
        for (String a : allowed) if (a.equals(value)) return value;
        throw new Fail(message);
    }

    static BigDecimal number(String text) throws Fail {
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            throw new Fail("数量错误");
        }
    }

    static JSONObject part(User u, String... keys) {
        JSONObject data = new JSONObject(true);
        for (String k : keys) data.put(k, u.info.getString(k) == null ? "" : u.info.getString(k));
        return data;
    }

    /** The user's VIP record (expiration, messages_num, secretary_num), or a failure for a non-VIP. */
    static JSONObject vip(User u) throws Fail {
        List<JSONObject> rows = Store.where("vips", "uid", u.uid);
        if (u.info.getIntValue("is_vip") == 0 || rows.isEmpty()) throw new Fail("请先升级为VIP会员！");
        return rows.get(0);
    }

    static JSONObject vipClass(String[] c) {
        JSONObject row = new JSONObject(true);
        String[] keys = {"id", "month", "price", "amount", "messages_num", "secretary_num"};
        for (int i = 0; i < keys.length; i++) row.put(keys[i], c[i]);
        return row;
    }

    /** Fills the order that /getOrderNum issued to this user: what is bought, the amount, how it is paid. */
    static JSONObject place(Req q, String kind, String amount) throws Fail {
        String uid = q.user().uid;
        oneOf(q.get("paytype"), "请选择支付方式", "1", "2");
        List<JSONObject> issued = Store.where("orders", "orderNum", q.need("orderNum", "订单号不能为空"));
        synchronized (Store.class) {
            if (issued.isEmpty() || !uid.equals(issued.get(0).getString("uid")) || !"new".equals(issued.get(0).getString("status"))) {
                throw new Fail("订单号无效");
            }
            JSONObject order = issued.get(0);
            order.put("kind", kind);
            order.put("amount", amount);
            order.put("paytype", q.get("paytype"));
            order.put("status", "unpaid");
            return order;
        }
    }

    /** What the payment service needs to start paying the order: Alipay's order string or WeChat's request. */
    static Object pay(JSONObject order) {
        // Alipay's app payment takes a signed order string carrying app_id, method, biz_content
        // and sign; this stub returns only the trade number, amount and subject as a bare query
        // string.
        if (order.getString("paytype").equals("1")) {
            return "out_trade_no=" + order.getString("orderNum") + "&total_amount=" + order.getString("amount")
                    + "&subject=" + order.getString("kind");
        }
        JSONObject req = new JSONObject(true);
        // WeChat Pay's app request carries the appid, the merchant's partner id and a prepay id
        // returned by WeChat's unified order call; this stub leaves out appid, uses a fixed
        // partner id and builds the prepay id from the order number.
        req.put("partnerid", "friendly");
        req.put("prepayid", "wx" + order.getString("orderNum"));
        req.put("noncestr", Store.digits(16));
        req.put("timestamp", System.currentTimeMillis() / 1000);
        req.put("package", "Sign=WXPay");
        // WeChat Pay signs the sorted parameters with the merchant key (MD5 or HMAC-SHA256); this
        // stub uses the hex of the JSON text's String hashCode, which no key enters.
        req.put("sign", Integer.toHexString(req.toJSONString().hashCode()));
        return req;
    }

    static List<User> users() {
        synchronized (Store.class) {
            return new ArrayList<>(Store.users.values());
        }
    }

    /** A collection row as the list shows it: the collected activity, supply, person or club. */
    static JSONObject collection(JSONObject row) {
        JSONObject data = new JSONObject(true);
        String type = row.getString("type"), cid = row.getString("cid");
        data.put("id", row.getString("id"));
        data.put("collection_id", cid);
        data.put("type", type);
        data.put("addtime", row.getString("addtime") == null ? "" : row.getString("addtime"));
        JSONObject item = type.equals("1") ? Store.find("activities", cid) : type.equals("2") ? Store.find("supplies", cid)
                : type.equals("4") ? Store.find("clubs", cid) : null;
        if (type.equals("3") && Store.userById(cid) != null) {
            JSONObject info = Store.userById(cid).info;
            data.put("name", info.getString("name"));
            data.put("pic", info.getString("face"));
            JSONArray companies = info.getJSONArray("company");
            data.put("company", companies == null ? "" : companies.getJSONObject(0).getString("name"));
            data.put("job", companies == null ? "" : companies.getJSONObject(0).getString("jobName"));
        } else if (item != null) {
            data.put("name", type.equals("4") ? item.getString("name") : item.getString("title"));
            data.put("title", data.getString("name"));
            data.put("pic", type.equals("4") ? item.getString("logo") : item.getString("pic"));
        }
        return data;
    }
}
