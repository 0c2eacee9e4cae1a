/*
 * Reads device and app values from Android system settings, the package manager and Build. Where a
 * lookup can fail or give null, an empty string is returned instead.
 */
package com.wellevia.global.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.wellevia.framework.base.device.DeviceUtils;

/**
 * Device and app facts sent in the request header and the records.
 */
public class DeviceInfoUtils {

    /** Android; the server's device lists use 3 for iOS. */
    private static final int OS_TYPE_ANDROID = 2;

    /** The Android id of this device for this app's signing key. */
    public static String getNdid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, which is returned as an empty string.
        return id == null ? "" : id;
    }

    /** The install's device id (a random id made on first use). */
    public static String getUdid(Context context) {
        return DeviceUtils.getDeviceUUID_v2(context);
    }

    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceName() {
        // Manufacturer and model joined by one space, e.g. "Acme" and "X1" give "Acme X1".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static int getOsType() {
        return OS_TYPE_ANDROID;
    }

    public static String getPhoneSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
