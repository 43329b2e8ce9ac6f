// The back-end replacement: a club's own affairs. The user's rights in a club (/authority: those of
// his member row and of his title); the club's notices (table notices: listed to the members they are
// meant for, posted and deleted with the "bulletin" right); its activities tab (the activities
// forwarded into it, table clubForwards, taken out with the "activity" right); a certification of a member with a recommendation letter
// ("member" right; the letter goes to table letters as the club's recommendation); the party branch
// (table parties, set up outside the app) with its leaders and memorabilia ("party_building" right).
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.Server.Fail;
import server.Server.Handler;
import server.Server.Req;

public class ClubAffairs {

    static void routes(Map<String, Handler> r) {
        r.put("/authority", q -> {
            JSONObject data = new JSONObject(true);
            data.put("authority", rights(q.need("id", "社团不存在"), q.user().uid));
            return data;
        });
        r.put("/communityAttestation", ClubAffairs::certify);
        r.put("/communityAnnounceList", q -> Store.page(notices(q), q));
        r.put("/communityAnnounceInfo", q -> shown(notices(q), q.get("id"), "公告不存在"));
        r.put("/communityAddAnnounce", ClubAffairs::addNotice);
        r.put("/communityDelAnnounce", q -> {
            may(q, "bulletin");
            if (!Store.delete("notices", row("notices", q.get("id"), q.get("communityId"), "公告不存在").getString("id"))) throw new Fail("公告不存在");
            return null;
        });
        r.put("/communityActivityList", ClubAffairs::activities);
        r.put("/communityDelActicity", q -> {
            may(q, "activity");
            Store.delete("clubForwards", row("clubForwards", q.get("id"), q.get("communityId"), "活动不存在").getString("id"));
            return null;
        });
        r.put("/partyInfo", q -> {
            JSONObject party = party(q.need("communityId", "社团不存在"));
            return party != null ? party : new JSONArray();
        });
        r.put("/partyLeaderInfo", q -> Store.where("partyLeaders", "party_id", branch(q).getString("id")));
        r.put("/partyMemorabiliaInfo", q -> Store.page(Store.where("memorabilia", "party_id", branch(q).getString("id")), q));
        r.put("/memorabiliaInfo", q -> row("memorabilia", q.get("id"), q.get("communityId"), "大事记不存在"));
        r.put("/addPartyMemorabilia", q -> {
            may(q, "party_building");
            JSONObject m = texts(q, "title", "标题不能为空", "content", "内容不能为空", "pic", "请选择图片");
            m.put("party_id", branch(q).getString("id"));
            m.put("addtime", Store.now());
            return Store.insert("memorabilia", m).getString("id");
        });
        r.put("/addPartyLeader", q -> {
            may(q, "party_building");
            JSONObject leader = texts(q, "name", "姓名不能为空", "duties", "职位不能为空", "pic", "请设置头像");
            leader.put("party_id", branch(q).getString("id"));
            leader.put("content", "");
            return Store.insert("partyLeaders", leader).getString("id");
        });
        r.put("/editLeader", q -> {
            may(q, "party_building");
            JSONObject leader = row("partyLeaders", q.get("id"), q.get("communityId"), "领导人不存在");
            leader.putAll(texts(q, "name", "姓名不能为空", "duties", "职位不能为空", "pic", "请设置头像"));
            return null;
        });
    }

    /** The user's row in the club's members, or a failure when he is none. */
    static JSONObject member(String communityId, String uid) throws Fail {
        JSONObject m = Clubs.member(communityId, uid);
        if (m == null) throw new Fail("您不是该社团成员");
        return m;
    }

    /** The user's rights in the club (a comma list), or a failure when he is no member. */
    static String rights(String communityId, String uid) throws Fail {
        member(communityId, uid);
        return Clubs.rights(communityId, uid);
    }

    /** Fails unless the user holds this right in the posted club. */
    static void may(Req q, String right) throws Fail {
        if (!Arrays.asList(rights(q.need("communityId", "社团不存在"), q.user().uid).split(",")).contains(right)) throw new Fail("没有权限");
    }

    /** The row of that table with this id, when it belongs to the club. */
    static JSONObject row(String table, String id, String communityId, String missing) throws Fail {
        JSONObject row = Store.find(table, id);
        if (row == null || !communityId.equals(row.getString("communityId"))) throw new Fail(missing);
        return row;
    }

    /** A new record of the club with the posted texts, each pair a key and the message when it is empty. */
    static JSONObject texts(Req q, String... keysAndMessages) throws Fail {
        JSONObject row = new JSONObject(true);
        row.put("communityId", q.get("communityId"));
        for (int i = 0; i < keysAndMessages.length; i += 2) {
            row.put(keysAndMessages[i], q.need(keysAndMessages[i], keysAndMessages[i + 1]));
        }
        return row;
    }

