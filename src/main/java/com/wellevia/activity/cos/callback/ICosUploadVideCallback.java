package com.wellevia.activity.cos.callback;

/**
 * Video upload result; success carries both the video address and its cover address.
 */
public interface ICosUploadVideCallback {
    void onSuccess(String url, String coverUrl);
    void onFail(int stateCode, String errMsg);
}
