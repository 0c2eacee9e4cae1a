/*
 * Reports a recording's completion with an error code and path, and its progress.
 */
package com.wellevia.activity.audio;

public interface IAudioRecordCallback extends IAudioBaseCallback {
    void onComplete(int errCode, String path);

    /** The text recognised so far while recording. */
    void onProgress(String path, String text);
}
