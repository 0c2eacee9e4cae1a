/*
 * Stand-in for the payment gateway SDK (a payment service, not served and not rebuilt). It keeps
 * the parameters it is started with and takes no payments.
 */
package com.wellevia.gateway.core;

import android.app.Activity;

import com.wellevia.gateway.core.bean.param.InitParam;

public class GatewaySdk {

    private static InitParam initParam;

    public static void init(Activity activity, InitParam param) {
        initParam = param;
    }
}
