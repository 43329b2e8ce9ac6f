// The back-end replacement: the HTTP plumbing of a small server on loopback that stands in for the
// app's REST back end. It reads form and multipart bodies, finds the route after the "/api" prefix
// (the app's URLs carry a double slash, "//api/login"), and answers the envelope
// {"code": 0 = ok, "errorMessage", "data"}. Pictures kept by /upload are served back at GET /upload/<name>.
// Point the app at it with -Dfriendly.server=http://127.0.0.1:<port>/friendly/ (base() gives it; the
// app's base URLs and picture bases read it). The base carries a path because the JDK's server finds
// no path in the app's "//upload" (it reads "upload" as a host name) and answers 404 before any handler.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Server {

    /** What a handler reads: the body and query parameters, the uploaded files and the session. */
    public static class Req {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, Store.FileData> files = new HashMap<>();
        public String cookie = "";
        public String host = "";

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        /** The parameter, or a failure with the message when it is empty. */
        public String need(String name, String message) throws Fail {
            String v = get(name);
            if (v.isEmpty()) throw new Fail(message);
            return v;
        }

        /** The user whose session the cookie header names. */
        public Store.User user() throws Fail {
            Store.User u = Store.session(cookie);
            if (u == null) throw new Fail("请先登录");
            return u;
        }
    }

    /** One endpoint: returns the envelope's data (null for none) or throws Fail for a non-zero code. */
    public interface Handler {
        Object handle(Req req) throws Fail;
    }

    /** A rejected request: code 1 with this errorMessage. */
    public static class Fail extends Exception {
        public Fail(String message) {
            super(message);
        }
    }

    /** Route (the path after "/api", or "/upload") to its handler; each concern adds its own. */
    static final Map<String, Handler> ROUTES = new HashMap<>();

    static {
        SignIn.routes(ROUTES);
        Clubs.routes(ROUTES);
        Account.routes(ROUTES);
        Messages.routes(ROUTES);
        Market.routes(ROUTES);
        Finder.routes(ROUTES);
        People.routes(ROUTES);
        ClubAffairs.routes(ROUTES);
        ROUTES.put("/upload", Store::upload);
    }

    private static HttpServer http;

    /** Starts on 127.0.0.1 (port 0 = any free port) and returns the bound port; a running server is kept. */
    public static synchronized int start(int port) throws IOException {
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            http.createContext("/", Server::exchange);
            http.start();
        }
        return http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** The value of the app's setting friendly.server for the running server. */
    public static synchronized String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/friendly/";
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Back-end replacement running; start the app with -Dfriendly.server=" + base());
    }

    private static void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/+", "/")
                .replaceFirst("^/friendly/", "/").replaceFirst("^/api/", "/");
        if (ex.getRequestMethod().equals("GET") && path.startsWith("/upload/")) {
            Store.FileData f = Store.files.get(path.substring(8));
            send(ex, f == null ? 404 : 200, f == null ? "application/octet-stream" : f.type, f == null ? new byte[0] : f.bytes);
            return;
        }
        JSONObject answer = new JSONObject(true);
        try {
            Req req = read(ex);
            Handler h = ROUTES.get(path);
            if (h == null) throw new Fail("未知接口 " + path);
            Object data = h.handle(req);
            answer.put("code", 0);
            answer.put("errorMessage", "");
            if (data != null) answer.put("data", data);
        } catch (Exception e) {
            if (!(e instanceof Fail)) e.printStackTrace();
            answer.put("code", 1);
            answer.put("errorMessage", e instanceof Fail ? e.getMessage() : String.valueOf(e));
        }
        System.out.println("[server] " + path + " -> " + answer.get("code") + " " + answer.get("errorMessage"));
        send(ex, 200, "application/json;charset=utf-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req req = new Req();
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        req.cookie = cookies == null ? "" : String.join(";", cookies);
        String host = ex.getRequestHeaders().getFirst("Host");
        req.host = host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort();
        form(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            multipart(body, type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"), req);
        } else {
            form(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static void form(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** Splits a multipart body at "--boundary"; a part with a filename is a file, the others are parameters. */
    private static void multipart(byte[] body, String boundary, Req req) {
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, mark, 0);
        while (at >= 0) {
            int start = at + mark.length + 2;
            int next = indexOf(body, mark, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = new byte[Math.max(0, next - 2 - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, content, 0, content.length);
            String name = head.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
            if (head.matches("(?is).*\\bfilename=\".*")) {
                String type = head.matches("(?is).*content-type:.*") ? head.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1").trim() : "application/octet-stream";
                req.files.put(name, new Store.FileData(content, type));
            } else {
                req.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
