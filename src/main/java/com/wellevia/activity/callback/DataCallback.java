package com.wellevia.activity.callback;

/**
 * Receives either a text response or a downloaded file with its bytes.
 */
public interface DataCallback {
    void onComplete(String response);
    void onFileComplete(String reqUrl, String localPath, byte[] response);
}
