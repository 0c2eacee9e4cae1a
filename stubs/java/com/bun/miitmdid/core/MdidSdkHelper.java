/*
 * Stand-in for the MSA OAID SDK (a vendor library that no registry serves). The ids come from the
 * phone maker's system service, which this stand-in does not have: it answers as the SDK does on
 * a device it does not support, and never calls the listener.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {

    /** The SDK's "device not supported" code. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
