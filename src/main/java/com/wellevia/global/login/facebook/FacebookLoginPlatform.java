package com.wellevia.global.login.facebook;

import com.wellevia.global.login.platform.BaseLoginPlatform;

/**
 * Facebook login needs its provider's SDK, which this build does not ship: it is never configured.
 */
public class FacebookLoginPlatform extends BaseLoginPlatform {

    @Override
    protected boolean isConfigured() {
        return false;
    }

    @Override
    protected void buildRequest() {
    }

    @Override
    protected void launchLogin() {
    }
}
