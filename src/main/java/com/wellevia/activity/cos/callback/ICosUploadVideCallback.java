package com.wellevia.activity.cos.callback;

/**
 * Video upload result; success carries the cover address, then the video address.
 */
public interface ICosUploadVideCallback {
    void onSuccess(String coverUrl, String url);
    void onFail(int stateCode, String errMsg);
}
