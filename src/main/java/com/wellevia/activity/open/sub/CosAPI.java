package com.wellevia.activity.open.sub;

import android.app.Activity;
import android.content.Context;

import com.wellevia.activity.bean.open.CosDownloadBean;
import com.wellevia.activity.bean.open.CosUploadBean;
import com.wellevia.activity.cos.callback.ICosDownloadCallback;
import com.wellevia.activity.cos.callback.ICosSelectImgUploadCallback;
import com.wellevia.activity.cos.callback.ICosUploadCallback;
import com.wellevia.activity.cos.callback.ICosUploadVideCallback;

/**
 * The game's file uploads and downloads. Placeholder until issue 9 joins it to
 * cos/UploadAndDownloadManager: every call fails with -1.
 */
public class CosAPI {

    private static final CosAPI INSTANCE = new CosAPI();
    private static final String UNAVAILABLE = "cos not available yet";

    public static CosAPI getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appKey, int sdkType, String cosDomain,
                     int imgSize, int videoSize, int fileSize) {
    }

    public void clearCache() {
    }

    public void uploadFile(Context context, CosUploadBean bean, ICosUploadCallback callback) {
        callback.onFail(bean == null ? null : bean.uuid, -1, UNAVAILABLE);
    }

    public void uploadImage(Context context, CosUploadBean bean, ICosUploadCallback callback) {
        callback.onFail(bean == null ? null : bean.uuid, -1, UNAVAILABLE);
    }

    public void downloadImage(Context context, CosDownloadBean bean, ICosDownloadCallback callback) {
        callback.onFail(bean == null ? null : bean.uuid, -1, UNAVAILABLE);
    }

    public void downloadFile(Context context, CosDownloadBean bean, ICosDownloadCallback callback) {
        callback.onFail(bean == null ? null : bean.uuid, -1, UNAVAILABLE);
    }

    public void chooseAvatarUpload(Activity activity, ICosUploadCallback callback) {
        callback.onFail(null, -1, UNAVAILABLE);
    }

    public void chooseImageUpload(Activity activity, ICosSelectImgUploadCallback callback) {
        callback.onFail(-1, UNAVAILABLE);
    }

    public void chooseVideoUpload(Activity activity, ICosUploadVideCallback callback) {
        callback.onFail(-1, UNAVAILABLE);
    }
}
