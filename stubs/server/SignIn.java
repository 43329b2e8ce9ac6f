// The back-end replacement: the endpoints of sign-in. Sending SMS codes, register, login (the
// password arrives as Base64 of 4 random characters + password + 4 random characters), the user's
// info, and resetting a forgotten or changed password.
package server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import server.Server.Fail;
import server.Server.Handler;
import server.Server.Req;
import server.Store.User;

public class SignIn {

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
        r.put("/getInfo", q -> q.user().info);
        r.put("/getInfos", SignIn::vipInfo);
        r.put("/forgetCheckPwd", q -> newPassword(q, known(q.need("mobile", "手机号不能为空"))));
        r.put("/resetPwd", q -> newPassword(q, own(q)));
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
