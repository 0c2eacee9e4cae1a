package com.wellevia.activity.moment.jsaction.bean;

import com.wellevia.activity.media.MediaPicker;
import com.wellevia.activity.media.bean.MediasInfo;

/**
 * A page's picker request: what to show (1 pictures, 2 videos, else both), how many, and whether
 * it picks an avatar (one cropped picture).
 */
public class ImagePickerBean {
    private int showMediaType;
    private int maxNum = 1;
    private boolean avatar;

    public MediaPicker toImagePicker() {
        return MediaPicker.create().setMaxPickedNum(avatar ? 1 : maxNum).crop(avatar);
    }

    public int getShowMediaType() {
        return showMediaType;
    }

    public boolean isAvatar() {
        return avatar;
    }

    public boolean isVideo(MediasInfo info) {
        return info != null && info.getMimeType() != null && info.getMimeType().startsWith("video/");
    }
}
