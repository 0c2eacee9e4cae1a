/*
 * Opens the SDK's own screens for the game, each by starting WebViewProxyActivity with the
 * screen's fragment class and an optional argument bundle as extras. The user center needs two
 * things before its screen starts: a user in SdkManager, and a successful server call whose two
 * flags go into the bundle. The QR scan stores its result callback in SdkManager before its screen
 * starts, so the callback is in place when the screen opens. The language setter passes a non-null
 * locale on to LocaleUtils.
 */
package com.wellevia.global.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.net.NetApi;
import com.wellevia.global.core.net.observer.base.NetCallback;
import com.wellevia.global.core.ui.FragmentLogin;
import com.wellevia.global.core.ui.FragmentQrScan;
import com.wellevia.global.core.ui.FragmentUserCenter;
import com.wellevia.global.core.ui.WebViewProxyActivity;
import com.wellevia.global.core.utils.LocaleUtils;

import java.util.Locale;

/**
 * The SDK driven by its own screens: the login view, the user center and their language.
 */
public class GlobalSDKUIPlatform extends GlobalSDKPlatform {

    /**
     * Created eagerly when the class loads, so every getInstance call returns this one object.
     */
    private static final GlobalSDKUIPlatform INSTANCE = new GlobalSDKUIPlatform();

    public static GlobalSDKUIPlatform getInstance() {
        return INSTANCE;
    }

    /** Shows the SDK's login screen; the game's login callback hears how it ends. */
    public void loginBySdkView(Activity activity) {
        open(activity, FragmentLogin.class, null);
    }

    /** Shows the user center of the logged-in user; it fails when nobody is logged in. */
    public void openUserCenterBySdkView(final Activity activity, final IGlobalSdkAPICallback.IOpenUserCenterCallback callback) {
        // With no user in SdkManager the game hears onOpenFail at once and no request is sent;
        // SdkManager.logout leads to this path.
        if (SdkManager.getInstance().getCurrentUserInfo() == null) {
            callback.onOpenFail();
            return;
        }
        NetApi.userCenterCodes(activity, new NetCallback<boolean[]>(activity) {
            @Override
            protected String setTag() {
                return "openUserCenter";
            }

            @Override
            protected void onError(int code, String errorMsg) {
                callback.onOpenFail();
            }

            @Override
            protected void onSuccess(boolean[] codes) {
                Bundle bundle = new Bundle();
                // The array must have at least two entries: index 0 flags an existing share code
                // and index 1 a guest code, and both go to the screen as booleans.
                bundle.putBoolean(FragmentUserCenter.IS_EXIST_SHARE_CODE, codes[0]);
                bundle.putBoolean(FragmentUserCenter.IS_EXIST_GUEST_CODE, codes[1]);
                open(activity, FragmentUserCenter.class, bundle);
                // Success is reported once the activity has been asked to start, not once the
                // screen is visible.
                callback.onOpenSuccess();
            }
        });
    }

    /** Shows the QR scan; the callback hears the code's text, or the player leaving. */
    public void openQrScanBySdkView(Activity activity, IGlobalSdkAPICallback.IQrScanResultCallback callback) {
        // A later call replaces this callback, so only the latest scan's caller is held in
        // SdkManager.
        SdkManager.getInstance().setQrScanCallback(callback);
        open(activity, FragmentQrScan.class, null);
    }

    /**
     * Every screen runs in the same host activity, and the fragment class travels as a
     * Serializable extra; a null bundle is passed through as null.
     */
    private static void open(Activity activity, Class<?> screen, Bundle bundle) {
        activity.startActivity(new Intent(activity, WebViewProxyActivity.class)
                .putExtra("fragmentClazz", screen).putExtra("fragmentBundle", bundle));
    }

    /** The SDK's screens and requests use this language from now on; null keeps the current one. */
    public void setLanguage(Activity activity, Locale locale) {
        if (locale != null) {
            LocaleUtils.setAppLocale(activity, locale);
        }
    }
}
