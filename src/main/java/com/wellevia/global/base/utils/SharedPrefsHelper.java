/*
 * Keeps every SDK value in one private preferences file; writes go through apply, which updates
 * memory at once and writes to disk in the background.
 */
package com.wellevia.global.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences; a missing string reads as "", a missing flag as false.
 */
public class SharedPrefsHelper {

    private static final String NAME = "global_sdk_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Picks the typed setter from the runtime type; anything else, including null and Float, is
     * stored as String.valueOf text, so null becomes "null". A key written as a Boolean must be
     * read with getBoolean, because getString on it throws ClassCastException.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        editor.apply();
    }
}
