/*
 * Carries the logged-in user: ids and token, display name and avatar, account type, phone and
 * country code, a password flag, an inherit code and the bound third-party accounts. Only
 * passwordExist has a setter, so it alone can change after the object is built. SdkManager reads
 * the token, phone and country code from here to answer getToken and getPhoneLoginInfo.
 */
package com.wellevia.global.core.bean;

import java.util.List;

/**
 * The logged-in user as the server describes it.
 */
public class UserInfo {

    private String uid;
    private String token;
    private String name;
    private String avatar;
    /** The server login type the account was made with, as a number; "0" is a guest. */
    private String type;
    private String phoneNumber;
    private String countryCode;
    /**
     * An int flag with a setter, so a local password change can update the held user without a new
     * login.
     */
    private int passwordExist;
    private String inheritCode;
    /**
     * Null when no list was set, so callers must check it before iterating.
     */
    private List<ThirdUser> thirdUsers;

    /**
     * One bound third-party account; only its type has a getter, while thirdId has none.
     */
    public static class ThirdUser {
        /** The server login type of the bound account, as a number. */
        private String thirdType;
        private String thirdId;

        public String getThirdType() {
            return thirdType;
        }
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getType() {
        return type;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getPasswordExist() {
        return passwordExist;
    }

    public void setPasswordExist(int passwordExist) {
        this.passwordExist = passwordExist;
    }

    public String getInheritCode() {
        return inheritCode;
    }

    public List<ThirdUser> getThirdUsers() {
        return thirdUsers;
    }
}
