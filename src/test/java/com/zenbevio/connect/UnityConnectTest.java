/*
 * Tests UnityConnect's static entry points as a Unity game calls them: init with language and
 * debug toasts, the server's config, logins of each kind, logout and event tracking. A GameDevice
 * is passed in as the listener and records each callback as a string, which nextCall returns in
 * order. Each test starts from GameDevice.freshStart and most call init first, waiting for
 * onInitSuccess before anything else. The login helper finishes non-guest logins with a browser
 * sign-in by email and returns the success record, whose element 1 is the uid, element 2 a value
 * that changes on each login and element 3 the login type.
 */
package com.zenbevio.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.google.gson.JsonObject;
import com.wellevia.global.core.bean.Header;
import com.wellevia.global.core.config.ConfigCache;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.utils.DomainConfigUtils;
import com.wellevia.global.core.utils.LocaleUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * All tests here share one sandbox, so settings such as the language are put back at the end of
 * the test that changes them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // one sandbox for all tests that share the server stand-in
public class UnityConnectTest {

    private GameDevice device;

    @Before
    public void setUp() throws Exception {
        device = GameDevice.freshStart();
    }

    private void init() throws Exception {
        // Init with debug off returns 10001 at once, while success arrives later as a callback.
        assertEquals("10001", UnityConnect.init(device.game, false, device));
        assertEquals("onInitSuccess", device.nextCall(10000));
    }

    @Test
    public void initAppliesTheLanguageAndShowsDebugToasts() throws Exception {
        UnityConnect.setLanguage("fr", "CA");
        // With debug on, the init callback's name is also shown as a toast.
        UnityConnect.init(device.game, true, device);
        assertEquals("onInitSuccess", device.nextCall(10000));
        assertEquals("onInitSuccess", ShadowToast.getTextOfLatestToast());
        assertEquals("fr-CA", LocaleUtils.getAppLocale(device.game).toLanguageTag());
        // The chosen language is applied to the app locale and sent in the request header as
        // fr-CA.
        assertTrue(Header.getHeaderJson().contains("\"appLanguage\":\"fr-CA\""));
        // Put back so later tests in the same sandbox do not run in French.
        UnityConnect.setLanguage("en");
    }

    private String[] login(String key, boolean bind) throws Exception {
        return login(key, bind, "player@example.com");
    }

    private String[] login(String key, boolean bind, String email) throws Exception {
        UnityConnect.onLogin(key, bind, device);
        // Only guest logins skip the browser step.
        if (!"guest".equals(key)) {
            device.signInWithBrowser(email);
        }
        return device.loginSuccess();
    }

    @Test
    public void theServersConfigIsWhatTheScreensRead() throws Exception {
        init();
        // The config comes from the server after init, so the test waits for it before reading
        // SdkManager.
        assertTrue(GameDevice.runUntil(() -> ConfigCache.getInstance().getConfig(device.game) != null, 5000));
        SdkManager sdk = SdkManager.getInstance();
        assertEquals("http://127.0.0.1:18080/help", sdk.getHelpUrl());
        assertEquals("http://127.0.0.1:18080/legal", sdk.getLegalUrl());
        assertTrue(sdk.getPublicKey().startsWith("MII"));
        assertTrue(sdk.isShareCodeEnabled());
        assertEquals("http://127.0.0.1:18080", DomainConfigUtils.getDomain());
    }

    @Test
    public void guestLoginKeepsTheDevicesAccount() throws Exception {
        init();
        String[] first = login("guest", false);
        String[] second = login("guest", false);
        assertEquals("guest", first[3]);
        assertEquals(first[1], second[1]);
        // The same device's guest keeps its uid across logins while element 2 is new each time.
        assertNotEquals(first[2], second[2]);
    }

    @Test
    public void googleLoginRunsThroughTheBrowserAndBindsToTheGuest() throws Exception {
        init();
        String[] google = login("google", false);
        assertEquals("google", google[3]);
        assertEquals(google[1], login("google", false)[1]);

        String[] guest = login("guest", false);
        // With bind set, a Google login after a guest attaches the new email to the guest's uid,
        // and a later plain login with that email lands on the same uid.
        String[] bound = login("google", true, "second@example.com");
        assertEquals(guest[1], bound[1]);
        assertEquals(guest[1], login("google", false, "second@example.com")[1]);
    }

    @Test
    public void loginWithoutAPlatformFails() throws Exception {
        init();
        // An unknown login key fails with code 102 and never opens the browser.
        UnityConnect.onLogin("nosuch", false, device);
        assertTrue(device.nextCall(5000).startsWith("onLoginFail 102 "));
        UnityConnect.onLogin("mailru", false, device);
        // This login key never offers the browser sign-in, so signing in returns false, and the
        // login then fails with 102 too.
        assertFalse(device.signInWithBrowser("player@example.com"));
        assertTrue(device.nextCall(5000).startsWith("onLoginFail 102 "));
        // the provider's token exchange fails
        UnityConnect.onLogin("google", false, device);
        assertTrue(device.signInWithBrowser("player@example.com", true));
        assertTrue(device.nextCall(5000).startsWith("onLoginFail "));
    }

    @Test
    public void logoutBeforeAndAfterLogin() throws Exception {
        UnityConnect.onLogout(device);
        // Without an init or login, logout fails at once with -999.
        assertEquals("onLogoutFail -999 not login", device.nextCall(0));
        init();
        login("google", false);
        UnityConnect.onLogout(device);
        assertEquals("onLogoutSuccess", device.nextCall(5000));
        UnityConnect.onLogout(device);
        // A second logout after a successful one fails the same way as never having logged in.
        assertEquals("onLogoutFail -999 not login", device.nextCall(5000));
    }

    @Test
    public void trackedEventsReachTheServer() throws Exception {
        init();
        assertTrue(GameDevice.runUntil(() -> ConfigCache.getInstance().getConfig(device.game) != null, 5000));
        String uid = login("guest", false)[1];
        // Counts records before tracking so the wait below looks for at least two new ones,
        // whatever the logins already sent.
        int before = device.server().records().size();
        UnityConnect.trackEventRoleLogin("r1", "Hero", "3", "s1");
        UnityConnect.trackEventAD("banner");
        assertTrue(GameDevice.runUntil(() -> device.server().records().size() >= before + 2, 5000));
        List<JsonObject> records = device.server().records();
        // reduce keeps the last matching record, which is the role_login just sent.
        JsonObject roleLogin = records.stream().filter(r -> r.get("event").getAsString().equals("role_login")).reduce((a, b) -> b).get();
        assertEquals(uid, roleLogin.get("uid").getAsString());
        // ip and port are not among the call's arguments, so the SDK fills them in itself.
        assertEquals("10.3.247.77", roleLogin.get("ip").getAsString());
        assertEquals("80", roleLogin.get("port").getAsString());
        AlarmManager alarms = (AlarmManager) device.game.getSystemService(Context.ALARM_SERVICE);
        // Tracking also leaves an alarm scheduled.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
