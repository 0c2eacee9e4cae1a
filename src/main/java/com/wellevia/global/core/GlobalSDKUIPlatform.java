package com.wellevia.global.core;

import android.app.Activity;

import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.utils.LocaleUtils;

import java.util.Locale;

/**
 * The SDK driven by its own screens: the login view, the user center and their language.
 */
public class GlobalSDKUIPlatform extends GlobalSDKPlatform {

    /** The SDK's login view is not in this build. */
    public static final int CODE_NO_LOGIN_VIEW = 103;

    private static final GlobalSDKUIPlatform INSTANCE = new GlobalSDKUIPlatform();

    public static GlobalSDKUIPlatform getInstance() {
        return INSTANCE;
    }

    public void loginBySdkView(Activity activity) {
        SdkManager.getInstance().getLoginCallback().onLoginFail(CODE_NO_LOGIN_VIEW, "login view unavailable", "ui");
    }

    public void openUserCenterBySdkView(Activity activity, IGlobalSdkAPICallback.IOpenUserCenterCallback callback) {
        callback.onOpenFail();
    }

    /** The SDK's screens and requests use this language from now on; null keeps the current one. */
    public void setLanguage(Activity activity, Locale locale) {
        if (locale != null) {
            LocaleUtils.setAppLocale(activity, locale);
        }
    }
}
