/*
 * Holds one picked file's path, MIME type and optional crop path, fixed at construction, plus an
 * UploadResult that MediaUploader fills in later.
 */
package com.wellevia.activity.media.bean;

import com.wellevia.activity.media.upload.UploadResult;

/**
 * A picked picture or video: its file, its type, its cropped file (when asked), and its upload's
 * result.
 */
public class MediasInfo {
    private final String path;
    private final String mimeType;
    private final String cropPath;
    /**
     * Created empty together with the item, so getMediaResult is never null and isSuccess stays
     * false until an upload succeeds.
     */
    private final UploadResult mediaResult = new UploadResult();

    public MediasInfo(String path, String mimeType, String cropPath) {
        this.path = path;
        this.mimeType = mimeType;
        this.cropPath = cropPath;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getCropPath() {
        return cropPath;
    }

    public UploadResult getMediaResult() {
        return mediaResult;
    }
}
