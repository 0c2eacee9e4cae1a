/*
 * Reads the current configuration's orientation; portrait and undefined orientations both count as
 * not landscape.
 */
package com.wellevia.global.base.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The screen the SDK shows on.
 */
public class ScreenUtils {

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
