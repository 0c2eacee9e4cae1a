/*
 * Package-private, so only startup code can call it; it passes the activity and the InitParam
 * straight to GatewaySdk.init.
 */
package com.wellevia.global.core.startup;

import android.app.Activity;

import com.wellevia.gateway.core.GatewaySdk;
import com.wellevia.gateway.core.bean.param.InitParam;

/**
 * Starts the payment gateway SDK.
 */
class GatewayInitializer {

    static void init(Activity activity, InitParam param) {
        GatewaySdk.init(activity, param);
    }
}
