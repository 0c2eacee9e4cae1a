package com.wellevia.global.login.infiplay;

import com.wellevia.global.login.platform.BaseLoginPlatform;

/**
 * Infiplay login needs its provider's SDK, which this build does not ship: it is never configured.
 */
public class InfiplayLoginPlatform extends BaseLoginPlatform {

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
