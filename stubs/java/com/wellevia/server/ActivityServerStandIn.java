/*
 * Stand-in for the activity SDK's servers, which can't be had here, on the SDK server stand-in's
 * address: under /activity the activity list (by type), an activity's detail, the games' activity
 * data (kept per key: a POST merges its parameters in, a GET reads them), the pages and a page's
 * upload (a multipart POST whose part "file" goes to the object store; it answers the file's URL); under /cos
 * the object store (PUT stores a file and answers its accessUrl, GET gives it back); under /api
 * the asset registry (asset/put files a URL under a uuid, asset/get gives it back); under /moment
 * the moments server (api/login gives the moments user of a game role, api/moment/publish keeps a
 * moment of a logged-in user). Calls are
 * signed as the SDK signs them (MD5 of the values in key order, then the app's key); it knows the
 * app APP_ID with the key APP_KEY. Everything stays in memory.
 */
package com.wellevia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActivityServerStandIn implements HttpHandler {

    public static final String APP_ID = "10001";
    public static final String APP_KEY = "act-key-10001";

    private final List<JsonObject> activities = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, JsonObject> data = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> assets = new ConcurrentHashMap<>();
    /** appId/uid/serverId/roleId -> moments user; moments in the order published. */
    private final Map<String, JsonObject> momentUsers = new ConcurrentHashMap<>();
    private final List<JsonObject> moments = Collections.synchronizedList(new ArrayList<>());
    private final java.util.concurrent.atomic.AtomicInteger objectReads = new java.util.concurrent.atomic.AtomicInteger();
    private volatile Map<String, String> lastUploadFields = Collections.emptyMap();

    ActivityServerStandIn() {
        addActivity(1, "Daily sign-in", "http://127.0.0.1:" + SdkServerStandIn.SDK_PORT + "/activity/page/1", 0);
        addActivity(2, "Weekend event", "http://127.0.0.1:" + SdkServerStandIn.SDK_PORT + "/activity/page/2?kgDisable=1", 24 * 3600 * 1000L);
    }

    /**
     * Adds an activity of this type; with disableMillis > 0 a shown page is not shown again for
     * that long (the list gives its expireTime). Returns its id.
     */
    public String addActivity(int type, String title, String url, long disableMillis) {
        JsonObject activity = new JsonObject();
        activity.addProperty("id", String.valueOf(activities.size() + 1));
        activity.addProperty("type", type);
        activity.addProperty("title", title);
        activity.addProperty("url", url);
        activity.addProperty("disableMillis", disableMillis);
        activities.add(activity);
        return activity.get("id").getAsString();
    }

    /** How many times a stored file was fetched. */
    public int objectReads() {
        return objectReads.get();
    }

    /** The fields (not the file) of the last page upload stored. */
    public Map<String, String> lastUploadFields() {
        return lastUploadFields;
    }

    /** The asset registry's record for the uuid (url, businessType, uid, roleId...), or null. */
    public JsonObject asset(String uuid) {
        return assets.get(uuid);
    }

    /** The moments this moments user published, oldest first. */
    public List<JsonObject> moments(String userId) {
        List<JsonObject> published = new ArrayList<>();
        synchronized (moments) {
            for (JsonObject moment : moments) {
                if (moment.get("userId").getAsString().equals(userId)) {
                    published.add(moment.deepCopy());
                }
            }
        }
        return published;
    }

    void handleMoment(HttpExchange exchange) throws IOException {
        Map<String, String> form = SdkServerStandIn.parseForm(SdkServerStandIn.read(exchange));
        String sign = form.remove("sign");
        String path = exchange.getRequestURI().getPath();
        JsonObject reply;
        if (!APP_ID.equals(form.get("appId")) || sign == null || !sign.equals(sign(form))) {
            reply = error(401, "bad sign");
        } else if (form.getOrDefault("uid", "").isEmpty() || form.getOrDefault("token", "").isEmpty()) {
            reply = error(1001, "uid and token needed");
        } else if (path.endsWith("/api/login")) {
            String key = form.get("appId") + "/" + form.get("uid") + "/" + form.get("serverId") + "/" + form.get("roleId");
            reply = ok(momentUsers.computeIfAbsent(key, k -> {
                JsonObject user = new JsonObject();
                user.addProperty("id", "m" + (momentUsers.size() + 1));
                user.addProperty("nickname", form.get("roleName"));
                user.addProperty("avatar", "");
                return user;
            }).deepCopy());
        } else if (path.endsWith("/api/moment/publish")) {
            boolean known = momentUsers.values().stream().anyMatch(user -> user.get("id").getAsString().equals(form.get("userId")));
            if (!known) {
                reply = error(1002, "not logged in");
            } else {
                JsonObject moment = new JsonObject();
                moment.addProperty("id", String.valueOf(moments.size() + 1));
                for (String field : new String[]{"userId", "content", "picList", "video", "topicId"}) {
                    if (form.containsKey(field)) {
                        moment.addProperty(field, form.get(field));
                    }
                }
                moment.addProperty("type", Integer.parseInt(form.getOrDefault("type", "0")));
                moment.addProperty("createTime", System.currentTimeMillis());
                moments.add(moment);
                reply = ok(moment.deepCopy());
            }
        } else {
            reply = error(404, "no " + path);
        }
        SdkServerStandIn.send(exchange, 200, "application/json", reply.toString());
    }

    void handleCos(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("PUT".equals(exchange.getRequestMethod())) {
            objects.put(path, exchange.getRequestBody().readAllBytes());
            JsonObject reply = new JsonObject();
            reply.addProperty("accessUrl", "http://127.0.0.1:" + SdkServerStandIn.SDK_PORT + path);
            SdkServerStandIn.send(exchange, 200, "application/json", reply.toString());
            return;
        }
        byte[] object = objects.get(path);
        if (object == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        objectReads.incrementAndGet();
        exchange.sendResponseHeaders(200, object.length);
        try (java.io.OutputStream out = exchange.getResponseBody()) {
            out.write(object);
        }
    }

    void handleAsset(HttpExchange exchange) throws IOException {
        Map<String, String> form = SdkServerStandIn.parseForm(SdkServerStandIn.read(exchange));
        String sign = form.remove("sign");
        JsonObject reply;
        if (!APP_ID.equals(form.get("appId")) || sign == null || !sign.equals(sign(form))) {
            reply = error(401, "bad sign");
        } else if (exchange.getRequestURI().getPath().endsWith("/asset/put")) {
            JsonObject asset = new JsonObject();
            form.forEach(asset::addProperty);
            assets.put(form.get("uuid"), asset);
            reply = ok(new JsonObject());
        } else if (assets.containsKey(form.get("uuid"))) {
            JsonObject result = new JsonObject();
            result.addProperty("url", assets.get(form.get("uuid")).get("url").getAsString());
            reply = ok(result);
        } else {
            reply = error(404, "no asset " + form.get("uuid"));
        }
        SdkServerStandIn.send(exchange, 200, "application/json", reply.toString());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/activity/".length());
        if (path.startsWith("page/")) {
            SdkServerStandIn.send(exchange, 200, "text/html", "<html><body><h1>Activity " + path.substring(5) + "</h1></body></html>");
            return;
        }
        boolean get = "GET".equals(exchange.getRequestMethod());
        Map<String, byte[]> files = new java.util.HashMap<>();
        Map<String, String> form = path.equals("upload") ? multipart(exchange, files)
                : SdkServerStandIn.parseForm(get ? exchange.getRequestURI().getRawQuery() : SdkServerStandIn.read(exchange));
        JsonObject reply;
        if (!path.startsWith("data/") && !path.equals("upload") || form.containsKey("sign")) {
            String sign = form.remove("sign");
            if (!APP_ID.equals(form.get("appId")) || sign == null || !sign.equals(sign(form))) {
                SdkServerStandIn.send(exchange, 200, "application/json", error(401, "bad sign").toString());
                return;
            }
            form.remove("t");
        }
        if (path.equals("list")) {
            reply = list(form.get("types"));
        } else if (path.equals("detail")) {
            reply = detail(form.get("activityId"));
        } else if (path.startsWith("data/")) {
            JsonObject stored = data.computeIfAbsent(path.substring(5), key -> new JsonObject());
            if (!get) {
                form.forEach(stored::addProperty);
            }
            reply = ok(stored);
        } else if (path.equals("upload") && files.containsKey("file")) {
            String stored = "/cos/upload/" + (objects.size() + 1);
            objects.put(stored, files.get("file"));
            lastUploadFields = form;
            JsonObject result = new JsonObject();
            result.addProperty("url", "http://127.0.0.1:" + SdkServerStandIn.SDK_PORT + stored);
            reply = ok(result);
        } else if (path.equals("upload")) {
            reply = error(400, "no file");
        } else {
            reply = error(404, "no " + path);
        }
        SdkServerStandIn.send(exchange, 200, "application/json", reply.toString());
    }

    /** The fields of a multipart body; a file part's bytes go into files instead. */
    private static Map<String, String> multipart(HttpExchange exchange, Map<String, byte[]> files) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> form = new java.util.LinkedHashMap<>();
        for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + "boundary=".length()))) {
            int split = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=)?").matcher(part);
            if (split < 0 || !name.find() || name.start() > split) {
                continue;
            }
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (name.group(2) != null) {
                files.put(name.group(1), value);
            } else {
                form.put(name.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private JsonObject list(String types) {
        List<String> wanted = types == null || types.isEmpty() ? null : Arrays.asList(types.split(","));
        JsonArray result = new JsonArray();
        synchronized (activities) {
            for (JsonObject activity : activities) {
                if (wanted == null || wanted.contains(activity.get("type").getAsString())) {
                    result.add(shown(activity));
                }
            }
        }
        return ok(result);
    }

    private JsonObject detail(String id) {
        synchronized (activities) {
            for (JsonObject activity : activities) {
                if (activity.get("id").getAsString().equals(id)) {
                    return ok(shown(activity));
                }
            }
        }
        return error(404, "no activity " + id);
    }

    /** The activity as the client gets it: a suppressed page's disable flag and expireTime. */
    private static JsonObject shown(JsonObject activity) {
        JsonObject copy = activity.deepCopy();
        long disableMillis = copy.remove("disableMillis").getAsLong();
        if (disableMillis > 0) {
            copy.addProperty("disable", 1);
            copy.addProperty("expireTime", System.currentTimeMillis() + disableMillis);
        }
        return copy;
    }

    private static String sign(Map<String, String> params) {
        List<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(params.get(key));
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.append(APP_KEY).toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject ok(com.google.gson.JsonElement result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("message", "ok");
        reply.add("result", result);
        return reply;
    }

    private static JsonObject error(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        return reply;
    }
}
