// The back-end replacement: the endpoints of sign-in. Sending SMS codes, register, login (the
// password arrives as Base64 of 4 random characters + password + 4 random characters), the user's
// info, logging out, resetting a forgotten or changed password, changing the bound phone (the current phone's
// code first, then the new phone's), the terms pages, and finding people by name.
package server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import server.Server.Fail;
import server.Server.Handler;
import server.Server.Req;
import server.Store.User;

public class SignIn {
    /** The users who have proved their current phone with a code (/resetMobile) and may bind a new one. */
    static final Set<String> phoneChecked = new HashSet<>();
    /** The terms the app shows (/provision), by type: 2 club agreement, 3 VIP service terms, 4 welcome. */
    static final Map<String, String> provisions = new HashMap<>();

    static {
        provisions.put("2", "<h3>社团协议</h3><p>创建社团即表示您同意遵守平台的社团管理规定，如实填写社团资料并对社团内发布的内容负责。</p>");
        provisions.put("3", "<h3>VIP服务条款</h3><p>VIP会员在有效期内享有短信和小秘书等服务，费用一经支付不予退还。</p>");
        provisions.put("4", "<h3>欢迎使用</h3><p>在这里结识商界朋友、加入社团、参加活动、发布供求信息。</p>");
    }

    static void routes(Map<String, Handler> r) {
        r.put("/registerCodeToPhone", q -> {
            String mobile = q.need("account", "手机号不能为空");
            if (Store.user(mobile) != null) throw new Fail("该手机号已注册");
            Store.sendCode(mobile);
            return null;
        });
        r.put("/forgetCodeToPhone", q -> {
            Store.sendCode(known(q.need("mobile", "手机号不能为空")).mobile());
            return null;
        });
        r.put("/sendCodeToPhone", q -> {
            Store.sendCode(own(q).mobile());
            return null;
        });
        r.put("/register", SignIn::register);
        r.put("/login", SignIn::login);
        r.put("/loginOut", q -> {
            q.user();
            Store.logout(q.cookie);
            return null;
        });
        r.put("/getInfo", q -> q.user().info);
        r.put("/getInfos", SignIn::vipInfo);
        r.put("/forgetCheckPwd", q -> newPassword(q, known(q.need("mobile", "手机号不能为空"))));
        r.put("/resetPwd", q -> newPassword(q, own(q)));
        r.put("/resetMobile", SignIn::checkPhone);
        r.put("/renMobile", q -> {
            q.user();
            Store.sendCode(unused(q.need("mobile", "手机号不能为空")));
            return null;
        });
        r.put("/resetnMobile", SignIn::newPhone);
        r.put("/user_search", q -> {   // finding people by name, as the people search's name tab does
            synchronized (Store.class) {
                return People.findPeople(q, false);
            }
        });
        r.put("/provision", q -> {
            String content = provisions.get(q.get("type"));
            if (content == null) throw new Fail("没有该条款");
            JSONObject data = new JSONObject(true);
            data.put("content", content);
            return data;
        });
    }

    /** /resetMobile: mobile (the current one) and the code sent to it. */
    static Object checkPhone(Req q) throws Fail {
        User u = own(q);
        if (!Store.useCode(u.mobile(), q.need("code", "验证码不能为空"))) throw new Fail("验证码错误");
        synchronized (Store.class) {
            phoneChecked.add(u.uid);
        }
        return null;
    }

    /** /resetnMobile: the new mobile and the code sent to it; the current phone must have been proved. */
    static Object newPhone(Req q) throws Fail {
        User u = q.user();
        String mobile = unused(q.need("mobile", "手机号不能为空"));
        synchronized (Store.class) {
            if (!phoneChecked.contains(u.uid)) throw new Fail("请先验证当前手机号");
            if (!Store.useCode(mobile, q.need("code", "验证码不能为空"))) throw new Fail("验证码错误");
            phoneChecked.remove(u.uid);
            Store.users.remove(u.mobile());
            u.info.put("mobile", mobile);
            Store.users.put(mobile, u);
        }
        return null;
    }

    static String unused(String mobile) throws Fail {
        if (Store.user(mobile) != null) throw new Fail("该手机号已注册");
        return mobile;
    }

    static Object register(Req q) throws Fail {
        String mobile = q.get("account").isEmpty() ? q.need("mobile", "手机号不能为空") : q.get("account");
        if (Store.user(mobile) != null) throw new Fail("该手机号已注册");
        String password = password(q.get("password"));
        if (!Store.useCode(mobile, q.need("code", "验证码不能为空"))) throw new Fail("验证码错误");
        return session(Store.addUser(mobile, password));
    }

    static Object login(Req q) throws Fail {
        User u = known(q.need("account", "账号不能为空"));
        if (!u.password.equals(password(q.get("password")))) throw new Fail("密码错误");
        return session(u);
    }

    /** data of /getInfos (MainVipInfo): is_vip is non-empty only for a VIP. */
    static Object vipInfo(Req q) throws Fail {
        User u = q.user();
        JSONObject data = new JSONObject(true);
        data.put("face", u.info.getString("face"));
        data.put("is_vip", u.info.getIntValue("is_vip") != 0 ? "1" : "");
        data.put("name", u.info.getString("name"));
        data.put("english_name", u.info.getString("english_name"));
        return data;
    }

    /** /forgetCheckPwd and /resetPwd: mobile, code, password1, password2 (each padded Base64). */
    static Object newPassword(Req q, User u) throws Fail {
        String p1 = password(q.get("password1"));
        if (!p1.equals(password(q.get("password2")))) throw new Fail("密码输入不一致");
        if (!Store.useCode(u.mobile(), q.need("code", "验证码不能为空"))) throw new Fail("验证码错误");
        u.password = p1;
        return null;
    }

    static User known(String mobile) throws Fail {
        User u = Store.user(mobile);
        if (u == null) throw new Fail("该用户不存在");
        return u;
    }

    /** The logged-in user, when the posted mobile is theirs. */
    static User own(Req q) throws Fail {
        User u = q.user();
        if (!u.mobile().equals(q.need("mobile", "手机号不能为空"))) throw new Fail("手机号与当前账号不符");
        return u;
    }

    static JSONObject session(User u) {
        JSONObject data = new JSONObject(true);
        data.put("uid", u.uid);
        data.put("all", Store.login(u));
        return data;
    }

    /** Drops the 4 random characters on each side of the Base64-decoded password. */
    static String password(String base64) throws Fail {
        String s;
        try {
            s = new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Fail("密码格式错误");
        }
        if (s.length() <= 8) throw new Fail("密码不能为空");
        return s.substring(4, s.length() - 4);
    }
}
