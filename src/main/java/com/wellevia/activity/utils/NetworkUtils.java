/*
 * String-level URL helpers that read page parameters, trim URLs, check hosts against an allow list
 * and test connectivity. getUrlParams and getBaseUrl split the raw text on the first '?' and '#'
 * themselves, while isSecurityDomain relies on Uri.parse for the host. No helper keeps state.
 */
package com.wellevia.activity.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class NetworkUtils {

    /**
     * The query parameters of a URL, decoded; empty (never null) when it has none.
     */
    public static Map<String, String> getUrlParams(String url) {
        Map<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(url) || url.indexOf('?') < 0) {
            return params;
        }
        // Everything after the first '?' is the query, then anything from '#' on is dropped, e.g.
        // "a?x=1&y#top" gives "x=1&y".
        String query = url.substring(url.indexOf('?') + 1);
        int fragment = query.indexOf('#');
        if (fragment >= 0) {
            query = query.substring(0, fragment);
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // Only the first '=' splits, so "k=a=b" gives k="a=b"; a pair without '=' such as "y"
            // gives y=""; a repeated key keeps its last value.
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(Uri.decode(key), Uri.decode(value));
        }
        return params;
    }

    /** The URL without its query and fragment. */
    public static String getBaseUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int end = url.length();
        if (url.indexOf('?') >= 0) {
            end = url.indexOf('?');
        }
        // A '#' before the first '?' wins, e.g. "p#f?x" ends at "p".
        if (url.indexOf('#') >= 0 && url.indexOf('#') < end) {
            end = url.indexOf('#');
        }
        return url.substring(0, end);
    }

    /**
     * Whether the URL's host is one of the domains or under one; with no domains given every URL
     * is allowed.
     */
    public static boolean isSecurityDomain(String url, String[] domains) {
        if (domains == null || domains.length == 0) {
            return true;
        }
        // A URL with no host, such as a relative path, gives a null host and is refused.
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        for (String domain : domains) {
            // Matches the domain itself or any subdomain, ignoring case: host "x.A.com" passes for
            // "a.com", while "xa.com" does not, because of the leading dot.
            if (!TextUtils.isEmpty(domain) && (host.equalsIgnoreCase(domain) || host.toLowerCase().endsWith("." + domain.toLowerCase()))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is checked; a missing connectivity service counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isValidUrl(String url) {
        // Only absolute http or https URLs pass, and the scheme check is case-sensitive.
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
