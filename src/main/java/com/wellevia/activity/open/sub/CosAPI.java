package com.wellevia.activity.open.sub;

import android.app.Activity;
import android.content.Context;

import com.wellevia.activity.bean.open.CosDownloadBean;
import com.wellevia.activity.bean.open.CosUploadBean;
import com.wellevia.activity.cache.ImageCache;
import com.wellevia.activity.cos.UploadAndDownloadManager;
import com.wellevia.activity.cos.callback.ICosDownloadCallback;
import com.wellevia.activity.cos.callback.ICosSelectImgUploadCallback;
import com.wellevia.activity.cos.callback.ICosUploadCallback;
import com.wellevia.activity.cos.callback.ICosUploadVideCallback;
import com.wellevia.cos.api.CosManager;

/**
 * The game's file uploads and downloads (UploadAndDownloadManager over the COS client).
 */
public class CosAPI {

    private static final CosAPI INSTANCE = new CosAPI();

    public static CosAPI getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appKey, int sdkType, String cosDomain,
                     int imgSize, int videoSize, int fileSize) {
        CosManager.getInstance().init(context.getApplicationContext(), cosDomain);
    }

    public void clearCache() {
        ImageCache.getInstance().clear();
    }

    public void uploadFile(Context context, CosUploadBean bean, ICosUploadCallback callback) {
        UploadAndDownloadManager.getInstance().uploadFile2(context, bean, callback);
    }

    public void uploadImage(Context context, CosUploadBean bean, ICosUploadCallback callback) {
        UploadAndDownloadManager.getInstance().upload(context, bean, callback);
    }

    public void downloadImage(Context context, CosDownloadBean bean, ICosDownloadCallback callback) {
        UploadAndDownloadManager.getInstance().download(context, bean, callback);
    }

    public void downloadFile(Context context, CosDownloadBean bean, ICosDownloadCallback callback) {
        UploadAndDownloadManager.getInstance().downloadResource(context, bean, callback);
    }

    public void chooseAvatarUpload(Activity activity, ICosUploadCallback callback) {
        UploadAndDownloadManager.getInstance().pickHeadPicture(activity, callback);
    }

    public void chooseImageUpload(Activity activity, ICosSelectImgUploadCallback callback) {
        UploadAndDownloadManager.getInstance().pickImages(activity, callback);
    }

    public void chooseVideoUpload(Activity activity, ICosUploadVideCallback callback) {
        UploadAndDownloadManager.getInstance().pickVideo(activity, callback);
    }
}
