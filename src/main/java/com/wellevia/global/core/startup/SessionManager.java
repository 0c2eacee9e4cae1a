/*
 * Keeps the login method as static state, set by handleLoginSuccess and cleared by reset. A
 * successful login sets SdkManager's user, stores an AccountInfo row with the uid, login type,
 * name and current time, and finally tells the game's login callback, if one is registered.
 */
package com.wellevia.global.core.startup;

import android.app.Activity;

import com.wellevia.global.core.IGlobalSdkAPICallback;
import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.global.core.db.AccountInfo;
import com.wellevia.global.core.db.DbManager;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.utils.ConvertUtil;
import com.wellevia.global.login.LoginManager;

/**
 * The login session: a successful login becomes the current user, is saved to the account list
 * and reported to the game; reset ends it.
 */
public class SessionManager {

    private static String loginMethod;

    public static void handleLoginSuccess(Activity activity, LoginBean loginBean) {
        UserInfo userInfo = loginBean.getUserInfo();
        SdkManager.getInstance().setUserInfo(userInfo);
        // The server's numeric type is converted to the key string that is passed to the game and
        // returned by getLoginMethod.
        loginMethod = ConvertUtil.toThirdLoginType(loginBean.getLoginType());
        DbManager.getInstance().saveAccount(new AccountInfo(loginBean.getUid(), loginBean.getLoginType(),
                userInfo == null ? "" : userInfo.getName(), System.currentTimeMillis()));
        IGlobalSdkAPICallback.ILoginCallback callback = SdkManager.getInstance().getLoginCallback();
        if (callback != null) {
            callback.onLoginSuccess(loginBean.getUid(), loginBean.getToken(), loginMethod);
        }
    }

    /** The method of the current login ("guest", a platform key, ...), or null. */
    public static String getLoginMethod() {
        return loginMethod;
    }

    /** Ends the session: the provider that logged in signs out. */
    public static void reset() {
        LoginManager.getInstance().logout();
        // Cleared after the provider's logout, so getLoginMethod returns null from then on.
        loginMethod = null;
    }
}
