/*
 * Contract that each login provider implements; only start must be written.
 */
package com.wellevia.global.login.platform;

import android.content.Context;
import android.content.Intent;

import com.wellevia.global.login.LoginCallback;

/**
 * A login provider: start signs in, handleResult takes the provider screen's result, logout signs
 * the same account out.
 */
public interface LoginPlatform {

    void start(Context context, LoginCallback callback);

    /**
     * Providers that don't override this ignore activity results.
     */
    default void handleResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The default logout does nothing, so LoginManager.logout can call it on any provider.
     */
    default void logout() {
    }
}
