package com.wellevia.activity.offline;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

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
        Uri uri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
        if (uri == null || uri.getHost() == null || uri.getPath() == null) {
            return url;
        }
        File page = new File(context.getFilesDir(), "offline/" + uri.getHost() + uri.getPath());
        if (!page.isFile()) {
            return url;
        }
        return Uri.fromFile(page) + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery());
    }

    /** Kept pages are read as they load; nothing stays open between pages. */
    public void release(Context context) {
    }
}
