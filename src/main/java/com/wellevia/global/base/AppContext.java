/*
 * Keeps the application context in a static field; init must run before getContext, which returns
 * null until then.
 */
package com.wellevia.global.base;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context that the SDK's static helpers read.
 */
public class AppContext {

    private static Context sContext;

    public static void init(Application application) {
        sContext = application.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
