/*
 * Receives the app's context and task version, then each analytics event as a key with a map of
 * details.
 */
package com.wellevia.activity.dfga;

import android.content.Context;

import java.util.HashMap;

/**
 * Where the SDK's analytics events go.
 */
public interface IDfgaInterface {
    void initAppInfo(Context context, String taskVersion);

    void uploadEvent(String eventKey, HashMap hint);
}
