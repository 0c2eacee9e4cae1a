/*
 * Reports an upload's success with its business id and file id.
 */
package com.wellevia.activity.audio;

public interface IAudioUploadCallback extends IAudioBaseCallback {
    void onSuccess(String businessId, String fileId);
}
