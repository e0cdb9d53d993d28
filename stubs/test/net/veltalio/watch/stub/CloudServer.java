// Stand-in for the app's cloud (WatchApi, UpgradeApi, the help page): a local HTTP server on 127.0.0.1 that stores what it is sent and answers from what it holds.
package net.veltalio.watch.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.veltalio.watch.libwifi.api.BaseApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One handler per path of WatchApi and UpgradeApi, all state in memory. A missing or malformed
 * parameter answers 400, an unknown path 404, a wrong method 405; an unknown id answers what the
 * app's parsers read as "nothing held" (result:false, "unregister", an empty list).
 * start() binds a free port and points the app's clients at it (BaseApi.setBaseUrl).
 */
public class CloudServer {

    /** The help page that HelpFragment loads from url()/help. */
    private static final String HELP = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Help</title></head><body>"
            + "<h1>Help</h1><p>Keep the watch close to the phone with Bluetooth on while you bind it and while it syncs.</p>"
            + "<p>If the watch does not vibrate when you bind it, charge it and try again.</p></body></html>";

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, JSONObject> profiles = new HashMap<>();
    private final Map<String, String> basic = new HashMap<>();
    private final Map<String, TreeMap<String, JSONObject>> sport = new HashMap<>();
    private final Map<String, TreeMap<Long, JSONObject>> living = new HashMap<>();
    private final Map<String, byte[]> activeCodes = new HashMap<>();
    private final Map<String, JSONObject> heartbeats = new HashMap<>();
    private final Map<String, String> wechatTickets = new HashMap<>();
    private final Map<String, JSONObject> firmware = new HashMap<>();
    private final Map<String, JSONObject> apps = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private String adUrl;
    private String adPic;

