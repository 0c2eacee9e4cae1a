/*
 * Wraps a DiskLruCache in a named cache directory, keyed by the last path segment of a URI with
 * any query cut off, and adds a plain-file fallback. Reads and writes run on a worker thread
 * through ThreadManager, and results go back on the UI thread through DataCallback or
 * ImageCacheCallback. A write opens an edit on a key, streams bytes into index 0 and commits, or
 * removes the edit when no stream is given. putAsync falls back to writeFile, which writes a .temp
 * file in the same directory and renames it. lruCache stays null when no Context is given or
 * opening fails, and each method that uses it tests it first.
 */
package com.wellevia.activity.cache;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.wellevia.activity.cache.disklru.DiskLruCache;
import com.wellevia.activity.callback.DataCallback;
import com.wellevia.activity.callback.ImageCacheCallback;
import com.wellevia.activity.manager.AppInfoManager;
import com.wellevia.activity.manager.ThreadManager;
import com.wellevia.activity.utils.DataUtils;
import com.wellevia.activity.utils.DeviceUtils2;
import com.wellevia.activity.utils.IoUtils;
import com.wellevia.activity.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskCache {
    protected DiskLruCache lruCache; // 硬盘缓存处理工具类
    /**
     * Age limit handed to entry reads; it keeps the default 0 when the cache was never opened.
     */
    private long maxAgeMillis;
    /**
     * Directory name under the cache root; writeFile uses it to rebuild the same directory without
     * going through the DiskLruCache.
     */
    private String cacheName;

    /**
     * diskCacheSize is in megabytes. A null Context keeps the name but leaves lruCache null, so
     * reads miss, putString and putBytes return false, and putAsync goes through writeFile.
     */
    public DiskCache(Context context, String name, int diskCacheSize, long maxAgeMillis) {
        if (diskCacheSize <= 0) {
            throw new IllegalArgumentException("diskCacheSize must > 0.");
        }

        this.cacheName = name;
        if (context == null) {
            return;
        }

        try {
            // 硬盘缓存初始化
            File diskCacheDir = ensureDir(context, name);
            // The app's version code becomes the cache version; the cast to int keeps only the low
            // 32 bits of the long.
            int version = (int) DeviceUtils2.getVersionCode(context);
            // The 1024L operands make the product long, so large sizes do not overflow int: 4096
            // MB gives 4,294,967,296 bytes, more than an int holds.
            long maxSize = diskCacheSize * 1024L * 1024L;
            this.lruCache = DiskLruCache.open(diskCacheDir, version, maxSize);
            // Set only after open succeeds; on IOException the error is logged and both fields
            // keep their defaults.
            this.maxAgeMillis = maxAgeMillis;
        } catch (IOException e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * Any NullPointerException from resolveBaseDir, such as from a null external cache directory,
     * drops back to the internal cache directory under the same name. Missing parent directories
     * are created too.
     */
    private File ensureDir(Context context, String cacheName) {
        File cacheDir;
        try {
            cacheDir = resolveBaseDir(context, cacheName);
        } catch (NullPointerException e) {
            cacheDir = new File(context.getCacheDir().getPath() + File.separator + cacheName);
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * 获取缓存目录文件
     */
    private File resolveBaseDir(Context context, String cacheName) {
        String cachePath;
        // getExternalCacheDir can return null even when this test passes; the NullPointerException
        // from getPath is then caught in ensureDir.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + cacheName);
    }

    /**
     * Returns the entry's path when its file exists, "" when the file is not on disk, and null for
     * an empty uri, no cache, no entry or an IOException.
     */
    public String getCachedPath(final String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        // The key keeps only the last segment: "/a/b.mp3?t=1" gives "b.mp3".
        final String md5Uri = toFileName(uri);
        if (lruCache == null) {
            return null;
        }
        try {
            final DiskLruCache.Entry snapshot = lruCache.get(md5Uri);
            if (snapshot == null) {
                return null;
            }
            // The path is read with the age limit; an empty result is treated as a miss and the
            // entry is removed, otherwise commit ends the access.
            String cachePath = snapshot.getPath(maxAgeMillis);
            if (TextUtils.isEmpty(cachePath)) {
                snapshot.remove();
            } else {
                snapshot.commit();
            }
            // A path whose file is not on disk returns "", distinct from the null returned for a
            // missing entry.
            if (new File(cachePath).exists()) {
                return cachePath;
            } else {
                return "";
            }
        } catch (final IOException e) {
            Logger.e(e.getMessage());
        }
        return null;
    }

    /**
     * 异步获取缓存数据
     */
    public void getAsync(final String uri, final DataCallback callback) {
        if (TextUtils.isEmpty(uri)) {
            if (callback != null) {
                callback.onComplete(uri);
            }
            return;
        }
        if (lruCache == null) {
            if (callback != null) {
                callback.onComplete(uri);
            }
            return;
        }
        // Same key as toFileName, computed inline.
        String temp = uri;
        if (uri.contains("?")) {
            temp = uri.substring(0, uri.lastIndexOf("?"));
        }
        final String cacheFile = temp.substring(temp.lastIndexOf("/") + 1);
        ThreadManager.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The entry is opened as an edit, not a plain get; the hit path ends it with
                    // commit and the null-stream path with remove.
                    final DiskLruCache.Entry snapshot = lruCache.edit(cacheFile);
                    // When there is no entry, the callback hears onComplete, as on a miss.
                    if (snapshot == null) {
                        if (callback != null) {
                            ThreadManager.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onComplete(uri);
                                }
                            });
                        }
                        return;
                    }
                    // A null stream from the age-limited read is treated as a miss.
                    InputStream inputStream = snapshot.newInputStream(0, maxAgeMillis);
                    final String cachePath = snapshot.getPath(maxAgeMillis);
                    if (inputStream != null) {
                        byte[] value;
                        try {
                            // The finally closes the stream and commits even when reading throws;
                            // that IOException then reaches the catch below and reports
                            // onComplete.
                            value = IoUtils.readBytes(inputStream);
                        } finally {
                            IoUtils.closeQuietly(inputStream);
                            snapshot.commit();
                        }
                        Logger.debug("DiskCache get success!");
                        if (callback != null) {
                            ThreadManager.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFileComplete(uri, cachePath, value);
                                }
                            });
                        }
                    } else {
                        if (callback != null) {
                            ThreadManager.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onComplete(uri);
                                }
                            });
                        }
                        snapshot.remove();
                    }
                } catch (final IOException e) {
                    if (callback != null) {
                        ThreadManager.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onComplete(uri);
                            }
                        });
                    }
                    Logger.e(e.getMessage());
                }
            }
        });
    }

    /**
     * 异步存储数据
     */
    public void putAsync(final String uri, final byte[] value, final ImageCacheCallback callback) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        if (lruCache == null) {
            writeFile(uri, value, callback);
            return;
        }
        final String fileName = this.toFileName(uri);
        ThreadManager.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    DiskLruCache.Entry edit = lruCache.edit(fileName);
                    if (edit == null) {
                        //use old way
                        writeFile(uri, value, callback);
                        return;
                    }

                    OutputStream outputStream = edit.newOutputStream(0);
                    if (outputStream != null) {
                        commit(edit, outputStream, value);
                        ThreadManager.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    // The path is the cache directory plus the key, the same form
                                    // writeFile reports.
                                    callback.onFileComplete(uri, lruCache.getDirectory().getAbsolutePath() + File.separator + fileName, value);
                                }
                            }
                        });
                        Logger.debug("DiskCache save success!");
                    } else {
                        writeFile(uri, value, callback);
                        edit.remove();
                    }

                } catch (IOException e) {
                    writeFile(uri, value, callback);
                    Logger.e(e.getMessage());
                }
            }
        });
    }

    /**
     * Returns true only when delete returns without throwing; any exception, not only IOException,
     * is logged and gives false.
     */
    public boolean clear() {
        if (lruCache == null) {
            return false;
        }
        try {
            lruCache.delete();
            return true;
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
        return false;
    }

    /**
     * True means the write was queued, not finished; false for an empty uri or value or no cache.
     * Failures on the worker thread are only logged.
     */
    public boolean putString(final String uri, final String value) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        final String fileName = this.toFileName(uri);

        if (lruCache == null) {
            return false;
        }
        ThreadManager.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] bytes = DataUtils.toBytes(value);
                    DiskLruCache.Entry edit = lruCache.edit(fileName);
                    // A value whose bytes come out empty is not stored.
                    if (edit == null || bytes.length == 0) {
                        return;
                    }
                    OutputStream outputStream = edit.newOutputStream(0);
                    if (outputStream != null) {
                        commit(edit, outputStream, bytes);
                        Logger.debug("DiskCache save success!");
                    } else {
                        edit.remove();
                    }

                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
            }
        });
        return true;
    }

    /**
     * Same flow as putString for raw bytes: true means queued, and an empty array is still written
     * as a zero-length entry.
     */
    public boolean putBytes(final String uri, final byte[] value) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }

        final String fileName = this.toFileName(uri);

        if (lruCache == null) {
            return false;
        }
        ThreadManager.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                try {
                    DiskLruCache.Entry edit = lruCache.edit(fileName);
                    if (edit == null) {
                        return;
                    }

                    OutputStream outputStream = edit.newOutputStream(0);
                    if (outputStream != null) {
                        commit(edit, outputStream, value);
                        Logger.debug("DiskCache save success!");
                    } else {
                        edit.remove();
                    }

                } catch (IOException e) {
                    Logger.e(e.getMessage());
                }
            }
        });
        return true;
    }

    /**
     * Writes the bytes to the edit's stream, closes it and commits the edit. When the write fails
     * the stream is closed and the edit dropped before the error goes on.
     */
    private static void commit(DiskLruCache.Entry edit, OutputStream outputStream, byte[] bytes) throws IOException {
        try {
            outputStream.write(bytes, 0, bytes.length);
            outputStream.flush();
        } catch (IOException e) {
            IoUtils.closeQuietly(outputStream);
            edit.remove();
            throw e;
        }
        // Closing before commit means the entry's data is fully written when the edit is
        // finalized.
        IoUtils.closeQuietly(outputStream);
        edit.commit();
    }

    /**
     * Cuts at the last '?', then keeps what follows the last '/': "a/b.jpg?x=1" gives "b.jpg". A
     * uri with no '/' stays whole, since lastIndexOf gives -1 and +1 gives 0. URIs sharing a last
     * segment share one key.
     */
    public String toFileName(String uri) {
        if (uri.contains("?")) {
            uri = uri.substring(0, uri.lastIndexOf("?"));
        }
        return uri.substring(uri.lastIndexOf("/") + 1);
    }

    /**
     * Runs on a worker thread each time, writes the bytes to key.temp in the cache directory,
     * renames it to the key, and reports onFileComplete or onError on the UI thread.
     */
    public void writeFile(final String uri, final byte[] value, final ImageCacheCallback callback) {
        ThreadManager.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                final String fileName = toFileName(uri);
                // The directory comes from AppInfoManager's Context, not the one the constructor
                // got.
                final String absolutePath = ensureDir(AppInfoManager.getInstance().getContext(), cacheName).getAbsolutePath();
                // Writing under a .temp name first means the final name appears only after the
                // whole array is written.
                File file = new File(absolutePath, fileName + ".temp");
                try {
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        fileOutputStream.write(value, 0, value.length);
                        fileOutputStream.flush();
                    } finally {
                        IoUtils.closeQuietly(fileOutputStream);
                    }
                    file.renameTo(new File(absolutePath, fileName));
                    if (callback != null) {
                        ThreadManager.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFileComplete(uri, absolutePath + File.separator + fileName, value);
                            }
                        });
                    }
                } catch (final FileNotFoundException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        ThreadManager.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(uri, e.getMessage());
                            }
                        });
                    }
                } catch (final IOException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        ThreadManager.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(uri, e.getMessage());
                            }
                        });
                    }
                }
            }
        });
    }
}
