/*
 * Like LiveInnerConfig but without an ActivityConfig: just the live url and the player screen
 * percent. Its Builder likewise hands back the one instance it filled, and an unset percent reads
 * as 0.
 */
package com.wellevia.activity.video.live;

/**
 * The live show a game opens: the live page and the share of the screen (percent) its player takes.
 */
public class LiveShowConfig {
    private String liveUrl;
    private int playerScreenPercent;

    public String getLiveUrl() {
        return liveUrl;
    }

    /** The percent set as setPlayerScreenPercent. */
    public int getNormalScreenPercent() {
        return playerScreenPercent;
    }

    public static class Builder {
        /**
         * build returns this same object every time.
         */
        private final LiveShowConfig config = new LiveShowConfig();

        public Builder setLiveUrl(String liveUrl) {
            config.liveUrl = liveUrl;
            return this;
        }

        public Builder setPlayerScreenPercent(int percent) {
            config.playerScreenPercent = percent;
            return this;
        }

        public LiveShowConfig build() {
            return config;
        }
    }
}
