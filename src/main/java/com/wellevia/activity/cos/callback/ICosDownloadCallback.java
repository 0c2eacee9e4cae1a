/*
 * Reports a download by its uuid: on success the local path, or the URL with bytes; on failure a
 * code and message.
 */
package com.wellevia.activity.cos.callback;

public interface ICosDownloadCallback {
    /** urlOrPath is the local file's path, or the URL when bytes are given. */
    void onSuccess(String uuid, String urlOrPath, byte[] bytes);

    void onFail(String uuid, int code, String msg);
}
