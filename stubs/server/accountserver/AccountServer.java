// Stand-in for the SDK's account server (the real service is not rebuilt here): keeps devices and
// accounts in memory and answers the SDK's form POSTs with {code, msg, data} on 127.0.0.1.
package accountserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AccountServer {

    // What init answers; tests may change these.
    public int fbOpen = 1, autoCancel = 1, flushNum = 5, flushTime = 0;
    public String servicesAccount = "support@example.com";

    private static class Account {
        String uuid, username, email = "", password, loginToken, fcmToken, businessToken = "";
        int type, logins;
        boolean deleted;
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final Set<String> devices = new HashSet<>();
    private final Map<String, Account> byUuid = new HashMap<>(), byEmail = new HashMap<>(),
            byFacebook = new HashMap<>(), byGoogle = new HashMap<>(),
            byToken = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private int nextId = 100001;
    private final HttpServer http;
    private final String url;

    private AccountServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public static AccountServer start(int port) {
        try {
            AccountServer server = new AccountServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static int configuredPort() {
        try (Reader in = Files.newBufferedReader(Paths.get("src/main/assets/sdk_config.json"))) {
            return new URL(new Gson().fromJson(in, JsonObject.class).get("server_url").getAsString()).getPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println("Account server at " + start(configuredPort()).url);
    }

    public synchronized String mailCode(String email) {
        return codes.get(email);
    }

    public synchronized String boundFcmToken(String uuid) {
        Account a = byUuid.get(uuid);
        return a == null ? null : a.fcmToken;
    }

    public synchronized void deleteAccount(String email) {
        byEmail.get(email).deleted = true;
    }

    public synchronized void addAccount(String email, String md5Password) {
        Account a = newAccount(1);
        a.username = a.email = email;
        a.password = md5Password;
        byEmail.put(email, a);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        if ("GET".equals(ex.getRequestMethod())) {
            String page = null, type = "text/html; charset=utf-8";
            if (path.equals("mail")) {
                page = codes.get(form(ex.getRequestURI().getRawQuery()).get("email"));
                type = "text/plain; charset=utf-8";
            } else if (path.equals("notice")) {
                page = "<html><body><h3>Notice</h3><p>Welcome! No news today.</p></body></html>";
            } else if (path.equals("policy")) {
                page = "<html><body><h3>User agreement</h3><p>Play fair and keep your password safe.</p></body></html>";
            }
            send(ex, page == null ? 404 : 200, type, page == null ? "" : page);
            return;
        }
        Map<String, String> q = form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        JsonObject reply = new JsonObject();
        try {
            JsonElement data;
            switch (path) {
                case "init": data = init(q); break;
                case "login": data = login(q); break;
                case "register": data = register(q); break;
                case "find_password": data = findPassword(q); break;
                case "reset_password": data = resetPassword(q); break;
                case "bind_email": data = bindEmail(q); break;
                case "change_password": data = changePassword(q); break;
                case "user_policy": data = userPolicy(); break;
                case "bind_code": data = bindCode(q); break;
                default: send(ex, 404, "text/plain", ""); return;
            }
            reply.addProperty("code", 200);
            reply.addProperty("msg", "success");
            reply.add("data", data == null ? JsonNull.INSTANCE : data);
        } catch (Fail f) {
            reply.addProperty("code", f.code);
            reply.addProperty("msg", f.getMessage());
            reply.add("data", JsonNull.INSTANCE);
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply));
    }

    private JsonElement init(Map<String, String> q) {
        String uid = q.get("uid");
        if (uid == null || !devices.contains(uid)) {
            uid = token();
            devices.add(uid);
        }
        JsonObject way = new JsonObject();
        way.addProperty("facebook", 1);
        way.addProperty("tourist", 1);
        way.addProperty("google", 1);
        JsonObject d = new JsonObject();
        d.addProperty("uid", uid);
        d.add("login_way", way);
        d.addProperty("google_key", "google-client-id");
        d.addProperty("log_on", "1");
        d.addProperty("flush_num", flushNum);
        d.addProperty("flush_time", flushTime);
        d.addProperty("state", 1);
        d.addProperty("defray_key", "");
        d.addProperty("user_level_status", 0);
        d.addProperty("fb_open", fbOpen);
        d.addProperty("services_account", servicesAccount);
        d.addProperty("auto_cancel", autoCancel);
        d.addProperty("notice_url", url + "notice");
        d.addProperty("access_token", token());
        return d;
    }

    private JsonElement login(Map<String, String> q) {
        String type = q.get("login_type");
        Account a;
        if ("login".equals(type) && q.containsKey("username")) {
            a = byEmail.get(q.get("username"));
            if (a == null) throw new Fail(30031, "no such email");
            if (!a.deleted && !a.password.equals(q.get("password"))) throw new Fail(30032, "wrong password");
        } else if ("tourist".equals(type) && q.containsKey("tourist")) {
            a = newAccount(3);
            a.username = "guest" + a.uuid;
        } else if ("facebook".equals(type) && q.containsKey("facebook_id")) {
            a = social(byFacebook, q.get("facebook_id"), 2, "facebook_");
        } else if ("google".equals(type) && q.containsKey("google_id")) {
            a = social(byGoogle, q.get("google_id"), 4, "google_");
        } else if ((a = byToken.get(q.get("login_token"))) == null) {
            throw new Fail(10009, "bad login token");
        }
        if (a.deleted) throw new Fail(300041, "account deleted, contact %s");
        byToken.remove(a.loginToken);
        a.loginToken = token();
        byToken.put(a.loginToken, a);
        a.logins++;
        JsonObject d = new JsonObject();
        d.addProperty("uuid", a.uuid);
        d.addProperty("username", a.username);
        d.addProperty("email", a.email);
        d.addProperty("login_code", token());
        d.addProperty("login_token", a.loginToken);
        d.addProperty("account_type", a.type);
        d.addProperty("business_token", a.businessToken);
        d.addProperty("init_status", 1);
        d.addProperty("new_user", a.logins == 1 ? 1 : 0);
        return d;
    }

    private Account social(Map<String, Account> accounts, String id, int type, String prefix) {
        Account a = accounts.get(id);
        if (a == null) {
            a = newAccount(type);
            a.username = prefix + id;
            if (type == 2) a.businessToken = token();
            accounts.put(id, a);
        }
        return a;
    }

    private JsonElement register(Map<String, String> q) {
        if (byEmail.containsKey(q.get("username"))) throw new Fail(30033, "user exists");
        addAccount(q.get("username"), q.get("password"));
        return null;
    }

    private JsonElement findPassword(Map<String, String> q) {
        String email = q.get("email");
        if ("1".equals(q.get("type")) && !byEmail.containsKey(email)) throw new Fail(30031, "no such email");
        if ("2".equals(q.get("type")) && byEmail.containsKey(email)) throw new Fail(30024, "email already bound");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(email, code);
        System.out.println("Mail to " + email + ": your code is " + code);
        return null;
    }

    private JsonElement resetPassword(Map<String, String> q) {
        checkCode(q.get("username"), q.get("verify_code"));
        Account a = byEmail.get(q.get("username"));
        if (a == null) throw new Fail(30031, "no such email");
        a.password = q.get("password");
        return null;
    }

    private JsonElement bindEmail(Map<String, String> q) {
        String email = q.get("email");
        checkCode(email, q.get("code"));
        if (byEmail.containsKey(email)) throw new Fail(30024, "email already bound");
        Account a = byUuid.get(q.get("uuid"));
        if (a == null) throw new Fail(30019, "no such user");
        byEmail.remove(a.email);
        a.email = email;
        a.password = q.get("password");
        a.type = 1;
        byEmail.put(email, a);
        return null;
    }

    private JsonElement changePassword(Map<String, String> q) {
        Account a = byToken.get(q.get("login_token"));
        if (a == null) throw new Fail(10009, "bad login token");
        if (a.password == null || !a.password.equals(q.get("old_password"))) throw new Fail(30036, "old password wrong");
        a.password = q.get("new_password");
        return null;
    }

    private JsonElement userPolicy() {
        JsonObject d = new JsonObject();
        d.addProperty("url", url + "policy");
        return d;
    }

    private JsonElement bindCode(Map<String, String> q) {
        Account a = byToken.get(q.get("login_token"));
        if (a == null) throw new Fail(10009, "bad login token");
        a.fcmToken = q.get("token");
        return null;
    }

    private void checkCode(String email, String code) {
        String sent = codes.get(email);
        if (sent == null || !sent.equals(code)) throw new Fail(30021, "wrong code");
    }

    private Account newAccount(int type) {
        Account a = new Account();
        a.uuid = String.valueOf(nextId++);
        a.type = type;
        byUuid.put(a.uuid, a);
        return a;
    }

    private String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
