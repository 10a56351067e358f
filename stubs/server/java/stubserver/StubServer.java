// Stand-in of the app's server (the "mobile API") for this project, which cannot have the real one.
// It answers POST /system/mobile/mbapi.php as NITelecom sends it (form fields "json" and
// "com:<command>") with the envelope {"nijs":{"status":...,"message":...}}: device registration
// (com:schedulephoneinformation, by login id/password or by a QR code's l_id) and the app's calls
// (com:scheduleappliapi, json "command" or library payload sections "com:<cmd>:<n>").
//
// Run it alone (port 0 = any free port), after Maven has compiled the test sources:
//   mvn -B -q test-compile
//   java -cp target/test-classes:$HOME/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar \
//        stubserver.StubServer 8080
// (or with plain javac: javac -d /tmp/srv -cp <android-all jar> $(find stubs/server/java -name '*.java');
//  java -cp /tmp/srv:<android-all jar> stubserver.StubServer 8080), from the repository root so that
// stubs/server/data.json is found (or pass -Dstubserver.data=PATH). Users type http://127.0.0.1:8080/
// as the address; GET /qr?sid=1001 gives the text a QR code for that user carries.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {
    public static final String PATH = "/system/mobile/mbapi.php";
    /** The exact message the client treats as an authentication error. */
    public static final String AUTH_ERROR = "認証エラー";

    private final HttpServer http;
    private final Store store;
    private final Api api;
    public final Weather weather = new Weather();
    /** Device l_id issued at registration -> sid. */
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    /** phoneid -> its current device l_id, so a device that registers again drops its old one. */
    private final Map<String, String> phones = new ConcurrentHashMap<>();
    /** l_id issued for a QR code -> sid. */
    private final Map<String, String> qrCodes = new ConcurrentHashMap<>();
    /** Device l_id -> the push token its latest call sent (the server pushes to it). */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Calls being answered now (tests wait for none before they go on). */
    public final AtomicInteger busy = new AtomicInteger();

    public StubServer(int port) throws Exception { this(port, dataFile()); }

    public StubServer(int port, Path data) throws Exception {
        store = new Store(data);
        api = new Api(store);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", counted(this::handle));
        http.createContext("/weather", counted(weather::handle));
        http.start();
    }

    private HttpHandler counted(HttpHandler h) {
        return ex -> {
            busy.incrementAndGet();
            try { h.handle(ex); } finally { busy.decrementAndGet(); }
        };
    }

    public void stop() { http.stop(0); }
    public int port() { return http.getAddress().getPort(); }
    /** What a user types as the server address. */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }
    public String apiUrl() { return "http://127.0.0.1:" + port() + PATH; }
    /** The stand-in forecast (Weather): the address jp.co.quarivia.schedule.weather.url takes. */
    public String weatherUrl() { return "http://127.0.0.1:" + port() + "/weather"; }
    public Store store() { return store; }
    public Api api() { return api; }
    /** Device l_ids issued so far (l_id -> sid). */
    public Map<String, String> devices() { return devices; }

    /** data.json: -Dstubserver.data, else stubs/server/data.json looked up from the working directory upward. */
    static Path dataFile() {
        String prop = System.getProperty("stubserver.data");
        if (prop != null) return Paths.get(prop);
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path p = dir.resolve("stubs/server/data.json");
            if (Files.exists(p)) return p;
        }
        return Paths.get("data.json");
    }

    /**
     * The text a QR code for this user carries: one throw-away character + Base64(JSON {url, l_id,
     * s_id, s_name, v:3}), with a fresh l_id that registration accepts as json "l".
     */
    public String qrText(String sid) {
        String lid = newId();
        qrCodes.put(lid, sid);
        JSONObject o = Store.obj("url", apiUrl(), "l_id", lid, "s_id", sid, "s_name", store.userName(sid), "v", 3);
        return "Q" + b64(o.toString());
    }

    /** Registers a device for sid directly (as registration does) and returns its l_id. */
    public String issueLid(String sid) {
        String lid = newId();
        devices.put(lid, sid);
        return lid;
    }

    static String newId() { return UUID.randomUUID().toString().replace("-", ""); }

    static String b64(String s) { return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8)); }

    // ---- HTTP ----
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && "/qr".equals(path)) {
                String q = ex.getRequestURI().getQuery(), sid = q != null && q.startsWith("sid=") ? q.substring(4) : "";
                if (store.user(sid) == null) send(ex, 404, "text/plain", "unknown sid");
                else send(ex, 200, "text/plain", qrText(sid));
                return;
            }
            if (!"POST".equals(ex.getRequestMethod()) || !PATH.equals(path)) { send(ex, 404, "text/plain", "not found"); return; }
            Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            JSONObject json = new JSONObject(form.getOrDefault("json", "{}"));
            String com = "";
            for (String k : form.keySet()) if (k.startsWith("com:")) com = k.substring(4);
            String reply;
            if ("schedulephoneinformation".equals(com)) reply = register(json);
            else if ("scheduleappliapi".equals(com)) reply = call(json);
            else reply = envelope("error", "不明なコマンドです: " + com);
            send(ex, 200, "application/json; charset=utf-8", reply);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return form;
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }

    static String envelope(String status, Object message) {
        return Store.obj("nijs", Store.obj("status", status, "message", message)).toString();
    }

    // ---- registration (com:schedulephoneinformation) ----
    private String register(JSONObject json) {
        String sid;
        if (!json.optString("l").isEmpty()) {
            sid = qrCodes.get(json.optString("l"));
            if (sid == null) return envelope("error", AUTH_ERROR);
        } else {
            JSONObject u = null;
            JSONArray users = store.data.optJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                JSONObject c = users.optJSONObject(i);
                if (c.optString("loginid").equals(json.optString("loginid")) && !json.optString("password").isEmpty()
                        && c.optString("password").equals(json.optString("password"))) u = c;
            }
            if (u == null) return envelope("error", "ログインIDまたはパスワードが正しくありません");
            sid = u.optString("sid");
        }
        String lid = issueLid(sid), phone = json.optString("phoneid");
        if (!phone.isEmpty()) {
            String before = phones.put(phone, lid);
            if (before != null) devices.remove(before);
        }
        JSONObject qr = Store.obj("s_id", sid, "s_name", store.userName(sid), "l_id", lid);
        return envelope("success", Store.obj("qrData", "Q" + b64(qr.toString())));
    }

    // ---- the app's calls (com:scheduleappliapi) ----
    private String call(JSONObject json) throws Exception {
        String sid = devices.get(json.optString("l"));
        if (sid == null || store.user(sid) == null) return envelope("error", AUTH_ERROR);
        tokens.put(json.optString("l"), json.optString("token"));
        JSONObject msg = new JSONObject();
        try {
            String command = json.optString("command");
            if (!command.isEmpty()) {
                JSONObject r = api.run(command, json, sid);
                for (String k : r.keySet()) Store.put(msg, k, r.opt(k));
            }
        } catch (Api.Fail f) {
            return envelope("error", f.getMessage());
        }
        // Library payload sections: "com:<cmd>:<n>" = "1" with params "<cmd>:<n>_<param>".
        for (String key : json.keySet()) {
            if (!key.startsWith("com:")) continue;
            String name = key.substring(4), cmd = name.contains(":") ? name.substring(0, name.lastIndexOf(':')) : name;
            JSONObject params = new JSONObject();
            for (String k : json.keySet()) if (k.startsWith(name + "_")) Store.put(params, k.substring(name.length() + 1), json.opt(k));
            try {
                Store.put(msg, name, api.run(cmd, params, sid));
            } catch (Api.Fail f) {
                Store.put(msg, name, Store.obj("status", "error", "message", f.getMessage()));
            }
        }
        JSONObject u = store.user(sid);
        Store.put(msg, "sname", u.optString("name"));
        Store.put(msg, "gname", store.groupName(u.optString("gid")));
        Store.put(msg, "serverversion", store.data.optString("serverversion"));
        if ("1".equals(json.optString("getinfo"))) {
            String icon = api.icon(sid);
            for (String k : new String[]{"icon", "usericon", "photo"}) Store.put(msg, k, icon);
        }
        return envelope("success", msg);
    }

    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Stand-in server at " + s.baseUrl() + " (API " + s.apiUrl() + ")");
        for (int i = 0; i < s.store.data.optJSONArray("users").length(); i++) {
            JSONObject u = s.store.data.optJSONArray("users").optJSONObject(i);
            System.out.println("  " + u.optString("sid") + " " + u.optString("name") + "  login " + u.optString("loginid")
                    + " / " + u.optString("password") + "  QR " + s.qrText(u.optString("sid")));
        }
    }
}
