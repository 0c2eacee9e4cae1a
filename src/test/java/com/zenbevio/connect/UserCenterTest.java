/*
 * Drives the SDK's user center through Robolectric as a game would, plus the QR scanner it offers.
 * Each test gets a fresh GameDevice in setUp, logs in through UnityConnect with login(), opens the
 * center with openUserCenter() and then taps views found by id name or by their shown text. The
 * checks read both sides: the callbacks the game hears, taken in order with nextCall, and the user
 * records that device.server() returns. The center can only open after a login; the first test
 * shows the open failing once the user has logged out. The qualifiers fix the screen at 360 by 760
 * dp, so layouts and clicks don't depend on the host.
 */
package com.zenbevio.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.wellevia.global.core.GlobalSDKUIPlatform;
import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.adapter.BindListAdapter;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.ui.ActivityPhone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The user center and its screens, opened by UnityConnect.openUserCenter, and the QR scan. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class UserCenterTest {

    /**
     * Replaced before every test by setUp, so nothing in it carries from one test to the next.
     */
    private GameDevice device;

    @Before
    public void setUp() throws Exception {
        device = GameDevice.started();
    }

    /**
     * Logs in by the given key ("guest" or "google" in these tests). The sign-in address joins the
     * class name and System.nanoTime(), so no two logins share an address. The second element of
     * the login-success result is what every test treats as the uid.
     */
    private String login(String key) throws Exception {
        UnityConnect.onLogin(key, false, device);
        device.signInWithBrowser(getClass().getSimpleName() + System.nanoTime() + "@example.com");
        return device.loginSuccess()[1];
    }

    /**
     * Needs a logged-in user. It checks that the game hears onOpenUserCenterSuccess within five
     * seconds and that the SDK screen is up within two.
     */
    private void openUserCenter() throws Exception {
        UnityConnect.openUserCenter();
        assertEquals("onOpenUserCenterSuccess", device.nextCall(5000));
        assertTrue(device.sdkScreenShown(2000));
    }

    private String text(String idName) throws Exception {
        return ((TextView) device.view(idName)).getText().toString();
    }

    /** Waits up to five seconds for the list to hold this many rows. */
    private void rows(String idName, int count) throws Exception {
        RecyclerView list = (RecyclerView) device.view(idName);
        device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count, 5000);
        // If no adapter was ever set, this compares against -1, so a timeout fails as a count
        // mismatch rather than a NullPointerException.
        assertEquals(count, list.getAdapter() == null ? -1 : list.getAdapter().getItemCount());
    }

    @Test
    public void theGuestsCenterAndChangingAccountToASavedOne() throws Exception {
        String uid = login("guest");
        openUserCenter();
        assertEquals("Guest " + uid, text("tv_center_name"));
        // A guest's menu is found by its shown labels. Together with the row count below, this
        // pins the guest's function list at exactly these seven entries.
        for (String item : new String[]{"Bind accounts", "New guest account", "Other settings", "Create a share code",
                "Delete the guest account", "Help", "Terms"}) {
            device.view(item);
        }
        rows("rv_center_function", 7);

        // Changing account logs the guest out. The game gets onLogoutSuccess and its own activity
        // comes back on top, and with no user the center then refuses to open.
        device.click("btn_center_change_account", 0);
        assertEquals("onLogoutSuccess", device.nextCall(2000));
        assertTrue(device.waitFor(() -> device.top() == device.game, 2000));
        UnityConnect.openUserCenter();
        assertEquals("onOpenUserCenterFail", device.nextCall(2000));

        // after a change of account the login screen offers the accounts saved on the device
        UnityConnect.onUILogin(device);
        assertTrue(device.sdkScreenShown(2000));
        // The saved guest is offered as a row labelled "Guest <uid>". Picking it logs the same uid
        // back in without another browser sign-in.
        device.click("Guest " + uid, 0);
        assertEquals(uid, device.loginSuccess()[1]);
    }

    /** Whether the bind list's row of this text shows the bound mark. */
    private boolean bound(String row) throws InterruptedException {
        // The mark is looked up by its resource name at run time, and only inside the parent of
        // the row's text view. So the label and the mark must sit under one parent.
        View mark = ((View) device.view(row).getParent()).findViewById(device.top().getResources()
                .getIdentifier("global_account_have_bind_img", "id", device.top().getPackageName()));
        return mark.getVisibility() == View.VISIBLE;
    }

    @Test
    public void bindingGoogleAndAPhoneMarksThemBound() throws Exception {
        SdkManager.getInstance().logout(); // as at a game's first start
        // with no user yet the list is still built, without the migration code
        assertEquals(1, BindListAdapter.buildBindList(device.game, java.util.Arrays.asList(7, 13)).size());
        String uid = login("guest");
        openUserCenter();
        device.click("Bind accounts", 500);
        // Right after a guest login only the migration code shows as bound. Google becomes bound
        // only after the browser sign-in below.
        assertTrue(bound("Migration code"));
        assertTrue(!bound("Google"));
        device.click("Google", 0);
        assertTrue(device.signInWithBrowser("bound@example.com"));
        // Phone binding starts only once the Google binding has reached the SDK's own user info,
        // as one third-party user.
        device.waitFor(() -> SdkManager.getInstance().getUserInfo().getThirdUsers().size() == 1, 5000);
        device.click("Phone", 500);
        device.type("global_edit_phone_lppm", "5550177");
        device.click("global_btn_next", 1000);
        device.type("global_edit_verify_code", "@sms");
        device.click("global_btn_vc_login", 1000);

        // The phone binding shows on the server record as phoneNumber. thirdUsers then counts two
        // entries, Google and the phone.
        assertTrue(device.waitFor(() -> device.server().user(uid).has("phoneNumber"), 5000));
        JsonObject user = device.server().user(uid);
        assertEquals("5550177", user.get("phoneNumber").getAsString());
        assertEquals(2, user.getAsJsonArray("thirdUsers").size());
        assertTrue(bound("Google"));
        assertTrue(bound("Phone"));
        // Binding from the center sends no callback to the game; nextCall(0) returns at once with
        // null.
        assertEquals(null, device.nextCall(0));
    }

    @Test
    public void devicesListAndDeleteAnotherDevice() throws Exception {
        String uid = login("google");
        JsonObject code = new JsonObject();
        // The user's inheritCode is sent to /login/mcode from a second device, which lands on the
        // same uid. That gives the account two devices to list.
        code.addProperty("code", device.server().user(uid).get("inheritCode").getAsString());
        assertEquals(uid, device.otherDevice("/login/mcode", code).get("uid").getAsString());
        openUserCenter();
        device.click("Devices", 0);
        rows("global_list_recycler", 2);
        // The row for the current device carries the label "This device".
        device.view("This device");
        device.click("Delete", 0);
        rows("global_list_recycler", 1);
        // Leaving the list and opening it again still shows one row. So the deletion reached the
        // server and didn't just leave the adapter.
        device.back(500);
        device.click("Devices", 0);
        rows("global_list_recycler", 1);
    }

    @Test
    public void helpAndTermsLoadTheConfigsPages() throws Exception {
        login("guest");
        openUserCenter();
        device.click("Help", 500);
        assertEquals(SdkManager.getInstance().getHelpUrl(), shadowOf((WebView) device.view("global_base_web_view_web")).getLastLoadedUrl());
        device.back(500);
        device.click("Terms", 500);
        assertEquals(SdkManager.getInstance().getLegalUrl(), shadowOf((WebView) device.view("global_base_web_view_web")).getLastLoadedUrl());
        device.back(500);
        // With an empty help URL, Help shows the network toast instead of a page, and the center
        // stays open.
        SdkManager.getInstance().setUrlHelp("");
        device.click("Help", 500);
        assertEquals("The network is unavailable, please try again", ShadowToast.getTextOfLatestToast());
        device.view("rv_center_function");
    }

    @Test
    public void aLanguageChangeAfterTheUserLeftKeepsTheCenter() throws Exception {
        String uid = login("guest");
        openUserCenter();
        device.click("Bind accounts", 500);
        // The user logs out while the bind list is open above the center; back then returns to the
        // center with no user logged in.
        UnityConnect.onLogout(device);
        assertEquals("onLogoutSuccess", device.nextCall(2000));
        device.back(500);
        // Takes the first fragment of the top activity as the center, which holds as long as the
        // center is its only fragment after back.
        androidx.fragment.app.Fragment center = ((androidx.fragment.app.FragmentActivity) device.top())
                .getSupportFragmentManager().getFragments().get(0);
        // The current configuration is copied with only the locale changed and handed straight to
        // the fragment. So the center rebuilds its texts without the activity being recreated. It
        // must still name the guest even though nobody is logged in.
        android.content.res.Configuration french = new android.content.res.Configuration(center.getResources().getConfiguration());
        french.setLocale(java.util.Locale.FRENCH);
        center.onConfigurationChanged(french);
        assertEquals("Guest " + uid, text("tv_center_name"));
    }

    @Test
    public void newGuestThenDeletingTheGuest() throws Exception {
        String first = login("guest");
        openUserCenter();
        device.click("New guest account", 500);
        // Confirming logs a fresh guest in straight away, and no logout callback is read before
        // the new uid. The uid must differ from the first one.
        device.click("global_confirm_hint_ensure", 0);
        String second = device.loginSuccess()[1];
        assertTrue(!first.equals(second));

        openUserCenter();
        device.click("Delete the guest account", 500);
        // Deleting the guest logs out and marks the server record deleted, rather than removing
        // it.
        device.click("global_confirm_hint_ensure", 0);
        assertEquals("onLogoutSuccess", device.nextCall(5000));
        assertTrue(device.server().user(second).get("deleted").getAsBoolean());
    }

    @Test
    public void shareCodeCreateAndManage() throws Exception {
        String uid = login("guest");
        openUserCenter();
        device.click("Create a share code", 0);
        TextView codeView = (TextView) device.view("global_share_code_text");
        // The code shows up some time after the screen opens, so the test waits for text before
        // reading it. It must be eight characters.
        device.waitFor(() -> codeView.getText().length() > 0, 5000);
        String shareCode = codeView.getText().toString();
        assertEquals(8, shareCode.length());
        device.back(500);
        JsonObject code = new JsonObject();
        code.addProperty("code", shareCode);
        // A second device logs in with the share code and gets the same uid. It then appears in
        // Share code devices under the name "Other phone", and deleting it leaves zero rows.
        assertEquals(uid, device.otherDevice("/login/scode", code).get("uid").getAsString());
        device.click("Share code devices", 0);
        rows("global_list_recycler", 1);
        assertEquals("Other phone", text("tv_item_device_name"));
        device.click("Delete", 0);
        rows("global_list_recycler", 0);
    }

    /** The login screen's phone login, up to the page after the number. */
    private void phoneNumberOnTheLoginScreen(String number) throws Exception {
        UnityConnect.onUILogin(device);
        assertTrue(device.sdkScreenShown(2000));
        device.click("global_login_type_phone", 500);
        device.type("global_edit_phone_lppm", number);
        device.click("global_btn_next", 1000);
    }

    @Test
    public void aPhoneUserSetsAPasswordAndLogsInWithIt() throws Exception {
        phoneNumberOnTheLoginScreen("5550100");
        device.type("global_edit_verify_code", "@sms");
        device.click("global_btn_vc_login", 0);
        String uid = device.loginSuccess()[1];
        // Taps the positive button (Android's button1) of the dialog shown after this first phone
        // login.
        device.click("button1", 500);

        openUserCenter();
        device.click("Password", 500);
        device.click("global_btn_reset_get_sms", 0);
        assertTrue(device.waitFor(() -> "The verify code has been sent".equals(ShadowToast.getTextOfLatestToast()), 5000));
        device.type("global_reset_vc_code", "@sms");
        device.type("global_reset_pwd", "secret1");
        // Mismatched passwords only raise a toast; the server's passwordExist stays 0. Once they
        // match it turns 1 and the center stays shown.
        device.type("global_reset_pwd_confirm", "secret2");
        device.click("global_btn_pwd_reset_confirm", 0);
        assertEquals("The two passwords differ", ShadowToast.getTextOfLatestToast());
        assertEquals(0, device.server().user(uid).get("passwordExist").getAsInt());
        device.type("global_reset_pwd_confirm", "secret1");
        device.click("global_btn_pwd_reset_confirm", 0);
        assertTrue(device.waitFor(() -> device.server().user(uid).get("passwordExist").getAsInt() == 1, 5000));
        device.view("rv_center_function");

        device.back(500);
        // The SDK's SMS timestamp is moved back by 60_000_000_000 ns, which is 60 seconds, so the
        // phone screen no longer treats the last SMS as just sent. The second visit then logs in
        // by password and must reach the same uid.
        ActivityPhone.smsSendTimeStamp -= 60_000_000_000L; // a minute later
        phoneNumberOnTheLoginScreen("5550100");
        device.type("global_edit_pwd", "secret1");
        device.click("global_btn_pwd_login", 0);
        assertEquals(uid, device.loginSuccess()[1]);
    }

    @Test
    public void qrScanOfAPickedPicture() throws Exception {
        // Picking a picture needs READ_EXTERNAL_STORAGE, so the test grants it first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A one-element array, so the anonymous callback can record which of its methods ran last.
        String[] result = new String[1];
        IGlobalSdkAPICallback.IQrScanResultCallback callback = new IGlobalSdkAPICallback.IQrScanResultCallback() {
            @Override
            public void onSuccess(String text) {
                result[0] = "success " + text;
            }

            @Override
            public void cancel() {
                result[0] = "cancel";
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                result[0] = "fail";
            }
        };
        GlobalSDKUIPlatform.getInstance().openQrScanBySdkView(device.game, callback);
        assertTrue(device.sdkScreenShown(2000));
        device.click("global_scan_photo", 300);
        // A picture with no code gives only a toast. The callback stays silent (result[0] is still
        // null) and the scanner stays open for a second pick.
        device.pickPicture(null);
        assertTrue(device.waitFor(() -> "No code was found in the picture".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(result[0]);

        device.click("global_scan_photo", 300);
        // A picture holding text ends the scan with onSuccess carrying that text, and the game's
        // activity comes back on top.
        device.pickPicture("login:ABC123");
        assertTrue(device.waitFor(() -> result[0] != null, 3000));
        assertEquals("success login:ABC123", result[0]);
        assertTrue(device.waitFor(() -> device.top() == device.game, 2000));

        GlobalSDKUIPlatform.getInstance().openQrScanBySdkView(device.game, callback);
        assertTrue(device.sdkScreenShown(2000));
        // Leaving the scanner with back reports cancel and returns to the game.
        device.back(500);
        assertEquals("cancel", result[0]);
        assertSame(device.game, device.top());
    }
}
