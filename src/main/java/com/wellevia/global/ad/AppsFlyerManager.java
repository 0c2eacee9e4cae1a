/*
 * One shared instance starts the AppsFlyer library with the given dev key, then saves the
 * library's install id in the SDK preferences.
 */
package com.wellevia.global.ad;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.wellevia.global.base.utils.SharedPrefsHelper;

/**
 * Starts AppsFlyer and keeps its install id where the request header and the gateway read it.
 */
public class AppsFlyerManager {

    private static final AppsFlyerManager INSTANCE = new AppsFlyerManager();

    public static AppsFlyerManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, String devKey) {
        AppsFlyerLib.getInstance().init(devKey, null, application).start(application);
        // The id is read after start and written on every init, replacing any value stored before.
        SharedPrefsHelper.putString(application, "preference_param_appsflyer_id",
                AppsFlyerLib.getInstance().getAppsFlyerUID(application));
    }
}
