/*
 * Lazily created singleton that turns web page events (open start, open error, page callbacks,
 * close) into named analytics events and passes them to a pluggable delegate. Each report method
 * builds a map with a fixed sdkVersion value and calls uploadEvent. uploadEvent forwards to the
 * delegate and then logs the key and every map entry. Until setDelegate is called the delegate is
 * null, so initAppInfo, uploadEvent and every report method silently do nothing.
 */
package com.wellevia.activity.dfga;

import android.content.Context;

import com.wellevia.activity.utils.Logger;

import java.util.HashMap;

import org.json.JSONObject;

public class DfgaManager implements IDfgaInterface {
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private volatile static DfgaManager instance;
    private IDfgaInterface delegate;

    private DfgaManager() {
    }

    public static DfgaManager getInstance() {
        if (instance == null) {
            synchronized (DfgaManager.class) {
                if (instance == null) {
                    instance = new DfgaManager();
                }
            }
        }
        return instance;
    }

    /**
     * Passing null installs the reflection-based adapter instead of leaving the delegate empty.
     */
    public void setDelegate(IDfgaInterface delegate) {
        if (delegate != null) {
            this.delegate = delegate;
        } else {
            this.delegate = new DfgaReflectionAdapter();
        }
    }

    /**
     * H5打开地址开始
     */
    public void reportOpenWebUrlStart(String url, String type) {
        HashMap hashMap = new HashMap();
        hashMap.put("url", url);
        hashMap.put("type", type);
        hashMap.put("sdkVersion", "1.11.1");
        uploadEvent("startOpenWebUrlASDK", hashMap);
    }

    /**
     * h5打开地址异常
     */
    public void reportOpenWebUrlError(String url, String type, String message) {
        HashMap hashMap = new HashMap();
        hashMap.put("url", url);
        hashMap.put("type", type);
        hashMap.put("error", message);
        hashMap.put("sdkVersion", "1.11.1");
        uploadEvent("errorOpenWebUrlASDK", hashMap);
    }

    /**
     * H5回调上报
     */
    public void reportCustomizeWebUrl(String tag, JSONObject value) {
        HashMap hashMap = new HashMap();
        hashMap.put("event", tag);
        hashMap.put("sdkVersion", "1.11.1");
        // The value key is added only for a non-null object, and it is stored as the object's JSON
        // text.
        if (value != null) {
            hashMap.put("value", value.toString());
        }
        uploadEvent("customizeWebUrlASDK", hashMap);
    }

    /**
     * H5页面关闭上报
     */
    public void reportFinishOpenWebUrl(String url, String type) {
        HashMap hashMap = new HashMap();
        hashMap.put("url", url);
        hashMap.put("type", type);
        hashMap.put("sdkVersion", "1.11.1");
        uploadEvent("finishOpenWebUrlASDK", hashMap);
    }

    @Override
    public void initAppInfo(Context context, String taskVersion) {
        if (delegate == null) return;
        delegate.initAppInfo(context, taskVersion);
        Logger.i("dfga taskVersion = " + taskVersion);
    }

    @Override
    public void uploadEvent(String eventKey, HashMap hint) {
        if (delegate == null) return;

        delegate.uploadEvent(eventKey, hint);
        Logger.d("dfga eventKey = " + eventKey);

        // Entries are logged after the delegate call, at verbose level, one line per key.
        for (Object key : hint.keySet()) {
            Logger.v("key = " + key.toString() + ", " + "value = " + hint.get(key));
        }
    }
}