    private CloudServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        route("/", "ANY", new Route() { public Object answer(Map<String, String> p) throws Failure { throw new Failure(404); } });
        route("/user/update", "POST", new Route() {
            public Object answer(Map<String, String> p) throws Failure {
                JSONObject user = new JSONObject();
                put(user, "nickname", need(p, "uuid"));
                put(user, "sex", number(p, "sex"));
                put(user, "weight", number(p, "weight"));
                put(user, "height", number(p, "height"));
                put(user, "born_time", number(p, "born_time"));
                profiles.put(p.get("account"), user);
                return result(true);
            }
        });
        route("/user/info", "GET", new Route() {
            public Object answer(Map<String, String> p) {
                return profiles.containsKey(p.get("account")) ? result(profiles.get(p.get("account"))) : result(false);
            }
        });
        route("/basic/set", "POST", new Route() {
            public Object answer(Map<String, String> p) throws Failure {
                basic.put(need(p, "key"), need(p, "value"));
                return result(true);
            }
        });
        route("/basic/get", "GET", new Route() {
            public Object answer(Map<String, String> p) throws Failure {
                JSONArray array = new JSONArray();
                for (String key : need(p, "keys").split(",")) {
                    JSONObject value = new JSONObject();
                    put(value, key, basic.containsKey(key) ? basic.get(key) : JSONObject.NULL);
                    array.put(value);
                }
                return array;
            }
        });
        route("/sport/add", "POST", new Route() {
            public Object answer(Map<String, String> p) throws Failure {
                TreeMap<String, JSONObject> held = held(sport, need(p, "device_id"));
                JSONArray data = array(p);
                for (int i = 0; i < data.length(); i++) {
                    JSONObject record = data.optJSONObject(i);
                    if (record == null || !record.has("time_millis"))
                        throw new Failure(400);
                    held.put(String.format("%020d/%s", record.optLong("time_millis"), record.optString("sport_type")), record);
                }
                return result(true);
            }
        });
        route("/sport/get", "GET", new Route() {
            public Object answer(Map<String, String> p) throws Failure {
                TreeMap<String, JSONObject> held = held(sport, need(p, "device_id"));
                long start = number(p, "start"), end = number(p, "end");
                JSONArray array = new JSONArray();
                for (JSONObject record : held.values())
                    if (record.optLong("time_millis") >= start && record.optLong("time_millis") < end)
                        array.put(record);
                return result(array);
            }
        });
        route("/living/add", "POST", new Route() {
            public Object answer(Map<String, String> p) throws Failure {
                TreeMap<Long, JSONObject> held = held(living, need(p, "device_id"));
                JSONArray data = array(p);
                for (int i = 0; i < data.length(); i++) {
                    JSONArray statuses = data.optJSONObject(i) == null ? null : data.optJSONObject(i).optJSONArray("living_status");
                    if (statuses == null)
                        throw new Failure(400);
                    for (int j = 0; j < statuses.length(); j++)
                        held.put(statuses.optJSONObject(j).optLong("time"), statuses.optJSONObject(j));
                }
                return result(true);
            }
        });
        route("/living/get", "GET", new Route() {
            public Object answer(Map<String, String> p) throws Failure {
                TreeMap<Long, JSONObject> held = held(living, need(p, "device_id"));
                JSONArray statuses = new JSONArray();
                for (JSONObject status : held.subMap(number(p, "start"), number(p, "end")).values())
                    statuses.put(status);
                JSONArray array = new JSONArray();
                if (statuses.length() > 0)
                    array.put(put(new JSONObject(), "living_status", statuses));
                return result(array);
            }
        });
        route("/watch/active", "POST", new Route() {
            public Object answer(Map<String, String> p) throws Failure {
                String uuid = need(p, "uuid");
                number(p, "device_type");
                if (!activeCodes.containsKey(uuid)) {
                    byte[] code = new byte[256];
                    random.nextBytes(code);
                    activeCodes.put(uuid, code);
                }
                return result(put(new JSONObject(), "activecode", Base64.getEncoder().encodeToString(activeCodes.get(uuid))));
            }
        });
        route("/watch/active_status", "GET", new Route() {
            public Object answer(Map<String, String> p) throws Failure {
                return put(new JSONObject(), "ret", activeCodes.containsKey(need(p, "uuid")) ? "active" : "unregister");
            }
        });
        route("/heartbeat", "POST", new Route() {
            public Object answer(Map<String, String> p) throws Failure {
                JSONObject beat = new JSONObject();
                put(beat, "str_uuid", need(p, "str_uuid"));
                put(beat, "app_version", need(p, "app_version"));
                put(beat, "device_version", need(p, "device_version"));
                heartbeats.put(need(p, "uuid"), beat);
                return result(true);
            }
        });
        route("/ad/info", "GET", new Route() {
            public Object answer(Map<String, String> p) {
                if (adUrl == null)
                    return result(false);
                return put(put(new JSONObject(), "adurl", adUrl), "adpic", adPic);
            }
        });
        route("/wechat/auth_info", "GET", new Route() {
            public Object answer(Map<String, String> p) throws Failure {
                return put(new JSONObject(), "status", wechatTickets.containsKey(need(p, "uuid") + "/" + need(p, "r")) ? "created" : "none");
            }
        });
        route("/wechat/auth", "POST", new Route() {
            public Object answer(Map<String, String> p) throws Failure {
                String key = need(p, "uuid") + "/" + need(p, "r");
                if (!wechatTickets.containsKey(key))
                    wechatTickets.put(key, url() + "/wechat/device/" + hex(randomBytes(16)));
                return put(put(new JSONObject(), "status", true), "result", wechatTickets.get(key));
            }
        });
        route("/upgrade/firmware", "GET", new Route() {
            public Object answer(Map<String, String> p) throws Failure {
                JSONObject info = firmware.get(need(p, "type"));
                if (info == null || digits(info.optString("current")) <= digits(need(p, "version")))
                    return result(false);
                return put(result(true), "info", info);
            }
        });
        route("/upgrade/app", "GET", new Route() {
            public Object answer(Map<String, String> p) throws Failure {
                JSONObject info = apps.get(need(p, "package"));
                if (info == null || info.optInt("versionCode") <= number(p, "versionCode"))
                    return result(false);
                return put(result(true), "info", info);
            }
        });
        server.createContext("/help", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = HELP.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.createContext("/files/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                synchronized (CloudServer.this) {
                    body = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
                }
                String range = exchange.getRequestHeaders().getFirst("Range");
                long from = 0;
                if (range != null && range.matches("bytes=\\d+-"))
                    from = Long.parseLong(range.substring(6, range.length() - 1));
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else if (from >= body.length && from > 0) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                    exchange.sendResponseHeaders(416, -1);
                } else {
                    int start = (int) from;
                    if (start > 0)
                        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (body.length - 1) + "/" + body.length);
                    exchange.sendResponseHeaders(start > 0 ? 206 : 200, body.length - start == 0 ? -1 : body.length - start);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body, start, body.length - start);
                }
                exchange.close();
            }
        });
    }

    public static CloudServer start() throws IOException {
        CloudServer cloud = new CloudServer();
        cloud.server.start();
        BaseApi.setBaseUrl(cloud.url());
        return cloud;
    }

    public void stop() {
        if (!executor.isShutdown()) {
            server.stop(0);
            executor.shutdownNow();
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves bytes at url()/files/name (Content-Length, Range: bytes=N-); returns that URL. */
    public synchronized String putFile(String name, byte[] body) {
        files.put(name, body);
        return url() + "/files/" + name;
    }

    /** Publishes a firmware zip for a type: offered to checks that send a lower version. */
    public synchronized JSONObject putFirmware(String type, String version, String description, byte[] zip) {
        JSONObject info = new JSONObject();
        put(info, "createTime", System.currentTimeMillis());
        put(info, "current", version);
        put(info, "size", zip.length);
        put(info, "description", description);
        put(info, "url", putFile(type + "-" + version + ".zip", zip));
        put(info, "md5", hex(md5(zip)));
        firmware.put(type, info);
        return info;
    }

    /** Publishes an APK for a package: offered to checks that send a lower versionCode. */
    public synchronized JSONObject putApp(String packageName, String versionName, int versionCode, String description, byte[] apk) {
        JSONObject info = new JSONObject();
        put(info, "versionCurrent", versionName);
        put(info, "versionCode", versionCode);
        put(info, "size", apk.length);
        put(info, "description", description);
        put(info, "url", putFile(packageName + "-" + versionCode + ".apk", apk));
        put(info, "md5", hex(md5(apk)));
        apps.put(packageName, info);
        return info;
    }

    /** Publishes the advertisement: its click URL and its picture, served under /files/. */
    public synchronized void putAd(String clickUrl, byte[] picture) {
        adUrl = clickUrl;
        adPic = putFile("ad-" + hex(md5(picture)) + ".png", picture);
    }

    public synchronized JSONObject profile(String account) {
        return profiles.get(account);
    }

    public synchronized String basic(String key) {
        return basic.get(key);
    }

    public synchronized byte[] activeCode(String uuid) {
        return activeCodes.get(uuid);
    }

    public synchronized JSONObject heartbeat(String uuid) {
        return heartbeats.get(uuid);
    }

    private interface Route {
        Object answer(Map<String, String> params) throws Failure;
    }

    private static class Failure extends Exception {
        final int status;

        Failure(int status) {
            this.status = status;
        }
    }

    private void route(String path, final String method, final Route route) {
        server.createContext(path, new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                int status = 200;
                byte[] body = null;
                try {
                    if (!"ANY".equals(method) && !method.equals(exchange.getRequestMethod()))
                        throw new Failure(405);
                    if (!exchange.getRequestURI().getPath().equals(exchange.getHttpContext().getPath()) && !"ANY".equals(method))
                        throw new Failure(404);
                    Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                    params.putAll(parse(new String(read(exchange.getRequestBody()), "UTF-8")));
                    synchronized (CloudServer.this) {
                        body = route.answer(params).toString().getBytes("UTF-8");
                    }
                } catch (Failure failure) {
                    status = failure.status;
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
                if (body != null)
                    exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty())
            return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static String need(Map<String, String> params, String name) throws Failure {
        String value = params.get(name);
        if (value == null || value.isEmpty())
            throw new Failure(400);
        return value;
    }

    private static long number(Map<String, String> params, String name) throws Failure {
        try {
            return Long.parseLong(need(params, name));
        } catch (NumberFormatException e) {
            throw new Failure(400);
        }
    }

    private static JSONArray array(Map<String, String> params) throws Failure {
        try {
            return new JSONArray(need(params, "data"));
        } catch (JSONException e) {
            throw new Failure(400);
        }
    }

    private static <K> TreeMap<K, JSONObject> held(Map<String, TreeMap<K, JSONObject>> store, String id) {
        if (!store.containsKey(id))
            store.put(id, new TreeMap<K, JSONObject>());
        return store.get(id);
    }

    private static JSONObject result(Object value) {
        return put(new JSONObject(), "result", value);
    }

    private static JSONObject put(JSONObject object, String name, Object value) {
        try {
            return object.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static long digits(String version) {
        String digits = version.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private byte[] randomBytes(int count) {
        byte[] bytes = new byte[count];
        random.nextBytes(bytes);
        return bytes;
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private static byte[] read(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = input.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
