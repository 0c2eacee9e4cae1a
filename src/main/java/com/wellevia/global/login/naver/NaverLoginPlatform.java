package com.wellevia.global.login.naver;

import com.wellevia.global.login.platform.BaseLoginPlatform;

/**
 * Naver login needs its provider's SDK, which this build does not ship: it is never configured.
 */
public class NaverLoginPlatform extends BaseLoginPlatform {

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
