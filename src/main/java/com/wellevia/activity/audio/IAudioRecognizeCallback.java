/*
 * Reports recognition's success with the file id and the text.
 */
package com.wellevia.activity.audio;

public interface IAudioRecognizeCallback extends IAudioBaseCallback {
    void onSuccess(String fileId, String text);
}
