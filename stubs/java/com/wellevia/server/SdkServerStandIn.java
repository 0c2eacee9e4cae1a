/*
 * Stand-in for the servers the login SDK talks to, which can't be had here: the SDK server (config,
 * guest / third-party / phone / code login and bind, passwords, records; the SMS it "sends" is
 * printed and kept, see lastSmsCode) on http://127.0.0.1:18080, and Google's OAuth
 * sign-in (authorization, token and revoke endpoints) on https://127.0.0.1:18443 with a
 * certificate made for the run (trust it through clientSslContext() or trustStorePath(), a PKCS12
 * store with the password "standin"). Everything it is sent stays
 * in memory; the activity SDK's server is ActivityServerStandIn, under /activity. The addresses are the SDK's settings in src/main/res/values/config.xml.
 */
package com.wellevia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SdkServerStandIn {

    public static final int SDK_PORT = 18080;
    public static final int OAUTH_PORT = 18443;
    private static final String ISSUER = "https://127.0.0.1:" + OAUTH_PORT;
    private static final char[] PASSWORD = "standin".toCharArray();

    private final HttpServer sdkServer;
    private final HttpsServer oauthServer;
    private final SSLContext sslContext;
    private final File trustStore;

    /** uid -> user; "type:thirdId" -> uid; device id -> guest uid; token -> uid. */
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, String> thirdAccounts = new ConcurrentHashMap<>();
    private final Map<String, String> deviceGuests = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final List<JsonObject> records = new ArrayList<>();
    /** "cc phone" -> uid; "cc phone" -> the last SMS code sent there; share code -> uid. */
    private final Map<String, String> phones = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> shareCodes = new ConcurrentHashMap<>();
    /** uid -> its share code; uid -> device id -> the device as the server lists it. */
    private final Map<String, String> userShareCodes = new ConcurrentHashMap<>();
    private final Map<String, Map<String, JsonObject>> devices = new ConcurrentHashMap<>();
    /** The header of the call being answered. */
    private final ThreadLocal<JsonObject> callHeader = new ThreadLocal<>();
    private final KeyPair passwordKeys;
    private volatile String lastSmsCode;
    /** OAuth: code -> authorization request; issued ID tokens; live access tokens. */
    private final Map<String, Map<String, String>> codes = new ConcurrentHashMap<>();
    private final Map<String, Boolean> idTokens = new ConcurrentHashMap<>();
    private final Map<String, Boolean> accessTokens = new ConcurrentHashMap<>();
    private int nextUid = 100001;
    private final ActivityServerStandIn activityServer = new ActivityServerStandIn();

    private SdkServerStandIn() throws Exception {
        trustStore = File.createTempFile("standin", ".p12");
        trustStore.deleteOnExit();
        sslContext = makeSslContext(trustStore);
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        passwordKeys = rsa.generateKeyPair();
        sdkServer = HttpServer.create(new InetSocketAddress("127.0.0.1", SDK_PORT), 0);
        sdkServer.createContext("/", this::handleSdk);
        sdkServer.createContext("/activity/", activityServer);
        sdkServer.createContext("/cos/", activityServer::handleCos);
        sdkServer.createContext("/api/", activityServer::handleAsset);
        sdkServer.createContext("/moment/", activityServer::handleMoment);
        sdkServer.setExecutor(Executors.newCachedThreadPool());
        oauthServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", OAUTH_PORT), 0);
        oauthServer.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        oauthServer.createContext("/", this::handleOauth);
        oauthServer.setExecutor(Executors.newCachedThreadPool());
        sdkServer.start();
        oauthServer.start();
    }

    public static SdkServerStandIn start() throws Exception {
        return new SdkServerStandIn();
    }

    public void stop() {
        sdkServer.stop(0);
        oauthServer.stop(0);
    }

    /** Trusts this stand-in's certificate (and only it). */
    public SSLContext clientSslContext() {
        return sslContext;
    }

    public String trustStorePath() {
        return trustStore.getPath();
    }

    /** The records the SDK uploaded, oldest first. */
    public synchronized List<JsonObject> records() {
        return new ArrayList<>(records);
    }

    /** The activity server under /activity. */
    public ActivityServerStandIn activityServer() {
        return activityServer;
    }

    /** The verify code the last SMS carried, or null. */
    public String lastSmsCode() {
        return lastSmsCode;
    }

    /** The user as the server keeps it, or null. */
    public synchronized JsonObject user(String uid) {
        JsonObject user = users.get(uid);
        return user == null ? null : user.deepCopy();
    }

    /** Marks the account deleted; its next login offers recovery. */
    public synchronized void deleteAccount(String uid) {
        users.get(uid).addProperty("deleted", true);
    }

    /** Issues a share code that logs the user in, in place of the one before. */
    public synchronized String issueShareCode(String uid) {
        String code = newCode();
        String old = userShareCodes.put(uid, code);
        if (old != null) {
            shareCodes.remove(old);
        }
        shareCodes.put(code, uid);
        return code;
    }

    // ---- SDK server ----

    private void handleSdk(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            String path = exchange.getRequestURI().getPath();
            JsonObject body = JsonParser.parseString(read(exchange)).getAsJsonObject();
            JsonObject header = body.getAsJsonObject("header");
            JsonObject data = body.getAsJsonObject("data");
            callHeader.set(header);
            switch (path) {
                case "/config":
                    reply = ok(config());
                    break;
                case "/login/guest":
                    reply = guestLogin(header, data);
                    break;
                case "/login/third":
                    reply = thirdLogin(data, null);
                    break;
                case "/login/third/bind":
                    reply = bindThird(data);
                    break;
                case "/sms/send":
                    reply = sendSms(data);
                    break;
                case "/phone/check":
                    reply = checkPhone(data);
                    break;
                case "/phone/login/pwd":
                    reply = phonePasswordLogin(data);
                    break;
                case "/phone/login/sms":
                    reply = phoneSmsLogin(data);
                    break;
                case "/phone/bind":
                    reply = bindPhone(data);
                    break;
                case "/phone/password/reset":
                    reply = resetPassword(data);
                    break;
                case "/login/mcode":
                    reply = codeLogin(data, false);
                    break;
                case "/login/scode":
                    reply = codeLogin(data, true);
                    break;
                case "/account/recover":
                    reply = recoverAccount(data);
                    break;
                case "/sharecode/query":
                case "/sharecode/create":
                case "/guest/exist":
                case "/guest/delete":
                case "/devices":
                case "/device/delete":
                    reply = userCenter(path, header, data);
                    break;
                case "/records":
                    reply = saveRecords(data.getAsJsonArray("records"));
                    break;
                default:
                    reply = error(404, "no such call: " + path);
            }
        } catch (RuntimeException e) {
            reply = error(400, "bad request: " + e);
        }
        send(exchange, 200, "application/json", reply.toString());
    }

    private JsonObject config() {
        JsonObject config = new JsonObject();
        JsonArray domains = new JsonArray();
        domains.add("http://127.0.0.1:" + SDK_PORT);
        config.add("domains", domains);
        JsonArray loginTypes = new JsonArray();
        loginTypes.add(0);
        loginTypes.add(1);
        loginTypes.add(3);
        loginTypes.add(7);
        loginTypes.add(13);
        loginTypes.add(18);
        config.add("loginTypes", loginTypes);
        config.addProperty("languageDefault", "en");
        JsonArray languages = new JsonArray();
        languages.add("en");
        languages.add("fr");
        languages.add("ja");
        config.add("languages", languages);
        config.addProperty("urlHelp", "http://127.0.0.1:" + SDK_PORT + "/help");
        config.addProperty("urlProtocol", "http://127.0.0.1:" + SDK_PORT + "/legal");
        config.addProperty("kgRoleLoginLog", 1);
        config.addProperty("roleLoginLogInterval", 600);
        config.addProperty("networkTimeout", 5);
        config.addProperty("kgShareCode", 1);
        config.addProperty("kgUnbind", 0);
        config.addProperty("clientPublicKey", Base64.getEncoder().encodeToString(passwordKeys.getPublic().getEncoded()));
        config.addProperty("timestamp", (int) (System.currentTimeMillis() / 1000L));
        return config;
    }

    private synchronized JsonObject guestLogin(JsonObject header, JsonObject data) {
        String device = header.get("udid").getAsString();
        String uid = data.get("reuse").getAsBoolean() ? deviceGuests.get(device) : null;
        if (uid == null) {
            uid = newUser(0, "Guest");
            deviceGuests.put(device, uid);
        }
        return ok(loginBean(uid, 0));
    }

    /** Logs in (or, with a uid, binds) the third-party account; Google accounts need our ID token. */
    private synchronized JsonObject thirdLogin(JsonObject data, String bindUid) {
        int loginType = data.get("loginType").getAsInt();
        JsonObject third = data.getAsJsonObject("third");
        String thirdId = third.get("thirdId").getAsString();
        if ((loginType == 1 || loginType == 3) && !idTokens.containsKey(third.get("thirdToken").getAsString())) {
            return error(1002, "third-party token not valid");
        }
        String key = loginType + ":" + thirdId;
        String uid = thirdAccounts.get(key);
        if (bindUid != null) {
            if (uid != null && !uid.equals(bindUid)) {
                return error(1003, "third-party account is bound to another user");
            }
            uid = bindUid;
        } else if (uid == null) {
            uid = newUser(loginType, third.has("name") ? third.get("name").getAsString() : "");
        }
        if (!thirdAccounts.containsKey(key)) {
            thirdAccounts.put(key, uid);
            JsonObject bound = new JsonObject();
            bound.addProperty("thirdType", String.valueOf(data.get("loginType").getAsInt()));
            bound.addProperty("thirdId", thirdId);
            users.get(uid).getAsJsonArray("thirdUsers").add(bound);
        }
        return ok(loginBean(uid, loginType));
    }

    private JsonObject bindThird(JsonObject data) {
        String uid = data.get("uid").getAsString();
        if (!loggedIn(data)) {
            return error(1001, "not logged in");
        }
        return thirdLogin(data, uid);
    }

    private static String phoneKey(JsonObject data) {
        return data.get("countryCode").getAsString() + " " + data.get("phone").getAsString();
    }

    private JsonObject sendSms(JsonObject data) {
        String code = String.valueOf(100000 + new Random().nextInt(900000));
        smsCodes.put(phoneKey(data), code);
        lastSmsCode = code;
        System.out.println("  (SMS to " + phoneKey(data) + ": verify code " + code + ")");
        return ok(new JsonObject());
    }

    /** Takes the code sent to the phone; false when it is not the one sent. */
    private boolean takeSmsCode(JsonObject data) {
        return smsCodes.remove(phoneKey(data), data.get("smsCode").getAsString());
    }

    /** Sends the verify code at once when the login can't use the password (none, or no SDK token). */
    private synchronized JsonObject checkPhone(JsonObject data) {
        String uid = phones.get(phoneKey(data));
        int subCode = uid != null && users.get(uid).get("passwordExist").getAsInt() == 1 ? 2 : 1;
        if (subCode == 1 || sessions.get(data.get("token").getAsString()) == null) {
            sendSms(data);
        }
        JsonObject result = new JsonObject();
        result.addProperty("subCode", subCode);
        return ok(result);
    }

    private synchronized JsonObject phonePasswordLogin(JsonObject data) {
        String key = data.get("token").getAsString();
        String uid = phones.get(phoneKey(data));
        if (sessions.get(key) == null || uid == null) {
            return error(1006, "wrong phone or password");
        }
        try {
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8)), "AES"));
            String password = new String(aes.doFinal(Base64.getDecoder().decode(data.get("password").getAsString())), StandardCharsets.UTF_8);
            if (!password.equals(users.get(uid).get("password").getAsString())) {
                return error(1006, "wrong phone or password");
            }
        } catch (Exception e) {
            return error(1006, "wrong phone or password");
        }
        return ok(loginBean(uid, 7));
    }

    private synchronized JsonObject phoneSmsLogin(JsonObject data) {
        if (!takeSmsCode(data)) {
            return error(1004, "the verify code is wrong");
        }
        String uid = phones.get(phoneKey(data));
        if (uid == null) {
            uid = newUser(7, phoneKey(data));
            setPhone(uid, data);
        }
        JsonObject bean = loginBean(uid, 7);
        bean.addProperty("needSetPassword", users.get(uid).get("passwordExist").getAsInt() == 1 ? 0 : 1);
        return ok(bean);
    }

    private void setPhone(String uid, JsonObject data) {
        if (!phones.containsValue(uid)) {
            JsonObject bound = new JsonObject();
            bound.addProperty("thirdType", "7");
            bound.addProperty("thirdId", phoneKey(data));
            users.get(uid).getAsJsonArray("thirdUsers").add(bound);
        }
        users.get(uid).addProperty("phoneNumber", data.get("phone").getAsString());
        users.get(uid).addProperty("countryCode", data.get("countryCode").getAsString());
        phones.put(phoneKey(data), uid);
    }

    private synchronized JsonObject bindPhone(JsonObject data) {
        String uid = data.get("uid").getAsString();
        if (!loggedIn(data)) {
            return error(1001, "not logged in");
        }
        String owner = phones.get(phoneKey(data));
        if (owner != null && !owner.equals(uid)) {
            return error(1007, "the phone is bound to another account");
        }
        if (!takeSmsCode(data)) {
            return error(1004, "the verify code is wrong");
        }
        setPhone(uid, data);
        return ok(loginBean(uid, users.get(uid).get("type").getAsInt()));
    }

    private synchronized JsonObject resetPassword(JsonObject data) {
        String uid = phones.get(phoneKey(data));
        if (uid == null || !takeSmsCode(data)) {
            return error(1004, "the verify code is wrong");
        }
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, passwordKeys.getPrivate());
            String password = new String(rsa.doFinal(Base64.getDecoder().decode(data.get("password").getAsString())), StandardCharsets.UTF_8);
            users.get(uid).addProperty("password", password);
            users.get(uid).addProperty("passwordExist", 1);
        } catch (Exception e) {
            return error(1005, "the password could not be read");
        }
        return ok(new JsonObject());
    }

    private synchronized JsonObject codeLogin(JsonObject data, boolean shareCode) {
        String code = data.get("code").getAsString().trim().toUpperCase();
        String uid = shareCode ? shareCodes.get(code) : null;
        for (JsonObject user : users.values()) {
            if (!shareCode && code.equals(user.get("inheritCode").getAsString())) {
                uid = user.get("uid").getAsString();
            }
        }
        if (uid == null) {
            return error(1008, "the code is not valid");
        }
        return ok(loginBean(uid, shareCode ? 18 : 13));
    }

    private synchronized JsonObject recoverAccount(JsonObject data) {
        String uid = data.get("uid").getAsString();
        if (!loggedIn(data)) {
            return error(1001, "not logged in");
        }
        users.get(uid).addProperty("deleted", false);
        return ok(loginBean(uid, users.get(uid).get("type").getAsInt()));
    }

    /** The user center's calls, each for the user the uid and token logged in. */
    private synchronized JsonObject userCenter(String path, JsonObject header, JsonObject data) {
        String uid = data.get("uid").getAsString();
        if (!loggedIn(data)) {
            return error(1001, "not logged in");
        }
        String device = header.get("udid").getAsString();
        String guest = deviceGuests.get(device);
        JsonObject result = new JsonObject();
        switch (path) {
            case "/sharecode/query":
                result.addProperty("shareCode", userShareCodes.getOrDefault(uid, ""));
                return ok(result);
            case "/sharecode/create":
                result.addProperty("shareCode", issueShareCode(uid));
                return ok(result);
            case "/guest/exist":
                result.addProperty("exist", guest != null && !users.get(guest).get("deleted").getAsBoolean() ? 1 : 0);
                return ok(result);
            case "/guest/delete":
                if (guest == null) {
                    return error(1009, "this device has no guest account");
                }
                deleteAccount(guest);
                return ok(result);
            case "/devices":
                JsonArray list = new JsonArray();
                for (JsonObject each : devices.getOrDefault(uid, new HashMap<>()).values()) {
                    if (each.get("shareCode").getAsBoolean() == data.get("shareCode").getAsBoolean()) {
                        JsonObject shown = each.deepCopy();
                        shown.addProperty("isSelf", device.equals(each.get("deviceId").getAsString()) ? 1 : 0);
                        list.add(shown);
                    }
                }
                return ok(list);
            default:
                if (devices.getOrDefault(uid, new HashMap<>()).remove(data.get("deviceId").getAsString()) == null) {
                    return error(1010, "no such device");
                }
                return ok(result);
        }
    }

    private static String newCode() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 8).toUpperCase();
    }

    /** Whether the call's token is a session of the call's uid. */
    private boolean loggedIn(JsonObject data) {
        return data.get("uid").getAsString().equals(sessions.get(data.get("token").getAsString()));
    }

    private String newUser(int type, String name) {
        String uid = String.valueOf(nextUid++);
        JsonObject user = new JsonObject();
        user.addProperty("uid", uid);
        user.addProperty("type", String.valueOf(type));
        user.addProperty("name", name);
        user.addProperty("passwordExist", 0);
        user.addProperty("password", "");
        user.addProperty("inheritCode", newCode());
        user.addProperty("deleted", false);
        user.add("thirdUsers", new JsonArray());
        users.put(uid, user);
        return uid;
    }

    private JsonObject loginBean(String uid, int loginType) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, uid);
        JsonObject user = users.get(uid).deepCopy();
        user.remove("password");
        user.addProperty("token", token);
        JsonObject header = callHeader.get();
        if (header != null) {
            JsonObject device = new JsonObject();
            device.addProperty("deviceId", header.get("udid").getAsString());
            device.addProperty("deviceName", header.has("deviceName") ? header.get("deviceName").getAsString() : "");
            device.addProperty("osType", header.has("osType") ? header.get("osType").getAsInt() : 2);
            device.addProperty("lastLoginTime", System.currentTimeMillis());
            device.addProperty("shareCode", loginType == 18);
            devices.computeIfAbsent(uid, k -> new ConcurrentHashMap<>()).put(header.get("udid").getAsString(), device);
        }
        JsonObject bean = new JsonObject();
        bean.addProperty("uid", uid);
        bean.addProperty("token", token);
        bean.addProperty("loginType", loginType);
        if (user.remove("deleted").getAsBoolean()) {
            bean.addProperty("clientDeleted", 1);
            bean.addProperty("recoverExpireMessage", "This account was deleted. It can be recovered for 30 more days.");
        }
        bean.add("userInfo", user);
        return bean;
    }

    private synchronized JsonObject saveRecords(JsonArray sent) {
        for (JsonElement record : sent) {
            records.add(record.getAsJsonObject());
        }
        JsonObject result = new JsonObject();
        result.addProperty("count", sent.size());
        return ok(result);
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("msg", "ok");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }

    // ---- Google OAuth sign-in ----

    private void handleOauth(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/auth")) {
            authorize(exchange);
            return;
        }
        Map<String, String> form = parseForm(read(exchange));
        if (path.endsWith("/token")) {
            JsonObject reply = exchangeCode(form);
            send(exchange, reply.has("error") ? 400 : 200, "application/json", reply.toString());
        } else if (path.endsWith("/revoke")) {
            // The token is read only from the form body, so a token sent in the query string is
            // not found and gets 400 here; Google's revoke endpoint also accepts the token as a
            // query parameter.
            boolean known = accessTokens.remove(String.valueOf(form.get("token"))) != null;
            send(exchange, known ? 200 : 400, "application/json", known ? "{}" : "{\"error\":\"invalid_token\"}");
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    /** The browser's sign-in page: signs in login_hint (or a default account) and redirects back. */
    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> request = parseForm(exchange.getRequestURI().getRawQuery());
        // Only response_type and the presence of redirect_uri are checked, so any client_id and
        // redirect_uri get a code here; Google refuses a redirect_uri that is not registered for
        // the client.
        if (!"code".equals(request.get("response_type")) || request.get("redirect_uri") == null) {
            send(exchange, 400, "text/plain", "bad authorization request");
            return;
        }
        if (request.get("login_hint") == null) {
            request.put("login_hint", "player@example.com");
        }
        String code = UUID.randomUUID().toString();
        codes.put(code, request);
        String location = request.get("redirect_uri") + "?code=" + code
                + "&state=" + URLEncoder.encode(String.valueOf(request.get("state")), "UTF-8");
        exchange.getResponseHeaders().add("Location", location);
        send(exchange, 302, "text/plain", "");
    }

    private JsonObject exchangeCode(Map<String, String> form) {
        Map<String, String> request = codes.remove(String.valueOf(form.get("code")));
        if (request == null || !"authorization_code".equals(form.get("grant_type"))
                || !request.get("client_id").equals(form.get("client_id"))
                || !request.get("redirect_uri").equals(form.get("redirect_uri"))
                || !pkceMatches(request, form.get("code_verifier"))) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_grant");
            return error;
        }
        String email = request.get("login_hint");
        long now = System.currentTimeMillis() / 1000L;
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", ISSUER);
        claims.addProperty("sub", subjectOf(email));
        claims.addProperty("aud", request.get("client_id"));
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + 3600);
        if (request.get("nonce") != null) {
            claims.addProperty("nonce", request.get("nonce"));
        }
        claims.addProperty("email", email);
        claims.addProperty("name", email.substring(0, email.indexOf('@')));
        claims.addProperty("picture", "");
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // The ID token's header says alg none and its signature part is empty, whereas Google's ID
        // tokens are RS256-signed. A client that verifies the signature will refuse this token;
        // thirdLogin accepts it only because the exact string was recorded in idTokens.
        String idToken = b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
        String accessToken = UUID.randomUUID().toString();
        idTokens.put(idToken, true);
        accessTokens.put(accessToken, true);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", accessToken);
        reply.addProperty("token_type", "Bearer");
        reply.addProperty("expires_in", 3600);
        reply.addProperty("id_token", idToken);
        reply.addProperty("scope", request.get("scope"));
        return reply;
    }

    private static boolean pkceMatches(Map<String, String> request, String verifier) {
        String challenge = request.get("code_challenge");
        if (challenge == null) {
            return true;
        }
        if (verifier == null) {
            return false;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return challenge.equals(Base64.getUrlEncoder().withoutPadding().encodeToString(hash));
        } catch (Exception e) {
            return false;
        }
    }

    private static String subjectOf(String email) {
        // The sub is the absolute value of the lowercased email's hashCode plus 100000000000, so
        // the same email always gets the same sub, in any letter case. Google's sub is the
        // account's own id and does not change when the account's email does.
        return String.valueOf(Math.abs((long) email.toLowerCase().hashCode()) + 100000000000L);
    }

    // ---- plumbing ----

    private static SSLContext makeSslContext(File store) throws Exception {
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return values;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
