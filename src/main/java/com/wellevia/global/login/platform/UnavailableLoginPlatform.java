/*
 * Base for providers left out of the build. It reports itself as not configured and leaves the
 * request and launch steps empty.
 */
package com.wellevia.global.login.platform;

/**
 * A provider's login whose SDK this build does not ship: it is never configured, so starting it
 * reports a failure (BaseLoginPlatform.start).
 */
public abstract class UnavailableLoginPlatform extends BaseLoginPlatform {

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
