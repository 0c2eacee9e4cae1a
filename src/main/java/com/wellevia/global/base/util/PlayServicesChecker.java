/*
 * Reports whether Google Play services are usable on the device; any status other than SUCCESS,
 * such as missing or outdated, gives false.
 */
package com.wellevia.global.base.util;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServicesChecker {

    public static boolean isGmsAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS;
    }
}
