/*
 * Debounces taps per key: a static map keeps each key's last tap time on the elapsedRealtime
 * clock, and access is synchronized.
 */
package com.wellevia.global.base.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Drops repeated taps on one control.
 */
public class ClickUtil {

    private static final long INTERVAL_MS = 1000;
    private static final Map<String, Long> LAST_CLICKS = new HashMap<>();

    /** True when the control of this key was tapped less than a second ago. */
    public static synchronized boolean isFastClick(String key) {
        long now = SystemClock.elapsedRealtime();
        // put stores the new time even when the tap is rejected, so taps every 600 ms keep being
        // dropped after the first: at 600 and 1200 the gap is 600, under 1000.
        Long last = LAST_CLICKS.put(key, now);
        return last != null && now - last < INTERVAL_MS;
    }
}
