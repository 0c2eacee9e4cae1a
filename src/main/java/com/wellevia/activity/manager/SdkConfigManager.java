/*
 * Turns on JavaScript for a page's WebView and sets DOM storage and zoom from the ActivityConfig
 * flags; bindWebView does exactly what configWebView does. getDeviceId uses the context it is
 * given, not the one from init.
 */
package com.wellevia.activity.manager;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.wellevia.activity.ActivityConfig;
import com.wellevia.activity.utils.DeviceUtils2;

/**
 * Applies the SDK's settings to a page's WebView.
 */
public class SdkConfigManager {

    private static final SdkConfigManager INSTANCE = new SdkConfigManager();

    private Context context;

    public static SdkConfigManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Only the application context is kept, so an activity passed in is not held by the
        // singleton.
        this.context = context.getApplicationContext();
    }

    /** JavaScript on (the bridge needs it), DOM storage and zoom as configured. */
    public void configWebView(WebView webView, ActivityConfig config) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(config.mIsSupportDomStorage);
        settings.setSupportZoom(config.mIsSupportZoom);
    }

    /** The device's id (ANDROID_ID). */
    public String getDeviceId(Context context) {
        return DeviceUtils2.getUdid(context);
    }

    public void bindWebView(WebView webView, ActivityConfig config) {
        configWebView(webView, config);
    }
}
