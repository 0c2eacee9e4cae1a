/*
 * Wraps three UploadAndDownloadManager calls: a head picture, one video, and a batch of pictures.
 * Each callback first records the URL or an UploadError in the items' UploadResult and only then
 * calls the listener, so the listener can already read the results. The listener runs on whichever
 * thread the manager calls back on, since nothing here switches threads.
 */
package com.wellevia.activity.media.upload;

import android.content.Context;
import android.text.TextUtils;

import com.wellevia.activity.bean.open.CosUploadBean;
import com.wellevia.activity.cos.UploadAndDownloadManager;
import com.wellevia.activity.cos.callback.ICosSelectImgUploadCallback;
import com.wellevia.activity.cos.callback.ICosUploadCallback;
import com.wellevia.activity.cos.callback.ICosUploadVideCallback;
import com.wellevia.activity.media.bean.MediasInfo;
import com.wellevia.activity.models.GameUserInfoHolder;

import java.util.List;

/**
 * Uploads picked files (UploadAndDownloadManager) and writes each one's result into it.
 */
public class MediaUploader {

    public interface UploadListener {
        void onSuccess();

        void onFailure(int code, String message);
    }

    /** The cropped picture (or the picture), filed as the role's head picture. */
    public static void uploadAvatar(Context context, final MediasInfo info, final UploadListener listener) {
        // The role id of the stored game user is the upload's uuid; the crop path is used when
        // set, otherwise the original file.
        CosUploadBean bean = new CosUploadBean.Builder()
                .setUuid(GameUserInfoHolder.getInstance().getGameUserInfoBean(context).getRoleId())
                .setBusinessType("headPicture")
                .setFilePath(TextUtils.isEmpty(info.getCropPath()) ? info.getPath() : info.getCropPath())
                .build();
        UploadAndDownloadManager.getInstance().upload(context, bean, new ICosUploadCallback() {
            @Override
            public void onSuccess(String uuid, String url) {
                info.getMediaResult().succeeded(url, null);
                // The listener is called without a null check, so callers must pass one.
                listener.onSuccess();
            }

            @Override
            public void onFail(String uuid, int code, String msg) {
                info.getMediaResult().failed(new UploadError(code, msg, null));
                listener.onFailure(code, msg);
            }
        });
    }

    public static void uploadVideo(Context context, final MediasInfo info, final UploadListener listener) {
        UploadAndDownloadManager.getInstance().uploadVideo2(context, info.getPath(), new ICosUploadVideCallback() {
            @Override
            public void onSuccess(String coverUrl, String url) {
                // A video result keeps both the video's URL and its cover URL.
                info.getMediaResult().succeeded(url, coverUrl);
                listener.onSuccess();
            }

            @Override
            public void onFail(int code, String msg) {
                info.getMediaResult().failed(new UploadError(code, msg, null));
                listener.onFailure(code, msg);
            }
        });
    }

    /**
     * The manager reports one outcome for the whole list.
     */
    public static void uploadImages(Context context, final List<MediasInfo> infos, final UploadListener listener) {
        UploadAndDownloadManager.getInstance().uploadImages(context, infos, new ICosSelectImgUploadCallback() {
            @Override
            public void onSuccess(String[] urls) {
                // URLs are matched to items by position: urls[0] goes to the first item in infos,
                // and so on.
                for (int i = 0; i < infos.size(); i++) {
                    infos.get(i).getMediaResult().succeeded(urls[i], null);
                }
                listener.onSuccess();
            }

            @Override
            public void onFail(int code, String msg) {
                // One failure marks every item in the batch with the same code and message.
                for (MediasInfo info : infos) {
                    info.getMediaResult().failed(new UploadError(code, msg, null));
                }
                listener.onFailure(code, msg);
            }
        });
    }
}
