// Stand-in for the app's servers (API, upload-token, Rong-token, CDN, Qiniu upload and web hosts): one in-memory
// HTTP server on 127.0.0.1:80 and 443 that routes by path whatever the host (stubs/hosts maps every host here).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend stand-in: HTTP server, router, catalogues, uploads and the test endpoints.
 * Replies are UTF-8 JSON {"code":int, ...}: 0 ok, 10002 no permission, 10005 wrong name or password,
 * 20002/20003 verification code missing/wrong, 40001 bad or missing token.
 * Test endpoints: GET /_test/sms?phone= (last code sent), GET /_test/store (dump),
 * GET /_test/update?versionCode=[&description=&date=] (what update.json announces)
 */
public final class Backend {

    /** A request: path without the leading slash, URL query, JSON body (empty when none) and the caller's account. */
    static final class Req {
        final String path, host;
        final Map<String, String> query;
        final JsonObject body;
        final byte[] raw;
        final String contentType;
        Accounts.Account me;

        Req(String path, String host, Map<String, String> query, byte[] raw, String contentType) {
            this.path = path;
            this.host = host;
            this.query = query;
            this.raw = raw;
            this.contentType = contentType;
            JsonObject b = new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
                if (e.isJsonObject()) b = e.getAsJsonObject();
            } catch (RuntimeException notJson) {
                // uploads and empty bodies
            }
            body = b;
        }