    /**
     * /communityAttestation: a manager with the "member" right certifies a member (real identity,
     * complete licence) and writes him a letter, which stands as the club's recommendation of him.
     */
    static Object certify(Req q) throws Fail {
        may(q, "member");
        JSONObject m = row("clubMembers", q.get("id"), q.get("communityId"), "成员不存在");
        String real = q.get("real_identity"), licence = q.get("license_complete"), letter = q.get("letter");
        if (letter.isEmpty() && !"1".equals(real) && !"1".equals(licence)) throw new Fail("请确定推荐内容");
        m.put("real_identity", real);
        m.put("license_complete", licence);
        m.put("letter", letter);
        JSONObject club = Store.find("clubs", m.getString("communityId"));
        JSONObject rec = null;
        for (JSONObject l : Store.where("letters", "uid", m.getString("uid"))) {
            if ("2".equals(l.getString("type")) && m.getString("communityId").equals(l.getString("communityId"))) rec = l;
        }
        if (rec == null) rec = Store.insert("letters", new JSONObject(true));
        rec.put("uid", m.getString("uid"));
        rec.put("type", "2");
        rec.put("communityId", m.getString("communityId"));
        rec.put("recommendUid", q.user().uid);
        rec.put("content", letter);
        rec.put("real_identity", real);
        rec.put("license_complete", licence);
        rec.put("addtime", Store.now());
        for (String k : new String[]{"name", "logo", "info"}) rec.put(k, club == null ? "" : club.getString(k));
        rec.put("pic", club == null ? "" : club.getString("logo"));
        return null;
    }

    /** The club's notices the user may read: all of them for a manager, else those for everyone or for his title. */
    static List<JSONObject> notices(Req q) throws Fail {
        JSONObject m = member(q.need("communityId", "社团不存在"), q.user().uid);
        boolean manager = !rights(m.getString("communityId"), m.getString("uid")).isEmpty();
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject n : Store.where("notices", "communityId", m.getString("communityId"))) {
            if (manager || !"1".equals(n.getString("type"))
                    || Arrays.asList(n.getString("titleId").split(",")).contains(m.getString("titleId"))) out.add(n);
        }
        return out;
    }

    static JSONObject shown(List<JSONObject> rows, String id, String missing) throws Fail {
        for (JSONObject row : rows) if (row.getString("id").equals(id)) return row;
        throw new Fail(missing);
    }

    /** /communityAddAnnounce: type "0" for every member, "1" for the members holding one of the titleId list. */
    static Object addNotice(Req q) throws Fail {
        may(q, "bulletin");
        JSONObject n = texts(q, "title", "标题不能为空", "content", "内容不能为空", "pic", "请选择图片");
        n.put("type", "1".equals(q.get("type")) ? "1" : "0");
        n.put("titleId", n.getString("type").equals("1") ? q.need("titleId", "选择发布对象") : "");
        n.put("uid", q.user().uid);
        n.put("addtime", Store.now());
        return Store.insert("notices", n).getString("id");
    }

    /** /communityActivityList: the activities forwarded into the club, newest first, as ActivityInfoData. */
    static Object activities(Req q) throws Fail {
        String communityId = member(q.need("communityId", "社团不存在"), q.user().uid).getString("communityId");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject link : Store.where("clubForwards", "communityId", communityId)) {
            JSONObject act = "1".equals(link.getString("type")) ? Store.find("activities", link.getString("cid")) : null;
            if (act == null) continue;
            Store.User poster = Store.userById(act.getString("uid"));
            JSONObject row = new JSONObject(true);
            row.put("id", link.getString("id"));
            row.put("aid", act.getString("id"));
            row.put("title", act.getString("title"));
            row.put("pic", act.getString("pic"));
            row.put("addtime", link.getString("addtime"));
            row.put("starttime", act.getString("start_date") + " " + act.getString("start_time"));
            row.put("userName", poster == null ? "" : poster.info.getString("name"));
            rows.add(row);
        }
        return Store.page(rows, q);
    }

    static JSONObject party(String communityId) {
        List<JSONObject> rows = Store.where("parties", "communityId", communityId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The club's party branch named by the posted id (the app's pref partyId). */
    static JSONObject branch(Req q) throws Fail {
        JSONObject party = party(q.need("communityId", "社团不存在"));
        if (party == null || !party.getString("id").equals(q.get("id"))) throw new Fail("党支部不存在");
        return party;
    }
}
