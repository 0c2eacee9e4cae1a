/*
 * Reports a download's success with its business id and local path.
 */
package com.wellevia.activity.audio;

public interface IAudioDownloadCallback extends IAudioBaseCallback {
    void onSuccess(String businessId, String path);
}
