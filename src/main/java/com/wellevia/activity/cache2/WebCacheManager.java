/*
 * Stores per-player cache entries in CacheStore and uses them to decide whether a page may take
 * pictures. saveCache writes a CacheEntry as JSON under a key hashed from the player's roleId and
 * the URL's base, and readCache and parseEntry read it back by the same key. isTakePicAllowed
 * blocks only while a URL flagged kgDisable=1 has a stored entry whose expireTime is still ahead.
 * One listener is kept from setListener until the first notifySuccess or notifyFailure.
 */
package com.wellevia.activity.cache2;

import android.content.Context;
import android.text.TextUtils;

import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.models.GameUserInfoHolder;
import com.wellevia.activity.models.CacheEntry;
import com.wellevia.activity.utils.CacheStore;
import com.wellevia.activity.utils.Logger;
import com.wellevia.activity.utils.NetworkUtils;
import com.wellevia.activity.utils.SignUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebCacheManager {


    /**
     * Held only until the first notify call, which clears it.
     */
    private ActivitySDK.OnShowActivityListByTypeListener listener;

    /**
     * INSTANCE is built once, when getInstance first loads Holder.
     */
    private static class Holder {
        private static WebCacheManager INSTANCE = new WebCacheManager();
    }

    public static WebCacheManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Empty string when context or user info is null, so the cache key then starts with the bare
     * underscore.
     */
    private String getRoleId(Context context) {
        if (context != null) {
            JSONObject userInfo = GameUserInfoHolder.getInstance().getGameUserInfo(context);
            if (userInfo != null)
                return userInfo.optString("roleId");
        }
        return "";
    }

    /**
     * Stores the URL decoded, though saveCache builds the key from the raw getUrl(); if a put
     * throws, the fields added before it are still returned.
     */
    private String toJson(CacheEntry entry) {
        JSONObject json = new JSONObject();
        try {
            json.put("url", URLDecoder.decode(entry.getUrl(),"UTF-8"));
            json.put("disable", entry.getDisable());
            json.put("expireTime", entry.getExpireTime());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException u) {
            u.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Hashes roleId + "_" + base URL, e.g. roleId "42" gives "42_" plus
     * NetworkUtils.getBaseUrl(url); one entry per role and base URL.
     */
    private String generateCacheKey(Context context, String url) {
        StringBuilder builder = new StringBuilder();
        String roleId = getRoleId(context);
        if (!TextUtils.isEmpty(roleId)) {
            Logger.d("wp_log_console_wellevia","generateCacheKey roleId:" + roleId);
            builder.append(roleId);
        }
        builder.append("_");
        if (!TextUtils.isEmpty(url)) {
            Logger.d("wp_log_console_wellevia","generateCacheKey url:" + url);
            builder.append(NetworkUtils.getBaseUrl(url));
        }
        return SignUtils.hash(builder.toString());
    }

    /**
     * Empty string when url is empty or context is null; otherwise whatever CacheStore holds for
     * the key.
     */
    private String readCache(Context context, String url) {
        if (!TextUtils.isEmpty(url) && context != null) {
            String key = generateCacheKey(context, url);
            String cache = CacheStore.getInstance(context).get(key);
            Logger.d("wp_log_console_wellevia","TakePicManager key->" + key + " result->" + cache);
            return cache;
        }
        return "";
    }

    /**
     * Empty or malformed JSON yields an empty map, so later lookups return null.
     */
    private Map<String, Object> parseEntry(String jsonStr) {
        Map<String, Object> entry = new HashMap<String, Object>();
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject json = new JSONObject(jsonStr);
                entry.put("url", json.opt("url"));
                entry.put("expireTime", json.opt("expireTime"));
                entry.put("disable", json.opt("disable"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return entry;
    }

    public void notifySuccess() {
        if (listener != null) {
            listener.onSuccess();
            listener = null;
        }
    }

    public void notifyFailure(int code, String message) {
        if (listener != null) {
            listener.onFail(code, message);
            listener = null;
        }
    }

    public void saveCache(Context context, CacheEntry entry) {
        if (context != null && entry != null ) {
            String result = toJson(entry);
            String key = generateCacheKey(context,entry.getUrl());
            Logger.d("wp_log_console_wellevia","cache key->" + key + "  result->" + result);
            CacheStore.getInstance(context).put(key,result);
        }
    }

    public void setListener(ActivitySDK.OnShowActivityListByTypeListener listener) {
        this.listener = listener;
    }

    public boolean isTakePicAllowed(Context context, String url) {
        Map<String, String> param;
        try {
            param = NetworkUtils.getUrlParams(url);
            // Only kgDisable exactly "1" with a non-null context can block; any other URL is
            // allowed.
            if (context != null && param.containsKey("kgDisable")) {
                String value = param.get("kgDisable");
                if (!TextUtils.isEmpty(value) && "1".equals(value)) {
                    String cacheStr = readCache(context, url);
                    if (TextUtils.isEmpty(cacheStr))
                        return true;
                    Map<String, Object> cache = parseEntry(cacheStr);
                    // A missing expireTime becomes the text "null", parseLong throws and the catch
                    // returns true; an expireTime 1000 ms after now returns false for that second.
                    long expire = Long.parseLong(String.valueOf(cache.get("expireTime")));
                    if (expire > System.currentTimeMillis()) {
                        Logger.i("wp_log_console_wellevia","takePicManager is work");
                        return false;
                    }
                }
            }
        }catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        return true;
    }
}
