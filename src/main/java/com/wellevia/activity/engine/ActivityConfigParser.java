/*
 * Reads JSON into an ActivityConfig. parseConfigJson fills global settings: signing key, content
 * domains, SDK type, media and channel ids, header map and allowed web domains. withOverrides
 * copies a base config and lays window settings over the copy. Both paths end in
 * parseWebViewConfig, which writes only the window fields whose keys are present. A field changes
 * only when its key exists and, for strings, is non-empty, so a partial JSON leaves all other
 * values as they were.
 */
package com.wellevia.activity.engine;

import android.text.TextUtils;
import android.util.Log;

import com.wellevia.activity.ActivityConfig;
import com.wellevia.activity.utils.ObjectCloner;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动 SDK 配置解析器
 */
public class ActivityConfigParser {
    /**
     * 合并逻辑：将外部传入的 config 作为基础，将新 JSON 的样式覆盖进去。
     */
    public static ActivityConfig withOverrides(ActivityConfig base, String json) {
        // Empty JSON returns the same base object, not a copy, so the caller may get back the
        // instance it passed in.
        if (TextUtils.isEmpty(json)) return base;

        // 1. 拷贝一份基础配置
        ActivityConfig mergedConfig = (ActivityConfig) ObjectCloner.clone(base);
        // If cloning yields null, the merge starts from a default-built config, so none of the
        // base's other values are carried over.
        if (mergedConfig == null) {
            mergedConfig = new ActivityConfig.Builder().build();
        }

        // 恢复监听对象
        mergedConfig.mOnWebCloseListener = base.mOnWebCloseListener;
        mergedConfig.mOnJsActionListener = base.mOnJsActionListener;
        mergedConfig.mOnSurveyFinishListener = base.mOnSurveyFinishListener;
        mergedConfig.mOnSurveyCloseListener = base.mOnSurveyCloseListener;

        // 2. 用 JSON 中的 UI 属性覆盖掉克隆出来的旧属性
        parseWebViewConfig(mergedConfig, json);

        return mergedConfig;
    }

