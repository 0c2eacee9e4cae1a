/*
 * Single-method listener the scanner calls with each decoded text; its boolean answer tells the
 * caller whether the result was accepted.
 */
package com.wellevia.global.core.zxing;

/**
 * Hears the text of a code the camera read, on the decoding thread; true when it was taken.
 */
public interface ScanResultCallback {
    boolean onResultCallback(String result);
}
