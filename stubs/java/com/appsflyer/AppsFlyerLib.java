/*
 * Stand-in for the AppsFlyer SDK (an ad-attribution service; the served SDK needs vendor referrer
 * libraries that are not served). It gives the install an AppsFlyer id and reports to no server.
 */
package com.appsflyer;

import android.content.Context;

import java.util.UUID;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private String devKey;
    private String uid;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        this.devKey = devKey;
        return this;
    }

    /**
     * Empty here, whereas the real AppsFlyer start begins sending install and session events.
     */
    public void start(Context context) {
    }

    public synchronized String getAppsFlyerUID(Context context) {
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID().toString().substring(0, 8);
        }
        return uid;
    }
}