        /** The first of the given body keys that is present (in any letter case), as an int (0 when none). */
        int i(String... keys) {
            for (String k : keys)
                for (String b : body.keySet()) if (b.equalsIgnoreCase(k)) return num(body, b);
            return 0;
        }
    }

    /** An endpoint: returns the reply object, or a {@link Raw} reply. */
    interface Api {
        Object call(Req r) throws Exception;
    }

    /** A non-JSON reply. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] bytes;

        Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final Random RANDOM = new Random();
    static final Map<String, Api> OPEN = new HashMap<>(), AUTH = new HashMap<>();
    static JsonObject seed;
    static int versionCode, seq;
    /** Uploaded files by key, and the upload tokens issued. */
    static final Map<String, byte[]> files = new LinkedHashMap<>();
    static final Set<String> uploadTokens = new HashSet<>();

    private Backend() {
    }

    /** Starts the server once per JVM (the flag is a system property, seen by every class loader). */
    public static synchronized void start() {
        if (System.getProperty("backend.started") != null) return;
        try {
            HttpServer http;
            try {
                http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            } catch (BindException running) { // started by another class loader
                System.setProperty("backend.started", "true");
                return;
            }
            seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(
                    System.getProperty("backend.seed", "stubs/seed.json"))), StandardCharsets.UTF_8)).getAsJsonObject();
            versionCode = num(seed.getAsJsonObject("update"), "versionCode");
            for (Map.Entry<String, JsonElement> f : seed.getAsJsonObject("files").entrySet())
                files.put(f.getKey(), Base64.getDecoder().decode(f.getValue().getAsString()));
            routes();
            Accounts.routes();
            Dynamics.routes();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer s : new HttpServer[]{http, https}) {
                s.createContext("/", Backend::handle);
                s.setExecutor(Executors.newCachedThreadPool()); // an upload held open must not block other calls
                s.start();
            }
            System.setProperty("backend.started", "true");
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/stub.jks"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            Req r = new Req(path, host, query(ex.getRequestURI().getRawQuery()), in.readAllBytes(),
                    ex.getRequestHeaders().getFirst("Content-Type"));
            Object reply;
            synchronized (Backend.class) {
                reply = dispatch(r);
            }
            Raw raw = reply instanceof Raw ? (Raw) reply
                    : new Raw(200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            ex.getResponseHeaders().set("Content-Type", raw.type);
            ex.sendResponseHeaders(raw.status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(raw.bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static Object dispatch(Req r) throws Exception {
        Api api = OPEN.get(r.path);
        if (api == null && (api = AUTH.get(r.path)) != null) {
            r.me = Accounts.byToken(r.query.get("token"));
            if (r.me == null) return code(40001);
        }
        if (api != null) return api.call(r);
        if (r.path.isEmpty() && r.contentType != null && r.contentType.startsWith("multipart/form-data")) return upload(r);
        // a stored key, possibly followed by an old-style processing suffix such as /thumbnail/!70x70r
        String key = files.containsKey(r.path) || !r.path.contains("/") ? r.path : r.path.substring(0, r.path.indexOf('/'));
        if (files.containsKey(key)) return new Raw(200, mime(key), files.get(key));
        if (r.host.startsWith("app.")) {
            String page = "<html><head><meta charset=\"utf-8\"><title>" + r.path + "</title></head><body><h1>" + r.path
                    + "</h1></body></html>";
            return new Raw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
        return new Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** Catalogues, tokens, update, ad and the test endpoints. */
    private static void routes() {
        OPEN.put("taglib/queryall", r -> ok(seed.get("tags")));
        OPEN.put("taglib/query_category", r -> ok(filter("tags", "Type", r.i("id"))));
        OPEN.put("industrycategory/queryall", r -> ok(seed.get("industries")));
        OPEN.put("area/queryall", r -> ok(seed.get("areas")));
        OPEN.put("functioncategory/query_category", r -> ok(filter("functions", "Industry", r.i("id"))));
        OPEN.put("position/query_function", r -> ok(filter("positions", "Function", r.i("id"))));
        OPEN.put("position/query", r -> {
            JsonArray a = filter("positions", "PositionId", r.i("id"));
            return a.size() == 0 ? code(10003) : ok(a.get(0));
        });
        OPEN.put("ad/homead", r -> {
            JsonObject ad = seed.getAsJsonObject("ad").deepCopy();
            ad.addProperty("code", 0);
            return ad;
        });
        OPEN.put("update.json", r -> {
            JsonObject u = seed.getAsJsonObject("update").deepCopy();
            u.addProperty("versionCode", versionCode);
            return u;
        });
        OPEN.put("rongyun_uptoken.php", r -> !Accounts.users.containsKey(num(obj("id", r.query.get("id")), "id"))
                ? code(1002) // tokens are issued to the app's accounts only
                : obj("code", 200, "token", "im-" + r.query.get("id") + "-" + hex(8)));
        Api upToken = r -> {
            String t = "up-" + hex(16);
            uploadTokens.add(t);
            return new Raw(200, "text/plain; charset=utf-8", t.getBytes(StandardCharsets.UTF_8));
        };
        OPEN.put("uptoken.php", upToken);
        OPEN.put("uptoken_static.php", upToken);
        OPEN.put("_test/sms", r -> obj("code", 0, "sms", Accounts.outbox.get(r.query.get("phone"))));
        OPEN.put("_test/update", r -> {
            versionCode = Integer.parseInt(r.query.get("versionCode"));
            if (r.query.containsKey("description"))
                seed.getAsJsonObject("update").addProperty("description", r.query.get("description"));
            if (r.query.containsKey("date")) seed.getAsJsonObject("update").addProperty("date", Long.parseLong(r.query.get("date")));
            return ok();
        });
        OPEN.put("_test/store", r -> {
            JsonObject dump = obj("code", 0, "files", files.keySet());
            Accounts.dump(dump);
            Dynamics.dump(dump);
            return dump;
        });
    }

    /** Qiniu form upload: multipart fields token, key and file; the file is kept under its key. */
    private static Object upload(Req r) throws Exception {
        String boundary = "--" + r.contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        Map<String, byte[]> parts = new HashMap<>();
        byte[] b = r.raw, sep = boundary.getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(b, sep, 0);
        while (at >= 0) {
            int head = at + sep.length + 2, next = indexOf(b, sep, head);
            if (next < 0) break;
            int data = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head) + 4;
            String headers = new String(b, head, data - head, StandardCharsets.UTF_8);
            String name = headers.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
            parts.put(name, java.util.Arrays.copyOfRange(b, data, next - 2));
            at = next;
        }
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
        if (token == null || !uploadTokens.contains(token) || !parts.containsKey("file"))
            return new Raw(401, "application/json; charset=utf-8", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
        byte[] file = parts.get("file");
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : sha1(file);
        files.put(key, file);
        return obj("key", key, "hash", sha1(file));
    }

    private static int indexOf(byte[] b, byte[] s, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - s.length; i++) {
            for (int j = 0; j < s.length; j++) if (b[i + j] != s[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String mime(String key) {
        String k = key.toLowerCase();
        return k.endsWith(".mp4") ? "video/mp4" : k.endsWith(".jpg") || k.endsWith(".jpeg") ? "image/jpeg"
                : k.endsWith(".png") ? "image/png" : "application/octet-stream";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Seed entries of a catalogue whose int field equals the value. */
    private static JsonArray filter(String catalogue, String field, int value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray(catalogue))
            if (num(e.getAsJsonObject(), field) == value) out.add(e);
        return out;
    }

    // ---- helpers shared by the endpoint classes ----

    static JsonObject code(int code) {
        return obj("code", code);
    }

    static JsonObject ok() {
        return code(0);
    }

    static JsonObject ok(Object data) {
        return obj("code", 0, "data", data);
    }

    /** A JSON object from key/value pairs. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    /** An int field, 0 when missing or not a number. */
    static int num(JsonObject o, String k) {
        try {
            return o.has(k) && !o.get(k).isJsonNull() ? (int) o.get(k).getAsLong() : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A string field, "" when missing. */
    static String str(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
    }

    static int nextId() {
        return ++seq;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", RANDOM.nextInt(256)));
        return sb.toString();
    }

    private static String sha1(byte[] b) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-1").digest(b)) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /**
     * A page of a newest-first list: with cursor, the items whose idKey is below start (start 0 = from the top);
     * otherwise start is a row offset.
     */
    static JsonArray page(List<JsonObject> items, int start, int number, boolean cursor, String idKey) {
        JsonArray out = new JsonArray();
        int skip = cursor ? 0 : start;
        for (JsonObject o : items) {
            if (out.size() >= (number <= 0 ? 10 : number)) break;
            if (cursor && start > 0 && num(o, idKey) >= start) continue;
            if (skip-- > 0) continue;
            out.add(o);
        }
        return out;
    }

    /** The JSON key the entities use for a request key (request keys are lower case, entity keys capitalised). */
    static String canon(String key) {
        for (String k : new String[]{"Id", "StartTime", "EndTime", "JobTitle", "JobLocation", "JobExperience",
                "UserExperienceId", "ContactWhy", "CompanyId", "UserId", "DynamicId", "DynamicId1", "DynamicId2"})
            if (k.equalsIgnoreCase(key)) return k;
        return Character.toUpperCase(key.charAt(0)) + key.substring(1);
    }

    /** Attachments of a request ([{id?, atttype, atturl}]) in the entities' shape; new ones get an id. */
    static JsonArray atts(JsonElement in) {
        JsonArray out = new JsonArray();
        if (in != null && in.isJsonArray()) for (JsonElement e : in.getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            int id = num(a, "id"), type = num(a, "atttype");
            String url = str(a, "atturl");
            out.add(obj("Id", id > 0 ? id : nextId(), "Type", type, "Url", url));
        }
        return out;
    }
}
