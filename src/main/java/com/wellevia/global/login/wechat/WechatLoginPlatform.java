package com.wellevia.global.login.wechat;

import com.wellevia.global.login.platform.BaseLoginPlatform;

/**
 * Wechat login needs its provider's SDK, which this build does not ship: it is never configured.
 */
public class WechatLoginPlatform extends BaseLoginPlatform {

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
