// The back-end replacement: the endpoints of the market. Supply/demand posts (post, edit, view,
// delete, my posts), paid top placement of a supply or an activity, ads (places and prices, post,
// edit, delete, my ads, the carousels, find-more ads), the orders for both (they stay unpaid: no payment
// ever reaches this server), collecting and the collected state, and the searches for activities,
// clubs and supplies.
// Tables: supplies (SupplyDesInfoData keys), ads (AdsData keys; dates in seconds), collections
// {uid, type, cid}; it reads activities, signups, clubs and clubMembers.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import server.Server.Fail;
import server.Server.Handler;
import server.Server.Req;
import server.Store.User;

public class Market {

    /** The ad places, in the order the app's place index counts them: type, name, price per day. */
    static final String[][] PLACES = {
            {"news_home", "消息首页", "5.00"}, {"news_search", "添加搜索页", "3.00"}, {"find_more", "发现更多", "2.00"},
            {"find_home", "商机首页", "8.00"}, {"find_contacts", "找人脉", "3.00"}, {"find_community", "找社团", "3.00"},
            {"find_activity", "找活动", "3.00"}, {"find_supply", "找供求", "3.00"}};
    static final long DAY = 24 * 3600;

    static void routes(Map<String, Handler> r) {
        r.put("/supply", Market::postSupply);
        r.put("/getSupply", q -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject s : Store.where("supplies", "uid", q.user().uid)) if (s.getString("type").equals(q.get("type"))) rows.add(s);
            return Store.page(rows, q);
        });
        r.put("/getSupplyInfo", q -> supply(q.get("id")));
        r.put("/supply_view", q -> {
            JSONObject s = supply(q.get("id"));
            s.put("views", s.getIntValue("views") + 1);
            return null;
        });
        r.put("/delSupply", q -> {
            Store.delete("supplies", own(q, "supplies", "供求信息不存在").getString("id"));
            return null;
        });
        r.put("/supply_publish", q -> top(q, "supplies", "供求信息不存在"));
        r.put("/activity_publish", q -> top(q, "activities", "该活动不存在"));
        r.put("/buySupply", q -> {
            JSONObject s = own(q, "supplies", "供求信息不存在", "aid");
            if (s.getJSONObject("senior") == null) throw new Fail("请先选择置顶地区和天数");
            JSONObject order = Account.place(q, "supply", s.getJSONObject("senior").getString("amount"));
            order.put("aid", s.getString("id"));
            return Account.pay(order);
        });
        r.put("/forwardSupply", q -> Store.page(supplies(q), q));
        r.put("/isCollection", q -> collected(q.user().uid, q.get("type"), q.get("id")) ? 1 : 0);
        r.put("/supply_collection", q -> collect(q.user(), "2", supply(q.get("id")).getString("id")));

        r.put("/ad_place", q -> {
            List<JSONObject> out = new ArrayList<>();
            for (String[] p : PLACES) {
                JSONObject row = new JSONObject(true);
                row.put("type", p[0]);
                row.put("ad_place", p[1]);
                row.put("amount", p[2]);
                out.add(row);
            }
            return out;
        });
        r.put("/adPlace", q -> {
            q.need("area_city", "选择发布城市");
            JSONObject data = new JSONObject(true);
            data.put("amount", place(q.get("type"))[2]);
            return data;
        });
        r.put("/getDays", q -> days(q));
        r.put("/ad", q -> saveAd(q, null));
        r.put("/editAd", q -> saveAd(q, own(q, "ads", "广告不存在")));
        r.put("/adInfo", q -> {
            JSONObject ad = own(q, "ads", "广告不存在"), data = new JSONObject(true);
            for (String k : new String[]{"id", "title", "pic", "link", "ad_place", "area_province", "area_city", "area_name"}) data.put(k, ad.getString(k));
            data.put("startDate", date(ad.getLongValue("startDate")));
            data.put("endDate", date(ad.getLongValue("endDate")));
            return data;
        });
        r.put("/adList", q -> {
            List<JSONObject> rows = new ArrayList<>();
            if (q.get("is_community").equals("1")) {
                String club = q.need("communityId", "社团不存在");
                ClubAffairs.member(club, q.user().uid);
                for (JSONObject ad : Store.where("ads", "communityId", club)) if ("1".equals(ad.getString("is_community"))) rows.add(ad);
            } else {
                for (JSONObject ad : Store.where("ads", "uid", q.user().uid)) if ("0".equals(ad.getString("is_community"))) rows.add(ad);
            }
            return Store.page(rows, q).get("data");
        });
        r.put("/delAd", q -> {
            JSONObject ad = Store.find("ads", q.need("id", "广告不存在"));
            if (ad == null) throw new Fail("广告不存在");
            User u = q.user();
            // One's own ad, or a club's ad by a member holding the club's "ad" right.
            if (!u.uid.equals(ad.getString("uid"))) {
                if (!"1".equals(ad.getString("is_community"))) throw new Fail("广告不存在");
                Clubs.need(u, Clubs.club(ad.getString("communityId")), "ad");
            }
            Store.delete("ads", ad.getString("id"));
            return null;
        });
        r.put("/getAd", q -> shown(q.get("ad_place"), q.get("communityId")));
        r.put("/getFindMoreAd", q -> Store.page(shown("find_more", ""), q));

        r.put("/buyAd", q -> {
            JSONObject ad = own(q, "ads", "广告不存在", "aid");
            if (!"0".equals(ad.getString("payStatus"))) throw new Fail("该广告无需支付");
            JSONObject order = Account.place(q, "ad", ad.getString("amount"));
            order.put("aid", ad.getString("id"));
            return Account.pay(order);
        });

        r.put("/forwardActivity", q -> Store.page(activities(q), q));
        r.put("/forwardCommunity", q -> Store.page(clubs(q), q));
    }

    static long today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** A date as the app's date picker writes it (yyyy-M-d), in seconds; a failure with the message when it is none. */
    static long seconds(String date, String message) throws Fail {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
            f.setLenient(false);
            return f.parse(date).getTime() / 1000;
        } catch (ParseException e) {
            throw new Fail(message);
        }
    }

    static String date(long seconds) {
        return new SimpleDateFormat("yyyy-M-d").format(new Date(seconds * 1000));
    }

    /** The name the area picker (/getArea) gives an id, or the id itself. */
    static String area(String id) {
        for (String[] a : Account.AREAS) if (a[0].equals(id)) return a[1];
        return id == null ? "" : id;
    }

    static String areaName(String province, String city) {
        String p = area(province), c = area(city);
        return c.isEmpty() || c.equals(p) ? p : p + " - " + c;
    }

    /** The rows of a table, newest first. */
    static List<JSONObject> all(String table) {
        synchronized (Store.class) {
            List<JSONObject> rows = new ArrayList<>(Store.table(table));
            Collections.reverse(rows);
            return rows;
        }
    }

    /** What another concern's endpoint answers for these parameters, asked in-process with the session of q. */
    static Object call(Req q, String path, String... params) throws Fail {
        Handler h = Server.ROUTES.get(path);
        if (h == null) throw new Fail("未知接口 " + path);
        Req other = new Req();
        other.cookie = q.cookie;
        for (int i = 0; i < params.length; i += 2) other.params.put(params[i], params[i + 1]);
        return h.handle(other);
    }

    /** The row named by the parameter (default "id") when it belongs to the session's user. */
    static JSONObject own(Req q, String table, String missing, String... param) throws Fail {
        JSONObject row = Store.find(table, q.need(param.length > 0 ? param[0] : "id", missing));
        if (row == null || !q.user().uid.equals(row.getString("uid"))) throw new Fail(missing);
        return row;
    }

    // ---- supplies

    static JSONObject supply(String id) throws Fail {
        JSONObject s = Store.find("supplies", id);
        if (s == null) throw new Fail("供求信息不存在");
        return s;
    }

    /** /supply: a new post (data = its id) or, with "id", an edit of one's own; senior=on asks for top placement. */
    static Object postSupply(Req q) throws Fail {
        User u = q.user();
        JSONObject old = q.get("id").isEmpty() ? null : own(q, "supplies", "供求信息不存在");
        if (u.info.getJSONArray("company") == null) throw new Fail("请先完善公司信息");
        JSONObject s = new JSONObject(true);
        s.put("tel", q.need("tel", "请输入联系电话"));
        s.put("title", q.need("title", "请输入标题"));
        s.put("content", old == null ? q.need("content", "请输入详细内容") : q.get("content"));
        s.put("tags", q.need("tags", "请输入关键词"));
        s.put("type", q.get("type"));
        if (!q.get("type").matches("[12]")) throw new Fail("请选择分类");
        s.put("pic", q.need("pic", "请选择图片"));
        s.put("area_province", q.get("area_province"));
        s.put("area_city", q.get("area_city"));
        s.put("area_country", q.get("area_country"));
        s.put("area_name", areaName(q.get("area_province"), q.get("area_city")));
        s.put("address", s.getString("area_name"));
        if (q.get("senior").equals("on")) s.put("senior", senior(q));
        synchronized (Store.class) {
            if (old != null) {
                old.putAll(s);
                return old.getString("id");
            }
            s.put("uid", u.uid);
            s.put("name", u.info.getString("name"));
            s.put("addtime", Store.now());
            s.put("annex", 0);
            s.put("is_top", "0");
            s.put("topTime", "");
            s.put("area", new JSONArray());
            s.put("views", 0);
            return Store.insert("supplies", s).getString("id");
        }
    }

    /** The top placement asked for (top_time days in the areas [{province, city}]), priced per person and day. */
    static JSONObject senior(Req q) throws Fail {
        int days = q.get("top_time").matches("\\d{1,4}") ? Integer.parseInt(q.get("top_time")) : 0;
        if (days <= 0) throw new Fail("请选择置顶天数");
        JSONArray areas;
        try {
            areas = JSON.parseArray(q.get("area").isEmpty() ? "[]" : q.get("area"));
        } catch (RuntimeException e) {
            throw new Fail("地区格式错误");
        }
        if (areas.isEmpty()) throw new Fail("请选择置顶地区");
        for (int i = 0; i < areas.size(); i++) {
            JSONObject a = areas.getJSONObject(i);
            a.put("pcc", areaName(a.getString("province"), a.getString("city")));
        }
        String people = String.valueOf(call(q, "/getTotalPerson2", "area", areas.toJSONString()));
        String price = String.valueOf(call(q, "/getPrice"));
        JSONObject top = new JSONObject(true);
        top.put("days", days);
        top.put("area", areas);
        top.put("amount", new BigDecimal(people).multiply(new BigDecimal(price)).multiply(new BigDecimal(days)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        return top;
    }

    /** /supply_publish, /activity_publish: top placement of one's own post, shown once its order is paid. */
    static Object top(Req q, String table, String missing) throws Fail {
        JSONObject row = own(q, table, missing);
        row.put("senior", senior(q));
        return null;
    }

    /** /forwardSupply: supplies with the keyword in title, tags or content, in the city and of the type, top ones first. */
    static List<JSONObject> supplies(Req q) {
        List<JSONObject> top = new ArrayList<>(), rest = new ArrayList<>();
        for (JSONObject s : all("supplies")) {
            String text = s.getString("title") + " " + s.getString("tags") + " " + s.getString("content");
            if (!text.contains(q.get("keyword")) || !matches(q.get("area_city"), s.getString("area_city"))
                    || !matches(q.get("type"), s.getString("type"))) continue;
            ("1".equals(s.getString("is_top")) ? top : rest).add(s);
        }
        top.addAll(rest);
        return top;
    }

    static boolean matches(String asked, String value) {
        return asked.isEmpty() || asked.equals(value);
    }

    // ---- collections

    static boolean collected(String uid, String type, String cid) {
        for (JSONObject c : Store.where("collections", "uid", uid)) {
            if (type.equals(c.getString("type")) && cid.equals(c.getString("cid"))) return true;
        }
        return false;
    }

    /** Adds {uid, type (1 activity, 2 supply, 3 person, 4 club), cid} to the user's collection. */
    static Object collect(User u, String type, String cid) throws Fail {
        synchronized (Store.class) {
            if (collected(u.uid, type, cid)) throw new Fail("已收藏");
            JSONObject c = new JSONObject(true);
            c.put("uid", u.uid);
            c.put("type", type);
            c.put("cid", cid);
            c.put("addtime", Store.now());
            Store.insert("collections", c);
        }
        return null;
    }

    // ---- ads

    static String[] place(String type) throws Fail {
        for (String[] p : PLACES) if (p[0].equals(type)) return p;
        throw new Fail("请选择广告位置");
    }

    /** /getDays: the days from startDate to endDate, both counted. */
    static int days(Req q) throws Fail {
        long start = seconds(q.get("startDate"), "选择发布时段"), end = seconds(q.get("endDate"), "选择发布时段");
        if (start < today()) throw new Fail("开始日期不能早于今天");
        if (end < start) throw new Fail("结束日期不能早于开始日期");
        return (int) ((end - start + DAY / 2) / DAY) + 1;
    }

    /** /ad, /editAd: an ad of a place in a city, priced by its days; a club's ad (is_community 1) is free. */
    static Object saveAd(Req q, JSONObject old) throws Fail {
        User u = q.user();
        JSONObject ad = new JSONObject(true);
        ad.put("link", q.need("link", "链接不可为空"));
        ad.put("pic", q.need("pic", "请选择图片"));
        ad.put("title", q.need("title", "请输入标题"));
        int days = days(q);
        ad.put("startDate", seconds(q.get("startDate"), ""));
        ad.put("endDate", seconds(q.get("endDate"), ""));
        boolean club = q.get("is_community").equals("1");
        if (club) {
            String communityId = q.need("communityId", "社团不存在");
            ClubAffairs.member(communityId, u.uid);
            ad.put("communityId", communityId);
            ad.put("ad_place", "");
            ad.put("amount", "0.00");
        } else {
            String[] p = place(q.get("ad_place"));
            ad.put("ad_place", p[0]);
            ad.put("amount", new BigDecimal(p[2]).multiply(new BigDecimal(days)).toPlainString());
        }
        ad.put("area_province", q.get("area_province"));
        ad.put("area_city", club ? q.get("area_city") : q.need("area_city", "选择发布城市"));
        ad.put("area_name", areaName(q.get("area_province"), q.get("area_city")));
        synchronized (Store.class) {
            if (old != null) {
                old.putAll(ad);
                return old.getString("id");
            }
            ad.put("uid", u.uid);
            ad.put("is_community", club ? "1" : "0");
            // A club's ad shows at once; any other waits for its order to be paid, then for review.
            ad.put("payStatus", club ? "1" : "0");
            ad.put("status", club ? "1" : "0");
            ad.put("addtime", Store.epoch());
            return Store.insert("ads", ad).getString("id");
        }
    }

    /** The published ads of a place (or of a club, place "community") running today, as the carousels read them. */
    static List<JSONObject> shown(String place, String communityId) {
        List<JSONObject> out = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (JSONObject ad : Store.where("ads", "status", "1")) {
            boolean here = place.equals("community") ? "1".equals(ad.getString("is_community")) && communityId.equals(ad.getString("communityId"))
                    : "0".equals(ad.getString("is_community")) && place.equals(ad.getString("ad_place"));
            if (!here || !"1".equals(ad.getString("payStatus")) || now < ad.getLongValue("startDate") || now >= ad.getLongValue("endDate") + DAY) continue;
            JSONObject row = new JSONObject(true);
            row.put("pic", ad.getString("pic"));
            row.put("link", ad.getString("link"));
            out.add(row);
        }
        return out;
    }

    // ---- searches

    /** /forwardActivity: activities with the keyword in the title, in the city, of the class, starting within the chosen days. */
    static List<JSONObject> activities(Req q) throws Fail {
        User u = Store.session(q.cookie);
        int[] within = {0, 1, 3, 7, 15};
        int chosen = q.get("start_time").matches("[0-4]") ? within[Integer.parseInt(q.get("start_time"))] : 0;
        List<JSONObject> top = new ArrayList<>(), rest = new ArrayList<>();
        for (JSONObject a : all("activities")) {
            long start = start(a);
            if (!a.getString("title").contains(q.get("keyword")) || !matches(q.get("area_city"), a.getString("area_city"))
                    || !matches(q.get("class_id"), a.getString("class_id"))
                    || chosen > 0 && (start < today() || start >= today() + chosen * DAY)) continue;
            JSONObject row = new JSONObject(true);
            for (String k : new String[]{"id", "title", "pic", "is_top", "top_time"}) row.put(k, a.getString(k));
            row.put("addtime", a.getString("start_date") + " " + a.getString("start_time"));
            row.put("address", a.getString("area_name") + a.getString("address"));
            row.put("start_time", String.valueOf(start));
            row.put("area", a.getJSONArray("area"));
            int signedUp = 0;
            for (JSONObject s : Store.where("signups", "aid", a.getString("id"))) if (u != null && u.uid.equals(s.getString("uid"))) signedUp = 1;
            row.put("sign_up", signedUp);
            ("1".equals(a.getString("is_top")) ? top : rest).add(row);
        }
        top.addAll(rest);
        return top;
    }

    /** When the activity starts, in seconds (its start_date yyyy-M-d and start_time H:mm). */
    static long start(JSONObject a) {
        try {
            return new SimpleDateFormat("yyyy-M-d H:mm").parse(a.getString("start_date") + " " + a.getString("start_time")).getTime() / 1000;
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }

    /** /forwardCommunity: clubs with the keyword in the name, in the city, of the class. */
    static List<JSONObject> clubs(Req q) {
        User u = Store.session(q.cookie);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : all("clubs")) {
            if (!c.getString("name").contains(q.get("keyword")) || !matches(q.get("area_city"), c.getString("area_city"))
                    || !matches(q.get("class_id"), c.getString("categoryId"))) continue;
            JSONObject row = new JSONObject(true);
            row.putAll(c);
            row.put("is_member", u != null && Clubs.member(c.getString("id"), u.uid) != null ? 1 : 0);
            out.add(row);
        }
        return out;
    }
}
