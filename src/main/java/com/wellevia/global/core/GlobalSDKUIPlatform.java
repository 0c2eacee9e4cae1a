package com.wellevia.global.core;

import android.app.Activity;
import android.content.Intent;

import com.wellevia.global.core.ui.FragmentLogin;
import com.wellevia.global.core.ui.WebViewProxyActivity;
import com.wellevia.global.core.utils.LocaleUtils;

import java.util.Locale;

/**
 * The SDK driven by its own screens: the login view, the user center and their language.
 */
public class GlobalSDKUIPlatform extends GlobalSDKPlatform {

    private static final GlobalSDKUIPlatform INSTANCE = new GlobalSDKUIPlatform();

    public static GlobalSDKUIPlatform getInstance() {
        return INSTANCE;
    }

    /** Shows the SDK's login screen; the game's login callback hears how it ends. */
    public void loginBySdkView(Activity activity) {
        activity.startActivity(new Intent(activity, WebViewProxyActivity.class)
                .putExtra("fragmentClazz", FragmentLogin.class));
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
