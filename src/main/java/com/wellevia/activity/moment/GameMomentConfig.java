/*
 * All three values are fixed in the constructor; there are no setters.
 */
package com.wellevia.activity.moment;

/**
 * The moments server's address and the app's id and key there.
 */
public class GameMomentConfig {
    private final String appId;
    private final String appKey;
    private final String domain;

    public GameMomentConfig(String appId, String appKey, String domain) {
        this.appId = appId;
        this.appKey = appKey;
        this.domain = domain;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        // The key is left out, so printing or logging this object never shows it; appId and domain
        // print as given, null included.
        return "GameMomentConfig{appId=" + appId + ", domain=" + domain + "}";
    }
}
