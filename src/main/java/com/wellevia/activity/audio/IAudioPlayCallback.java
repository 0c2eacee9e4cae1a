/*
 * Reports playback's completion with the path that was played.
 */
package com.wellevia.activity.audio;

public interface IAudioPlayCallback extends IAudioBaseCallback {
    void onComplete(String path);
}
