/*
 * Adds the entry points the game calls from its own login buttons. initSdk stores the game's
 * callbacks in SdkManager before platform init, and every outcome is reported through the login
 * callback read from SdkManager at that moment. Server answers to guest and third-party logins
 * share ServerLoginCallback, which records the result, turns a deleted account into a failure, and
 * otherwise hands the LoginBean to SessionManager.
 */
package com.wellevia.global.core;

import android.app.Activity;

import com.wellevia.global.core.application.GlobalSdk;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.channel.ChannelUtil;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.moudle.record.RecordManager;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.base.NetCallback;
import com.wellevia.global.core.startup.InitAssistPlatform;
import com.wellevia.global.core.startup.LoginFlow;
import com.wellevia.global.core.startup.SessionManager;
import com.wellevia.global.core.utils.ConvertUtil;
import com.wellevia.global.login.LoginCallback;
import com.wellevia.global.login.LoginManager;
import com.wellevia.global.login.UserInfo2;

/**
 * The SDK driven by the game's own screens: init, guest login and third-party login, each ending
 * in the login callback given at init.
 */
public class GlobalSDKGamePlatform extends GlobalSDKPlatform {

    /** Guest login is switched off (is_guest_login_support). */
    public static final int CODE_GUEST_LOGIN_OFF = 100;
    /** The server still keeps the account, deleted on the client's request (account recovery). */
    public static final int CODE_ACCOUNT_DELETED = 101;
    /** The provider's sign-in failed. */
    public static final int CODE_THIRD_AUTH_FAIL = 102;

    /**
     * A single eager instance; the game reaches every method through getInstance.
     */
    private static final GlobalSDKGamePlatform INSTANCE = new GlobalSDKGamePlatform();

    public static GlobalSDKGamePlatform getInstance() {
        return INSTANCE;
    }

    public void initSdk(Activity activity, IGlobalSdkAPICallback.IInitCallback initCallback,
                        IGlobalSdkAPICallback.ILoginCallback loginCallback,
                        IGlobalSdkAPICallback.ILogoutCallback logoutCallback) {
        GlobalSdk.init(activity.getApplication());
        // The callbacks are in SdkManager before InitAssistPlatform.initSdk starts.
        SdkManager.getInstance().setLoginCallbacks(loginCallback, logoutCallback);
        InitAssistPlatform.initSdk(activity, initCallback);
    }

    public void guestLoginByGame(final Activity activity) {
        if (!ChannelUtil.isGuestLoginSupported()) {
            // Fails at once, with no request sent; the last argument names the login method, here
            // "guest".
            loginCallback().onLoginFail(CODE_GUEST_LOGIN_OFF, "guest login is off", "guest");
            return;
        }
        // The callback carries "guest" as its method, so a server failure is recorded and reported
        // under that login type.
        NetApi.guestLogin(activity, new ServerLoginCallback(activity, "guest"), true);
    }

    /**
     * Logs in with the login platform named by key (google, fb, gp, ...); with bindToAccount and
     * a logged-in user, the account is bound to that user instead.
     */
    public void thirdLoginByGame(final Activity activity, final String key, final boolean bindToAccount) {
        // The key becomes the server's numeric login type and then the record's type name, so
        // failure and cancel below are recorded under the same type.
        final int loginType = ConvertUtil.toServerLoginType(key);
        final String recordType = ConvertUtil.toRecordLoginType(loginType);
        LoginManager.getInstance().login(activity, key, new LoginCallback() {
            @Override
            public void onLoginSuccess(UserInfo2 userInfo) {
                LoginFlow.setThirdUserInfo(key, userInfo);
                ServerLoginCallback callback = new ServerLoginCallback(activity, key);
                // A bind happens only when bindToAccount is set and a user is logged in;
                // otherwise, even with bindToAccount true, this is a plain third-party login. Both
                // paths answer through the same callback, so a successful bind also ends in
                // SessionManager.handleLoginSuccess.
                if (bindToAccount && SdkManager.getInstance().getCurrentUserInfo() != null) {
                    NetApi.bindThird(activity, loginType, SdkManager.getInstance().getThirdInfo(), callback);
                } else {
                    NetApi.thirdLogin(activity, loginType, SdkManager.getInstance().getThirdInfo(), callback);
                }
            }

            @Override
            public void onLoginFail(Throwable e) {
                // The record text carries its own code prefix; the game gets CODE_THIRD_AUTH_FAIL
                // and the provider's message, as "null" when there is none.
                RecordManager.getInstance().recordLoginFail(recordType, "user", "102:third_auth_fail : " + e.getMessage());
                loginCallback().onLoginFail(CODE_THIRD_AUTH_FAIL, String.valueOf(e.getMessage()), key);
            }

            @Override
            public void onLoginCancel() {
                RecordManager.getInstance().recordLoginFail(recordType, "user", "101:third_auth_cancel");
                // A cancel is recorded as a login failure but reaches the game as onLoginCancel,
                // with no code.
                loginCallback().onLoginCancel();
            }
        });
    }

    /**
     * Read on every call rather than cached, so callbacks later replaced in SdkManager are the
     * ones notified.
     */
    private static IGlobalSdkAPICallback.ILoginCallback loginCallback() {
        return SdkManager.getInstance().getLoginCallback();
    }

    /** The server's answer to a game login, as the login screens take it. */
    private static class ServerLoginCallback extends NetCallback<LoginBean> {
        /**
         * The login key the request started from, "guest" or the provider key, handed back to the
         * game on failure.
         */
        private final String method;

        ServerLoginCallback(Activity activity, String method) {
            super(activity);
            this.method = method;
        }

        @Override
        protected String setTag() {
            return "GlobalSDKGamePlatform";
        }

        @Override
        protected void onError(int code, String errorMsg) {
            // A failure brings no LoginBean, so the record type is rebuilt from the method key,
            // the same way thirdLoginByGame builds it.
            String recordType = ConvertUtil.toRecordLoginType(ConvertUtil.toServerLoginType(method));
            RecordManager.getInstance().recordLoginFail(recordType, "user", code + ":" + errorMsg);
            loginCallback().onLoginFail(code, errorMsg, method);
        }

        @Override
        protected void onSuccess(LoginBean bean) {
            // A clientDeleted of 1 turns an answered login into a failure carrying the recovery
            // message; no success is recorded and no session starts.
            if (bean.getClientDeleted() == 1) {
                loginCallback().onLoginFail(CODE_ACCOUNT_DELETED, bean.getRecoverExpireMessage(), method);
                return;
            }
            // Success is recorded under the login type from the server's answer, not the method
            // key, before the session is set up.
            RecordManager.getInstance().recordLoginSuccess(ConvertUtil.toRecordLoginType(bean.getLoginType()), bean.getUid(), "user");
            SessionManager.handleLoginSuccess(activity, bean);
        }
    }
}
