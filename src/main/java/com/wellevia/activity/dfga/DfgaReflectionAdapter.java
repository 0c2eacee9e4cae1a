/*
 * Sends analytics events to a platform class that is found by name at run time, so this code runs
 * whether or not that class is present. initAppInfo stores the application context, and
 * uploadEvent later passes it to the platform's upload call. If uploadEvent runs before
 * initAppInfo, it sends a null context.
 */
package com.wellevia.activity.dfga;

import android.content.Context;

import com.wellevia.activity.utils.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

class DfgaReflectionAdapter implements IDfgaInterface {
    private Context appContext;

    @Override
    public void initAppInfo(Context context, String taskVersion) {
        Logger.d("initAppInfo taskVersion=" + taskVersion);
        this.appContext = context.getApplicationContext();
    }

    /**
     * Any Exception or Error from the lookup or the reflective calls is printed, not thrown. A
     * class that cannot be found makes the call do nothing.
     */
    @Override
    public void uploadEvent(String eventKey, HashMap hint) {
        Logger.d("uploadEvent eventKey=" + eventKey);
        try {
            Class<?> cls = loadClass("com.wellevia.dfga.sdk.DfgaPlatform");
            if (cls != null) {
                // DfgaPlatform.getInstance()
                Method getInstanceMethod = cls.getDeclaredMethod("getInstance");
                getInstanceMethod.setAccessible(true);
                Object instance = getInstanceMethod.invoke(cls);
                // DfgaPlatform.uploadEventWithoutTaskId(Context, String, Map)
                Method uploadEventMethod = cls.getDeclaredMethod("uploadEventWithoutTaskId", Context.class, String.class, Map.class);
                uploadEventMethod.invoke(instance, appContext, eventKey, hint);
                Logger.d("uploadEventWithoutTaskId eventKey=" + eventKey + " hint=" + hint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Tries the caller's class loader first. On ClassNotFoundException it tries the thread's
     * context loader or, if there is none, the system loader. Returns null when no loader finds
     * the class.
     */
    private static Class<?> loadClass(String receiverClass) {
        Class<?> result = null;
        try {
            try {
                result = Class.forName(receiverClass);
            } catch (ClassNotFoundException e) {
                ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
                if (classLoader == null) {
                    classLoader = ClassLoader.getSystemClassLoader();
                }
                if (classLoader != null) {
                    result = Class.forName(receiverClass, true, classLoader);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
