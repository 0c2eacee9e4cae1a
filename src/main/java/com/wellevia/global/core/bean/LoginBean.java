/*
 * Carries a login reply: the uid and token, the login type, two server flags held as ints, an
 * optional recovery message and the full UserInfo, all read-only through getters.
 */
package com.wellevia.global.core.bean;

/**
 * The server's answer to a login.
 */
public class LoginBean {

    private String uid;
    private String token;
    private int loginType;
    /**
     * Both flags are plain ints; the code gives no meaning to their values.
     */
    private int clientDeleted;
    private int needSetPassword;
    private String recoverExpireMessage;
    private UserInfo userInfo;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public int getLoginType() {
        return loginType;
    }

    public int getClientDeleted() {
        return clientDeleted;
    }

    public int getNeedSetPassword() {
        return needSetPassword;
    }

    public String getRecoverExpireMessage() {
        return recoverExpireMessage;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
