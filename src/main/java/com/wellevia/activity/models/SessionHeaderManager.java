/*
 * Builds a new JSONObject on each call from the given channel ids, the OS name and release, the
 * app's version and package name, and the device udid.
 */
package com.wellevia.activity.models;

import android.content.Context;
import android.os.Build;

import com.wellevia.activity.utils.DeviceInfo;
import com.wellevia.activity.utils.DeviceUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the X-Client-Data header a page's upload asks for: the channel and the device.
 */
public class SessionHeaderManager {

    private static final SessionHeaderManager INSTANCE = new SessionHeaderManager();

    public static SessionHeaderManager getInstance() {
        return INSTANCE;
    }

    public JSONObject buildHeader(Context context, String channelId, String channelLabelId) {
        JSONObject header = new JSONObject();
        // JSONObject.put throws only for a null key or a non-finite number, and every key here is
        // a literal string, so the catch is not expected to run; if it did, the header would come
        // back holding the fields put so far.
        try {
            header.put("channelId", channelId);
            header.put("channelLabelId", channelLabelId);
            header.put("os", DeviceUtils2.getOs());
            header.put("osVersion", Build.VERSION.RELEASE);
            header.put("appVersion", DeviceInfo.getAppVersion(context));
            header.put("packageName", DeviceInfo.getPackageName(context));
            header.put("udid", DeviceUtils2.getUdid(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return header;
    }
}
