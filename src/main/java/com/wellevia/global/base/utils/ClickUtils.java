/*
 * Keeps the times of the last taps in one static array shared by all callers.
 */
package com.wellevia.global.base.utils;

import android.os.SystemClock;

/**
 * Counts taps across calls: a run of quick taps on one control.
 */
public class ClickUtils {

    private static long[] sTaps = new long[0];

    /** True when this tap ends a run of times taps within windowMs; the run then starts anew. */
    public static synchronized boolean isContinuousClick(int times, long windowMs) {
        if (sTaps.length != times) {
            sTaps = new long[times];
        }
        // Shifts the window left by one and appends the time, so sTaps[0] stays 0 until times taps
        // are seen. With times 3 and windowMs 1000, taps at t, t+400 and t+900 return true on the
        // third and clear the array.
        System.arraycopy(sTaps, 1, sTaps, 0, times - 1);
        sTaps[times - 1] = SystemClock.uptimeMillis();
        if (sTaps[0] != 0 && sTaps[times - 1] - sTaps[0] <= windowMs) {
            sTaps = new long[times];
            return true;
        }
        return false;
    }
}
