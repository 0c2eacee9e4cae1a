/*
 * Keeps static lists set from the server's config. The server address and version strings are
 * answered from these lists or from resources.
 */
package com.wellevia.global.core.utils;

import com.wellevia.global.base.AppContext;
import com.wellevia.global.base.res.ResourceConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK server's address: the first domain of the server's config, else the `sdk_server_url`
 * setting.
 */
public class DomainConfigUtils {

    private static final String SDK_VERSION = "2.7.6";

    private static List<String> domains = new ArrayList<>();
    private static List<String> activityProHosts = new ArrayList<>();

    public static void setDomains(List<String> list) {
        // The caller's list is kept itself, not copied, and null becomes an empty list, so
        // getDomain never sees null.
        domains = list == null ? new ArrayList<>() : list;
    }

    public static void setActivityProHosts(List<String> list) {
        activityProHosts = list == null ? new ArrayList<>() : list;
    }

    public static String getDomain() {
        if (!domains.isEmpty()) {
            return domains.get(0);
        }
        // Used only while no domain has been set or the list that was set is empty.
        return ResourceConfig.getString(AppContext.getContext(), "sdk_server_url");
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getAppVersion() {
        return DeviceInfoUtils.getAppVersion(AppContext.getContext());
    }
}
