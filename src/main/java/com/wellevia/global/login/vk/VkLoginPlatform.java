package com.wellevia.global.login.vk;

import com.wellevia.global.login.platform.BaseLoginPlatform;

/**
 * Vk login needs its provider's SDK, which this build does not ship: it is never configured.
 */
public class VkLoginPlatform extends BaseLoginPlatform {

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
