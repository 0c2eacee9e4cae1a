/*
 * Changes only the status bar's color; the window's layout flags are left as they are.
 */
package com.wellevia.global.base.utils;

import android.app.Activity;
import android.graphics.Color;

/**
 * The status bar over the SDK's screens.
 */
public class StatusBarUtil {

    /** Lets the screen's own background show through the status bar. */
    public static void setup(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }
}
