/*
 * Immutable value: the three fields are set once in the constructor and only read afterwards.
 */
package com.wellevia.activity.models;

/**
 * A page's show suppression: while expireTime (ms) is ahead, a kgDisable page is not shown again.
 */
public class CacheEntry {
    private final String url;
    /**
     * The disable value is kept as given; this class does not interpret it.
     */
    private final int disable;
    private final long expireTime;

    public CacheEntry(String url, int disable, long expireTime) {
        this.url = url;
        this.disable = disable;
        this.expireTime = expireTime;
    }

    public String getUrl() {
        return url;
    }

    public int getDisable() {
        return disable;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
