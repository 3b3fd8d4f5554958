/*
 * Replacement for the app's own server and for the weather API, written for this project. It runs
 * in-process on a free port of 127.0.0.1 (com.sun.net.httpserver) and keeps everything in memory:
 * accounts with their MD5 passwords, tokens, profiles, partners, reminder settings and jpush ids;
 * news items and the weather of a few cities come from news.json and weather.json beside this file.
 * start() points the app at it through the system properties yili.server and yili.weather.url.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Serves every request from one handler that merges query and form-body fields into a single map,
 * with body fields winning on a clash, and routes `/img/`, weather and news-detail paths before
 * passing the rest to the synchronized `api` method. Register and login store a fresh UUID token
 * on the account. Every other `/v1/` call must send an `account` and `token` pair that matches.
 * JSON answers go out as HTTP 200 whatever their `result` code: 1 for success, 2 for a refusal, 3
 * for a bad token. A `RuntimeException` in handling becomes an HTTP 500 carrying the exception
 * text.
 */
public class AppServer {

    public static final int PAGE_SIZE = 10;
    static final String[] PROFILE = {"nick", "sex", "birthday", "clt", "target", "gap", "lastdate"};
    static final String[] SETTINGS = {"twohour", "comed", "target", "him"};

    /** One account as the server keeps it. */
    public static class Account {
        public final String account;
        public final String userid;
        public String password;
        public String token;
        public String jpushid;
        public Account partner;
        public final Map<String, String> profile = new HashMap<>();
        public final Map<String, Integer> settings = new HashMap<>();

        Account(String account, String userid, String password) {
            this.account = account;
            this.userid = userid;
            this.password = password;
            for (String s : SETTINGS) settings.put(s, 1);
        }
    }

    private static AppServer instance;

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final List<Map<String, String>> news;
    private final Map<String, JsonObject> weather;
    private final HttpServer http;
    public final String base;

