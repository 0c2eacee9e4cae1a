/*
 * Converts in both directions between server login-type numbers and key strings through one array
 * whose index is the number. Resource names are built by appending the key to a fixed prefix. The
 * record type differs from the key only for guest.
 */
package com.wellevia.global.core.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's login-type codes and the names the SDK uses for them: the login platform key
 * (LoginPlatformFactory), the record type, and the icon and text resource names.
 */
public class ConvertUtil {

    /** Indexed by the server's login type; null where the code is not a login type. */
    private static final String[] KEYS = {
            "guest", "google", "fb", "gp", "vk", "naver", "line", "phone", "wechat", "twitter",
            "yandex", "mailru", "infiplay", "mcode", "huawei", null, null, null, "scode"};

    private static String key(int type) {
        // Out-of-range numbers, negative or past the end, give null just like the unused slots 15
        // to 17.
        return type >= 0 && type < KEYS.length ? KEYS[type] : null;
    }

    /** The login platform key of a server login type ("guest" for 0), or "" when unknown. */
    public static String toThirdLoginType(int type) {
        String key = key(type);
        return key == null ? "" : key;
    }

    /** The server login type of a login platform key, or -1 when unknown. */
    public static int toServerLoginType(String key) {
        for (int type = 0; type < KEYS.length; type++) {
            // Checking for null first skips the empty slots, and a null key matches nothing and
            // gives -1; e.g. "phone" returns 7 and "scode" returns 18.
            if (KEYS[type] != null && KEYS[type].equals(key)) {
                return type;
            }
        }
        return -1;
    }

    /** The type named in login records; guest login is "ge". */
    public static String toRecordLoginType(int type) {
        return type == 0 ? "ge" : toThirdLoginType(type);
    }

    /** The platform keys of the configured login types, unknown codes left out. */
    public static List<String> convertLoginTypes(List<Integer> types) {
        List<String> keys = new ArrayList<>();
        if (types != null) {
            for (Integer type : types) {
                // Order and duplicates are kept: [0, 15, 7, 0] gives ["guest", "phone", "guest"].
                if (type != null && key(type) != null) {
                    keys.add(key(type));
                }
            }
        }
        return keys;
    }

    public static String getTypeIconName(int type) {
        return "global_lib_type_icon_" + toThirdLoginType(type);
    }

    /** The icon of the account type shown in the user center. */
    public static String getAccountTypeIcon(int type) {
        // Same name as getTypeIconName; e.g. type 1 gives global_lib_type_icon_google.
        return getTypeIconName(type);
    }

    public static String getTypeTextName(int type) {
        return "global_lib_type_text_" + toThirdLoginType(type);
    }
}
