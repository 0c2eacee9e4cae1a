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
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.ui.ActivityPhone;
import com.wellevia.global.core.ui.WebViewProxyActivity;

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

    private GameDevice device;

    @Before
    public void setUp() throws Exception {
        device = GameDevice.started();
    }

    private String login(String key) throws Exception {
        UnityConnect.onLogin(key, false, device);
        device.signInWithBrowser(getClass().getSimpleName() + System.nanoTime() + "@example.com");
        String call = device.nextCall(10000);
        assertTrue(call, call.startsWith("onLoginSuccess "));
        return call.split(" ")[1];
    }

    private void openUserCenter() throws Exception {
        UnityConnect.openUserCenter();
        assertEquals("onOpenUserCenterSuccess", device.nextCall(5000));
        assertTrue(device.waitFor(() -> device.top() instanceof WebViewProxyActivity, 2000));
    }

    private String text(String idName) {
        return ((TextView) device.view(idName)).getText().toString();
    }

    private int rows(String idName) {
        return ((RecyclerView) device.view(idName)).getAdapter().getItemCount();
    }

    @Test
    public void theGuestsCenterAndChangingAccount() throws Exception {
        String uid = login("guest");
        openUserCenter();
        assertEquals("Guest " + uid, text("tv_center_name"));
        for (String item : new String[]{"Bind accounts", "New guest account", "Other settings", "Create a share code",
                "Delete the guest account", "Help", "Terms"}) {
            device.view(item);
        }
        assertEquals(7, rows("rv_center_function"));

        device.click("btn_center_change_account", 0);
        assertEquals("onLogoutSuccess", device.nextCall(2000));
        assertTrue(device.waitFor(() -> device.top() == device.game, 2000));
        UnityConnect.openUserCenter();
        assertEquals("onOpenUserCenterFail", device.nextCall(2000));
    }

    /** Whether the bind list's row of this text shows the bound mark. */
    private boolean bound(String row) {
        View mark = ((View) device.view(row).getParent()).findViewById(device.top().getResources()
                .getIdentifier("global_account_have_bind_img", "id", device.top().getPackageName()));
        return mark.getVisibility() == View.VISIBLE;
    }

    @Test
    public void bindingGoogleAndAPhoneMarksThemBound() throws Exception {
        String uid = login("guest");
        openUserCenter();
        device.click("Bind accounts", 500);
        assertTrue(bound("Migration code"));
        assertTrue(!bound("Google"));
        device.click("Google", 0);
        assertTrue(device.signInWithBrowser("bound@example.com"));
        device.waitFor(() -> SdkManager.getInstance().getUserInfo().getThirdUsers().size() == 1, 5000);
        device.click("Phone", 500);
        device.type("global_edit_phone_lppm", "5550177");
        device.click("global_btn_next", 1000);
        device.type("global_edit_verify_code", "@sms");
        device.click("global_btn_vc_login", 1000);

        JsonObject user = device.server().user(uid);
        assertEquals("5550177", user.get("phoneNumber").getAsString());
        assertEquals(2, user.getAsJsonArray("thirdUsers").size());
        assertTrue(bound("Google"));
        assertTrue(bound("Phone"));
        assertEquals(null, device.nextCall(0));
    }

    @Test
    public void devicesListAndDeleteAnotherDevice() throws Exception {
        String uid = login("google");
        JsonObject code = new JsonObject();
        code.addProperty("code", device.server().user(uid).get("inheritCode").getAsString());
        assertEquals(uid, device.otherDevice("/login/mcode", code).get("uid").getAsString());
        openUserCenter();
        device.click("Devices", 1000);
        assertEquals(2, rows("global_list_recycler"));
        device.view("This device");
        device.click("Delete", 1000);
        assertEquals(1, rows("global_list_recycler"));
        device.back(500);
        device.click("Devices", 1000);
        assertEquals(1, rows("global_list_recycler"));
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
        SdkManager.getInstance().setUrlHelp("");
        device.click("Help", 500);
        assertEquals("The network is unavailable, please try again", ShadowToast.getTextOfLatestToast());
        device.view("rv_center_function");
    }

    @Test
    public void newGuestThenDeletingTheGuest() throws Exception {
        String first = login("guest");
        openUserCenter();
        device.click("New guest account", 500);
        device.click("global_confirm_hint_ensure", 0);
        String call = device.nextCall(5000);
        assertTrue(call, call.startsWith("onLoginSuccess "));
        String second = call.split(" ")[1];
        assertTrue(!first.equals(second));

        openUserCenter();
        device.click("Delete the guest account", 500);
        device.click("global_confirm_hint_ensure", 0);
        assertEquals("onLogoutSuccess", device.nextCall(5000));
        assertTrue(device.server().user(second).get("deleted").getAsBoolean());
    }

    @Test
    public void shareCodeCreateAndManage() throws Exception {
        String uid = login("guest");
        openUserCenter();
        device.click("Create a share code", 1000);
        String shareCode = text("global_share_code_text");
        assertEquals(8, shareCode.length());
        device.back(500);
        JsonObject code = new JsonObject();
        code.addProperty("code", shareCode);
        assertEquals(uid, device.otherDevice("/login/scode", code).get("uid").getAsString());
        device.click("Share code devices", 1000);
        assertEquals(1, rows("global_list_recycler"));
        assertEquals("Other phone", text("tv_item_device_name"));
        device.click("Delete", 1000);
        assertEquals(0, rows("global_list_recycler"));
    }

    /** The login screen's phone login, up to the page after the number. */
    private void phoneNumberOnTheLoginScreen(String number) throws Exception {
        UnityConnect.onUILogin(device);
        device.waitFor(() -> device.top() instanceof WebViewProxyActivity, 2000);
        device.click("global_login_type_phone", 500);
        device.type("global_edit_phone_lppm", number);
        device.click("global_btn_next", 1000);
    }

    @Test
    public void aPhoneUserSetsAPasswordAndLogsInWithIt() throws Exception {
        phoneNumberOnTheLoginScreen("5550100");
        device.type("global_edit_verify_code", "@sms");
        device.click("global_btn_vc_login", 0);
        String uid = device.nextCall(5000).split(" ")[1];
        device.click("button1", 500);

        openUserCenter();
        device.click("Password", 500);
        device.click("global_btn_reset_get_sms", 1000);
        device.type("global_reset_vc_code", "@sms");
        device.type("global_reset_pwd", "secret1");
        device.type("global_reset_pwd_confirm", "secret2");
        device.click("global_btn_pwd_reset_confirm", 1000);
        assertEquals("The two passwords differ", ShadowToast.getTextOfLatestToast());
        assertEquals(0, device.server().user(uid).get("passwordExist").getAsInt());
        device.type("global_reset_pwd_confirm", "secret1");
        device.click("global_btn_pwd_reset_confirm", 1000);
        assertEquals(1, device.server().user(uid).get("passwordExist").getAsInt());
        device.view("rv_center_function");

        device.back(500);
        ActivityPhone.smsSendTimeStamp -= 60_000_000_000L; // a minute later
        phoneNumberOnTheLoginScreen("5550100");
        device.type("global_edit_pwd", "secret1");
        device.click("global_btn_pwd_login", 0);
        String call = device.nextCall(5000);
        assertTrue(call, call.startsWith("onLoginSuccess " + uid + " "));
    }

    @Test
    public void qrScanOfAPickedPicture() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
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
        device.waitFor(() -> device.top() instanceof WebViewProxyActivity, 2000);
        device.click("global_scan_photo", 300);
        device.pickPicture(null);
        device.waitFor(() -> "No code was found in the picture".equals(ShadowToast.getTextOfLatestToast()), 3000);
        assertEquals("No code was found in the picture", ShadowToast.getTextOfLatestToast());
        assertNull(result[0]);

        device.click("global_scan_photo", 300);
        device.pickPicture("login:ABC123");
        assertTrue(device.waitFor(() -> result[0] != null, 3000));
        assertEquals("success login:ABC123", result[0]);
        assertTrue(device.waitFor(() -> device.top() == device.game, 2000));

        GlobalSDKUIPlatform.getInstance().openQrScanBySdkView(device.game, callback);
        device.waitFor(() -> device.top() instanceof WebViewProxyActivity, 2000);
        device.back(500);
        assertEquals("cancel", result[0]);
        assertSame(device.game, device.top());
    }
}
