/*
 * Reports one upload by its uuid: the resulting URL, or a code and message.
 */
package com.wellevia.activity.cos.callback;

public interface ICosUploadCallback {
    void onSuccess(String uuid, String url);

    void onFail(String uuid, int code, String msg);
}
