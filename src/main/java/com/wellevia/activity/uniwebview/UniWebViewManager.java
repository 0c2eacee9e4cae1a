package com.wellevia.activity.uniwebview;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.engine.ActivityAgent;
import com.wellevia.activity.utils.Logger;

/**
 * Joins the Unity UniWebView plug-in's WebView to the bridge: the plug-in shows its WebView on the
 * game's activity, and this hands it to ActivitySDK.setUniWebView with the plug-in's own client,
 * which keeps hearing its page events.
 */
public class UniWebViewManager {

    private static final UniWebViewManager INSTANCE = new UniWebViewManager();

    public static UniWebViewManager getInstance() {
        return INSTANCE;
    }

    public void bindUniWebViewToBridge() {
        Activity game = ActivityAgent.getInstance().getActivity();
        WebView webView = game == null ? null : findWebView(game.getWindow().getDecorView());
        if (webView == null) {
            Logger.debug("UniWebViewManager: the game's activity shows no WebView to bind");
            return;
        }
        ActivitySDK.getInstance().setUniWebView(webView,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? webView.getWebViewClient() : null);
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
