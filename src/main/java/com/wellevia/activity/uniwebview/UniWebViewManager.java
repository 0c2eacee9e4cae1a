package com.wellevia.activity.uniwebview;

import com.wellevia.activity.utils.Logger;

/**
 * Joins the Unity UniWebView plug-in's WebView to the bridge. That plug-in belongs to the game;
 * a game that has it hands its WebView to ActivitySDK.setUniWebView, which this leaves as it is.
 */
public class UniWebViewManager {

    private static final UniWebViewManager INSTANCE = new UniWebViewManager();

    public static UniWebViewManager getInstance() {
        return INSTANCE;
    }

    public void bindUniWebViewToBridge() {
        Logger.debug("UniWebViewManager: bind the plug-in's WebView with ActivitySDK.setUniWebView");
    }
}
