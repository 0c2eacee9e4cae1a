/*
 * Bridges a Unity game to the global SDK platform classes through static methods that share one
 * activity, one result listener and the platform object used for the last login. init stores the
 * activity and listener and registers init, login and logout callbacks; those callbacks read the
 * static listener only when they fire, so each later call that passes a new listener redirects all
 * subsequent results. onUILogin or onLogin picks the UI or game platform and remembers it, and
 * logout plus every tracking call go through that remembered platform. init must run first, since
 * every other method uses the stored activity.
 */
package com.zenbevio.connect;

import android.app.Activity;
import android.content.Context;

import com.pwrd.dwduang.utils.DemoToastUtils;
import com.wanmei.sdk_libproject.R;
import com.wellevia.global.core.GlobalSDKGamePlatform;
import com.wellevia.global.core.GlobalSDKPlatform;
import com.wellevia.global.core.GlobalSDKUIPlatform;
import com.wellevia.global.core.IGlobalSdkAPICallback;

import java.util.HashMap;
import java.util.Locale;

public class UnityConnect {

    /**
     * All state is static, so one activity and one listener serve the whole process until
     * replaced.
     */
    private static Activity unityActivity;
    private static ILoginCallBack iLoginCallBack;
    private static GlobalSDKPlatform globalSDKPlatform;
    private static boolean isDebug;
    private static Locale locale;

    /**
     * ip4 and port are sent only with role login and role creation events, not with update or
     * logout.
     */
    private static String ip4 = "10.3.247.77";
    private static String ip6 = "2001:db8::10";

    private static String port = "80";

    private static String url = "https://mapi.game-publisher.example";
    private static String[] openUrls = {
            "https://www.facebook.com/ExampleGameOfficial",
            "https://www.youtube.com/channel/UCexampleChannel0000000000",
            "https://discord.gg/exampleInvite",
            "https://www.instagram.com/examplegameofficial/",
            "https://twitter.com/ExampleGame",
            "https://static.sdk-demo.example/public/testpages/testpagegbsdk.html",
    };

    //初始化
    public static String init(Context context, boolean isdebug, ILoginCallBack loginCallBack) {
        // The cast throws ClassCastException when the context passed in is not an Activity.
        unityActivity = (Activity) context;
        iLoginCallBack = loginCallBack;
        // initSDK runs before isDebug is assigned here; the init callback reads isDebug when it
        // fires, not at this point.
        initSDK();
        isDebug = isdebug;
        // Returns the appId string resource so the caller receives the configured application id.
        return unityActivity.getResources().getString(R.string.appId);
    }

    //sdk界面登录
    public static void onUILogin(ILoginCallBack loginCallBack) {
        // The listener is stored before login starts so the callbacks registered in initSDK report
        // to it.
        iLoginCallBack = loginCallBack;
        GlobalSDKUIPlatform globalSDKUIPlatform = GlobalSDKUIPlatform.getInstance();
        globalSDKUIPlatform.loginBySdkView(unityActivity);
        globalSDKUIPlatform.setDebug(isDebug);
        // The platform is remembered when login starts, not when it succeeds, so logout and
        // tracking use it even after a failed or cancelled login.
        globalSDKPlatform = globalSDKUIPlatform;
    }

    //游戏逻辑登录
    public static void onLogin(String uid, boolean bindToAccount, ILoginCallBack loginCallBack) {
        iLoginCallBack = loginCallBack;
        GlobalSDKGamePlatform globalSDKGamePlatform = GlobalSDKGamePlatform.getInstance();
        // Only the exact string "guest" chooses guest login; any other uid goes to third-party
        // login with bindToAccount passed through, and a null uid throws NullPointerException.
        if (uid.equals("guest")) {
            globalSDKGamePlatform.guestLoginByGame(unityActivity);
        } else {
            globalSDKGamePlatform.thirdLoginByGame(unityActivity, uid, bindToAccount);
        }
        globalSDKPlatform = globalSDKGamePlatform;
    }

    public static void onLogout(ILoginCallBack loginCallBack) {
        // Before any login call, reports failure at once with code -999 through the listener
        // passed in, without replacing the stored listener.
        if (globalSDKPlatform == null) {
            loginCallBack.onLogoutFail(-999, "not login");
            return;
        }
        iLoginCallBack = loginCallBack;
        globalSDKPlatform.logout(unityActivity);
    }

    private static void showDebug(String mess) {
        // Toasts appear only when init was called with debug enabled.
        if (!isDebug) {
            return;
        }
        DemoToastUtils.showShort(mess);
    }

    private static void loginGameServer(String uid, String token) {
        //自己的游戏服务器进行登录
    }

