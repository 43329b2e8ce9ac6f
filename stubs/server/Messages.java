// The back-end replacement: the endpoints of the messages side. System messages (the user's
// notices, with their kind "cid" and what they point at "detailId"; "customize" ones have no cid),
// schedules, the customer-service and secretary conversations, the common questions and the
// advice sent about the app, and the official recommendations shown before login. The common
// questions start with those of QUESTIONS.
// Records: systemMessages {uid, cid (null for a custom one), detailId, content, addtime (epoch s),
// viewed "1" once opened}; schedules {uid, aid ("0", or the activity's id), title, address,
// startTime (epoch s), date "yyyy-M-d"}; services and secretaries {uid, [tid: the person asked
// about], pid ("0" the user's words, else the staff's), content, addtime}; questions {title,
// content}; advices {uid, content, addtime}.
package server;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import server.Server.Fail;
import server.Server.Handler;
import server.Server.Req;
import server.Store.User;

public class Messages {

    /** The common questions with their answers (HTML), as the operator's side keeps them for help and feedback. */
    static final String[][] QUESTIONS = {
            {"如何添加好友？", "<p>打开对方的个人主页，在菜单中点“添加好友”，对方同意后即成为好友。</p>"},
            {"如何加入社团？", "<p>打开社团主页，点“申请加入”，填写手机号和申请理由，社团审核通过后即成为成员。</p>"},
            {"如何成为VIP？", "<p>在“个人中心”选择VIP套餐并完成支付，即可享受增值服务。</p>"}};

    static void routes(Map<String, Handler> r) {
        for (String[] question : QUESTIONS) {
            JSONObject row = new JSONObject(true);
            row.put("title", question[0]);
            row.put("content", question[1]);
            Store.insert("questions", row);
        }
        r.put("/official_recommendation", Messages::recommendations);
        r.put("/getMessage", Messages::systemMessages);
        r.put("/viewNotifications", q -> {
            ownMessage(q).put("viewed", "1");
            return null;
        });
        r.put("/delNotifications", q -> delete("systemMessages", ownMessage(q)));
        r.put("/delCustomizeMsg", q -> delete("systemMessages", ownMessage(q)));
        r.put("/delAllNotifications", q -> {
            for (JSONObject m : Store.where("systemMessages", "uid", q.user().uid)) Store.delete("systemMessages", m.getString("id"));
            return null;
        });
        r.put("/addSchedule", Messages::addSchedule);
        r.put("/getSchedule", Messages::daySchedules);
        r.put("/getMonthSchedule", Messages::monthSchedules);
        r.put("/delSchedule", q -> delete("schedules", own(q, "schedules", "日程不存在")));
        r.put("/serviceList", q -> Store.page(Store.where("services", "uid", q.user().uid), q));
        r.put("/addService", q -> talk("services", q.user(), null, q.need("content", "内容不能为空")));
        r.put("/secretaryList", q -> Store.page(secretaryTalk(q.user(), q.need("id", "请选择用户")), q));
        r.put("/addsecretary", Messages::askSecretary);
        r.put("/getCommonProblem", q -> {
            synchronized (Store.class) {
                return new ArrayList<>(Store.table("questions"));
            }
        });
        r.put("/addAdvice", q -> talk("advices", q.user(), null, q.need("content", "请输入您的意见或建议")));
    }

    /** type 1 clubs, 2 activities, 3 supplies: the newest few, under the keys of their beans. */
    static Object recommendations(Req q) throws Fail {
        String type = q.need("type", "类型不能为空");
        String table = type.equals("1") ? "clubs" : type.equals("2") ? "activities" : type.equals("3") ? "supplies" : null;
        if (table == null) throw new Fail("类型错误");
        synchronized (Store.class) {
            List<JSONObject> rows = Store.table(table);
            List<JSONObject> out = new ArrayList<>();
            for (int i = rows.size() - 1; i >= 0 && out.size() < 3; i--) {
                JSONObject row = new JSONObject(true);
                row.putAll(rows.get(i));
                // The row prints an activity's start_time as its time: the date with the time.
                if (table.equals("activities")) row.put("start_time", row.getString("start_date") + " " + row.getString("start_time"));
                out.add(row);
            }
            return out;
        }
    }

    /** data {count: unviewed, data: {customize, trigger}} as SystemMessageInfo lists, newest first. */
    static Object systemMessages(Req q) throws Fail {
        List<JSONObject> customize = new ArrayList<>(), trigger = new ArrayList<>();
        int count = 0;
        for (JSONObject m : Store.where("systemMessages", "uid", q.user().uid)) {
            (m.getString("cid") == null ? customize : trigger).add(m);
            if (!"1".equals(m.getString("viewed"))) count++;
        }
        JSONObject lists = new JSONObject(true);
        lists.put("customize", customize);
        lists.put("trigger", trigger);
        JSONObject data = new JSONObject(true);
        data.put("count", count);
        data.put("data", lists);
        return data;
    }

