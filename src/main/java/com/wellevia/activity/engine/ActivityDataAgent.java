/*
 * Bridges web page requests for activity data, the activity list and activity details to
 * ActivitySDK, and hands each reply back tagged for the page. Each method reads its options from
 * the payload's value string and calls the SDK asynchronously. In the listener, it wraps the
 * returned data with the id taken from the original payload and passes it to the callback under
 * callbackName. The SDK's success flag is only logged; the callback receives the data string
 * either way.
 */
package com.wellevia.activity.engine;

import android.content.Context;
import android.text.TextUtils;

import com.wellevia.activity.ActivitySDK;
import com.wellevia.activity.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDataAgent {
    
    /**
     * Defaults are a GET request with encryption on and no url. A payload that fails to parse
     * still sends the request, using these defaults plus whatever options were read before the
     * failure.
     */
    public static void getActivityData2(Context context, String appType, String callbackName, String payloadJson, OnActivitySDKCallback.OnActivityDataCallback callback) {
        String url = null;
        boolean encrypt = true;
        boolean isGet = true;
        HashMap<String, String> param = new HashMap<>();

        try {
            // value is read as a string and parsed a second time, so it may hold either a nested
            // object or JSON text.
            String value = new JSONObject(payloadJson).optString("value");
            if (!TextUtils.isEmpty(value)) {
                JSONObject valueObject = new JSONObject(value);
                url = valueObject.optString("url");

                // 以下为可选参数
                if (valueObject.has("encrypt")) encrypt = valueObject.getBoolean("encrypt");
                // Only the exact string GET keeps a GET request; any other method, including
                // lower-case get, turns isGet off.
                if (valueObject.has("method")) isGet = "GET".equals(valueObject.getString("method"));
                if (valueObject.has("params")){
                    try {
                        JSONObject paramsObject = valueObject.getJSONObject("params");
                        Iterator<String> paramsKeys = paramsObject.keys();
                        while (paramsKeys.hasNext()) {
                            String key = paramsKeys.next();
                            String paramValue = paramsObject.getString(key);
                            // Parameters with an empty key or value are skipped. A bad params
                            // object is caught here and leaves the other options in place.
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(paramValue)) {
                                param.put(key, paramValue);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ActivitySDK.getInstance().getActivityData(context, url, appType, param, encrypt, isGet, new ActivitySDK.OnActivityDataListener() {
            @Override
            public void onActivityData(boolean result, String data) {
                Logger.d("ActivityAgent getActivityData success=" + result + ", data=" + data);
                if (null != callback) {
                    // callbackName is passed as the first argument of onActivityData, and the
                    // payload id goes inside the result JSON. For example, id "7" and data "[]"
                    // give {"id":"7","value":"[]"}.
                    String payloadResult = ActivityPayloadCodec.buildIdValueJson(ActivityPayloadCodec.parseId(payloadJson), data);
                    Logger.d("ActivityAgent getActivityData onActivityData name=" + callbackName + ", payloadResult=" + payloadResult);
                    callback.onActivityData(callbackName, payloadResult);
                }
            }
        });
    }

    /**
     * payloadJson is used only as input to parseId; the id it yields tags the reply.
     */
    public static void getActivityList2(Context context, String appType, String callbackName, String payloadJson, OnActivitySDKCallback.OnActivityDataCallback callback) {
        ActivitySDK.getInstance().getActivityList(context, appType, new ActivitySDK.OnActivityListListener() {
            @Override
            public void onActivityList(boolean result, String data) {
                Logger.d("ActivityAgent getActivityList success=" + result + ", data=" + data);
                if (callback != null) {
                    String payloadResult = ActivityPayloadCodec.buildIdValueJson(ActivityPayloadCodec.parseId(payloadJson), data);
                    Logger.d("ActivityAgent getActivityList onActivityList name=" + callbackName + ", payloadResult=" + payloadResult);
                    callback.onActivityData(callbackName, payloadResult);
                }
            }
        });
    }

    public static void getActivityDetail2(Context context, String appType, String callbackName, String payloadJson, OnActivitySDKCallback.OnActivityDataCallback callback) {
        String activityId = null;

        //解析要接收的数据
        try {
            String value = new JSONObject(payloadJson).optString("value");
            if (!TextUtils.isEmpty(value)) {
                JSONObject valueObject = new JSONObject(value);
                // activityId stays null when the payload or its value is empty or unparseable, and
                // becomes an empty string when value lacks activityId.
                activityId = valueObject.optString("activityId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ActivitySDK.getInstance().getActivityDetail(context, appType, activityId, new ActivitySDK.OnActivityDetailListener() {
            @Override
            public void onActivityDetail(boolean result, String data) {
                Logger.d("ActivityAgent getActivityDetail success=" + result + ", data=" + data);
                if (callback != null) {
                    String payloadResult = ActivityPayloadCodec.buildIdValueJson(ActivityPayloadCodec.parseId(payloadJson), data);
                    Logger.d("ActivityAgent getActivityDetail onActivityDetail name=" + callbackName + ", payloadResult=" + payloadResult);
                    callback.onActivityData(callbackName, payloadResult);
                }
            }
        });
    }

}
