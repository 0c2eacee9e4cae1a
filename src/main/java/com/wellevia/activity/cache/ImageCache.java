/*
 * Lazily built singleton that forwards image reads, writes and clears to one DiskCache named
 * "cos_image", capped at 200 MB with an age limit of 259200000 ms, that is 72 hours.
 */
package com.wellevia.activity.cache;

import com.wellevia.activity.callback.DataCallback;
import com.wellevia.activity.callback.ImageCacheCallback;
import com.wellevia.activity.manager.AppInfoManager;

public class ImageCache {

    DiskCache diskCache;

    private ImageCache() {
        diskCache = new DiskCache(AppInfoManager.getInstance().getContext(), "cos_image", 200, 259200000L);
    }

    /**
     * The holder class loads on the first getInstance call, so the DiskCache is built then, with
     * whatever Context AppInfoManager holds at that moment.
     */
    private static class ImageCacheHolder {
        private static ImageCache instance = new ImageCache();
    }

    public static ImageCache getInstance() {
        return ImageCacheHolder.instance;
    }

    public void getAsync(String uri, DataCallback callback) {
        diskCache.getAsync(uri, callback);
    }

    /**
     * Returns at once; the queued or refused result from DiskCache is dropped.
     */
    public void putBytes(String cacheName, byte[] value) {
        diskCache.putBytes(cacheName, value);
    }

    public void putBytesAsync(String uri, byte[] value, ImageCacheCallback callback) {
        diskCache.putAsync(uri, value, callback);
    }

    public boolean clear() {
        return diskCache.clear();
    }
}
