/*
 * Public entry point for the advertising id lookup; it hands the context and listener straight to
 * AdidHelper.getAdid2.
 */
package com.wellevia.framework.base.ad.adid;

import android.content.Context;

/**
 * The public door to the Google advertising id lookup, as MiitSDKWrapper is to the OAID one.
 */
public class AdidSDKWrapper {

    public static void getAdid(Context context, OnGetAdidListener listener) {
        AdidHelper.getAdid2(context, listener);
    }
}
