/*
 * Reads and writes the app's chosen language tag in shared preferences, and builds contexts and
 * checks around it. setAppLocale stores a tag that getAppLocale reads back. An empty or missing
 * tag falls back to the device locale.
 */
package com.wellevia.global.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.wellevia.global.base.utils.SharedPrefsHelper;

import java.util.Locale;

/**
 * The app's language: the one stored under preference_param_current_language, else the device's.
 */
public class LocaleUtils {

    public static String getLanguageTag(Locale locale) {
        return locale.toLanguageTag();
    }

    public static Locale getSystemLocale() {
        // Resources.getSystem ignores any per-app configuration, so this is the device's first
        // locale even after the app changes its own.
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    public static Locale getAppLocale(Context context) {
        String tag = SharedPrefsHelper.getString(context, "preference_param_current_language");
        return TextUtils.isEmpty(tag) ? getSystemLocale() : Locale.forLanguageTag(tag);
    }

    public static Locale getLocale(Context context) {
        return getAppLocale(context);
    }

    public static Context createLocaleContext(Context context, Locale locale) {
        // Works on a copy, so the passed context's configuration is left unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /** Whether the configuration shows the stored language; with none stored, nothing differs. */
    public static boolean isSameLanguage(Configuration configuration, String languageTag) {
        return TextUtils.isEmpty(languageTag)
                || configuration.getLocales().get(0).toLanguageTag().equals(languageTag);
    }

    /** Stores the app's language. */
    public static void setAppLocale(Context context, Locale locale) {
        SharedPrefsHelper.putString(context, "preference_param_current_language", locale.toLanguageTag());
    }
}
