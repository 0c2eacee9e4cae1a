package com.wellevia.activity.media.bean;

import com.wellevia.activity.media.upload.UploadResult;

/**
 * A picked picture or video: its file, its cropped file, and its upload's result.
 */
public class MediasInfo {
    private String path;
    private String cropPath;
    private final UploadResult mediaResult = new UploadResult();

    public String getPath() {
        return path;
    }

    public String getCropPath() {
        return cropPath;
    }

    public UploadResult getMediaResult() {
        return mediaResult;
    }
}
