package com.wellevia.activity.media;

import android.content.Context;

import com.wellevia.activity.media.bean.MediasInfo;
import com.wellevia.activity.media.scanner.MediaType;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks pictures or videos from the device. Placeholder until issue 9 opens the system picker:
 * start answers as if the player picked nothing.
 */
public class MediaPicker {

    public interface OnSelectorListener {
        void onResult(List<MediasInfo> mediasInfoList);
    }

    private OnSelectorListener listener;

    public static MediaPicker create() {
        return new MediaPicker();
    }

    public MediaPicker setMaxPickedNum(int max) {
        return this;
    }

    public MediaPicker setMediaType(MediaType type) {
        return this;
    }

    public MediaPicker crop(boolean crop) {
        return this;
    }

    public MediaPicker setVideoLimitSize(long bytes) {
        return this;
    }

    public MediaPicker setVideoLimitDuration(long millis) {
        return this;
    }

    public MediaPicker addSelectorListener(OnSelectorListener listener) {
        this.listener = listener;
        return this;
    }

    public void start(Context context) {
        if (listener != null) {
            listener.onResult(new ArrayList<MediasInfo>());
        }
    }
}
