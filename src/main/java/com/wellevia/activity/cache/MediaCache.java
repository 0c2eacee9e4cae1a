/*
 * Singleton for audio built on a DiskCache named "audio", capped at 10 MB with a 72-hour age
 * limit. put writes a path string as an entry's contents through putString, while get returns the
 * path of the entry's own file from getCachedPath. The other methods build file paths for
 * downloads and recordings in "audio" and "record" directories under the same cache root.
 */
package com.wellevia.activity.cache;

import android.content.Context;
import android.os.Environment;

import com.wellevia.activity.manager.AppInfoManager;

import java.io.File;

public class MediaCache {

    private DiskCache diskCache;

    private MediaCache() {
        diskCache = new DiskCache(AppInfoManager.getInstance().getContext(), "audio", 10, 259200000L);
    }

    private static class MediaCacheHolder {
        private static MediaCache instance = new MediaCache();
    }

    public static MediaCache getInstance() {
        return MediaCacheHolder.instance;
    }

    /**
     * Same choice as DiskCache.resolveBaseDir with the same Context, so "audio" here names the
     * directory the "audio" DiskCache opens.
     */
    private File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * A null external cache directory makes getPath throw; the catch falls back to internal
     * storage, and the directory is created if missing on each call.
     */
    private File getSubCacheDir(String sub) {
        Context context = AppInfoManager.getInstance().getContext();
        File audioDir;
        try {
            audioDir = getDiskCacheDir(context, sub);
        } catch (NullPointerException e) {
            audioDir = new File(context.getCacheDir().getPath() + File.separator + sub);
        }
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }
        return audioDir;
    }

    /**
     * Gives a path, "" or null as getCachedPath does; the key goes through toFileName, so only the
     * URL's last segment counts.
     */
    public String get(String key) {
        return diskCache.getCachedPath(key);
    }

    public void put(String key, String path) {
        // A file downloaded to getAudioPath(key) is the entry itself: writing its path into it
        // would replace the audio.
        if (!getAudioPath(key).equals(path)) {
            diskCache.putString(key, path);
        }
    }

    public String getAudioPath(String url) {
        return getSubCacheDir("audio") + File.separator + diskCache.toFileName(url);
    }

    /** Where a downloaded voice file goes: the same file as getAudioPath. */
    public String getDownloadPath(String url) {
        return getAudioPath(url);
    }

    /**
     * Recordings go to a separate "record" directory that the DiskCache does not manage.
     */
    public String getRecordPath(String url) {
        return getSubCacheDir("record") + File.separator + diskCache.toFileName(url);
    }
}
