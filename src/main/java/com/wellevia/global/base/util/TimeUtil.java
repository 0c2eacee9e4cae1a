/*
 * Formats epoch milliseconds with the given pattern in the default locale and time zone; an
 * invalid pattern throws IllegalArgumentException.
 */
package com.wellevia.global.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static String formatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
