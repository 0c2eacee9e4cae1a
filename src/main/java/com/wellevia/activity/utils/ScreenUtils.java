/*
 * Converts pixels to dp and reads the display size, all from the context's display metrics.
 */
package com.wellevia.activity.utils;

import android.content.Context;

public class ScreenUtils {

    public static int px2dp(Context context, int px) {
        // Divides as float and rounds to the nearest whole dp, e.g. 300 px at density 2.75 gives
        // 109.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
