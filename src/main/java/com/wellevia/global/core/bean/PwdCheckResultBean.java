/*
 * Holds the single status code of a password check, read through getSubCode.
 */
package com.wellevia.global.core.bean;

/**
 * The server's answer to whether a phone number has a password.
 */
public class PwdCheckResultBean {

    /** 1: no password; 2: a password is set. */
    private int subCode;

    public int getSubCode() {
        return subCode;
    }
}
