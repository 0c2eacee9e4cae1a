/*
 * Reads two query parameters of a page URL: offlinecache counts as on only when exactly "1", and
 * timeout is parsed as a long.
 */
package com.wellevia.activity.cache2;

import android.text.TextUtils;

import com.wellevia.activity.utils.NetworkUtils;

import java.util.Map;

public class WebConfigParser {
    public static boolean isOfflineCache(String url) {
        Map<String, String> map = NetworkUtils.getUrlParams(url);
        String value = map.get("offlinecache");
        return !TextUtils.isEmpty(value) && "1".equals(value);
    }

    public static long getTimeout(String url) {
        Map<String, String> map = NetworkUtils.getUrlParams(url);
        String value = map.get("timeout");
        if (!TextUtils.isEmpty(value)) {
            // Absent, empty or non-numeric timeout all give the default 5.
            long time = 5L;
            try {
                time = Long.parseLong(value);
            }catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return time;
        }
        return 5L;
    }
}
