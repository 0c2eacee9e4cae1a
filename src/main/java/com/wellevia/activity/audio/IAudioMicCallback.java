/*
 * Reports a microphone call's success with no arguments.
 */
package com.wellevia.activity.audio;

public interface IAudioMicCallback extends IAudioBaseCallback {
    void onSuccess();
}
