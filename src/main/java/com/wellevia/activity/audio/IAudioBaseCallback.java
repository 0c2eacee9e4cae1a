/*
 * Reports a voice call's failure as an int code with a message.
 */
package com.wellevia.activity.audio;

/**
 * A voice call's failure: -500 before init, -501 bad parameters, -502 the SDK refused or the call
 * was cancelled, -503 network, -504 no permission; other codes are the SDK's.
 */
public interface IAudioBaseCallback {
    void onFail(int code, String msg);
}
