package com.wellevia.global.login.line;

import com.wellevia.global.login.platform.BaseLoginPlatform;

/**
 * Line login needs its provider's SDK, which this build does not ship: it is never configured.
 */
public class LineLoginPlatform extends BaseLoginPlatform {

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
