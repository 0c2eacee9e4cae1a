/*
 * Plays the device and the game around the SDK under Robolectric. The constructor starts the
 * shared HTTPS server once per process, installs a browser and builds the game activity; every
 * ILoginCallBack call is recorded as a string in calls, which nextCall reads in order. waitFor is
 * the loop everything else uses. On each turn it runs the main looper, builds the activities the
 * SDK started as screens stacked above the game, drops the finished ones, and then checks the
 * condition. Player actions (views, clicks, typing, back, pickers, browser sign-in, page bridge
 * messages) find their target through top() and then run the device.
 */
package com.zenbevio.connect;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.wellevia.activity.dialog.ActivityDialog;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.ui.ActivityPhone;
import com.wellevia.global.core.ui.WebViewProxyActivity;
import com.wellevia.global.login.base.BaseLoginActivity;
import com.wellevia.server.SdkServerStandIn;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

/**
 * The device and the game around the SDK: the game's activity, a browser, the servers (the
 * stand-in) and the game's login callback, which writes down every call it gets. The SDK's screens
 * that get started run on it, the last one on top; the player clicks, types and goes back there.
 */
class GameDevice implements ILoginCallBack {

    /**
     * Shared by every instance and test in the process; it is created once under the class lock,
     * so the trust store properties and the default SSL factory are set only once.
     */
    private static SdkServerStandIn server;

    /**
     * Each entry is the callback name followed by its arguments, joined by spaces, e.g.
     * "onLoginFail 3 msg google".
     */
    final List<String> calls = new ArrayList<>();
    final Activity game;
    /**
     * SDK activities built by runScreens; the last entry is the top screen.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private String clipboard;
    /**
     * Counter shared by pickPicture and pickFiles, so every content Uri and cache file name is
     * unique within one device.
     */
    private int pictures;
    /**
     * Index of the next entry of calls that nextCall has not returned.
     */
    private int read;

    GameDevice() throws Exception {
        synchronized (GameDevice.class) {
            if (server == null) {
                server = SdkServerStandIn.start();
                // The trust store holds the server's certificate, so HTTPS clients that read these
                // properties accept it.
                System.setProperty("javax.net.ssl.trustStore", server.trustStorePath());
                System.setProperty("javax.net.ssl.trustStorePassword", "standin");
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                // HttpsURLConnection created later uses the server's client context by default.
                HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSslContext().getSocketFactory());
            }
        }
        installBrowser();
        // setup() takes the activity through create, start and resume, so it can start activities
        // and receive results.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The SDK's statics outlive a test: each test starts as a fresh game start. */
    static GameDevice freshStart() throws Exception {
        // Only globalSDKPlatform is cleared, through reflection; the SDK's other statics keep
        // their values.
        Field platform = UnityConnect.class.getDeclaredField("globalSDKPlatform");
        platform.setAccessible(true);
        platform.set(null, null);
        return new GameDevice();
    }

    /** A fresh game start whose SDK init finished, with the server's config (login types) applied. */
    static GameDevice started() throws Exception {
        // Sets the last SMS send time a minute back in nanoTime units, so any check against it
        // sees sixty seconds already gone.
        ActivityPhone.smsSendTimeStamp = System.nanoTime() - 60_000_000_000L;
        GameDevice device = freshStart();
        UnityConnect.init(device.game, false, device);
        // A start counts only if the first callback is onInitSuccess within ten seconds and the
        // login types include "phone" within five more; anything else throws.
        if (!"onInitSuccess".equals(device.nextCall(10000))
                || !device.waitFor(() -> SdkManager.getInstance().getLoginTypes().contains("phone"), 5000)) {
            throw new IllegalStateException("the SDK did not start");
        }
        return device;
    }

    SdkServerStandIn server() {
        return server;
    }

