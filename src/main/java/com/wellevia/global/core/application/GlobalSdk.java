/*
 * Runs the SDK's one-time startup. It stores the Application in AppContext, sets the log tag and
 * tags Crashlytics reports with the SDK version. It then reads the AppsFlyer dev key from resource
 * config and starts AppsFlyerManager with that key.
 */
package com.wellevia.global.core.application;

import android.app.Application;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.wellevia.global.ad.AppsFlyerManager;
import com.wellevia.global.base.AppContext;
import com.wellevia.global.base.res.ResourceConfig;
import com.wellevia.global.base.utils.LogUtil;

public class GlobalSdk {

    private static final String SDK_VERSION = "sdk_version";

    public static void init(Application application) {
        AppContext.init(application);
        LogUtil.setTag("WelleVia");
        FirebaseCrashlytics.getInstance().setCustomKey(SDK_VERSION, "2.7.6");
        try {
            String afDevKey = ResourceConfig.getString(application, "af_dev_key");
            AppsFlyerManager.getInstance().init(application,afDevKey);
        } catch (Exception e) {
            // Any exception from reading the key or from starting AppsFlyer is only logged, so
            // init still returns normally.
            LogUtil.warn("get af_dev_key error");
        }
    }

}
