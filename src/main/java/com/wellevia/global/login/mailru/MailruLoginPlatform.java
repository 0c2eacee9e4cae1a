package com.wellevia.global.login.mailru;

import com.wellevia.global.login.platform.BaseLoginPlatform;

/**
 * Mailru login needs its provider's SDK, which this build does not ship: it is never configured.
 */
public class MailruLoginPlatform extends BaseLoginPlatform {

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
