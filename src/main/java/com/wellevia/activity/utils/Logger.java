/*
 * The short aliases d, i, e and log all funnel into debug, info or error, so the single static
 * flag gates every debug, info and verbose line in one place. Warn, error and exception write
 * unconditionally. Messages pass through String.valueOf first, so a null message prints as "null"
 * instead of reaching Log as null.
 */
package com.wellevia.activity.utils;

import android.util.Log;

/**
 * The activity SDK's log: debug, info and verbose lines only while debug is on, warnings and
 * errors always.
 */
public class Logger {

    private static final String TAG = "ActivitySDK";
    /**
     * Process-wide and unsynchronised; false until setDebug(true) runs, so lines logged before
     * that are dropped.
     */
    private static boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        debug(TAG, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    /**
     * The format is expanded before debug is checked, so a mismatched format such as d("%d", "x")
     * throws even with debug off. A call with exactly two strings binds to d(String, String)
     * above, not here, because Java prefers the non-varargs overload.
     */
    public static void d(String format, Object... args) {
        debug(TAG, String.format(format, args));
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void v(String msg) {
        if (sDebug) {
            Log.v(TAG, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (sDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        info(TAG, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        error(TAG, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    /**
     * Passes the Throwable so Log prints its stack trace; like warn, this is not gated by debug.
     */
    public static void exception(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }
}
