// The back-end replacement: the endpoints of the finder tab. Posts (dynamics) with likes, comments
// (listed and deleted) and deletion; activities: the class list, the top-placement days, price and head count, posting
// and editing, the order for its top placement (Account's, left unpaid), the activity page, sign-ups,
// collecting, my posted and joined activities.
// Tables: dynamics, comments, activities (ActDetailsInfoData keys), signups {aid, uid, audit},
// collections {uid, type, cid} (with Market's collecting).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Server.Fail;
import server.Server.Handler;
import server.Server.Req;
import server.Store.User;

public class Finder {

    /** The activity classes (/getActivityClass) and the top-placement day choices (/getDay). */
    static final String[] CLASSES = {"商务交流", "行业论坛", "培训讲座", "联谊聚会", "公益活动", "其他"};
    static final int[] TOP_DAYS = {1, 3, 7, 15, 30};
    /** Price of top placement per person and day, in yuan (/getPrice). */
    static final String TOP_PRICE = "0.10";

    static void routes(Map<String, Handler> r) {
        r.put("/friendUpdates", Finder::feed);
        r.put("/releaseUpdates", q -> {
            User u = q.user();
            if (q.get("content").isEmpty() && q.get("pic").isEmpty()) throw new Fail("请选择图片或者输入文字");
            JSONObject row = new JSONObject(true);
            row.put("uid", u.uid);
            row.put("type", "0");
            row.put("content", q.get("content"));
            row.put("pic", q.get("pic"));
            row.put("likes", new JSONArray());
            row.put("addtime", Store.epoch());
            return Store.insert("dynamics", row).getString("id");
        });
        r.put("/likeUpdates", q -> {
            User u = q.user();
            JSONArray likes = dynamic(q).getJSONArray("likes");
            if (likes.contains(u.uid)) throw new Fail("已点赞");
            likes.add(u.uid);
            return null;
        });
        r.put("/commentUpdates", q -> {
            User u = q.user();
            JSONObject d = dynamic(q);
            JSONObject c = new JSONObject(true);
            c.put("did", d.getString("id"));
            c.put("uid", u.uid);
            c.put("uname", u.info.getString("name"));
            c.put("content", q.need("content", "评论为空"));
            c.put("addtime", Store.epoch());
            return Store.insert("comments", c).getString("id");
        });
        r.put("/getComment", q -> {
            JSONObject data = new JSONObject(true);
            data.put("list", comments(dynamic(q).getString("id")));
            data.put("lastone", 0);
            return data;
        });
        r.put("/delComment", q -> {
            JSONObject c = Store.find("comments", q.need("id", "参数错误"));
            if (c == null) throw new Fail("该评论不存在");
            if (!c.getString("uid").equals(q.user().uid)) throw new Fail("只能删除自己的评论");
            Store.delete("comments", c.getString("id"));
            return null;
        });
        r.put("/delUpdates", q -> {
            JSONObject d = dynamic(q);
            if (!d.getString("uid").equals(q.user().uid)) throw new Fail("只能删除自己的动态");
            Store.delete("dynamics", d.getString("id"));
            return null;
        });

        r.put("/getActivityClass", q -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < CLASSES.length; i++) list.add(JSON.parseObject("{\"id\":\"" + (i + 1) + "\",\"title\":\"" + CLASSES[i] + "\"}"));
            return list;
        });
        r.put("/getDay", q -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < TOP_DAYS.length; i++) list.add(JSON.parseObject("{\"id\":" + (i + 1) + ",\"day\":" + TOP_DAYS[i] + "}"));
            return list;
        });
        r.put("/getPrice", q -> TOP_PRICE);
        r.put("/getTotalPerson2", q -> String.valueOf(people(areas(q.get("area")))));
        r.put("/activity", Finder::postActivity);
        r.put("/getActivity", q -> details(activity(q)));
        r.put("/isSignup", q -> {
            JSONObject a = activity(q);
            User u = Store.session(q.cookie);
            JSONObject s = u == null ? null : signup(a.getString("id"), u.uid);
            JSONObject data = new JSONObject(true);
            data.put("is_signup", s == null ? 0 : 1);
            data.put("audit", s == null ? a.getString("audit") : s.getString("audit"));
            return data;
        });
        r.put("/activity_signUp", q -> {
            User u = q.user();
            JSONObject a = activity(q);
            String aid = a.getString("id");
            if (signup(aid, u.uid) != null) throw new Fail("您已报名该活动");
            int limit = a.getIntValue("people_num");
            if (limit > 0 && Store.where("signups", "aid", aid).size() >= limit) throw new Fail("报名人数已满");
            JSONObject s = new JSONObject(true);
            s.put("aid", aid);
            s.put("uid", u.uid);
            // An activity that needs review ("audit" 1) takes the sign-up as pending ("0").
            s.put("audit", "1".equals(a.getString("audit")) ? "0" : "1");
            s.put("addtime", Store.epoch());
            Store.insert("signups", s);
            return null;
        });
        r.put("/buyActivity", q -> {
            JSONObject a = activity(q, "aid");
            if (!a.getString("uid").equals(q.user().uid)) throw new Fail("该活动不存在");
            if (a.getJSONObject("senior") == null) throw new Fail("请先选择置顶地区和天数");
            JSONObject order = Account.place(q, "activity", a.getJSONObject("senior").getString("amount"));
            order.put("aid", a.getString("id"));
            return Account.pay(order);
        });
        r.put("/activity_collection", q -> Market.collect(q.user(), "1", activity(q).getString("id")));
        r.put("/myActivity", q -> {
            User u = q.user();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : Store.where("activities", "uid", u.uid)) rows.add(mine(a));
            return Store.page(rows, q);
        });
        r.put("/myPartakeActivity", q -> {
            User u = q.user();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject s : Store.where("signups", "uid", u.uid)) {
                JSONObject a = Store.find("activities", s.getString("aid"));
                if (a == null) continue;
                JSONObject row = new JSONObject(true);
                row.put("id", s.getString("id"));
                row.put("aid", a.getString("id"));
                row.put("title", a.getString("title"));
                row.put("addtime", a.getString("start_date") + " " + a.getString("start_time"));
                row.put("address", a.getString("area_name") + a.getString("address"));
                row.put("audit", s.getString("audit"));
                rows.add(row);
            }
            return Store.page(rows, q);
        });
        r.put("/delPartake", q -> {
            JSONObject s = Store.find("signups", q.need("id", "参数错误"));
            if (s == null || !s.getString("uid").equals(q.user().uid)) throw new Fail("该报名不存在");
            Store.delete("signups", s.getString("id"));
            return null;
        });
        r.put("/delActivity", q -> {
            JSONObject a = activity(q);
            if (!a.getString("uid").equals(q.user().uid)) throw new Fail("只能删除自己发布的活动");
            String aid = a.getString("id");
            Store.delete("activities", aid);
            for (JSONObject s : Store.where("signups", "aid", aid)) Store.delete("signups", s.getString("id"));
            return null;
        });
    }

    // ---- dynamics

    static JSONObject dynamic(Req q) throws Fail {
        JSONObject d = Store.find("dynamics", q.need("id", "参数错误"));
        if (d == null) throw new Fail("该动态不存在");
        return d;
    }

    /** /friendUpdates: my and my friends' posts (with a uid, only that person's), newest first, 10 after lastId; lastone 1 when more follow. */
    static Object feed(Req q) throws Fail {
        User u = q.user();
        List<String> who = new ArrayList<>();
        who.add(q.get("uid").isEmpty() ? u.uid : q.get("uid"));
        if (q.get("uid").isEmpty()) synchronized (Store.class) {
            for (JSONObject f : Store.table("friendships")) {
                if (u.uid.equals(f.getString("uid"))) who.add(f.getString("fid"));
                if (u.uid.equals(f.getString("fid"))) who.add(f.getString("uid"));
            }
        }
        String keyword = q.get("keyword");
        List<JSONObject> rows = new ArrayList<>();
        synchronized (Store.class) {
            for (JSONObject d : Store.table("dynamics")) {
                if (who.contains(d.getString("uid")) && d.getString("content").contains(keyword)) rows.add(0, d);
            }
        }
        int from = 0;
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).getString("id").equals(q.get("lastId"))) from = i + 1;
        JSONArray list = new JSONArray();
        for (JSONObject d : rows.subList(from, Math.min(rows.size(), from + 10))) list.add(feedRow(d));
        JSONObject data = new JSONObject(true);
        data.put("lastone", from + 10 < rows.size() ? 1 : 0);
        data.put("list", list.isEmpty() ? "" : list);
        return data;
    }

    static JSONObject feedRow(JSONObject d) {
        JSONObject row = new JSONObject(true);
        for (String k : new String[]{"id", "type", "content", "pic", "addtime"}) row.put(k, d.getString(k));
        row.put("like_num", String.valueOf(d.getJSONArray("likes").size()));
        JSONArray comment = comments(d.getString("id"));
        row.put("comment_num", String.valueOf(comment.size()));
        User author = Store.userById(d.getString("uid"));
        JSONObject userInfo = new JSONObject(true);
        userInfo.put("uid", d.getString("uid"));
        userInfo.put("face", author == null ? "" : author.info.getString("face"));
        userInfo.put("name", author == null ? "" : author.info.getString("name"));
        userInfo.put("company", author == null ? "" : company(author));
        row.put("userInfo", userInfo);
        row.put("recommend", d.containsKey("recommend") ? d.get("recommend") : new JSONArray());
        row.put("comment", comment);
        return row;
    }

    /** The post's comments under DynamicComment's keys, newest first. */
    static JSONArray comments(String did) {
        JSONArray comment = new JSONArray();
        for (JSONObject c : Store.where("comments", "did", did)) {
            JSONObject one = new JSONObject(true);
            for (String k : new String[]{"id", "uid", "uname", "content"}) one.put(k, c.getString(k));
            comment.add(one);
        }
        return comment;
    }

    /** The user's first company as {name, jobName}, or "" when he has none. */
    static Object company(User u) {
        JSONArray list = People.companies(u);
        if (list.isEmpty()) return "";
        JSONObject first = list.getJSONObject(0);
        JSONObject c = new JSONObject(true);
        c.put("name", first.getString("name"));
        c.put("jobName", first.getString("jobName"));
        return c;
    }

    // ---- activities

    static JSONObject activity(Req q, String... param) throws Fail {
        JSONObject a = Store.find("activities", q.need(param.length > 0 ? param[0] : "id", "参数错误"));
        if (a == null) throw new Fail("该活动不存在");
        return a;
    }

    static JSONObject signup(String aid, String uid) {
        for (JSONObject s : Store.where("signups", "aid", aid)) if (uid.equals(s.getString("uid"))) return s;
        return null;
    }

    /** The top areas posted as JSON [{province, city}]. */
    static JSONArray areas(String json) throws Fail {
        try {
            return JSON.parseArray(json.isEmpty() ? "[]" : json);
        } catch (RuntimeException e) {
            throw new Fail("地区格式错误");
        }
    }

    /** How many users live in one of the areas (a city, or a whole province when the city is empty). */
    static int people(JSONArray areas) {
        int n = 0;
        synchronized (Store.class) {
            for (User u : Store.users.values()) {
                for (int i = 0; i < areas.size(); i++) {
                    JSONObject a = areas.getJSONObject(i);
                    String city = a.getString("city");
                    if (a.getString("province").equals(u.info.getString("area_province"))
                            && (city == null || city.isEmpty() || city.equals(u.info.getString("area_city")))) {
                        n++;
                        break;
                    }
                }
            }
        }
        return n;
    }

    /** /activity: a new activity (data = its id), or an edit of one's own when "id" is sent. */
    static Object postActivity(Req q) throws Fail {
        User u = q.user();
        JSONObject a = null;
        if (!q.get("id").isEmpty()) {
            a = activity(q);
            if (!a.getString("uid").equals(u.uid)) throw new Fail("只能编辑自己发布的活动");
        }
        JSONObject v = new JSONObject(true);
        String province = q.need("area_province", "请选择活动城市");
        v.put("title", q.need("title", "请输入活动主题"));
        v.put("area_province", province);
        v.put("area_city", q.get("area_city"));
        v.put("area_country", q.get("area_country"));
        v.put("area_name", Account.area(province, "") + " - " + Account.area(q.get("area_city"), province));
        v.put("address", q.need("address", "请输入详细地址"));
        v.put("start_date", q.need("start_date", "请选择日期"));
        v.put("start_time", q.need("start_time", "请选择时间"));
        v.put("class_id", q.need("class_id", "请选择活动类别"));
        String people = q.get("people_num");
        if (!people.matches("\\d{0,6}")) throw new Fail("人数格式错误");
        v.put("people_num", people.isEmpty() ? "0" : String.valueOf(Integer.parseInt(people)));
        v.put("audit", "1".equals(q.get("audit")) ? "1" : "0");
        v.put("content", a == null ? q.need("content", "请输入活动详情") : q.get("content").isEmpty() ? a.getString("content") : q.get("content"));
        v.put("pic", q.need("pic", "请选择活动海报"));
        // Paid top placement: kept as asked; it shows once the order for it is paid.
        if (q.get("senior").equals("on")) v.put("senior", Market.senior(q));
        if (a != null) {
            a.putAll(v);
            return a.getString("id");
        }
        v.put("uid", u.uid);
        for (String k : new String[]{"subtitle", "top_time", "organizer", "co_sponsor", "partner"}) v.put(k, "");
        v.put("area", new JSONArray());
        v.put("is_top", "0");
        v.put("amount", "0");
        v.put("addtime", Store.epoch());
        return Store.insert("activities", v).getString("id");
    }

    /** data of /getActivity: the record under ActDetailsInfoData's keys, with the sign-up counts. */
    static JSONObject details(JSONObject a) {
        JSONObject d = new JSONObject(true);
        for (String k : new String[]{"id", "title", "subtitle", "class_id", "area_province", "area_city", "area_name",
                "address", "start_date", "start_time", "people_num", "pic", "content", "audit", "top_time", "amount",
                "is_top", "organizer", "co_sponsor", "partner"}) d.put(k, a.getString(k));
        d.put("annex", new JSONArray());
        d.put("area", a.getJSONArray("area"));
        counts(a, d);
        return d;
    }

    /** A row of /myActivity (MyPostActInfoDataInfo keys). */
    static JSONObject mine(JSONObject a) {
        JSONObject m = new JSONObject(true);
        for (String k : new String[]{"id", "title", "pic", "is_top"}) m.put(k, a.getString(k));
        m.put("address", a.getString("area_name") + a.getString("address"));
        m.put("start_time", a.getString("start_date") + " " + a.getString("start_time"));
        // A forwarded card of it prints addtime as its time.
        m.put("addtime", m.getString("start_time"));
        m.put("annex", 0);
        m.put("topTime", a.getString("top_time"));
        m.put("area", a.getJSONArray("area"));
        counts(a, m);
        return m;
    }

    /** applicants_num, audited (passed) and not_reviewed (refused) of the activity's sign-ups. */
    static void counts(JSONObject a, JSONObject out) {
        int all = 0, passed = 0, refused = 0;
        for (JSONObject s : Store.where("signups", "aid", a.getString("id"))) {
            all++;
            if ("1".equals(s.getString("audit"))) passed++;
            if ("2".equals(s.getString("audit"))) refused++;
        }
        out.put("applicants_num", String.valueOf(all));
        out.put("audited", String.valueOf(passed));
        out.put("not_reviewed", String.valueOf(refused));
    }
}
