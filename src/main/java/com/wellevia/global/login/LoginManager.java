/*
 * Process-wide coordinator for provider logins. login stores the chosen platform and callback as
 * pending, then either starts them in the current login activity or launches one flagged with
 * EXTRA_PROVIDER_LOGIN, whose onCreate calls startPending. Activity results reach the running
 * platform through handleResult, and logout reaches the platform of the last successful login.
 */
package com.wellevia.global.login;

import android.app.Activity;
import android.content.Intent;

import com.wellevia.global.login.base.BaseLoginActivity;
import com.wellevia.global.login.platform.BaseLoginPlatform;
import com.wellevia.global.login.platform.LoginPlatformFactory;

/**
 * Runs provider logins. A provider login runs in an SDK login activity, which gets the provider
 * screen's result; a game activity that is not one starts one for it, closed when the login ends.
 * The platform that logged in is kept to sign the same account out.
 */
public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private BaseLoginPlatform pendingPlatform;
    private LoginCallback pendingCallback;
    private BaseLoginPlatform runningPlatform;
    private BaseLoginPlatform loggedInPlatform;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity, String key, LoginCallback callback) {
        BaseLoginPlatform platform = LoginPlatformFactory.createPlatform(key);
        // An unknown key fails at once through the caller's callback, and nothing is left pending.
        if (platform == null) {
            callback.onLoginFail(new IllegalStateException("login platform unavailable: " + key));
            return;
        }
        pendingPlatform = platform;
        pendingCallback = callback;
        // An activity that is already a login activity can receive the provider's result itself;
        // any other activity launches a flagged one that will call startPending.
        if (activity instanceof BaseLoginActivity) {
            startPending(activity);
        } else {
            activity.startActivity(new Intent(activity, BaseLoginActivity.class)
                    .putExtra(BaseLoginActivity.EXTRA_PROVIDER_LOGIN, true));
        }
    }

    /** Starts the waiting login in its host activity. */
    public void startPending(final Activity host) {
        // The pending pair is taken and cleared before anything else. A second startPending, for
        // example from another host, then finds nothing and only closes that host.
        final BaseLoginPlatform platform = pendingPlatform;
        final LoginCallback callback = pendingCallback;
        pendingPlatform = null;
        pendingCallback = null;
        if (platform == null) {
            closeHost(host);
            return;
        }
        runningPlatform = platform;
        // Wraps the caller's callback so the host closes before the outcome is passed on. Only
        // success records the platform for logout.
        LoginCallback ending = new LoginCallback() {
            @Override
            public void onLoginSuccess(UserInfo2 userInfo) {
                loggedInPlatform = platform;
                closeHost(host);
                callback.onLoginSuccess(userInfo);
            }

            @Override
            public void onLoginFail(Throwable e) {
                closeHost(host);
                callback.onLoginFail(e);
            }

            @Override
            public void onLoginCancel() {
                closeHost(host);
                callback.onLoginCancel();
            }
        };
        // A platform that throws while starting is reported as a failure, so the host still closes
        // and the caller hears exactly one outcome.
        try {
            platform.start(host, ending);
        } catch (RuntimeException e) {
            ending.onLoginFail(e);
        }
    }

    private static void closeHost(Activity host) {
        // Only hosts launched for a provider login are finished; a login activity that was already
        // showing SDK screens stays open.
        if (host.getIntent().getBooleanExtra(BaseLoginActivity.EXTRA_PROVIDER_LOGIN, false)) {
            host.finish();
        }
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before any login has started are ignored.
        if (runningPlatform != null) {
            runningPlatform.handleResult(requestCode, resultCode, data);
        }
    }

    /** Signs out the account the last provider login signed in. */
    public void logout() {
        if (loggedInPlatform != null) {
            loggedInPlatform.logout();
            // Cleared so that a second logout does nothing.
            loggedInPlatform = null;
        }
    }
}
