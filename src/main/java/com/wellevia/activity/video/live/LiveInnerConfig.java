/*
 * Holds the live page url, the player's screen percent and the SDK's ActivityConfig, which
 * LiveViewManager.openLiveView reads. Values are set only through the Builder, which fills one
 * instance and returns that same instance from build, so setter calls made after build still
 * change it. Unset fields stay null or 0.
 */
package com.wellevia.activity.video.live;

import com.wellevia.activity.ActivityConfig;

/**
 * The live show as the SDK opens it: page, player share of the screen, and the SDK's config.
 */
public class LiveInnerConfig {
    private String liveUrl;
    private int playerScreenPercent;
    private ActivityConfig activityConfig;

    public String getLiveUrl() {
        return liveUrl;
    }

    public int getPlayerScreenPercent() {
        return playerScreenPercent;
    }

    public ActivityConfig getActivityConfig() {
        return activityConfig;
    }

    public static class Builder {
        /**
         * build returns this same object every time, so one builder yields one config.
         */
        private final LiveInnerConfig config = new LiveInnerConfig();

        public Builder setLiveUrl(String liveUrl) {
            config.liveUrl = liveUrl;
            return this;
        }

        public Builder setPlayerScreenPercent(int percent) {
            config.playerScreenPercent = percent;
            return this;
        }

        public Builder setActivityConfig(ActivityConfig activityConfig) {
            config.activityConfig = activityConfig;
            return this;
        }

        public LiveInnerConfig build() {
            return config;
        }
    }
}
