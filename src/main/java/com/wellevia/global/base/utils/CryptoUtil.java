package com.wellevia.global.base.utils;

/**
 * Key handling for the payment gateway.
 */
public class CryptoUtil {

    /** The gateway's private key is kept as two parts; it is their concatenation. */
    public static String combineKey(String aesPart, String md5Part) {
        return aesPart + md5Part;
    }
}
