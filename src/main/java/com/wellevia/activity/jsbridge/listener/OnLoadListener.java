/*
 * Hears a page's loading from the bridge; onLoadTimeOut is called when the main page fails with an
 * error.
 */
package com.wellevia.activity.jsbridge.listener;

/**
 * The page's loading as the bridge sees it: started, finished, or failed before it finished.
 */
public interface OnLoadListener {
    void onLoadStart(String url);

    void onLoadFinish(String url);

    void onLoadTimeOut(String url);
}
