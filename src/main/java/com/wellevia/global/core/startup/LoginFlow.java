/*
 * Static helpers that store what a login step needs, in SdkManager or in a static listener, and
 * then start the screen that carries the step out. Phone login and phone binding share one
 * ActivityPhone launch that differs only in the fragment_phone_is_login flag. The bind path wraps
 * the caller's listener so the user info is updated before the caller hears of success.
 */
package com.wellevia.global.core.startup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.wellevia.global.core.bean.LoginBean;
import com.wellevia.global.core.bean.ThirdInfo;
import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.ui.ActivityMigrationCodeLogin;
import com.wellevia.global.core.ui.ActivityPhone;
import com.wellevia.global.core.ui.FragmentPhone;
import com.wellevia.global.core.ui.FragmentPhoneLoginMain;
import com.wellevia.global.login.UserInfo2;

/**
 * The steps between a login screen and the server login.
 */
public class LoginFlow {

    /** Keeps the account a provider signed in, for the server login that follows. */
    public static void setThirdUserInfo(String platformKey, UserInfo2 userInfo) {
        // Copies the provider's fields into a ThirdInfo held by SdkManager; bindThird reads it
        // back from there, so this must run first.
        SdkManager.getInstance().setThirdInfo(new ThirdInfo(platformKey, userInfo.getId(), userInfo.getToken(),
                userInfo.getName(), userInfo.getEmail(), userInfo.getAvatar(), userInfo.getExtraId()));
    }

    /** Opens the phone login screens; the listener hears the login or the player leaving. */
    public static void showPhoneLogin(Activity activity, FragmentPhone.PhoneResultListener listener) {
        showPhone(activity, true, listener);
    }

    /** Opens the phone screens that bind a phone to the logged-in user, who then shows it. */
    public static void showPhoneBind(Activity activity, final FragmentPhone.PhoneResultListener listener) {
        showPhone(activity, false, new FragmentPhone.PhoneResultListener() {
            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onSuccess(LoginBean loginBean) {
                // The reply's user info replaces SdkManager's before the caller's listener runs,
                // so the caller already sees the phone as bound.
                SdkManager.getInstance().setUserInfo(loginBean.getUserInfo());
                listener.onSuccess(loginBean);
            }
        });
    }

    private static void showPhone(Activity activity, boolean login, FragmentPhone.PhoneResultListener listener) {
        // The listener goes through SdkManager because an Intent cannot carry it; ActivityPhone
        // clears it when it finishes.
        SdkManager.getInstance().setPhoneLoginListener(listener);
        Bundle bundle = new Bundle();
        // true starts FragmentPhoneLoginMain in login mode; false starts it in bind mode.
        bundle.putBoolean("fragment_phone_is_login", login);
        activity.startActivity(new Intent(activity, ActivityPhone.class)
                .putExtra("fragmentClazz", FragmentPhoneLoginMain.class)
                .putExtra("fragmentBundle", bundle));
    }

    public static void showMigrationCodeLogin(Activity activity, boolean fromUi, ActivityMigrationCodeLogin.MCodeLoginListener listener) {
        ActivityMigrationCodeLogin.open(activity, false, listener);
    }

    public static void showShareCodeLogin(Activity activity, boolean fromUi, ActivityMigrationCodeLogin.MCodeLoginListener listener) {
        ActivityMigrationCodeLogin.open(activity, true, listener);
    }
}
