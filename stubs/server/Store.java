// The back-end replacement: its memory. Users (with the profile that /getInfo answers), sessions
// named by the cookie string that login hands out, the SMS codes (printed on the console where the
// real service would text them) and the files kept by /upload.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Store {

    public static class User {
        public final String uid;
        public String password;
        /** The profile, under the keys of the app's UserInfoData. */
        public final JSONObject info = new JSONObject(true);

        User(String uid, String mobile, String password) {
            this.uid = uid;
            this.password = password;
            info.put("uid", uid);
            info.put("mobile", mobile);
            for (String k : new String[]{"name", "english_name", "face", "sex", "email", "address", "area_name",
                    "area_province", "area_city", "native_name", "native_province", "native_city",
                    "assistant_name", "assistant_tel"}) info.put(k, "");
            info.put("open", "0");
            info.put("school", new JSONArray());
            info.put("is_vip", 0);
            info.put("code", digits(8));
            info.put("is_record", "0");
        }

        public String mobile() {
            return info.getString("mobile");
        }
    }

    public static class FileData {
        public final byte[] bytes;
        public final String type;

        public FileData(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    static final Map<String, User> users = new HashMap<>();       // by mobile
    static final Map<String, User> sessions = new HashMap<>();    // by session token
    static final Map<String, String> codes = new HashMap<>();     // SMS code by mobile
    static final Map<String, FileData> files = new HashMap<>();   // by stored name
    /** The records of every other concern (clubs, activities, posts...), by table name; each record is
     *  a JSONObject under the keys the app's beans read, with a unique "id". */
    static final Map<String, List<JSONObject>> tables = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static int nextUid = 10001;
    private static int nextId = 1;

    static String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    static synchronized User addUser(String mobile, String password) {
        User u = new User(String.valueOf(nextUid++), mobile, password);
        users.put(mobile, u);
        return u;
    }

    static synchronized User user(String mobile) {
        return users.get(mobile);
    }

    static synchronized User userById(String uid) {
        for (User u : users.values()) if (u.uid.equals(uid)) return u;
        return null;
    }

    /** The live rows of a table; lock Store.class while walking them. */
    static synchronized List<JSONObject> table(String name) {
        List<JSONObject> rows = tables.get(name);
        if (rows == null) tables.put(name, rows = new ArrayList<>());
        return rows;
    }

    /** Adds the row, giving it a new "id" when it has none. */
    static synchronized JSONObject insert(String table, JSONObject row) {
        if (row.getString("id") == null) row.put("id", String.valueOf(nextId++));
        table(table).add(row);
        return row;
    }

    static synchronized JSONObject find(String table, String id) {
        for (JSONObject row : table(table)) if (id.equals(row.getString("id"))) return row;
        return null;
    }

    /** The rows whose value under key equals value (compared as text), newest first. */
    static synchronized List<JSONObject> where(String table, String key, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) if (String.valueOf(value).equals(row.getString(key))) out.add(0, row);
        return out;
    }

    static synchronized boolean delete(String table, String id) {
        return table(table).remove(find(table, id));
    }

    /** The time now as the app shows a post's time. */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** The time now in seconds, as the app reads an addtime it formats itself. */
    static String epoch() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** One page (the "page" parameter, from 1, 10 rows) as the app's page beans read it: {page, count, data},
     *  where "page" is the number of pages (the lists compare it with the page they asked for; 0 = none). */
    static JSONObject page(List<JSONObject> rows, Server.Req q) {
        int page = q.get("page").isEmpty() ? 1 : Integer.parseInt(q.get("page"));
        JSONObject data = new JSONObject(true);
        data.put("page", (rows.size() + 9) / 10);
        data.put("count", String.valueOf(rows.size()));
        data.put("data", new ArrayList<>(rows.subList(Math.min(rows.size(), (page - 1) * 10), Math.min(rows.size(), page * 10))));
        return data;
    }

    /** Opens a session and returns the cookie string the app sends back as its cookie header. */
    static synchronized String login(User u) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, u);
        return "sid=" + token;
    }

    /** Ends the session the cookie names. */
    static synchronized void logout(String cookie) {
        for (String pair : cookie.split(";")) {
            if (pair.trim().startsWith("sid=")) sessions.remove(pair.trim().substring(4));
        }
    }

    static synchronized User session(String cookie) {
        for (String pair : cookie.split(";")) {
            String p = pair.trim();
            if (p.startsWith("sid=")) {
                User u = sessions.get(p.substring(4));
                if (u != null) return u;
            }
        }
        return null;
    }

    /** What the SMS service would text: a fresh code for the phone, printed on the console. */
    static synchronized void sendCode(String mobile) {
        String code = digits(6);
        codes.put(mobile, code);
        System.out.println("[server] SMS to " + mobile + ": your code is " + code);
    }

    /** True when the code is the one last sent to the phone; a matching code is used up. */
    static synchronized boolean useCode(String mobile, String code) {
        if (!code.equals(codes.get(mobile))) return false;
        codes.remove(mobile);
        return true;
    }

    /** /upload: keeps the multipart "file" and answers {file: relative path, path: full URL}. */
    static synchronized Object upload(Server.Req req) throws Server.Fail {
        FileData f = req.files.get("file");
        if (f == null) throw new Server.Fail("没有文件");
        String filename = req.get("filename");
        int dot = filename.lastIndexOf('.');
        String name = (files.size() + 1) + (dot < 0 ? "" : filename.substring(dot).replaceAll("[^.A-Za-z0-9]", ""));
        files.put(name, f);
        JSONObject data = new JSONObject(true);
        data.put("file", "upload/" + name);
        data.put("path", "http://" + req.host + "/upload/" + name);
        return data;
    }
}
