package com.wellevia.global.core.utils;

import android.content.Context;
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
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    public static Locale getAppLocale(Context context) {
        String tag = SharedPrefsHelper.getString(context, "preference_param_current_language");
        return TextUtils.isEmpty(tag) ? getSystemLocale() : Locale.forLanguageTag(tag);
    }
}
