package com.wellevia.activity.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtils2 {

    public static long getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (Exception e) {
            return 0;
        }
    }

    /** The OS and its version, e.g. "android 15". */
    public static String getOs() {
        return "android " + Build.VERSION.RELEASE;
    }

    /** The device's id (ANDROID_ID); empty without a context. */
    public static String getUdid(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
