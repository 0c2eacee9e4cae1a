package com.wellevia.global.login.twitter;

import com.wellevia.global.login.platform.BaseLoginPlatform;

/**
 * Twitter login needs its provider's SDK, which this build does not ship: it is never configured.
 */
public class TwitterLoginPlatform extends BaseLoginPlatform {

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