    /**
     * 解析初始化 JSON，解析到的内容保存到 ActivityConfig 中
     */
    public static void parseConfigJson(ActivityConfig config, String configJson) {
        if (null == config || TextUtils.isEmpty(configJson)) {
            Log.d("wp_log_console_wellevia", "parseConfigJson config=" + config + ", json=" + configJson);
            return;
        }
        try {
            JSONObject jo = new JSONObject(configJson);

            // The app id and key go into a new one-entry map keyed by the id, which replaces any
            // earlier map; both must be non-empty.
            if (jo.has("appId") && jo.has("appKey") && !TextUtils.isEmpty(jo.optString("appId")) && !TextUtils.isEmpty(jo.optString("appKey"))) {
                HashMap<String, String> signatureInfo = new HashMap<>();
                signatureInfo.put(jo.optString("appId"),jo.optString("appKey"));
                config.mSignatureInfo =  signatureInfo;
            }

            if (jo.has("cosBaseUrl") && !TextUtils.isEmpty(jo.optString("cosBaseUrl"))) {
                config.cosDomain = jo.optString("cosBaseUrl");
            }

            if (jo.has("sdkType") && !TextUtils.isEmpty(jo.optString("sdkType"))) {
                try {
                    // A value that does not parse as an integer is printed and leaves sdkType
                    // unchanged.
                    config.sdkType = Integer.parseInt(jo.optString("sdkType"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (jo.has("momentEnable")) config.momentEnable = jo.optBoolean("momentEnable");
            if (jo.has("momentBaseUrl")  && !TextUtils.isEmpty(jo.getString("momentBaseUrl"))) {
                config.momentDomain = jo.getString("momentBaseUrl");
            }
            if (jo.has("cutOutAdapt")) config.cutOutAdapt = jo.optBoolean("cutOutAdapt");
            
            // 解析全局 SDK 配置项
            if (jo.has("mediaId") && !"0".equals(jo.optString("mediaId")) && !TextUtils.isEmpty(jo.optString("mediaId"))) {
                config.mMediaId = jo.optString("mediaId");
            }
            if (jo.has("channelId") && !"0".equals(jo.optString("channelId")) && !TextUtils.isEmpty(jo.optString("channelId"))) {
                config.mChannelId = jo.optString("channelId");
            }
            if (jo.has("isSupportDomStorage")) config.mIsSupportDomStorage = jo.optBoolean("isSupportDomStorage");

            // The domain list replaces the old one only when the array has at least one entry. A
            // non-array value is caught here without stopping the rest of the parse.
            if (jo.has("webSecurityDomains")) {
                try {
                    JSONArray webSecurityDomains = jo.getJSONArray("webSecurityDomains");
                    if (webSecurityDomains != null && webSecurityDomains.length() > 0) {
                        String[] domains = new String[webSecurityDomains.length()];
                        for (int i = 0; i < webSecurityDomains.length(); i++) {
                            domains[i] = webSecurityDomains.getString(i);
                        }
                        config.mWebSecurityDomains = domains;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (jo.has("httpHeader")) {
                try {
                    JSONObject httpHeader = jo.getJSONObject("httpHeader");
                    Iterator<String> headerKeys = httpHeader.keys();
                    HashMap<String, String> header = new HashMap<>();
                    while (headerKeys.hasNext()) {
                        String key = headerKeys.next();
                        String value = httpHeader.getString(key);
                        // Header pairs with an empty key or value are dropped, and the header map
                        // is replaced only when at least one pair survives.
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            header.put(key, httpHeader.getString(key));
                        }
                    }
                    if (header.size() > 0) {
                        config.mHeaderInfo = header;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // 支持在 initConfigJson 中注入默认 webViewConfig
            if (jo.has("webViewConfig")) {
                // The nested object is turned back into text because parseWebViewConfig takes a
                // JSON string.
                parseWebViewConfig(config, jo.getJSONObject("webViewConfig").toString());
            }
        } catch (JSONException e) {
            // A JSONException in the outer block stops parsing at that field, and fields set
            // before it keep their new values.
            e.printStackTrace();
        }
    }

    /**
     * 解析 WebView 样式 JSON
     */
    private static void parseWebViewConfig(ActivityConfig config, String webViewJson) {
        if (null == config || TextUtils.isEmpty(webViewJson)) {
            Log.d("wp_log_console_wellevia", "parseWebViewConfig config=" + config + ", json=" + webViewJson);
            return;
        }
        try {
            JSONObject settingObject = new JSONObject(webViewJson);
            
            if (settingObject.has("barStyle")) {
                config.barStyle = settingObject.optInt("barStyle");
            }
            if (settingObject.has("canTouchOutside")) {
                config.canTouchOutside = settingObject.optBoolean("canTouchOutside");
            }
            if (settingObject.has("isSurvey")) {
                config.isSurvey = settingObject.optBoolean("isSurvey");
            }
            
            // 常见 UI 属性
            if (settingObject.has("bgColorHex")  && !TextUtils.isEmpty(settingObject.optString("bgColorHex"))) {
                config.mBgColorHex = settingObject.optString("bgColorHex");
            }
            if (settingObject.has("x")) {
                config.mX = settingObject.optInt("x");
            }
            if (settingObject.has("y")) {
                config.mY = settingObject.optInt("y");
            }
            if (settingObject.has("width")) {
                // A width of 0 means full screen width, read from ActivityAgent. For example,
                // {"width":0} gives the screen width and {"width":320} gives 320.
                config.mWidth = settingObject.optInt("width") == 0 ? ActivityAgent.getInstance().getScreenWidth() : settingObject.optInt("width");
            }
            // Height is applied only when it is greater than zero, so 0 or a negative value leaves
            // the current height.
            if (settingObject.has("height") && settingObject.optInt("height") > 0) {
                config.mHeight = settingObject.optInt("height") == 0 ? ActivityAgent.getInstance().getScreenHeight() : settingObject.optInt("height");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
