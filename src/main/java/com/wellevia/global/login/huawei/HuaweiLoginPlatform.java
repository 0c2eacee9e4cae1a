package com.wellevia.global.login.huawei;

import com.wellevia.global.login.platform.BaseLoginPlatform;

/**
 * Huawei login needs its provider's SDK, which this build does not ship: it is never configured.
 */
public class HuaweiLoginPlatform extends BaseLoginPlatform {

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
