/*
 * Reports the default locale and formats a locale as a language, a hyphen and a country.
 */
package com.wellevia.activity.utils;

import java.util.Locale;

public class LocaleUtils {

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /** "language-COUNTRY", e.g. "en-US". */
    public static String toLocaleString(Locale locale) {
        // A locale with no country still gets the hyphen, e.g. "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }
}