    static JSONObject ownMessage(Req q) throws Fail {
        return own(q, "systemMessages", "消息不存在");
    }

    static Object delete(String table, JSONObject row) {
        Store.delete(table, row.getString("id"));
        return null;
    }

    /** The row of this table named by the "id" parameter, when it belongs to the session's user. */
    static JSONObject own(Req q, String table, String missing) throws Fail {
        JSONObject row = Store.find(table, q.need("id", missing));
        if (row == null || !q.user().uid.equals(row.getString("uid"))) throw new Fail(missing);
        return row;
    }

    /** title, address, startDate (yyyy-M-d), startTime (H:mm) of MsgNewScheduleFragment. */
    static Object addSchedule(Req q) throws Fail {
        User u = q.user();
        String title = q.need("title", "请输入日程");
        String address = q.need("address", "请输入地点");
        Calendar at = Calendar.getInstance();
        try {
            at.setTime(new SimpleDateFormat("yyyy-M-d H:m").parse(q.need("startDate", "请选择开始日期") + " " + q.need("startTime", "请选择开始时间")));
        } catch (ParseException e) {
            throw new Fail("日期格式错误");
        }
        JSONObject row = new JSONObject(true);
        row.put("uid", u.uid);
        row.put("aid", "0");
        row.put("title", title);
        row.put("address", address);
        row.put("startTime", String.valueOf(at.getTimeInMillis() / 1000));
        row.put("date", at.get(Calendar.YEAR) + "-" + (at.get(Calendar.MONTH) + 1) + "-" + at.get(Calendar.DATE));
        return Store.insert("schedules", row).getString("id");
    }

    /** data {count, list} of ScheduleInfo: the user's schedules of the day "yyyy-M-d", by start time. */
    static Object daySchedules(Req q) throws Fail {
        String date = day(q.need("date", "请选择日期"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : Store.where("schedules", "uid", q.user().uid)) if (date.equals(s.getString("date"))) list.add(s);
        list.sort(Comparator.comparingLong(s -> s.getLongValue("startTime")));
        JSONObject data = new JSONObject(true);
        data.put("count", list.size());
        data.put("list", list);
        return data;
    }

    /** The days ("yyyy-M-d") of the month "yyyy-M" on which the user has a schedule. */
    static Object monthSchedules(Req q) throws Fail {
        String month = day(q.need("date", "请选择月份") + "-1");
        month = month.substring(0, month.length() - 1);
        List<String> days = new ArrayList<>();
        for (JSONObject s : Store.where("schedules", "uid", q.user().uid)) {
            String date = s.getString("date");
            if (date.startsWith(month) && !days.contains(date)) days.add(date);
        }
        return days;
    }

    /** The date written without zero padding, as the schedules keep it. */
    static String day(String date) throws Fail {
        String[] parts = date.split("-");
        try {
            return Integer.parseInt(parts[0]) + "-" + Integer.parseInt(parts[1]) + "-" + Integer.parseInt(parts[2]);
        } catch (RuntimeException e) {
            throw new Fail("日期格式错误");
        }
    }

    /** One line of a conversation (ServiceData): pid "0" is the user's own words. */
    static Object talk(String table, User u, String about, String content) {
        JSONObject row = new JSONObject(true);
        row.put("uid", u.uid);
        if (about != null) row.put("tid", about);
        row.put("pid", "0");
        row.put("content", content);
        row.put("addtime", Store.epoch());
        return Store.insert(table, row).getString("id");
    }

    static List<JSONObject> secretaryTalk(User u, String about) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : Store.where("secretaries", "uid", u.uid)) if (about.equals(m.getString("tid"))) rows.add(m);
        return rows;
    }

    /** Asking the secretary about a user uses up one of the secretary times of the VIP record ("vips"). */
    static Object askSecretary(Req q) throws Fail {
        User u = q.user();
        String about = q.need("id", "请选择用户");
        String content = q.need("content", "内容不能为空");
        synchronized (Store.class) {
            List<JSONObject> vip = Store.where("vips", "uid", u.uid);
            if (u.info.getIntValue("is_vip") == 0 || vip.isEmpty()) throw new Fail("请先升级为VIP会员！");
            int left = vip.get(0).getIntValue("secretary_num");
            if (left <= 0) throw new Fail("小秘书次数不足");
            vip.get(0).put("secretary_num", String.valueOf(left - 1));
        }
        return talk("secretaries", u, about, content);
    }
}
