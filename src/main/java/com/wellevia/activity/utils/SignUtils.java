/*
 * md5 hex-encodes the MD5 digest of the UTF-8 bytes, and sign and hash are plain aliases of it.
 * The map form builds the signing text by joining values in sorted key order with no separators,
 * then appending the key. Keys are compared in String's natural, case-sensitive order.
 */
package com.wellevia.activity.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The SDK's request signature: the MD5 (hex) of the parameter values in key order, then the key.
 */
public class SignUtils {

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Two lowercase hex digits per byte, so the result is always 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to supply MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static String sign(String text) {
        return md5(text);
    }

    public static String hash(String text) {
        return md5(text);
    }

    /** Values in ascending key order (a null value as empty), then key, hashed. */
    public static String sign(Map<String, String> params, String key) {
        List<String> keys = new ArrayList<>(params.keySet());
        // Natural order is case-sensitive, so "B" sorts before "a".
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String name : keys) {
            text.append(params.get(name) == null ? "" : params.get(name));
        }
        // Example: {b:"2", a:"1"} with key "k" hashes the text "12k".
        return md5(text.append(key).toString());
    }
}
