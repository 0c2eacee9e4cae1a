package com.wellevia.activity.media.upload;

import android.content.Context;

import com.wellevia.activity.media.bean.MediasInfo;

import java.util.List;

/**
 * Uploads picked files. Placeholder until issue 9 uploads them: each upload fails with -1.
 */
public class MediaUploader {

    public interface UploadListener {
        void onSuccess();

        void onFailure(int code, String message);
    }

    public static void uploadAvatar(Context context, MediasInfo info, UploadListener listener) {
        listener.onFailure(-1, "upload not available yet");
    }

    public static void uploadVideo(Context context, MediasInfo info, UploadListener listener) {
        listener.onFailure(-1, "upload not available yet");
    }

    public static void uploadImages(Context context, List<MediasInfo> infos, UploadListener listener) {
        listener.onFailure(-1, "upload not available yet");
    }
}
