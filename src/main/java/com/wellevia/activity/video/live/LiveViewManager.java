package com.wellevia.activity.video.live;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.wellevia.activity.utils.Logger;

/**
 * The live show over the game. Placeholder until issue 12 hosts LiveShowView and the player in
 * it: nothing is shown.
 */
public class LiveViewManager {

    private static Context context;

    public static void openLiveView(Activity activity, LiveInnerConfig config) {
        Logger.debug("LiveViewManager openLiveView " + config.getLiveUrl() + " (not available yet)");
    }

    public static void showLiveView() {
    }

    public static void hideLiveView(boolean keepAudio) {
    }

    public static void closeLiveView() {
    }

    public static void setVisible(Boolean visible) {
    }

    public static void setFullScreen() {
    }

    public static void updateSize(int percent) {
    }

    public static void setCanDrag(Boolean canDrag) {
    }

    public static void addPlayerView(View player, int layer) {
    }

    public static Context getContext() {
        return context;
    }
}
