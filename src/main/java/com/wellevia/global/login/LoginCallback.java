/*
 * Outcome listener for a provider login: success with the signed-in account, failure with its
 * cause, or cancellation.
 */
package com.wellevia.global.login;

/**
 * One provider login ends in exactly one of these.
 */
public interface LoginCallback {
    void onLoginSuccess(UserInfo2 userInfo);

    void onLoginFail(Throwable e);

    void onLoginCancel();
}
