/*
 * Fixed values the SDK reports about itself: the platform name and an always-empty media id.
 */
package com.wellevia.activity.utils;

public class PlatformUtils {

    public static String getPlatform() {
        return "android";
    }

    /** The media (ad channel) id; this SDK is not given one. */
    public static String getMediaid() {
        return "";
    }
}