    private AppServer() throws IOException {
        Gson gson = new Gson();
        news = gson.fromJson(read("news.json"), new TypeToken<List<Map<String, String>>>() {}.getType());
        weather = gson.fromJson(read("weather.json"), new TypeToken<Map<String, JsonObject>>() {}.getType());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts the server once per JVM and points the app's settings at it. */
    public static synchronized AppServer start() throws IOException {
        if (instance == null) {
            instance = new AppServer();
        }
        System.setProperty("yili.server", instance.base);
        System.setProperty("yili.weather.url", instance.base + "/telematics/v3/weather");
        return instance;
    }

    private static String read(String name) throws IOException {
        try (InputStream in = AppServer.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        try {
            if (path.startsWith("/img/")) {
                reply(ex, 200, "image/png", image(path.substring(5)));
            } else if (path.equals("/telematics/v3/weather")) {
                // An unknown city answers a non-success status, in the body and as HTTP 404.
                String city = p.get("location");
                reply(ex, city != null && weather.containsKey(city) ? 200 : 404, "application/json; charset=utf-8",
                        weather(city).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/v1/news/detail")) {
                Map<String, String> item = newsItem(p.get("id"));
                String page = item == null ? "<html><body><h1>404</h1><p>资讯不存在</p></body></html>"
                        : "<html><body><h1>" + item.get("title") + "</h1><p>" + item.get("content") + "</p></body></html>";
                reply(ex, item == null ? 404 : 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else {
                String json = new Gson().toJson(api(path, p));
                reply(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, Object> answer(int result, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", result);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    public synchronized Map<String, Object> api(String path, Map<String, String> p) {
        String account = p.get("account");
        if (path.equals("/v1/user/register")) {
            if (isEmpty(account) || isEmpty(p.get("password"))) return answer(2, "账号或密码不能为空", "");
            if (accounts.containsKey(account)) return answer(2, "该账号已被注册", "");
            Account a = new Account(account, String.valueOf(10000 + accounts.size() + 1), p.get("password"));
            a.profile.put("nick", p.getOrDefault("nick", ""));
            a.profile.put("sex", p.getOrDefault("sex", ""));
            accounts.put(account, a);
            a.token = UUID.randomUUID().toString();
            return answer(1, "", user(a));
        }
        if (path.equals("/v1/user/login")) {
            Account a = accounts.get(account);
            if (a == null || !a.password.equals(p.get("password"))) return answer(2, "账号或密码错误", "");
            a.token = UUID.randomUUID().toString();
            return answer(1, "", user(a));
        }
        if (!path.startsWith("/v1/")) return answer(2, "接口不存在", "");
        Account a = accounts.get(account);
        // a list endpoint keeps the list shape (GsonRequest reads JsonType.LIST's data as an array)
        if (a == null || a.token == null || !a.token.equals(p.get("token")))
            return answer(3, "登录已失效，请重新登录", path.equals("/v1/news/list") ? new ArrayList<>() : "");
        switch (path) {
            case "/v1/user/detail":
                return answer(1, "", user(a));
            case "/v1/user/updatedetail":
                for (String f : PROFILE) {
                    if (p.containsKey(f)) a.profile.put(f, p.get(f));
                }
                return answer(1, "", user(a));
            case "/v1/user/changepwd":
                if (!a.password.equals(p.get("oldpwd"))) return answer(2, "原密码错误", "");
                if (isEmpty(p.get("newpwd"))) return answer(2, "新密码不能为空", "");
                a.password = p.get("newpwd");
                return answer(1, "", "");
            case "/v1/user/setjpushid":
                a.jpushid = p.get("jpushid");
                return answer(1, "", "");
            case "/v1/user/getpartner":
                Map<String, String> id = new HashMap<>();
                id.put("userid", a.userid);
                return answer(1, "", id);
            case "/v1/user/partnermod": {
                Account other = byUserid(p.get("userid"));
                if (other == null || other == a) return answer(2, "关联的用户不存在", "");
                unpair(a);
                unpair(other);
                a.partner = other;
                other.partner = a;
                return answer(1, "", "");
            }
            case "/v1/user/partnerdel":
                if (a.partner == null || !a.partner.userid.equals(p.get("userid"))) return answer(2, "没有关联该用户", "");
                unpair(a);
                return answer(1, "", "");
            case "/v1/user/setting/detail":
                return answer(1, "", a.settings);
            case "/v1/user/setting/mod":
                for (String s : SETTINGS) {
                    if (p.containsKey(s)) a.settings.put(s, "1".equals(p.get(s)) ? 1 : 0);
                }
                return answer(1, "", "");
            case "/v1/news/list": {
                int index = Integer.parseInt(p.getOrDefault("index", "1"));
                List<Map<String, String>> page = new ArrayList<>();
                for (int i = (index - 1) * PAGE_SIZE; i >= 0 && i < news.size() && i < index * PAGE_SIZE; i++) {
                    Map<String, String> item = new LinkedHashMap<>(news.get(i));
                    item.remove("content");
                    item.put("imgUrl", base + "/img/" + item.get("imgUrl"));
                    page.add(item);
                }
                return answer(1, "", page);
            }
            default:
                return answer(2, "接口不存在", "");
        }
    }

    private static void unpair(Account a) {
        if (a.partner != null) {
            a.partner.partner = null;
            a.partner = null;
        }
    }

    private Account byUserid(String userid) {
        for (Account a : accounts.values()) {
            if (a.userid.equals(userid)) return a;
        }
        return null;
    }

    private static Map<String, String> user(Account a) {
        Map<String, String> u = new LinkedHashMap<>(a.profile);
        u.put("account", a.account);
        u.put("token", a.token);
        u.put("partnerNick", a.partner == null ? "" : a.partner.profile.getOrDefault("nick", ""));
        u.put("partnerAccount", a.partner == null ? "" : a.partner.account);
        u.put("partnerid", a.partner == null ? "" : a.partner.userid);
        return u;
    }

    private Map<String, String> newsItem(String id) {
        for (Map<String, String> item : news) {
            if (item.get("_id").equals(id)) return item;
        }
        return null;
    }

    private String weather(String city) {
        JsonObject w = city == null ? null : weather.get(city);
        if (w == null) return "{\"error\":-3,\"status\":\"No result available\",\"date\":\"\"}";
        JsonObject reply = new JsonObject();
        reply.addProperty("error", 0);
        reply.addProperty("status", "success");
        w.addProperty("currentCity", city);
        com.google.gson.JsonArray results = new com.google.gson.JsonArray();
        results.add(w);
        reply.add("results", results);
        return reply.toString();
    }

    /** A 24x24 one-colour PNG, its colour taken from the picture's name. */
    private static byte[] image(String name) throws IOException {
        int rgb = name.hashCode() & 0xffffff;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 24; y++) {
            raw.write(0);
            for (int x = 0; x < 24; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, 24, 0, 0, 0, 24, 8, 2, 0, 0, 0});
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) {
            raw.writeTo(d);
        }
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        java.io.DataOutputStream d = new java.io.DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
