/*
 * Reports how a cache write ended. Each default forwards to its partner, so an implementation that
 * overrides neither name of a pair makes the two call each other until the stack overflows.
 */
package com.wellevia.activity.callback;

/**
 * A cache write's result: the file written (onFileComplete / onSuccess) or the error (onError /
 * onFail). Each pair is one event under two names; an implementation gives one name of each.
 */
public interface ImageCacheCallback {
    default void onSuccess(String cacheKey, String filePath, byte[] data) {
        onFileComplete(cacheKey, filePath, data);
    }

    default void onFail(String cacheKey, String message) {
        onError(cacheKey, message);
    }

    default void onFileComplete(String uri, String filePath, byte[] data) {
        onSuccess(uri, filePath, data);
    }

    default void onError(String uri, String message) {
        onFail(uri, message);
    }
}
