package com.zenbevio.connect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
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

    private static SdkServerStandIn server;

    final List<String> calls = new ArrayList<>();
    final Activity game;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private int read;

    GameDevice() throws Exception {
        synchronized (GameDevice.class) {
            if (server == null) {
                server = SdkServerStandIn.start();
                System.setProperty("javax.net.ssl.trustStore", server.trustStorePath());
                System.setProperty("javax.net.ssl.trustStorePassword", "standin");
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                HttpsURLConnection.setDefaultSSLSocketFactory(server.clientSslContext().getSocketFactory());
            }
        }
        installBrowser();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The SDK's statics outlive a test: each test starts as a fresh game start. */
    static GameDevice freshStart() throws Exception {
        Field platform = UnityConnect.class.getDeclaredField("globalSDKPlatform");
        platform.setAccessible(true);
        platform.set(null, null);
        return new GameDevice();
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

    /** Runs the main thread until the condition holds or the time is up; says which. */
    static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        return true;
    }

    /** Runs the main thread until the game has a callback not read yet; returns it, or null. */
    String nextCall(long millis) throws InterruptedException {
        return waitFor(() -> calls.size() > read, millis) ? calls.get(read++) : null;
    }

    /** Runs the device (main thread and screens) until the condition holds or the time is up. */
    boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        return runUntil(() -> {
            runScreens();
            return condition.getAsBoolean();
        }, millis);
    }

    /** Starts the SDK screens that were asked for (a provider's sign-in host waits) and ends those that finished. */
    private void runScreens() {
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(game).peekNextStartedActivity();
        while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().equals(BaseLoginActivity.class.getName()))) {
            shadowOf(game).getNextStartedActivity();
            String name = next.getComponent() == null ? "" : next.getComponent().getClassName();
            if (name.startsWith("com.wellevia.")) {
                try {
                    screens.add(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            next = shadowOf(game).peekNextStartedActivity();
        }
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
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** The view shown on top with this id name (the SDK's, else Android's). */
    View view(String idName) {
        int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
        if (id == 0) {
            id = top().getResources().getIdentifier(idName, "id", "android");
        }
        View found = find(topWindow(), id);
        if (found == null) {
            throw new IllegalArgumentException("no view " + idName + " is shown");
        }
        return found;
    }

    private static View find(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The player taps the view, then the device runs until the time is up. */
    void click(String idName, long millis) throws InterruptedException {
        view(idName).performClick();
        waitFor(() -> false, millis);
    }

    /** The player enters text in the view; "@sms" is the code of the last SMS the server sent. */
    void type(String idName, String text) {
        ((TextView) view(idName)).setText("@sms".equals(text) ? server.lastSmsCode() : text);
    }

    /** The player presses back, then the device runs until the time is up. */
    void back(long millis) throws InterruptedException {
        top().onBackPressed();
        waitFor(() -> false, millis);
    }

    /** Writes a PNG of what the top window shows. */
    void shot(String file) throws Exception {
        View window = topWindow();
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
        Intent hostIntent = shadowOf(game).getNextStartedActivity();
        if (hostIntent == null || !BaseLoginActivity.class.getName().equals(hostIntent.getComponent().getClassName())) {
            return false;
        }
        BaseLoginActivity host = Robolectric.buildActivity(BaseLoginActivity.class, hostIntent).setup().get();
        ShadowActivity.IntentForResult page;
        do {
            page = shadowOf(host).getNextStartedActivityForResult();
            if (page == null) {
                return false;
            }
        } while (page.intent.getStringExtra("authRequest") == null);
        Intent pageIntent = page.intent;
        AuthorizationRequest request = AuthorizationRequest.jsonDeserialize(pageIntent.getStringExtra("authRequest"));
        HttpURLConnection browser = (HttpURLConnection) new URL(request.toUri().buildUpon()
                .appendQueryParameter("login_hint", email).build().toString()).openConnection();
        browser.setInstanceFollowRedirects(false);
        String redirect = browser.getHeaderField("Location");
        browser.disconnect();
        Intent result = new AuthorizationResponse.Builder(request).fromUri(Uri.parse(redirect)).build().toIntent();
        shadowOf(host).receiveResult(pageIntent, Activity.RESULT_OK, result);
        return true;
    }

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
