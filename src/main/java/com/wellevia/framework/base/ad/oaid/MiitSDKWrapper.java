/*
 * Decides whether the device can use the MIIT identifier SDK and routes oaid requests either to a
 * single shared MiitHelper or straight to a fallback. On unsupported devices, or on any Exception
 * or Error while setting up or calling the helper, the listener receives the device UUID
 * immediately on the calling thread.
 */
package com.wellevia.framework.base.ad.oaid;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.wellevia.framework.base.device.DeviceUtils;

public class MiitSDKWrapper {
    private static final String TAG = "MiitSDKWrapper";
    private MiitHelper mMiitHelper;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object.
     */
    private static volatile MiitSDKWrapper instance;

    private MiitSDKWrapper() {
    }

    public static MiitSDKWrapper getInstance() {
        if (instance == null) {
            synchronized (MiitSDKWrapper.class) {
                if (instance == null) {
                    instance = new MiitSDKWrapper();
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("ConstantConditions")
    private void processAsUnsupportDevice(Context context, OnGetOaidListener listener) {
        if (listener != null) {
            // A null listener skips this lookup entirely.
            String defaultId = DeviceUtils.getDeviceUUID_v2(context);
            Log.i(TAG, "not support processListener() uuid:" + defaultId);
            listener.onOaidListener(defaultId);
        }
    }

    public synchronized boolean ifSupportMiitDevice(Context context) {
        if (!DeviceUtils.ifSupportDeviceCPU()) {
            return false;
        }
        // Huawei devices need API 24 (N) or later; other devices pass once the CPU check succeeds.
        return !DeviceUtils.isHuawei() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public synchronized void initMiitSDK(Context context, OnGetOaidListener listener) {
        if (!ifSupportMiitDevice(context)) {
            processAsUnsupportDevice(context, listener);
            return;
        }
        try {
            // Created once with the first caller's context; contexts passed on later calls are
            // ignored by the helper.
            if (mMiitHelper == null) {
                mMiitHelper = new MiitHelper(context);
                JLibrary.InitEntry(context.getApplicationContext());
            }
            mMiitHelper.getOaid(listener);
        } catch (Exception | Error e) {
            processAsUnsupportDevice(context, listener);
        }
    }
}
