package com.wellevia.activity.callback;

/**
 * Receives either a text response or a downloaded file with its bytes. A cache miss is
 * onComplete / onMiss and a hit onFileComplete / onHit: each pair is one event under two names,
 * and an implementation gives one name of each.
 */
public interface DataCallback {
    default void onComplete(String response) {
        onMiss(response);
    }
    default void onFileComplete(String reqUrl, String localPath, byte[] response) {
        onHit(reqUrl, localPath, response);
    }

    default void onMiss(String url) {
        onComplete(url);
    }

    default void onHit(String key, String filePath, byte[] data) {
        onFileComplete(key, filePath, data);
    }
}
