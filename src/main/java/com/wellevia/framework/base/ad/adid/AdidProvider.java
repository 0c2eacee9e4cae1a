/*
 * Fetches the advertising id by reflection, so this class compiles and loads without Play services
 * on the classpath. create keeps only the application context, and getAdid calls
 * AdvertisingIdClient.getAdvertisingIdInfo, then getId on the result, through the Reflect helper.
 */
package com.wellevia.framework.base.ad.adid;

import android.content.Context;

import com.wellevia.framework.base.reflect.Reflect;

/**
 * Reads Google's advertising id through Play services' AdvertisingIdClient, when the app ships it.
 */
class AdidProvider {

    private final Context context;

    private AdidProvider(Context context) {
        this.context = context;
    }

    static AdidProvider create(Context context) {
        // The application context, so a provider that is kept does not hold an activity.
        return new AdidProvider(context.getApplicationContext());
    }

    /** Blocks; throws when Play services or its ads library is missing. */
    String getAdid() throws Exception {
        // Throws ClassNotFoundException when the ads identifier library is absent.
        Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        Object info = Reflect.invokeStaticMethod(client, "getAdvertisingIdInfo",
                new Class[]{Context.class}, new Object[]{context});
        // A null id becomes the text "null" through String.valueOf.
        return String.valueOf(Reflect.invokeMethod(info, "getId"));
    }
}
