/*
 * Holds an immutable uid and token pair, set once in the constructor and only read afterwards.
 */
package com.wellevia.activity.bean;

/**
 * The game account the moments login used.
 */
public class LoginInfo {
    private final String uid;
    private final String token;

    public LoginInfo(String uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
