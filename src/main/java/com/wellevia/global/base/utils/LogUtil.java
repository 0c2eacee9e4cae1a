/*
 * Writes to android.util.Log under one static tag and one static debug flag. The aliases d, i,
 * logInfo, logError and logException forward to the same levels, so changing a level means editing
 * debug, info, warn or error.
 */
package com.wellevia.global.base.utils;

import android.util.Log;

/**
 * The SDK's log: debug and info lines only while debug is on, warnings and errors always.
 */
public class LogUtil {

    /**
     * setTag replaces this for every later call in the process.
     */
    private static String sTag = "WelleVia";
    private static boolean sDebug;

    public static void setTag(String tag) {
        sTag = tag;
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isDebug() {
        return sDebug;
    }

    /**
     * Reads the same flag as isDebug; there is no separate logging switch.
     */
    public static boolean isLogEnabled() {
        return sDebug;
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void debug(String msg) {
        if (sDebug) {
            // String.valueOf turns a null message into "null", since Log rejects a null message.
            Log.d(sTag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        info(msg);
    }

    public static void info(String msg) {
        if (sDebug) {
            Log.i(sTag, String.valueOf(msg));
        }
    }

    public static void logInfo(String msg) {
        info(msg);
    }

    /**
     * Warnings and errors skip the flag check, so they reach the log even with debug off.
     */
    public static void warn(String msg) {
        Log.w(sTag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(sTag, String.valueOf(msg));
    }

    public static void logError(String msg) {
        error(msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(sTag, String.valueOf(msg), t);
    }

    public static void logException(String msg, Throwable t) {
        error(msg, t);
    }
}