    private static void initSDK() {
        // When initialisation finishes, applies the debug flag and the locale chosen by
        // setLanguage, then reports success; if setLanguage was never called, locale is still null
        // at this point.
        IGlobalSdkAPICallback.IInitCallback iInitCallback = new IGlobalSdkAPICallback.IInitCallback() {
            @Override
            public void finish() {
                showDebug("onInitSuccess");

                GlobalSDKGamePlatform.getInstance().setDebug(isDebug);
                GlobalSDKUIPlatform.getInstance().setLanguage(unityActivity, locale);

                iLoginCallBack.onInitSuccess();
            }
        };
        //wellevia 登录回调
        IGlobalSdkAPICallback.ILoginCallback iLoginCallback = new IGlobalSdkAPICallback.ILoginCallback() {
            @Override
            public void onLoginSuccess(String uid, String token, String loginMethod) {
                showDebug("sdk Login Success  to game server login \nuid : "+
                        uid + " \ntoken : " + token + " \nloginMethod : " + loginMethod);
                loginGameServer(uid, token);
                iLoginCallBack.onLoginSuccess(uid, token, loginMethod);
            }

            @Override
            public void onLoginFail(int code, String message, String loginMethod) {
                showDebug("onLoginFail \ncode : " + code + " \nmessage : " + message + " \nloginMethod : " + loginMethod);
                iLoginCallBack.onLoginFail(code, message, loginMethod);
            }

            @Override
            public void onLoginCancel() {
                showDebug("onLoginCancel");
                iLoginCallBack.onLoginCancel();
            }

            @Override
            public void onDisagreePrivacy() {
                showDebug("onDisagreePrivacy");
            }
        };
        IGlobalSdkAPICallback.ILogoutCallback iLogoutCallback = new IGlobalSdkAPICallback.ILogoutCallback() {
            @Override
            public void onLogoutSuccess(String loginMethod) {
                showDebug("onLogoutSuccess \nlogoutMethod: " + loginMethod);
                iLoginCallBack.onLogoutSuccess();
            }

            @Override
            public void onLogoutFail(int code, String message) {
                showDebug("onLogoutFail \ncode : " + code + " \nmessage : " + message);
                iLoginCallBack.onLogoutFail(code, message);
            }
        };
        GlobalSDKGamePlatform.getInstance().initSdk(unityActivity, iInitCallback, iLoginCallback, iLogoutCallback);
    }

    /**
     * Builds a language-only locale, e.g. "en"; the init callback reads it later.
     */
    public static void setLanguage(String lan) {
        locale = new Locale(lan);
    }

    public static void setLanguage(String lan, String country) {
        locale = new Locale(lan, country);
    }

    public static void openUserCenter() {
        // Results go to the listener stored by the most recent init, login or logout call.
        GlobalSDKUIPlatform.getInstance().openUserCenterBySdkView(unityActivity, new IGlobalSdkAPICallback.IOpenUserCenterCallback() {
            @Override
            public void onOpenSuccess() {
                iLoginCallBack.onOpenUserCenterSuccess();
                showDebug("open success");
            }

            @Override
            public void onOpenFail() {
                iLoginCallBack.onOpenUserCenterFail();
                showDebug("open fail");
            }
        });
    }

    public static void trackEventRoleLogin(String gameRoleID, String gameRoleName, String gameRoleLevel, String gameServerId) {
        // Role tracking is silently skipped until some login call has set the platform.
        if (globalSDKPlatform == null) {
            return;
        }
        globalSDKPlatform.trackEventRoleLogin(unityActivity, gameRoleID, gameRoleName, gameRoleLevel, gameServerId, ip4, port);
    }

    public static void trackEventRoleUpdate(String gameRoleID, String gameRoleName, String gameRoleLevel, String gameServerId) {
        if (globalSDKPlatform == null) {
            return;
        }
        globalSDKPlatform.trackEventRoleUpdate(unityActivity, gameRoleID, gameRoleName, gameRoleLevel, gameServerId);
    }

    public static void trackEventRoleLogout(String gameRoleID, String gameRoleName, String gameRoleLevel, String gameServerId) {
        if (globalSDKPlatform == null) {
            return;
        }
        globalSDKPlatform.trackEventRoleLogout(unityActivity, gameRoleID, gameRoleName, gameRoleLevel, gameServerId);
    }

    public static void trackEventRoleCreate(String gameRoleID, String gameRoleName, String gameRoleLevel, String gameServerId) {
        if (globalSDKPlatform == null) {
            return;
        }
        globalSDKPlatform.trackEventRoleCreate(unityActivity, gameRoleID, gameRoleName, gameRoleLevel, gameServerId, ip4, port);
    }

    public static void trackEventAD(String adImpressionRevenueType) {
        if (globalSDKPlatform == null) {
            return;
        }
        // The ad event is sent with an empty extra-data map.
        HashMap<String, Object> map = new HashMap<>();
        globalSDKPlatform.trackEventAD(unityActivity, adImpressionRevenueType, map);
    }

}
