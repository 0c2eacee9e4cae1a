/*
 * Stores and reads device identifiers as strings in a private SharedPreferences file named
 * framework_device, one key per id. Getters return an empty string for anything never stored.
 * Setters write with apply, so a read right after a set in the same process already sees the new
 * value while the disk write finishes later. getDeviceUUID_v2 creates its id lazily, and the two
 * device checks read only Build fields.
 */
package com.wellevia.framework.base.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Device ids kept for the ad and OAID lookups, in the framework's own preferences.
 */
public class DeviceUtils {

    /** The MSA error code stored when the OAID lookup succeeded. */
    public static final String NULL = "";

    /**
     * Renaming this file would orphan every stored id, including the install UUID.
     */
    private static final String PREFS = "framework_device";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void set(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** A random id made on first use and kept for this install. */
    public static synchronized String getDeviceUUID_v2(Context context) {
        // The class lock makes check-then-create atomic, and apply updates the in-memory values at
        // once, so concurrent first callers all get the same id. Clearing the app's data makes a
        // new id on the next call.
        String uuid = get(context, "device_uuid_v2");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            set(context, "device_uuid_v2", uuid);
        }
        return uuid;
    }

    /** The MSA SDK ships native code for ARM only. */
    public static boolean ifSupportDeviceCPU() {
        // True if any supported ABI starts with "arm", e.g. "arm64-v8a" or "armeabi-v7a"; a device
        // with only x86 ABIs gives false.
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("arm")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHuawei() {
        // Compares the whole manufacturer string, ignoring case; any other spelling or brand gives
        // false.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getMiitOAID(Context context) {
        // Empty until setMiitOAID has stored a value.
        return get(context, "miit_oaid");
    }

    public static String getMiitVAID(Context context) {
        return get(context, "miit_vaid");
    }

    public static String getMiitAAID(Context context) {
        return get(context, "miit_aaid");
    }

    public static void setMiitOAID(Context context, String oaid) {
        set(context, "miit_oaid", oaid);
    }

    public static void setMiitVAID(Context context, String vaid) {
        set(context, "miit_vaid", vaid);
    }

    public static void setMiitAAID(Context context, String aaid) {
        set(context, "miit_aaid", aaid);
    }

    public static void setCoreMiitErrorCode(Context context, String code) {
        set(context, "miit_error_code", code);
    }

    public static void setAdid(Context context, String adid) {
        set(context, "adid", adid);
    }
}
