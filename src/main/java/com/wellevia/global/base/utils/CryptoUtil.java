/*
 * Both encryptors encode the input as UTF-8 and return Base64 without line breaks. Any failure,
 * including a null input or key, is logged and returns "", so callers must check for an empty
 * result rather than catch.
 */
package com.wellevia.global.base.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key handling for the payment gateway, and the encryption of passwords before they are sent.
 */
public class CryptoUtil {

    /** The gateway's private key is kept as two parts; it is their concatenation. */
    public static String combineKey(String aesPart, String md5Part) {
        return aesPart + md5Part;
    }

    /** AES (ECB, PKCS5) under the MD5 of key, as Base64; "" when it fails. */
    public static String encrypt(String plain, String key) {
        try {
            // MD5 yields 16 bytes, so any key string becomes an AES-128 key.
            byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.error("encrypt failed", e);
            return "";
        }
    }

    /** RSA (PKCS1) under the Base64 X.509 public key, as Base64; "" when it fails. */
    public static String encryptByRSA(String plain, String publicKeyB64) {
        try {
            // The key text is decoded from Base64 as X.509 key bytes; a malformed key ends in the
            // catch and gives "".
            X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(publicKeyB64, Base64.DEFAULT));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(spec));
            // PKCS1 padding limits the input to the modulus length minus 11 bytes, for example 245
            // bytes under a 2048-bit key; longer text fails and returns "".
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtil.error("encryptByRSA failed", e);
            return "";
        }
    }
}
