package com.wellevia.global.login.yandex;

import com.wellevia.global.login.platform.BaseLoginPlatform;

/**
 * Yandex login needs its provider's SDK, which this build does not ship: it is never configured.
 */
public class YandexLoginPlatform extends BaseLoginPlatform {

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
