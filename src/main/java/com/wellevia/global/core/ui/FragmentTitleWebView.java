/*
 * Writes the page URL and a navbar flag into the opening bundle, then hands over to the base web
 * view setup.
 */
package com.wellevia.global.core.ui;

import android.os.Bundle;

import com.wellevia.global.core.manager.SdkManager;
import com.wellevia.global.core.ui.base.BaseFragmentWebView;

/**
 * The help (webview_show_type 1001) or legal (1002) page of the config, with its title bar.
 */
public class FragmentTitleWebView extends BaseFragmentWebView {

    @Override
    protected void onInitData() {
        Bundle bundle = getPreviousBundle();
        // Any other value, including a missing key (getInt gives 0), picks the legal page.
        bundle.putString(EXTRA_WEBVIEW_URL, bundle.getInt("webview_show_type") == 1001
                ? SdkManager.getInstance().getHelpUrl() : SdkManager.getInstance().getLegalUrl());
        bundle.putBoolean(EXTRA_SHOW_NAVBAR, true);
        super.onInitData();
    }
}
