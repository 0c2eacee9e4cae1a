/*
 * Reports an upload of picked images: all their URLs in one array, or a code and message.
 */
package com.wellevia.activity.cos.callback;

public interface ICosSelectImgUploadCallback {
    void onSuccess(String[] urls);

    void onFail(int code, String msg);
}