    /** A browser app, which AppAuth's sign-in needs on the device. */
    private static void installBrowser() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo browser = new PackageInfo();
        browser.packageName = "com.example.browser";
        browser.signatures = new Signature[]{new Signature("0102030405")};
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = browser.packageName;
        // Installs a package with one signature, then registers an activity answering browsable
        // VIEW intents for http and https, so a query for a browsable http intent finds it.
        shadowOf(app.getPackageManager()).installPackage(browser);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = browser.packageName;
        info.activityInfo.name = "com.example.browser.Main";
        info.filter = new IntentFilter(Intent.ACTION_VIEW);
        info.filter.addCategory(Intent.CATEGORY_BROWSABLE);
        info.filter.addDataScheme("http");
        info.filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.fromParts("http", "", null)), info);
    }

    /**
     * Runs the main thread until the condition holds or the time is up; says which. The device's
     * clock goes on as the real one does, so delayed work runs when it is due.
     */
    static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        // Real time drives the device clock: each turn the paused main looper is advanced by the
        // milliseconds elapsed since the last turn, so delayed tasks run when due.
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // On timeout it returns without a final idle.
                return false;
            }
            long now = System.currentTimeMillis();
            ShadowLooper.idleMainLooper(now - last, java.util.concurrent.TimeUnit.MILLISECONDS);
            last = now;
            // The short sleep lets background threads progress between turns.
            Thread.sleep(10);
        }
        // After success, one more idle runs whatever is already due.
        ShadowLooper.idleMainLooper();
        return true;
    }

    /** Runs the main thread until the game has a callback not read yet; returns it, or null. */
    String nextCall(long millis) throws InterruptedException {
        // On timeout it returns null and leaves read unchanged, so the next call still sees the
        // same entry.
        return waitFor(() -> calls.size() > read, millis) ? calls.get(read++) : null;
    }

    /** The next callback, which must be a login success: its words (name, uid, token, method). */
    String[] loginSuccess() throws InterruptedException {
        String call = nextCall(10000);
        // The assertion message is the call itself, or "null" when none arrived.
        assertTrue(String.valueOf(call), call != null && call.startsWith("onLoginSuccess "));
        return call.split(" ");
    }

    /** Runs the device until an SDK screen (WebViewProxyActivity) is on top; says whether one came. */
    boolean sdkScreenShown(long millis) throws InterruptedException {
        return waitFor(() -> top() instanceof WebViewProxyActivity, millis);
    }

    /** Runs the device (main thread and screens) until the condition holds or the time is up. */
    boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        return runUntil(() -> {
            // Screens are run before each check, so a condition about top() sees activities
            // started during the last looper turn.
            runScreens();
            return condition.getAsBoolean();
        }, millis);
    }

    /** Starts the SDK screens that were asked for (a provider's sign-in host waits) and ends those that finished. */
    private void runScreens() {
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(game).peekNextStartedActivity();
        // Drains the game's started-activity queue, stopping at the first BaseLoginActivity
        // intent, which stays queued for signInWithBrowser to host.
        while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(BaseLoginActivity.class.getName()))) {
            shadowOf(game).getNextStartedActivity();
            String name = next.getComponent() == null ? "" : next.getComponent().getClassName();
            // Intents with no component or a class outside com.wellevia. are taken off the queue
            // without being run.
            if (name.startsWith("com.wellevia.")) {
                try {
                    // Built with the started intent so its extras are seen; a class that cannot be
                    // loaded becomes an IllegalStateException.
                    screens.add(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            next = shadowOf(game).peekNextStartedActivity();
        }
        // Loops over a copy because finished screens are removed during the loop; each is paused,
        // stopped and destroyed before removal.
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            if (screen.get().isFinishing()) {
                screen.pause().stop().destroy();
                screens.remove(screen);
            }
        }
    }

    /** The screen on top: the SDK's last screen, or the game. */
    Activity top() {
        return screens.isEmpty() ? game : screens.get(screens.size() - 1).get();
    }

    private View topWindow() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog is searched before the top activity, since it draws above it.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /**
     * The view shown on top with this id name (the SDK's, else Android's), or showing this text;
     * the device runs up to five seconds for it to show.
     */
    View view(String idName) throws InterruptedException {
        // A one-slot array lets the lambda keep the match; the search repeats every turn until the
        // view shows or five seconds pass.
        View[] found = new View[1];
        waitFor(() -> (found[0] = shown(idName)) != null, 5000);
        if (found[0] == null) {
            throw new IllegalArgumentException("no view " + idName + " is shown");
        }
        return found[0];
    }

    private View shown(String idName) {
        View found = null;
        for (String pkg : new String[]{top().getPackageName(), "android"}) {
            // getIdentifier returns 0 for an unknown name, so that package is skipped; the first
            // package whose id matches a shown view wins.
            int id = top().getResources().getIdentifier(idName, "id", pkg);
            if (found == null && id != 0) {
                found = find(topWindow(), id, idName);
            }
        }
        // When no id resolves or no view with it is shown, falls back to a TextView whose text
        // equals idName exactly.
        return found != null ? found : find(topWindow(), 0, idName);
    }

    private static View find(View view, int id, String text) {
        // A hidden view ends the search along its branch, so invisible views with the same id or
        // text are never returned.
        if (!view.isShown()) {
            return null;
        }
        // An id of 0 switches from matching the id to matching the text.
        if (id != 0 ? view.getId() == id : view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The player copies the text the view shows. */
    void copy(String idName) throws InterruptedException {
        clipboard = ((TextView) view(idName)).getText().toString();
    }

    /** The player taps the view, then the device runs until the time is up. */
    void click(String idName, long millis) throws InterruptedException {
        View view = view(idName);
        // A list row is tapped through the list's item click with its position and item id, as the
        // list would report a tap on it.
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            // Otherwise climbs to the nearest clickable ancestor, so a tap on a label reaches the
            // control that holds it.
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        }
        // The condition never holds, so this just runs the device for millis.
        waitFor(() -> false, millis);
    }

    /**
     * The player enters text in the view; "@sms" is the code of the last SMS the server sent,
     * "@clip" what the player copied.
     */
    void type(String idName, String text) throws InterruptedException {
        ((TextView) view(idName)).setText(word(text));
    }

    /** The text the player means: "@sms", "@clip", or the text itself. */
    String word(String text) {
        // "@sms" reads the server's code when type runs, not when the SMS was sent.
        return "@sms".equals(text) ? server.lastSmsCode() : "@clip".equals(text) ? clipboard : text;
    }

    /**
     * The system's photo picker the top screen opened answers with a picture holding a QR code of
     * the text (none for null), as a content Uri.
     */
    void pickPicture(String qrText) throws Exception {
        // A 400x400 white picture with the 300x300 QR matrix drawn at offset 50, leaving a
        // 50-pixel white border on every side.
        Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        if (qrText != null) {
            BitMatrix code = new QRCodeWriter().encode(qrText, BarcodeFormat.QR_CODE, 300, 300);
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 300; y++) {
                    picture.setPixel(50 + x, 50 + y, code.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/" + (++pictures));
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        // Answers the latest activity the top screen started for a result; when none was started,
        // picker is null and this throws.
        ShadowActivity.IntentForResult picker = shadowOf(top()).getNextStartedActivityForResult();
        shadowOf(top()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        waitFor(() -> false, 500);
    }

    /**
     * The system's picker the game opened answers with count pictures (PNGs, a colour each) or
     * videos; none for 0 (the player backs out). A video's first frame is one the device can show.
     */
    void pickFiles(String kind, int count) throws Exception {
        // the media store tells a picked file's type, as on a device
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new android.content.ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return uri.getPath().contains("/video/") ? "video/mp4" : "image/png";
            }

            @Override
            public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, android.content.ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        ClipData clip = null;
        for (int i = 0; i < count; i++) {
            // For three images the Uris take consecutive counter values, and the bitmaps are
            // 40x30, 41x30 and 42x30 with red 0, 60 and 120.
            Uri uri = Uri.parse("content://media/external/" + kind + "/media/" + (++pictures));
            Bitmap bitmap = Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(60 * i, 120, 200));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            // A video's content is the text "video N", where N is the counter value in its Uri.
            byte[] bytes = kind.equals("video") ? ("video " + pictures).getBytes(StandardCharsets.UTF_8) : png.toByteArray();
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                    .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
            if (kind.equals("video")) {
                // Registers the bitmap as the frame at time 0 for the cache file picked_N.mp4,
                // with the same N as the Uri.
                ShadowMediaMetadataRetriever.addFrame(RuntimeEnvironment.getApplication().getCacheDir() + "/picked_" + pictures + ".mp4", 0, bitmap);
            }
            ClipData.Item item = new ClipData.Item(uri);
            if (clip == null) {
                clip = new ClipData("picked", new String[]{kind + "/*"}, item);
            } else {
                clip.addItem(item);
            }
        }
        // Runs the device so the picker request is made before it is answered.
        waitFor(() -> false, 300);
        ShadowActivity.IntentForResult picker = shadowOf(game).getNextStartedActivityForResult();
        Intent answer = new Intent();
        if (clip != null) {
            // The first Uri goes in data as well as in the clip, so a reader of either finds it.
            answer.setData(clip.getItemAt(0).getUri()).setClipData(clip);
        }
        // count 0 sends RESULT_CANCELED with an empty intent, as when the player backs out.
        shadowOf(game).receiveResult(picker.intent, count == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
        waitFor(() -> false, 300);
    }

    /** Another device of the player's calls the SDK server; returns its answer's data. */
    JsonObject otherDevice(String path, JsonObject data) throws Exception {
        JsonObject header = new JsonObject();
        header.addProperty("udid", "other-device");
        header.addProperty("deviceName", "Other phone");
        header.addProperty("osType", 3);
        JsonObject body = new JsonObject();
        body.add("header", header);
        body.add("data", data);
        // Posts {"header":{...},"data":...} over plain HTTP with udid other-device, so the server
        // sees a second device; a 4xx or 5xx status makes getInputStream throw.
        HttpURLConnection call = (HttpURLConnection) new URL("http://127.0.0.1:" + SdkServerStandIn.SDK_PORT + path).openConnection();
        call.setDoOutput(true);
        call.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject reply = JsonParser.parseString(new String(call.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        return reply.getAsJsonObject("data");
    }

    /** Whether an activity page is shown over the game. */
    boolean pageOpen() {
        Fragment dialog = game.getFragmentManager().findFragmentByTag("activity");
        // The page counts as open only when the fragment tagged "activity" is an ActivityDialog
        // that is showing and has its view.
        return dialog instanceof ActivityDialog && ((ActivityDialog) dialog).isShowing() && dialog.getView() != null;
    }

    /** The WebView of the activity page shown over the game, or null. */
    WebView page() {
        if (!pageOpen()) {
            return null;
        }
        return find(game.getFragmentManager().findFragmentByTag("activity").getView(), WebView.class);
    }

    /** The first view of this type in the tree, or null. */
    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, checking a parent before its children, and returning the first match.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The page calls the SDK through the bridge (callbackId null: no answer wanted). */
    void pageCalls(WebView page, String handler, String data, String callbackId) throws InterruptedException {
        JsonObject message = new JsonObject();
        message.addProperty("handlerName", handler);
        // Null data is sent as JSON null; otherwise data must parse as JSON.
        message.add("data", data == null ? null : JsonParser.parseString(data));
        message.addProperty("callbackId", callbackId);
        pageSends(page, message);
    }

    /** The page answers the SDK's message with this id. */
    void pageAnswers(WebView page, String responseId, String data) throws InterruptedException {
        JsonObject message = new JsonObject();
        message.addProperty("responseId", responseId);
        message.addProperty("responseData", data);
        pageSends(page, message);
    }

    private void pageSends(WebView page, JsonObject message) throws InterruptedException {
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "wpjsbridge://message?data=" + Uri.encode(message.toString()));
        waitFor(() -> false, 300);
    }

    /** What the SDK last sent the page: the message the page's bridge got, or null. */
    static JsonObject pageGot(WebView page) {
        String script = page == null ? null : shadowOf(page).getLastEvaluatedJavascript();
        if (script == null) {
            return null;
        }
        // The argument starts right after "_handleMessageFromNative(" (25 characters) and ends
        // before the last ')'; it is a JSON string literal, parsed once to unquote it and again to
        // get the object.
        String quoted = script.substring(script.indexOf("_handleMessageFromNative(") + 25, script.lastIndexOf(')'));
        return JsonParser.parseString(JsonParser.parseString(quoted).getAsString()).getAsJsonObject();
    }

    /** The player presses back, then the device runs until the time is up. */
    void back(long millis) throws InterruptedException {
        top().onBackPressed();
        waitFor(() -> false, millis);
    }

    /** Writes a PNG of what the top window shows. */
    void shot(String file) throws Exception {
        View window = topWindow();
        // Drawn at the window's current size; a window with zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Plays the device through a provider sign-in the SDK started: opens the SDK's login activity,
     * and plays the browser on the sign-in page (signing in email) and delivers its redirect.
     * Returns false when no sign-in page was opened.
     */
    boolean signInWithBrowser(String email) throws Exception {
        return signInWithBrowser(email, false);
    }

    /** As signInWithBrowser; with staleCode the redirect carries a code the server does not know. */
    boolean signInWithBrowser(String email, boolean staleCode) throws Exception {
        Intent hostIntent = shadowOf(game).peekNextStartedActivity();
        BaseLoginActivity host;
        // Two starting points: the game queued a BaseLoginActivity intent, which runScreens leaves
        // in place, and it is built here as the host; or the top screen already is one, with a
        // pending for-result intent carrying authRequest.
        if (hostIntent != null && BaseLoginActivity.class.getName().equals(hostIntent.getComponent().getClassName())) {
            shadowOf(game).getNextStartedActivity();
            host = Robolectric.buildActivity(BaseLoginActivity.class, hostIntent).setup().get();
        } else if (top() instanceof BaseLoginActivity && shadowOf(top()).peekNextStartedActivityForResult() != null
                && shadowOf(top()).peekNextStartedActivityForResult().intent.getStringExtra("authRequest") != null) {
            host = (BaseLoginActivity) top();
        } else {
            return false;
        }
        ShadowActivity.IntentForResult page;
        do {
            // Skips for-result intents without authRequest until the sign-in page's intent; when
            // none is left, returns false.
            page = shadowOf(host).getNextStartedActivityForResult();
            if (page == null) {
                return false;
            }
        } while (page.intent.getStringExtra("authRequest") == null);
        Intent pageIntent = page.intent;
        AuthorizationRequest request = AuthorizationRequest.jsonDeserialize(pageIntent.getStringExtra("authRequest"));
        HttpURLConnection browser = (HttpURLConnection) new URL(request.toUri().buildUpon()
                .appendQueryParameter("login_hint", email).build().toString()).openConnection();
        // Redirects are not followed, so the Location header of the server's reply is the redirect
        // a browser would be sent to.
        browser.setInstanceFollowRedirects(false);
        String redirect = browser.getHeaderField("Location");
        browser.disconnect();
        Intent result = new AuthorizationResponse.Builder(request)
                .fromUri(Uri.parse(staleCode ? redirect.replaceFirst("code=[^&]*", "code=stale") : redirect)).build().toIntent();
        // Delivered to the host as the answer to the sign-in page's intent.
        shadowOf(host).receiveResult(pageIntent, Activity.RESULT_OK, result);
        return true;
    }

    /**
     * Each callback appends one entry to calls, which nextCall and loginSuccess read in order.
     */
    @Override
    public void onInitSuccess() {
        calls.add("onInitSuccess");
    }

    @Override
    public void onLogoutSuccess() {
        calls.add("onLogoutSuccess");
    }

    @Override
    public void onLogoutFail(int code, String msg) {
        calls.add("onLogoutFail " + code + " " + msg);
    }

    @Override
    public void onLoginSuccess(String uid, String token, String method) {
        calls.add("onLoginSuccess " + uid + " " + token + " " + method);
    }

    @Override
    public void onLoginFail(int code, String msg, String method) {
        calls.add("onLoginFail " + code + " " + msg + " " + method);
    }

    @Override
    public void onLoginCancel() {
        calls.add("onLoginCancel");
    }

    @Override
    public void onOpenUserCenterSuccess() {
        calls.add("onOpenUserCenterSuccess");
    }

    @Override
    public void onOpenUserCenterFail() {
        calls.add("onOpenUserCenterFail");
    }
}
