/*
 * Saves and restores the server config as one JSON string in shared preferences. saveConfig
 * serialises it with Gson and overwrites the previous string, and getConfig parses it back into a
 * new object on each call.
 */
package com.wellevia.global.core.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.wellevia.global.base.utils.SharedPrefsHelper;
import com.wellevia.global.core.bean.GetConfigBean;

/**
 * The last config the server sent, kept as JSON in the SDK's preferences.
 */
public class ConfigCache {

    private static final String KEY = "preference_param_config";
    private static final ConfigCache INSTANCE = new ConfigCache();

    public static ConfigCache getInstance() {
        return INSTANCE;
    }

    /** The saved config, or null when none was saved. */
    public GetConfigBean getConfig(Context context) {
        String json = SharedPrefsHelper.getString(context, KEY);
        // A missing or empty string yields null rather than a default config, so a first run must
        // handle null.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, GetConfigBean.class);
    }

    public void saveConfig(Context context, GetConfigBean configBean) {
        // Each save replaces the whole string, so no field of an older config survives.
        SharedPrefsHelper.putString(context, KEY, new Gson().toJson(configBean));
    }
}
