package com.wellevia.activity.offline;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.wellevia.activity.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Pages kept on the device: files/offline/<host>/<path>. A page that is there loads from the file.
 */
public class OfflineManager {

    private static final OfflineManager INSTANCE = new OfflineManager();

    public static OfflineManager getInstance() {
        return INSTANCE;
    }

    /** The kept page's file URL (with the query), or the URL itself when none is kept. */
    public String getOfflineUrl(Context context, String url) {
        File page = pageFile(context, url);
        if (page == null || !page.isFile()) {
            return url;
        }
        String query = Uri.parse(url).getEncodedQuery();
        return Uri.fromFile(page) + (query == null ? "" : "?" + query);
    }

    /** Keeps the page's HTML where getOfflineUrl finds it. */
    public void keepPage(Context context, String url, String html) {
        File page = pageFile(context, url);
        if (page == null) {
            return;
        }
        page.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(page)) {
            out.write(html.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.error("keepPage " + url + ": " + e);
        }
    }

    private static File pageFile(Context context, String url) {
        Uri uri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
        if (uri == null || uri.getHost() == null || uri.getPath() == null) {
            return null;
        }
        return new File(context.getFilesDir(), "offline/" + uri.getHost() + uri.getPath());
    }

    /** Kept pages are read as they load; nothing stays open between pages. */
    public void release(Context context) {
    }
}
