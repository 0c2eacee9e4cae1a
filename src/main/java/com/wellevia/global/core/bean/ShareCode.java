/*
 * Wraps one share code string that is exposed only through a getter.
 */
package com.wellevia.global.core.bean;

/**
 * A share code the server issued for the user; empty when there is none.
 */
public class ShareCode {

    private String shareCode;

    public String getShareCode() {
        return shareCode;
    }
}
