/*
 * Robolectric tests of the SDK's own login screens, opened through UnityConnect.onUILogin and
 * driven as a player would, by clicking, typing and pressing back on views found by their resource
 * id names. Each test checks both what reached the game's callbacks through the device and what
 * the server recorded for the account. Login success records are read as arrays where element 1 is
 * the uid and element 3 the login type. Some tests first create or change an account directly,
 * with a guest login or server calls, and then use the screens on it. The customer service page
 * and the saved account list are exercised the same way.
 */
package com.zenbevio.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellevia.global.core.adapter.TokenAdapter;
import com.wellevia.global.core.db.AccountInfo;
import com.wellevia.global.core.ui.ActivityPhone;
import com.wellevia.global.core.ui.WebViewProxyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


/** The SDK's login screens, driven from UnityConnect.onUILogin as the player uses them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // one sandbox for all tests that share the server stand-in
public class LoginScreensTest {

    /**
     * A new device per test, so callbacks and screens from one test never leak into the next.
     */
    private GameDevice device;

    @Before
    public void setUp() throws Exception {
        device = GameDevice.started();
    }

    /**
     * Logs a guest in without any screen and returns its uid, so a test can change that account on
     * the server before the screens see it.
     */
    private String guestUid() throws Exception {
        UnityConnect.onLogin("guest", false, device);
        return device.loginSuccess()[1];
    }

    private void openLoginScreen() throws Exception {
        // Every screen flow starts here, and the clicks that follow need the SDK screen on top, so
        // a failure to show within 5 s stops the test early.
        UnityConnect.onUILogin(device);
        assertTrue(device.sdkScreenShown(5000));
    }

    @Test
    public void guestLoginOnTheScreenAndLeavingIt() throws Exception {
        openLoginScreen();
        device.click("global_login_type_guest", 0);
        assertEquals("guest", device.loginSuccess()[3]);
        // A successful login closes the SDK screens and leaves the game on top.
        assertTrue(device.waitFor(() -> device.top() == device.game, 2000));

        openLoginScreen();
        // Leaving the screen with back counts as a cancelled login, reported once to the game.
        device.back(0);
        assertEquals("onLoginCancel", device.nextCall(2000));
        assertTrue(device.waitFor(() -> device.top() == device.game, 2000));
    }

    @Test
    public void phoneLoginWithTheSmsCodeAfterAWrongOne() throws Exception {
        openLoginScreen();
        device.click("global_login_type_phone", 500);
        assertTrue(device.top() instanceof ActivityPhone);
        device.click("global_view_country", 300);
        device.click("+44", 300);
        // The chosen country's code replaces the one shown beside the phone field.
        assertEquals("+44", ((android.widget.TextView) device.view("global_phone_login_cc")).getText().toString());
        device.type("global_edit_phone_lppm", "7700900123");
        // Asking for the code makes the server keep one, which the next step depends on.
        device.click("global_btn_next", 1000);
        assertNotNull(device.server().lastSmsCode());

        device.type("global_edit_verify_code", "000000");
        device.click("global_btn_vc_login", 1000);
        // A wrong code is reported only by a toast; the player stays on the code field and the
        // game hears nothing, shown by nextCall returning null straight away.
        assertTrue(device.waitFor(() -> "the verify code is wrong".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(device.view("global_edit_verify_code").isShown());
        assertEquals(null, device.nextCall(0));

        device.type("global_edit_verify_code", "@sms");
        device.click("global_btn_vc_login", 0);
        String[] login = device.loginSuccess();
        assertEquals("phone", login[3]);
        // The phone number typed earlier ends up stored on the new account.
        assertEquals("7700900123", device.server().user(login[1]).get("phoneNumber").getAsString());
        // button1 is the positive button of an Android dialog, which has to be pressed before the
        // game is back on top.
        device.click("button1", 500);
        assertSame(device.game, device.top());
    }

    @Test
    public void migrationAndShareCodesLogTheirAccountIn() throws Exception {
        String uid = guestUid();
        // The migration code is read from the server's record of the guest account made just
        // before.
        String inheritCode = device.server().user(uid).get("inheritCode").getAsString();
        openLoginScreen();
        device.click("global_login_type_mcode", 500);
        device.type("global_edit_login_code", "NOSUCH");
        device.click("global_btn_code_login", 1000);
        // An unknown code is also reported only by a toast, leaving the field there for a second
        // try.
        assertTrue(device.waitFor(() -> "the code is not valid".equals(ShadowToast.getTextOfLatestToast()), 5000));
        device.type("global_edit_login_code", inheritCode);
        device.click("global_btn_code_login", 0);
        assertEquals(uid, device.loginSuccess()[1]);

        // A share code issued for the same uid logs into that account too, and the login type then
        // reads scode.
        String shareCode = device.server().issueShareCode(uid);
        openLoginScreen();
        device.click("global_login_type_scode", 500);
        device.type("global_edit_login_code", shareCode);
        device.click("global_btn_code_login", 0);
        String[] login = device.loginSuccess();
        assertEquals(uid, login[1]);
        assertEquals("scode", login[3]);
        assertTrue(device.waitFor(() -> device.top() == device.game, 2000));
    }

    @Test
    public void aDeletedAccountLandsOnRecovery() throws Exception {
        String uid = guestUid();
        device.server().deleteAccount(uid);
        openLoginScreen();
        // Logging the deleted guest in does not fail or succeed; it stops on the recovery screen
        // with no callback until recovery is chosen, which then logs the same uid back in.
        device.click("global_login_type_guest", 1000);
        assertTrue(device.view("global_recovery_hint").isShown());
        assertEquals(null, device.nextCall(0));
        device.click("global_btn_recovery", 0);
        assertEquals(uid, device.loginSuccess()[1]);
    }

    @Test
    public void customerServicePageShowsTheErrorViewAndRetries() throws Exception {
        String url = "http://127.0.0.1:18080/help";
        WebViewProxyActivity.openCustomerService(device.game, url, true);
        assertTrue(device.sdkScreenShown(2000));
        WebView web = (WebView) device.view("global_base_web_view_web");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // A failed load, sent through the page's own client, swaps the WebView for the error view;
        // retry shows it again and reloads the same URL.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "unreachable", url);
        assertTrue(device.view("global_base_prompt_error").isShown());
        assertFalse(web.isShown());
        device.click("global_base_web_view_retry", 0);
        assertTrue(web.isShown());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // the page's file chooser: the picker answers OK with nothing picked
        java.util.List<Object> chosen = new java.util.ArrayList<>();
        // The chooser's callback is collected into a list so the test can see how many values it
        // passed.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, chosen::add, null);
        shadowOf(device.top()).receiveResult(shadowOf(device.top()).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // An OK result with no data is passed on as a single null, not as an empty answer.
        assertEquals(java.util.Collections.singletonList(null), chosen);
    }

    @Test
    public void onlyTheFirstSavedAccountIsMarked() {
        // Two saved accounts, with only position 0 meant to carry the marker.
        TokenAdapter adapter = new TokenAdapter(device.game, java.util.Arrays.asList(
                new AccountInfo("1", 0, "", 0), new AccountInfo("2", 0, "", 0)));
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new android.widget.FrameLayout(device.game), 0);
        View marker = row.itemView.findViewById(device.game.getResources().getIdentifier("img_item_token_common", "id", device.game.getPackageName()));
        adapter.onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, marker.getVisibility());
        // the first row's view, reused for the second account as the list scrolls
        adapter.onBindViewHolder(row, 1);
        // The marker has to be hidden again on rebinding, since a reused row keeps the visibility
        // it was last given.
        assertEquals(View.GONE, marker.getVisibility());
    }
}
